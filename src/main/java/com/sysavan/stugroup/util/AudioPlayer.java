/*
 * Plays one audio source through a MediaPlayer that start() rebuilds each time, starting once
 * asynchronous preparation ends. While it plays, a Runnable reposts itself every TICK_MS to report
 * progress, and pausing, completion and release remove it. The completed and prepared flags let
 * resume() choose between starting over and continuing the current player.
 */
package com.sysavan.stugroup.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * 播放一个音频地址，播放中每 500 毫秒回报进度（百分比）和已播时间（"mm:ss"）
 */
public class AudioPlayer {

    public interface TextProgressCall {
        void onProgress(int progress, String time);
    }

    private static final long TICK_MS = 500;

    private final Context context;
    /**
     * The handler runs on the main looper, so progress callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String target;
    private TextProgressCall textProgressCall;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    /** 播完后 resume() 从头重新播放 */
    private boolean completed;
    private boolean prepared;

    /**
     * Stops reposting itself once the player is gone or no longer playing.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player == null || !player.isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            int duration = player.getDuration();
            if (textProgressCall != null && duration > 0) {
                int seconds = position / 1000;
                // The long multiply keeps position * 100 from overflowing int. At 90500 of 181000
                // ms this reports 50 and "01:30".
                textProgressCall.onProgress((int) (position * 100L / duration),
                        String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public AudioPlayer(Context context) {
        // Keeps only the application context, so the player holds no Activity.
        this.context = context.getApplicationContext();
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTextProgressCall(TextProgressCall textProgressCall) {
        this.textProgressCall = textProgressCall;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    /**
     * 从 ms 毫秒处开始播放 target（异步准备好后开始）
     */
    public void start(final int ms) {
        // Any earlier player and its pending ticks are dropped first.
        release();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        try {
            player.setDataSource(context, Uri.parse(target));
        } catch (Exception e) {
            release();
            return;
        }
        player.setOnPreparedListener(mp -> {
            prepared = true;
            // The seek happens only after preparation, when the player accepts it.
            if (ms > 0) {
                mp.seekTo(ms);
            }
            mp.start();
            handler.post(tick);
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(tick);
            completed = true;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        });
        player.prepareAsync();
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(tick);
        }
    }

    public void resume() {
        // With no player, or with playback that ran to the end, it starts over from the beginning.
        if (player == null || completed) {
            start(0);
        } else if (prepared && !player.isPlaying()) {
            player.start();
            handler.post(tick);
        }
    }

    public void stop() {
        release();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private void release() {
        handler.removeCallbacks(tick);
        // Resets both flags, so the next player begins unprepared and not completed.
        completed = false;
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
