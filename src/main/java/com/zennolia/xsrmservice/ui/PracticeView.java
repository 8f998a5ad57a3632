/*
 * An Android View used as the base of the practice pages: it builds its toolbar popups, download
 * progress box and dialogs into the RelativeLayout handed to attachTo, and keeps the state those
 * pieces share. Icons go through iconStateMap, where setIconWithStates records normal, pressed and
 * disabled resources that setViewOn, setViewOff, flashIcon and setViewDisabled later apply. Lesson
 * resources are checked by checkResourcesOnStart, which may start a ResourceDownloadTask whose
 * callbacks land in setProgress and onError2. Outgoing remote commands are stamped by fillCommand
 * and sent through XSRMService only when their tk is positive; incoming ones pass through
 * acceptBroadcast, commandQueue and drainCommandQueue. Many protected methods are empty or return
 * fixed values, so a page changes behaviour by overriding them.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.CalibrationSample;
import com.zennolia.xsrmservice.PracticeSession;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMPracticeResultDelegate;
import com.zennolia.xsrmservice.XSRMPracticeViewInterface;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.calibration.DelayCalibrator;
import com.zennolia.xsrmservice.holy.hview.NewKeyBoardView;
import com.zennolia.xsrmservice.holy.popupdialog.SelectHandModePopup;
import com.zennolia.xsrmservice.holy.popupdialog.ResourcesDownloadFailedPopup;
import com.zennolia.xsrmservice.holy.popupdialog.TipPopup;
import com.zennolia.xsrmservice.json.BCReleaseCmd;
import com.zennolia.xsrmservice.json.BCSetParamCmd;
import com.zennolia.xsrmservice.json.BCUnisonCmd;
import com.zennolia.xsrmservice.json.BZ;
import com.zennolia.xsrmservice.json.BroadcastCmd;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Region2;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.model.NoteLayout;
import com.zennolia.xsrmservice.network.NetworkUtils;
import com.zennolia.xsrmservice.playback.LocalPlaybackListener;
import com.zennolia.xsrmservice.render.Defaults;
import com.zennolia.xsrmservice.render.DisplayConfig;
import com.zennolia.xsrmservice.view.RoundCornerImageView;
import com.zennolia.xsrmservice.view.XSScoreHorizontalScrollView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;

/**
 * Although it is a View, its controls are added to rootLayout, the host layout passed to attachTo,
 * and to popups placed there; it also listens to the score scroll view's touches and scroll
 * changes, to resource download callbacks and to ScoreView events.
 */
