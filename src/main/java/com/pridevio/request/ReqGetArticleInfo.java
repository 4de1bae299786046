/*
 * Posts the pupil id with the find_class_notice dataType to the URL getPxUrl picks for this class.
 * It copies className, title, content and createTime from data into a new PublicClassList and then
 * reports 313. A null answer or a missing data object reports 320 and leaves getPublicClassList
 * returning null.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.PublicClassList;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the latest notice of the pupil's class: 313, or 320 with the server's message.
 */
public class ReqGetArticleInfo extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    private PublicClassList publicClassList;

    public ReqGetArticleInfo(int pupilId) {
        super(ApiUrls.getInstance().getPxUrl(ReqGetArticleInfo.class.toString()));
        params.put("dataType", "find_class_notice");
        params.put("pupilId", String.valueOf(pupilId));
    }

    public PublicClassList getPublicClassList() {
        return publicClassList;
    }

    public String getMessage() {
        return serverMessage;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                notifyResult(320, this);
                return;
            }
            JSONObject data = answer.getJSONObject("data");
            // Created only after data has been read, so a failed request never exposes a
            // half-filled object.
            publicClassList = new PublicClassList();
            publicClassList.className = data.optString("className");
            publicClassList.title = data.optString("title");
            publicClassList.content = data.optString("content");
            // createTime is read as a long and is 0 when the key is absent.
            publicClassList.createTime = data.optLong("createTime");
            notifyResult(313, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(320, this);
        }
    }
}
