/*
 * Drives the micro-course player screen in Robolectric with the helpers of ServerSupport (logIn,
 * seed, waitUntil), as the seeded pupil. openCourse registers the course video with
 * ShadowMediaPlayer, keeps the shadow of the player the screen creates, opens course 1 through
 * open and waits until the message board shows ten messages, so every test starts from that state.
 * open fetches the course list itself and passes it with the chosen index, the extras the screen
 * reads. messages reads the board's adapter past its header rows. boardFragment reaches the board
 * fragment for paging and for detaching it.
 */
package com.pridevio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pridevio.ServerSupport;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.MessageInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MicroCourseMessageBoxFragmentNew;
import com.pridevio.request.MicroCourseRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * A micro course of the seeded pupil, opened as the home feed opens it, with its message board.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayActivityForMicroCourseTest extends ServerSupport {
    /**
     * URL the course video is served from; the same string is registered with ShadowMediaPlayer
     * and compared with the player's data source, so both must match exactly.
     */
    private static final String VIDEO = ApiUrls.DOWNLOAD_FILE_JSON_URL + "?file_id=5";
    /**
     * Shadow of the last MediaPlayer the screen created, set by the create listener; null until
     * the screen makes one.
     */
    private ShadowMediaPlayer video;
    private MediaPlayActivityForMicroCourse activity;
    private ListView board;

    @Before
    public void openCourse() throws Exception {
        logIn("xiaoming", "123456");
        // Robolectric's player needs media info for a data source before it can use it; here a
        // 1000 ms duration and no preparation delay, so preparing finishes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> video = shadow);
        activity = open(1);
        board = (ListView) activity.findViewById(R.id.scroll);
        // Every test starts with the board's first ten messages shown.
        waitUntil(() -> messages().size() == 10);
    }

    /**
     * Opens the screen as the home feed does: it fetches the course list, puts it in the intent
     * with the index of the course to show, and takes the activity through its whole start-up with
     * setup.
     */
    private static MediaPlayActivityForMicroCourse open(int courseId) {
        MicroCourseRequest courses = new MicroCourseRequest(1, 1, -1);
        courses.run();
        // Copied into an ArrayList so the whole list goes into the intent as one Serializable
        // extra.
        ArrayList<MicroCourseInfo> list = new ArrayList<MicroCourseInfo>(courses.getCourses());
        int first = -1;
        // The loop keeps overwriting first, so it ends as the index of the last course whose id
        // matches, or -1 when none does; with ids 3, 1, 2 and courseId 1 it ends as 1.
        for (int i = 0; i < list.size(); i++) {
            first = list.get(i).courseId == courseId ? i : first;
        }
        Intent intent = new Intent().setClassName("com.pridevio.cuotiben", MediaPlayActivityForMicroCourse.class.getName())
                .putExtra("micro_infos", list).putExtra("curPosition", first);
        return Robolectric.buildActivity(MediaPlayActivityForMicroCourse.class, intent).setup().get();
    }

    private List<MessageInfo> messages() {
        List<MessageInfo> messages = new ArrayList<MessageInfo>();
        ListAdapter adapter = board.getAdapter();
        // Header rows come first in the adapter, so messages start at getHeaderViewsCount; with
        // two headers and ten messages the count is 12 and indexes 2 to 11 are read.
        for (int i = board.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            messages.add((MessageInfo) adapter.getItem(i));
        }
        return messages;
    }

    private MicroCourseMessageBoxFragmentNew boardFragment() {
        return (MicroCourseMessageBoxFragmentNew) activity.getSupportFragmentManager()
                .findFragmentById(R.id.message_board_container);
    }

    @Test
    public void theVideoStartsAndTheBoardShowsTheNewestMessagesFirst() throws Exception {
        // Waits for STARTED rather than assuming the player has started by the end of setup.
        waitUntil(() -> video.getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(VIDEO), video.getDataSource());
        // Reads the served file itself: in an MP4 file bytes 4 to 7 name the first box, ftyp, so
        // this checks that the URL serves MP4 data.
        try (java.io.InputStream served = new java.net.URL(VIDEO).openStream()) {
            assertEquals("ftyp", new String(served.readAllBytes(), 4, 4, "US-ASCII"));
        }
        // Index 0 is the newest seeded message, since the board lists newest first.
        assertEquals("课后练习明天交。", messages().get(0).content);
        // Lets main-looper tasks due within the next second run before the roster count is
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitUntil(() -> ((android.widget.TextView) activity.findViewById(R.id.class_stu_count_tv)).getText().length() > 0);
        // Course 1 was pushed to one pupil, so the roster header counts one member.
        assertEquals("班级成员（1人）", ((android.widget.TextView) activity.findViewById(R.id.class_stu_count_tv)).getText().toString());
    }

    @Test
    public void theRosterCountsThePupilsTheCourseWasPushedTo() throws Exception {
        // Opens course 3 on top of the screen from setup; its push list has two pupils.
        MediaPlayActivityForMicroCourse course = open(3);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.widget.TextView count = (android.widget.TextView) course.findViewById(R.id.class_stu_count_tv);
        waitUntil(() -> count.getText().length() > 0);
        assertEquals("班级成员（2人）", count.getText().toString());
    }

    @Test
    public void pagingStopsAfterAShortPageAndStaysNewestFirst() throws Exception {
        // Requests the next page; the course has 12 messages, so this page adds only two.
        boardFragment().onLoad();
        waitUntil(() -> messages().size() == 12);
        List<MessageInfo> messages = messages();
        // Each message must be no newer than the one above it, across the page boundary too.
        for (int i = 1; i < messages.size(); i++) {
            assertTrue(messages.get(i - 1).sendTime >= messages.get(i).sendTime);
        }
        // Index 11, the oldest message, must come from the second page.
        assertEquals("先移项，再合并同类项。", messages.get(11).content);
        // A page shorter than the first ends paging: the next onLoad must only show the no-more
        // toast and add nothing.
        boardFragment().onLoad();
        // Runs the posted main-thread work so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂无更多", ShadowToast.getTextOfLatestToast());
        assertEquals(12, messages().size());
    }

    @Test
    public void messagesSentAtOneTimeKeepTheServersOrder() throws Exception {
        // Two comments on course 2 with the same send time; with equal times only the server's
        // order, teacher first, may decide the board's order.
        seed("comment|2|11|teacher|王老师|先看符号。|today+06:15", "comment|2|4|student|张三|再算绝对值。|today+06:15");
        logIn("xiaoming", "123456");
        activity = open(2);
        board = (ListView) activity.findViewById(R.id.scroll);
        // Course 2 holds only the two seeded comments.
        waitUntil(() -> messages().size() == 2);
        assertEquals("先看符号。", messages().get(0).content);
        assertEquals("再算绝对值。", messages().get(1).content);
    }

    @Test
    public void theBoardMadeAgainHasItsTwoHeadersOnce() throws Exception {
        MicroCourseMessageBoxFragmentNew fragment = boardFragment();
        // commitNow runs each transaction at once, so the view is rebuilt before the asserts; the
        // header count must stay 2, not grow with each rebuild.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(2, board.getHeaderViewsCount());
        assertEquals(10, messages().size());
    }

    @Test
    public void aScreenMadeAgainShowsOneBoardWithItsMessages() throws Exception {
        // recreate destroys the activity and makes it again from saved state; the container must
        // then hold exactly one board, and the board field is looked up again since the old view
        // belongs to the destroyed activity.
        activity = Robolectric.buildActivity(MediaPlayActivityForMicroCourse.class, activity.getIntent()).setup().recreate().get();
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.message_board_container)).getChildCount());
        board = (ListView) activity.findViewById(R.id.scroll);
        waitUntil(() -> messages().size() == 10);
    }

    @Test
    public void aPostedMessageShowsFirst() throws Exception {
        ((EditText) activity.findViewById(R.id.edit_tag_et)).setText("我也明白了");
        // Sending posts the text as the logged-in pupil; the board then holds 11 messages, the new
        // one at index 0 with the pupil's name, and the input box is emptied.
        activity.findViewById(R.id.btn_send_message).performClick();
        waitUntil(() -> messages().size() == 11);
        assertEquals("我也明白了", messages().get(0).content);
        assertEquals("李小明", messages().get(0).senderName);
        assertEquals("", ((EditText) activity.findViewById(R.id.edit_tag_et)).getText().toString());
    }

    @Test
    public void theBottomBarSwitchesBetweenTipsAndInput() {
        // The input row shows after the first click; the second click shows the tips row and hides
        // the input row again.
        activity.findViewById(R.id.message_board_change_to_input_tv).performClick();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.message_board_bottom_input_ll).getVisibility());
        activity.findViewById(R.id.message_board_change_to_tips_tv).performClick();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.message_board_bottom_tips_rl).getVisibility());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.message_board_bottom_input_ll).getVisibility());
    }

    @Test
    public void sharingSendsTheCoursesPage() throws Exception {
        activity.findViewById(R.id.message_board_bottom_share).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The share dialog's content view holds a grid of targets; position 2 is clicked directly,
        // since performItemClick needs no row view.
        GridView grid = (GridView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        grid.performItemClick(null, 2, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing starts a chooser whose EXTRA_INTENT is an ACTION_SEND whose text holds
        // COURSE_INDEX_URL followed by the course id, 1.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(ApiUrls.COURSE_INDEX_URL + "1"));
    }

    @Test
    public void deletingTheCourseClosesItAndTakesItOffTheList() throws Exception {
        // Delete asks first; confirming must finish the screen, and a fresh fetch of the list must
        // no longer contain course 1.
        activity.findViewById(R.id.message_board_bottom_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> activity.isFinishing());
        MicroCourseRequest courses = new MicroCourseRequest(1, 1, -1);
        courses.run();
        for (MicroCourseInfo course : courses.getCourses()) {
            assertTrue(course.courseId != 1);
        }
    }
}
