/*
 * Fetches the course groups visible to a user and turns them into TeamInfo objects. run posts
 * userId and userType. When the reply's flag is 0, parseTeams converts each object in the "data"
 * array, including a nested "user" object reduced to a TeacherInfo with only real name and
 * username. Success is reported as 235; an empty reply, a nonzero flag or any exception gives 236.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.TeacherInfo;
import com.pridevio.common.TeamInfo;
import com.pridevio.net.NetworkUtils;
import com.pridevio.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取课程小组列表
 */
public class TeamListRequest extends BaseRequest {

    private int userId;
    private String userType;
    /**
     * Stays null until a reply with a non-empty "data" array is parsed, so code handling 235 must
     * allow for null as well as a list.
     */
    private List<TeamInfo> teams;

    public List<TeamInfo> getTeams() {
        return teams;
    }

    public TeamListRequest(int userId, String userType) {
        super(ApiUrls.TEAM_FIND_ALL_URL);
        this.userId = userId;
        this.userType = userType;
    }

    @Override
    public void run() {
        super.run();
        // Building the map sits inside the try as well, so any exception here ends in 236.
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userId", String.valueOf(userId));
            map.put("userType", userType);

            Logger.log("--ReqGetTeamList----------map:" + map);
            String result = NetworkUtils.request(this, map);
            Logger.log("--ReqGetTeamList----------result:" + result);

            if (!TextUtils.isEmpty(result)) {
                JSONObject resultObj = new JSONObject(result);
                // A missing flag counts as 1, so only an explicit 0 reaches the data parsing.
                int flag = resultObj.isNull("flag") ? 1 : resultObj.optInt("flag");
                if (flag == 0) {
                    // optJSONArray gives null for a missing or non-array "data". That case is
                    // treated like an empty list: 235 is still sent and teams keeps its earlier
                    // value.
                    JSONArray jsonArray = resultObj.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        parseTeams(jsonArray);
                    }
                    notifyResult(235, this);
                } else {
                    notifyResult(236, this);
                }
            } else {
                notifyResult(236, this);
            }

        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(236, this);
        }
    }

    private void parseTeams(JSONArray jsonArray) {
        // Each successful parse replaces the list, so groups from an earlier run do not pile up.
        teams = new ArrayList<TeamInfo>();
        JSONObject itemObj;
        for (int i = 0; i < jsonArray.length(); i++) {
            itemObj = jsonArray.optJSONObject(i);
            // Array entries that are not JSON objects are skipped; for example [{...}, 5, {...}]
            // yields two teams.
            if (itemObj != null) {
                TeamInfo teamInfo = new TeamInfo();
                teamInfo.subjectName = itemObj.optString("subjectName");
                // count is kept as text. Absent string keys give an empty string and absent
                // numeric keys such as id or createTime give 0.
                teamInfo.count = itemObj.optString("count");

                teamInfo.teamId = itemObj.optInt("id");
                teamInfo.createTime = itemObj.optLong("createTime");
                teamInfo.tid = itemObj.optInt("tid");
                teamInfo.userId = itemObj.optInt("userId");
                teamInfo.tname = itemObj.optString("tname");
                teamInfo.userType = itemObj.optString("userType");
                teamInfo.announcement = itemObj.optString("announcement");
                teamInfo.intro = itemObj.optString("intro");
                teamInfo.magree = itemObj.optString("magree");
                teamInfo.joinmode = itemObj.optString("joinmode");
                teamInfo.custom = itemObj.optString("custom");
                teamInfo.icon = itemObj.optString("icon");
                teamInfo.beinvitemode = itemObj.optString("beinvitemode");
                teamInfo.invitemode = itemObj.optString("invitemode");
                teamInfo.uptinfomode = itemObj.optString("uptinfomode");
                Logger.log("--ReqGetTeamList--parseJsonData--------teamInfo.tname=" + teamInfo.tname);
                JSONObject userObj = itemObj.optJSONObject("user");
                // Only entries with a "user" object get a teacherInfo assigned here.
                if (userObj != null) {
                    TeacherInfo teacherInfo = new TeacherInfo();
                    teacherInfo.realname = userObj.optString("realname");
                    teacherInfo.username = userObj.optString("username");
                    teamInfo.teacherInfo = teacherInfo;
                }
                teams.add(teamInfo);
            }
        }
    }
}
