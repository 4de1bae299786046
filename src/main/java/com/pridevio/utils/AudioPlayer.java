/*
 * Keeps one shared MediaPlayer for voice notes. play releases any earlier player before it makes a
 * new one, so only one note sounds at a time. stop halts playback but keeps the player, while
 * release frees it and clears the field.
 */
package com.pridevio.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppPreferences;

/**
 * Plays one voice note at a time, through the earpiece when 模式设置 says so.
 */
public class AudioPlayer {
    public static MediaPlayer player;

    /** Plays the file at path, in place of any note that plays; done is told when it ends. */
    public static void play(String path, MediaPlayer.OnCompletionListener done) {
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // The setting is read on every play; in earpiece mode the stream type is set before
            // prepare, as MediaPlayer requires, and the speakerphone is switched off.
            if (AppPreferences.getInstance().isEarphoneMode()) {
                player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                ((AudioManager) ClientApplication.getInstance().getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);
            }
            player.setOnCompletionListener(done);
            // prepare blocks the calling thread until the file is ready; if any step throws, the
            // exception is logged and the new player stays in the field until the next play or
            // release.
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
