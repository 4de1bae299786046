/*
 * Pages open courses. pupilin picks the list the pupil joined or the full list, and the page size
 * is fixed at 10. run posts the params, turns each data row into a PublicClassInfo and reports
 * 216, or 217 when post yields null or the JSON fails. getPublicClass is a shortcut for callers
 * that need only the first row.
 */
package com.pridevio.request;

import android.content.Context;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.PublicClassInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a page of ten open courses: those the pupil joined (pupilin), or all of them, newest
 * first: 216, or 217 on failure.
 */
public class PublicClassRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    private final List<PublicClassInfo> publicClasses = new ArrayList<PublicClassInfo>();

    public PublicClassRequest(Context context, int pupilId, boolean pupilin, int page) {
        super(pupilin ? ApiUrls.FIND_ALL_BY_STUDENT_URL : ApiUrls.FIND_ALL_OPEN_COURSE_URL);
        params.put("pupilId", String.valueOf(pupilId));
        params.put("page", String.valueOf(page));
        params.put("size", "10");
    }

    public List<PublicClassInfo> getPublicClasses() {
        return publicClasses;
    }

    /** The first course of the page, or null when there is none. */
    public PublicClassInfo getPublicClass() {
        // Returns null for an empty page instead of letting get(0) throw.
        return publicClasses.isEmpty() ? null : publicClasses.get(0);
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                notifyResult(217, this);
                return;
            }
            JSONArray data = answer.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                PublicClassInfo info = new PublicClassInfo();
                // Missing numeric fields become 0 and missing text fields the empty string.
                info.id = item.optInt("id");
                info.name = item.optString("name");
                info.studentNum = item.optInt("studentNum");
                info.schoolId = item.optInt("schoolId");
                info.schoolName = item.optString("schoolName");
                info.createUsername = item.optString("createUsername");
                // cover is read as an int, unlike status and studentId, which are kept as strings.
                info.cover = item.optInt("cover");
                info.status = item.optString("status");
                info.studentId = item.optString("studentId");
                publicClasses.add(info);
            }
            notifyResult(216, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(217, this);
        }
    }
}
