/*
 * Posts a videoId in a find_video_url form, keeps the url field of the reply's data object for
 * getVideoUrl, and then tells the listener through notifyResult.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the URL of an online video's cover picture: 292, or 293 on failure.
 */
public class VideoUrlRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Null until a run gets a non-null answer.
     */
    private String videoUrl;

    public VideoUrlRequest(String videoId) {
        super(ApiUrls.getInstance().getPxUrl(VideoUrlRequest.class.toString()));
        params.put("dataType", "find_video_url");
        params.put("videoId", videoId);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                notifyResult(293, this);
                return;
            }
            // A missing data object throws and ends in 293; a missing url still gives 292, with an
            // empty string from optString.
            videoUrl = answer.getJSONObject("data").optString("url");
            notifyResult(292, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(293, this);
        }
    }
}
