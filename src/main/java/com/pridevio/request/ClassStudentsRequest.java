/*
 * Posts a course id and a class id, and turns the data array into UserInfo pupils before reporting
 * 224.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the pupils a micro course was pushed to (type 1: a study plan; type 2: the pupils of an
 * open course): 224, or 225 on failure.
 */
public class ClassStudentsRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    private final List<UserInfo> result = new ArrayList<UserInfo>();

    public ClassStudentsRequest(int id, int classId) {
        // Without setType, the course-pushed URL is used; the same two params go to all three
        // URLs.
        super(ApiUrls.FIND_BY_COURSE_PUSHED_URL);
        params.put("courseId", String.valueOf(id));
        params.put("classId", String.valueOf(classId));
    }

    public void setType(int type) {
        // Any type other than 1, not only 2, picks the open-course URL.
        setUrl(type == 1 ? ApiUrls.FIND_BY_STUDY_PLAN_PUSHED_URL : ApiUrls.FIND_BY_OPEN_COURSE_URL);
    }

    public List<UserInfo> getResult() {
        return result;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                notifyResult(225, this);
                return;
            }
            JSONArray data = answer.getJSONArray("data");
            // Each item becomes a pupil with id, realName and headerPic, read as 0 or "" when
            // missing. Results accumulate over runs, and a failure part way keeps the pupils read
            // so far.
            for (int i = 0; i < data.length(); i++) {
                UserInfo pupil = new UserInfo();
                pupil.pupilId = data.getJSONObject(i).optInt("id");
                pupil.pupilRealName = data.getJSONObject(i).optString("realName");
                pupil.pupilHeaderPic = data.getJSONObject(i).optString("headerPic");
                result.add(pupil);
            }
            notifyResult(224, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(225, this);
        }
    }
}
