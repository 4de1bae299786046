/*
 * Builds a dialog that holds only a spinner but does not show it; because it cannot be cancelled,
 * the back key does not close it, and the caller must dismiss it.
 */
package com.pridevio.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner shown while a screen waits for the server.
 */
public class LoadingDialogs {

    public static Dialog create(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        return dialog;
    }
}
