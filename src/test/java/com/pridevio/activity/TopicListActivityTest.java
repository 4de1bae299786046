/*
 * Drives the topic list screen under Robolectric against the seeded server, covering the
 * newest-first order, paging, the filter panel, print mode, knowledge points, taking a photo,
 * parent mode and the study-plan calendar. Each test logs in first; open then builds the screen in
 * subject or parent mode and sets the list field from it. rows strips the header and footer so
 * tests see only topics. The pick and pickDate helpers play a child screen by hand: they take the
 * intent the screen started, build the child from it, act on it and feed its result back to the
 * list.
 */
package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.ServerSupport;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TreeNode;
import com.pridevio.cuotiben.R;
import com.pridevio.request.TopicListRequest;
import com.pridevio.template.PrintTemplateActivity;
import com.pridevio.utils.BitmapFileUtils;
import com.pridevio.utils.ImageCacheUtil;
import com.pridevio.view.CalendarView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The topic list as the home feed's subject strip opens it, for 数学 of the seeded pupil (topics
 * 103 and 101, recorded today, with 1 and 2 errors), on a screen tall enough for every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class TopicListActivityTest extends ServerSupport {
    /**
     * Set by open, or directly by the parent-mode photo test, and read by every helper. Each test
     * builds a fresh one.
     */
    private TopicListActivity activity;
    private ListView list;

    @Before
    public void logInAsXiaoming() throws Exception {
        logIn("xiaoming", "123456");
    }

    /**
     * In parent mode the subject extra is null and getParentTopic is true. Otherwise it carries 数学
     * under the key math.
     */
    private void open(boolean parentMode) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class)
                .putExtra("subjectInfo", parentMode ? null : new SubjectInfo("math", "数学"))
                .putExtra("getParentTopic", parentMode);
        activity = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.topic_list);
    }

    /** The topics shown, below the header row. */
    private List<CreateTopicInfo> rows() {
        List<CreateTopicInfo> rows = new ArrayList<CreateTopicInfo>();
        // Position 0 is the header and the last position is the footer. With four adapter items
        // only positions 1 and 2 are read; with fewer than three items the loop never runs and the
        // result is empty.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            rows.add((CreateTopicInfo) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static List<Integer> ids(List<CreateTopicInfo> topics) {
        List<Integer> ids = new ArrayList<Integer>();
        for (CreateTopicInfo topic : topics) {
            ids.add(topic.id);
        }
        return ids;
    }

    /** Opens a picker, lets it answer with its item at position, and hands the answer back. */
    private void pick(int selectId, int position) {
        // Tapping a selector only starts SubjectSelectActivity, so the test builds that activity
        // from the same intent and clicks the row at the given position.
        activity.findViewById(selectId).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        SubjectSelectActivity picker = Robolectric.buildActivity(SubjectSelectActivity.class, request).setup().get();
        ((ListView) picker.findViewById(R.id.select_list)).performItemClick(null, position, 0);
        // receiveResult hands the picker's result intent to the list together with the original
        // request, as returning to the list would.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /**
     * Sets the picker's date to the given day and its time to hour and minute. The filter test
     * uses 0:00 for the start and 23:59 for the end, so the range covers the whole day.
     */
    private void pickDate(int containerId, Calendar day, int hour, int minute) {
        activity.findViewById(containerId).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class, request).setup().get();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        ((android.widget.TimePicker) picker.findViewById(R.id.time_picker)).setHour(hour);
        ((android.widget.TimePicker) picker.findViewById(R.id.time_picker)).setMinute(minute);
        // Confirming makes the picker build the result intent that is passed back on the next
        // line.
        picker.findViewById(R.id.btn_confirm).performClick();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void aSubjectShowsItsTopicsNewestFirst() throws Exception {
        open(false);
        // The seeded 数学 topics are 103 and 101, so two rows mean the first load is complete.
        waitUntil(() -> rows().size() == 2);
        assertEquals(List.of(103, 101), ids(rows()));
        // Adapter position 2 is the second topic, 101, because position 0 is the header. getView
        // supplies a real row view for the click.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(101, ((CreateTopicInfo) pager.getSerializableExtra("topicInfo")).id);
    }

    @Test
    public void rowsComeFiveAtATime() throws Exception {
        // Adding seven topics to the two seeded ones gives nine. The first load shows five, and
        // one more load adds the remaining four.
        List<CreateTopicInfo> more = new ArrayList<CreateTopicInfo>();
        for (int i = 0; i < 7; i++) {
            CreateTopicInfo topic = new CreateTopicInfo();
            topic.id = 500 + i;
            topic.pupilId = 1;
            topic.mSubjectType = "math";
            topic.mTopUrlKey = "topic101.png";
            // Create times of 1000 to 1006 are far older than the seeded topics, which were
            // recorded today.
            topic.mCreateTime = 1000 + i;
            more.add(topic);
        }
        ClientApplication.getInstance().getTopicDataManager().saveTopics(RuntimeEnvironment.getApplication(), more);
        open(false);
        waitUntil(() -> rows().size() == 5);
        activity.onLoadMore();
        // onLoadMore posts its work to the main looper, so the looper is idled before the rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, rows().size());
        // Once everything is loaded, the footer row at the last adapter position reads 没有更多了.
        assertEquals("没有更多了", ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getText().toString());
    }

    @Test
    public void theFilterFindsByErrorCountAndDatesAndSaysWhenNothingMatches() throws Exception {
        open(false);
        waitUntil(() -> rows().size() == 2);
        activity.findViewById(R.id.btn_serach).performClick();
        // Picks the third entry of the error-count selector. Combined with today's full range, the
        // search keeps only topic 101, the one with 2 errors.
        pick(R.id.error_num_select, 2);
        Calendar today = Calendar.getInstance();
        pickDate(R.id.start_time_container, today, 0, 0);
        pickDate(R.id.end_time_container, today, 23, 59);
        activity.findViewById(R.id.start_search).performClick();
        waitUntil(() -> rows().size() == 1);
        assertEquals(101, rows().get(0).id);

        activity.findViewById(R.id.btn_serach).performClick();
        // This second search also sets the topic type to its first entry and matches nothing. The
        // toast reports this, and the list keeps the previous result, 101.
        pick(R.id.topic_type_select, 0);
        activity.findViewById(R.id.start_search).performClick();
        waitUntil(() -> "未找到符合条件的错题信息!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(101), ids(rows()));
    }

    @Test
    public void checkedTopicsPrintWithAndWithoutAnswers() throws Exception {
        open(false);
        waitUntil(() -> rows().size() == 2);
        // Turns on print mode, which gives every row a print check box. The loop checks rows 1 and
        // 2, both topics.
        activity.findViewById(R.id.print_topic1).performClick();
        for (int position = 1; position <= 2; position++) {
            list.getAdapter().getView(position, null, list).findViewById(R.id.print_check).performClick();
        }
        // Printing reads the pictures from the cache directory under their encoded keys. The test
        // waits for both topic pictures and the answer picture of 101 before it prints.
        waitUntil(() -> new File(Event.CACHE_DIR + ImageCacheUtil.encodeKey("topic101.png")).exists()
                && new File(Event.CACHE_DIR + ImageCacheUtil.encodeKey("topic103.png")).exists()
                && new File(Event.CACHE_DIR + ImageCacheUtil.encodeKey("answer101.png")).exists());
        activity.findViewById(R.id.print_all).performClick();
        // The print screen is started only after some work, so the test waits for a started intent
        // before taking it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        PrintTemplateActivity pages = Robolectric.buildActivity(PrintTemplateActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The two checked topics, printed through print_all, lay out four page views.
        assertEquals(4, ((LinearLayout) pages.findViewById(R.id.print_pages)).getChildCount());

        // Leaving print mode unchecked the rows, which all show on this tall screen.
        activity.findViewById(R.id.print_topic1).performClick();
        for (int position = 1; position <= 2; position++) {
            // Both rows must be checked again because leaving print mode cleared them.
            list.getAdapter().getView(position, null, list).findViewById(R.id.print_check).performClick();
        }
        activity.findViewById(R.id.print_topics).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        PrintTemplateActivity questions = Robolectric.buildActivity(PrintTemplateActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The same two topics printed through print_topics lay out two page views.
        assertEquals(2, ((LinearLayout) questions.findViewById(R.id.print_pages)).getChildCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCheckedTopicWhosePicturesAreMissingEndsThePrint() throws Exception {
        CreateTopicInfo parts = new CreateTopicInfo();
        parts.id = 600;
        parts.pupilId = 1;
        parts.mSubjectType = "math";
        // The picture key holds two file names joined by a comma, and neither file exists.
        parts.mTopUrlKey = "gone1.png,gone2.png";
        // Created now, so this topic joins the two seeded ones as a third row.
        parts.mCreateTime = System.currentTimeMillis();
        ClientApplication.getInstance().getTopicDataManager().saveTopics(RuntimeEnvironment.getApplication(), List.of(parts));
        open(false);
        waitUntil(() -> rows().size() == 3);
        activity.findViewById(R.id.print_topic1).performClick();
        // The index within rows plus one for the header gives the adapter position of topic 600.
        int row = 1 + ids(rows()).indexOf(600);
        list.getAdapter().getView(row, null, list).findViewById(R.id.print_check).performClick();
        activity.findViewById(R.id.print_topics).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // After the toast the bottom print bar is gone, which shows that the print ended rather
        // than waiting on the missing pictures.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_print_layout).getVisibility());
    }

    @Test
    public void theKnowledgePickerListsEachPointOnceUnderItsRoot() throws Exception {
        // Two subjects are stored for the picker. The first pass reads the server's points and the
        // second reads the ones left on the device. Both must give the same two roots in the same
        // order, each only once.
        AppPreferences.getInstance().setSubjectInfos("math/数学,english/英语");
        // First the server's points of 数学, then those it left on the device.
        for (int time = 0; time < 2; time++) {
            open(false);
            activity.findViewById(R.id.btn_serach).performClick();
            // The click is repeated inside the wait because the selector starts nothing until its
            // points have loaded.
            waitUntil(() -> {
                activity.findViewById(R.id.knowledge_point_select).performClick();
                return shadowOf(activity).peekNextStartedActivity() != null;
            });
            // The extra is a list of root nodes, and the cast is unchecked. Only the roots' texts
            // are compared.
            List<TreeNode> roots = (List<TreeNode>) shadowOf(activity).getNextStartedActivity().getSerializableExtra("knowledge_point");
            List<String> names = new ArrayList<String>();
            for (TreeNode root : roots) {
                names.add(root.getText());
            }
            assertEquals(List.of("方程", "有理数"), names);
        }
    }

    /** Photographs a topic from the list's 拍题, crops it and gives its knowledge point; the editor is left open. */
    public static CreateNewTopicActivity photograph(Activity list, String knowledgePoint) throws Exception {
        list.findViewById(R.id.create_topic).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent create = shadowOf(list).getNextStartedActivity();
        CreateNewTopicActivity creator = Robolectric.buildActivity(CreateNewTopicActivity.class, create).setup().get();
        creator.findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(creator).getNextStartedActivity();
        // The editor asks for the standard image-capture action. No camera answers under
        // Robolectric.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Because no camera writes a file, a 100 by 80 bitmap is saved at the cache path the
        // editor reads after the capture result.
        BitmapFileUtils.saveBitmap(creator.getCacheDir() + "/temp/temp.jpg", Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888));
        // The capture result carries no data, so the editor must rely on the file written above.
        shadowOf(creator).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(creator).getNextStartedActivity();
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        cropper.findViewById(R.id.btn_confirm).performClick();
        // The crop result is also passed back with no data once the cropper has confirmed.
        shadowOf(creator).receiveResult(crop, Activity.RESULT_OK, null);
        ((EditText) creator.findViewById(R.id.et_knowledge_point)).setText(knowledgePoint);
        return creator;
    }

    @Test
    public void aPhotographedTopicIsAddedToTheList() throws Exception {
        open(false);
        waitUntil(() -> rows().size() == 2);
        CreateNewTopicActivity creator = photograph(activity, "二元一次方程组");
        creator.findViewById(R.id.btn_confirm).performClick();
        // Saving finishes the editor later, so the test waits for isFinishing before it checks the
        // broadcast.
        waitUntil(creator::isFinishing);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "create_topic_success".equals(i.getAction())));
        // Passing the editor's result back makes the list load again, and the new topic shows as a
        // third row.
        shadowOf(activity).receiveResult(creator.getIntent(), Activity.RESULT_OK, null);
        waitUntil(() -> rows().size() == 3);
        assertTrue(rows().stream().anyMatch(t -> "二元一次方程组".equals(t.mKnowledgePoint)));
    }

    @Test
    public void aParentsPhotographedTopicIsListedAgainInParentModeFromTheDeviceAndTheServer() throws Exception {
        // Logs in with a second account, replacing the login made before each test.
        logIn("limama", "654321");
        Intent asTheHomeFeedOpensIt = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class)
                .putExtra("subjectInfo", new SubjectInfo("math", "数学")).putExtra("getParentTopic", true);
        activity = Robolectric.buildActivity(TopicListActivity.class, asTheHomeFeedOpensIt).setup().get();
        CreateNewTopicActivity creator = photograph(activity, "因式分解");
        creator.findViewById(R.id.btn_confirm).performClick();
        waitUntil(creator::isFinishing);
        // A fresh screen built from the same intent must show the new topic, which it has to find
        // on the device again.
        activity = Robolectric.buildActivity(TopicListActivity.class, asTheHomeFeedOpensIt).setup().get();
        list = (ListView) activity.findViewById(R.id.topic_list);
        waitUntil(() -> rows().size() == 1);
        assertEquals("因式分解", rows().get(0).mKnowledgePoint);
        // The request runs on the test thread. The server must also return exactly the one topic
        // with the new knowledge point.
        TopicListRequest server = new TopicListRequest(activity, 2, null, 1);
        server.run();
        assertEquals(1, server.getTopics().size());
        assertEquals("因式分解", server.getTopics().get(0).mKnowledgePoint);
    }

    @Test
    public void parentModeShowsTheTopicsAParentAdded() throws Exception {
        open(true);
        // Parent mode lists only topic 103. The header shows the parent_topic string, and the
        // create button is hidden.
        waitUntil(() -> rows().size() == 1);
        assertEquals(103, rows().get(0).id);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.parent_topic), ((TextView) header.findViewById(R.id.my_topic_subject)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.create_topic).getVisibility());
    }

    @Test
    public void theCalendarShowsTheMonthsTopicsAndOpensADay() throws Exception {
        // Subjects are stored only while the plan screen is built, then cleared to an empty list
        // right after.
        AppPreferences.getInstance().setSubjectInfos("math/数学,english/英语");
        StudyPlanActivity plans = Robolectric.buildActivity(StudyPlanActivity.class).setup().get();
        AppPreferences.getInstance().setSubjectInfos("");
        CalendarView calendar = (CalendarView) plans.findViewById(R.id.calendar);
        // A calendar cell shows the day number, a newline and the topic count with 题. On the 17th,
        // with the two seeded topics, it reads 17, a newline, then 2题.
        String today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "\n2题";
        ArrayList<View> cells = new ArrayList<View>();
        waitUntil(() -> {
            // findViewsWithText appends matches to the list, so the wait ends as soon as one cell
            // matches.
            calendar.findViewsWithText(cells, today, View.FIND_VIEWS_WITH_TEXT);
            return !cells.isEmpty();
        });
        cells.get(0).performClick();
        Intent dayList = shadowOf(plans).getNextStartedActivity();
        // The day's list receives both topics as an array extra.
        assertEquals(2, ((Object[]) dayList.getSerializableExtra("topicInfos")).length);
        String month = ((TextView) plans.findViewById(R.id.calendarCenter)).getText().toString();
        plans.findViewById(R.id.calendarLeft).performClick();
        // Going to the previous month must change the header text.
        assertFalse(month.equals(((TextView) plans.findViewById(R.id.calendarCenter)).getText().toString()));
        ArrayList<View> days = new ArrayList<View>();
        calendar.findViewsWithText(days, "1", View.FIND_VIEWS_WITH_TEXT);
        // Clicks every cell whose text contains 1. No topic falls in that month, so nothing may
        // start.
        for (View day : days) {
            day.performClick();
        }
        assertNull(shadowOf(plans).getNextStartedActivity());
    }
}
