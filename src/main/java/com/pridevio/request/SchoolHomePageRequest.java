/*
 * Posts the find_school_home_page dataType with a school id and copies the fields of data into a
 * new SchoolHomePageInfo, then reports 247. A null answer or a missing data object reports 248 and
 * leaves getHomePageInfo returning null.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.SchoolHomePageInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches a school's home page: 247, or 248 on failure.
 */
public class SchoolHomePageRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    private SchoolHomePageInfo homePageInfo;

    public SchoolHomePageRequest(String schoolId) {
        super(ApiUrls.SCHOOL_URL);
        params.put("dataType", "find_school_home_page");
        // The id is taken and sent as a String, unlike the int ids of the other requests.
        params.put("schoolId", schoolId);
    }

    public SchoolHomePageInfo getHomePageInfo() {
        return homePageInfo;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                notifyResult(248, this);
                return;
            }
            JSONObject data = answer.getJSONObject("data");
            homePageInfo = new SchoolHomePageInfo();
            homePageInfo.schoolId = data.optInt("schoolId");
            homePageInfo.name = data.optString("name");
            homePageInfo.phoneNumber = data.optString("phoneNumber");
            homePageInfo.address = data.optString("address");
            homePageInfo.introductions = data.optString("introductions");
            // Kept as one raw string, with no splitting here.
            homePageInfo.imageIdsOrUrls = data.optString("imageIdsOrUrls");
            // cover is read as an int and is 0 when absent, while video is text.
            homePageInfo.cover = data.optInt("cover");
            homePageInfo.video = data.optString("video");
            notifyResult(247, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(248, this);
        }
    }
}
