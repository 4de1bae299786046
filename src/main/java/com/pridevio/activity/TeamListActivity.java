/*
 * Shows the user's course groups. After a tap, the same list shows a row that opens the group
 * chat, followed by the members, with the teacher's profile and counts above. One ArrayAdapter
 * serves both views, and showingMembers says which one is on screen; onItemClick, onBackPressed
 * and the members answer all branch on it. Answers arrive through onResponse, move to the UI
 * thread and are sorted by code in showResult. A group tap sends three requests, and their answers
 * may come back in any order.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.common.TeacherInfo;
import com.pridevio.common.TeamInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.TeacherInfoRequest;
import com.pridevio.request.TeamListRequest;
import com.pridevio.request.TeamMembersRequest;
import com.uikit.session.activity.TeamMessageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's course groups; a group shows a row that opens its chat, its members and its teacher's
 * profile and counts, and back returns to the groups.
 */
public class TeamListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private final List<TeamInfo> teams = new ArrayList<TeamInfo>();
    private ArrayAdapter<String> adapter;
    private TextView teacherView;
    private boolean showingMembers;
    /**
     * The group whose members view is open; the chat row reads it.
     */
    private TeamInfo chosen;
    /** The members' request of the group shown; answers to any other are dropped. */
    private TeamMembersRequest membersRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_list_activity);
        teacherView = (TextView) findViewById(R.id.team_teacher_info);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.team_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        UserInfo user = application.getTopicDataManager().getUserInfo(this);
        sendRequest(new TeamListRequest(user.pupilId, String.valueOf(user.userType)), this);
    }

    @Override
    public void onResponse(final int code, final BaseRequest request) {
        // showResult touches views, so it is posted to the UI thread whichever thread calls back.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showResult(code, request);
            }
        });
    }

    private void showResult(int code, BaseRequest request) {
        switch (code) {
            case 235:
                // A null team list leaves teams as it is but still redraws the groups.
                if (((TeamListRequest) request).getTeams() != null) {
                    teams.addAll(((TeamListRequest) request).getTeams());
                }
                showTeams();
                break;
            case 245:
                List<TeamInfo> members = ((TeamMembersRequest) request).getMembers();
                // Members are added only while a group's view is open and the answer is the latest
                // members request. An answer that comes after back, or for a group left earlier,
                // adds nothing.
                for (int i = 0; showingMembers && request == membersRequest && members != null && i < members.size(); i++) {
                    adapter.add(members.get(i).userType + " " + members.get(i).userId);
                }
                break;
            case 290:
                TeacherInfoRequest teacherRequest = (TeacherInfoRequest) request;
                TeacherInfo teacher = teacherRequest.getTeacherInfo();
                // Both TeacherInfoRequest answers use this code. An answer with a profile puts the
                // profile before whatever the view already shows, and one without appends the
                // group and pupil counts. Either way the profile ends up first, whichever answer
                // arrives first.
                if (teacher != null) {
                    teacherView.setText(teacher.realname + " · " + teacher.schoolName + " · 教龄" + teacher.schoolAge
                            + "年 · " + teacher.degree + "\n教学特色：" + teacher.teachingFeature + teacherView.getText());
                } else {
                    teacherView.append("\n课程小组" + teacherRequest.getCourseNum() + "个 · 辅导学生"
                            + teacherRequest.getPupilNum() + "人");
                }
                break;
            case 291:
                showMessage(((TeacherInfoRequest) request).getErrorMessage());
                break;
            default:
                showMessage("获取课程小组失败");
                break;
        }
    }

    private void showTeams() {
        // Returning to the groups hides the teacher area. Later members answers are then ignored
        // by the showingMembers check.
        showingMembers = false;
        teacherView.setVisibility(View.GONE);
        adapter.clear();
        for (TeamInfo team : teams) {
            String teacher = team.teacherInfo == null ? "" : " · " + team.teacherInfo.realname;
            adapter.add(team.tname + " · " + team.subjectName + teacher + " · " + team.count + "人");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (showingMembers) {
            // Row 0 is always the chat entry; taps on member rows do nothing.
            if (position == 0) {
                TeamMessageActivity.start(this, String.valueOf(chosen.tid), chosen.tname, null);
            }
            return;
        }
        chosen = teams.get(position);
        showingMembers = true;
        adapter.clear();
        adapter.add("进入群聊");
        teacherView.setText("");
        teacherView.setVisibility(View.VISIBLE);
        // Kept so the members answer can be matched to this tap by identity.
        membersRequest = new TeamMembersRequest(String.valueOf(chosen.teamId));
        sendRequest(membersRequest, this);
        sendRequest(new TeacherInfoRequest(chosen.userId), this);
        sendRequest(new TeacherInfoRequest(chosen.userId, TeacherInfoRequest.TYPE_COUNT_STATS), this);
    }

    @Override
    public void onBackPressed() {
        if (showingMembers) {
            showTeams();
        } else {
            super.onBackPressed();
        }
    }
}
