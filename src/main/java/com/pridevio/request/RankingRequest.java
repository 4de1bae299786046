package com.pridevio.request;

import com.pridevio.common.ApiUrls;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the pupils' ranking by study time, with the news of the pupil's own place: 307, or 308
 * with the server's message.
 */
public class RankingRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    private String announcement;

    public RankingRequest(int pupilId) {
        super(ApiUrls.getInstance().getRankingListForAllUrl());
        params.put("pupilId", String.valueOf(pupilId));
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getErrorMessage() {
        return serverMessage;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                notifyResult(308, this);
                return;
            }
            announcement = answer.getJSONObject("data").optString("announcement");
            notifyResult(307, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(308, this);
        }
    }
}
