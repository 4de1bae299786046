package com.uikit.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.pridevio.common.CreateTopicInfo;

/**
 * A wrong topic sent to a friend.
 */
public class TopicAttachment implements MsgAttachment {
    private final CreateTopicInfo topic;

    public TopicAttachment(CreateTopicInfo topic) {
        this.topic = topic;
    }
}
