/*
 * Writes every message under one tag, details at debug level and job steps at info level.
 */
package com.pridevio.log;

import android.util.Log;

/**
 * Log output of the app: debug for details, log for the steps of a job.
 */
public class Logger {
    private static final String TAG = "cuotiben";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
