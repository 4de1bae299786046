/*
 * Records a usage event by writing "event " followed by its id through Logger.
 */
package com.pridevio.utils;

import android.content.Context;

import com.pridevio.log.Logger;

/**
 * Counts how the app's features are used; the counts go to the log.
 */
public class EventStatistics {

    public static void onEvent(Context context, String eventId) {
        Logger.log("event " + eventId);
    }
}