public class PracticeView extends View
        implements XSRMPracticeViewInterface, View.OnTouchListener,
        ResourceDownloadTask.DownloadListener, XSScoreHorizontalScrollView.OnScrollChangedListener,
        ScoreView.ScoreListener {
    /** Stops the recognition a page runs (exitPractice stops it this way); PracticeScreen3 and PhrasePracticeView2 override it. */
    protected void stopRecognition() { XSRMService.stopRecognize(false); }
    /** Hearings a key must have before it counts on a microphone (PracticeHost, PhrasePracticeView2): the recognizer's duration floor for the key (ThresholdCurve.getLevel) per 1000, at least 1, as hostA reads it for PracticeHost. */
    protected int requiredFrameCount(int key) { return Math.max(1, (int) Math.ceil(new com.zennolia.xsrmservice.metrics.ThresholdCurve().getLevel(key) / 1000.0)); }

    /**
     * Static, so one value is shared by every practice view; the task posted by submitResult
     * copies it into each result's piece_len_ms when it runs.
     */
    public static long pieceLengthMs = 20000L;
    public static final int zeroIndex = 0;

    protected ImageView metronomeIcon;
    /**
     * Created by createHandModePopup and resized by relayoutHandModePopup; toggleHandModePopup and
     * toggleTempoPopup close each other's popup before opening their own, so at most one of the
     * two is open when they are used.
     */
    protected ScaleTransitionHelper handModePopup;
    protected ViewConfig helpIconStates;
    protected SelectHandModePopup changeHandModePopup;
    protected ViewConfig pitchIconStates;
    protected RecognitionToggle recogToggle;
    protected ImageView clickSoundIcon;
    /**
     * When non-null, its leftIcon, bothIcon and rightIcon configs replace the default popup button
     * resources, its textColor replaces the default label colour in the popup opened below the
     * anchor, and updateHandModeUi shows the chosen config's colIndex resource on handModeIcon.
     */
    protected TaskStats handModeIconSet;
    protected ImageView handModeIcon;
    protected TextView handModeLabel;
    protected ImageView pedalIcon;
    protected ImageView pitchToggleIcon;
    protected ImageView sideIcon;
    protected ImageView leftHandButton;
    protected ViewConfig sideIconConfig;
    protected TextView leftHandLabel;
    ImageView rotateIcon2;
    protected ImageView decreaseButton;
    protected ImageView bothHandsButton;
    RoundCornerImageView cornerIcon;
    protected TextView tempoText;
    protected TextView bothHandsLabel;
    int stepCount;
    protected ImageView increaseButton;
    protected ImageView rightHandButton;
    TextView bottomHintText;
    float viewScale;
    protected TextView rightHandLabel;
    RelativeLayout buttonPanel;
    /**
     * Receives the results posted by submitResult and the action posted by confirmMessage;
     * onDestroy sets it to null.
     */
    protected XSRMPracticeResultDelegate resultDelegate;
    protected ScoreView scoreView;
    protected XSRMPracticeResult currentResult;
    /**
     * Set in onDataLoaded from the score view's visibleNotes.
     */
    protected List<Criteria> noteList;
    protected String nextAction;
    protected ViewConfig iconConfig;
    /** Progress bar look: background drawable, fill drawable, label colour. */
    protected IntTriple progressStyle;
    protected boolean practiceFinished;
    protected List<NoteLayout> mainRanges;
    protected String titleText;
    protected ImageView fdButton;
    boolean verified;
    protected TipPopup tipPopup;
    /**
     * Volatile flags; onDataLoaded calls onLessonReady only when resultReady is already true by
     * the time it sets dataReady.
     */
    volatile boolean resultReady;
    volatile boolean dataReady;
    /**
     * The version-check task started by startVersionCheck; isDownloadingResources and cancelVerify
     * look at it only while verifying is true.
     */
    protected ResourceDownloadTask verifyTask;
    boolean bufferReady;
    PracticeSession practiceSession;
    protected AlertDialog queryDialog;
    protected double tempoScale;
    protected List<BZ> barInfos;
    protected AlertDialog messageDialog;
    protected Button saveButton;
    protected boolean unisonActive;
    /**
     * isUnisonActive reports true only while unisonActive is set and this count is 0.
     */
    protected int unisonCount;
    LinearLayout downloadLayout;
    /**
     * Stamped with the wall-clock time only while it is still 0, on a unison press whose command
     * is sent; getOnlineNumber measures how old each entry of onlineTimestamps is against it.
     */
    protected long onlineBaseTime;
    TextView downloadStatusText;
    protected Timer refreshTimer;
    ProgressBar downloadProgress;
    protected int pendingIndex;
    protected int layoutId;
    int pendingOffset;
    protected boolean practiceActive;
    Toast toastMessage;
    /**
     * Host layout taken in attachTo; the popups, scroll view, download box, keyboard view and help
     * icon built here are added to it.
     */
    protected RelativeLayout rootLayout;
    protected LocalPlaybackListener dispatchListener;
    protected ImageView playIcon;
    /**
     * While it is below 1.0, acceptBroadcast queues every incoming command instead of dispatching
     * it.
     */
    protected double speedFactor;
    int roundCount;
    int pendingCount;
    protected PopupStyle popupStyle;
    double marginRatio;
    protected ImageView recogButton;
    double sideRatio;
    /**
     * Must be set and laid out before addKeyboardView's delayed task runs, since that task reads
     * its top, height and left directly.
     */
    protected View anchorView;
    double topRatio;
    protected XSScoreHorizontalScrollView scrollView;
    double bottomRatio;
    protected LinearLayout scrollContent;
    AlertDialog helpDialog;
    /**
     * True only when initPractice got positive first and second arguments; checkResourcesOnStart
     * checks resources only for a valid lesson.
     */
    protected boolean lessonValid;
    protected int bookId;
    protected int pieceId;
    /**
     * Optional extra folder level: getLessonFolder appends it when non-empty, and
     * startVersionCheck passes it as the task's extraDir.
     */
    protected String lessonSuffix;
    /**
     * Set by a long click on a tempo button and cleared by that button's ACTION_UP or
     * ACTION_CANCEL; startTempoRepeat and startPlusRepeat stop rescheduling themselves once it is
     * false.
     */
    volatile boolean longPressing;
    protected int phraseCount;
    RelativeLayout controlPanel;
    protected ImageView pitchIcon;
    /**
     * Created by addKeyboardView; refreshActiveKeys returns at once while it is null.
     */
    protected PianoKeyboardView noteDisplay;
    ImageView rotateIcon;
    protected boolean showHints;
    protected NewKeyBoardView keyboardView;
    TextView tempoLabel;
    protected RelativeLayout controlLayout;
    protected ScaleTransitionHelper tempoPopup;
    protected ImageView metronomeEnableIcon;
    protected ImageView pitchModeIcon;
    TextView hintLabel;
    /**
     * Shared sizes: attachTo writes width and height, computeScale derives the scale factors,
     * layoutPracticeViews the bar and label sizes, and addHelpIcon advances cursorX as it places
     * icons from left to right.
     */
    protected LayoutMetrics layoutMetrics = new LayoutMetrics();
    /**
     * Views shown or hidden together by setPrimaryViewsVisible, fdButton among them once
     * addHelpIcon runs; secondaryViews works the same way through setSecondaryViewsVisible.
     */
    List<View> primaryViews = new ArrayList<>();
    List<View> secondaryViews = new ArrayList<>();
    /**
     * When false, onTouch consumes every touch on the score scroll view, so it cannot be scrolled
     * by hand; setScoreSrollable changes it.
     */
    private boolean scrollable = true;
    protected int startIndex = 0;
    /**
     * After each stop, completion, error or failed start in toggleAudioPlayback the player is
     * released and replaced by a new one, because a released MediaPlayer cannot be used again;
     * onDestroy releases it without replacing it.
     */
    protected MediaPlayer player = new MediaPlayer();
    /**
     * Rebuilt by refreshActiveKeys on each call and copied into the keyboard view's pressedKeys.
     */
    protected List<Integer> activeKeys = new ArrayList<>();
    protected Set<Integer> pressedKeys = new HashSet<>();
    protected Set<Integer> selectedKeys = new HashSet<>();
    protected boolean metronomeOn = false;
    protected boolean clickSoundOn = false;
    protected boolean pedalOn = false;
    protected boolean playingAudio = false;
    protected int pitchStatus = 0;
    double playbackRate = 0.0;
    int trackCount = 1;
    int chordCount = 0;
    boolean cancelled = false;
    long lastTapTime = 0L;
    double lastRatio = -1.0;
    /**
     * The tempo shown in tempoText and, when syncTempoLabel is set, tempoLabel; increaseTempo and
     * decreaseTempo keep it within minTempo..maxTempo, 30 to 120 by default. The tempo popup's
     * label starts at the same 56.
     */
    int tempoValue = 56;
    int maxTempo = 120;
    int minTempo = 30;
    /**
     * A bit mask: bit 1 takes the criteria's primary part and bit 2 its secondary part in
     * refreshActiveKeys, and selectRightHand, selectLeftHand and selectBothHands store 1, 2 and 3.
     */
    protected int handMode = 3;
    /**
     * The modes the lesson allows, in the same bits; updateHandModeUi intersects it with handMode,
     * and onHandModeClicked refuses to open the popup when it is exactly 1 or 2.
     */
    protected int supportedHandMode = 3;
    protected int practiceSeconds = 0;
    /**
     * Maps each icon view to {normal, pressed, disabled} resource ids as registered by
     * setIconWithStates; views missing from the map are ignored by setViewOn, setViewOff,
     * flashIcon and setViewDisabled.
     */
    protected HashMap<View, int[]> iconStateMap = new HashMap<>();
    protected boolean verifying = false;
    protected Set<String> supportedExtensions = new HashSet<>();
    List<View> extraViews = new ArrayList<>();
    /**
     * Stays -1 unless the constructor recognises the display rotation; onConfigurationChanged then
     * follows the system orientation.
     */
    protected int orientation = -1;
    /**
     * Replaced by the text of every showToast call.
     */
    protected String lastMessage = "检测到练习速度与暂停前不同，从头开始练习";
    protected boolean dialogEnabled = true;
    protected boolean highlightEnabled = false;
    protected boolean hideId31 = false;
    protected boolean syncTempoLabel = false;
    protected boolean handModeEnabled = false;
    protected boolean altModeEnabled = false;
    protected boolean mixedMode = false;
    protected boolean bothHandsOnly = false;
    protected boolean showQueryIcon = false;
    protected boolean showHelpIcon = false;
    protected boolean layoutReady = true;
    protected boolean showPendingMessage = false;
    protected boolean playbackEnabled = false;
    /**
     * When true, exitPractice finishes the host activity.
     */
    protected boolean finishOnExit = true;
    /**
     * The double-brace initializer is an anonymous ViewConfig subclass whose instance block sets
     * rowIndex to the normal and colIndex to the pressed resource, the order in which
     * setIconWithStates(View, ViewConfig) passes them on; groupIndex is not set here.
     * lightIconConfig is built the same way.
     */
    protected ViewConfig backIconConfig = new ViewConfig() {
        {
            rowIndex = R.mipmap.lx_icon_back_nor;
            colIndex = R.mipmap.lx_icon_back_sel;
        }
    };
    protected ViewConfig lightIconConfig = new ViewConfig() {
        {
            rowIndex = R.mipmap.sdk_icon_light_off;
            colIndex = R.mipmap.sdk_icon_light_on;
        }
    };
    protected boolean practiceMode = false;
    int notifyBg = R.drawable.xs_roundcorner_notify;
    /**
     * Background resource given to the download-failure popup by showDownloadFailedPopup.
     */
    protected int failedBgRes = R.drawable.resources_download_failed_dialog_bg;
    protected boolean suppressRange = false;
    protected int requestedHandMode = 0;
    protected int subMode = 0;
    protected int fdaIconRes = R.mipmap.sdk_icon_fda;
    /**
     * Incoming broadcast commands waiting to be dispatched in arrival order; acceptBroadcast
     * appends and drainCommandQueue removes the head and schedules the next.
     */
    protected LinkedList<BroadcastCmd> commandQueue = new LinkedList<>();
    /**
     * Held weakly so this view does not keep the activity from being collected; getParentRef
     * resolves it.
     */
    protected WeakReference<Activity> activityRef;
    Animation rotateDownAnim;
    Animation rotateUpAnim;
    /**
     * Filled by the constructor from shared preferences: onlineTimestamps has totalNum slots, one
     * per number markOnline accepts.
     */
    protected int totalNum;
    protected long[] onlineTimestamps;
    protected int onlineLimit;
    protected int onlineWindowMs;

    /**
     * Closes the popup if it is open. Otherwise it first closes an open tempo popup through
     * toggleTempoPopup, so that popup's arrow turns back and onPopupHidden runs, and then plays
     * the hand-mode popup's show animation.
     */
    protected void toggleHandModePopup() {
        if (handModePopup.isShowing()) {
            handModePopup.hide();
            return;
        }
        if (tempoPopup != null && tempoPopup.isShowing()) {
            toggleTempoPopup();
        }
        handModePopup.layout.startAnimation(handModePopup.showAnimation);
    }

    /**
     * Flips clickSoundOn and shows its on or off icon through iconStateMap.
     */
    protected void toggleMetronome() {
        clickSoundOn = !clickSoundOn;
        if (clickSoundOn) {
            setViewOn(clickSoundIcon);
        } else {
            setViewOff(clickSoundIcon);
        }
        // DisplayConfig.selected is static and follows clickSoundOn from here;
        // onDisplayOptionsChanged is the empty hook a page uses to redraw with it.
        DisplayConfig.selected = clickSoundOn;
        onDisplayOptionsChanged();
    }

    /**
     * Hiding turns rotateIcon from 180 to 360 degrees and calls onPopupHidden. Showing closes the
     * hand-mode popup first and is refused with a toast unless isPlaybackMode is true, which it is
     * not in this class; otherwise rotateIcon turns from 0 to 180 degrees and stays there because
     * rotateDownAnim fills after.
     */
    protected void toggleTempoPopup() {
        if (tempoPopup.isShowing()) {
            rotateIcon.startAnimation(rotateUpAnim);
            tempoPopup.hide();
            onPopupHidden(tempoPopup);
        } else {
            if (handModePopup != null && handModePopup.isShowing()) {
                toggleHandModePopup();
            }
            if (!isPlaybackMode()) {
                showToast(getTempoChangeHint());
                return;
            }
            rotateIcon.startAnimation(rotateDownAnim);
            tempoPopup.layout.startAnimation(tempoPopup.showAnimation);
        }
    }

    /**
     * Checks connectivity before a download: with no network it reports the failure through
     * onError2 and returns; otherwise it warns by toast when the active network is not Wi-Fi and
     * calls onNetworkUnavailable, which is empty here.
     */
    public void startDownloadCheck() {
        Activity activity = getParentRef();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            String detail = "";
            onError2("似乎已断开与互联网的连接", detail, "");
            return;
        }
        boolean isWifi = false;
        if (activity != null) {
            NetworkInfo type = ((ConnectivityManager)
                    activity.getSystemService("connectivity")).getActiveNetworkInfo();
            if (type != null && type.getType() == ConnectivityManager.TYPE_WIFI) {
                isWifi = true;
            }
        }
        if (!isWifi) {
            String detail2 = "正在使用非wifi下载...";
            showToast(detail2);
        }
        onNetworkUnavailable();
    }

    /**
     * Registers the three resources of a ViewConfig: rowIndex as normal, colIndex as pressed and
     * groupIndex as disabled, with -1 turned into 0, which setViewDisabled reads as having no
     * disabled image. A value below -1 is passed on unchanged here, while setIconWithStatesClamped
     * maps every negative value to 0.
     */
    protected void setIconWithStates(View icon, ViewConfig config) {
        if (config.groupIndex == -1) {
            setIconWithStates(icon, config.rowIndex, config.colIndex, 0);
        } else {
            setIconWithStates(icon, config.rowIndex, config.colIndex, config.groupIndex);
        }
    }

    protected void setIconWithStatesClamped(View icon, ViewConfig config) {
        if (config.groupIndex <= -1) {
            setIconWithStates(icon, config.rowIndex, config.colIndex, 0);
        } else {
            setIconWithStates(icon, config.rowIndex, config.colIndex, config.groupIndex);
        }
    }

    /**
     * Shows the download-failure popup on the live activity, or nothing when getParentRef is null.
     * str4 is appended to str3 only when non-empty, so onError2's call yields its message followed
     * by the fixed suffix; the confirm button gets an ExitPracticeClickListener bound to this view
     * and activity.
     */
    protected void showDownloadFailedPopup(String str2, String str3, String str4) {
        Activity activity = getParentRef();
        if (activity != null) {
            ResourcesDownloadFailedPopup resourcesDownloadFailedPopup = new ResourcesDownloadFailedPopup(activity);
            resourcesDownloadFailedPopup.f(17);
            resourcesDownloadFailedPopup.getBackgroundLayout().setBackgroundResource(this.failedBgRes);
            resourcesDownloadFailedPopup.setTitle(str2);
            if (str4 != null && str4.length() > 0) {
                str3 = str3 + str4;
            }
            resourcesDownloadFailedPopup.setMessage(str3);
            resourcesDownloadFailedPopup.getSureView().setOnClickListener(new ExitPracticeClickListener(this, activity));
            resourcesDownloadFailedPopup.a(false);
            resourcesDownloadFailedPopup.w();
        }
    }

    /**
     * Stops recognition through the overridable stopRecognition, ends the service session,
     * finishes the activity when finishOnExit is set, and then, if unison is active, sends a
     * release command and switches DelayCalibrator off.
     */
    @Override
    public void exitPractice() {
        stopRecognition();
        XSRMService.endSession();
        if (finishOnExit) {
            Activity p = getParentRef();
            if (p != null) {
                p.finish();
            }
        }
        // The release command is sent only when fillCommand produced a positive tk, but
        // unisonActive and DelayCalibrator's flag are cleared either way.
        if (this.unisonActive) {
            BroadcastCmd bc = new BCReleaseCmd();
            fillCommand(bc);
            if (bc.tk > 0) {
                XSRMService.sendBroadcastCmd(bc, 0);
            }
            DelayCalibrator.getInstance().active = false;
            unisonActive = false;
        }
    }

    /**
     * Each sender fills a BCSetParamCmd through fillCommand and drops it when tk is 0 or negative;
     * this one copies chordCount into cc and trackCount into tc.
     */
    protected void sendTrackParams() {
        BCSetParamCmd cmd = new BCSetParamCmd();
        fillCommand(cmd);
        if (cmd.tk <= 0) {
            return;
        }
        cmd.cc = chordCount;
        cmd.tc = trackCount;
        XSRMService.sendBroadcastCmd(cmd, 0);
    }

    /**
     * The filling step is the fillSetParamCmd hook, empty in this class, so a page decides which
     * fields carry values.
     */
    protected void sendSetParams() {
        BCSetParamCmd cmd = new BCSetParamCmd();
        fillCommand(cmd);
        if (cmd.tk > 0) {
            fillSetParamCmd(cmd);
            XSRMService.sendBroadcastCmd(cmd, 0);
        }
    }

    /**
     * Puts tempoValue in tp and sets bg, mt and lt to -1 before sending.
     */
    protected void sendTempoParam() {
        BCSetParamCmd cmd = new BCSetParamCmd();
        fillCommand(cmd);
        if (cmd.tk <= 0) {
            return;
        }
        cmd.bg = -1;
        cmd.mt = -1;
        cmd.tp = tempoValue;
        cmd.lt = -1.0;
        XSRMService.sendBroadcastCmd(cmd, 0);
    }

    /**
     * Flips pedalOn; on removes id 31 from the static DisplayConfig.hiddenIds and off adds it
     * back, then onDisplayOptionsChanged lets the page redraw. attachTo sets the same id from
     * hideId31.
     */
    protected void togglePedal() {
        pedalOn = !pedalOn;
        if (pedalOn) {
            setViewOn(pedalIcon);
        } else {
            setViewOff(pedalIcon);
        }
        if (pedalOn) {
            DisplayConfig.hiddenIds.remove(31);
        } else {
            DisplayConfig.hiddenIds.add(31);
        }
        onDisplayOptionsChanged();
    }

    /**
     * Derives bar and label sizes from the scales computeScale has just produced, then the static
     * Defaults ratios against a 1920 by 1200 reference. Example in landscape at 1920x1200 with
     * getDpiScale 1: scaleX = 1920/1334 ≈ 1.439, scaleY = 1.6 and scale ≈ 1.439, so barHeight ≈
     * 129.5, barTopOffset = 136 − 64.8 ≈ 71.2 and sideMargin = 72 × 1.439 ≈ 103.6.
     */
    protected void layoutPracticeViews() {
        computeScale();
        double heightScale;
        // Portrait uses 750 by 1334 design units: at 750x1334 both scales are 1, so barHeight is
        // 79.2, barTopOffset 39.6, labelHeight 35.2, labelGap 14.08 and textSize 24.64.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            LayoutMetrics m = layoutMetrics;
            double barHeight = m.barHeight = m.scale * 79.2;
            double scaleY = m.scaleY;
            m.barTopOffset = 39.6 * scaleY;
            double sideMargin = m.sideMargin = m.scaleX * 31.68;
            m.labelHeight = 35.2 * scaleY;
            m.labelGap = 14.08 * scaleY;
            m.textSize = scaleY * 24.64;
            m.leftMargin = sideMargin;
            // enlargedBarHeight is 1.4 times barHeight in both orientations.
            m.enlargedBarHeight = barHeight * 1.4;
            Defaults.widthRatio = m.width / 1920.0;
            heightScale = m.height;
        } else {
            LayoutMetrics m = layoutMetrics;
            double barHeight = m.barHeight = m.scale * 90.0;
            m.barTopOffset = m.scaleY * 85.0 - barHeight / 2.0;
            // getLandScapeSideMarginBaseSize returns 72 here; a page can override it to change the
            // landscape side margin.
            double baseSize = getLandScapeSideMarginBaseSize();
            m.sideMargin = baseSize * m.scaleX;
            double scaleY = m.scaleY;
            m.labelHeight = 40.0 * scaleY;
            m.labelGap = 16.0 * scaleY;
            m.textSize = scaleY * 28.0;
            m.leftMargin = m.sideMargin;
            m.enlargedBarHeight = m.barHeight * 1.4;
            Defaults.widthRatio = m.width / 1920.0;
            heightScale = m.height;
        }
        // Defaults.heightRatio is 1 at a height of 1200 and 0.5 at 600.
        Defaults.heightRatio = heightScale / 1200.0;
        // Must follow the bar sizes, because updatePopupMetrics reads barHeight.
        updatePopupMetrics();
        LayoutMetrics m = layoutMetrics;
        int barTotal = (int) (m.barHeight + m.barTopOffset + m.labelHeight + m.labelGap);
        int padding = (int) (m.leftMargin + m.cursorX);
        Activity activity = getParentRef();
        RelativeLayout barLayout = new RelativeLayout(activity);
        barLayout.setBackgroundColor(Color.BLUE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, barTotal);
        barLayout.setPadding(padding, 0, padding, 0);
        barLayout.setLayoutParams(params);
        barLayout.setId(9);
    }

    /**
     * Selects the ranges startRange..endRange, given as indexes into getMainRanges, on the
     * PracticeScoreView. Both indexes must lie inside that list or nothing happens. Selection mode
     * is 1 while the points are set and falls back to 0 when they cannot be.
     */
    protected void selectRange(int book, int piece, int startRange, int endRange) {
        List<NoteLayout> ranges = getMainRanges();
        if (ranges == null) {
            return;
        }
        int size = ranges.size();
        if (startRange >= 0 && startRange < size && endRange >= 0 && endRange < size) {
            // Only the x positions are taken from the main ranges; the other-lesson path below
            // matches them against this score's noteRanges by position.
            double startPos = ranges.get(startRange).startX;
            double endPos = ranges.get(endRange).endX;
            PracticeScoreView view = (PracticeScoreView) scoreView;
            setSelectionMode(1);
            boolean selected;
            // When the command names another book or piece the indexes do not describe this score,
            // so the ranges are found by position. Example: startPos 300.0 becomes pos 300.001,
            // which picks the range with startX ≤ 300.001 < endX, say index 4 covering 300..420.
            if (bookId != book || pieceId != piece) {
                // Ranges of another lesson: locate them by position in this score
                int count = view.noteRanges.size();
                double pos = startPos + 0.001;
                int index = 0;
                NoteLayout first;
                // Linear search for the first range containing pos; first stays null when none
                // does.
                while (true) {
                    if (index >= count) {
                        first = null;
                        break;
                    }
                    first = view.noteRanges.get(index);
                    if (pos >= first.startX && pos < first.endX) {
                        break;
                    }
                    index++;
                }
                NoteLayout last;
                // The labelled block searches from the first range onward for one whose extent,
                // widened by 0.001 on each side, contains endPos; with endPos 720 a range 600..720
                // matches. Leaving the loop without a match, or having no first range, sets index
                // to -1 and last to null.
                search: {
                    if (first != null) {
                        for (; index < count; index++) {
                            last = view.noteRanges.get(index);
                            if (endPos + 0.001 > last.startX && endPos - 0.001 <= last.endX) {
                                break search;
                            }
                        }
                    }
                    index = -1;
                    last = null;
                }
                if (first == null || last == null) {
                    selected = false;
                } else {
                    // currentRangeIndex (the range seeks start from) is the end range before the
                    // points are set.
                    view.currentRangeIndex = index;
                    // Each point is set at its exact x position, pos for the start and endPos for
                    // the end, and each is reported to the view's listener the way a tap on the
                    // score would be.
                    view.setRangePointAt(first, first.lineIndex, pos);
                    ScoreView.ScoreListener listener = view.listener;
                    if (listener != null) {
                        double total = view.tempoFactor;
                        // As ScoreView reports a tapped range: times over tempoFactor (10 s at 2 is 5 s).
                        listener.onRangeSeek(first.startTime / total, first.endTime / total);
                    }
                    view.setRangePointAt(last, last.lineIndex, endPos);
                    ScoreView.ScoreListener listener1 = view.listener;
                    if (listener1 != null) {
                        double total = view.tempoFactor;
                        listener1.onRangeSeek(last.startTime / total, last.endTime / total);
                    }
                    selected = true;
                }
            } else {
                // In the same lesson the end must be strictly after the start: equal indexes
                // select nothing and the mode drops back to 0.
                if (startRange >= endRange) {
                    selected = false;
                } else {
                    int count = view.noteRanges.size();
                    // The indexes are checked again against the view's own noteRanges, which need
                    // not be the same list as the main ranges.
                    if (startRange < 0 || startRange >= count || endRange < 0 || endRange >= count) {
                        selected = false;
                    } else {
                        NoteLayout first = view.noteRanges.get(startRange);
                        NoteLayout last = view.noteRanges.get(endRange);
                        view.currentRangeIndex = endRange;
                        // seekToRange reports success per point; a point that fails is not
                        // announced to the listener, yet selected still becomes true.
                        if (view.seekToRange(first, first.lineIndex)) {
                            ScoreView.ScoreListener listener = view.listener;
                            if (listener != null) {
                                double total = view.tempoFactor;
                                listener.onRangeSeek(first.startTime / total, first.endTime / total);
                            }
                        }
                        if (view.seekToRange(last, last.lineIndex)) {
                            ScoreView.ScoreListener listener = view.listener;
                            if (listener != null) {
                                double total = view.tempoFactor;
                                listener.onRangeSeek(last.startTime / total, last.endTime / total);
                            }
                        }
                        selected = true;
                    }
                }
            }
            // Any failed selection leaves mode 0 rather than the 1 set above.
            if (!selected) {
                setSelectionMode(0);
            }
        }
    }

    /**
     * Builds the left, both and right hand popup as a RelativeLayout added to rootLayout and
     * hidden at the end. It is 4.667 button sizes wide and 2.182 tall; the buttons sit at 0.4,
     * 1.833 and 3.267 button sizes from the left, leaving 0.4 on each side. Example with
     * buttonSize 60: 280 by 130 px, buttons at 24, 110 and 196 px.
     */
    protected void createHandModePopup(Activity activity, double centerX, double anchorY, double buttonSize,
            boolean showBelow) {
        ScaleTransitionHelper popup = new ScaleTransitionHelper(showBelow);
        handModePopup = popup;
        LayoutMetrics metrics = layoutMetrics;
        double labelGap = metrics.labelGap;
        double popupScale = metrics.toolbarScale;
        // Label height and text size are multiplied by toolbarScale, so popup text follows the
        // toolbar's scale rather than the raw layout metrics.
        double labelHeight = metrics.labelHeight * popupScale;
        double labelTextSize = metrics.textSize * popupScale;
        double popupWidth = 4.666666666666667 * buttonSize;
        double popupHeight = buttonSize * 2.1823333333333332;
        double scaledGap = labelGap * popupScale;
        // showBelow puts the popup's top at anchorY with the buttons 0.467 button sizes down;
        // otherwise the popup's bottom is at anchorY and the buttons sit 0.25 sizes down.
        if (showBelow) {
            popup.layout = new RelativeLayout(activity);
            handModePopup.layout.setBackgroundResource(R.mipmap.popup_img_bg);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) popupWidth, (int) popupHeight);
            params.leftMargin = (int) (centerX - popupWidth / 2.0);
            params.topMargin = (int) anchorY;
            rootLayout.addView(handModePopup.layout, params);
            // Starts fully transparent; toggleHandModePopup brings it in with showAnimation.
            handModePopup.layout.setAlpha(0.0F);
            double buttonTop = 0.4666666666666667 * buttonSize;
            double firstOffset = buttonSize * 0.4;
            double spacing = buttonSize * 1.4333333333333333;
            int textColor = Color.rgb(146, 154, 247);
            TaskStats iconSet = handModeIconSet;
            if (iconSet != null) {
                textColor = iconSet.textColor;
            }
            // firstOffset − spacing + spacing leaves the first button at 0.4 button sizes; each
            // later button adds one spacing of 1.433 sizes.
            double left = firstOffset - spacing;
            ImageView leftView = new ImageView(activity);
            leftHandButton = leftView;
            if (handModeIconSet != null) {
                setIconWithStates(leftView, handModeIconSet.leftIcon);
            } else {
                setIconWithStates(leftView, R.mipmap.popup_btn_left_nor, R.mipmap.popup_btn_left_sel, 0);
            }
            leftHandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectLeftHand();
                }
            });
            double leftPos = left + spacing;
            int buttonPx = (int) buttonSize;
            RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(buttonPx, buttonPx);
            leftParams.leftMargin = (int) leftPos;
            int top = (int) buttonTop;
            leftParams.topMargin = top;
            handModePopup.layout.addView(leftHandButton, leftParams);
            leftHandLabel = new TextView(activity);
            leftHandLabel.setText("左手");
            // Sizes are truncated to whole pixels, and setTextSize with unit 0 reads them as raw
            // pixels (TypedValue.COMPLEX_UNIT_PX).
            float textSize = (int) labelTextSize;
            leftHandLabel.setTextSize(0, textSize);
            leftHandLabel.setTextColor(textColor);
            leftHandLabel.setGravity(17);
            int labelPx = (int) labelHeight;
            RelativeLayout.LayoutParams leftLabelParams = new RelativeLayout.LayoutParams(buttonPx, labelPx);
            leftLabelParams.leftMargin = leftParams.leftMargin;
            int leftTop = leftParams.topMargin;
            double halfGap = scaledGap / 2.0;
            // Each label sits under its button, buttonSize plus half the scaled label gap below
            // the button's top, and has the button's width.
            leftLabelParams.topMargin = (int) (leftTop + buttonSize + halfGap);
            handModePopup.layout.addView(leftHandLabel, leftLabelParams);
            ImageView bothView = new ImageView(activity);
            bothHandsButton = bothView;
            if (handModeIconSet != null) {
                setIconWithStates(bothView, handModeIconSet.bothIcon);
            } else {
                setIconWithStates(bothView, R.mipmap.popup_btn_both_nor, R.mipmap.popup_btn_both_sel, 0);
            }
            bothHandsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectBothHands();
                }
            });
            double bothPos = leftPos + spacing;
            RelativeLayout.LayoutParams bothParams = new RelativeLayout.LayoutParams(buttonPx, buttonPx);
            bothParams.leftMargin = (int) bothPos;
            bothParams.topMargin = top;
            handModePopup.layout.addView(bothHandsButton, bothParams);
            bothHandsLabel = new TextView(activity);
            bothHandsLabel.setText("合手");
            bothHandsLabel.setTextSize(0, textSize);
            bothHandsLabel.setTextColor(textColor);
            bothHandsLabel.setGravity(17);
            RelativeLayout.LayoutParams bothLabelParams = new RelativeLayout.LayoutParams(buttonPx, labelPx);
            bothLabelParams.leftMargin = bothParams.leftMargin;
            bothLabelParams.topMargin = (int) (bothParams.topMargin + buttonSize + halfGap);
            handModePopup.layout.addView(bothHandsLabel, bothLabelParams);
            ImageView rightView = new ImageView(activity);
            rightHandButton = rightView;
            if (handModeIconSet != null) {
                setIconWithStates(rightView, handModeIconSet.rightIcon);
            } else {
                setIconWithStates(rightView, R.mipmap.popup_btn_right_nor, R.mipmap.popup_btn_right_sel, 0);
            }
            rightHandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectRightHand();
                }
            });
            RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(buttonPx, buttonPx);
            rightParams.leftMargin = (int) (bothPos + spacing);
            rightParams.topMargin = top;
            handModePopup.layout.addView(rightHandButton, rightParams);
            rightHandLabel = new TextView(activity);
            rightHandLabel.setText("右手");
            rightHandLabel.setTextSize(0, textSize);
            rightHandLabel.setTextColor(textColor);
            rightHandLabel.setGravity(17);
            RelativeLayout.LayoutParams rightLabelParams = new RelativeLayout.LayoutParams(buttonPx, labelPx);
            rightLabelParams.leftMargin = rightParams.leftMargin;
            rightLabelParams.topMargin = (int) (rightParams.topMargin + buttonSize + halfGap);
            handModePopup.layout.addView(rightHandLabel, rightLabelParams);
        } else {
            // Same layout as the branch above; only the background, the popup's top (anchorY minus
            // its height) and the button top differ, and the labels use the default colour.
            popup.layout = new RelativeLayout(activity);
            handModePopup.layout.setBackgroundResource(R.mipmap.popup_img_down_bg);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) popupWidth, (int) popupHeight);
            params.leftMargin = (int) (centerX - popupWidth / 2.0);
            params.topMargin = (int) (anchorY - popupHeight);
            rootLayout.addView(handModePopup.layout, params);
            handModePopup.layout.setAlpha(0.0F);
            double buttonTop = 0.25 * buttonSize;
            double spacing = buttonSize * 1.4333333333333333;
            int textColor = Color.rgb(146, 154, 247);
            double left = buttonSize * 0.4 - spacing;
            ImageView leftView = leftHandButton = new ImageView(activity);
            if (handModeIconSet != null) {
                setIconWithStates(leftView, handModeIconSet.leftIcon);
            } else {
                setIconWithStates(leftView, R.mipmap.popup_btn_left_nor, R.mipmap.popup_btn_left_sel, 0);
            }
            leftHandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectLeftHand();
                }
            });
            double leftPos = left + spacing;
            int buttonPx = (int) buttonSize;
            RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(buttonPx, buttonPx);
            leftParams.leftMargin = (int) leftPos;
            int top = (int) buttonTop;
            leftParams.topMargin = top;
            handModePopup.layout.addView(leftHandButton, leftParams);
            leftHandLabel = new TextView(activity);
            leftHandLabel.setText("左手");
            float textSize = (int) labelTextSize;
            leftHandLabel.setTextSize(0, textSize);
            leftHandLabel.setTextColor(textColor);
            leftHandLabel.setGravity(17);
            int labelPx = (int) labelHeight;
            RelativeLayout.LayoutParams leftLabelParams = new RelativeLayout.LayoutParams(buttonPx, labelPx);
            leftLabelParams.leftMargin = leftParams.leftMargin;
            int leftTop = leftParams.topMargin;
            double halfGap = scaledGap / 2.0;
            leftLabelParams.topMargin = (int) (leftTop + buttonSize + halfGap);
            handModePopup.layout.addView(leftHandLabel, leftLabelParams);
            ImageView bothView = bothHandsButton = new ImageView(activity);
            if (handModeIconSet != null) {
                setIconWithStates(bothView, handModeIconSet.bothIcon);
            } else {
                setIconWithStates(bothView, R.mipmap.popup_btn_both_nor, R.mipmap.popup_btn_both_sel, 0);
            }
            bothHandsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectBothHands();
                }
            });
            double bothPos = leftPos + spacing;
            RelativeLayout.LayoutParams bothParams = new RelativeLayout.LayoutParams(buttonPx, buttonPx);
            bothParams.leftMargin = (int) bothPos;
            bothParams.topMargin = top;
            handModePopup.layout.addView(bothHandsButton, bothParams);
            bothHandsLabel = new TextView(activity);
            bothHandsLabel.setText("合手");
            bothHandsLabel.setTextSize(0, textSize);
            bothHandsLabel.setTextColor(textColor);
            bothHandsLabel.setGravity(17);
            RelativeLayout.LayoutParams bothLabelParams = new RelativeLayout.LayoutParams(buttonPx, labelPx);
            bothLabelParams.leftMargin = bothParams.leftMargin;
            bothLabelParams.topMargin = (int) (bothParams.topMargin + buttonSize + halfGap);
            handModePopup.layout.addView(bothHandsLabel, bothLabelParams);
            ImageView rightView = new ImageView(activity);
            rightHandButton = rightView;
            if (handModeIconSet != null) {
                setIconWithStates(rightView, handModeIconSet.rightIcon);
            } else {
                setIconWithStates(rightView, R.mipmap.popup_btn_right_nor, R.mipmap.popup_btn_right_sel, 0);
            }
            rightHandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectRightHand();
                }
            });
            RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(buttonPx, buttonPx);
            rightParams.leftMargin = (int) (bothPos + spacing);
            rightParams.topMargin = top;
            handModePopup.layout.addView(rightHandButton, rightParams);
            rightHandLabel = new TextView(activity);
            rightHandLabel.setText("右手");
            rightHandLabel.setTextSize(0, textSize);
            rightHandLabel.setTextColor(textColor);
            rightHandLabel.setGravity(17);
            RelativeLayout.LayoutParams rightLabelParams = new RelativeLayout.LayoutParams(buttonPx, labelPx);
            rightLabelParams.leftMargin = rightParams.leftMargin;
            rightLabelParams.topMargin = (int) (rightParams.topMargin + buttonSize + halfGap);
            handModePopup.layout.addView(rightHandLabel, rightLabelParams);
        }
        // Hidden at once, so the popup exists but stays invisible until it is toggled.
        handModePopup.hide();
    }

    /**
     * Builds the tempo popup: minus button, tempo label and plus button in one row at 0.4, 1.833
     * and 3.267 button sizes, 0.583 sizes from the top, in a popup 4.667 by 2.015 button sizes
     * whose top is at topY. relayoutTempoPopup applies the same proportions on resize.
     */
    protected void createTempoPopup(Activity activity, double centerX, double topY, double buttonSize,
            boolean showBelow) {
        ScaleTransitionHelper popup = tempoPopup = new ScaleTransitionHelper(showBelow);
        double popupWidth = 4.666666666666667 * buttonSize;
        double popupHeight = 2.0146666666666664 * buttonSize;
        popup.layout = new RelativeLayout(activity);
        if (popupStyle != null) {
            tempoPopup.layout.setBackgroundResource(popupStyle.backgroundRes);
        } else {
            tempoPopup.layout.setBackgroundResource(R.mipmap.popup_img_bg);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) popupWidth, (int) popupHeight);
        params.leftMargin = (int) (centerX - popupWidth / 2.0);
        params.topMargin = (int) topY;
        rootLayout.addView(tempoPopup.layout, params);
        tempoPopup.layout.setAlpha(0.0F);
        double buttonTop = 0.5833333333333334 * buttonSize;
        ImageView minusView = new ImageView(activity);
        decreaseButton = minusView;
        ViewConfig minusConfig;
        // A popupStyle's icon configs go through the clamped setter, so any negative groupIndex
        // means no disabled image.
        if (popupStyle != null && (minusConfig = popupStyle.primaryIcons) != null) {
            setIconWithStatesClamped(minusView, minusConfig);
        } else {
            setIconWithStates(minusView, R.mipmap.moshi_btn_subtract_nor, R.mipmap.moshi_btn_subtract_sel, 0);
        }
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryDecreaseTempo(view);
            }
        });
        // A click steps the tempo by 1 through tryDecreaseTempo; a long click starts
        // startTempoRepeat, which steps by 2 every 100 ms, and the longPressing check keeps a
        // second long click from starting a second loop. Example: holding from 56 reaches the
        // minimum 30 after 13 steps, about 1.2 s.
        decreaseButton.setLongClickable(true);
        decreaseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!isPlaybackMode()) {
                    return false;
                }
                if (!longPressing) {
                    longPressing = true;
                    setViewOn(view);
                    startTempoRepeat();
                }
                return true;
            }
        });
        // The touch listener only ends the repeat on ACTION_UP or ACTION_CANCEL and returns false,
        // so click and long-click handling still run.
        decreaseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!isPlaybackMode()) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    longPressing = false;
                    setViewOff(view);
                }
                return false;
            }
        });
        int buttonPx = (int) buttonSize;
        RelativeLayout.LayoutParams minusParams = new RelativeLayout.LayoutParams(buttonPx, buttonPx);
        minusParams.leftMargin = (int) (0.4 * buttonSize);
        int top = (int) buttonTop;
        minusParams.topMargin = top;
        tempoPopup.layout.addView(decreaseButton, minusParams);
        tempoLabel = new TextView(activity);
        // Starts at "56", the value tempoValue starts with; increaseTempo and decreaseTempo update
        // it only when syncTempoLabel is set.
        tempoLabel.setText("56");
        tempoLabel.setTextSize(0, (int) (0.4666666666666667 * buttonSize));
        if (popupStyle != null) {
            tempoLabel.setTextColor(popupStyle.tempoTextColor);
        } else {
            tempoLabel.setTextColor(Color.rgb(146, 154, 247));
        }
        tempoLabel.setGravity(17);
        if (popupStyle != null) {
            tempoLabel.setBackground(ContextCompat.getDrawable(activity, popupStyle.tempoBgRes));
        } else {
            tempoLabel.setBackground(ContextCompat.getDrawable(activity, R.drawable.xs_tempo_newbg));
        }
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(buttonPx, buttonPx);
        labelParams.leftMargin = (int) (1.8333333333333333 * buttonSize);
        labelParams.topMargin = top;
        tempoPopup.layout.addView(tempoLabel, labelParams);
        ImageView plusView = new ImageView(activity);
        increaseButton = plusView;
        if (popupStyle != null && popupStyle.secondaryIcons != null) {
            setIconWithStatesClamped(plusView, popupStyle.secondaryIcons);
        } else {
            setIconWithStates(plusView, R.mipmap.moshi_btn_plus_nor, R.mipmap.moshi_btn_plus_sel, 0);
        }
        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryIncreaseTempo(view);
            }
        });
        increaseButton.setLongClickable(true);
        // Same long-press scheme as the minus button, driving startPlusRepeat upward until
        // maxTempo.
        increaseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!isPlaybackMode()) {
                    return false;
                }
                if (!longPressing) {
                    longPressing = true;
                    setViewOn(view);
                    startPlusRepeat();
                }
                return true;
            }
        });
        increaseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!isPlaybackMode()) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    longPressing = false;
                    setViewOff(view);
                }
                return false;
            }
        });
        RelativeLayout.LayoutParams plusParams = new RelativeLayout.LayoutParams(buttonPx, buttonPx);
        plusParams.leftMargin = (int) (buttonSize * 3.2666666666666666);
        plusParams.topMargin = top;
        tempoPopup.layout.addView(increaseButton, plusParams);
        tempoPopup.hide();
    }

    /**
     * Prepares the static DisplayConfig, takes layout as rootLayout together with its current
     * size, then lays out the views. The layout must already have been measured: before a layout
     * pass getWidth and getHeight return 0, and every derived scale would be 0.
     */
    public void attachTo(RelativeLayout layout) {
        // flags is static and built once per process: of its 119 entries, indexes 1, 3, 6, 8 and
        // 10 of every block of 12 are true (1, 3, 6, 8, 10, 13, 15 and so on up to 118), since the
        // loop adds 1 at the top and 11 at the bottom.
        if (DisplayConfig.flags == null) {
            DisplayConfig.flags = new boolean[119];
            int start = 0;
            while (true) {
                start++;
                if (start >= DisplayConfig.flags.length) {
                    break;
                }
                DisplayConfig.flags[start] = true;
                DisplayConfig.flags[start + 2] = true;
                DisplayConfig.flags[start + 5] = true;
                DisplayConfig.flags[start + 7] = true;
                DisplayConfig.flags[start + 9] = true;
                start += 11;
            }
        }
        // selected follows clickSoundOn only when highlightEnabled; otherwise it is forced false.
        DisplayConfig.selected = highlightEnabled ? clickSoundOn : false;
        if (hideId31) {
            DisplayConfig.hiddenIds.add(31);
        } else {
            DisplayConfig.hiddenIds.remove(31);
        }
        // Without per-hand display, displayMode 3 shows both hands.
        if (handModeEnabled || mixedMode) {
            DisplayConfig.displayMode = handMode;
        } else {
            DisplayConfig.displayMode = 3;
        }
        // The host layout is the page's root: its views go there (a page may put its own root in it).
        rootLayout = layout;
        layoutId = layout.getId();
        int tempInt = layout.getWidth();
        int height0 = layout.getHeight();
        layoutMetrics.width = tempInt;
        layoutMetrics.height = height0;
        layoutPracticeViews();
    }

    /**
     * Deletes files in the lesson folder whose names start with "<pieceId>." or "<pieceId>-" and
     * whose extension is in set. Example with pieceId 12 and set {"mp3"}: "12.mp3" and "12-b.mp3"
     * are deleted, while "123.mp3" stays because the separator is part of the prefix. A null or
     * empty set, or an unreadable folder, deletes nothing.
     */
    public void deleteLessonFiles(Set<String> set) {
        if (set == null || set.size() == 0) {
            return;
        }
        String fn1 = pieceId + ".";
        String fn2 = pieceId + "-";
        String userFolder = getLessonFolder();
        File userFile = new File(userFolder);
        File[] files = userFile.listFiles();
        if (files != null) {
            int i = 0;
            int len = files.length;
            while (i < len) {
                File file = files[i];
                if (file.isFile()) {
                    String name = file.getName();
                    String ext = null;
                    // 46 is '.'. A name with no dot, or ending in one, has no extension and is
                    // compared whole against the set.
                    if (name != null && name.length() > 0 && name.lastIndexOf(46) > -1 && name.lastIndexOf(46) < name.length() - 1) {
                        ext = name.substring(name.lastIndexOf(46) + 1);
                    }
                    if (ext == null) {
                        ext = name;
                    }
                    if (set.contains(ext)) {
                        if (name.startsWith(fn1) || name.startsWith(fn2)) {
                            file.delete();
                        }
                    }
                }
                i++;
            }
        }
    }

    /**
     * Places fdButton at the current cursorX and advances cursorX. With iconConfig the width is
     * scaled by iconConfig.scale while the height stays iconwidth, and the cursor moves by the
     * width plus baseMargin minus the height: iconwidth 60, scale 1.5 and baseMargin 100 give a 90
     * by 60 icon and cursorX += 130. Without it the icon is square and cursorX += baseMargin.
     */
    protected View addHelpIcon(RelativeLayout layout, double iconwidth, double baseMargin, boolean useCenter, double extraOffset) {
        double iconHeight;
        double iconWidth;
        if (iconConfig != null) {
            iconWidth = (iconConfig.scale * iconwidth);
            iconHeight = iconwidth;
        } else {
            iconWidth = iconwidth;
            iconHeight = iconwidth;
        }
        int width = (int) iconWidth;
        int height = (int) iconHeight;
        RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(width, height);
        rParam.leftMargin = (int) layoutMetrics.cursorX;
        if (useCenter) {
            rParam.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            rParam.topMargin = (int) extraOffset;
        }
        // Built and added once; later calls only give the same view and listener new layout
        // params.
        if (fdButton == null) {
            fdButton = new ImageView(layout.getContext());
            if (iconConfig != null) {
                setIconWithStatesClamped(fdButton, iconConfig);
            } else {
                setIconWithStates(fdButton, R.mipmap.sdk_icon_fd, R.mipmap.sdk_icon_fdab, 0);
            }
            fdButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onViewPressed(fdButton);
                }
            });
            layout.addView(fdButton, rParam);
        } else {
            fdButton.setLayoutParams(rParam);
        }
        if (iconConfig != null) {
            layoutMetrics.cursorX += iconWidth + (baseMargin - iconHeight);
        } else {
            layoutMetrics.cursorX += baseMargin;
        }
        primaryViews.add(fdButton);
        return fdButton;
    }

    /**
     * Adds the white horizontal score scroll view and its LinearLayout content to rootLayout,
     * vertically centred with its left margin taken from the rightMargin argument. This view
     * receives its touches, so onTouch can block scrolling, and its scroll changes reach
     * onScoreScrollChanged. Nothing is added without a live activity.
     */
    protected void addScrollView(double slotW, double slotH, double rightMargin, double rightMargin2) {
        Activity activity = getParentRef();
        if (activity == null) {
            return;
        }
        scrollView = new XSScoreHorizontalScrollView(activity);
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOnTouchListener(this);
        scrollView.setXSOnScrollChangedListener(this);
        RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams((int) slotW, (int) slotH);
        rp2.leftMargin = (int) rightMargin;
        rp2.addRule(RelativeLayout.CENTER_VERTICAL);
        rootLayout.addView(scrollView, rp2);
        scrollContent = new LinearLayout(activity);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        scrollView.addView(scrollContent, fp);
        // The Save button exists only when AppConfig.logEnabled. It asks XSRMService to save the
        // recording as "XSRM_<mode name>_Recording_<epoch seconds>" with .xml and .wav endings,
        // such as XSRM_Unknown_Recording_123.xml in this class, and toasts the .wav name on
        // success or failure.
        if (AppConfig.logEnabled) {
            saveButton = new Button(activity);
            saveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    long sec = System.currentTimeMillis() / 1000L;
                    String baseName = "XSRM_" + getPlayModeName() + "_Recording_" + String.valueOf(sec);
                    String xml = baseName + ".xml";
                    String wav = baseName + ".wav";
                    boolean ok = XSRMService.saveRecording(xml, wav);
                    Activity a2 = getParentRef();
                    if (ok) {
                        if (a2 == null) {
                            return;
                        }
                        Toast.makeText(a2, wav + " 已保存", Toast.LENGTH_SHORT).show();
                    } else if (a2 == null) {
                        return;
                    } else {
                        Toast.makeText(a2, "无法保存 " + wav, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            saveButton.setText("Save");
            RelativeLayout.LayoutParams rp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rp3.leftMargin = (int) (rightMargin2 * 36.0d);
            rp3.addRule(RelativeLayout.CENTER_VERTICAL);
            rootLayout.addView(saveButton, rp3);
        }
    }

    /**
     * Dispatches a command at once only when nothing is queued and speedFactor is at least 1.0;
     * otherwise it is appended, so commands keep their arrival order. It returns true in both
     * cases.
     */
    public boolean acceptBroadcast(BroadcastCmd cmd) {
        boolean busy = (commandQueue.size() > 0 || speedFactor < 1.0d);
        if (busy) {
            commandQueue.add(cmd);
        } else {
            dispatchCmd(cmd);
        }
        return true;
    }

    /**
     * Flashes the button and sends a unison command when fillCommand gives a positive tk, starting
     * onlineBaseTime on the first such send and posting a RefreshRunnable 100 ms later.
     * DelayCalibrator and unisonActive are switched on even when nothing was sent; exitPractice
     * switches them off.
     */
    protected void onUnisonPressed(View view) {
        flashIcon(view);
        BroadcastCmd bc = new BCUnisonCmd();
        fillCommand(bc);
        if (bc.tk > 0) {
            if (onlineBaseTime == 0L) {
                onlineBaseTime = System.currentTimeMillis();
            }
            XSRMService.sendBroadcastCmd(bc, 0);
            postDelayed(new RefreshRunnable(this), 100L);
        }
        DelayCalibrator.getInstance().active = true;
        unisonActive = true;
    }

    /**
     * Only the first argument reaches the popup message; verifying is cleared, so a later
     * checkResourcesOnStart can start a new check.
     */
    @Override
    public void onError2(String str1, String str2, String str3) {
        showDownloadFailedPopup("下载过程中出现问题啦", str1, ",请退出练习后重新进入吧");
        verifying = false;
    }

    /**
     * Collects the enabled ids of the hands in handMode and shows them on the keyboard view.
     * Example: handMode 2 takes only c.secondary's ids, and only if that part has its primary
     * flag; handMode 3 takes both parts. A null criteria throws as soon as a selected hand is
     * read.
     */
    protected void refreshActiveKeys(Criteria c) {
        if (noteDisplay == null) return;
        noteDisplay.setVisibility(View.VISIBLE);
        activeKeys.clear();
        if ((handMode & 1) != 0) {
            if (c.primary != null) {
                if (c.primary.hasPrimaryFlag()) {
                    activeKeys.addAll(c.primary.enabledIds);
                }
            }
        }
        if ((handMode & 2) != 0) {
            if (c.secondary != null) {
                if (c.secondary.hasPrimaryFlag()) {
                    activeKeys.addAll(c.secondary.enabledIds);
                }
            }
        }
        PianoKeyboardView view = noteDisplay;
        List<Integer> ids = activeKeys;
        view.pressedKeys.clear();
        view.pressedKeys.addAll(ids);
        view.invalidate();
    }

    /**
     * Sets the service's static base URL and data dir, records the display density, keeps the
     * activity weakly, reads the orientation, and prepares the arrow animations and the
     * online-count sizes.
     */
    public PracticeView(Activity activity) {
        super(activity);
        AppConfig.baseUrl = AppConfig.practiceBaseUrl;
        AppConfig.dataDir = "hbjpt/data";

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // layoutMetrics.dpi is the largest of densityDpi, xdpi and ydpi; densityDpi 320 with xdpi
        // 401.1 gives 401.1.
        float dpi = (float) metrics.densityDpi;
        if (metrics.xdpi > dpi) {
            dpi = metrics.xdpi;
        }
        if (metrics.ydpi > dpi) {
            dpi = metrics.ydpi;
        }
        layoutMetrics.dpi = dpi;
        activityRef = new WeakReference<>(activity);
        // "window" is the value of Context.WINDOW_SERVICE; rotations 0 and 2 are treated as
        // portrait and 1 and 3 as landscape.
        int rotation = ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay().getRotation();
        if (rotation == 0 || rotation == 2) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else if (rotation == 1 || rotation == 3) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        // Type 1 is Animation.RELATIVE_TO_SELF, so both rotations turn around the icon's centre
        // over 250 ms; fillAfter keeps the final angle, so the arrow stays flipped while the popup
        // is open and ends upright at 360 when it closes.
        rotateDownAnim = new RotateAnimation(0.0f, 180.0f, 1, 0.5f, 1, 0.5f);
        rotateDownAnim.setDuration(250L);
        rotateDownAnim.setFillBefore(false);
        rotateDownAnim.setFillAfter(true);

        rotateUpAnim = new RotateAnimation(180.0f, 360.0f, 1,
                0.5f, 1, 0.5f);
        rotateUpAnim.setDuration(250L);
        rotateUpAnim.setFillBefore(true);
        rotateUpAnim.setFillAfter(true);
        // The "xs_bc" preferences supply total_num, 0 by default, which gives an empty
        // onlineTimestamps. Example: total_num 30 gives v = 3, onlineLimit 8 and onlineWindowMs
        // 5000.
        SharedPreferences sp = activity.getSharedPreferences("xs_bc", 0);
        this.totalNum = sp.getInt("total_num", 0);
        this.onlineTimestamps = new long[this.totalNum];
        int v = this.totalNum / 10;
        this.onlineLimit = (v + 5);
        this.onlineWindowMs = ((v + 2) * 1000);
    }

    protected boolean isDownloadSupported() {
        return false;
    }

    /**
     * True only while a check started by startVersionCheck is still running.
     */
    protected boolean isDownloadingResources() {
        if (verifying) {
            if (verifyTask != null) {
                if (verifyTask.isRunning()) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isUnisonActive() {
        if (unisonActive) {
            if (unisonCount == 0) {
                return true;
            }
        }
        return false;
    }

    public void onLessonReady() {
    }

    protected void onPostLayout() {
    }

    /**
     * Stops and resets the player if it is playing; otherwise prepares
     * "<lessonFolder>/<pieceId>.mp3" asynchronously and starts it from onPrepared. A missing file
     * does nothing. The play icon switches between xs_icon_dem and xs_icon_dem_pre with the state.
     */
    protected void toggleAudioPlayback() {
        if (player.isPlaying()) {
            player.stop();
            onPlaybackStopped();
            playIcon.setImageResource(R.drawable.xs_icon_dem);
            player.release();
            player = new MediaPlayer();
        } else {
            // Locale.ROOT keeps the digits ASCII whatever the device locale; pieceId 12 gives
            // ".../12.mp3".
            String path = this.getLessonFolder() + "/" + String.format(Locale.ROOT, "%d.mp3", pieceId);
            File fp = new File(path);
            if (fp.exists()) {
                try {
                    player.setDataSource(path);
                    player.prepareAsync();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            onPlaybackReady();
                            player.start();
                            playIcon.setImageResource(R.drawable.xs_icon_dem_pre);
                        }
                    });
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            onPlaybackStopped();
                            player.release();
                            player = new MediaPlayer();
                            playIcon.setImageResource(R.drawable.xs_icon_dem);
                        }
                    });
                    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                            onPlaybackStopped();
                            player.release();
                            player = new MediaPlayer();
                            playIcon.setImageResource(R.drawable.xs_icon_dem);
                            // Returning false tells MediaPlayer that the error was not handled by
                            // this listener.
                            return false;
                        }
                    });
                } catch (Exception e) {
                    // A failed setDataSource or prepare leaves a fresh player behind, so the next
                    // toggle can try again.
                    e.printStackTrace();
                    player.release();
                    player = new MediaPlayer();
                }
            }
        }
    }

    /** Stops the piece's audio if it plays (the stop half of toggleAudioPlayback). */
    protected void stopPlayback() {
        if (player.isPlaying()) {
            toggleAudioPlayback();
        }
    }

    /**
     * For a valid lesson not already verifying: a missing version file leads to
     * startDownloadCheck, no network to onNetworkUnavailable, and otherwise startVersionCheck. An
     * invalid lesson skips all checks and calls onDelayedStart 100 ms later.
     */
    protected void checkResourcesOnStart() {
        if (lessonValid) {
            if (!verifying) {
                String tp = getVerCheckTargetFilePath();
                if (!new File(tp).exists()) {
                    startDownloadCheck();
                } else if (!NetworkUtils.isNetworkAvailable(getParentRef())) {
                    onNetworkUnavailable();
                } else {
                    startVersionCheck();
                }
            }
        } else {
            Runnable delayTask = new Runnable() {
                @Override
                public void run() {
                    onDelayedStart();
                }
            };
            postDelayed(delayTask, 100L);
        }
    }

    protected void refreshHandModeUi() {
        updateHandModeUi();
    }

    /**
     * Asks XSRMService.applyMidiOption for the opposite of metronomeOn and stores what it returns
     * before refreshing the icon; toggleMetronomeCmd passes the current value instead.
     */
    protected void toggleSound() {
        metronomeOn = XSRMService.applyMidiOption(!metronomeOn);
        refreshMetronomeIcon();
    }

    protected void onDelayedStart() {
    }

    public void pauseView() {
        onPause();
    }

    /**
     * Warns that the installed version is older than the score data, with a "continue" left button
     * bound to an OwnerClickListener and an "upgrade" right button bound to a ResultClickListener,
     * both built on this view.
     */
    public void showVersionWarning() {
        String title = "提示";
        String msg = "当前系统版本低于乐谱数据版本，建议升级软件，否则部分乐谱播放特性可能无法正常呈现";
        String cancelText = "继续使用";
        View.OnClickListener v1 = new OwnerClickListener(this);
        String okText = "升级软件";
        View.OnClickListener v2 = new ResultClickListener(this);
        showMessageDialog(title, msg, cancelText, v1, okText, v2);
    }

    protected void onFinishPractice() {
    }

    /**
     * Hands the object returned by currentResult.clone() to the delegate on the UI thread: the
     * posted task fills end_time with the current time if it is still 0 and sets piece_len_ms
     * first. Any exception while cloning or filling is printed and nothing is posted.
     */
    protected void submitResult() {
        if (resultDelegate != null) {
            try {
                final XSRMPracticeResult r = (XSRMPracticeResult) currentResult.clone();
                fillSubsection(r);
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        XSRMPracticeResult r1 = r;
                        if (r1.end_time == 0L) {
                            r1.end_time = System.currentTimeMillis();
                        }
                        XSRMPracticeResult r2 = r;
                        r2.piece_len_ms = pieceLengthMs;
                        long elapsedSec = (r2.end_time - r2.start_time) / 1000L;
                        resultDelegate.onPracticeResult(r2);
                    }
                };
                post(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the solo piece into the score view through the service, takes its visible notes and
     * note ranges, and calls onLessonReady once resultReady is also true. setMainRanges keeps only
     * the first ranges ever set.
     */
    public void onDataLoaded() {
        XSRMService.practiceSoloPiece(scoreView);
        noteList = scoreView.visibleNotes;
        setMainRanges(scoreView.noteRanges);
        dataReady = true;
        if (resultReady) {
            if (dataReady) {
                onLessonReady();
            }
        }
    }

    /**
     * The progress bar is three bars wide.
     */
    protected void updatePopupMetrics() {
        // Example: a barHeight of 129.5 gives a progressWidth of 388.5.
        layoutMetrics.progressWidth = layoutMetrics.barHeight * 3.0;
    }

    /**
     * Stops the piece's audio first, then asks for confirmation; confirming dismisses the dialog
     * and calls exitPractice through onExitClicked.
     */
    protected void confirmExit() {
        if (player.isPlaying()) {
            toggleAudioPlayback();
        }
        String msg = "是否确认退出练习？";
        String cancelText = "取消";
        View.OnClickListener v1 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissQueryDialog();
            }
        };
        String okText = "确定";
        View.OnClickListener v2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExitClicked(v);
            }
        };
        showQueryDialog(msg, true, cancelText, v1, okText, v2);
    }

    protected void setScoreEnabled() {
        setControlsEnabled(true);
    }

    /**
     * Decreases by 2 and, while longPressing stays true, schedules itself again in 100 ms; the
     * touch listener's ACTION_UP or ACTION_CANCEL ends the chain at the next run.
     */
    protected void startTempoRepeat() {
        decreaseTempo(2);
        if (this.longPressing) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    startTempoRepeat();
                }
            };
            decreaseButton.postDelayed(r, 100L);
        }
    }

    protected void onNetworkUnavailable() {
    }

    /**
     * Starts a silent batch download of one "ver" file for bookId and pieceId with this view as
     * listener, so its progress and errors come back through onProgress, onError and onComplete
     * here. verifying stays true until onError2 clears it.
     */
    protected void startVersionCheck() {
        verifying = true;
        verifyTask = new ResourceDownloadTask();
        verifyTask.courseId = bookId;
        verifyTask.itemId = pieceId;
        verifyTask.fileType = "ver";
        verifyTask.count = 1;
        verifyTask.batchMode = true;
        verifyTask.silent = true;
        verifyTask.extraDir = lessonSuffix;
        verifyTask.setListener(this);
        verifyTask.execute(new Void[0]);
    }

    /**
     * The upward twin of startTempoRepeat: +2 per step, capped at maxTempo, so 110 reaches 120
     * after five steps.
     */
    protected void startPlusRepeat() {
        increaseTempo(2);
        if (this.longPressing) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    startPlusRepeat();
                }
            };
            decreaseButton.postDelayed(r, 100L);
        }
    }

    // The duration text is built but an empty string is returned.
    protected String formatDuration(int mode, boolean dj) {
        long totalMs2 = 0;
        if (currentResult != null) {
            totalMs2 = currentResult.end_time - currentResult.start_time;
        }
        int seconds = 0;
        if (totalMs2 > 1000) {
            seconds = (int) (totalMs2 / 1000);
        } else if (totalMs2 < 1000 && totalMs2 > 0) {
            seconds = 1;
        }
        // Unless mode is -1 the seconds are added to practiceSeconds, after a 1.2 factor when dj
        // is set: 50 s counts as 60. Durations are counted in whole seconds, and anything from 1
        // to 999 ms counts as 1.
        if (mode != -1) {
            if (dj) {
                int a = (int) (seconds * 1.2);
                seconds = a;
            }
            practiceSeconds += seconds;
        }
        String formatstr = "";
        if (mode != 1 && mode != -1) {
            if (seconds > 60) {
                int minutes = (int) (totalMs2 / 60);
                seconds = (int) (totalMs2 % 60);
                formatstr = "本次练习时长:" + minutes + "分" + seconds;
            } else {
                formatstr = "本次练习时长:0分" + seconds;
            }
        } else if (practiceSeconds > 60) {
            int minutes2 = practiceSeconds / 60;
            int seconds2 = practiceSeconds % 60;
            formatstr = "本次练习时长:" + minutes2 + "分" + seconds2;
        } else {
            formatstr = "本次练习时长:0分" + practiceSeconds;
        }
        formatstr = formatstr + "秒";
        return "";
    }

    /**
     * Example: user path name "u1", pieceId 12 and suffixes "rec" and "xml" give
     * "<lessonFolder>/u1_12_rec.xml", since the stem already ends in "_".
     */
    protected String buildFilePath(String suffix1, String suffix2) {
        String userFilePath = getLessonFolder() + "/" + getFileStemByCurrentUser() + suffix1 + "." + suffix2;
        return userFilePath;
    }

    /**
     * Builds, or on later calls resizes, the centred download box: a status text and a horizontal
     * progress bar with max 100, both 1.5 times width wide. setDescription and setProgress use
     * these views, so this must run before either of them.
     */
    protected void layoutProgress(final double width, final double height, final double textSize, final double progressWidth) {
        final Activity activity = getParentRef();
        if (activity == null) return;
        final RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        if (downloadLayout == null) {
            downloadLayout = new LinearLayout(activity);
            downloadLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.addView(downloadLayout, relParams);
        } else {
            downloadLayout.setLayoutParams(relParams);
        }

        // 准备提示文字
        LinearLayout.LayoutParams proParams = new LinearLayout.LayoutParams((int) (width * 3 / 2), (int) progressWidth);
        if (downloadStatusText == null) {
            downloadStatusText = new TextView(activity);
            downloadStatusText.setText("正在核对资源版本...");
            downloadStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
            downloadStatusText.setTextColor(getMtvDownloadingTextColor());
            downloadStatusText.setGravity(Gravity.CENTER);
            downloadLayout.addView(downloadStatusText, proParams);
        } else {
            downloadStatusText.setLayoutParams(proParams);
        }

        // 准备进度条
        proParams = new LinearLayout.LayoutParams((int) (width * 3 / 2), (int) height);
        // A fixed 20 px gap, not scaled with the layout, separates the bar from the text.
        proParams.topMargin = 20;
        if (downloadProgress == null) {
            downloadProgress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            downloadProgress.setProgressDrawable(activity.getDrawable(R.drawable.xs_download_progress));
            downloadProgress.setMax(100);
            downloadLayout.addView(downloadProgress, proParams);
        } else {
            downloadProgress.setLayoutParams(proParams);
        }
    }

    /**
     * Resizes the existing tempo popup with the proportions of createTempoPopup, so that popup and
     * its three child views must exist. The popup is reset, made transparent and hidden, and
     * reopens at the new size.
     */
    protected void relayoutTempoPopup(double centerOffset, double topY, double centerSize, boolean isDown) {
        tempoPopup.setShowBelow(isDown);
        tempoPopup.reset();
        double upbgWidth = 4.666666666666667 * centerSize;
        double upbgHeight = 2.0146666666666664 * centerSize;
        if (popupStyle != null) {
            tempoPopup.layout.setBackgroundResource(popupStyle.backgroundRes);
        } else {
            tempoPopup.layout.setBackgroundResource(R.mipmap.popup_img_bg);
        }
        int width2 = (int) upbgWidth;
        int height2 = (int) upbgHeight;
        RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(width2, height2);
        double left = ((centerOffset - (upbgWidth / 2.0d)));
        rParam.leftMargin = (int) left;
        rParam.topMargin = (int) topY;
        tempoPopup.layout.setLayoutParams(rParam);
        tempoPopup.layout.setAlpha(0.0f);
        RelativeLayout.LayoutParams rParam2 = new RelativeLayout.LayoutParams((int) centerSize, (int) centerSize);
        rParam2.leftMargin = (int) (centerSize * 0.4d);
        rParam2.topMargin = (int) (0.5833333333333334d * centerSize);
        decreaseButton.setLayoutParams(rParam2);
        tempoLabel.setTextSize(0, (int) (0.4666666666666667d * centerSize));
        RelativeLayout.LayoutParams rParam22 = new RelativeLayout.LayoutParams((int) centerSize, (int) centerSize);
        rParam22.leftMargin = (int) (1.8333333333333333d * centerSize);
        rParam22.topMargin = (int) (0.5833333333333334d * centerSize);
        tempoLabel.setLayoutParams(rParam22);
        RelativeLayout.LayoutParams rParam3 = new RelativeLayout.LayoutParams((int) centerSize, (int) centerSize);
        rParam3.leftMargin = (int) (3.2666666666666666d * centerSize);
        rParam3.topMargin = (int) (0.5833333333333334d * centerSize);
        increaseButton.setLayoutParams(rParam3);
        tempoPopup.hide();
    }

    /**
     * Adds a PianoKeyboardView along the bottom, 129 × scale tall with 8 × scale below it; 200 ms
     * later the positions of anchorView and the keyboard are read to place a help icon and its
     * caption in the gap between them.
     */
    protected void addKeyboardView(int keyboardMode, double scale) {
        Activity activity = getParentRef();
        if (activity == null) {
            return;
        }
        noteDisplay = new PianoKeyboardView(activity, keyboardMode, scale);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, (int) (129.0 * scale));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = (int) (scale * 8.0);
        rootLayout.addView(noteDisplay, params);
        noteDisplay.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity1 = getParentRef();
                if (activity1 == null) {
                    return;
                }
                View.OnClickListener helpListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onHelpClicked(view);
                    }
                };
                // The gap is split into a sixth of padding on each side of a square icon. Example:
                // anchor bottom 400 and keyboard top 520 give gap 120, padding 20 and an 80 px
                // icon at top 420; the caption starts one padding right of the icon and spans the
                // whole gap in height.
                int anchorBottom = anchorView.getTop() + anchorView.getHeight();
                int left = anchorView.getLeft();
                int top = noteDisplay.getTop();
                int gap = top - anchorBottom;
                int padding = (int) (gap / 6.0);
                int iconSize = gap - padding * 2;
                ImageView helpView = new ImageView(activity1);
                helpView.setImageResource(R.mipmap.xs_help);
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
                iconParams.leftMargin = left;
                iconParams.topMargin = top - padding - iconSize;
                helpView.setOnClickListener(helpListener);
                rootLayout.addView(helpView, iconParams);
                TextView helpText = new TextView(activity1);
                helpText.setText("动态乐谱说明");
                helpText.setTextColor(Color.WHITE);
                helpText.setTextSize(0, (int) layoutMetrics.textSize);
                helpText.setGravity(Gravity.CENTER_VERTICAL);
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams((int) (layoutMetrics.textSize * 7.0), gap);
                textParams.leftMargin = left + iconSize + padding;
                textParams.topMargin = anchorBottom;
                helpText.setOnClickListener(helpListener);
                rootLayout.addView(helpText, textParams);
            }
        }, 200L);
    }

    /**
     * Popups close before the back handling so none stays open behind its dialog.
     */
    protected void onBackButtonClicked(View view) {
        dismissPopups();
        flashIcon(view);
        onBackPressed();
    }

    /**
     * Registers a view's normal, pressed and disabled resources and shows the normal one, which
     * also enables the view. A disabled resource of 0 makes setViewDisabled leave the view alone.
     */
    protected void setIconWithStates(View view, int normalRes, int pressedRes, int disabledRes) {
        int[] states = {normalRes, pressedRes, disabledRes};
        iconStateMap.put(view, states);
        setViewOff(view);
    }

    @Override
    public void onScoreScrollChanged(View view, int l, int t, int oldl, int oldt) {
    }

    /**
     * Shows the normal resource: as the image of an ImageView, or as the background of a Button or
     * TextView. Button is tested before TextView because Button extends TextView.
     */
    protected void resetIcon(View view, boolean enable) {
        if (iconStateMap.containsKey(view)) {
            if (view instanceof ImageView) {
                int[] config = iconStateMap.get(view);
                ImageView imgView = (ImageView) view;
                imgView.setImageResource(config[0]);
                if (enable) {
                    imgView.setEnabled(true);
                }
            } else if (view instanceof Button) {
                int[] config = iconStateMap.get(view);
                Button button = (Button) view;
                button.setBackgroundResource(config[0]);
                if (enable) {
                    button.setEnabled(true);
                }
            } else if (view instanceof TextView) {
                int[] config = iconStateMap.get(view);
                TextView textView = (TextView) view;
                textView.setBackgroundResource(config[0]);
                if (enable) {
                    textView.setEnabled(true);
                }
            }
        }
    }

    /**
     * Fits the dialog's content to the screen: ratio is the smaller of width and height, each
     * divided by the measured content size and by 1.5, capped at 1. Example: layout 1800x1200 and
     * content 600x400 both give 2, capped to 1.0. With layout 600x1200 the width gives about
     * 0.667, which wins, and the buttons then scale by 0.667 × 1.5 = 1.0.
     */
    protected void scaleDialog(Window window, final Button[] buttons) {
        window.getAttributes();
        ViewGroup group = (ViewGroup) window.findViewById(R.id.layoutTop);
        // makeMeasureSpec(0, 0) is UNSPECIFIED, so the content measures at its natural size.
        group.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        int measuredWidth = group.getMeasuredWidth();
        int measuredHeight = group.getMeasuredHeight();
        LayoutMetrics metrics = this.layoutMetrics;
        double ratio = metrics.width / measuredWidth / 1.5;
        double ratioY = metrics.height / measuredHeight / 1.5;
        if (ratioY < ratio) {
            ratio = ratioY;
        }
        final ImageView noteView = (ImageView) window.findViewById(R.id.xs_ivNote);
        final double scale = ratio > 1.0 ? 1.0 : ratio;
        final TextView messageView = (TextView) window.findViewById(R.id.xs_tvMessage);
        // The changes are posted so they run after the dialog's views are laid out, when button
        // heights are known; portrait halves the scaled side margins.
        noteView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = noteView.getLayoutParams();
                layoutParams.height = (int) (layoutParams.height * scale);
                noteView.setLayoutParams(layoutParams);
                if (messageView != null) {
                    float textSize = messageView.getTextSize();
                    messageView.setTextSize(0, (float) (textSize * scale));
                    int paddingTop = messageView.getPaddingTop();
                    messageView.setPadding(0, (int) (paddingTop * scale), 0, 0);
                }
                double buttonScale = scale * 1.5;
                for (int i = 0; i < buttons.length; i++) {
                    Button button = buttons[i];
                    button.setTextSize(0, (float) (button.getTextSize() * buttonScale));
                    LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) button.getLayoutParams();
                    buttonParams.height = (int) (button.getHeight() * buttonScale);
                    double rightMargin;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        buttonParams.leftMargin = (int) (buttonParams.leftMargin * buttonScale / 2.0);
                        rightMargin = buttonParams.rightMargin * buttonScale / 2.0;
                    } else {
                        buttonParams.leftMargin = (int) (buttonParams.leftMargin * buttonScale);
                        rightMargin = buttonParams.rightMargin * buttonScale;
                    }
                    buttonParams.rightMargin = (int) rightMargin;
                    button.setLayoutParams(buttonParams);
                    button.setPadding((int) (button.getPaddingLeft() * buttonScale), 0,
                            (int) (button.getPaddingRight() * buttonScale), 0);
                }
            }
        });
    }

    protected void fillSetParamCmd(BCSetParamCmd cmd) {
    }

    protected void onPopupHidden(ScaleTransitionHelper popup) {
    }

    protected void onMetricsUpdated(LayoutMetrics metrics, double scale) {
    }

    /**
     * The window's content is replaced after show(), once AlertDialog has installed its own
     * layout; the transparent ColorDrawable removes the default frame. A null rightText hides the
     * right button.
     */
    protected void showMessageDialog(String title, String message, String leftText, View.OnClickListener leftListener,
            String rightText, View.OnClickListener rightListener) {
        Activity activity = getParentRef();
        if (activity == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        messageDialog = dialog;
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.xs_dialog_message);
        TextView titleView = (TextView) window.findViewById(R.id.xs_tvTitle);
        TextView messageView = (TextView) window.findViewById(R.id.xs_tvMessage);
        titleView.setText(title);
        messageView.setText(message);
        Button leftButton = (Button) window.findViewById(R.id.xs_btnLeft);
        leftButton.setText(leftText);
        leftButton.setOnClickListener(leftListener);
        Button rightButton = (Button) window.findViewById(R.id.xs_btnRight);
        if (rightText == null) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setText(rightText);
            rightButton.setOnClickListener(rightListener);
        }
    }

    /**
     * Built the same way with the page's query layout; both buttons are shown and cancelOnOutside
     * decides whether a tap outside dismisses it. queryDialog holds only the latest dialog, which
     * dismissQueryDialog closes.
     */
    protected void showQueryDialog(String message, boolean cancelOnOutside, String leftText,
            View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener) {
        Activity activity = getParentRef();
        if (activity == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        queryDialog = dialog;
        dialog.setCanceledOnTouchOutside(cancelOnOutside);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(getQueryDialogResId());
        ((TextView) window.findViewById(R.id.xs_tvMessage)).setText(message);
        Button leftButton = (Button) window.findViewById(R.id.xs_btnLeft);
        leftButton.setText(leftText);
        leftButton.setOnClickListener(leftListener);
        Button rightButton = (Button) window.findViewById(R.id.xs_btnRight);
        rightButton.setText(rightText);
        rightButton.setOnClickListener(rightListener);
    }

    /**
     * number is 1-based, so 1 stamps slot 0, and numbers outside the array return false. The swap
     * happens under the array's lock, and onFirstOnlineTick runs outside it only when the slot had
     * never been stamped.
     */
    public boolean markOnline(int number) {
        int index = number - 1;
        if (index >= 0) {
            long[] timestamps = this.onlineTimestamps;
            if (index < timestamps.length) {
                long previous;
                synchronized (timestamps) {
                    long[] current = this.onlineTimestamps;
                    previous = current[index];
                    current[index] = System.currentTimeMillis();
                }
                if (previous == 0L) {
                    onFirstOnlineTick();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Exits unless mode, book and piece all match this page, and returns whether it exited.
     */
    public boolean exitIfOtherLesson(int mode, int book, int piece) {
        if (!matchesCurrentLesson(mode, book, piece)) {
            exitPractice();
            return true;
        }
        return false;
    }

    /**
     * Looks for text in the first maxLines lines of the version file; a missing file gives false.
     * Because the count is compared with !=, a maxLines of 0 or less scans the whole file;
     * maxLines 3 reads at most three lines.
     */
    public boolean verFileContains(String text, int maxLines) {
        String verCheckTargetFilePath = getVerCheckTargetFilePath();
        boolean exists = new File(verCheckTargetFilePath).exists();
        boolean found = false;
        if (!exists) {
            return false;
        }
        try {
            InputStream stream = new FileInputStream(verCheckTargetFilePath);
            InputStreamReader reader = new InputStreamReader(stream);
            BufferedReader bufferedReader = new BufferedReader(reader);
            int lineCount = 0;
            do {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                if (line.contains(text)) {
                    found = true;
                    break;
                }
            } while (++lineCount != maxLines);
            stream.close();
            return found;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    protected boolean isPlaybackMode() {
        return false;
    }

    /**
     * Resizes the existing hand popup with the geometry of createHandModePopup; its three buttons
     * and labels must already exist.
     */
    protected void relayoutHandModePopup(double centerX, double anchorY, double buttonSize, boolean showBelow) {
        handModePopup.setShowBelow(showBelow);
        LayoutMetrics metrics = layoutMetrics;
        double labelGap = metrics.labelGap;
        double popupScale = metrics.toolbarScale;
        double labelHeight = metrics.labelHeight * popupScale;
        double labelTextSize = metrics.textSize * popupScale;
        double popupWidth = 4.666666666666667 * buttonSize;
        double scaledGap = labelGap * popupScale;
        double popupHeight = buttonSize * 2.1823333333333332;
        handModePopup.reset();
        double halfGap;
        RelativeLayout.LayoutParams rightParams;
        RelativeLayout.LayoutParams rightLabelParams;
        if (showBelow) {
            handModePopup.layout.setBackgroundResource(R.mipmap.popup_img_bg);
            RelativeLayout.LayoutParams popupParams = new RelativeLayout.LayoutParams((int) popupWidth, (int) popupHeight);
            popupParams.leftMargin = (int) (centerX - popupWidth / 2.0);
            popupParams.topMargin = (int) anchorY;
            handModePopup.layout.setLayoutParams(popupParams);
            handModePopup.layout.setAlpha(0.0F);
            double spacing = buttonSize * 1.4333333333333333;
            Color.rgb(146, 154, 247);
            double leftPos = buttonSize * 0.4 - spacing + spacing;
            int buttonPx = (int) buttonSize;
            RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(buttonPx, buttonPx);
            leftParams.leftMargin = (int) leftPos;
            int top = (int) (0.4666666666666667 * buttonSize);
            leftParams.topMargin = top;
            leftHandButton.setLayoutParams(leftParams);
            float textSize = (int) labelTextSize;
            leftHandLabel.setTextSize(0, textSize);
            int labelPx = (int) labelHeight;
            RelativeLayout.LayoutParams leftLabelParams = new RelativeLayout.LayoutParams(buttonPx, labelPx);
            leftLabelParams.leftMargin = leftParams.leftMargin;
            double labelTop = leftParams.topMargin + buttonSize;
            halfGap = scaledGap / 2.0;
            leftLabelParams.topMargin = (int) (labelTop + halfGap);
            leftHandLabel.setLayoutParams(leftLabelParams);
            double bothPos = leftPos + spacing;
            RelativeLayout.LayoutParams bothParams = new RelativeLayout.LayoutParams(buttonPx, buttonPx);
            bothParams.leftMargin = (int) bothPos;
            bothParams.topMargin = top;
            bothHandsButton.setLayoutParams(bothParams);
            bothHandsLabel.setTextSize(0, textSize);
            RelativeLayout.LayoutParams bothLabelParams = new RelativeLayout.LayoutParams(buttonPx, labelPx);
            bothLabelParams.leftMargin = bothParams.leftMargin;
            bothLabelParams.topMargin = (int) (bothParams.topMargin + buttonSize + halfGap);
            bothHandsLabel.setLayoutParams(bothLabelParams);
            rightParams = new RelativeLayout.LayoutParams(buttonPx, buttonPx);
            rightParams.leftMargin = (int) (bothPos + spacing);
            rightParams.topMargin = top;
            rightHandButton.setLayoutParams(rightParams);
            rightHandLabel.setTextSize(0, textSize);
            rightLabelParams = new RelativeLayout.LayoutParams(buttonPx, labelPx);
        } else {
            handModePopup.layout.setBackgroundResource(R.mipmap.popup_img_down_bg);
            RelativeLayout.LayoutParams popupParams = new RelativeLayout.LayoutParams((int) popupWidth, (int) popupHeight);
            popupParams.leftMargin = (int) (centerX - popupWidth / 2.0);
            popupParams.topMargin = (int) (anchorY - popupHeight);
            handModePopup.layout.setLayoutParams(popupParams);
            handModePopup.layout.setAlpha(0.0F);
            double spacing = buttonSize * 1.4333333333333333;
            Color.rgb(146, 154, 247);
            double leftPos = buttonSize * 0.4 - spacing + spacing;
            int buttonPx = (int) buttonSize;
            RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(buttonPx, buttonPx);
            leftParams.leftMargin = (int) leftPos;
            int top = (int) (0.25 * buttonSize);
            leftParams.topMargin = top;
            leftHandButton.setLayoutParams(leftParams);
            float textSize = (int) labelTextSize;
            leftHandLabel.setTextSize(0, textSize);
            int labelPx = (int) labelHeight;
            RelativeLayout.LayoutParams leftLabelParams = new RelativeLayout.LayoutParams(buttonPx, labelPx);
            leftLabelParams.leftMargin = leftParams.leftMargin;
            double labelTop = leftParams.topMargin + buttonSize;
            halfGap = scaledGap / 2.0;
            leftLabelParams.topMargin = (int) (labelTop + halfGap);
            leftHandLabel.setLayoutParams(leftLabelParams);
            double bothPos = leftPos + spacing;
            RelativeLayout.LayoutParams bothParams = new RelativeLayout.LayoutParams(buttonPx, buttonPx);
            bothParams.leftMargin = (int) bothPos;
            bothParams.topMargin = top;
            bothHandsButton.setLayoutParams(bothParams);
            bothHandsLabel.setTextSize(0, textSize);
            RelativeLayout.LayoutParams bothLabelParams = new RelativeLayout.LayoutParams(buttonPx, labelPx);
            bothLabelParams.leftMargin = bothParams.leftMargin;
            bothLabelParams.topMargin = (int) (bothParams.topMargin + buttonSize + halfGap);
            bothHandsLabel.setLayoutParams(bothLabelParams);
            rightParams = new RelativeLayout.LayoutParams(buttonPx, buttonPx);
            rightParams.leftMargin = (int) (bothPos + spacing);
            rightParams.topMargin = top;
            rightHandButton.setLayoutParams(rightParams);
            rightHandLabel.setTextSize(0, textSize);
            rightLabelParams = new RelativeLayout.LayoutParams(buttonPx, labelPx);
        }
        rightLabelParams.leftMargin = rightParams.leftMargin;
        rightLabelParams.topMargin = (int) (rightParams.topMargin + buttonSize + halfGap);
        rightHandLabel.setLayoutParams(rightLabelParams);
        handModePopup.hide();
    }

    /**
     * Sets subsection 1 only when the score view has an end mark and otherwise leaves the value as
     * it is; a null view or result returns at once.
     */
    protected void fillSubsection(XSRMPracticeResult result) {
        ScoreView view = getScoreView();
        if (view == null) {
            return;
        }
        if (result == null) {
            return;
        }
        if (((PracticeScoreView) view).hasEndMark()) {
            result.subsection = 1;
        }
    }

    /**
     * Shows a TipPopup with the given message and duration on the live activity; showTip passes
     * 2500.
     */
    protected void showTipPopup(String message, int duration) {
        if (getParentRef() == null) {
            return;
        }
        tipPopup = new TipPopup(getParentRef(), duration, getResources().getDrawable(R.drawable.r_000000_r90_90), message);
        tipPopup.a(false);
        tipPopup.c(0);
        tipPopup.f(17);
        tipPopup.w();
    }

    /**
     * True when the PracticeScoreView's start and end beat indexes equal the given ones;
     * applySelectionCmd uses it to skip reselecting the same range.
     */
    protected boolean isSameBeatRange(int startBeat, int endBeat) {
        PracticeScoreView view = (PracticeScoreView) scoreView;
        return view.getStartBeatIndex() == startBeat && view.getEndBeatIndex() == endBeat;
    }

    /**
     * Ignores its arguments and exits in every case.
     */
    public boolean exitOnRemoteCmd(int mode, int book, int piece) {
        exitPractice();
        return true;
    }

    /**
     * A command counts only when its tk is positive and its pm, bd and pd match this page's mode
     * ordinal, book and piece.
     */
    public boolean dispatchCmdFlag(BroadcastCmd cmd) {
        if (cmd.tk <= 0) {
            return false;
        }
        return matchesCurrentLesson(cmd.pm, cmd.bd, cmd.pd);
    }

    /**
     * True when gain is below 1000, a channel is chosen, that channel's sample amplitude exceeds
     * 30% of gain, and its frequency truncated to whole Hz lies in 860..895. Example: gain 200,
     * amplitude 70 (above 60) and frequency 880.7, truncated to 880, give true; 895.9 truncates to
     * 895 and also passes.
     */
    public boolean isInTargetRange(TrackInfo trackInfo) {
        if (trackInfo.gain < 1000.0) {
            int channel = trackInfo.channel;
            if (channel != -1) {
                CalibrationSample signal = trackInfo.notes.get(channel);
                if (signal.amplitude > trackInfo.gain * 0.3) {
                    int hz = (int) signal.frequency;
                    if (hz >= 860 && hz <= 895) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected void onPrepareLayout() {
    }

    /**
     * Each bound is exclusive: 200 gives "hdpi" and 320 gives "xxhdpi".
     */
    protected String dpiBucket(double d) {
        if (d < 160.0d) {
            return "mdpi";
        }
        if (d < 240.0d) {
            return "hdpi";
        }
        if (d < 320.0d) {
            return "xhdpi";
        }
        if (d < 480.0d) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }

    /**
     * Sets Defaults.scaleA and scaleB from maxhand and minhand; later tests override earlier ones.
     * Example: maxhand 62 and minhand 20 match the second and third tests and end with 0.1 and
     * 0.0; maxhand 50 and minhand 25 give 0.3 and 0.2. maxhand above 63 or minhand below 15 sets
     * both to 0.
     */
    protected void setScoreThresholds(int maxhand, int minhand) {
        if (maxhand <= 56 && minhand >= 22) {
            Defaults.scaleA = 0.3d;
            Defaults.scaleB = 0.2d;
        }
        if ((maxhand > 56 && maxhand <= 60) || (minhand < 22 && minhand >= 19)) {
            Defaults.scaleA = 0.2d;
            Defaults.scaleB = 0.1d;
        }
        if ((maxhand > 60 && maxhand <= 63) || (minhand < 19 && minhand >= 15)) {
            Defaults.scaleA = 0.1d;
            Defaults.scaleB = 0.0d;
        }
        if (maxhand <= 63 && minhand >= 15) {
            return;
        }
        Defaults.scaleA = 0.0d;
        Defaults.scaleB = 0.0d;
    }

    protected void onViewPressed(View view) {
    }

    protected void dispatchCmd(BroadcastCmd cmd) {
    }

    @Override
    public void onComplete(String str1, String str2, String str3) {
    }

    /**
     * Shows or hides (GONE) every non-null view in primaryViews.
     */
    protected void setPrimaryViewsVisible(boolean flag) {
        int size = primaryViews.size();
        for (int i = 0; i < size; i++) {
            View v = primaryViews.get(i);
            if (v != null) {
                if (!flag) {
                    v.setVisibility(View.GONE);
                } else {
                    v.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Compares against getPlayMode().ordinal(), which is UNKNOWN_MODE's ordinal in this class.
     */
    protected boolean matchesCurrentLesson(int mode, int book, int piece) {
        if (mode != getPlayMode().ordinal()) return false;
        if (bookId != book) return false;
        if (pieceId != piece) return false;
        return true;
    }

    /**
     * Does nothing unless handModeEnabled and handModeIcon are set. The shown mode is handMode
     * masked by supportedHandMode, or supportedHandMode alone when they share no bit: handMode 2
     * with supportedHandMode 1 shows 1, and 3 with 3 shows both. Mode 1 lights the right button, 2
     * the left, and anything else the both button.
     */
    protected void updateHandModeUi() {
        if (handModeEnabled && handModeIcon != null) {
            int mode = supportedHandMode;
            if ((handMode & supportedHandMode) != 0) {
                mode = handMode & supportedHandMode;
            }
            if (mode == 1) {
                if (handModeIconSet != null) {
                    handModeIcon.setImageResource(handModeIconSet.rightIcon.colIndex);
                } else {
                    handModeIcon.setImageResource(R.mipmap.lianxi_btn_right_sel);
                }
                if (handModeLabel != null) {
                    handModeLabel.setText("右手");
                }
                setViewOff(leftHandButton);
                setViewOff(bothHandsButton);
                setViewOn(rightHandButton);
            } else if (mode == 2) {
                if (handModeIconSet != null) {
                    handModeIcon.setImageResource(handModeIconSet.leftIcon.colIndex);
                } else {
                    handModeIcon.setImageResource(R.mipmap.lianxi_btn_left_sel);
                }
                if (handModeLabel != null) {
                    handModeLabel.setText("左手");
                }
                setViewOn(leftHandButton);
                setViewOff(bothHandsButton);
                setViewOff(rightHandButton);
            } else {
                if (handModeIconSet != null) {
                    handModeIcon.setImageResource(handModeIconSet.bothIcon.colIndex);
                } else {
                    handModeIcon.setImageResource(R.mipmap.lianxi_btn_both_sel);
                }
                if (handModeLabel != null) {
                    handModeLabel.setText("合手");
                }
                setViewOff(leftHandButton);
                setViewOn(bothHandsButton);
                setViewOff(rightHandButton);
            }
        }
    }

    /**
     * Pauses, closes any open query dialog, and 1 s later shows str in a query that a tap outside
     * does not dismiss; confirming posts onPracticeAction(4) to the delegate if it is still set.
     */
    @Override
    public void confirmMessage(final String str) {
        onPause();
        if (queryDialog != null) {
            dismissQueryDialog();
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                showQueryDialog(str, false, "取消",
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissQueryDialog();
                    }
                }, "确定",
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissQueryDialog();
                        Runnable r2 = new Runnable() {
                            @Override
                            public void run() {
                                XSRMPracticeResultDelegate delegate = resultDelegate;
                                if (delegate != null) {
                                    delegate.onPracticeAction(4);
                                }
                            }
                        };
                        post(r2);
                    }
                });
            }
        };
        postDelayed(r, 1000L);
    }

    /**
     * The first argument is stored as bookId, the second as pieceId and the third as phraseCount;
     * the lesson is valid only when the first two are positive.
     */
    public void initPractice(int mode, int bookid, int courseid) {
        bookId = mode;
        pieceId = bookid;
        phraseCount = courseid;
        if (mode > 0 && bookid > 0) {
            lessonValid = true;
        } else {
            lessonValid = false;
        }
    }

    protected void stopAndHide(View view) {
        dismissPopups();
    }

    /**
     * Brings this score's selection in line with a received command, where er -1 leaves it alone
     * and any other non-zero er means the command carries a range. If only the command has a range
     * it is selected; if only this score has one it is cleared; if both do and the beats differ,
     * the old one is cleared and the new one selected. Example: local beats 4..8 and a command
     * with si 4 and ei 8 change nothing.
     */
    protected void applySelectionCmd(BroadcastCmd cmd) {
        if (cmd.er == -1) {
            return;
        }
        boolean bA = cmd.er != 0;
        PracticeScoreView p = (PracticeScoreView) scoreView;
        boolean bB = p.hasEndMark();
        if (bA != bB) {
            if (!bA) {
                resetSelectionMode();
                return;
            }
        } else {
            if (!bA || isSameBeatRange(cmd.si, cmd.ei)) {
                return;
            }
            resetSelectionMode();
        }
        selectRange(cmd.bd, cmd.pd, cmd.si, cmd.ei);
    }

    /**
     * Records the text in lastMessage even when no activity is available to show it.
     */
    protected void showToast(String str) {
        lastMessage = str;
        Activity activity = getParentRef();
        if (activity != null) {
            toastMessage = Toast.makeText(activity, str, Toast.LENGTH_SHORT);
            toastMessage.show();
        }
    }

    protected void setSecondaryViewsVisible(boolean flag) {
        int i = 0;
        int size = secondaryViews.size();
        while (i < size) {
            View v = secondaryViews.get(i);
            if (v != null) {
                if (!flag) {
                    v.setVisibility(View.GONE);
                } else {
                    v.setVisibility(View.VISIBLE);
                }
            }
            i++;
        }
    }

    protected void refreshMetronomeIcon() {
        if (metronomeOn) {
            setViewOn(metronomeIcon);
        } else {
            setViewOff(metronomeIcon);
        }
    }

    /**
     * Stamps each outgoing command with the service ticket, target play mode, book and piece, plus
     * the selected beat range: er 1 with si and ei when the score has an end mark, er 0 otherwise.
     * scoreView must already be a PracticeScoreView.
     */
    protected void fillCommand(BroadcastCmd cmd) {
        cmd.tk = XSRMService.getTeacherTicket();
        cmd.pm = getTargetPlayMode();
        cmd.bd = bookId;
        cmd.pd = pieceId;
        PracticeScoreView view = (PracticeScoreView) scoreView;
        if (view.hasEndMark()) {
            cmd.er = 1;
            cmd.si = view.getStartBeatIndex();
            cmd.ei = view.getEndBeatIndex();
        } else {
            cmd.er = 0;
        }
    }

    protected void showTip(String message) {
        showTipPopup(message, 2500);
    }

    protected void setControlsEnabled(boolean enabled) {
    }

    /**
     * Refuses with a toast unless isPlaybackMode is true; otherwise flashes the button and steps
     * by 1. The result says whether the tempo could change.
     */
    protected boolean tryIncreaseTempo(View view) {
        if (!isPlaybackMode()) {
            showToast(getTempoChangeHint());
            return false;
        }
        flashIcon(view);
        increaseTempo(1);
        return true;
    }

    protected void onFirstOnlineTick() {
    }

    /** Pages with their own tempo handling (the teaching and MIDI pages) answer true. */
    protected boolean isSpecialTempoEnabled() {
        return false;
    }

    protected void onPlaybackStopped() {
    }

    /**
     * bc is removed only if it is the very object at the head; the next queued command, if any, is
     * then dispatched 100 ms later with its exceptions printed. The chain goes on only if each
     * dispatch leads to another drainCommandQueue call.
     */
    protected void drainCommandQueue(BroadcastCmd bc) {
        if (commandQueue.size() == 0) {
            return;
        }
        if (bc == commandQueue.getFirst()) {
            commandQueue.removeFirst();
        }
        if (commandQueue.size() > 0) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        dispatchCmd(commandQueue.getFirst());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            postDelayed(r, 100L);
        }
    }

    /**
     * With flag true the listener is detached before cancelling, so the cancelled task reports
     * nothing back here; verifying itself stays set.
     */
    protected void cancelVerify(boolean flag) {
        if (verifying) {
            if (verifyTask != null) {
                if (verifyTask.isRunning()) {
                    if (flag) {
                        verifyTask.setListener(null);
                    }
                    verifyTask.cancel(true);
                }
            }
        }
    }

    protected boolean tryDecreaseTempo(View view) {
        if (!isPlaybackMode()) {
            showToast(getTempoChangeHint());
            return false;
        }
        flashIcon(view);
        decreaseTempo(1);
        return true;
    }

    /**
     * Passes the current metronomeOn rather than its opposite, stores what applyMidiOption returns
     * and refreshes the icon.
     */
    protected void toggleMetronomeCmd() {
        metronomeOn = XSRMService.applyMidiOption(metronomeOn);
        refreshMetronomeIcon();
    }

    /**
     * Example: at 119, increaseTempo(2) gives 121, clamped to 120. tempoText must exist by then.
     */
    protected void increaseTempo(int step) {
        tempoValue += step;
        if (tempoValue > maxTempo) {
            tempoValue = maxTempo;
        }
        tempoText.setText(String.valueOf(tempoValue));
        if (syncTempoLabel) {
            tempoLabel.setText(tempoText.getText());
        }
    }

    protected void onExitClicked(View v) {
        dismissQueryDialog();
        exitPractice();
    }

    protected int getBackgroundColorResId() {
        return 0;
    }

    protected String getCheckVerionSuffix() {
        return "cfg";
    }

    protected double getDpiScale() {
        return 1.0;
    }

    /**
     * Example: user path name "u1" and pieceId 12 give "u1_12_"; buildFilePath appends its suffix
     * directly.
     */
    protected String getFileStemByCurrentUser() {
        String filename = XSRMService.getUserPathName() + "_" + pieceId + "_";
        return filename;
    }

    protected int getLandScapeSideMarginBaseSize() {
        return 72;
    }

    /**
     * Example: data dir "d", bookId 7 and lessonSuffix "x" give "d/7/x"; a null or empty suffix
     * gives "d/7".
     */
    protected String getLessonFolder() {
        String path = XSRMService.getDataDir() + "/" + String.format(Locale.ROOT, "%d", bookId);
        if (lessonSuffix != null && !lessonSuffix.isEmpty()) {
            path = path + "/" + lessonSuffix;
        }
        return path;
    }

    protected List<NoteLayout> getMainRanges() {
        return mainRanges;
    }

    protected int getMtvDownloadingTextColor() {
        return Color.WHITE;
    }

    /**
     * Counts entries no more than onlineWindowMs older than onlineBaseTime: base 100000, window
     * 5000 and stamps {98000, 90000, 0} give 1. Never-stamped slots count as offline once
     * onlineBaseTime exceeds the window, and stamps newer than the base count as online.
     */
    protected int getOnlineNumber() {
        int res = this.onlineTimestamps.length;
        int i = 0;
        long[] ar = this.onlineTimestamps;
        synchronized (ar) {
            while (true) {
                ar = this.onlineTimestamps;
                if (i >= ar.length) {
                    break;
                }
                if ((this.onlineBaseTime - ar[i]) > onlineWindowMs) {
                    res--;
                }
                i++;
            }
        }
        return res;
    }

    /**
     * Returns null when the reference was never set, the activity is gone or it is finishing, so
     * after exitPractice calls finish() the callers skip their UI work.
     */
    protected synchronized Activity getParentRef() {
        WeakReference<Activity> rf = this.activityRef;
        if (rf == null) {
            return null;
        }
        Activity a2 = rf.get();
        if (a2 != null && a2.isFinishing()) {
            a2 = null;
        }
        return a2;
    }

    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.UNKNOWN_MODE;
    }

    protected String getPlayModeName() {
        return "Unknown";
    }

    protected double getProgressMarginFactor() {
        return 0.04;
    }

    /** Width of the phrase selector in button sizes; each page with one gives its own (4 to 6). */
    protected double getPhraseSelectorWidth() {
        return 4.0;
    }

    protected int getQueryDialogResId() {
        return R.layout.xs_dialog_query;
    }

    public XSServiceEnums.PracticeMode getRecogMode() {
        return XSServiceEnums.PracticeMode.UNKNOWN_MODE;
    }

    protected int getScoreBoarderColorResId() {
        return 0;
    }

    protected ScoreView getScoreView() {
        return scoreView;
    }

    /**
     * fillCommand writes this into pm, while matchesCurrentLesson compares against
     * getPlayMode().ordinal().
     */
    protected int getTargetPlayMode() {
        return 0;
    }

    protected String getTempoChangeHint() {
        return "停止练习后才能改变速度";
    }

    /**
     * Example: "d/7/x/12.cfg" with getCheckVerionSuffix's default "cfg".
     */
    protected String getVerCheckTargetFilePath() {
        String verPath = String.format(Locale.ROOT, "%s/%d.%s", this.getLessonFolder(), pieceId, this.getCheckVerionSuffix());
        return verPath;
    }

    /**
     * Example: 45 gives 3, 46 to 57 give 2, and 58 and above give 1.
     */
    protected int handForScore(int score) {
        if (score < 46) {
            return 3;
        } else if (score < 58) {
            return 2;
        }
        return 1;
    }

    protected void onPlaybackReady() {
    }

    protected void onHelpClicked(View v) {
    }

    protected void decreaseTempo(int delta) {
        tempoValue -= delta;
        if (tempoValue < minTempo) {
            tempoValue = minTempo;
        }
        tempoText.setText(String.valueOf(tempoValue));
        if (syncTempoLabel) {
            tempoLabel.setText(tempoText.getText());
        }
    }

    /**
     * Shows the pressed resource for 50 ms and then the normal one again; TextViews that are not
     * Buttons are not flashed.
     */
    protected void flashIcon(View view) {
        if (iconStateMap.containsKey(view)) {
            if (view instanceof ImageView) {
                int[] config = iconStateMap.get(view);
                final int id1 = config[0];
                final ImageView imgView = (ImageView) view;
                imgView.setImageResource(config[1]);
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        imgView.setImageResource(id1);
                    }
                };
                imgView.postDelayed(r, 50L);
            } else if (view instanceof Button) {
                int[] config = iconStateMap.get(view);
                final int id1 = config[0];
                final Button imgView = (Button) view;
                imgView.setBackgroundResource(config[1]);
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        imgView.setBackgroundResource(id1);
                    }
                };
                imgView.postDelayed(r, 50L);
            }
        }
    }

    protected void resetSelectionMode() {
        setSelectionMode(0);
    }

    /**
     * Hides the popup and updates only when the mode changes; DisplayConfig.displayMode is static,
     * so every reader sees the new value. selectLeftHand and selectRightHand follow the same
     * pattern with 2 and 1.
     */
    protected void selectBothHands() {
        handModePopup.hide();
        if (handMode != 3) {
            handMode = 3;
            DisplayConfig.displayMode = 3;
            refreshHandModeUi();
        }
    }

    /**
     * While the service is listening the mode cannot change; a lesson supporting only one hand
     * reports that instead of opening the popup.
     */
    protected void onHandModeClicked() {
        if (!XSRMService.isListening()) {
            if (supportedHandMode == 1 || supportedHandMode == 2) {
                String msg = "当前练习不支持左右手弹奏模式选择";
                showToast(msg);
            } else {
                toggleHandModePopup();
            }
        } else {
            String msg2 = "结束弹奏后方可切换手模式";
            showToast(msg2);
        }
    }

    /**
     * During a running version check the dialog's left button stops it, detaching the listener
     * through cancelVerify(true), and the right one lets it go on; otherwise the usual exit
     * confirmation is shown.
     */
    @Override
    public void onBackPressed() {
        if (isDownloadingResources()) {
            String query = "停止下载资源？";
            String okText = "停止下载";
            View.OnClickListener v2 = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelVerify(true);
                    dismissQueryDialog();
                }
            };
            String cancelText = "继续下载";
            View.OnClickListener v1 = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissQueryDialog();
                }
            };
            showQueryDialog(query, true, okText, v2, cancelText, v1);
        } else {
            confirmExit();
        }
    }

    /**
     * Only a change of orientation pauses the view; other configuration changes are ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            pauseView();
        }
    }

    /**
     * Frees the score bitmaps, drops the delegate and dispatch listener, cancels the refresh timer
     * and releases the player without replacing it.
     */
    @Override
    public void onDestroy() {
        if (scoreView != null) {
            scoreView.recycleBitmaps();
        }
        resultDelegate = null;
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        dispatchListener = null;
        player.release();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Returning true consumes the event, which keeps the scroll view from scrolling while
     * scrollable is false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!scrollable) {
            return true;
        }
        return false;
    }

    protected void selectLeftHand() {
        handModePopup.hide();
        if (handMode != 2) {
            handMode = 2;
            DisplayConfig.displayMode = 2;
            refreshHandModeUi();
        }
    }

    protected void selectRightHand() {
        handModePopup.hide();
        if (handMode != 1) {
            handMode = 1;
            DisplayConfig.displayMode = 1;
            refreshHandModeUi();
        }
    }

    protected void dismissMessageDialog() {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    protected void dismissQueryDialog() {
        if (queryDialog != null) {
            queryDialog.dismiss();
            queryDialog = null;
        }
    }

    /**
     * layoutProgress must have run first, since the layout and text are used without null
     * checks. The score and anchor are hidden, not removed, so layout is kept.
     */
    @Override
    public void setDescription(String str) {
        downloadLayout.setVisibility(View.VISIBLE);
        if (anchorView != null) {
            anchorView.setVisibility(View.INVISIBLE);
        }
        HorizontalScrollView scroll = scrollView;
        if (scroll != null) {
            scroll.setVisibility(View.INVISIBLE);
        }
        downloadStatusText.setText(str);
    }

    /**
     * Only an assignment made while mainRanges is null takes effect, so ranges loaded later in the
     * same view do not replace the first ones, which selectRange indexes.
     */
    protected void setMainRanges(List<NoteLayout> ranges) {
        if (mainRanges == null) {
            mainRanges = ranges;
        }
    }

    @Override
    public void setNextAction(String action) {
        nextAction = action;
    }

    /**
     * Moves the bar built by layoutProgress, which must have run first.
     */
    @Override
    public void setProgress(int progress) {
        downloadProgress.setProgress(progress);
    }

    @Override
    public void setResultDelegate(XSRMPracticeResultDelegate delegate) {
        resultDelegate = delegate;
    }

    protected void setScoreSrollable(boolean value) {
        scrollable = value;
    }

    /** Range selection: 0 none, 1 picking the start, 2 the end, 3 a range chosen. */
    protected int selectionMode;

    protected void setSelectionMode(int mode) {
        selectionMode = mode;
    }

    /**
     * With a known phrase count, any index outside 0..phraseCount−1 becomes 0, so 7 with 5 phrases
     * gives 0; phraseCount -1 stores the index unchecked.
     */
    public void setStartIndex(int index) {
        if (phraseCount != -1) {
            if (index < 0) {
                index = 0;
            }
            if (index >= phraseCount) {
                index = 0;
            }
        }

        startIndex = index;
    }

    protected void setSubMode(int mode) {
        subMode = mode;
    }

    @Override
    public void setTitle(String str) {
        titleText = str;
    }

    /**
     * Disables the view and shows its disabled resource, but only for ImageViews and Buttons
     * registered with a non-zero disabled resource.
     */
    protected void setViewDisabled(View view) {
        if (iconStateMap.containsKey(view)) {
            if (view instanceof ImageView) {
                int config = iconStateMap.get(view)[2];
                if (config != 0) {
                    final ImageView imgView = (ImageView) view;
                    imgView.setEnabled(false);
                    imgView.setImageResource(config);
                }
            } else if (view instanceof Button) {
                int config = iconStateMap.get(view)[2];
                if (config != 0) {
                    final Button button = (Button) view;
                    button.setEnabled(false);
                    button.setBackgroundResource(config);
                }
            }
        }
    }

    protected void setViewOff(View view) {
        resetIcon(view, true);
    }

    /**
     * Shows the pressed resource without changing the enabled state; setViewOff restores the
     * normal one and enables the view.
     */
    protected void setViewOn(View view) {
        if (iconStateMap.containsKey(view)) {
            if (view instanceof ImageView) {
                int[] config = iconStateMap.get(view);
                ImageView imgView = (ImageView) view;
                imgView.setImageResource(config[1]);
            } else if (view instanceof Button) {
                int[] config = iconStateMap.get(view);
                Button button = (Button) view;
                button.setBackgroundResource(config[1]);
            } else if (view instanceof TextView) {
                int[] config = iconStateMap.get(view);
                TextView button = (TextView) view;
                button.setBackgroundResource(config[1]);
            }
        }
    }

    /**
     * The tempo popup is closed through toggleTempoPopup so its arrow turns back and onPopupHidden
     * runs; the hand popup is simply hidden.
     */
    protected void dismissPopups() {
        if (handModePopup != null) {
            if (handModePopup.isShowing()) {
                handModePopup.hide();
            }
        }
        if (tempoPopup != null) {
            if (tempoPopup.isShowing()) {
                toggleTempoPopup();
            }
        }
    }

    /**
     * Portrait measures against 750 by 1334 design units and landscape against 1334 by 750, both
     * times getDpiScale; scale is the smaller factor, so content fits in both directions. Example:
     * landscape 2000x750 gives scaleX ≈ 1.499 and scaleY 1.0, so scale is 1.0. baseScale uses 1200
     * or 1920 as its reference width.
     */
    protected void computeScale() {
        double dpiScale = getDpiScale();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutMetrics.baseScale = layoutMetrics.width / 1200.0;
            layoutMetrics.scaleX = (layoutMetrics.width / 750.0) * dpiScale;
            layoutMetrics.scaleY = (layoutMetrics.height / 1334.0) * dpiScale;
        } else {
            layoutMetrics.baseScale = layoutMetrics.width / 1920.0;
            layoutMetrics.scaleX = (layoutMetrics.width / 1334.0) * dpiScale;
            layoutMetrics.scaleY = (layoutMetrics.height / 750.0) * dpiScale;
        }
        double minScale = layoutMetrics.scaleX;
        if (!(minScale < layoutMetrics.scaleY)) {
            minScale = layoutMetrics.scaleY;
        }
        layoutMetrics.scale = minScale;
    }

    /**
     * Starts a fresh result stamped now, with the lesson ids, starting phrase and hand mode and
     * all_finished false; end_time is not set here, and submitResult fills it if it is still 0.
     */
    protected void startResult() {
        currentResult = new XSRMPracticeResult();
        currentResult.start_time = System.currentTimeMillis();
        currentResult.book_id = bookId;
        currentResult.piece_id = pieceId;
        currentResult.phrase_index = startIndex;
        currentResult.hand_mode = handMode;
        currentResult.all_finished = false;
    }

    protected void cancelToast() {
        if (toastMessage != null) {
            toastMessage.cancel();
            toastMessage = null;
        }
    }

    protected void onStateChanged() {
    }

    protected void onDisplayOptionsChanged() {
    }

    // ScoreView.ScoreListener: every page sets itself as its score view's listener.

    /** The piece the score view has loaded (scoreView.getSoloPiece()); pages override to take its parts. */
    @Override
    public void onPieceLoaded(SoloPiece piece) {
    }

    /** The judged points of the loaded piece and its phrase regions; pages that judge override. */
    @Override
    public void onNotesReady(List<Region2> regions, List<Criteria> allNotes) {
    }

    /** A tap on the score asks to move to that fraction of the piece; the base never refuses. */
    @Override
    public boolean onSeekTo(double progress) {
        return true;
    }

    /** The score has moved to the tapped range (seconds); range-selecting pages override. */
    @Override
    public boolean onRangeSeek(double start, double end) {
        return true;
    }

    /**
     * Forwards to onError2, so download failures show the same popup.
     */
    @Override
    public void onError(String msg, String what, String extra) {
        onError2(msg, what, extra);
    }

    /**
     * Forwards task progress to the download bar through setProgress.
     */
    @Override
    public void onProgress(int progress) {
        setProgress(progress);
    }

    /** True while the lesson's resources load; a failed load clears it. Start buttons wait on it. */
    protected boolean downloading;
    /** The layer the score view is built into (hidden until the score is ready). */
    protected RelativeLayout scoreContainer;

    /** Hides the download status and bar that addDownloadProgress builds and setDescription shows. */
    protected void hideDownloadProgress() {
        if (downloadLayout != null) {
            downloadLayout.setVisibility(View.GONE);
        }
    }

    /** Redraws the score; PhrasePracticeView2 redraws its own tiles instead. */
    protected void refreshScore() {
        if (scoreView != null) {
            scoreView.invalidateAll();
        }
    }
}
