/*
 * Asks for a subject's knowledge points at a grade and turns each row into an ItemDefineSortData
 * of id, parent id, name and 0. The whole list is saved through the topic data manager before 152
 * is reported. No rows, a null answer or a parse error all end in 151, and nothing is saved then.
 */
package com.pridevio.request;

import android.content.Context;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.SubjectInfo;
import com.pridevio.model.ItemDefineSortData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the knowledge points of a subject for a school level and keeps them on the device: 152,
 * or 151 when there are none or on failure.
 */
public class PrintTopicRequest extends BaseRequest {
    private final Context context;
    private final SubjectInfo subject;
    private final HashMap<String, String> params = new HashMap<String, String>();
    private final List<ItemDefineSortData> sortDataList = new ArrayList<ItemDefineSortData>();

    public PrintTopicRequest(Context context, SubjectInfo subject, String grade, String keyword) {
        // The URL comes from getPxUrl given this class's name, so renaming or moving the class
        // changes the key it passes.
        super(ApiUrls.getInstance().getPxUrl(PrintTopicRequest.class.toString()));
        this.context = context.getApplicationContext();
        this.subject = subject;
        params.put("dataType", "find_knowledge_points");
        params.put("subjectType", subject.subjectType);
        params.put("grade", grade);
    }

    public List<ItemDefineSortData> getSortDataList() {
        return sortDataList;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            // A null answer is treated as an empty array, which then leads to 151 through the
            // empty check below.
            JSONArray data = answer == null ? new JSONArray() : answer.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                // pid falls back to "0" rather than the empty string when a row has none.
                sortDataList.add(new ItemDefineSortData(item.optString("id"), item.optString("pid", "0"),
                        item.optString("name"), 0));
            }
            // Checked before saving, so nothing is saved for an empty result.
            if (sortDataList.isEmpty()) {
                notifyResult(151, this);
                return;
            }
            ClientApplication.getInstance().getTopicDataManager().saveKnowledgePoints(context, subject, sortDataList);
            notifyResult(152, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(151, this);
        }
    }
}
