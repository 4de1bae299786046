/*
 * Fetches an IM account id and token for a user and stores them in app preferences. The
 * constructor picks the first-fetch or refresh URL from the type. run posts userId and userType,
 * and when the reply's flag is 0, saveImToken writes the "accid" and "token" fields into
 * AppPreferences before 340 goes out through notifyResult. An empty reply, a nonzero flag or any
 * exception sends 341 instead. Callers can check getRequestType to tell a first fetch from a
 * refresh when the result arrives.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.AppPreferences;
import com.pridevio.net.NetworkUtils;
import com.pridevio.log.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求IM有关的 token 和 id
 */
public class ImTokenRequest extends BaseRequest {
    public static final int TYPE_PRIMARY = 1; // 第一次获取Token
    public static final int TYPE_SECONDARY = 2; // 二次刷新Token
    private int requestType;
    private int userId;
    private String userType;

    /**
     *
     * @param userType 用于获取IMid、Token
     * @param type  TYPE_PRIMARY 第一次获取  TYPE_SECONDARY 二次刷新
     */
    public ImTokenRequest(int userId, String userType,int type) {
        this.requestType = type;
        if (type == TYPE_PRIMARY){
            setUrl(ApiUrls.GET_TOKEN_URL);
        }else if (type == TYPE_SECONDARY){
            setUrl(ApiUrls.UPDATE_TOKEN_URL);
        }
        this.userId = userId;
        this.userType = userType;


    }

    public int getRequestType() {
        return requestType;
    }

    @Override
    public void run() {
        super.run();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", String.valueOf(userId));
        map.put("userType", userType);
        try {
            Logger.log("----ReqGetTokenAboutIM-----result=" + map.toString());
            String result = NetworkUtils.request(this, map);
            // the response carries the IM token, so only its presence is logged
            Logger.log("----ReqGetTokenAboutIM-----result received=" + !TextUtils.isEmpty(result));
            if (!TextUtils.isEmpty(result)) {
                JSONObject resultJson = new JSONObject(result);
                // A missing or JSON-null "flag" becomes 1, so only an explicit 0 counts as
                // success; for example {"data":{...}} with no flag reports 341.
                int flag = resultJson.isNull("flag") ? 1 : resultJson.optInt("flag");
                if (flag == 0) {
                    // getJSONObject throws when "data" is absent or not an object, which lands in
                    // the catch and reports 341 instead of 340.
                    JSONObject jsonObject = resultJson.getJSONObject("data");
                    if (jsonObject != null) {
                        saveImToken(jsonObject);
                    }
                    notifyResult(340, this);
                } else {
                    notifyResult(341, this);
                }
            } else {
                notifyResult(341, this);
            }
        }catch (Exception e){
            notifyResult(341, this);
            e.printStackTrace();
        }
    }

    private void saveImToken(JSONObject jsonObject) {
        try {
            // Null or missing keys are saved as empty strings, so a reply without them still
            // overwrites any previously stored account or token.
            String accId = jsonObject.isNull("accid") ? "" : jsonObject.getString("accid");
            String token = jsonObject.isNull("token") ? "" : jsonObject.getString("token");
            AppPreferences.getInstance().setImAccount(accId);
            AppPreferences.getInstance().setImToken(token);
            AppPreferences.getInstance().setImmediateExperience(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
