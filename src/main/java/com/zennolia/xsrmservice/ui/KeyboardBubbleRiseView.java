/*
 * Free-play practice screen (mode FREESTYLE_BUBBLE_RISE) that adds a tempo stepper to the shared
 * bubble-rise layout: a minus button, the tempo value and a plus button, plus a hidden high-score
 * badge and an optional MIDI button. The tempo lives in speed and is clamped to 30..100; every
 * change is shown in tempoText and forwarded to controller.setLabel. A tap steps by 1. A long
 * press starts a loop that steps by 2 every 200 ms until ACTION_UP or ACTION_CANCEL clears
 * isLongPressing and removes the pending task. The tap and long-press handlers refuse changes
 * while practicing. onPrepare records speed as baseTempo, practice setup applies the tempo if it
 * has changed since then, and the end of practice shows a score dialog with retry, exit and
 * review.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.anim.FrameImage;

public class KeyboardBubbleRiseView extends BubbleRiseCommonView_gdx {

    /**
     * Current tempo. It starts at 60, onPrepareLayout resets it to 60, and
     * increaseTempo/decreaseTempo keep it within 30..100.
     */
    int speed = 60;

    /**
     * Set by either button's long-click and cleared by its touch UP/CANCEL. The repeat methods
     * read it to decide whether to post themselves again. Both buttons share it, so a long press
     * on one button is ignored while the other button's loop is running.
     */
    volatile boolean isLongPressing;

    /**
     * Held in one field so that removeCallbacks can find and cancel the same instance that
     * startTempoRepeat posted.
     */
    private final Runnable tempoRepeatTask = new Runnable() {
        @Override
        public void run() {
            startTempoRepeat();
        }
    };

    /**
     * Same role for the plus loop; startPlusRepeat posts it on decreaseButton as well, so
     * removeCallbacks is called on that view.
     */
    private final Runnable plusRepeatTask = new Runnable() {
        @Override
        public void run() {
            startPlusRepeat();
        }
    };

    /**
     * The cfg, svg and zip extensions are added to the inherited supportedExtensions list.
     */
    public KeyboardBubbleRiseView(Activity activity) {
        super(activity);

        supportedExtensions.add("cfg");
        supportedExtensions.add("svg");
        supportedExtensions.add("zip");
    }

    @Override
    protected int getScoreBoarderColorResId() {
        return R.color.translucent100;
    }

    @Override
    protected int getReportDialogBackgroundResId() {
        return R.layout.xs_dialog_practice_report;
    }

    /**
     * Controls are placed left to right by advancing layoutMetrics.xCursor. For example, with
     * xCursor 20, buttonGap 10 and buttonSize 80, minus lands at 30, the tempo text at 110 and
     * plus at 190. xCursor is left at 190 when super.buildLayout runs. Nothing is built if the
     * parent activity is gone.
     */
    @Override
    protected void buildLayout(final RelativeLayout rootLayout) {
        final Activity activity = getParentRef();
        if (activity == null) {
            return;
        }

        int width = (int) layoutMetrics.width;
        double scaleX = layoutMetrics.scaleX;
        double scaleY = layoutMetrics.scaleY;
        double textScale = layoutMetrics.scale;
        double buttonSize = layoutMetrics.barHeight;
        double buttonY = layoutMetrics.barTop;
        double textHeight = layoutMetrics.labelHeight;
        double textGap = layoutMetrics.labelGap;
        double labelTextSize = layoutMetrics.fontSize;
        double buttonGap = layoutMetrics.buttonSpacing;

        //Minus
        ImageView minus = new ImageView(activity);
        this.decreaseButton = minus;
        setIconWithStates(minus, R.mipmap.lianxi_btn_subtract_nor, R.mipmap.lianxi_btn_subtract_sel, 0);

        // Alpha 0 only hides the icon; the view keeps its space and its listeners.
        if (transparentControls) {
            minus.setImageAlpha(0);
        }

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a frame animation is registered for this view in imageMap, it is notified
                // before the tempo step.
                FrameImage anim = (FrameImage) imageMap.get(v);
                if (anim != null) {
                    anim.notifyListener();
                }
                tryDecreaseTempo(v);
            }
        });
        minus.setLongClickable(true);
        minus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false during practice leaves the press unconsumed. Returning true
                // otherwise consumes it, so no extra single step fires on release.
                if (practicing) {
                    return false;
                } else if (!isLongPressing) {
                    isLongPressing = true;
                    setViewOn(v);
                    // The id 6 marks the minus button to the controller; ACTION_UP sends the
                    // matching hideButton(6).
                    controller.setScore(6);

                    startTempoRepeat();
                }
                return true;
            }
        });
        // Always returns false, so the view's own click and long-click detection still runs. UP
        // and CANCEL also end any repeat loop and release the highlight.
        minus.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (practicing) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isLongPressing = false;
                    // Both tasks are removed because both loops post on decreaseButton.
                    decreaseButton.removeCallbacks(tempoRepeatTask);
                    decreaseButton.removeCallbacks(plusRepeatTask);
                    setViewOff(v);
                    controller.hideButton(6);
                    return false;
                }
                return false;
            }
        });

        // The minus button sits one buttonGap after the current cursor position.
        layoutMetrics.xCursor += buttonGap;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) buttonSize, (int) buttonSize);
        layoutParams.leftMargin = (int) layoutMetrics.xCursor;
        layoutParams.topMargin = (int) buttonY;
        contentLayout.addView(minus, layoutParams);

        //TempoText
        TextView tempoText = new TextView(activity);
        this.tempoText = tempoText;
        // onPrepareLayout and every tempo change overwrite this initial text with speed.
        tempoText.setText("56");
        // The size is in pixels, 1.5 times the label font size.
        tempoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(1.5 * labelTextSize));
        tempoText.setTextColor(0xFFFFFFFF);
        tempoText.setGravity(Gravity.CENTER);
        tempoText.setBackground(ContextCompat.getDrawable(activity, R.drawable.xs_tempo_background));

        layoutMetrics.xCursor += buttonSize;
        layoutParams = new RelativeLayout.LayoutParams((int) buttonSize, (int) buttonSize);
        layoutParams.leftMargin = (int) layoutMetrics.xCursor;
        layoutParams.topMargin = (int) buttonY;
        contentLayout.addView(tempoText, layoutParams);

        // INVISIBLE rather than GONE keeps the slot, so the views after it do not shift.
        if (!buttonsVisible) {
            tempoText.setVisibility(View.INVISIBLE);
        }

        //Tempo Caption
        TextView tempoTitle = new TextView(activity);
        tempoTitle.setText("速度");
        tempoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)labelTextSize);
        tempoTitle.setTextColor(0xFFFFFFFF);
        tempoTitle.setGravity(Gravity.CENTER);
        layoutParams = new RelativeLayout.LayoutParams((int) buttonSize, (int) textHeight);
        layoutParams.leftMargin = ((ViewGroup.MarginLayoutParams) tempoText.getLayoutParams()).leftMargin;
        // The caption shares tempoText's left edge and sits one textGap below it. For example, top
        // 100, buttonSize 80 and textGap 6 give a caption top of 186.
        layoutParams.topMargin = (int) (((ViewGroup.MarginLayoutParams) tempoText.getLayoutParams()).topMargin + buttonSize + textGap);
        contentLayout.addView(tempoTitle, layoutParams);

        if (!buttonsVisible) {
            tempoTitle.setVisibility(View.INVISIBLE);
        }

        //Plus
        ImageView plus = new ImageView(activity);
        this.increaseButton = plus;
        setIconWithStates(plus, R.mipmap.lianxi_btn_plus_nor, R.mipmap.lianxi_btn_plus_sel, 0);

        if (transparentControls) {
            plus.setImageAlpha(0);
        }

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameImage anim = (FrameImage) imageMap.get(v);
                if (anim != null) {
                    anim.notifyListener();
                }
                tryIncreaseTempo(v);
            }
        });
        plus.setLongClickable(true);
        plus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (practicing) {
                    return false;
                } else if (!isLongPressing) {
                    isLongPressing = true;
                    setViewOn(v);
                    // The id 7 marks the plus button; ACTION_UP sends the matching
                    // hideButton(7).
                    controller.setScore(7);

                    startPlusRepeat();
                }
                return true;
            }
        });
        plus.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (practicing) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isLongPressing = false;
                    // The plus loop is also posted on decreaseButton, so the removal is made
                    // there, not on plus.
                    decreaseButton.removeCallbacks(tempoRepeatTask);
                    decreaseButton.removeCallbacks(plusRepeatTask);
                    setViewOff(v);
                    controller.hideButton(7);
                    return false;
                }
                return false;
            }
        });

        layoutMetrics.xCursor += buttonSize;
        layoutParams = new RelativeLayout.LayoutParams((int) buttonSize, (int) buttonSize);
        layoutParams.leftMargin = (int) layoutMetrics.xCursor;
        layoutParams.topMargin = (int) buttonY;
        contentLayout.addView(plus, layoutParams);

        // The inherited layout is built after the stepper is placed.
        super.buildLayout(rootLayout);

        // Both badge sides scale by scaleY, which keeps the 230:130 shape. xImage is the badge's
        // right edge, 40 scaled pixels in from the layout width. For example, scaleY 0.5 gives
        // 115x65, and width 1000 with scaleX 0.5 gives xImage 980 and a left edge of 865.
        double imageWidth = 230 * scaleY;
        double imageHeight = 130 * scaleY;
        double xImage = width - 40 * scaleX;

        //ScoreBoarderIcon

        ImageView iconScoreBoarder = new ImageView(activity);
        this.highScoreIcon = iconScoreBoarder;
        iconScoreBoarder.setImageResource(R.mipmap.moshi_icon_score);
        layoutParams = new RelativeLayout.LayoutParams((int) imageWidth, (int)imageHeight);
        layoutParams.leftMargin = (int) (xImage - imageWidth);
        // Centers the badge on the button row. With buttonSize 80 and imageHeight 65 it sits 7.5
        // pixels below buttonY, truncated to 7.
        layoutParams.topMargin  = (int) (buttonY + (buttonSize - imageHeight) / 2);
        contentLayout.addView(iconScoreBoarder, layoutParams);
        // The badge icon, caption and value all start hidden.
        iconScoreBoarder.setVisibility(View.INVISIBLE);

        //ScoreBoarderText
        TextView textScoreBoarder = new TextView(activity);
        textScoreBoarder.setText("最高分");
        textScoreBoarder.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) labelTextSize);
        textScoreBoarder.setTextColor(0xFFFFFFFF);
        textScoreBoarder.setGravity(Gravity.CENTER);
        textScoreBoarder.setPadding((int)(5 * scaleX), 0, 0, (int)( 5 * scaleY));

        // The badge is split into 10/23 of its width for the caption on the left and 13/23 for the
        // value on the right. With imageWidth 115 the caption spans 865..915 and the value spans
        // 915..980, so the two meet exactly.
        layoutParams = new RelativeLayout.LayoutParams((int) (imageWidth * 10 / 23), (int)imageHeight);
        layoutParams.leftMargin = layoutParams.leftMargin = (int) (xImage - imageWidth);
        layoutParams.topMargin = (int) (buttonY + (buttonSize - imageHeight) / 2);
        contentLayout.addView(textScoreBoarder, layoutParams);

        textScoreBoarder.setVisibility(View.INVISIBLE);

        //ScoreBoarderValue
        TextView studentScore;
        studentScore = new TextView(activity);
        this.highScoreView = studentScore;
        studentScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (38 * textScale));
        studentScore.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        studentScore.setTextColor(0xFFFFFFFF);
        studentScore.setGravity(Gravity.CENTER);
        studentScore.setPadding(0, 0, 0, (int)( 5 * scaleY));

        layoutParams = new RelativeLayout.LayoutParams((int) (imageWidth * 13 / 23), (int)imageHeight);
        layoutParams.leftMargin = (int) (xImage - imageWidth * 13 / 23);
        layoutParams.topMargin  = (int)(buttonY + (buttonSize - imageHeight) / 2);
        contentLayout.addView(studentScore, layoutParams);
        studentScore.setVisibility(View.INVISIBLE);

        if (showMidiButton) {
            // The MIDI button is right-aligned inside the horizontal margin on the button row.
            double xRect = layoutMetrics.width - layoutMetrics.horizontalMargin - buttonSize;

            layoutParams = new RelativeLayout.LayoutParams((int)buttonSize, (int)buttonSize);
            layoutParams.topMargin = (int)buttonY;
            layoutParams.leftMargin = (int)xRect;

            ImageView imageView = new ImageView(activity);

            midiButton = imageView;
            setIconWithStates(imageView, R.mipmap.icon_dy_not_link, R.mipmap.icon_dy_linking, 0);
            if (transparentControls) {
                imageView.setImageAlpha(0);
            }

            contentLayout.addView(imageView, layoutParams);
        }

    }

    @Override
    protected void onPrepare() {
        // Records the tempo that onPracticeSetup compares against.
        baseTempo = speed;
    }


    @Override
    protected void onPrepareLayout() {
        speed = 60;
        // Only the text is reset here; controller.setLabel is not called.
        tempoText.setText(String.valueOf(speed));
    }

    @Override
    protected void onPracticeSetup() {
        // applyTempo runs only when the tempo differs from the value recorded in onPrepare.
        if (speed != baseTempo) {
            applyTempo();
        }

        XSRMService.setActive(practiceActive);
    }

    @Override
    protected void onPracticeFinished() {
        Activity activity = getParentRef();
        if (activity == null) {
            return;
        }

        // The score view is made scrollable again before the result dialog opens.
        setScoreSrollable(true);

        final AlertDialog dialog =  new AlertDialog.Builder(activity).create();
        // Tapping outside closes the dialog only when AppConfig.logEnabled is true.
        dialog.setCanceledOnTouchOutside(AppConfig.logEnabled);
        dialog.show();
        Window window = dialog.getWindow();
        // A transparent window background lets the layout draw its own shape.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // The layout is set on the dialog's window after show(), and every control below is looked
        // up from that window.
        window.setContentView(R.layout.xs_dialog_solo_score_gdx);

        final Button retry = window.findViewById(R.id.xs_btnTryAgain);
        final Button exit = window.findViewById(R.id.xs_btnExit);
        final Button review = window.findViewById(R.id.xs_btnReview);
        final ImageView note = window.findViewById(R.id.xs_ivNote);
        final TextView score = window.findViewById(R.id.xs_tvScore);
        final TextView feng = window.findViewById(R.id.xs_tvFeng);

        TextView scoreText = score;
        // The cast truncates the total score, so 87.9 is shown as 87.
        scoreText.setText(String.valueOf((int)currentResult.total_score));

        final Button[] buttons = new Button[]{
                retry,
                exit,
                review
        };

        // Scaling is queued on note's message queue instead of running during this call.
        note.post(new LayoutScaleTask(this, note, feng,
                scoreText,
                buttons));

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                restartPractice();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exitPractice();
            }
        });

        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // startButton is re-enabled before the result is replayed.
                startButton.setEnabled(true);
                reviewResult();
            }
        });
    }

    @Override
    protected void startTempoRepeat() {
        decreaseTempo(2);
        if (isLongPressing) {
            decreaseButton.postDelayed(tempoRepeatTask, 200);
        }
    }

    @Override
    protected void startPlusRepeat() {
        increaseTempo(2);
        if (isLongPressing) {
            decreaseButton.postDelayed(plusRepeatTask, 200);
        }
    }

    @Override
    protected boolean tryIncreaseTempo(View view) {
        if (practicing) {
            showToast("停止练习后才能改变速度");
            return false;
        }

        flashIcon(view);
        increaseTempo(1);
        return true;
    }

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

    @Override
    protected void increaseTempo(int add) {
        speed += add;

        if (speed < 30) {
            speed = 30;
        } else if (speed > 100) {
            speed = 100;
        }

        tempoText.setText(String.valueOf(speed));
        controller.setLabel(tempoText.getText());
    }

    @Override
    protected void decreaseTempo(int subtract) {
        speed -= subtract;

        if (speed < 30) {
            speed = 30;
        } else if (speed > 100) {
            speed = 100;
        }

        tempoText.setText(String.valueOf(speed));
        controller.setLabel(tempoText.getText());
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.FREESTYLE_BUBBLE_RISE;
    }

    @Override
    protected int getBackgroundColorResId() {
        // The background is a mipmap image resource.
        return R.mipmap.ziyoutanzou_hg;
    }

    @Override
    protected String getPlayModeName() {
        return "KeyboardBubbleRiseView_gdx";
    }
}
