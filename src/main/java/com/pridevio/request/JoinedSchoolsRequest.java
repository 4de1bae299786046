/*
 * Posts a school query for one pupil to SCHOOL_URL and turns the data array into SchoolInfo items
 * before reporting 321.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.SchoolInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the schools a pupil has joined, or with setJoinable those the pupil can join: 321, or
 * 322 on failure.
 */
public class JoinedSchoolsRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    private final List<SchoolInfo> schools = new ArrayList<SchoolInfo>();

    public JoinedSchoolsRequest(int pupilId) {
        super(ApiUrls.SCHOOL_URL);
        params.put("dataType", "find_joined_schools");
        params.put("pupilId", String.valueOf(pupilId));
    }

    public void setJoinable(boolean joinable) {
        // Both modes use the same URL and differ only in dataType; the last call before run
        // decides which is sent.
        params.put("dataType", joinable ? "find_joinable_schools" : "find_joined_schools");
    }

    public List<SchoolInfo> getSchoolList() {
        return schools;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                notifyResult(322, this);
                return;
            }
            JSONArray data = answer.getJSONArray("data");
            // Schools accumulate over runs, and missing fields read as 0 or "". A failure part way
            // keeps the schools read so far and reports 322.
            for (int i = 0; i < data.length(); i++) {
                SchoolInfo school = new SchoolInfo();
                school.schoolId = data.getJSONObject(i).optInt("schoolId");
                school.name = data.getJSONObject(i).optString("name");
                schools.add(school);
            }
            notifyResult(321, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(322, this);
        }
    }
}
