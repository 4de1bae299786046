/*
 * Posts status-bar notifications through one private helper that creates the channel when needed
 * and adds the app name and icon. showNotification gives the notification a tap target, showNotice
 * gives it none, and showToast shows a short toast instead.
 */
package com.pridevio.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.pridevio.cuotiben.R;

/**
 * Tells the user of a pushed message: a status-bar notification, or a toast.
 */
public class NoticeUtils {
    private static final String CHANNEL = "push";

    /** A notification of text under id that opens target, which gets msgType. */
    public static void showNotification(Context context, int id, String text, String msgType, Class<?> target) {
        Intent open = new Intent(context, target).putExtra("msgType", msgType).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // id is also the PendingIntent's request code, so each id keeps its own intent, and
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same id.
        notify(context, id, text, PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /** A notification of text that opens nothing. */
    public static void showNotice(Context context, String text) {
        // The id is always 0, so each notice replaces the last one, as well as any notification
        // posted with id 0.
        notify(context, 0, text, null);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    private static void notify(Context context, int id, String text, PendingIntent open) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist from API 26 on; createNotificationChannel runs on every post but does not
        // make a second channel for an existing id, and older versions build without a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // Auto-cancel removes the notification when it is tapped; with a null content intent, a
        // tap opens nothing.
        builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(context.getString(R.string.app_name))
                .setContentText(text).setContentIntent(open).setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
