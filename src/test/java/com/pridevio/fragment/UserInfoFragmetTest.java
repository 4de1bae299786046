/*
 * Robolectric tests that drive the personal tab of MainActivity against the stub server from
 * ServerSupport. Each test logs in through openMe, taps a row, then builds whatever activity the
 * shadow recorded from its intent and checks headers, preferences, stored topics or server state.
 * The topic fixtures write a real PNG into the image cache so that the sync and print screens have
 * a picture to read. status() then asks the stub server's download URL whether that picture
 * arrived. Most effects are asynchronous, so assertions are preceded by waitUntil polls.
 */
package com.pridevio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pridevio.ServerSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.CreateNewTopicActivity;
import com.pridevio.activity.DraftActivity;
import com.pridevio.activity.EditTopicViewActivity;
import com.pridevio.activity.TopicListActivity;
import com.pridevio.activity.TopicListActivityTest;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.activity.MainActivity;
import com.pridevio.activity.PersonalPageActivity;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.TopicListRequest;
import com.pridevio.utils.ImageCacheUtil;
import com.pridevio.zxing.camera.CaptureActivity;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import stub.StubServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The 我的 tab of the main screen, for the seeded pupil 李小明 (初一上) or the parent limama.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class UserInfoFragmetTest extends ServerSupport {
    /**
     * Holds the activity from the latest openMe call; text() and the sync helper read views of
     * this instance, so a second openMe moves every later lookup to the new session.
     */
    private MainActivity main;

    /**
     * Runs the activity built from logIn's intent through setup (create, start, resume), then taps
     * the my_page tab so the fragment's views are attached to main and can be found by id.
     */
    private void openMe(String account, String password) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, logIn(account, password)).setup().get();
        main.findViewById(R.id.my_page).performClick();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the view is not in main's current hierarchy.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Both logins run in one test; the second openMe replaces main. The parent case expects
     * INVISIBLE rather than GONE, so the box keeps its place in the layout.
     */
    @Test
    public void thePupilsHeaderShowsNameAndIdentityAndAParentsHidesTheMessageBox() throws Exception {
        openMe("xiaoming", "123456");
        assertEquals("李小明", text(R.id.user_name));
        assertEquals("身份:学生", text(R.id.user_identify));
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_box).getVisibility());

        openMe("limama", "654321");
        assertEquals("limama", text(R.id.user_name));
        assertEquals("身份:家长", text(R.id.user_identify));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.message_box).getVisibility());
    }

    @Test
    public void everyRowOpensItsScreen() throws Exception {
        openMe("xiaoming", "123456");
        // rows and screens are parallel arrays and must stay the same length and order; for
        // example tv_topic_draft at index 6 pairs with DraftActivity.
        int[] rows = {R.id.my_class, R.id.message_box, R.id.micro_course, R.id.learn_menu, R.id.my_help, R.id.tv_bind_school,
                R.id.tv_topic_draft, R.id.tv_print_box, R.id.tv_download_list, R.id.tv_study_mode, R.id.tv_analyse_report,
                R.id.tv_open_course, R.id.tv_help_list};
        String[] screens = {"MyClassListActivity", "TeamListActivity", "MicroCourseListActivity", "StudyPlanListActivity",
                "MyHelpActivity", "SchoolListActivity", "DraftActivity", "PrintBoxActivity", "DownloadActivity",
                "StudyModeActivity", "AnalyseReportActivity", "ActiveListActivity", "HelpListActivity"};
        // getNextStartedActivity consumes the recorded intent, so each click is checked against
        // its own intent. A row that starts nothing yields null and fails on getComponent. The
        // match on "." plus the simple name ignores the package.
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertTrue(screens[i], opened.getComponent().getClassName().endsWith("." + screens[i]));
        }
    }

    @Test
    public void aChangedNameAndGradeShowInTheHeaderAndRefreshTheSubjects() throws Exception {
        openMe("xiaoming", "123456");
        // Waits for the initial three subjects first, so that the later count of four can only
        // come from the refresh after the grade change.
        waitUntil(() -> AppPreferences.getInstance().getSubjectInfos().size() == 3);
        main.findViewById(R.id.user_setting).performClick();
        // The request is kept because receiveResult needs its intent to route the page's result
        // back to main.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        PersonalPageActivity page = Robolectric.buildActivity(PersonalPageActivity.class, request.intent).setup().get();
        ((EditText) page.findViewById(R.id.et_input_real_name)).setText("李晓明");
        ((EditText) page.findViewById(R.id.et_grade)).setText("初二上");
        page.findViewById(R.id.btn_confirm).performClick();
        // The page finishes only after it has set its result, so waiting here makes
        // getResultIntent non-empty.
        waitUntil(page::isFinishing);
        // Delivers the result as if the page had returned; the header and the subject list change
        // only after this call.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals("李晓明", text(R.id.user_name));
        waitUntil(() -> AppPreferences.getInstance().getSubjectInfos().size() == 4);
        // Checks that the grade was stored by the topic data manager, not just shown on screen.
        assertEquals("初二上", ClientApplication.getInstance().getTopicDataManager().getUserInfo(main).grade);
    }

    /**
     * Builds an unsaved topic owned by pupil 1 in math, created age milliseconds ago, with isDraft
     * 1 for a draft. For example, 3600000 is one hour and 25 * 3600000L is twenty-five hours,
     * which falls outside a one-day window.
     */
    private static CreateTopicInfo topic(int id, String picture, long age, int draft) throws Exception {
        CreateTopicInfo topic = new CreateTopicInfo();
        topic.id = id;
        topic.pupilId = 1;
        topic.mSubjectType = "math";
        topic.mTopUrlKey = picture;
        topic.mCreateTime = System.currentTimeMillis() - age;
        topic.isDraft = draft;
        // The file name uses ImageCacheUtil.encodeKey, the same key status() puts on the download
        // URL, so an upload of this file is what the probe later finds.
        java.io.File file = new java.io.File(Event.IMAGE_CACHE_DIR + ImageCacheUtil.encodeKey(picture));
        // Creates the cache directory on first use; without it FileOutputStream would throw.
        file.getParentFile().mkdirs();
        // The stream is closed by try-with-resources, so the PNG is complete before any sync reads
        // it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return topic;
    }

    /**
     * Returns the stub server's HTTP code for the picture's download URL; tests read 200 as
     * uploaded and 404 as not. getResponseCode is what actually sends the request.
     */
    private static int status(String picture) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(com.pridevio.common.ApiUrls.DOWNLOAD_URL_PREFIX
                + ImageCacheUtil.encodeKey(picture)).openConnection();
        return connection.getResponseCode();
    }

    /** Opens 同步盒, agrees to sync on the mobile network and waits until it is done. */
    private void syncThroughTheBox() throws Exception {
        // Remembers the current latest dialog so that the wait below detects a new one by
        // identity, even when earlier dialogs are still recorded.
        android.app.Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.tv_synchro_box).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive click, so the dialog read
        // next is the one that click opened.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View syncing = ShadowDialog.getLatestDialog().findViewById(R.id.tv_synchron);
        // Polls until the tv_synchron view in that dialog becomes visible; this is the point the
        // test treats as the sync being done.
        waitUntil(() -> syncing.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theSyncBoxSendsTheLastDaysTopicsButNotDraftsAndEnds() throws Exception {
        // Of the three fixtures, only the one-hour-old non-draft is both recent and not a draft,
        // so only sync-new.png should reach the server (200) while the other two stay 404.
        List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();
        topics.add(topic(901, "sync-new.png", 3600000, 0));
        topics.add(topic(902, "sync-draft.png", 3600000, 1));
        topics.add(topic(903, "sync-old.png", 25 * 3600000L, 0));
        openMe("xiaoming", "123456");
        // Saved after openMe because saveTopics needs main as its context.
        ClientApplication.getInstance().getTopicDataManager().saveTopics(main, topics);
        syncThroughTheBox();
        assertEquals(200, status("sync-new.png"));
        assertEquals(404, status("sync-draft.png"));
        assertEquals(404, status("sync-old.png"));

        // A second tap after the sync finished must not report a sync still in progress. If no
        // toast was shown at all, the latest text is null and the check still passes.
        main.findViewById(R.id.tv_synchro_box).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!"数据正在同步中".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theSyncBoxWithOnlyADraftOfTheDaySaysThereIsNothingToSendEachTime() throws Exception {
        openMe("zhangsi", "222222");
        CreateTopicInfo draft = topic(905, "only-draft.png", 3600000, 1);
        // Changes the owner from the fixture's pupil 1 to 5, so the draft is attached to the
        // account logged in above rather than to pupil 1.
        draft.pupilId = 5;
        ClientApplication.getInstance().getTopicDataManager().saveTopics(main, List.of(draft));
        // Two taps in a row: the same prompt on the second tap shows that the first left no
        // pending sync state behind.
        for (int tap = 0; tap < 2; tap++) {
            android.app.Dialog before = ShadowAlertDialog.getLatestAlertDialog();
            main.findViewById(R.id.tv_synchro_box).performClick();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("暂无需要同步的数据", shadowOf(prompt).getMessage().toString());
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idles so the dismissed prompt is closed before the next tap looks for a new dialog.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** Photographs a topic of 数学 from the topic list, as 拍题 does; the editor is left open. */
    private CreateNewTopicActivity photograph(String knowledgePoint) throws Exception {
        Intent math = new Intent(main, TopicListActivity.class).putExtra("subjectInfo", new SubjectInfo("math", "数学"));
        // Delegates to TopicListActivityTest.photograph and returns the editor without confirming
        // it, so callers decide whether the topic is saved or abandoned.
        return TopicListActivityTest.photograph(Robolectric.buildActivity(TopicListActivity.class, math).setup().get(), knowledgePoint);
    }

    /** Opens 数学's first topic in the pager from the book and goes back. */
    private void lookAtATopic() throws Exception {
        Intent math = new Intent(main, TopicListActivity.class).putExtra("subjectInfo", new SubjectInfo("math", "数学"));
        TopicListActivity book = Robolectric.buildActivity(TopicListActivity.class, math).setup().get();
        ListView list = (ListView) book.findViewById(R.id.topic_list);
        // Waits for at least three entries, then clicks position 1, which this helper treats as
        // the first topic in the list.
        waitUntil(() -> list.getAdapter().getCount() > 2);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        // Runs the pager through its whole lifecycle down to destroy, so any work it does when
        // leaving takes place before the caller goes on.
        Robolectric.buildActivity(TopicViewActivityNew.class, shadowOf(book).getNextStartedActivity()).setup().pause().stop().destroy();
    }

    @Test
    public void theSyncBoxSendsAPhotographedTopicsPictureAgainAfterALookInThePager() throws Exception {
        openMe("xiaoming", "123456");
        CreateNewTopicActivity creator = photograph("因式分解");
        creator.findViewById(R.id.btn_confirm).performClick();
        waitUntil(creator::isFinishing);
        List<List<CreateTopicInfo>> kept = new ArrayList<List<CreateTopicInfo>>();
        // queryTopics answers through a callback; kept collects the lists so the wait below can
        // see when the answer came.
        ClientApplication.getInstance().getTopicDataManager().queryTopics(main, "math", kept::add);
        waitUntil(() -> !kept.isEmpty());
        // Picks the new topic by its knowledge point; get() throws if the save did not store it.
        String picture = kept.get(0).stream().filter(t -> "因式分解".equals(t.mKnowledgePoint)).findFirst().get().mTopUrlKey;
        // Empties the stub server's private uploads map through reflection, so the picture counts
        // as never sent; the 404 below confirms this before the look and the sync.
        Field uploads = StubServer.class.getDeclaredField("uploads");
        uploads.setAccessible(true);
        ((java.util.Map<?, ?>) uploads.get(server)).clear();
        assertEquals(404, status(picture));

        lookAtATopic();
        syncThroughTheBox();
        assertEquals(200, status(picture));
    }

    @Test
    public void aTopicLeftUnsentIsADraftThatTheEditorSends() throws Exception {
        openMe("xiaoming", "123456");
        // Backing out of the editor leaves the topic unsent. After the pager visit it must show up
        // as the single draft, labelled with the subject and the knowledge point.
        photograph("定语从句").onBackPressed();
        lookAtATopic();
        main.findViewById(R.id.tv_topic_draft).performClick();
        ActivityController<DraftActivity> box = Robolectric.buildActivity(DraftActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ListView drafts = (ListView) box.get().findViewById(R.id.select_list);
        waitUntil(() -> drafts.getAdapter() != null && drafts.getAdapter().getCount() == 1);
        assertTrue(((String) drafts.getAdapter().getItem(0)).startsWith("数学 · 定语从句"));

        // Clicks with a null view, so the draft list's click handling works from the position
        // alone.
        drafts.performItemClick(null, 0, 0);
        EditTopicViewActivity editor = Robolectric.buildActivity(EditTopicViewActivity.class, shadowOf(box.get()).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.btn_confirm).performClick();
        waitUntil(editor::isFinishing);
        // Run directly on the test thread to read pupil 1's math topics from the server, which
        // shows that the editor sent the draft.
        TopicListRequest onTheServer = new TopicListRequest(main, 1, "math", 0);
        onTheServer.run();
        assertTrue(onTheServer.getTopics().stream().anyMatch(t -> "定语从句".equals(t.mKnowledgePoint)));
        // Pausing and resuming makes the draft box reload; an empty list shows that the sent draft
        // left it.
        box.pause().resume();
        waitUntil(() -> drafts.getAdapter().getCount() == 0);
    }

    @Test
    public void aScannedLinkOpens() throws Exception {
        openMe("xiaoming", "123456");
        main.findViewById(R.id.txt_scan).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Grants the camera permission before CaptureActivity is built, since the activity asks
        // for the camera during setup.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        // Takes the preview SurfaceView as the first child of the content view. surfaceCreated is
        // then called on every registered callback so the activity goes on as if a surface had
        // appeared.
        SurfaceView preview = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reads the private camera field so the frame can be sized to the preview size the
        // activity configured.
        Field cameraField = CaptureActivity.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode("http://127.0.0.1/school", BarcodeFormat.QR_CODE, 300, 300);
        // An NV21-style preview frame holds width*height luma bytes plus half as many chroma
        // bytes, so 640x480 would need 460800 bytes. Filling with 255 gives white luma.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        // Writes the 300x300 code into the luma plane, 50 pixels in from the top-left corner, with
        // dark modules set to 0. The preview must be at least 350 pixels wide and high, or the
        // index goes past the row or the array.
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (code.get(x, y)) {
                    frame[(y + 50) * size.width + x + 50] = 0;
                }
            }
        }
        // isFinishing is asserted right after the callback, so the frame has to be decoded and the
        // activity finished within this call.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/school", opened.getDataString());
    }

    @Test
    public void theDestinationsShowWhatTheAppKeeps() throws Exception {
        openMe("xiaoming", "123456");
        // An age of 0 makes the draft as recent as possible. The entry label is expected to begin
        // with 数学 for subject type math, then the knowledge point.
        CreateTopicInfo draft = topic(904, "draft.png", 0, 1);
        draft.mKnowledgePoint = "一元一次方程";
        ClientApplication.getInstance().getTopicDataManager().saveTopics(main, List.of(draft));
        com.pridevio.activity.DraftActivity drafts = Robolectric.buildActivity(com.pridevio.activity.DraftActivity.class).setup().get();
        ListView draftList = (ListView) drafts.findViewById(R.id.select_list);
        waitUntil(() -> draftList.getAdapter() != null && draftList.getAdapter().getCount() == 1);
        assertTrue(((String) draftList.getAdapter().getItem(0)).startsWith("数学 · 一元一次方程"));

        com.myapplication.StudyModeActivity mode = Robolectric.buildActivity(com.myapplication.StudyModeActivity.class).setup().get();
        // The preference is a shared singleton, so the original value is put back after the toggle
        // check to keep other tests unaffected.
        boolean before = AppPreferences.getInstance().isEarphoneMode();
        mode.findViewById(R.id.cb_earphone_mode).performClick();
        assertEquals(!before, AppPreferences.getInstance().isEarphoneMode());
        AppPreferences.getInstance().setEarphoneMode(before);

        com.pridevio.activity.HelpListActivity help = Robolectric.buildActivity(com.pridevio.activity.HelpListActivity.class).setup().get();
        assertEquals(4, ((ListView) help.findViewById(R.id.select_list)).getAdapter().getCount());
    }

    @Test
    public void helpRequestsPrintedPagesAndSavedPicturesAreListed() throws Exception {
        openMe("xiaoming", "123456");
        // A one-element array lets the lambda record the outcome. Only code 190 sets it, so any
        // other reply leaves it false and the wait below keeps polling.
        boolean[] asked = {false};
        com.pridevio.request.HelpRequest help = new com.pridevio.request.HelpRequest(102, 1);
        help.setListener((code, request) -> asked[0] = code == 190);
        com.pridevio.request.RequestManager.getInstance().sendRequest(help);
        waitUntil(() -> asked[0]);
        com.pridevio.activity.MyHelpActivity helps = Robolectric.buildActivity(com.pridevio.activity.MyHelpActivity.class).setup().get();
        ListView helpList = (ListView) helps.findViewById(R.id.select_list);
        waitUntil(() -> helpList.getAdapter() != null && helpList.getAdapter().getCount() == 1);
        assertTrue(((String) helpList.getAdapter().getItem(0)).startsWith("英语 · 现在进行时"));

        // The topic is not saved; it is used only to write print.png into the cache, and the print
        // page points at that file.
        CreateTopicInfo printed = topic(905, "print.png", 0, 0);
        com.pridevio.model.PrintDataInfo page = new com.pridevio.model.PrintDataInfo();
        page.setTopicBitmapPath(Event.IMAGE_CACHE_DIR + ImageCacheUtil.encodeKey(printed.mTopUrlKey));
        Intent print = new Intent(main, com.pridevio.template.PrintTemplateActivity.class).putExtra("printDatas", new ArrayList<>(List.of(page)))
                .putExtra("subjectName", "数学").putExtra("createTime", "2026-12-15 09:00:00");
        // Pressing print is expected to put one entry into the print box, labelled with the
        // subject name and the createTime extra.
        Robolectric.buildActivity(com.pridevio.template.PrintTemplateActivity.class, print).setup().get().findViewById(R.id.btn_print).performClick();
        com.pridevio.printbox.PrintBoxActivity box = Robolectric.buildActivity(com.pridevio.printbox.PrintBoxActivity.class).setup().get();
        ListView boxList = (ListView) box.findViewById(R.id.select_list);
        assertEquals("数学 2026-12-15 09:00:00", boxList.getAdapter().getItem(0));
        // The entry's click must pass the same createTime on to the screen it opens.
        boxList.performItemClick(null, 0, 0);
        assertEquals("2026-12-15 09:00:00", shadowOf(box).getNextStartedActivity().getStringExtra("createTime"));

        // An empty file is enough, because the download list shows file names found in
        // PICTURE_SAVE_DIR.
        java.io.File saved = new java.io.File(Event.PICTURE_SAVE_DIR + "topic101.jpg");
        saved.getParentFile().mkdirs();
        saved.createNewFile();
        com.pridevio.activity.DownloadActivity downloads = Robolectric.buildActivity(com.pridevio.activity.DownloadActivity.class,
                new Intent(main, com.pridevio.activity.DownloadActivity.class).putExtra("isShowDownList", true)).setup().get();
        assertEquals("topic101.jpg", ((ListView) downloads.findViewById(R.id.select_list)).getAdapter().getItem(0));
    }

    @Test
    public void aRefusedSessionLogsInAgain() throws Exception {
        openMe("xiaoming", "123456");
        // The fragment is looked up by a tag equal to the string form of the my_page id.
        UserInfoFragmet me = (UserInfoFragmet) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.my_page));
        // Feeds code 185 straight to the fragment with no request; idling runs whatever it posts,
        // which must start LoginActivity.
        me.onResponse(185, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("com.pridevio.activity.LoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherAccountsHeadPictureShowsAfterASwitch() throws Exception {
        openMe("xiaoming", "123456");
        UserInfoFragmet me = (UserInfoFragmet) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.my_page));
        // Points the logged-in user's head picture at a cached PNG and saves the user, so the
        // reload has a new bitmap to show.
        com.pridevio.common.UserInfo other = ClientApplication.getInstance().getTopicDataManager().getUserInfo(main);
        other.pupilHeaderPic = topic(906, "head4.png", 0, 0).mTopUrlKey;
        ClientApplication.getInstance().getTopicDataManager().saveUser(main, other);
        android.widget.ImageView head = (android.widget.ImageView) main.findViewById(R.id.user_header_pic);
        android.graphics.drawable.Drawable before = head.getDrawable();
        // Request code 5 with isUserInfoUpdate true must replace the header image with a new
        // BitmapDrawable, not the instance shown before.
        me.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("isUserInfoUpdate", true));
        assertTrue(head.getDrawable() instanceof android.graphics.drawable.BitmapDrawable && head.getDrawable() != before);
    }
}
