package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zennolia.xsrmservice.PlayerListener;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.holy.hview.NewKeyBoardView;
import com.zennolia.xsrmservice.json.RealCfg;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.PhraseItem;
import com.zennolia.xsrmservice.render.Defaults;
import com.zennolia.xsrmservice.render.DisplayConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Help screen for scoring. The speed and player callbacks below are empty, so it can be registered
 * as either listener. On destroy it detaches itself from result delivery.
 */
public class ScoreHelpScreen extends PracticeView implements SpeedListener, PlayerListener {
    /** The start button's step (the solo, phrase and gdx pages start or stop their run there); the help screen has no run. */
    protected void onStartClicked(View view) {}
    /** The black-key button: PracticeView's toggle of the black-key colouring (clickSoundOn into DisplayConfig.selected, as VectorGroup reads it), shown on the button; the score is redrawn. */
    protected void switchBlackKeyDisplay() {
        toggleMetronome();
        if (clickSoundOn) {
            setViewOn(blackKeyButton);
        } else {
            setViewOff(blackKeyButton);
        }
        refreshScore();
    }
    /** The fingering button: PracticeView's toggle of the labels on the notes (element type 31, pedalOn), shown on the button; the score is redrawn. */
    protected void togglePitchMode() {
        togglePedal();
        if (pedalOn) {
            setViewOn(fingeringButton);
        } else {
            setViewOff(fingeringButton);
        }
        refreshScore();
    }
    /** The phrase page's hand mode changed (its hand button): the page filters its notes again. */
    protected void onHandModeChanged() {
    }
    /** A new run's result: started now, for this book and piece in the current hand mode (pages add their play mode). */
    protected void resetPracticeResult() {
        practiceResult = new XSRMPracticeResult();
        practiceResult.start_time = System.currentTimeMillis();
        practiceResult.book_id = bookId;
        practiceResult.piece_id = pieceId;
        practiceResult.hand_mode = handMode;
    }

    protected RealCfg config;
    // Shared by the solo and phrase pages: the score frame, the black-key and fingering buttons
    // (built when their show flag is on; nothing turns them off) and the result being filled
    protected View scoreBorder;
    protected ImageView blackKeyButton;
    protected ImageView fingeringButton;
    protected boolean showBlackKeyButton = true;
    protected boolean showFingeringButton = true;
    protected XSRMPracticeResult practiceResult;

    public ScoreHelpScreen(Activity activity) {
        super(activity);
    }


    @Override
    protected void layoutPracticeViews() {
        // Must run first, because every metric below multiplies the scale, scaleX or scaleY it
        // sets.
        computeScale();

        layoutMetrics.barHeight = getBaseHeight() * layoutMetrics.scale;
        // The bar is centred on the offset. At scale 1 this gives barHeight 90 and barTop 85 - 45
        // = 40.
        layoutMetrics.barTop = getTopOffsetRatio() * layoutMetrics.scaleY - layoutMetrics.barHeight / 2;

        layoutMetrics.horizontalMargin = 40 * layoutMetrics.scaleX;
        layoutMetrics.labelHeight = 30 * layoutMetrics.scaleY;
        layoutMetrics.labelGap = 15 * layoutMetrics.scaleY;
        layoutMetrics.textSize = 25 * layoutMetrics.scale;

        layoutMetrics.contentLeft = layoutMetrics.horizontalMargin;
        // The spacing is one and a half bar heights, which is 135 at scale 1.
        layoutMetrics.buttonSpacing = layoutMetrics.barHeight * 1.5;

        layoutMetrics.progressWidth = 240 * layoutMetrics.scaleX;
        // These are static scales against a 1920x1200 reference, so they affect every renderer. A
        // 960-wide screen gives unitScale 0.5.
        Defaults.unitScale = layoutMetrics.width / 1920.0;
        Defaults.heightRatio = layoutMetrics.height / 1200.0;
    }


    @Override
    protected void updatePopupMetrics() {
        // This is the same value layoutPracticeViews sets, so subclasses can override this method
        // alone to resize the progress bar.
        layoutMetrics.progressWidth =  240 * layoutMetrics.scaleX;
    }


    /**
     * Hands the judged run (practiceResult, its end time and scores filled) to the result delegate;
     * both pages post this only when a delegate is set (PhrasePracticeView2 called it reportResult).
     */
    protected void showPracticeResult() {
        resultDelegate.onPracticeResult(practiceResult);
    }

    /**
     * The bottom strip both pages lay out after the score: the keyboard across the given width, at the
     * height PracticeView.addKeyboardView gives its keyboard (129 units, 8 above the bottom edge).
     */
    protected void layoutBottomArea(int width, double scale) {
        Activity activity = getParentRef();
        if (activity == null) {
            return;
        }
        int height = (int) (129.0 * scale);
        keyboardView = new NewKeyBoardView(activity, width, height);
        keyboardView.setId(R.id.h_keyboard);
        keyboardView.layoutKeys();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = (int) (8.0 * scale);
        rootLayout.addView(keyboardView, params);
    }


    /**
     * Bar height in reference units before scaling. Subclasses override it.
     */
    protected double getBaseHeight() {
        return 90;
    }


    /**
     * Vertical position of the bar centre before scaleY is applied.
     */
    protected double getTopOffsetRatio(){
        return 85;
    }


