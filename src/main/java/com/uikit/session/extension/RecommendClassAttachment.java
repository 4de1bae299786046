package com.uikit.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A class recommended in a chat.
 */
public class RecommendClassAttachment implements MsgAttachment {
}
