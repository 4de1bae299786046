/*
 * Builds a send_verify_code form for one phone number, with an optional client type, and sends it
 * once through NetworkUtils.request when run is called.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

/**
 * Asks the server to send an SMS code to a phone.
 */
public class VerifyCodeRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();

    public VerifyCodeRequest(String phone) {
        super(ApiUrls.getInstance().getPxUrl(VerifyCodeRequest.class.toString()));
        params.put("dataType", "send_verify_code");
        params.put("phone", phone);
    }

    /**
     * Takes effect only if called before run; without it the form has no clientType key.
     */
    public void setClientType(String clientType) {
        params.put("clientType", clientType);
    }

    @Override
    public void run() {
        try {
            // The reply is not read and no notifyResult follows, so the caller gets no outcome
            // from this request.
            NetworkUtils.request(this, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