    /**
     * show help dialog
     */
    protected void showHelpItems(String[] items) {
        // Shows one text row per entry of items in a modal dialog. It does nothing once the parent
        // activity is gone. An empty array still shows the version text and the spacer.
        Activity activity = getParentRef();
        if (activity == null) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(false);
        // The content is replaced only after show(), because showing builds the AlertDialog's own
        // layout, which would overwrite an earlier setContentView.
        dialog.show();
        Window window = dialog.getWindow();
        // A transparent window background leaves only the layout's own drawables visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.xs_dialog_help_score);
        WindowManager.LayoutParams params = window.getAttributes();

        RelativeLayout layout1 = (RelativeLayout) window.findViewById(R.id.layoutTop);
        // The window is not laid out yet, so UNSPECIFIED measuring is the only way to get the
        // natural size used for centring.
        layout1.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int width = layout1.getMeasuredWidth();
        int height = layout1.getMeasuredHeight();

        LinearLayout layout2 = (LinearLayout) window.findViewById(R.id.layoutMain);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout2.getLayoutParams();
        // Example: screen width 1920, measured width 1000 and rightMargin 40 give x = 480.
        params.x = (int)((layoutMetrics.width - width + lp.rightMargin) / 2.0);
        params.y = (int)((layoutMetrics.height - height - lp.topMargin) / 2.0);

        // With TOP|LEFT gravity, x and y are offsets from the top-left corner. Under the default
        // centre gravity they would be offsets from the centre.
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        window.setAttributes(params);

        final ImageButton btnOk = (ImageButton) window.findViewById(R.id.xs_btnOk);

        TextView tv = (TextView) window.findViewById(R.id.xs_tvSDKVer);
        tv.setText(XSRMService.getVersion());

        //设置对话框内容
        LinearLayout layoutItems = window.findViewById(R.id.layoutItems);
        for (int i = 0; i < items.length; i++) {
            View view = View.inflate(activity, R.layout.item_help_score, null);
            TextView tvDoc = view.findViewById(R.id.tvDoc);
            tvDoc.setText(items[i]);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(-1, -2);
            slp.bottomMargin = (int) (24 * layoutMetrics.scaleY);
            layoutItems.addView(view, slp);
        }

        // An empty spacer 100 x scaleY pixels tall is always appended after the last item.
        View view = new View(activity);
        layoutItems.addView(view, new LinearLayout.LayoutParams(-1, (int)(100*layoutMetrics.scaleY)));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    protected int getHelpBoarderResId() {
        return R.drawable.xs_help_score_border;
    }


    protected void loadConfig() throws IOException {
        // The file is "<lesson folder>/<pieceId>.cfg". config is cleared first, so a failed read
        // leaves it null rather than holding the previous piece's settings.
        String path = String.format(Locale.ROOT, "%s/%d.cfg", getLessonFolder(), pieceId);
        config = null;
        FileInputStream in = new FileInputStream(path);
        int len = in.available();
        byte[] data = new byte[len];
        in.read(data);
        in.close();

        String source = new String(data);

        Gson gson = new GsonBuilder().create();
        // Gson returns null for empty content, hence the null check below.
        config = gson.fromJson(source, RealCfg.class);

        if (config != null) {
            // The warning is shown when the config needs a newer service version than this build.
            // The config is kept either way.
            if (config.vn > XSRMService.getVersionNumber()) {
                int vn = config.vn;
                showVersionWarning();
            }
        }
    }


    protected void applyZoomConfig() {
        // Requires a loaded config. A ye of -1 keeps the current thresholds. Otherwise the low
        // threshold trails the high one by 0.1 and is clamped at 0, so ye 0.05 gives low 0.
        if (config.ye != -1) {
            Defaults.thresholdHigh = config.ye;
            Defaults.thresholdLow = Defaults.thresholdHigh - 0.1;
            if (Defaults.thresholdLow < 0) {
                Defaults.thresholdLow = 0;
            }
        }
    }


    @Override
    public void onDestroy() {
        XSRMService.removeResultListener(this);
        super.onDestroy();
    }


    @Override
    public void onSeekDone(long offset) {

    }


    @Override
    public void onSeek(long offset) {

    }


    @Override
    public void onPracticeResult(XSRMPracticeResult result) {

    }


    @Override
    public void onPracticeDone(XSRMPracticeResult result, List<PhraseItem> phraseItems, List<Frame> frames) {

    }


    @Override
    public void onError3(String desc) {

    }


    @Override
    public void onMessage(String msg) {

    }


    @Override
    public void onBufferLoaded(boolean flag) {

    }


    @Override
    public void onChannel(int count) {

    }


    @Override
    public void onCountChanged(int count) {

    }


    @Override
    public void onDuration(long msecond) {

    }


    @Override
    public void onStart() {

    }


    @Override
    public void onOffset(long offset) {

    }

    @Override
    public void onEnd(long offset) {

    }

    @Override
    public void onFinish() {

    }


    @Override
    public void onSlotStart(int i, long l) {

    }

    @Override
    public void onSlotStop(int i, long l) {

    }

    @Override
    public void onSlotUpdate(int i, int i1) {

    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {

    }

    @Override
    public void onRecordStart(long l) {

    }

    @Override
    public void onPcmOutput(short[] shorts, double v) {

    }

    @Override
    public void onPcmData(short[] shorts, double v) {

    }

    @Override
    public void onAudioChunk(AudioChunk audioChunk, double v) {

    }

    @Override
    public void onAudioFile(Frame frame, boolean b) {

    }


    @Override
    public void onNoteOff(boolean success, double total, long duration) {

    }
}
