/*
 * Exercises the topic pager under Robolectric: the card contents, paging, the enlarged image,
 * similar topics, related courses and study plans, the voice note, wrong-again counts, editing,
 * deleting, sharing, help, sending to a friend and an expired session. Before each test it logs
 * in, reads today's topics from the device store and opens the pager at index 2 with the whole
 * list. Setup then waits until the similar-topics row of the visible card shows. cardsInView and
 * holder find the card on screen from the pager's children, and the tests act on the views that
 * card holds.
 */
package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.pridevio.ServerSupport;
import com.pridevio.adapter.TopicCardFactory;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.request.AuthSession;
import com.pridevio.request.TopicListRequest;
import com.pridevio.utils.AudioPlayer;
import com.pridevio.utils.ImageCacheUtil;
import com.uikit.contact_selector.activity.ContactSelectActivity;
import com.uikit.session.activity.P2PMessageActivity;
import com.uikit.session.extension.TopicAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The pager as the home feed opens it: today's topics of the seeded pupil, newest first (103, 102,
 * 101), at topic 101.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicViewActivityNewTest extends ServerSupport {
    /**
     * Built fresh before every test at topic 101.
     */
    private TopicViewActivityNew activity;
    private ViewPager pager;
    /**
     * The device store's topics in its newest-first order, 103, 102 and 101. This same list is
     * passed to the pager.
     */
    private ArrayList<CreateTopicInfo> topics;

    @Before
    public void openAt101() throws Exception {
        logIn("xiaoming", "123456");
        List<List<CreateTopicInfo>> loaded = new ArrayList<List<CreateTopicInfo>>();
        // The query answers through a callback, so the first answer is added to a list and the
        // wait polls until it arrives.
        ClientApplication.getInstance().getTopicDataManager().queryTopics(RuntimeEnvironment.getApplication(), "", loaded::add);
        waitUntil(() -> !loaded.isEmpty());
        topics = new ArrayList<CreateTopicInfo>(loaded.get(0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicViewActivityNew.class)
                .putExtra("topicInfo", topics.get(2)).putExtra("topics", topics)
                .putExtra(TopicViewActivityNew.EXTRA_GET_ALL_SIMILARITY_TOPIC, true);
        activity = Robolectric.buildActivity(TopicViewActivityNew.class, intent).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.myviewpager);
        // Until a card is laid out, holder returns an empty holder whose fields are null. The null
        // check lets the wait poll without throwing.
        waitUntil(() -> holder().similarityContainer != null && holder().similarityContainer.getVisibility() == View.VISIBLE);
    }

    /** The cards laid at the page in view. */
    private List<TopicCardFactory.TopicCardHolder> cardsInView() {
        List<TopicCardFactory.TopicCardHolder> cards = new ArrayList<TopicCardFactory.TopicCardHolder>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page is in view when its left edge equals the pager's scroll offset. Neighbouring
            // pages laid out beside it are skipped.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                // Each page view keeps its card holder under the tag_second key.
                cards.add((TopicCardFactory.TopicCardHolder) pager.getChildAt(i).getTag(R.id.tag_second));
            }
        }
        return cards;
    }

    /** The card in view. */
    private TopicCardFactory.TopicCardHolder holder() {
        List<TopicCardFactory.TopicCardHolder> cards = cardsInView();
        // An empty holder stands in when no card matches. If several match, the last one found is
        // used.
        return cards.isEmpty() ? new TopicCardFactory.TopicCardHolder() : cards.get(cards.size() - 1);
    }

    private void chooseOption(int position) {
        activity.findViewById(R.id.btn_common).performClick();
        // The options button shows a popup whose content is a list. Position 0 opens the editor
        // and position 1 starts a delete.
        ListView menu = (ListView) activity.getOptionsPopup().getContentView();
        menu.performItemClick(null, position, 0);
    }

    /**
     * Clicks the positive button of the most recent alert dialog, which is how the tests confirm
     * delete and help requests.
     */
    private void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theChosenTopicShowsWithItsDetails() {
        // Exactly one card lies at the scroll offset, the one for index 2.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(1, cardsInView().size());
        TopicCardFactory.TopicCardHolder card = holder();
        assertEquals("我的错题", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("x=4", card.textAnswer.getText().toString());
        assertEquals("一元一次方程", ((TextView) card.knowledgePointGroup.getChildAt(0)).getText().toString());
        assertEquals(3f, card.importanceRating.getRating(), 0);
        assertEquals("2", card.errorNum.getText().toString());
        assertEquals("移项要变号", card.summarize.getText().toString());
        // The card for 101 shows two similar topics, two related courses and two study plans.
        assertEquals("2", card.similarityCount.getText().toString());
        assertEquals("相关微课（2）", card.microCourseTitle.getText().toString());
        assertEquals("学习方案（2）", card.studyPlanTitle.getText().toString());
        assertEquals("2\"", card.voiceDuration.getText().toString());
    }

    @Test
    public void pagingShowsTheNextTopic() {
        // Jumping without smooth scrolling and idling the looper lays out page 1, topic 102, right
        // away.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("is reading", holder().textAnswer.getText().toString());
        // Topic 102 has no voice note, so its voice row is hidden.
        assertEquals(View.GONE, holder().voiceContainer.getVisibility());
    }

    @Test
    public void anEnlargedImageIsSavedToThePictures() throws Exception {
        File cached = new File(Event.TOPIC_DIR + ImageCacheUtil.encodeKey("topic101.png"));
        // The picture must be cached under its encoded key in the topic directory before the tap,
        // or the preview would start without it.
        waitUntil(cached::exists);
        holder().topicView.performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals("topic101.png", preview.getStringExtra("image_url"));
        LargeImagePreviewActivity large = Robolectric.buildActivity(LargeImagePreviewActivity.class, preview).setup().get();
        View image = large.findViewById(R.id.touch_imageview);
        image.performLongClick();
        assertEquals(View.VISIBLE, large.findViewById(R.id.rl_bottom_menu).getVisibility());
        large.findViewById(R.id.tv_save_picture).performClick();
        // The saved file goes into the picture directory with a name starting with cth_, and it is
        // the only file there.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已经保存到!" + Event.PICTURE_SAVE_DIR + "cth_"));
        assertEquals(1, new File(Event.PICTURE_SAVE_DIR).list().length);
        assertEquals(View.GONE, large.findViewById(R.id.rl_bottom_menu).getVisibility());
        // A single tap on the image closes the preview.
        image.performClick();
        assertTrue(large.isFinishing());
    }

    @Test
    public void similarTopicsOfTheGradeOpenFromTheCard() throws Exception {
        holder().similarityContainer.performClick();
        Intent similar = shadowOf(activity).getNextStartedActivity();
        // The similar-topics flag passes through to the list screen. The list itself is not marked
        // as coming from isFromTiMiaoSha, but a topic opened from it is.
        assertTrue(similar.getBooleanExtra(TopicViewActivityNew.EXTRA_GET_ALL_SIMILARITY_TOPIC, false));
        assertFalse(similar.getBooleanExtra(TopicViewActivityNew.EXTRA_FROM_TIMIAOSHA, false));
        SimilarityActivity list = Robolectric.buildActivity(SimilarityActivity.class, similar).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.similarity_list);
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(null, 0, 0);
        Intent topic = shadowOf(list).getNextStartedActivity();
        assertEquals(TopicViewActivityNew.class.getName(), topic.getComponent().getClassName());
        assertTrue(topic.getBooleanExtra(TopicViewActivityNew.EXTRA_FROM_TIMIAOSHA, false));
    }

    @Test
    public void aRelatedCourseAndAStudyPlanOpen() {
        TopicCardFactory.TopicCardHolder card = holder();
        card.microCourseHeader.performClick();
        assertEquals(View.VISIBLE, card.microCourseList.getVisibility());
        // Clicking the second course passes its index to the player as curPosition 1.
        card.microCourseList.performItemClick(null, 1, 0);
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPlayActivityForMicroCourse.class.getName(), course.getComponent().getClassName());
        assertEquals(1, course.getIntExtra("curPosition", -1));
        card.studyPlanHeader.performClick();
        // The second plan's title marks it as expired, and its plan screen's detail text begins
        // with the same state.
        View row = card.studyPlanList.getAdapter().getView(1, null, card.studyPlanList);
        assertEquals("移项训练（已过期）", ((TextView) row).getText().toString());
        card.studyPlanList.performItemClick(row, 1, 0);
        Intent plan = shadowOf(activity).getNextStartedActivity();
        StudyPlanActivityForNew planScreen = Robolectric.buildActivity(StudyPlanActivityForNew.class, plan).setup().get();
        assertTrue(((TextView) planScreen.findViewById(R.id.study_plan_detail)).getText().toString().startsWith("状态：已过期"));
    }

    @Test
    public void theVoiceNotePlaysAndATapStopsIt() throws Exception {
        String voice = Event.TOPIC_DIR + "voice101.m4a";
        assertTrue(new File(voice).exists());
        // Robolectric's media player needs media info registered for the file: a 2000 ms clip with
        // no preparation delay, so that playback starts at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(2000, 0));
        android.media.AudioManager audio = (android.media.AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Starting with the speaker on makes the earphone case show that the speaker is turned
        // off.
        audio.setSpeakerphoneOn(true);
        try {
            AppPreferences.getInstance().setEarphoneMode(false);
            holder().voiceView.performClick();
            assertTrue(AudioPlayer.player.isPlaying());
            assertTrue(audio.isSpeakerphoneOn());
            // A second tap on the same card stops playback.
            holder().voiceView.performClick();
            assertFalse(AudioPlayer.player.isPlaying());

            AppPreferences.getInstance().setEarphoneMode(true);
            holder().voiceView.performClick();
            // In earphone mode playback uses the voice-call stream and the speaker is switched
            // off.
            assertEquals(android.media.AudioManager.STREAM_VOICE_CALL, shadowOf(AudioPlayer.player).getTheAudioStreamType());
            assertFalse(audio.isSpeakerphoneOn());
        } finally {
            // Resets earphone mode to true whether or not an assertion failed, so no later test
            // inherits the false setting.
            AppPreferences.getInstance().setEarphoneMode(true);
        }
    }

    @Test
    public void wrongAgainCountsOnTheDeviceAndTheServer() throws Exception {
        // Answering that the topic was wrong again raises 101's count from 2 to 3 on the card.
        holder().errorGroup.findViewById(R.id.error_yes).performClick();
        assertEquals("错了3次", holder().errorNum.getText().toString());
        TopicListRequest server = new TopicListRequest(activity, 1, "math", 0);
        waitUntil(() -> {
            // Clearing before each run keeps topics from an earlier answer from satisfying the
            // check.
            server.getTopics().clear();
            server.run();
            return server.getTopics().stream().anyMatch(t -> t.id == 101 && t.mErrorNum == 3);
        });
        // The device store also holds the new count for 101.
        assertEquals(3, ClientApplication.getInstance().getTopicDataManager().findTopicByUrlKey(activity, "topic101.png").mErrorNum);
    }

    @Test
    public void anEditedTopicComesBackToItsCard() {
        chooseOption(0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        EditTopicViewActivity editor = Robolectric.buildActivity(EditTopicViewActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.et_text_answer)).setText("x=5");
        editor.findViewById(R.id.btn_confirm).performClick();
        // The editor's result intent goes back to the pager, and idling lets the card show the
        // edited answer.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("x=5", holder().textAnswer.getText().toString());
    }

    @Test
    public void aDeleteShowsTheTopicBeforeAndTellsTheHomeFeed() throws Exception {
        // Moves to topic 102 at index 1 before deleting it.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        chooseOption(1);
        confirm();
        // After the delete the adapter holds two topics, and the pager shows index 0, topic 103.
        waitUntil(() -> pager.getAdapter().getCount() == 2);
        assertEquals(0, pager.getCurrentItem());
        // Idling for a second lets the page change finish, and computeScroll applies the final
        // offset, so only one card lies at the scroll position.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        pager.computeScroll();
        assertEquals(1, cardsInView().size());
        assertEquals("-3", holder().textAnswer.getText().toString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "delete_topic_success".equals(i.getAction())));
        // The deleted topic is gone from the device store as well.
        assertNull(ClientApplication.getInstance().getTopicDataManager().findTopicByUrlKey(activity, "topic102.png"));
        activity.onBackPressed();
        // Going back returns isDataUpdate as true, so the caller learns that its list changed.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isDataUpdate", false));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aShareWhosePictureIsMissingTakesItsProgressAway() {
        // A topic with only a picture key, naming a file that does not exist.
        CreateTopicInfo missing = new CreateTopicInfo();
        missing.mTopUrlKey = "missing.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicViewActivityNew.class).putExtra("topicInfo", missing)
                .putExtra("topics", new ArrayList<CreateTopicInfo>(List.of(missing))).putExtra("needShare", true);
        Robolectric.buildActivity(TopicViewActivityNew.class, intent).setup();
        // With needShare the pager shows a progress dialog. The failed picture load must dismiss
        // that dialog.
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
    }

    @Test
    public void helpIsAskedOnce() throws Exception {
        activity.findViewById(R.id.add_help).performClick();
        // The first request is accepted. The same request a second time is refused with the
        // already-asked toast.
        confirm();
        waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.add_help).performClick();
        confirm();
        waitUntil(() -> "这道题已经求助过了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theTopicIsSentToAFriend() {
        activity.findViewById(R.id.tv_send_topic_to_friend).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactSelectActivity.class.getName(), choose.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<String>(List.of("cth4"));
        // The contact screen's answer carries the chosen account under RESULT_DATA as a list of
        // strings.
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("RESULT_DATA", chosen));
        assertEquals(P2PMessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The message that was sent appears as the newest recent contact, addressed to the chosen
        // account and carrying a topic attachment.
        RecentContact sent = NIMClient.getService(MsgService.class).queryRecentContactsBlock().get(0);
        assertEquals("cth4", sent.getContactId());
        assertTrue(sent.getAttachment() instanceof TopicAttachment);
    }

    @Test
    public void anExpiredSessionLogsInAgainAndATimeoutIsTold() throws Exception {
        // Replaces the session with a stale one. The next request must lead back to the login
        // screen.
        AuthSession.getInstance().setSession("stale", "1");
        activity.findViewById(R.id.add_help).performClick();
        confirm();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A direct call with 122 and no body must leave the timeout toast checked below, once the
        // looper has run.
        activity.onResponse(122, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请求超时,请检查网络连接", ShadowToast.getTextOfLatestToast());
    }
}
