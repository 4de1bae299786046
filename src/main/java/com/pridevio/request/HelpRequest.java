/*
 * Posts an ask_for_help query for a topic and reports 190 when the flag is 0, else 189.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;

import java.util.HashMap;

/**
 * Asks the pupil's teachers for help with a topic: 190 when the request is added, 189 with the
 * server's message (for one already asked) or a failure message.
 */
public class HelpRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();

    public HelpRequest(int topicId, int type) {
        super(ApiUrls.getInstance().getPxUrl(HelpRequest.class.toString()));
        params.put("dataType", "ask_for_help");
        params.put("topicId", String.valueOf(topicId));
        params.put("type", String.valueOf(type));
    }

    public String getMessage() {
        // The fallback covers answers without msg, non-200 answers and exceptions, where
        // serverMessage stays null unless an earlier run set it.
        return serverMessage == null ? "求助失败" : serverMessage;
    }

    @Override
    public void run() {
        try {
            notifyResult(post(params) != null ? 190 : 189, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(189, this);
        }
    }
}
