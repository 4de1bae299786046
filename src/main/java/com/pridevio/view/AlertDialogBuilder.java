/*
 * Wraps Android's AlertDialog.Builder in a nested subclass whose setters return that subclass, so
 * a chain of title, message and the two buttons stays typed as this Builder. Each override calls
 * the parent's setter and returns this.
 */
package com.pridevio.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alert dialogs: Android's, built in a chain that keeps this builder's type.
 */
public class AlertDialogBuilder {

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setTitle(CharSequence title) {
            // Setters not overridden here still return AlertDialog.Builder, which ends the typed
            // chain.
            super.setTitle(title);
            return this;
        }

        @Override
        public Builder setMessage(CharSequence message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(text, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setNegativeButton(text, listener);
            return this;
        }
    }
}
