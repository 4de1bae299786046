package com.uikit.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A picture that is burnt once read.
 */
public class SnapChatAttachment implements MsgAttachment {
}
