package com.uikit.reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the number of unread messages on to whatever shows it.
 */
public class ReminderManager {
    public interface UnreadNumChangedCallback {
        void onUnreadNumChanged(int unreadNum);
    }

    private static final ReminderManager instance = new ReminderManager();
    private final List<UnreadNumChangedCallback> callbacks = new ArrayList<UnreadNumChangedCallback>();

    public static ReminderManager getInstance() {
        return instance;
    }

    public void registerUnreadNumChangedCallback(UnreadNumChangedCallback callback, boolean register) {
        if (register) {
            callbacks.add(callback);
        } else {
            callbacks.remove(callback);
        }
    }

    public void updateUnreadCount(int unreadNum) {
        for (UnreadNumChangedCallback callback : new ArrayList<UnreadNumChangedCallback>(callbacks)) {
            callback.onUnreadNumChanged(unreadNum);
        }
    }
}
