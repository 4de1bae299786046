package com.uikit.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A friend's card sent in a chat.
 */
public class FriendCardAttachment implements MsgAttachment {
}
