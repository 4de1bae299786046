/*
 * Stand-in for the Umeng push SDK's tracking, which can't be had here: it keeps, on this device,
 * the ids of the messages shown and of those reported clicked.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {
    private static final UTrack instance = new UTrack();
    private final List<String> displayed = new ArrayList<String>();
    private final List<String> clicked = new ArrayList<String>();

    public static UTrack getInstance(Context context) {
        return instance;
    }

    public synchronized void trackMsgDisplay(UMessage message) {
        displayed.add(message.msg_id);
    }

    public synchronized void trackMsgClick(UMessage message) {
        clicked.add(message.msg_id);
    }
}
