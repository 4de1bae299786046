/*
 * Streams one micro course into a SurfaceView through a MediaPlayer and shows its message board
 * fragment beneath it. onCreate picks the course, starts preparing the player and makes sure the
 * board fragment exists; onStart then hands the course to the board. The player draws only while
 * the surface exists, because the surface callbacks attach and detach it. The player is released
 * when the screen is destroyed. Results of a DeleteCourseRequest arrive through onResponse, and
 * the board's scroll gestures reach onUpOrCancelMotionEvent.
 */
package com.pridevio.player;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.pridevio.activity.BaseActivity;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MicroCourseMessageBoxFragmentNew;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.DeleteCourseRequest;

import java.util.List;

/**
 * Plays a micro course (one of micro_infos, at curPosition) above its message board. Scrolling the
 * board up hides the title, down shows it again; a deleted course closes the screen.
 */
public class MediaPlayActivityForMicroCourse extends BaseActivity implements ObservableScrollViewCallbacks,
        SurfaceHolder.Callback {
    /**
     * Made once per screen and released in onDestroy; it is never reset, so it serves only this
     * one course.
     */
    private final MediaPlayer player = new MediaPlayer();
    private MicroCourseInfo course;
    private MicroCourseMessageBoxFragmentNew board;
    /**
     * Not saved with the instance state, so a remade screen hands the course to its restored board
     * once more.
     */
    private boolean boardShown;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_play_activity_for_micro_course);
        List<MicroCourseInfo> courses = (List<MicroCourseInfo>) getIntent().getSerializableExtra("micro_infos");
        // A missing micro_infos list, or a curPosition outside it, throws here in onCreate.
        course = courses.get(getIntent().getIntExtra("curPosition", 0));
        ((TextView) findViewById(R.id.txt_title)).setText(course.title);
        ((SurfaceView) findViewById(R.id.video_surface)).getHolder().addCallback(this);
        try {
            player.setDataSource(ApiUrls.DOWNLOAD_FILE_JSON_URL + "?file_id=" + course.videoId);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Preparing runs in the background and the listener above starts playback; no frames
            // are shown before surfaceCreated sets the display.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            showMessage("视频播放失败");
        }
        // A screen made again has its board restored in the container.
        board = (MicroCourseMessageBoxFragmentNew) getSupportFragmentManager().findFragmentById(R.id.message_board_container);
        if (board == null) {
            board = new MicroCourseMessageBoxFragmentNew();
            // commitNow adds the fragment at once, so board is attached before onStart uses it.
            getSupportFragmentManager().beginTransaction().add(R.id.message_board_container, board).commitNow();
        }
    }

    /** The board is given its course once its views exist. */
    @Override
    protected void onStart() {
        super.onStart();
        if (!boardShown) {
            boardShown = true;
            board.setMicroCourse(course);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the player while the surface is gone; surfaceCreated attaches the new surface
        // when it comes back.
        player.setDisplay(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }

    /** The answer of DeleteCourseRequest. */
    @Override
    public void onResponse(final int code, final BaseRequest request) {
        // notifyResult already posts to the main thread, so this runs there at once. Codes 122 and
        // 185 from NetworkUtils also reach the else branch, where the cast holds because the same
        // DeleteCourseRequest is passed on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code == 228) {
                    showMessage("微课已删除");
                    finish();
                } else {
                    showMessage(((DeleteCourseRequest) request).getErrorMessage());
                }
            }
        });
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // A STOP state changes nothing, so the title keeps the state set by the last up or down
        // scroll.
        if (scrollState == ScrollState.UP || scrollState == ScrollState.DOWN) {
            findViewById(R.id.txt_title).setVisibility(scrollState == ScrollState.UP ? View.GONE : View.VISIBLE);
        }
    }
}
