/*
 * Posts the grade and the pupil id, builds a SubjectInfo for each data row, and keeps the list in
 * AppPreferences as one string before reporting 105. A null answer or a parse error reports 106,
 * and nothing is kept then.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the subjects of a grade, or all subjects for grade -1: 105, or 106 on failure. The
 * subjects are kept in AppPreferences, where the home feed and the 错题本 tab look first.
 */
public class RequestSubjectList extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    private final List<SubjectInfo> subjects = new ArrayList<SubjectInfo>();

    public RequestSubjectList(int gradeId, UserInfo user) {
        super(ApiUrls.getInstance().getPxUrl(RequestSubjectList.class.toString()));
        params.put("dataType", "find_subjects_by_grade");
        params.put("gradeId", String.valueOf(gradeId));
        // With no user, the pupil id is put as null.
        params.put("pupilId", user == null ? null : String.valueOf(user.pupilId));
    }

    public List<SubjectInfo> getSubjects() {
        return subjects;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                notifyResult(106, this);
                return;
            }
            JSONArray data = answer.getJSONArray("data");
            StringBuilder kept = new StringBuilder();
            for (int i = 0; i < data.length(); i++) {
                subjects.add(new SubjectInfo(data.getJSONObject(i).optString("subjectType"),
                        data.getJSONObject(i).optString("subjectName")));
                // Entries are joined by commas, each written as type/name. For example, rows
                // ("a","X") and ("b","Y") give "a/X,b/Y". get(i) matches the row just added, since
                // each pass adds exactly one subject to a list that starts empty.
                kept.append(i > 0 ? "," : "").append(subjects.get(i).subjectType).append("/").append(subjects.get(i).subjectName);
            }
            // An empty data array stores an empty string.
            AppPreferences.getInstance().setSubjectInfos(kept.toString());
            notifyResult(105, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(106, this);
        }
    }
}
