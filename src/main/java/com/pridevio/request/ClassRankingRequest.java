/*
 * Posts a find_classes query and, on success, fills classes from the data array before reporting
 * 195.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.ClassInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the classes of a pupil (type 3) for the class ranking: 195, or 196 on failure.
 */
public class ClassRankingRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    private final List<ClassInfo> classes = new ArrayList<ClassInfo>();

    public ClassRankingRequest(String keyword, String schoolId, int type) {
        // getPxUrl is keyed by Class.toString(), which is "class " followed by the full class
        // name.
        super(ApiUrls.getInstance().getPxUrl(ClassRankingRequest.class.toString()));
        params.put("dataType", "find_classes");
        // A null keyword or schoolId is left out of the form by NetworkUtils.
        params.put("keyword", keyword);
        params.put("schoolId", schoolId);
        params.put("type", String.valueOf(type));
    }

    /**
     * Optional, and it must be called before run for the pupil id to be sent.
     */
    public void setPupilId(int pupilId) {
        params.put("pupilId", String.valueOf(pupilId));
    }

    public List<ClassInfo> getClasses() {
        return classes;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                notifyResult(196, this);
                return;
            }
            JSONArray data = answer.getJSONArray("data");
            // Classes accumulate, so a second run appends to the first list, and a parse error
            // part way keeps the items read so far and reports 196. Missing fields read as 0 or an
            // empty string.
            for (int i = 0; i < data.length(); i++) {
                ClassInfo info = new ClassInfo();
                info.classId = data.getJSONObject(i).optInt("classId");
                info.className = data.getJSONObject(i).optString("className");
                classes.add(info);
            }
            notifyResult(195, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(196, this);
        }
    }
}
