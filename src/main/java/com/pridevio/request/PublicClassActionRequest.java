/*
 * Join and quit differ only in the endpoint. run reports 218 whenever post returns a non-null
 * answer, and 219 when post returns null or anything throws. getErrorMessage hands back
 * serverMessage from BaseRequest.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;

import java.util.HashMap;

/**
 * Joins the pupil to an open course, or makes the pupil quit it: 218, or 219 with the server's
 * message.
 */
public class PublicClassActionRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();

    public PublicClassActionRequest(int pupilId, int publicClassId, boolean join) {
        super(join ? ApiUrls.JOIN_OPEN_COURSE_URL : ApiUrls.QUIT_OPEN_COURSE_URL);
        params.put("pupilId", String.valueOf(pupilId));
        params.put("courseId", String.valueOf(publicClassId));
    }

    public String getErrorMessage() {
        return serverMessage;
    }

    @Override
    public void run() {
        try {
            // Only whether the answer is null matters here. Its content is never read.
            notifyResult(post(params) != null ? 218 : 219, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(219, this);
        }
    }
}
