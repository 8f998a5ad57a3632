package com.example.videomodule.video;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The lesson video player: JiaoZi's standard player that tells its screen when to go back
 * (clickcall 0) and when to show (3) or hide (4) the screen's own loading view.
 */
public class BigTeacherVideoPlayer extends JzvdStd {

    public interface ClickCall {
        void clickcall(int type);
    }

    private ClickCall clickCall;

    public BigTeacherVideoPlayer(Context context) {
        super(context);
    }

    public BigTeacherVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickCall(ClickCall clickCall) {
        this.clickCall = clickCall;
    }

    /** Text shown in the player's title bar. */
    public void setBtnText(String text) {
        titleTextView.setText(text);
    }

    /** The back button leaves the screen (the player fills its own activity, even when set up full screen). */
    @Override
    protected void clickBack() {
        if (clickCall != null) {
            clickCall.clickcall(0);
        } else {
            super.clickBack();
        }
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        call(3);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        call(4);
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        call(4);
    }

    @Override
    public void onStateError() {
        super.onStateError();
        call(4);
    }

    private void call(int type) {
        if (clickCall != null) clickCall.clickcall(type);
    }
}
