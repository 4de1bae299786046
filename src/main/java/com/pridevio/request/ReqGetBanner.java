/*
 * Posts the pupil id and turns each row of data into a BannerInfo with its title and image id,
 * then reports 309 with the list in getBanners.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.BannerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the pictures of the home banner (pupil id -1 when nobody is logged in): 309.
 */
public class ReqGetBanner extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    private final List<BannerInfo> banners = new ArrayList<BannerInfo>();

    public ReqGetBanner(int pupilId) {
        super(ApiUrls.getInstance().bannerUrl);
        // -1 is sent as the text "-1", like any other id.
        params.put("pupilId", String.valueOf(pupilId));
    }

    public List<BannerInfo> getBanners() {
        return banners;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                return;
            }
            JSONArray data = answer.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                BannerInfo banner = new BannerInfo();
                banner.title = data.getJSONObject(i).optString("title");
                // The image id is kept as an int and is 0 when the row lacks it.
                banner.imageId = data.getJSONObject(i).optInt("imageId");
                banners.add(banner);
            }
            notifyResult(309, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
