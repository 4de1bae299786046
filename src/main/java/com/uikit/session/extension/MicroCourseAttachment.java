package com.uikit.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A micro course sent in a chat.
 */
public class MicroCourseAttachment implements MsgAttachment {
    private final String micTitle;

    public MicroCourseAttachment(String micTitle) {
        this.micTitle = micTitle;
    }

    public String getMicTitle() {
        return micTitle;
    }
}
