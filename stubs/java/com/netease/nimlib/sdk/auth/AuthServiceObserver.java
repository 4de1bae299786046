/* Stand-in for the NetEase IM SDK: tells observers of the IM login state when it changes. */
package com.netease.nimlib.sdk.auth;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

public class AuthServiceObserver {
    public static final AuthServiceObserver INSTANCE = new AuthServiceObserver();
    private final List<Observer<StatusCode>> observers = new ArrayList<Observer<StatusCode>>();

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    /** Tells the observers on the main thread, as the SDK does. */
    void statusChanged(final StatusCode status) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Observer<StatusCode> observer : new ArrayList<Observer<StatusCode>>(observers)) {
                    observer.onEvent(status);
                }
            }
        });
    }
}
