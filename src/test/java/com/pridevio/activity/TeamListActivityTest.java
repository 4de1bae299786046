/*
 * Checks the team list screen for logged-in pupils. A tap on a team replaces the teams with a chat
 * entry, the teacher and the members, and fills a teacher panel from its own request; back
 * restores the teams and hides the panel without finishing. A late member response after back must
 * not replace the teams. The helper opens the first team's chat through the list and sends a
 * message, so two accounts can write in one group, and the home screen's recent contacts then list
 * the answer with an unread count.
 */
package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.ServerSupport;
import com.pridevio.cuotiben.R;
import com.uikit.session.activity.TeamMessageActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeamListActivityTest extends ServerSupport {

    private static List<Object> rows(ListView list) {
        // Items are compared as they are, so every level must hold items equal to the expected
        // strings.
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        return rows;
    }

    @Test
    public void teamsThenATeamsMembersAndTeacher() throws Exception {
        logIn("xiaoming", "123456");
        TeamListActivity activity = Robolectric.buildActivity(TeamListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.team_list);
        TextView teacher = (TextView) activity.findViewById(R.id.team_teacher_info);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        List<Object> teams = List.of("初一数学提高组 · 数学 · 王老师 · 3人", "英语口语小组 · 英语 · 陈老师 · 3人");
        assertEquals(teams, rows(list));
        list.performItemClick(null, 0, 0);
        // Members and teacher details arrive separately, so the wait covers the row count and the
        // panel text together.
        waitUntil(() -> list.getAdapter().getCount() == 4 && teacher.getText().toString().contains("辅导学生")
                && teacher.getText().toString().startsWith("王老师"));
        assertEquals(List.of("进入群聊", "老师 11", "学生 1", "学生 4"), rows(list));
        assertEquals("王老师 · 实验中学 · 教龄8年 · 硕士\n教学特色：用生活中的例子讲清概念\n课程小组2个 · 辅导学生2人",
                teacher.getText().toString());
        // Back from a team only restores the teams; the activity stays open.
        activity.onBackPressed();
        assertEquals(teams, rows(list));
        assertEquals(View.GONE, teacher.getVisibility());
        list.performItemClick(null, 1, 0);
        // A teacher without teaching features shows 暂未填写 in that line.
        waitUntil(() -> teacher.getText().toString().contains("教学特色：暂未填写"));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void backBeforeAGroupsMembersArriveKeepsTheGroupsAlone() throws Exception {
        logIn("xiaoming", "123456");
        TeamListActivity activity = Robolectric.buildActivity(TeamListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.team_list);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        // Back comes before the members' response arrives.
        activity.onBackPressed();
        TextView teacher = (TextView) activity.findViewById(R.id.team_teacher_info);
        waitUntil(() -> teacher.getText().toString().contains("辅导学生") && teacher.getText().toString().contains("教学特色"));
        // Gives the members' response time to arrive; idling the main looper runs any callback it
        // posted, and the teams must still be listed afterwards.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("初一数学提高组 · 数学 · 王老师 · 3人", "英语口语小组 · 英语 · 陈老师 · 3人"), rows(list));
    }

    /** Opens 初一数学提高组's chat from the groups, as 消息盒 does, and sends text there. */
    private static TeamMessageActivity writeInTheMathGroup(String text) throws Exception {
        TeamListActivity groups = Robolectric.buildActivity(TeamListActivity.class).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.team_list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // The first tap opens the team; the second taps its first row, 进入群聊, which starts the
        // chat.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        // Robolectric only records the chat intent, so the chat is built from it here.
        TeamMessageActivity chat = Robolectric.buildActivity(TeamMessageActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        assertEquals("初一数学提高组", ((TextView) chat.findViewById(R.id.txt_title)).getText().toString());
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText(text);
        chat.findViewById(R.id.buttonSendMessage).performClick();
        return chat;
    }

    @Test
    public void aGroupsChatIsReadByAnotherMemberAndTheAnswerIsListedUnread() throws Exception {
        logIn("xiaoming", "123456");
        writeInTheMathGroup("周五前交错题本");
        logIn("zhangsan", "111111");
        ListView messages = (ListView) writeInTheMathGroup("收到").findViewById(R.id.messageListView);
        // Both messages show, each prefixed by the sender's account id.
        assertEquals(List.of("cth1：周五前交错题本", "cth4：收到"), rows(messages));

        // The value logIn returns serves as the home screen's starting intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn("xiaoming", "123456")).setup().get();
        main.findViewById(R.id.message).performClick();
        // Runs the posted work so the recent contacts list is filled.
        shadowOf(Looper.getMainLooper()).idle();
        ListView recents = (ListView) ((ViewGroup) main.findViewById(R.id.recent_contact_container)).getChildAt(0);
        // The row joins the group, its unread count of one and the last message.
        assertTrue(rows(recents).contains("1001 (1)\n收到"));
        recents.performItemClick(null, rows(recents).indexOf("1001 (1)\n收到"), 0);
        assertEquals(TeamMessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
