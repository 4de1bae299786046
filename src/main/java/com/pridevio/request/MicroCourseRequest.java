/*
 * Two constructors choose between a paged list of the courses pushed to the pupil and a filter by
 * subject and knowledge points. Both end in the same run, which posts the params, turns each data
 * element into a MicroCourseInfo in courses and reports 205. It reports 206 when post gives null
 * or the JSON can't be read.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.MicroCourseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the micro courses pushed to the pupil, newest first, a page of size at a time (size -1:
 * all), or those of some knowledge points of a subject: 205, or 206 on failure.
 */
public class MicroCourseRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    private final List<MicroCourseInfo> courses = new ArrayList<MicroCourseInfo>();

    public MicroCourseRequest(int pupilId, int page, int size) {
        super(ApiUrls.FIND_VIEW_LIST_URL);
        params.put("pupilId", String.valueOf(pupilId));
        params.put("page", String.valueOf(page));
        // The size is sent exactly as given, so -1 goes out as the text "-1".
        params.put("size", String.valueOf(size));
    }

    /** The courses of the knowledge points (comma-joined; all of the subject when empty). */
    public MicroCourseRequest(int pupilId, String subjectName, String knowledgePoints) {
        super(ApiUrls.FIND_BY_KNOWLEDGE_URL);
        params.put("pupilId", String.valueOf(pupilId));
        params.put("subjectName", subjectName);
        // Sent as the caller joined it, with no splitting or trimming here.
        params.put("knowledgePoints", knowledgePoints);
    }

    public List<MicroCourseInfo> getCourses() {
        return courses;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                notifyResult(206, this);
                return;
            }
            JSONArray data = answer.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                MicroCourseInfo course = new MicroCourseInfo();
                // A missing courseId becomes 0, and missing text or id fields become empty
                // strings.
                course.courseId = item.optInt("courseId");
                course.title = item.optString("title");
                course.description = item.optString("description");
                course.coverId = item.optString("coverId");
                course.headUrlId = item.optString("headUrlId");
                course.videoId = item.optString("videoId");
                // On a failure midway, courses keeps the rows added before the error, and the
                // request still reports 206.
                courses.add(course);
            }
            notifyResult(205, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(206, this);
        }
    }
}
