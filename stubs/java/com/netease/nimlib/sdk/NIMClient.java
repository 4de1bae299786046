/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which can't be had here: only the
 * members that the app calls, working on this device with no network.
 */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;

public class NIMClient {
    private static boolean notificationOn = true;
    private static StatusBarNotificationConfig statusBarConfig;

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        if (service == AuthService.class) {
            return (T) AuthService.INSTANCE;
        } else if (service == AuthServiceObserver.class) {
            return (T) AuthServiceObserver.INSTANCE;
        } else if (service == MsgService.class) {
            return (T) MsgService.INSTANCE;
        } else if (service == MsgServiceObserve.class) {
            return (T) MsgServiceObserve.INSTANCE;
        }
        throw new IllegalArgumentException("no such service: " + service);
    }

    public static void toggleNotification(boolean on) {
        // Only stores the flag, read nowhere here; the SDK itself turns its status-bar notices on
        // or off.
        notificationOn = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        statusBarConfig = config;
    }
}
