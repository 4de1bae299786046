/*
 * Tests the home feed under Robolectric after logging in through ServerSupport.logIn, whose
 * returned intent opens MainActivity. Each test builds the screen with openMain, then polls with
 * waitUntil until the asynchronously loaded blocks appear. The feed is read as the texts of the
 * visible TextViews under the recycler view. Topics of today are put in the device store through
 * the topic data manager, either before the screen opens or before a reload is triggered by the
 * create_topic_success broadcast, the refresh listener or onActivityResult with request 11. The
 * activity field is set only by openMain, so home, texts, findText and countdowns must run after
 * it.
 */
package com.pridevio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.ServerSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.MainActivity;
import com.pridevio.activity.PreviewPublicClassActivity;
import com.pridevio.activity.TodayTopicsActivity;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.view.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The home feed, opened as the app opens it after the seeded pupil's login. The screen is tall
 * enough for the whole feed to be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class MainPageFragmentTest extends ServerSupport {
    /**
     * Application context, used to reach system services and the topic data manager's store.
     */
    private Context app;
    /**
     * Null until openMain runs in the test; every helper that reads the screen dereferences it.
     */
    private MainActivity activity;

    /**
     * Login intent built before each test, so every screen opens with the pupil's session unless a
     * test clears the user first.
     */
    private Intent main;

    @Before
    public void logInAsXiaoming() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The login runs before every test, so its stored session is already in place when
        // MainActivity is built.
        main = logIn("xiaoming", "123456");
    }

    private void openMain() {
        // setup() drives create, start and resume. The home fragment is therefore attached and has
        // begun its loads when this returns.
        activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    private MainPageFragment home() {
        // The fragment is looked up by a tag equal to the decimal string of the tab button's id.
        return (MainPageFragment) activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.home_page));
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<String>();
        // Walks the recycler view's tree depth first, so texts come in child order. Most checks
        // use contains and do not depend on position.
        collect(activity.findViewById(R.id.recycler_view), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view ends the walk for its whole subtree, so blocks that are not shown,
        // such as an empty-state label, add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, such as a Button or CheckBox, counts as a leaf here, and its
        // children are not searched.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void waitForText(String text) throws InterruptedException {
        waitUntil(() -> texts().contains(text));
    }

    /**
     * Builds a topic of today for pupilId 1 with the picture key topic101.png, ready to be stored
     * with saveTopics.
     */
    private static CreateTopicInfo topicOfToday(int id, String knowledgePoint) {
        CreateTopicInfo topic = new CreateTopicInfo();
        topic.id = id;
        topic.pupilId = 1;
        topic.mTopUrlKey = "topic101.png";
        topic.mKnowledgePoint = knowledgePoint;
        // Late today, after the seeded topics of today, whatever the hour the test runs.
        topic.mCreateTime = java.time.LocalDate.now().atTime(23, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        return topic;
    }

    /**
     * String.matches tests the whole text against the regex, so the pattern must cover the rest of
     * the text. For example, "\\d/5  .*" counts "1/5  知识点0" but not "知识点0".
     */
    private int rowsStartingWith(String prefix) {
        int rows = 0;
        for (String text : texts()) {
            rows += text.matches(prefix) ? 1 : 0;
        }
        return rows;
    }

    @Test
    public void mainScreenShowsTheHomeTab() {
        openMain();
        assertTrue(home().isVisible());
        assertEquals("首页", ((TextView) activity.findViewById(R.id.home_page)).getText().toString());
    }

    @Test
    public void bannersAndSubjectsComeFromTheServer() throws Exception {
        openMain();
        // Waits until the banner pager's adapter reports the two banners the server serves.
        waitUntil(() -> ((ViewPager) activity.findViewById(R.id.banner_view)).getAdapter().getCount() == 2);
        waitUntil(() -> texts().containsAll(List.of("语文", "数学", "英语")));
        // Only the pupil's own subjects may show, so a subject the server did not list must be
        // absent.
        assertFalse(texts().contains("物理"));
    }

    @Test
    public void classNoticeAndLatestPublicClassShow() throws Exception {
        openMain();
        waitForText("初一(3)班 · 期末复习安排");
        waitForText("初一数学：一元一次方程");
        assertTrue(texts().contains("实验中学 · 王老师 · 3人"));
    }

    @Test
    public void rankBlockShowsTheSubjectAndTheRanking() throws Exception {
        openMain();
        waitForText("本周学习5.0小时，全国排名第2名");
        waitUntil(() -> "数学".equals(((TextView) activity.findViewById(R.id.rank_subject)).getText().toString()));
    }

    @Test
    public void todaysMicroCoursesShowTheFirstFive() throws Exception {
        openMain();
        waitForText("英语阅读技巧");
        assertTrue(texts().contains("有理数的加法"));
        // The sixth seeded course must stay out of the block, and the empty-state text must stay
        // hidden while courses exist.
        assertFalse(texts().contains("一元一次方程的解法"));
        assertFalse(texts().contains("今天还没有推荐的微课"));
    }

    @Test
    public void eachBlockOpensItsScreen() throws Exception {
        openMain();
        waitForText("英语阅读技巧");
        waitForText("初一数学：一元一次方程");
        ShadowActivity shadow = shadowOf(activity);
        ((View) findText("英语阅读技巧").getParent()).performClick();
        Intent play = shadow.getNextStartedActivity();
        assertEquals(MediaPlayActivityForMicroCourse.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getIntExtra("curPosition", -1));
        ((View) findText("初一数学：一元一次方程").getParent().getParent()).performClick();
        assertEquals(PreviewPublicClassActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        ((View) findText("2/3  现在进行时").getParent()).performClick();
        Intent pager = shadow.getNextStartedActivity();
        assertEquals("topic102.png", ((CreateTopicInfo) pager.getSerializableExtra("topicInfo")).mTopUrlKey);
        // The more link is the first text that contains the string resource.
        findText(activity.getString(R.string.more)).performClick();
        assertEquals(TodayTopicsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    private TextView findText(String text) {
        ArrayList<View> views = new ArrayList<View>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the
        // string, ignoring case. The first match in tree order is returned, and the lookup throws
        // if there is none.
        activity.findViewById(R.id.recycler_view).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) views.get(0);
    }

    @Test
    public void todaysTopicsComeFromTheDevicesStore() throws Exception {
        openMain();
        // Labels read index/count, two spaces, then the knowledge point. The count 3 is the number
        // of topics of today in the device store.
        waitForText("1/3  有理数的加法");
        assertTrue(texts().containsAll(List.of("2/3  现在进行时", "3/3  一元一次方程")));
        assertFalse(texts().contains(activity.getString(R.string.today_no_create_topic)));
    }

    @Test
    public void blogShowsEachSecretCountingDown() throws Exception {
        openMain();
        // Waits until exactly two countdown labels are visible.
        waitUntil(() -> countdowns().size() == 2);
        List<String> before = countdowns();
        // The message argument prints the actual text on failure. The pattern accepts either 02 or
        // 03 as the minute.
        assertTrue(before.get(0), before.get(0).matches("1天 02:0[23]:\\d\\d"));
        assertTrue(before.get(1), before.get(1).matches("0天 00:59:\\d\\d"));
        // Advancing the main looper's clock by two seconds must change at least one label, so the
        // ticking is driven by posts on that looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(before.equals(countdowns()));
        ImageView cover = (ImageView) activity.findViewById(R.id.secret_cover);
        // Each poll advances the clock one more second, which gives the cover image's delayed load
        // the looper time it needs.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return cover.getDrawable() != null;
        });
    }

    private List<String> countdowns() {
        List<String> countdowns = new ArrayList<String>();
        for (String text : texts()) {
            // Exactly one digit must come before 天, so a countdown of ten days or more would not
            // be counted.
            if (text.matches("\\d天 .*")) {
                countdowns.add(text);
            }
        }
        return countdowns;
    }

    @Test
    public void onlyTheFirstFiveTopicsOfTodayShow() throws Exception {
        // Seven topics of today with ids 200 to 206, stored before the screen opens so the first
        // load reads them.
        List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();
        for (int i = 0; i < 7; i++) {
            topics.add(topicOfToday(200 + i, "知识点" + i));
        }
        ClientApplication.getInstance().getTopicDataManager().saveTopics(app, topics);
        openMain();
        waitForText("1/5  知识点0");
        // Every row reads n/5, and exactly five such rows are visible.
        assertEquals(5, rowsStartingWith("\\d/5  .*"));
    }

    @Test
    public void aDeletedOrCreatedTopicReloadsTodaysTopics() throws Exception {
        openMain();
        waitForText("3/3  一元一次方程");
        // The new topic is stored without reopening the screen. The broadcast that follows is the
        // only trigger for the reload.
        ClientApplication.getInstance().getTopicDataManager().saveTopics(app,
                Collections.singletonList(topicOfToday(300, "新错题")));
        activity.sendBroadcast(new Intent("create_topic_success"));
        // The last seeded topic's label renumbers from 3/3 to 4/4, which proves the block was
        // rebuilt with four topics.
        waitForText("4/4  一元一次方程");
    }

    @Test
    public void pullingDownRefreshesAndTheSpinnerStops() throws Exception {
        openMain();
        waitForText("3/3  一元一次方程");
        ClientApplication.getInstance().getTopicDataManager().saveTopics(app,
                Collections.singletonList(topicOfToday(300, "新错题")));
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        // Turning the spinner on first lets the final wait prove that the refresh turns it off.
        layout.setRefreshing(true);
        // What the layout calls when a pull ends (after an animation that only a drawn screen runs).
        Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // The topic stored just before the pull shows up, so onRefresh reloads today's topics from
        // the device store.
        waitForText("4/4  一元一次方程");
        waitUntil(() -> !layout.isRefreshing());
    }

    @Test
    public void offlineTheHomeTellsSoAndRefreshStops() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity checks report the device offline from the
        // moment the screen opens.
        shadowOf(manager).setActiveNetworkInfo(null);
        openMain();
        // Opening the screen offline shows the connection-error toast from dlConnectError.
        assertEquals(activity.getString(R.string.dlConnectError), ShadowToast.getTextOfLatestToast());
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        layout.setRefreshing(true);
        // onRefresh is called directly, and idle() runs what it posted. The spinner must be off
        // once the offline refresh gives up.
        home().onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(layout.isRefreshing());
        // Request 11 with RESULT_OK and no data still reports the network error while offline.
        home().onActivityResult(11, Activity.RESULT_OK, null);
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReturnOfRequest11ReloadsTheRankBlock() throws Exception {
        openMain();
        waitForText("本周学习5.0小时，全国排名第2名");
        ((TextView) activity.findViewById(R.id.rank_announcement)).setText("");
        home().onActivityResult(11, Activity.RESULT_OK, null);
        waitForText("本周学习5.0小时，全国排名第2名");
    }

    @Test
    public void loggedOutTheHomeShowsOnlyWhatIsPublic() throws Exception {
        // Clearing the stored user before the screen opens leaves only the public blocks. Banners
        // and subjects show, the class notice and secret block do not, and today's topics fall
        // back to the empty text.
        ClientApplication.getInstance().getTopicDataManager().clearUser(app);
        openMain();
        waitUntil(() -> ((ViewPager) activity.findViewById(R.id.banner_view)).getAdapter().getCount() == 2);
        waitForText("数学");
        assertFalse(texts().contains("初一(3)班 · 期末复习安排"));
        assertFalse(texts().contains(activity.getString(R.string.text_secret)));
        assertTrue(texts().contains(activity.getString(R.string.today_no_create_topic)));
    }
}
