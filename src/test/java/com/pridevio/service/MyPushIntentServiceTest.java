/*
 * Feeds push messages to MyPushIntentService the way the push channel does and checks what
 * follows: notifications and the activities they open, toasts, and study plans stored through
 * TopicDataManager and shown by StudyPlanListActivity. push builds the message JSON, hands it to
 * PushRegistration.deliver, takes the service intent that delivery started and runs it, creating
 * the service only on the first push of a test. A notification's id is the last six digits of the
 * message id, which waitForNotification and comment rely on. storedPlans reads the plans back
 * through the app's query callback, waiting until it fires.
 */
package com.pridevio.service;

import static com.pridevio.ServerSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.MainActivity;
import com.pridevio.activity.MicroCourseListActivity;
import com.pridevio.activity.StudyPlanListActivity;
import com.pridevio.common.StudyPlanCallback;
import com.pridevio.common.StudyPlanInfo;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.cuotiben.R;
import com.umeng.message.PushRegistration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * Pushed messages as the push channel hands them to the service the app registered.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPushIntentServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The service the pushes of a test run in, kept running between them as a busy channel keeps it. */
    private ServiceController<MyPushIntentService> service;

    /** Delivers a message of msgType (or a toast) with jsonObj, then runs the service it starts. */
    private void push(String msgId, String pushType, String msgType, String jsonObj) throws Exception {
        // JSONObject.put with a null value removes the key, so a null msgType leaves it out of
        // extra altogether.
        JSONObject extra = new JSONObject().put("pushType", pushType).put("msgType", msgType).put("jsonObj", jsonObj);
        PushRegistration.deliver(app, new JSONObject().put("msg_id", msgId).put("custom", jsonObj).put("extra", extra).toString());
        // Delivery starts the service with an intent, taken here from the app's queue of started
        // services and run by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Created once per test and reused, so later pushes reach the same running instance.
        if (service == null) {
            service = Robolectric.buildService(MyPushIntentService.class, started).create();
        }
        // Runs onStartCommand with no flags and start id 1 for each push.
        service.withIntent(started).startCommand(0, 1);
    }

    private Notification waitForNotification(int id) throws Exception {
        // The notification may appear after startCommand returns, so this waits for it before
        // reading.
        waitUntil(() -> shadowOf(notifications).getNotification(id) != null);
        return shadowOf(notifications).getNotification(id);
    }

    private static String target(Notification notification) {
        // The class the notification's PendingIntent would start, read from the intent its shadow
        // saved.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private List<StudyPlanInfo> storedPlans() {
        List<StudyPlanInfo> plans = new ArrayList<StudyPlanInfo>();
        // A one-element array, since the anonymous callback can only change state through a final
        // reference; it flips once the plans arrive.
        boolean[] done = {false};
        // An empty parameter map is passed; the plans come back through onStudyPlansLoaded, and
        // the other callback is left empty.
        ClientApplication.getInstance().getTopicDataManager().queryStudyPlans(app, new HashMap<String, String>(), new StudyPlanCallback() {
            @Override
            public void onStudyPlansLoaded(List<StudyPlanInfo> loaded) {
                plans.addAll(loaded);
                done[0] = true;
            }

            @Override
            public void onNewStudyPlansLoaded(List<StudyPlanInfoForNew> loaded) {
            }
        });
        try {
            waitUntil(() -> done[0]);
        } catch (InterruptedException e) {
            // Rethrown unchecked so storedPlans can be called from lambdas that declare no checked
            // exceptions.
            throw new IllegalStateException(e);
        }
        return plans;
    }

    private void comment(String msgId, String planId, String text) throws Exception {
        push(msgId, "notification", "teacherCommentForStudyPlan", new JSONObject().put("study_plan_id", planId)
                .put("comment", text).put("comment_time", new JSONObject().put("time", "2026-12-16 10:00:00")).toString());
        // The notification id is the message id's last six digits: uu2026121500002 ends in 500002.
        waitForNotification(Integer.parseInt(msgId.substring(msgId.length() - 6)));
    }

    @Test
    public void aPushedPlanIsNotifiedAndListedAndItsCommentReachesOnlyIt() throws Exception {
        push("uu2026121500001", "notification", "learnMenu", new JSONObject().put("studPlanId", "sp1")
                .put("name", "一元一次方程专项").put("subjectName", "数学").put("startTime", "2026-12-15 08:00:00")
                .put("endTime", "1781000000000").put("studUploadFlag", "0").put("studDesc", "先复习移项，再做应用题").toString());
        // uu2026121500001 gives notification 500001; its text is the plan name and it opens
        // MainActivity.
        Notification notification = waitForNotification(500001);
        assertEquals("一元一次方程专项", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), target(notification));
        StudyPlanInfo stored = storedPlans().get(0);
        // A startTime pushed as yyyy-MM-dd HH:mm:ss is stored as epoch milliseconds in the default
        // time zone, while an endTime already in milliseconds is kept as is; isLooked 0 until the
        // plan is opened.
        assertEquals(String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-15 08:00:00").getTime()), stored.startTime);
        assertEquals("1781000000000", stored.endTime);
        assertEquals("0", stored.isLooked);

        comment("uu2026121500002", "sp1", "步骤清楚");
        // The comment reaches sp1 after the notification, so the stored comment is polled.
        waitUntil(() -> "步骤清楚".equals(storedPlans().get(0).teacherComment));
        // A comment for an unknown plan still raises a notification but must leave sp1's comment
        // unchanged; with nothing to wait on, a fixed 300 ms pause gives it time to land.
        comment("uu2026121500003", "sp9", "这条不属于任何方案");
        Thread.sleep(300);
        assertEquals("步骤清楚", storedPlans().get(0).teacherComment);
        StudyPlanListActivity list = Robolectric.buildActivity(StudyPlanListActivity.class).setup().get();
        ListView plans = (ListView) list.findViewById(R.id.learn_menu_listview);
        // The adapter is set once the plans load, so both null and count are checked.
        waitUntil(() -> plans.getAdapter() != null && plans.getAdapter().getCount() == 1);
        android.view.View row = plans.getAdapter().getView(0, null, plans);
        // The row shows name and subject, then the teacher's comment.
        assertEquals("一元一次方程专项 · 数学", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("老师点评：步骤清楚", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        // Opening the plan shows a dialog with the description, the start time as yyyy-MM-dd HH:mm
        // and the comment last, and stores isLooked as 1.
        plans.performItemClick(row, 0, 0);
        String shown = shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(shown.startsWith("先复习移项，再做应用题\n时间：2026-12-15 08:00 至 "));
        assertTrue(shown.endsWith("老师点评：步骤清楚"));
        assertEquals("1", storedPlans().get(0).isLooked);
        // The finished filter shows none of the plans, so the adapter empties.
        list.findViewById(R.id.learn_menu_finished).performClick();
        assertEquals(0, plans.getAdapter().getCount());
    }

    @Test
    public void aPlanPushedWithoutCoursesAndWithADateAloneOpensWithWhatWasPushed() throws Exception {
        // No endTime and a date-only startTime: the dialog shows the pushed date as sent, with no
        // range, and the line used while there is no comment yet.
        push("uu2026121600001", "notification", "learnMenu", new JSONObject().put("studPlanId", "sp2").put("name", "单词默写")
                .put("subjectName", "英语").put("studDesc", "每天二十个").put("startTime", "2025-12-16").toString());
        // uu2026121600001 ends in 600001.
        waitForNotification(600001);
        StudyPlanListActivity list = Robolectric.buildActivity(StudyPlanListActivity.class).setup().get();
        ListView plans = (ListView) list.findViewById(R.id.learn_menu_listview);
        waitUntil(() -> plans.getAdapter() != null && plans.getAdapter().getCount() == 1);
        plans.performItemClick(null, 0, 0);
        assertEquals("每天二十个\n时间：2025-12-16\n老师还没有点评",
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void courseAndPlanNoticesOpenTheirScreensAndAToastShowsItsText() throws Exception {
        // course and study_plan notices open the micro-course list and the plan list; ids 123456
        // and 123457 come from the message ids' last six digits.
        push("uu000000123456", "notification", "course", "新的微课：有理数的加法");
        assertEquals(MicroCourseListActivity.class.getName(), target(waitForNotification(123456)));
        push("uu000000123457", "notification", "study_plan", "老师布置了新的学习方案");
        assertEquals(StudyPlanListActivity.class.getName(), target(waitForNotification(123457)));
        // A toast push carries its text in jsonObj and no msgType.
        push("uu000000123458", "toast", null, "明天记得交错题本");
        waitUntil(() -> "明天记得交错题本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aMessageWhoseIdDoesNotEndInSixDigitsIsDropped() throws Exception {
        // uu12345 does not end in six digits, so it makes no notification; the second push's
        // 000042 gives id 42, and exactly one notification must exist.
        push("uu12345", "notification", "course", "不会显示");
        push("uu000000000042", "notification", "course", "会显示");
        waitForNotification(42);
        assertEquals(1, shadowOf(notifications).size());
        assertNull(shadowOf(notifications).getNotification(12345));
    }
}
