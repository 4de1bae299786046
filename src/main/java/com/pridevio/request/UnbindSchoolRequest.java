/*
 * Posts the pupil and school ids to the unbind endpoint and reports success or failure through
 * notifyResult; after a failure the listener can read serverMessage through getErrorMessage.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;

import java.util.HashMap;

/**
 * Makes the pupil quit a school: 4481, or 4497 with the server's message.
 */
public class UnbindSchoolRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();

    public UnbindSchoolRequest(int pupilId, int schoolId) {
        super(ApiUrls.UNBIND_SCHOOL_URL);
        params.put("pupilId", String.valueOf(pupilId));
        params.put("schoolId", String.valueOf(schoolId));
    }

    public String getErrorMessage() {
        return serverMessage;
    }

    @Override
    public void run() {
        try {
            // Any non-null answer from post counts as success; null or an exception gives 4497.
            notifyResult(post(params) != null ? 4481 : 4497, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(4497, this);
        }
    }
}
