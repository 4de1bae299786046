/* Stand-in for the NetEase IM SDK: a chat of the account, as its latest message left it. */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class RecentContact {
    private final String contactId;
    private final IMMessage recentMessage;
    private final int unreadCount;

    public RecentContact(String contactId, IMMessage recentMessage, int unreadCount) {
        this.contactId = contactId;
        this.recentMessage = recentMessage;
        this.unreadCount = unreadCount;
    }

    /** The other account, or the team. */
    public String getContactId() {
        return contactId;
    }

    public SessionTypeEnum getSessionType() {
        return recentMessage.getSessionType();
    }

    public String getRecentMessageId() {
        return recentMessage.getUuid();
    }

    public String getContent() {
        return recentMessage.getContent();
    }

    public MsgAttachment getAttachment() {
        return recentMessage.getAttachment();
    }

    public long getTime() {
        return recentMessage.getTime();
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
