/*
 * Fetches the members of one course group by its team id and keeps each member as a TeamInfo. run
 * posts the id under "teamId" and accepts the reply only when its flag is exactly 0. parseMembers
 * then reads the "data" array. 245 signals success; 246 signals an empty reply, a nonzero flag or
 * an exception.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.TeamInfo;
import com.pridevio.net.NetworkUtils;
import com.pridevio.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取课程小组成员列表
 */
public class TeamMembersRequest extends BaseRequest {

    private String teamId;
    /**
     * Null until a reply with a non-empty "data" array is parsed; each parse replaces the previous
     * list.
     */
    private List<TeamInfo> members;

    public List<TeamInfo> getMembers() {
        return members;
    }

    public TeamMembersRequest(String teamId) {
        super(ApiUrls.TEAM_MEMBERS_URL);
        this.teamId = teamId;
    }

    @Override
    public void run() {
        super.run();
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // The team id is sent exactly as the caller passed it.
            map.put("teamId", teamId);

            Logger.log("--ReqGetTeamMembersList----------map:" + map);
            String result = NetworkUtils.request(this, map);
            Logger.log("--ReqGetTeamMembersList----------result:" + result);

            if (!TextUtils.isEmpty(result)) {
                JSONObject resultObj = new JSONObject(result);
                int flag = resultObj.isNull("flag") ? 1 : resultObj.optInt("flag");
                if (flag == 0) {
                    JSONArray jsonArray = resultObj.optJSONArray("data");
                    // A missing or empty array still counts as success, leaving members as it was.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        parseMembers(jsonArray);
                    }
                    notifyResult(245, this);
                } else {
                    notifyResult(246, this);
                }
            } else {
                notifyResult(246, this);
            }

        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(246, this);
        }
    }

    private void parseMembers(JSONArray jsonArray) {
        // Members carry no nested user object. Each entry fills the same TeamInfo fields as a
        // group, with optInt and optLong giving 0 and optString giving an empty string for absent
        // keys.
        members = new ArrayList<TeamInfo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            TeamInfo teamInfo = new TeamInfo();
            JSONObject itemObj = jsonArray.optJSONObject(i);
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
            members.add(teamInfo);
        }
    }
}
