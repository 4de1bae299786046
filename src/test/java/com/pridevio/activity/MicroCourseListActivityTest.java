/*
 * Drives the micro-course list screen through its three levels for a logged-in pupil: subjects
 * with their course counts, then the knowledge points of the tapped subject, then the courses of
 * the confirmed choice. Each level loads asynchronously, so every step waits for the expected
 * adapter count before comparing rows. Tapping a course must start the micro-course player with
 * the whole course list and the tapped position. Two back presses must bring the subject level
 * back.
 */
package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pridevio.ServerSupport;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.SubjectAndMicNumber;
import com.pridevio.cuotiben.R;
import com.pridevio.player.MediaPlayActivityForMicroCourse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MicroCourseListActivityTest extends ServerSupport {

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // A SubjectAndMicNumber renders as subject/knowledge point and count, so a subject row
            // with no knowledge point reads "数学/ 3". Any other item is cast to String, so the
            // course level must hold plain strings.
            rows.add(item instanceof SubjectAndMicNumber ? (((SubjectAndMicNumber) item).subjectName + "/"
                    + ((SubjectAndMicNumber) item).knowledgePoint + " " + ((SubjectAndMicNumber) item).micNumber) : (String) item);
        }
        return rows;
    }

    @Test
    public void subjectsThenChosenKnowledgePointsThenACourse() throws Exception {
        logIn("xiaoming", "123456");
        MicroCourseListActivity activity = Robolectric.buildActivity(MicroCourseListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.micro_course_list);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(List.of("数学/ 3", "英语/ 2", "语文/ 1"), rows(list));
        list.performItemClick(null, 0, 0);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("/一元一次方程 2", "/有理数的加法 1"), rows(list));
        // Tapping a knowledge point only marks it; the course list loads after btn_confirm.
        list.performItemClick(null, 0, 0);
        activity.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("一元一次方程应用题", "一元一次方程的解法"), rows(list));
        list.performItemClick(null, 1, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPlayActivityForMicroCourse.class.getName(), play.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<MicroCourseInfo> courses = (List<MicroCourseInfo>) play.getSerializableExtra("micro_infos");
        // curPosition indexes micro_infos, so the second course row, at position 1, must resolve
        // to courseId 1.
        assertEquals(1, courses.get(play.getIntExtra("curPosition", -1)).courseId);
        // One back press per level walked down; the count of 3 proves the subject level has
        // reloaded.
        activity.onBackPressed();
        activity.onBackPressed();
        waitUntil(() -> list.getAdapter().getCount() == 3);
    }
}
