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

/**
 * Waterfall keyboard practice screen: it adds speed minus/value/plus controls, a hidden best-score
 * box and an optional link button around the base layout.
 */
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
        Activity act = getParentRef();
        if (act == null) {
            return;
        }
        int panelW = (int) layoutMetrics.width;
        double ratio = layoutMetrics.scaleX;
        double screenRatio = layoutMetrics.scaleY;
        double capRatio = layoutMetrics.textScale;
        double textBarSize = layoutMetrics.buttonSize;
        double BPY = layoutMetrics.buttonTop;
        double textBarHeight = layoutMetrics.labelHeight;
        double WMY = layoutMetrics.labelGap;
        double textSize = layoutMetrics.textSize;
        double btnPadding = layoutMetrics.buttonPadding;

        // 减小速度
        btnSpeedDown = new ImageView(act);
        setupImageButton(btnSpeedDown, R.mipmap.lianxi_btn_subtract_nor,
                R.mipmap.lianxi_btn_subtract_sel, 0);
        if (transparentButtons) {
            btnSpeedDown.setImageAlpha(0);
        }
        btnSpeedDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameImage fi = frameImages.get(v);
                if (fi != null) {
                    fi.notifyListener();
                }
                decreaseSpeedOnClick(v);
            }
        });
        btnSpeedDown.setLongClickable(true);
        btnSpeedDown.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // During practice the long press is not consumed, so the release falls through to
                // onClick, which shows the practice message instead of changing speed.
                if (practicing) return false;
                // speedHeld is shared by both speed buttons, so only one repeat loop can run; a
                // long press on the other button while one is held starts nothing.
                if (!speedHeld) {
                    speedHeld = true;
                    setViewOn(v);
                    controlListener.onLongPressStart(6);
                    startSpeedDown();
                }
                // Consuming the long press keeps the release from also firing onClick and adding
                // an extra one-step change.
                return true;
            }
        });
        btnSpeedDown.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (practicing) return false;
                // Clearing speedHeld ends the repeat loop at its next 200 ms check; returning
                // false leaves click and long-press detection to the view.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    speedHeld = false;
                    setViewOff(v);
                    controlListener.onLongPressEnd(6);
                }
                return false;
            }
        });
        // cursorX is a shared left-to-right layout cursor: padding, minus button, speed box, plus
        // button, each textBarSize wide. It is left at the plus button when the base layout is
        // built.
        layoutMetrics.cursorX += btnPadding;
        RelativeLayout.LayoutParams paramsSubtract = new RelativeLayout.LayoutParams(
                (int) textBarSize, (int) textBarSize);
        paramsSubtract.leftMargin = (int) layoutMetrics.cursorX;
        paramsSubtract.topMargin = (int) BPY;
        contentLayout.addView(btnSpeedDown, paramsSubtract);

        tvSpeed = new TextView(act);
        // Matches the default of the speed field.
        tvSpeed.setText("56");
        tvSpeed.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textSize * 1.5));// 1.5倍大小
        tvSpeed.setTextColor(Color.WHITE);
        tvSpeed.setGravity(Gravity.CENTER);
        tvSpeed.setBackground(ContextCompat.getDrawable(act, R.drawable.xs_tempo_background));
        layoutMetrics.cursorX += textBarSize;
        RelativeLayout.LayoutParams tempo_level_para = new RelativeLayout.LayoutParams(
                (int) textBarSize, (int) textBarSize);
        tempo_level_para.leftMargin = (int) layoutMetrics.cursorX;
        tempo_level_para.topMargin = (int) BPY;
        contentLayout.addView(tvSpeed, tempo_level_para);

        if (showSpeedControl == false) {
            tvSpeed.setVisibility(View.INVISIBLE);
        }

        TextView tv = new TextView(act);
        tv.setText("速度");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams tv_tempo_level_para = new RelativeLayout.LayoutParams(
                (int) textBarSize, (int) textBarHeight);

        tv_tempo_level_para.leftMargin = tempo_level_para.leftMargin;
        // Label sits under the speed box, one box height plus labelGap lower.
        tv_tempo_level_para.topMargin = (int) (tempo_level_para.topMargin + textBarSize + WMY);
        contentLayout.addView(tv, tv_tempo_level_para);

        if (showSpeedControl == false) {
            tv.setVisibility(View.INVISIBLE);
        }

        // 增加速度
        btnSpeedUp = new ImageView(act);
        setupImageButton(btnSpeedUp, R.mipmap.lianxi_btn_plus_nor,
                R.mipmap.lianxi_btn_plus_sel, 0);
        if (transparentButtons) {
            btnSpeedUp.setImageAlpha(0);
        }

        btnSpeedUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FrameImage fi = frameImages.get(v);
                if (fi != null) {
                    fi.notifyListener();
                }
                increaseSpeedOnClick(v);
            }
        });
        btnSpeedUp.setLongClickable(true);
        btnSpeedUp.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (practicing) return false;
                if (!speedHeld) {
                    speedHeld = true;
                    setViewOn(v);
                    controlListener.onLongPressStart(7);
                    startSpeedUp();
                }
                return true;
            }
        });
        btnSpeedUp.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (practicing) return false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    speedHeld = false;
                    setViewOff(v);
                    controlListener.onLongPressEnd(7);
                }
                return false;
            }
        });
        layoutMetrics.cursorX += textBarSize;
        RelativeLayout.LayoutParams paramsPlus = new RelativeLayout.LayoutParams(
                (int) textBarSize, (int) textBarSize);
        paramsPlus.leftMargin = (int) layoutMetrics.cursorX;
        paramsPlus.topMargin = (int) BPY;
        contentLayout.addView(btnSpeedUp, paramsPlus);

        // Speed controls are added before the base layout's views, so later views draw above them.
        super.buildLayout(contentRel);

        int floatRight = 40;
        // Score box is 230×130 scaled by scaleY in both directions.
        double scoreW = 230 * screenRatio;
        double scoreH = 130 * screenRatio;
        // Right edge of the score box, 40 scaled by scaleX in from the screen's right edge.
        double textX = panelW - floatRight * ratio;
        ivScoreBackground = new ImageView(act);
        ivScoreBackground.setImageResource(R.mipmap.moshi_icon_score);
        RelativeLayout.LayoutParams scorePara = new RelativeLayout.LayoutParams(
                (int) scoreW, (int) scoreH);
        scorePara.leftMargin = (int) (textX - scoreW);
        // Centred on the button row: with a 100 px button and 130 px box, top is BPY - 15.
        scorePara.topMargin = (int) (BPY + (textBarSize - scoreH) / 2);
        contentLayout.addView(ivScoreBackground, scorePara);
        // All score views start hidden.
        ivScoreBackground.setVisibility(View.INVISIBLE);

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

        tvBestScore = new TextView(act);
        tvBestScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (38 * capRatio));
        tvBestScore.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 加粗
        tvBestScore.setTextColor(Color.WHITE);
        tvBestScore.setGravity(Gravity.CENTER);
        tvBestScore.setPadding(0, 0, 0, (int) (screenRatio * 5));
        RelativeLayout.LayoutParams tvScorePara = new RelativeLayout.LayoutParams(
                (int) (scoreW * 13 / 23), (int) scoreH);
        tvScorePara.leftMargin = (int) (textX - scoreW * 13 / 23);
        tvScorePara.topMargin = scorePara.topMargin;
        contentLayout.addView(tvBestScore, tvScorePara);
        tvBestScore.setVisibility(View.INVISIBLE);

        if (showLinkButton == true) {
            // Button is placed flush against the right margin.
            double deviceMarginR = layoutMetrics.width - layoutMetrics.rightMargin - textBarSize;
            RelativeLayout.LayoutParams linkBtnPara = new RelativeLayout.LayoutParams(
                    (int) textBarSize, (int) textBarSize);
            linkBtnPara.topMargin = (int) BPY;
            linkBtnPara.leftMargin = (int) (deviceMarginR);
            btnLink = new ImageView(act);
            setupImageButton(btnLink, R.mipmap.icon_dy_not_link,
                    R.mipmap.icon_dy_linking, 0);
            if (transparentButtons) {
                btnLink.setImageAlpha(0);
            }
            contentLayout.addView(btnLink, linkBtnPara);
        }
    }

    @Override
    protected void showScoreDialog() {

        Activity act = getParentRef();
        if (act == null) {
            return;
        }

        setScoreSrollable(true);
        final AlertDialog dialog = new AlertDialog.Builder(act).create();
        // Tapping outside closes the dialog only in debug builds.
        dialog.setCanceledOnTouchOutside(AppConfig.isDebug);

        // show() runs first so the custom layout set on the window replaces the content
        // AlertDialog installs when shown.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        window.setContentView(R.layout.xs_dialog_solo_score_gdx);
        Button btnTryAgain = window.findViewById(R.id.xs_btnTryAgain);
        Button btnExit = window.findViewById(R.id.xs_btnExit);
        Button btnReviewScore = window.findViewById(R.id.xs_btnReview);
        TextView tvScore = window.findViewById(R.id.xs_tvScore);
        tvScore.setText(String.valueOf((int) (scoreResult.total_score)));
        Button btnsAry[] = {btnTryAgain, btnExit, btnReviewScore};
        ImageView ivNote = window.findViewById(R.id.xs_ivNote);
        TextView tvScoreName = window.findViewById(R.id.xs_tvScore);
        TextView tvFeng = window.findViewById(R.id.xs_tvFeng);
        // Scaling is posted so it runs after the dialog views have been attached and laid out.
        ivNote.post(new ViewScaler(this, ivNote, tvFeng, tvScoreName, btnsAry));

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tryAgain();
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
                // Review button is re-enabled before the review starts.
                reviewButton.setEnabled(true);
                reviewScore(null);
            }
        });
    }

    public KeyboardWaterfallView(Activity act) {
        super(act);

        // Extra song file types this view accepts.
        supportedExtensions.add("cfg");
        supportedExtensions.add("svg");
        supportedExtensions.add("zip");
    }

    /**
     * 减小速度按钮长按状态，不断减小旋律的速度。递归调用，除非长按状态结束。
     */
    @Override
    protected void startSpeedDown() {
        // 开始减小速度
        decreaseSpeed(2);
        // 仍在长按时，0.2秒后再次减小速度
        if (speedHeld) {
            btnSpeedDown.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSpeedDown();
                }
            }, 200);
        }
    }

    /**
     * 增大速度按钮，长按状态下，也不断变大旋律速度
     */
    @Override
    protected void startSpeedUp() {
        // 开始增加速度
        increaseSpeed(2);
        // 仍在长按时，0.2秒后再次增加速度
        if (speedHeld) {
            btnSpeedDown.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startSpeedUp();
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
    protected boolean increaseSpeedOnClick(View view) {
        // Speed cannot change during practice; the message is shown and nothing else happens.
        if (practicing) {
            showToast("停止练习后才能改变速度");
            return false;
        }
        onSpeedButtonClick(view);
        increaseSpeed(1);
        return true;
    }

    /**
     * 点击减小速度按钮：练习中不能改变速度，否则速度减1
     *
     * @param view 被点击的按钮
     * @return 是否改变了速度
     */
    @Override
    protected boolean decreaseSpeedOnClick(View view) {

        if (practicing) {
            showToast("停止练习后才能改变速度");
            return false;
        }
        onSpeedButtonClick(view);
        decreaseSpeed(1);
        return true;
    }

    /**
     * 增加速度，并限制在30到80之间
     *
     * @param delta 增加量
     */
    @Override
    protected void increaseSpeed(int delta) {
        // Clamped to 30..80: 79 + 2 gives 80, 31 - 2 gives 30. The listener receives the
        // displayed, already clamped text.
        speed += delta;
        if (speed >= 30) {
            if (speed > 80) {
                speed = 80;
            }
        } else {
            speed = 30;
        }
        tvSpeed.setText(String.valueOf(speed));
        controlListener.onSpeedChanged(tvSpeed.getText());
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
    protected void decreaseSpeed(int delta) {
        speed -= delta;
        if (speed >= 30) {
            if (speed > 80) {
                speed = 80;
            }
        } else {
            speed = 30;
        }
        tvSpeed.setText(String.valueOf(speed));
        controlListener.onSpeedChanged(tvSpeed.getText());
    }

    @Override
    protected void commitSpeedIfChanged() {
        // Applied only when the speed differs from the baseline stored by saveSpeedBaseline.
        if (speed != savedSpeed) {
            applySpeedChange();
        }
    }

    @Override
    protected void saveSpeedBaseline() {
        savedSpeed = speed;
    }

    @Override
    protected void restoreSpeedFromScore() {
        // Cast drops any fraction and caps at 92, above the 80 ceiling of the buttons; the next
        // one-step change from e.g. 90 clamps straight to 80.
        speed = (int) songSettings.speed;
        if (speed > 92) {
            speed = 92;
        }
        tvSpeed.setText(String.valueOf(speed));
    }

}
