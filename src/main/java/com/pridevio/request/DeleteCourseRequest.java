/*
 * Posts the course and pupil ids to STU_DELETE_COURSE_URL and reports 228 when the flag is 0, else
 * 229.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;
import com.pridevio.player.MediaPlayActivityForMicroCourse;

import java.util.HashMap;

/**
 * Takes a micro course off the pupil's list, and tells the screen that plays it: 228, or 229 with
 * the server's message.
 */
public class DeleteCourseRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();

    public DeleteCourseRequest(int courseId, int pupilId) {
        super(ApiUrls.STU_DELETE_COURSE_URL);
        params.put("courseId", String.valueOf(courseId));
        params.put("pupilId", String.valueOf(pupilId));
    }

    public void setActivity(MediaPlayActivityForMicroCourse activity) {
        // Makes the playing screen the listener, replacing any earlier listener; on 228 that
        // screen closes itself.
        setListener(activity);
    }

    public String getErrorMessage() {
        return serverMessage;
    }

    @Override
    public void run() {
        try {
            // An exception also gives 229, and getErrorMessage may then be null or left over from
            // an earlier answer.
            notifyResult(post(params) != null ? 228 : 229, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(229, this);
        }
    }
}
