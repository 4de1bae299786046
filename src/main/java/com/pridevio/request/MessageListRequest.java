/*
 * Reads one page of a course's message board. The constructor fixes the course, the page and a
 * page size of 10. run posts them, maps each element of data through parseMessage into result and
 * reports 222. A null answer or any parse error reports 223. parseMessage is package-visible, so
 * SendMessageRequest reads its saved message with the same field mapping.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.MessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a page of ten messages of a micro course's board, pages counted from 1: 222, or 223 on
 * failure.
 */
public class MessageListRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Filled only by run. On 223 it may still hold the messages parsed before the error.
     */
    private final List<MessageInfo> result = new ArrayList<MessageInfo>();

    public MessageListRequest(int courseId, int pageIndex) {
        super(ApiUrls.COMMENT_FIND_ALL_URL);
        params.put("courseId", String.valueOf(courseId));
        params.put("page", String.valueOf(pageIndex));
        params.put("size", "10");
    }

    public List<MessageInfo> getResult() {
        return result;
    }

    /** One message as the server writes it. */
    static MessageInfo parseMessage(JSONObject item) {
        // Absent keys fall back to the optX defaults, 0 for numbers and the empty string for text,
        // so a partial item never throws here.
        MessageInfo message = new MessageInfo();
        message.senderId = item.optInt("senderId");
        message.senderType = item.optString("senderType");
        message.senderName = item.optString("senderName");
        message.senderHeaderUrl = item.optString("senderHeaderUrl");
        message.classId = item.optInt("classId");
        message.content = item.optString("content");
        message.courseId = item.optInt("courseId");
        message.sendTime = item.optLong("sendTime");
        message.receiverType = item.optString("receiverType");
        message.receiverName = item.optString("receiverName");
        return message;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                notifyResult(223, this);
                return;
            }
            // getJSONArray throws when data is missing or is not an array, and the catch below
            // then reports 223.
            JSONArray data = answer.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                result.add(parseMessage(data.getJSONObject(i)));
            }
            notifyResult(222, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(223, this);
        }
    }
}
