/*
 * Practice screen for choosing a start and end note range on the score instead of playing it. Its
 * toolbar adds a reset button, a confirm button and a centred hint to the overlay. Tapping the
 * score marks notes, and updateRangeSelection turns the confirm button orange once a selection is
 * reported; reset clears the marks and the flag again. Confirming opens a query dialog whose OK
 * handler builds an XSRMPracticeResult with the selection flag, the start and end indices (or -1
 * for both) and the hand mode, submits it and exits. The action button exits straight away when no
 * end mark is set.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.holy.popupdialog.TipPopup;
import com.zennolia.xsrmservice.render.DisplayConfig;

@SuppressWarnings("unused")
public class RangePracticeView extends PracticeView2
{
    private TextView resetButton;
    private TextView confirmButton;
    private TextView hintView;
    private boolean rangeSelected = false;

    /**
     * Sets the base-class flags for this mode: touch on, no playback, no exit popup, no guide or
     * scroll lock, auto start on; allRoundsDone ends false because its later assignment wins.
     */
    public RangePracticeView(Activity activity)
    {
        super(activity);
        isFrozen = false;
        showPopupOnExit = false;
        isTouchEnabled = true;
        isPlayable = false;
        showGuide = false;
        useScrollLock = false;
        autoStart = true;
        isLooping = false;
        allRoundsDone = true;
        isNoteClickable = false;
        practiceFinished = false;
        isMuted = false;
        isDirty = false;
        allRoundsDone = false;
        isLoaded = false;
    }
    /**
     * The empty body never calls the base onResume, so the base resume logic does not run here.
     */
    @Override
    public void onResume()
    {
    }


    @Override
    protected void checkResourcesOnStart()
    {
        // The base resource check runs first, then the practice is set up.
        super.checkResourcesOnStart();
        this.onPracticeSetup();
    }
    @Override
    protected void onPracticeStart2()
    {
        // onViewPressed gets a null view here, as it also does from the reset button.
        View dummy = null;
        onViewPressed(dummy);
    }
    @Override
    protected void onActionClick(View view)
    {
        // With an end mark set, the user must confirm first; otherwise the view exits without
        // submitting a result.
        PracticeScoreView sv = (PracticeScoreView)scoreView;
        boolean hasSelection = sv.hasEndMark();
        if (hasSelection)
            showConfirmDialog();
        else
            exitPractice();
    }
    private void showConfirmDialog()
    {
        PracticeScoreView sv = (PracticeScoreView)scoreView;
        boolean hasSelection = sv.hasEndMark();
        // The message asks to confirm having no range by default and switches to confirming the
        // current range when an end mark exists.
        String msg = "是否确认不选择范围？";
        if (hasSelection)
            msg = "是否确认当前选择范围？";

        this.showQueryDialog(msg, true, "取消", new View.OnClickListener() {
            @Override public void onClick(View view) {
                RangePracticeView.this.dismissQueryDialog();
            }
        },"确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RangePracticeView.this.dismissQueryDialog();

                // hasEndMark is read again inside the handler, so the result reflects the marks
                // when OK is tapped, not when the dialog opened.
                PracticeScoreView sv = (PracticeScoreView)scoreView;

                PracticeView2 self = (PracticeView2)RangePracticeView.this;
                self.lastResult = new XSRMPracticeResult();
                self.lastResult.has_selection = sv.hasEndMark();
                if (self.lastResult.has_selection)
                {
                    // The marks' note indices count in the score's note list (allNotes), the list a
                    // task's start and end index count in, so they are stored as they are.
                    int b = sv.getStartBeatIndex();
                    self.lastResult.start_index = b;

                    b = sv.getEndBeatIndex();
                    self.lastResult.end_index = b;
                }
                else
                {
                    // -1 for both indices is how the result records that no range was chosen.
                    self.lastResult.start_index = -1;
                    self.lastResult.end_index = -1;
                }
                self.lastResult.hand_mode = self.handMode;
                // The result is submitted before exitPractice runs, and isExiting is cleared
                // between the two.
                self.submitResult();
                self.isExiting = false;
                RangePracticeView.this.exitPractice();
            }
        });
    }
    @Override
    protected void showTipPopup(String hint, int duration)
    {
        // Without a live parent activity no popup is created.
        Activity activity = getParentRef();
        if (activity == null)
            return;

        tipPopup = new TipPopup(activity, duration, getResources().getDrawable(R.drawable.r_ff844d_r90_90),hint);
        // Neither an outside tap nor Back dismisses the tip.
        tipPopup.setOutsideDismiss(false);
        tipPopup.setBackDismiss(false);
        tipPopup.setBackgroundColor(0);
        tipPopup.setGravity(Gravity.CENTER|Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        tipPopup.show();
    }
    @Override
    protected XSServiceEnums.PracticeMode getPlayMode()
    {
        return XSServiceEnums.PracticeMode.MUSIC_PERFORM_RANGE;
    }

    @Override
    protected String getPlayModeName()
    {
        return "MusicPerformRange";
    }

    @Override
    protected boolean isTempoEnabled()
    {
        return false;
    }
    @Override
    protected void buildToolBar(boolean hasUi)
    {
        // The base toolbar is built first, and the buttons below are added to its overlayView.
        super.buildToolBar(hasUi);

        Activity activity = getParentRef();
        if (activity == null)
            return;

        resetButton = new TextView(activity);
        RelativeLayout.LayoutParams p0 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p0.addRule(RelativeLayout.CENTER_VERTICAL);
        // Margins and paddings here are raw pixels, not dp.
        p0.setMargins(400,0,0,0);

        resetButton.setText("   重置   ");
        resetButton.setTextColor(Color.parseColor("#ffffff"));
        resetButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        resetButton.setPadding(40,20,40,20);
        resetButton.setBackgroundResource(R.drawable.r_ff844d_90);
        overlayView.addView(resetButton,p0);
        lineSprite.setVisibility(View.INVISIBLE);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset clears the selection and greys the confirm button, then repeats the start
                // press that onPracticeStart2 makes.
                RangePracticeView.this.onSelectPractice(view);
                View dummy = null;
                RangePracticeView.this.onViewPressed(dummy);
            }
        });

        confirmButton = new TextView(activity);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        p.setMargins(0,0,40,0);

        confirmButton.setText("确认范围");
        confirmButton.setTextColor(Color.parseColor("#ffffff"));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        overlayView.addView(confirmButton,p);
        confirmButton.setPadding(40,20,40,20);
        confirmButton.setBackgroundResource(R.drawable.r_d8d8d8_r90);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing until updateRangeSelection has reported a selection.
                if (rangeSelected)
                {RangePracticeView.this.showConfirmDialog();}
            }
        });

        // Create hint view
        hintView = new TextView(activity);
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        param1.addRule(RelativeLayout.CENTER_IN_PARENT);
        String hint = "点击琴谱选择开始/结束音符位置";
        hintView.setText(hint);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        hintView.setTextColor(Color.parseColor("#333333"));
        overlayView.addView(hintView,param1);

        // The global display mode takes this view's hand mode at build time, so setHandMode only
        // affects it if called before the toolbar is built.
        DisplayConfig.displayMode = handMode;
    }
    @Override
    protected void updateRangeSelection(boolean isSelect)
    {
        // A false argument leaves the flag and button as they are; only onSelectPractice resets
        // them.
        if (isSelect)
        {
            rangeSelected = true;
            confirmButton.setBackgroundResource(R.drawable.r_ff844d_90);
        }
    }
    @Override
    protected void onSelectPractice(View view)
    {
        PracticeScoreView sv = (PracticeScoreView)scoreView;
        sv.clearSelection();

        // After clearing, selection mode 0 is set, and the flag and grey background put the
        // confirm button back into its inactive state.
        setSelectionMode(0);
        rangeSelected = false;
        confirmButton.setBackgroundResource(R.drawable.r_d8d8d8_r90);
    }

    public void setHandMode(int handMode)
    {
        this.handMode = handMode;
    }
}
