package com.pridevio.utils;

import android.media.MediaPlayer;

/**
 * Plays one voice note at a time.
 */
public class AudioPlayer {
    public static MediaPlayer player;

    /** Plays the file at path, in place of any note that plays; done is told when it ends. */
    public static void play(String path, MediaPlayer.OnCompletionListener done) {
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(done);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
