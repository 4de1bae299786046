/*
 * Posts the school id and pupil id to BIND_SCHOOL_URL and turns flag 0 into 358, anything else
 * into 359.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;

import java.util.HashMap;

/**
 * Joins the pupil to a school: 358, or 359 with the server's message.
 */
public class BindSchoolRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();

    public BindSchoolRequest(String schoolId, int pupilId) {
        super(ApiUrls.BIND_SCHOOL_URL);
        params.put("schoolId", schoolId);
        params.put("pupilId", String.valueOf(pupilId));
    }

    public String getErrorMessage() {
        return serverMessage;
    }

    @Override
    public void run() {
        try {
            // An exception, such as a timeout after its 122, also ends in 359; serverMessage may
            // then be null.
            notifyResult(post(params) != null ? 358 : 359, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(359, this);
        }
    }
}
