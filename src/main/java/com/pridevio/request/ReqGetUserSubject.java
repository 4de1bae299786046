/*
 * Posts the find_user_subject dataType with the pupil id and reads the current subject's code and
 * name from data, then reports 297. A null answer or a missing data object reports 304.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the subject the pupil studies now: 297, or 304 on failure.
 */
public class ReqGetUserSubject extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    private String subjectCode;
    private String subjectName;

    public ReqGetUserSubject(int pupilId) {
        super(ApiUrls.getInstance().getPxUrl(ReqGetUserSubject.class.toString()));
        params.put("dataType", "find_user_subject");
        params.put("pupilId", String.valueOf(pupilId));
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public String getSubjectName() {
        return subjectName;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                notifyResult(304, this);
                return;
            }
            // The code comes from the key subjectType. If data is missing, getJSONObject throws
            // before either field is set, so both stay null after 304.
            subjectCode = answer.getJSONObject("data").optString("subjectType");
            subjectName = answer.getJSONObject("data").optString("subjectName");
            notifyResult(297, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(304, this);
        }
    }
}
