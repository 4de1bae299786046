/* Stand-in for the NetEase IM SDK: tells observers of the recent chats when a message changes them. */
package com.netease.nimlib.sdk.msg;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class MsgServiceObserve {
    public static final MsgServiceObserve INSTANCE = new MsgServiceObserve();
    private final List<Observer<List<RecentContact>>> observers = new ArrayList<Observer<List<RecentContact>>>();

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    /** Tells the observers on the main thread, as the SDK does. */
    void recentContactsChanged(final List<RecentContact> recents) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Observer<List<RecentContact>> observer : new ArrayList<Observer<List<RecentContact>>>(observers)) {
                    observer.onEvent(recents);
                }
            }
        });
    }
}
