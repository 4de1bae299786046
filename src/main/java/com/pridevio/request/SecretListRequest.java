/*
 * The reply's data is an object holding a secrets array and a now timestamp. Each secret gets its
 * cover, a download URL built from that cover, its showTime, and that same now as currentTime, so
 * a countdown can subtract against the server's clock and not the device's. It reports 327, or 328
 * on a null answer or a parse error.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.SecretInfo;
import com.pridevio.utils.ImageCacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the secrets of the pupil's blog, with the server's time for their countdowns: 327, or
 * 328 on failure.
 */
public class SecretListRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    private final List<SecretInfo> secrets = new ArrayList<SecretInfo>();

    public SecretListRequest(int pupilId) {
        super(ApiUrls.getInstance().getPxUrl(SecretListRequest.class.toString()));
        params.put("dataType", "find_secrets");
        params.put("pupilId", String.valueOf(pupilId));
    }

    public List<SecretInfo> getSecrets() {
        return secrets;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                notifyResult(328, this);
                return;
            }
            JSONObject data = answer.getJSONObject("data");
            JSONArray list = data.getJSONArray("secrets");
            for (int i = 0; i < list.length(); i++) {
                SecretInfo secret = new SecretInfo();
                secret.cover = list.getJSONObject(i).optString("cover");
                // The URL is DOWNLOAD_URL_PREFIX followed by the cover passed through
                // ImageCacheUtil.encodeKey.
                secret.coverUrl = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(secret.cover);
                secret.showTime = list.getJSONObject(i).optLong("showTime");
                // The same now value is copied into every secret, and it is 0 when data has no
                // now.
                secret.currentTime = data.optLong("now");
                secrets.add(secret);
            }
            notifyResult(327, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(328, this);
        }
    }
}
