package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.ServerSupport;
import com.pridevio.cuotiben.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeamListActivityTest extends ServerSupport {

    private static List<Object> rows(ListView list) {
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
        waitUntil(() -> list.getAdapter().getCount() == 3 && teacher.getText().toString().contains("辅导学生")
                && teacher.getText().toString().startsWith("王老师"));
        assertEquals(List.of("老师 11", "学生 1", "学生 4"), rows(list));
        assertEquals("王老师 · 实验中学 · 教龄8年 · 硕士\n教学特色：用生活中的例子讲清概念\n课程小组2个 · 辅导学生2人",
                teacher.getText().toString());
        activity.onBackPressed();
        assertEquals(teams, rows(list));
        assertEquals(View.GONE, teacher.getVisibility());
        list.performItemClick(null, 1, 0);
        waitUntil(() -> teacher.getText().toString().contains("教学特色：暂未填写"));
        assertTrue(!activity.isFinishing());
    }
}
