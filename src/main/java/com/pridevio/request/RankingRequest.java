/*
 * Two constructors pick the ranking of all pupils or that of one class, both keyed by the pupil
 * id. run expects data to be an object holding announcement, myRanking and a rankings array, and
 * reads both kinds of entry through ranking(). It reports 307 only after all of them are parsed. A
 * null answer, or a missing myRanking or rankings, reports 308.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.RankingInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the pupils' ranking by study time, of all pupils or of one class, with the pupil's own
 * place and its news: 307, or 308 with the server's message.
 */
public class RankingRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    private final List<RankingInfo> rankings = new ArrayList<RankingInfo>();
    /**
     * Stays null until run has read myRanking from the answer.
     */
    private RankingInfo myRanking;
    private String announcement;

    public RankingRequest(int pupilId) {
        super(ApiUrls.getInstance().getRankingListForAllUrl());
        params.put("pupilId", String.valueOf(pupilId));
    }

    public RankingRequest(int pupilId, int classId) {
        super(ApiUrls.getInstance().getRankingListForClassUrl());
        params.put("pupilId", String.valueOf(pupilId));
        params.put("classId", String.valueOf(classId));
    }

    public String getAnnouncement() {
        return announcement;
    }

    public List<RankingInfo> getRankings() {
        return rankings;
    }

    public RankingInfo getMyRanking() {
        return myRanking;
    }

    public String getErrorMessage() {
        return serverMessage;
    }

    /**
     * Maps one entry for both the pupil's own place and each row of the list. Missing numbers
     * become 0 and missing text the empty string.
     */
    private static RankingInfo ranking(JSONObject item) {
        RankingInfo info = new RankingInfo();
        info.stuId = item.optInt("stuId");
        info.stuName = item.optString("stuName");
        info.stuHeaderUrl = item.optString("stuHeaderUrl");
        // Total time is read as a long, 0 when absent.
        info.sumTime = item.optLong("sumTime");
        info.rank = item.optInt("rank");
        return info;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                notifyResult(308, this);
                return;
            }
            JSONObject data = answer.getJSONObject("data");
            // Set before myRanking is read, so it may hold a value even when the request ends in
            // 308.
            announcement = data.optString("announcement");
            // getJSONObject throws when myRanking is absent, so the whole request fails with 308
            // even if rankings is present.
            myRanking = ranking(data.getJSONObject("myRanking"));
            JSONArray list = data.getJSONArray("rankings");
            for (int i = 0; i < list.length(); i++) {
                rankings.add(ranking(list.getJSONObject(i)));
            }
            notifyResult(307, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(308, this);
        }
    }
}
