/*
 * A popup that plays a video from a URI, starting as soon as the player is prepared and showing
 * the OK button when playback completes; the OK button and the gun view both close it through
 * DoubleClickHelper. The second constructor also takes a screen point and, once the content has a
 * position, records the content's on-screen centre, so that its dismiss animation shrinks the
 * content to nothing while moving it toward that point over one second. A playback error stops the
 * video and is reported as handled.
 */
package com.sysavan.stugroup.ui.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.util.DoubleClickHelper;

import razerdp.basepopup.BasePopupWindow;

/**
 * 视频播放
 */

public class PlayVideoPopup extends BasePopupWindow {

    VideoView mVideoView;
    TextView gun;
    Button btn_ok;
    Uri uri;
    /**
     * This constructor leaves havadismissAni false, so dismissing uses the base popup's own
     * animation.
     */
    public PlayVideoPopup(Activity context, Uri uri){
        super(context);
        this.uri=uri;
        mVideoView = findViewById(R.id.video_view);
        gun = findViewById(R.id.gun);
        btn_ok = findViewById(R.id.btn_ok);
        setupVideo();
        DoubleClickHelper.click(btn_ok, v -> {dismiss();});
        DoubleClickHelper.click(gun, v -> {dismiss();});

    }

    /**
     * x and y are the target screen point passed in; thisViewX and thisViewY are the content's
     * on-screen centre, filled in later by the posted task.
     */
    int x,y,thisViewX,thisViewY;
    boolean havadismissAni = false;
    public PlayVideoPopup(Context context, Uri uri, int x, int y){
        super(context);
        this.uri=uri;
        mVideoView = findViewById(R.id.video_view);
        gun = findViewById(R.id.gun);
        btn_ok = findViewById(R.id.btn_ok);
        setupVideo();
        DoubleClickHelper.click(btn_ok, v -> {dismiss();});
        DoubleClickHelper.click(gun, v -> {dismiss();});
        this.x =x;
        this.y =y;
        View contentView = getContentView();
        // Posting defers the measuring to queued main-thread work, because width, height and
        // screen location read as zero until the content has been laid out.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                int width = contentView.getWidth();
                int height = contentView.getHeight();
                int[] loc = {0,1};
                contentView.getLocationOnScreen(loc);
                // For example, content with its left edge at 100 and a width of 400 gives a centre
                // x of 300.
                thisViewX = (loc[0]+(width/2));
                thisViewY = (loc[1]+(height/2));
            }
        });
        havadismissAni =true;
    }

    private void setupVideo(){
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoView.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaybackVideo();
                btn_ok.setVisibility(View.VISIBLE);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true tells the player the error is handled, so the completion listener
                // does not run and the OK button stays hidden.
                stopPlaybackVideo();
                return true;
            }
        });
        // The URI is set only after all listeners are registered, so the prepared callback is in
        // place before preparation can finish.
        mVideoView.setVideoURI(uri);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_paly_video);
    }

    /**
     * Any exception from stopPlayback is only logged, so completion and error handling carry on.
     */
    private void stopPlaybackVideo() {
        try {
            mVideoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected Animator onCreateDismissAnimator(int width, int height) {
        if(havadismissAni){

            ObjectAnimator obx1 = ObjectAnimator.ofFloat(getContentView(), "ScaleX", 1.0f, 0.0f);
            ObjectAnimator oba1 = ObjectAnimator.ofFloat(getContentView(), "ScaleY", 1.0f, 0.0f);
            // With one value the animation starts from the current translation; for a target x of
            // 50 and a centre of 300 it moves the content by -250 px, bringing its centre onto the
            // target.
            ObjectAnimator obx = ObjectAnimator.ofFloat(getContentView(), "translationX", (x-thisViewX));
            ObjectAnimator oba = ObjectAnimator.ofFloat(getContentView(), "translationY", (y-thisViewY));
            AnimatorSet ato = new AnimatorSet().setDuration(1000);
            ato.playTogether(obx1, oba1,obx, oba);
            return ato;
        }
        return super.onCreateDismissAnimator(width, height);
    }
}
