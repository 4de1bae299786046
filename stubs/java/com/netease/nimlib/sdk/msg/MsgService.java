/*
 * Stand-in for the NetEase IM SDK: the messages of this device, kept in memory with no IM server.
 * A message sent by one account to another is the other's to read once it logs in here; a team's
 * messages are seen by the accounts that opened its chat or wrote in it. Recent chats and unread counts are
 * worked out from the messages, for the account logged in (AuthService).
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MsgService {
    public static final MsgService INSTANCE = new MsgService();
    /** Every message, oldest first. */
    private final List<IMMessage> messages = new ArrayList<IMMessage>();
    /** "account/uuid" of each message that the account has seen. */
    private final Set<String> seen = new HashSet<String>();
    /** "account/team id" of each team whose chat the account opened or wrote in. */
    private final Set<String> teamsHad = new HashSet<String>();

    /**
     * resend is ignored here, unlike the SDK, where it marks a retry of a failed message, so every
     * call adds a new copy; the SDK also returns a future with the send's outcome, while this stub
     * returns nothing and counts the message sent at once.
     */
    public void sendMessage(IMMessage message, boolean resend) {
        String me = AuthService.INSTANCE.getAccount();
        synchronized (this) {
            message.sent(me, System.currentTimeMillis());
            if (message.getSessionType() == SessionTypeEnum.Team) {
                teamsHad.add(me + "/" + message.getSessionId());
            }
            messages.add(message);
            seen.add(me + "/" + message.getUuid());
        }
        MsgServiceObserve.INSTANCE.recentContactsChanged(queryRecentContactsBlock());
    }

    public synchronized List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> found = new ArrayList<IMMessage>();
        for (IMMessage message : messages) {
            if (uuids.contains(message.getUuid())) {
                found.add(message);
            }
        }
        return found;
    }

    /** The messages of one chat of the account logged in, oldest first. */
    public synchronized List<IMMessage> queryMessageListBlock(String sessionId, SessionTypeEnum sessionType) {
        List<IMMessage> chat = new ArrayList<IMMessage>();
        if (sessionType == SessionTypeEnum.Team) {
            teamsHad.add(AuthService.INSTANCE.getAccount() + "/" + sessionId);
        }
        for (IMMessage message : messages) {
            if (message.getSessionType() == sessionType && sessionId.equals(contactOf(message))) {
                chat.add(message);
            }
        }
        return chat;
    }

    /** The chats of the account logged in, the latest first. */
    public synchronized List<RecentContact> queryRecentContactsBlock() {
        String me = AuthService.INSTANCE.getAccount();
        Map<String, IMMessage> latest = new LinkedHashMap<String, IMMessage>();
        Map<String, Integer> unread = new LinkedHashMap<String, Integer>();
        for (IMMessage message : messages) {
            String contact = contactOf(message);
            if (contact != null) {
                String key = message.getSessionType() + "/" + contact;
                latest.remove(key);
                latest.put(key, message);
                boolean isUnread = !seen.contains(me + "/" + message.getUuid());
                unread.put(key, (unread.containsKey(key) ? unread.get(key) : 0) + (isUnread ? 1 : 0));
            }
        }
        List<RecentContact> recents = new ArrayList<RecentContact>();
        for (Map.Entry<String, IMMessage> entry : latest.entrySet()) {
            recents.add(0, new RecentContact(contactOf(entry.getValue()), entry.getValue(), unread.get(entry.getKey())));
        }
        return recents;
    }

    /** Marks the chat seen by the account logged in. */
    public void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        String me = AuthService.INSTANCE.getAccount();
        synchronized (this) {
            for (IMMessage message : queryMessageListBlock(sessionId, sessionType)) {
                seen.add(me + "/" + message.getUuid());
            }
        }
        MsgServiceObserve.INSTANCE.recentContactsChanged(queryRecentContactsBlock());
    }

    /** Whom the message is a chat with, for the account logged in; null when it is not its. */
    private String contactOf(IMMessage message) {
        String me = AuthService.INSTANCE.getAccount();
        if (me == null) {
            return null;
        }
        if (message.getSessionType() == SessionTypeEnum.Team) {
            return teamsHad.contains(me + "/" + message.getSessionId()) ? message.getSessionId() : null;
        }
        if (me.equals(message.getFromAccount())) {
            return message.getSessionId();
        }
        return message.getSessionId().equals(me) ? message.getFromAccount() : null;
    }
}
