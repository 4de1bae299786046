/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which can't be had here: only the
 * members that the app calls, working on this device with no network.
 */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;

public class NIMClient {
    private static boolean notificationOn = true;
    private static StatusBarNotificationConfig statusBarConfig;

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        if (service == AuthService.class) {
            return (T) AuthService.INSTANCE;
        }
        throw new IllegalArgumentException("no such service: " + service);
    }

    public static void toggleNotification(boolean on) {
        notificationOn = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        statusBarConfig = config;
    }
}
