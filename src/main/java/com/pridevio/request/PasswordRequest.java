/*
 * Posts caller-built params to a caller-chosen URL through NetworkUtils.request. Flag 0 maps to
 * 350 and anything else to 351, and msg is kept for getErrorMessage.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends changed fields of the account (a new password, or the profile): 350 when the server took
 * them, 351 with its message otherwise.
 */
public class PasswordRequest extends BaseRequest {
    private final HashMap<String, String> params;
    private String errorMessage = "";

    public PasswordRequest(String url, HashMap<String, String> params) {
        super(url);
        // The caller's map is held as is. A change made to it before run is part of what gets
        // sent.
        this.params = params;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void run() {
        try {
            String result = NetworkUtils.request(this, params);
            // An empty reply is parsed as an empty object. flag then defaults to 1, giving 351
            // with errorMessage still empty.
            JSONObject resultJson = TextUtils.isEmpty(result) ? new JSONObject() : new JSONObject(result);
            // msg is read on success too, so getErrorMessage may hold text after a 350.
            errorMessage = resultJson.optString("msg", errorMessage);
            notifyResult(resultJson.optInt("flag", 1) == 0 ? 350 : 351, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(351, this);
        }
    }
}
