/*
 * Callback from the recent chats list to its host, covering load and unread events, taps, and the
 * digest text of each row.
 */
package com.uikit.recent;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * What the host of the recent chats decides: the texts of custom messages and what a tap opens.
 */
public interface RecentContactsCallback {
    /**
     * Called after each refresh of the list, right after the unread total is reported.
     */
    void onRecentContactsLoaded();

    void onUnreadCountChange(int unreadCount);

    void onItemClick(RecentContact recent);

    /** The text of a custom message; null for the message's own text. */
    String getDigestOfAttachment(MsgAttachment attachment);

    /** The text that the latest message's remote extension gives; null for none. */
    String getDigestOfRemoteExtension(RecentContact recent);
}
