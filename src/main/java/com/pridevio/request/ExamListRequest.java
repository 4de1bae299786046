/*
 * Posts a find_exams query for one username and converts every item of the data array into a Topic
 * row. It hands the whole list to the topic data manager before reporting 340. Nothing is stored
 * unless the full array parses.
 */
package com.pridevio.request;

import android.content.ContentValues;
import android.content.Context;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.Contract.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a pupil's self-exams and the exams the pupil was invited to, and keeps them on the
 * device for the analysis charts: 340, or 341 on failure.
 */
public class ExamListRequest extends BaseRequest {
    private final Context context;
    private final String pupilUsername;
    private final HashMap<String, String> params = new HashMap<String, String>();

    public ExamListRequest(Context context, String pupilUsername) {
        super(ApiUrls.getInstance().getPxUrl(ExamListRequest.class.toString()));
        // Keeps only the application context, so the request holds no screen while it runs.
        this.context = context.getApplicationContext();
        this.pupilUsername = pupilUsername;
        params.put("dataType", "find_exams");
        params.put("username", pupilUsername);
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                // A refused or failed answer stores nothing.
                notifyResult(341, this);
                return;
            }
            JSONArray data = answer.getJSONArray("data");
            List<ContentValues> exams = new ArrayList<ContentValues>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                ContentValues exam = new ContentValues();
                // Missing fields become 0, an empty string or 0L; examPupil always comes from the
                // constructor, not from the answer.
                exam.put(Topic.rowId, item.optInt("id"));
                exam.put(Topic.examType, item.optString("examType"));
                exam.put(Topic.examPupil, pupilUsername);
                exam.put(Topic.subjectType, item.optString("subject"));
                exam.put(Topic.examStatus, item.optString("status"));
                exam.put(Topic.examTime, item.optLong("examTime"));
                exams.add(exam);
            }
            // Saving comes before the notify, so a listener that reads the stored exams on 340
            // sees them. An empty array is still saved and reported as 340.
            ClientApplication.getInstance().getTopicDataManager().saveExams(context, pupilUsername, exams);
            notifyResult(340, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(341, this);
        }
    }
}
