/*
 * The subject name chooses both the endpoint and the filter param: null counts by subject, any
 * other value counts by knowledge point within that subject. run posts the params, turns each data
 * row into a SubjectAndMicNumber and reports 207. A null answer or unreadable JSON reports 208.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.SubjectAndMicNumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Counts the pupil's micro courses by subject, or, given a subject, by its knowledge points: 207,
 * or 208 on failure.
 */
public class MicroCourseCountRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    private final List<SubjectAndMicNumber> items = new ArrayList<SubjectAndMicNumber>();

    public MicroCourseCountRequest(int pupilId, String subjectName) {
        super(subjectName == null ? ApiUrls.COUNT_BY_SUBJECT_URL : ApiUrls.COUNT_BY_KNOWLEDGE_URL);
        params.put("pupilId", String.valueOf(pupilId));
        // The name is put even when it is null, since HashMap accepts null values.
        params.put("subjectName", subjectName);
    }

    public List<SubjectAndMicNumber> getItems() {
        return items;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                notifyResult(208, this);
                return;
            }
            JSONArray data = answer.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                SubjectAndMicNumber item = new SubjectAndMicNumber();
                // Both names are read for every row. A key the row lacks becomes the empty string,
                // and a missing micNumber becomes 0.
                item.subjectName = data.getJSONObject(i).optString("subjectName");
                item.knowledgePoint = data.getJSONObject(i).optString("knowledgePoint");
                item.micNumber = data.getJSONObject(i).optInt("micNumber");
                items.add(item);
            }
            notifyResult(207, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(208, this);
        }
    }
}
