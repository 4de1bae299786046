/*
 * Tests the wrong-topic tab: one pager page per subject, each a SubjectChineseFragment with a
 * topic list. The tests cover paging by five, the answer and learned controls, the knowledge and
 * tag filters, smart sort, sharing, navigation to the pager and plans, print mode, and reloads
 * after a grade change, an account switch or a new-topic broadcast. openTheMathPage runs before
 * each test and leaves main, page and list pointing at the 数学 page with its first five topics.
 * Tests that rebuild the screen reassign these fields or call the method again. Rows are taken
 * from the adapter as freshly bound views, and the assertions read the adapter's items or the
 * store.
 */
package com.pridevio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pridevio.ServerSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.MainActivity;
import com.pridevio.activity.PersonalPageActivity;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.ImageCacheUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The 错题本 tab of the main screen for the seeded pupil 张四 (初一: 语文, 数学, 英语), whose 数学
 * holds topics 105 to 110, newest first, on a screen tall enough for every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class TopicTabFragmentTest extends ServerSupport {
    /**
     * Reassigned by tests that log in again, so tab, page and ids always act on the latest screen.
     */
    private MainActivity main;
    private SubjectChineseFragment page;
    private ListView list;

    @Before
    public void openTheMathPage() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, logIn("zhangsi", "222222")).setup().get();
        // Tabs are built from the subject list in AppPreferences, which fills asynchronously after
        // login. Three subjects means the pupil's subjects have arrived.
        waitUntil(() -> AppPreferences.getInstance().getSubjectInfos().size() == 3);
        main.findViewById(R.id.wrong).performClick();
        tab(1).performClick();
        // The page fragment exists only once the pager instantiates it, and rootView is set only
        // after its view is created, so both are polled.
        waitUntil(() -> page(1) != null && page(1).rootView != null);
        page = page(1);
        list = (ListView) page.rootView.findViewById(R.id.topic_list_temp);
        // The first load holds five topics, 105 to 109.
        waitUntil(() -> list.getAdapter().getCount() == 5);
    }

    private View tab(int position) {
        // The tab strip's first child holds one tab view per subject, in position order.
        return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabstrip)).getChildAt(0)).getChildAt(position);
    }

    private SubjectChineseFragment page(int position) {
        return (SubjectChineseFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.topic_tab_pager + ":" + position);
    }

    private View row(int position) {
        // A null convertView makes the adapter inflate and bind a new row. Clicks on it act on
        // that row and its bound item, not on the view laid out in the list.
        return list.getAdapter().getView(position, null, list);
    }

    private List<Integer> ids() {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Topic ids in adapter order, which is the order shown.
            ids.add(((CreateTopicInfo) list.getAdapter().getItem(i)).id);
        }
        return ids;
    }

    /** Scrolls the list to its end and drags it up there, after a pull down has shown the spinner. */
    private void pullUpAtTheEnd() {
        android.support.v4.widget.SwipeRefreshLayout layout = (android.support.v4.widget.SwipeRefreshLayout) page.rootView.findViewById(R.id.swipe_container);
        // Starting a refresh first resets the page to its first load before the pull up.
        layout.setRefreshing(true);
        page.onRefresh();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Selecting the last row and idling 100 ms lets the list lay out near its end.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // Scrolls by half a screen until the list can no longer scroll down. The cap of 20 stops
        // the loop if canScrollVertically never turns false.
        for (int i = 0; i < 20 && list.canScrollVertically(1); i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        View pull = page.rootView.findViewById(R.id.swipe_container);
        // Both events share one timestamp and move the finger from y=300 up to y=100. That
        // 200-pixel upward drag at the end of the list asks for the next page.
        long now = android.os.SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 300, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void waitForPictures(String... keys) throws Exception {
        waitUntil(() -> {
            for (String key : keys) {
                // A cached picture is the file CACHE_DIR + encodeKey(key). The wait ends only when
                // every key's file exists, and at once when no keys are given.
                if (!new File(Event.CACHE_DIR + ImageCacheUtil.encodeKey(key)).exists()) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void eachSubjectHasAPageAndTopicsComeFiveAtATime() throws Exception {
        assertEquals("语文", ((TextView) tab(0)).getText().toString());
        assertEquals("英语", ((TextView) tab(2)).getText().toString());
        assertEquals(List.of(105, 106, 107, 108, 109), ids());
        pullUpAtTheEnd();
        // The first pull up appends topic 110 as the sixth row.
        waitUntil(() -> list.getAdapter().getCount() == 6);
        assertEquals(110, ids().get(5).intValue());
        pullUpAtTheEnd();
        // A second pull up finds nothing more and shows the no-more toast.
        assertEquals("暂无更多", ShadowToast.getTextOfLatestToast());
        // The selected subject's position is saved in AppPreferences.
        assertEquals(1, AppPreferences.getInstance().getLastTabPosition());
    }

    @Test
    public void aRowShowsItsAnswerAndIsMarkedLearned() throws Exception {
        View row = row(0);
        // The open-answer CheckBox reveals the answer text and relabels itself as the close
        // action.
        row.findViewById(R.id.topic_list_item_open_answer).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.topic_list_item_answer_content).getVisibility());
        assertEquals("x=4", ((TextView) row.findViewById(R.id.topic_list_item_answer_content)).getText().toString());
        assertEquals("关闭答案", ((CheckBox) row.findViewById(R.id.topic_list_item_open_answer)).getText().toString());

        row.findViewById(R.id.rb_has_been_learn).performClick();
        // Starts at 1 so the loop runs until the store reports isLearn 0 for topic 105. The query
        // is issued again on every poll because its callback may arrive later.
        int[] stored = {1};
        waitUntil(() -> {
            ClientApplication.getInstance().getTopicDataManager().queryTopics(main, "math",
                    topics -> topics.stream().filter(topic -> topic.id == 105).forEach(topic -> stored[0] = topic.isLearn));
            return stored[0] == 0;
        });
    }

    @Test
    public void offlineTheLearnRadiosKeepTheTopicsState() throws Exception {
        View row = row(0);
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From here on the device reports no network.
        shadowOf(manager).setActiveNetworkInfo(null);
        RadioButton learned = (RadioButton) row.findViewById(R.id.rb_has_been_learn);
        learned.performClick();
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
        // While offline, a click on learned toasts the network error, and the row's not-learned
        // radio stays checked.
        assertTrue(((RadioButton) row.findViewById(R.id.rb_not_learn)).isChecked());

        // The second row holds a topic already marked learned, so the click on not-learned is
        // undone the same way.
        View learnedRow = row(1);
        ((RadioButton) learnedRow.findViewById(R.id.rb_not_learn)).performClick();
        assertTrue(((RadioButton) learnedRow.findViewById(R.id.rb_has_been_learn)).isChecked());
    }

    @Test
    public void theKnowledgePanelFiltersAndItsLastRowHoldsTopicsWithoutOne() throws Exception {
        page.rootView.findViewById(R.id.show_by_knowledge).performClick();
        ListView points = (ListView) page.rootView.findViewById(R.id.topic_knowledge_item);
        // The knowledge panel lists five points plus a last row for topics without one.
        waitUntil(() -> points.getAdapter().getCount() == 6);
        int last = points.getAdapter().getCount() - 1;
        View noPoint = points.getAdapter().getView(last, null, points);
        assertEquals("无知识点(共1题)", ((TextView) noPoint.findViewById(R.id.item_name)).getText().toString());
        // The last row keeps only topic 108, the single topic without a point.
        points.performItemClick(noPoint, last, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of(108), ids());

        View equations = points.getAdapter().getView(0, null, points);
        // The first row's label and the list it filters to are checked separately: the label reads
        // 共0题 while the filter yields 105, 106 and 109.
        assertEquals("方程(共0题)", ((TextView) equations.findViewById(R.id.item_name)).getText().toString());
        points.performItemClick(equations, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of(105, 106, 109), ids());

        page.rootView.findViewById(R.id.show_by_time).performClick();
        // Switching back to time order needs 300 ms of looper time before the first five topics
        // return.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        waitUntil(() -> list.getAdapter().getCount() == 5);
        assertEquals(List.of(105, 106, 107, 108, 109), ids());
    }

    private CheckBox tag(int groupId, String text) {
        ViewGroup group = (ViewGroup) page.rootView.findViewById(groupId);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A tag is either a CheckBox itself or a container whose tag_content child is one.
            CheckBox box = (CheckBox) (child instanceof CheckBox ? child : child.findViewById(R.id.tag_content));
            if (text.equals(box.getText().toString())) {
                return box;
            }
        }
        // Fails the test with the missing tag's text.
        throw new AssertionError(text);
    }

    @Test
    public void theTagPanelFiltersBySourceAnalysisStarsAndLearning() throws Exception {
        page.rootView.findViewById(R.id.iv_get_topic_by_filter).performClick();
        assertEquals(View.VISIBLE, page.filterScroll.getVisibility());
        // The source group fills with four tags once the tag data arrives.
        waitUntil(() -> ((ViewGroup) page.rootView.findViewById(R.id.tipic_source_rg)).getChildCount() == 4);
        assertEquals(View.VISIBLE, page.rootView.findViewById(R.id.topic_tag_rl).getVisibility());

        tag(R.id.tipic_source_rg, "课堂练习").performClick();
        tag(R.id.tipic_source_rg, "考试").performClick();
        // Source tags act as a single choice: checking 考试 unchecks 课堂练习.
        assertTrue(!tag(R.id.tipic_source_rg, "课堂练习").isChecked());
        tag(R.id.error_analyse_rg, "概念不清").performClick();
        // Source 考试 with analysis 概念不清 leaves only topic 109.
        page.rootView.findViewById(R.id.my_topic_tag_up_top_tv).performClick();
        waitUntil(() -> ids().equals(List.of(109)));

        page.rootView.findViewById(R.id.iv_get_topic_by_filter).performClick();
        // The panel is reopened and confirm is clicked before the new tags are picked.
        page.rootView.findViewById(R.id.confirm).performClick();
        tag(R.id.topic_tag_rg, "期末").performClick();
        ((android.widget.RatingBar) page.rootView.findViewById(R.id.important_ratingbar)).setRating(3);
        ((CheckBox) page.rootView.findViewById(R.id.un_finished_radiobutton)).setChecked(true);
        page.rootView.findViewById(R.id.my_topic_tag_up_top_tv).performClick();
        // The 期末 tag, three stars and unfinished together leave only topic 105.
        waitUntil(() -> ids().equals(List.of(105)));
        assertEquals(View.VISIBLE, page.rootView.findViewById(R.id.my_topic_linearLayout).getVisibility());
    }

    @Test
    public void smartSortPutsTheMostMissedFirstWithTheirSimilarTopics() throws Exception {
        page.rootView.findViewById(R.id.rb_automatic_sort).performClick();
        // Smart sort reorders the list so that 109, 105 and 107 lead.
        waitUntil(() -> ids().get(0) == 109);
        assertEquals(List.of(109, 105, 107), ids().subList(0, 3));
        // The second row shows the count of its similar topics.
        assertEquals("相似题3道", ((TextView) row(1).findViewById(R.id.topic_simility_count_tv)).getText().toString());
    }

    @Test
    public void aTopicIsSharedWithItsPicture() throws Exception {
        // Topic 105 uses the picture key topic101.png. Sharing needs the cached picture and the
        // JPEG in SHARE_DIR, which are awaited before the share.
        waitForPictures("topic101.png");
        page.rootView.findViewById(R.id.show_by_time).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        waitUntil(() -> new File(Event.SHARE_DIR + "topic101.png.jpg").exists());
        row(0).findViewById(R.id.shareImage).performClick();
        android.widget.GridView platforms = (android.widget.GridView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        // The first platform in the share dialog's grid starts a chooser.
        platforms.performItemClick(platforms.getAdapter().getView(0, null, platforms), 0, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps an ACTION_SEND intent whose text holds the topic id and whose stream
        // holds the picture.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("topicId=105"));
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void aTappedTopicOpensInThePagerAndItsPlanIconOpensThePlans() throws Exception {
        list.performItemClick(row(2), 2, 0);
        Intent pager = shadowOf(main).getNextStartedActivity();
        assertEquals(107, ((CreateTopicInfo) pager.getSerializableExtra("topicInfo")).id);
        // The pager gets all six topics of the subject, not just the five loaded rows.
        assertEquals(6, ((List<?>) pager.getSerializableExtra("topics")).size());
        row(0).findViewById(R.id.topic_learn_meun).performClick();
        assertEquals("com.pridevio.activity.StudyPlanActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void markedTopicsPrintWithTheirAnswersFromThePrintBar() throws Exception {
        main.findViewById(R.id.print_topic1).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_print_layout).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.print_check).getVisibility());
        // Marks rows 1, 2 and 4. The third mark triggers the toast that advises three topics or
        // fewer.
        row(1).findViewById(R.id.print_check).performClick();
        row(2).findViewById(R.id.print_check).performClick();
        row(4).findViewById(R.id.print_check).performClick();
        assertEquals("为保证打印效果，建议选择3道题以内!", ShadowToast.getTextOfLatestToast());
        // Unmarking row 4 leaves rows 1 and 2, whose question and answer pictures must be cached
        // before printing.
        row(4).findViewById(R.id.print_check).performClick();
        waitForPictures("topic102.png", "topic103.png", "answer102.png");
        main.findViewById(R.id.print_all).performClick();
        // The print screen starts asynchronously, so the test polls with peek before taking it.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent print = shadowOf(main).getNextStartedActivity();
        // Each marked topic gives one question entry and one answer entry, and the createTime
        // extra uses the yyyy-MM-dd HH:mm:ss shape.
        assertEquals(2, ((List<?>) print.getSerializableExtra("printDatas")).size());
        assertEquals(2, ((List<?>) print.getSerializableExtra("answerPrintDatas")).size());
        assertEquals("数学", print.getStringExtra("subjectName"));
        assertTrue(print.getStringExtra("createTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Printing hides the print bar.
        assertEquals(View.GONE, main.findViewById(R.id.bottom_print_layout).getVisibility());
    }

    /** Pictures are decoded as on a device, so a picture that is not kept decodes to nothing. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMarkedTopicWhoseFirstPicturesAreNotKeptPrintsWithTheRest() throws Exception {
        // The keys are comma-separated. Each list starts with a picture that is not in the cache,
        // followed by one that is.
        keepANewTopic("not-kept.png,topic103.png", "not-kept-answer.png,answer102.png");
        waitForPictures("topic103.png", "answer102.png");
        main.findViewById(R.id.print_topic1).performClick();
        row(0).findViewById(R.id.print_check).performClick();
        main.findViewById(R.id.print_all).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent print = shadowOf(main).getNextStartedActivity();
        // The entries that do not decode are skipped, and the kept picture still gives one
        // question entry and one answer entry.
        assertEquals(1, ((List<?>) print.getSerializableExtra("printDatas")).size());
        assertEquals(1, ((List<?>) print.getSerializableExtra("answerPrintDatas")).size());
    }

    @Test
    public void afterAGradeChangeThePrintBarMarksTheTopicsOfThePageShown() throws Exception {
        main.findViewById(R.id.my_page).performClick();
        main.findViewById(R.id.user_setting).performClick();
        // The settings button starts PersonalPageActivity for a result, which the test builds from
        // the recorded request.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        PersonalPageActivity personal = Robolectric.buildActivity(PersonalPageActivity.class, request.intent).setup().get();
        ((EditText) personal.findViewById(R.id.et_grade)).setText("初二上");
        personal.findViewById(R.id.btn_confirm).performClick();
        waitUntil(personal::isFinishing);
        // The personal screen's result is delivered by hand to main, just as the platform would
        // after it finishes.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(personal).getResultIntent());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabstrip)).getChildAt(0);
        // The new grade gives four subjects, and the tab strip rebuilds to match.
        waitUntil(() -> tabs.getChildCount() == 4);
        main.findViewById(R.id.wrong).performClick();
        tab(1).performClick();
        waitUntil(() -> page(1) != null && page(1).rootView != null);
        page = page(1);
        list = (ListView) page.rootView.findViewById(R.id.topic_list_temp);
        // The page is looked up again because the pager rebuilt its fragments.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        main.findViewById(R.id.print_topic1).performClick();
        // Print mode marks the rows of the page now shown, not of the page that was replaced.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.print_check).getVisibility());
    }

    @Test
    public void anotherSubjectLeavesPrintModeOnThePageLeft() throws Exception {
        main.findViewById(R.id.print_topic1).performClick();
        // Switching subject while in print mode leaves print mode.
        tab(2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.bottom_print_layout).getVisibility());
        assertEquals(2, AppPreferences.getInstance().getLastTabPosition());
        // The page that was left hides its print checks as well.
        assertEquals(View.GONE, row(0).findViewById(R.id.print_check).getVisibility());
    }

    @Test
    public void anEmptySubjectOffersToPhotographATopic() throws Exception {
        tab(0).performClick();
        SubjectChineseFragment chinese = page(0);
        // The 语文 page shows the empty state when it holds no topics.
        waitUntil(() -> chinese.rootView.findViewById(R.id.rl_show_no_topic).getVisibility() == View.VISIBLE);
        chinese.rootView.findViewById(R.id.no_toppic_tips).performClick();
        // The second item of the photograph dialog starts topic creation with the subject of the
        // page.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals("otherOption", create.getStringExtra("topicCategory"));
        assertEquals("语文", create.getStringExtra("topicSubject"));
    }

    @Test
    public void afterAnotherAccountOfThePhoneTheBookHoldsOnlyThisPupilsTopicsAndSubjects() throws Exception {
        // Logs another account in on the same device. That account has four subjects and one 语文
        // topic.
        main = Robolectric.buildActivity(MainActivity.class, logIn("zhangsan", "111111")).setup().get();
        waitUntil(() -> AppPreferences.getInstance().getSubjectInfos().size() == 4);
        main.findViewById(R.id.wrong).performClick();
        waitUntil(() -> page(0) != null && page(0).rootView != null);
        ListView chinese = (ListView) page(0).rootView.findViewById(R.id.topic_list_temp);
        waitUntil(() -> chinese.getAdapter() != null && chinese.getAdapter().getCount() == 1);

        // Logs the math pupil back in and rebuilds main, page and list.
        openTheMathPage();
        assertEquals(3, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabstrip)).getChildAt(0)).getChildCount());
        // After the switch, the book shows only this pupil's three subjects and topics. Her 语文
        // page is empty.
        assertEquals(List.of(105, 106, 107, 108, 109), ids());
        tab(0).performClick();
        SubjectChineseFragment hers = page(0);
        waitUntil(() -> hers.rootView.findViewById(R.id.rl_show_no_topic).getVisibility() == View.VISIBLE);
    }

    /** Keeps her new 数学 topic 900 on the device, as another screen does, and waits for it at the top of the page. */
    private void keepANewTopic(String pictures, String answerPictures) throws Exception {
        CreateTopicInfo topic = new CreateTopicInfo();
        // Topic 900 in 数学, stamped now so it sorts first in time order.
        topic.id = 900;
        topic.pupilId = 5;
        topic.mSubjectType = "math";
        // Picture and answer keys are comma-separated lists. The answer list may be null.
        topic.mTopUrlKey = pictures;
        topic.mAnswerUrlKey = answerPictures;
        topic.mCreateTime = System.currentTimeMillis();
        // Stored straight into the device store. The broadcast that follows is what makes the page
        // reload.
        ClientApplication.getInstance().getTopicDataManager().saveTopics(main, List.of(topic));
        main.sendBroadcast(new Intent("create_topic_success"));
        // Waits until the reloaded list is not empty and topic 900 heads it.
        waitUntil(() -> !list.getAdapter().isEmpty() && ids().get(0) == 900);
    }

    @Test
    public void aNewTopicElsewhereReloadsThePage() throws Exception {
        // A topic with one picture and no answer pictures is enough for the page to reload.
        keepANewTopic("topic102.png", null);
    }
}
