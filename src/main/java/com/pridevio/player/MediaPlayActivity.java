/*
 * Shows a full-screen VideoView with playback controls and starts the video that the intent extras
 * choose.
 */
package com.pridevio.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pridevio.common.ApiUrls;

/**
 * Plays a video: the file at videoPath on the device when isLocalPlay is set, else the online
 * video videoId, which the server serves as a file.
 */
public class MediaPlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setMediaController(new MediaController(this));
        // Without the isLocalPlay extra, the video is streamed from the server.
        if (getIntent().getBooleanExtra("isLocalPlay", false)) {
            video.setVideoPath(getIntent().getStringExtra("videoPath"));
        } else {
            // videoId is appended to the query as given, so with videoId 7 the URI ends in
            // ?file_id=7.
            video.setVideoURI(Uri.parse(ApiUrls.DOWNLOAD_FILE_JSON_URL + "?file_id=" + getIntent().getStringExtra("videoId")));
        }
        video.start();
    }
}
