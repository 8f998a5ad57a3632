/*
 * Builds and drives the keyboard waterfall practice screen on top of WaterfallCommonView_gdx.
 * buildLayout places a decrease button, a tempo readout with its caption and an increase button
 * from left to right, then calls the superclass layout, then adds a hidden high-score block and an
 * optional midiButton. The shared speed field changes by 1 on a single click, or by 2 every 200 ms
 * during a long press while speedHeld stays true. Every change is clamped to 30..80 and the text
 * is pushed to both tempoText and the renderer. onPrepareLayout loads the score's tempo, onPrepare
 * records it as baseTempo, and onPracticeSetup applies the tempo only if it has since moved; when
 * practice ends, a score dialog offers retry, exit or review.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.anim.FrameImage;

public class KeyboardWaterfallView extends WaterfallCommonView_gdx {

    /**
     * 当前速度，默认56
     */
    int speed = 56;
    /**
     * 加减速按钮是否处于长按状态
     */
    volatile boolean speedHeld = false;

    @Override
    protected void buildLayout(RelativeLayout contentRel) {
        // Without a live activity nothing is built, not even the superclass layout, because
        // super.buildLayout is only reached further down.
        Activity act = getParentRef();
        if (act == null) {
            return;
        }
        // The metrics are read once into locals; of the layoutMetrics fields, only cursorX is
        // advanced as controls are placed left to right.
        int panelW = (int) layoutMetrics.width;
        double ratio = layoutMetrics.scaleX;
        double screenRatio = layoutMetrics.scaleY;
        double capRatio = layoutMetrics.scale;
        double textBarSize = layoutMetrics.barHeight;
        double BPY = layoutMetrics.barTop;
        double textBarHeight = layoutMetrics.labelHeight;
        double WMY = layoutMetrics.labelGap;
        double textSize = layoutMetrics.textSize;
        double btnPadding = layoutMetrics.buttonSpacing;

        // 减小速度
        decreaseButton = new ImageView(act);
        setIconWithStates(decreaseButton, R.mipmap.lianxi_btn_subtract_nor,
                R.mipmap.lianxi_btn_subtract_sel, 0);
        if (transparentControls) {
            decreaseButton.setImageAlpha(0);
        }
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button with a registered FrameImage notifies its listener before the tempo
                // change is attempted; a button without one goes straight to tryDecreaseTempo.
                FrameImage fi = frameImages.get(v);
                if (fi != null) {
                    fi.notifyListener();
                }
                tryDecreaseTempo(v);
            }
        });
        decreaseButton.setLongClickable(true);
        decreaseButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning false while practicing lets the release be handled as an ordinary
                // click, so tryDecreaseTempo shows its toast and no repeat starts.
                if (practicing) return false;
                // speedHeld is shared by both buttons, so while one button is held, a long press
                // on the other cannot start a second repeat loop.
                if (!speedHeld) {
                    speedHeld = true;
                    setViewOn(v);
                    renderer.activateSlot(6);
                    startTempoRepeat();
                }
                // Returning true consumes the long press, so no extra single-step click fires when
                // the finger lifts.
                return true;
            }
        });
        decreaseButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (practicing) return false;
                // Clearing speedHeld here stops startTempoRepeat: its next posted run sees false
                // and does not reschedule. Slot 6 is released to match activateSlot(6).
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    speedHeld = false;
                    setViewOff(v);
                    renderer.releaseSlot(6);
                }
                // Returning false leaves the view's own click and long-click handling in place.
                return false;
            }
        });
        // With btnPadding 20, textBarSize 100 and cursorX starting at 0, the decrease button lands
        // at 20, the readout at 120 and the increase button at 220.
        layoutMetrics.cursorX += btnPadding;
        RelativeLayout.LayoutParams paramsSubtract = new RelativeLayout.LayoutParams(
                (int) textBarSize, (int) textBarSize);
        paramsSubtract.leftMargin = (int) layoutMetrics.cursorX;
        paramsSubtract.topMargin = (int) BPY;
        contentLayout.addView(decreaseButton, paramsSubtract);

        tempoText = new TextView(act);
        // Matches the default value of speed until onPrepareLayout loads the score's tempo.
        tempoText.setText("56");
        tempoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textSize * 1.5));// 1.5倍大小
        tempoText.setTextColor(Color.WHITE);
        tempoText.setGravity(Gravity.CENTER);
        tempoText.setBackground(ContextCompat.getDrawable(act, R.drawable.xs_tempo_background));
        layoutMetrics.cursorX += textBarSize;
        RelativeLayout.LayoutParams tempo_level_para = new RelativeLayout.LayoutParams(
                (int) textBarSize, (int) textBarSize);
        tempo_level_para.leftMargin = (int) layoutMetrics.cursorX;
        tempo_level_para.topMargin = (int) BPY;
        contentLayout.addView(tempoText, tempo_level_para);

        if (buttonsVisible == false) {
            tempoText.setVisibility(View.INVISIBLE);
        }

        TextView tv = new TextView(act);
        tv.setText("速度");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams tv_tempo_level_para = new RelativeLayout.LayoutParams(
                (int) textBarSize, (int) textBarHeight);

        tv_tempo_level_para.leftMargin = tempo_level_para.leftMargin;
        // The caption sits under the readout, with the same left edge and its top moved down by
        // the bar height plus labelGap.
        tv_tempo_level_para.topMargin = (int) (tempo_level_para.topMargin + textBarSize + WMY);
        contentLayout.addView(tv, tv_tempo_level_para);

        if (buttonsVisible == false) {
            tv.setVisibility(View.INVISIBLE);
        }

        // 增加速度
        increaseButton = new ImageView(act);
        setIconWithStates(increaseButton, R.mipmap.lianxi_btn_plus_nor,
                R.mipmap.lianxi_btn_plus_sel, 0);
        if (transparentControls) {
            increaseButton.setImageAlpha(0);
        }

        increaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FrameImage fi = frameImages.get(v);
                if (fi != null) {
                    fi.notifyListener();
                }
                tryIncreaseTempo(v);
            }
        });
        increaseButton.setLongClickable(true);
        increaseButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (practicing) return false;
                if (!speedHeld) {
                    speedHeld = true;
                    setViewOn(v);
                    // Same hold protocol as the decrease button, but with slot 7 and
                    // startPlusRepeat.
                    renderer.activateSlot(7);
                    startPlusRepeat();
                }
                return true;
            }
        });
        increaseButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (practicing) return false;
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    speedHeld = false;
                    setViewOff(v);
                    renderer.releaseSlot(7);
                }
                return false;
            }
        });
        layoutMetrics.cursorX += textBarSize;
        RelativeLayout.LayoutParams paramsPlus = new RelativeLayout.LayoutParams(
                (int) textBarSize, (int) textBarSize);
        paramsPlus.leftMargin = (int) layoutMetrics.cursorX;
        paramsPlus.topMargin = (int) BPY;
        contentLayout.addView(increaseButton, paramsPlus);

        // This runs after the three speed controls are placed, so cursorX already points at the
        // increase button's left edge when the superclass layout runs.
        super.buildLayout(contentRel);

        int floatRight = 40;
        double scoreW = 230 * screenRatio;
        double scoreH = 130 * screenRatio;
        // textX is the right edge of the score block, 40 scaled units in from the panel width. The
        // icon spans scoreW to its left and is centred vertically on the button bar.
        double textX = panelW - floatRight * ratio;
        highScoreIcon = new ImageView(act);
        highScoreIcon.setImageResource(R.mipmap.moshi_icon_score);
        RelativeLayout.LayoutParams scorePara = new RelativeLayout.LayoutParams(
                (int) scoreW, (int) scoreH);
        scorePara.leftMargin = (int) (textX - scoreW);
        scorePara.topMargin = (int) (BPY + (textBarSize - scoreH) / 2);
        contentLayout.addView(highScoreIcon, scorePara);
        // The whole score block starts hidden.
        highScoreIcon.setVisibility(View.INVISIBLE);

        tv = new TextView(act);
        tv.setText("最高分");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding((int) (ratio * 5), 0, 0, (int) (screenRatio * 5));
        RelativeLayout.LayoutParams tvScoreNamePara = new RelativeLayout.LayoutParams(
                (int) (scoreW * 10 / 23), (int) scoreH);
        tvScoreNamePara.leftMargin = scorePara.leftMargin;
        tvScoreNamePara.topMargin = scorePara.topMargin;
        contentLayout.addView(tv, tvScoreNamePara);
        tv.setVisibility(View.INVISIBLE);

        highScoreView = new TextView(act);
        highScoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (38 * capRatio));
        highScoreView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 加粗
        highScoreView.setTextColor(Color.WHITE);
        highScoreView.setGravity(Gravity.CENTER);
        highScoreView.setPadding(0, 0, 0, (int) (screenRatio * 5));
        RelativeLayout.LayoutParams tvScorePara = new RelativeLayout.LayoutParams(
                (int) (scoreW * 13 / 23), (int) scoreH);
        tvScorePara.leftMargin = (int) (textX - scoreW * 13 / 23);
        tvScorePara.topMargin = scorePara.topMargin;
        contentLayout.addView(highScoreView, tvScorePara);
        highScoreView.setVisibility(View.INVISIBLE);

        if (showMidiButton == true) {
            // This right-aligns the button: panel width, minus horizontalMargin, minus its own
            // width.
            double deviceMarginR = layoutMetrics.width - layoutMetrics.horizontalMargin - textBarSize;
            RelativeLayout.LayoutParams linkBtnPara = new RelativeLayout.LayoutParams(
                    (int) textBarSize, (int) textBarSize);
            linkBtnPara.topMargin = (int) BPY;
            linkBtnPara.leftMargin = (int) (deviceMarginR);
            midiButton = new ImageView(act);
            setIconWithStates(midiButton, R.mipmap.icon_dy_not_link,
                    R.mipmap.icon_dy_linking, 0);
            if (transparentControls) {
                midiButton.setImageAlpha(0);
            }
            contentLayout.addView(midiButton, linkBtnPara);
        }
    }

    @Override
    protected void onPracticeFinished() {

        Activity act = getParentRef();
        if (act == null) {
            return;
        }

        setScoreSrollable(true);
        final AlertDialog dialog = new AlertDialog.Builder(act).create();
        // Tapping outside dismisses the dialog only when AppConfig.logEnabled is true.
        dialog.setCanceledOnTouchOutside(AppConfig.logEnabled);

        // Showing first lets the AlertDialog set up its window. The custom layout set afterwards
        // replaces that content, and the findViewById calls below rely on it being in place.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        window.setContentView(R.layout.xs_dialog_solo_score_gdx);
        Button btnTryAgain = window.findViewById(R.id.xs_btnTryAgain);
        Button btnExit = window.findViewById(R.id.xs_btnExit);
        Button btnReviewScore = window.findViewById(R.id.xs_btnReview);
        TextView tvScore = window.findViewById(R.id.xs_tvScore);
        // The total is truncated to an int, so 87.9 shows as 87.
        tvScore.setText(String.valueOf((int) (currentResult.total_score)));
        Button btnsAry[] = {btnTryAgain, btnExit, btnReviewScore};
        ImageView ivNote = window.findViewById(R.id.xs_ivNote);
        TextView tvScoreName = window.findViewById(R.id.xs_tvScore);
        TextView tvFeng = window.findViewById(R.id.xs_tvFeng);
        // ViewScaler is queued on ivNote's handler, so it runs after this method returns and after
        // the new content has been set.
        ivNote.post(new ViewScaler(this, ivNote, tvFeng, tvScoreName, btnsAry));

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                resetToStart();
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exitPractice();
            }
        });

        btnReviewScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The start button is re-enabled before the review starts.
                startButton.setEnabled(true);
                showReport(null);
            }
        });
    }

    public KeyboardWaterfallView(Activity act) {
        super(act);

        // These three extensions are appended to the superclass's list after super(act) has run,
        // once for each view constructed.
        supportedExtensions.add("cfg");
        supportedExtensions.add("svg");
        supportedExtensions.add("zip");
    }

    /**
     * 减小速度按钮长按状态，不断减小旋律的速度。递归调用，除非长按状态结束。
     */
    @Override
    protected void startTempoRepeat() {
        // 开始减小速度
        decreaseTempo(2);
        // 仍在长按时，0.2秒后再次减小速度
        if (speedHeld) {
            // Each run steps down by 2 before checking speedHeld, so the run pending at release
            // still fires once. A hold from 0 to 500 ms gives steps at 0, 200, 400 and 600 ms, 8
            // units in all.
            decreaseButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startTempoRepeat();
                }
            }, 200);
        }
    }

    /**
     * 增大速度按钮，长按状态下，也不断变大旋律速度
     */
    @Override
    protected void startPlusRepeat() {
        // 开始增加速度
        increaseTempo(2);
        // 仍在长按时，0.2秒后再次增加速度
        if (speedHeld) {
            // This is posted through decreaseButton's handler as well; the timing and the stop
            // rule match startTempoRepeat.
            decreaseButton.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startPlusRepeat();
                }
            }, 200);
        }
    }

    /**
     * 点击增加速度按钮：练习中不能改变速度，否则速度加1
     *
     * @param view 被点击的按钮
     * @return 是否改变了速度
     */
    @Override
    protected boolean tryIncreaseTempo(View view) {
        // Keeps the speed fixed during a run; the toast tells the user to stop first, and false
        // reports that nothing changed.
        if (practicing) {
            showToast("停止练习后才能改变速度");
            return false;
        }
        flashIcon(view);
        increaseTempo(1);
        return true;
    }

    /**
     * 点击减小速度按钮：练习中不能改变速度，否则速度减1
     *
     * @param view 被点击的按钮
     * @return 是否改变了速度
     */
    @Override
    protected boolean tryDecreaseTempo(View view) {

        if (practicing) {
            showToast("停止练习后才能改变速度");
            return false;
        }
        flashIcon(view);
        decreaseTempo(1);
        return true;
    }

    /**
     * 增加速度，并限制在30到80之间
     *
     * @param delta 增加量
     */
    @Override
    protected void increaseTempo(int delta) {
        speed += delta;
        // Clamps to 30..80. For example, 79 plus 2 gives 81, stored as 80.
        if (speed >= 30) {
            if (speed > 80) {
                speed = 80;
            }
        } else {
            speed = 30;
        }
        tempoText.setText(String.valueOf(speed));
        // The renderer gets the same text, so its label stays in step with tempoText.
        renderer.setLabelText(tempoText.getText());
    }

    @Override
    protected int getBackgroundColorResId() {
        return R.drawable.xs_waterfall_background;
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.SOLO_PRACTICE_WATERFALL;
    }

    @Override
    protected String getPlayModeName() {
        return "KeyboardWaterfallView_gdx";
    }

    @Override
    protected int getReportDialogBackgroundResId() {
        return R.layout.xs_dialog_practice_report;
    }

    @Override
    protected int getScoreBoarderColorResId() {
        return R.drawable.xs_waterfall_background;
    }

    @Override
    protected void decreaseTempo(int delta) {
        // Same clamp as increaseTempo. A speed of 92 from onPrepareLayout minus 1 gives 91, which
        // is pulled down to 80; 31 minus 2 gives 29, stored as 30.
        speed -= delta;
        if (speed >= 30) {
            if (speed > 80) {
                speed = 80;
            }
        } else {
            speed = 30;
        }
        tempoText.setText(String.valueOf(speed));
        renderer.setLabelText(tempoText.getText());
    }

    @Override
    protected void onPracticeSetup() {
        // Applied only when the speed differs from the baseline stored by onPrepare.
        if (speed != baseTempo) {
            applyTempo();
        }
    }

    @Override
    protected void onPrepare() {
        // Records the speed as the baseline that onPracticeSetup compares against. For example, a
        // baseline of 56 followed by three increase clicks gives 59, so applyTempo runs.
        baseTempo = speed;
    }

    @Override
    protected void onPrepareLayout() {
        // The score's tempo is truncated to an int and capped at 92 with no lower bound here, so
        // it can sit outside the 30..80 range until the next button step.
        speed = (int) currentScore.tempo;
        if (speed > 92) {
            speed = 92;
        }
        tempoText.setText(String.valueOf(speed));
    }

}
