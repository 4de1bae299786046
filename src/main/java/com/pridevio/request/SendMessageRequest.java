/*
 * The constructor copies the message's sender, class, content and course into params, and setType
 * optionally adds a type. run posts them and parses the saved message the server sends back in
 * data with the same mapping as the board list, then reports 199. A null answer or an unreadable
 * data object reports 200.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.MessageInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts a message to a micro course's board (type 1: a pupil's) and gets it back as saved: 199,
 * or 200 on failure.
 */
public class SendMessageRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    private MessageInfo result;

    public SendMessageRequest(MessageInfo message) {
        super(ApiUrls.COMMENT_ADD_URL);
        params.put("senderId", String.valueOf(message.senderId));
        params.put("senderType", message.senderType);
        params.put("senderName", message.senderName);
        params.put("senderHeaderUrl", message.senderHeaderUrl);
        params.put("classId", String.valueOf(message.classId));
        params.put("content", message.content);
        params.put("courseId", String.valueOf(message.courseId));
    }

    public void setType(int type) {
        // Must be called before the request runs to take effect. Without it, no type key is sent
        // at all.
        params.put("type", String.valueOf(type));
    }

    public MessageInfo getResult() {
        return result;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                notifyResult(200, this);
                return;
            }
            // Goes through MessageListRequest.parseMessage, so the returned copy carries every
            // field the list would show, sendTime included.
            result = MessageListRequest.parseMessage(answer.getJSONObject("data"));
            notifyResult(199, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(200, this);
        }
    }
}
