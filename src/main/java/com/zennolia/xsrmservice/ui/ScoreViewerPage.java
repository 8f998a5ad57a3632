/*
 * Score page that shows report marks over a score with no touch, accompaniment, metronome,
 * recording or audio input. buildLayout places a back button, a border view and a score holder for
 * the current orientation, and reuses those views when the layout is redone. When the count
 * callback reaches 2, refreshMarks sorts the marks into zero, low and high lists and paints
 * highlights, warnings and judgements on the notes. It reads the marks from setReportMarks and the
 * optional selection from setPracticeTask, so both should be set before then. The constructor
 * starts an orientation listener that, after a sustained sideways tilt, asks the activity to
 * follow the sensor and then turns itself off. A configuration change swaps the stored width and
 * height and lays the page out again.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.core.content.ContextCompat;

import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSPracticeTask;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.json.RM;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Judgement;
import com.zennolia.xsrmservice.model.PhraseItem;
import com.zennolia.xsrmservice.render.Bounds;
import com.zennolia.xsrmservice.render.Defaults;
import com.zennolia.xsrmservice.render.DisplayConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ScoreViewerPage extends ScorePracticeView implements SpeedListener {

    /**
     * Time of the first sideways reading in the current tilt, or 0 when no tilt is being timed.
     */
    protected long lastRotateTime;
    /**
     * Null when setReportMarks got a null or empty list, which makes onCountChanged skip
     * refreshMarks.
     */
    protected List<PhraseItem> reportMarks;
    /**
     * The zero, high and low lists are cleared and refilled on every refreshMarks, so they only
     * hold the latest classification of reportMarks.
     */
    protected java.util.List<PhraseItem> zeroMarks;
    protected java.util.List<PhraseItem> highMarks;
    // The notes the report marks are drawn on (narrowed to the selection), the score's holder and
    // frame, the back button
    protected List<Criteria> activeCriteria;
    protected RelativeLayout scoreHolder;
    protected View boardView;
    protected ImageView backButton;
    protected boolean needsPlayback;
    protected boolean needsScoring;
    protected java.util.List<PhraseItem> lowMarks;
    
    /**
     * When null, refreshMarks neither narrows nor highlights a selection, and it invalidates
     * systems itself instead of calling refreshScore.
     */
    protected XSPracticeTask practiceTask;
    
    public static final int INITIAL_FLAG = 0;

    /**
     * Kept so that onBackPressed can disable it. It also disables itself after the first sustained
     * tilt.
     */
    private OrientationEventListener rotationListener;

    /**
     * The three mark lists are created here, so refreshMarks can clear them without null checks.
     */
    public ScoreViewerPage(final Activity activity) {
        
        super(activity);
        
        // Init
        needsPlayback = false;
        needsScoring = false;
        
        zeroMarks = new ArrayList<PhraseItem>();
        highMarks = new ArrayList<PhraseItem>();
        lowMarks = new ArrayList<PhraseItem>();
        
        // Enable orientation listener
        rotationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int i) {
                // OrientationEventListener reports degrees from 0 to 359; these two windows are
                // within 15 degrees of 90 and 270, where the device is held on its side.
                boolean flip = ( i >= 255 && i <= 285 ) || ( i >= 75 && i <= 105 );
                if (flip) {
                    if (lastRotateTime != 0) {
                        long time1 = System.currentTimeMillis();
                        // A tilt must still read sideways more than 200 ms after its first
                        // reading. For example, a first reading at 1000 ms and another at 1250 ms
                        // act, while one at 1150 ms only waits. After acting, the listener
                        // disables itself whether or not the mode is supported.
                        if (time1 - lastRotateTime > 200) {
                            // Change the screen orientation
                            boolean support = isModeSupported();
                            if (support) {
                                // Rotate screen only when the mode is supported
                                Activity acty = getParentRef();
                                if (acty != null) {
                                    // SCREEN_ORIENTATION_FULL_SENSOR
                                    acty.setRequestedOrientation(10);
                                }
                            }
                            // Stop this listener
                            disable();
                        }
                    }
                    else {
                        // Starts timing the tilt and does not act yet.
                        lastRotateTime = System.currentTimeMillis();
                    }
                }
                else {
                    // Any reading outside the sideways windows restarts the timing.
                    lastRotateTime = 0;
                }
            }
        };
        rotationListener.enable();
        // Assigned after super(), so nothing that runs inside the parent constructor sees this
        // handler.
        drawingHandler = new WeakMessageHandler(this);
    }
    
    @Override
    protected boolean isBoardTouchable() {
        return false;
    }

    @Override
    protected boolean hasAccompaniment() {
        return false;
    }

    @Override
    protected boolean hasMetronome() {
        return false;
    }

    @Override
    protected boolean hasRecording() {
        return false;
    }

    protected boolean isModeSupported() {
        return true;
    }

    @Override
    protected ScoreView createBoard(Activity activity, RelativeLayout holder, int leftStyle, int rightStyle, int screenOrientation) {
        // Static cell width, set before the board is built, to a tenth of the layout width: a
        // width of 1080 gives 108.
        ScoreView2.cellWidth = (int) (layoutMetrics.width / 10.0);
        PracticeScoreView view = new PracticeScoreView(activity, holder, leftStyle, rightStyle, screenOrientation);
        view.setNeedsCreateLabel(false);
        view.setBoardClickable(false);
        view.setDrawingHandler(drawingHandler);
        return view;
    }

    @Override
    protected int getMtvDownloadingTextColor() {
        return Color.BLACK;
    }

    @Override
    protected int getScoreBoarderColorResId() {
        return R.drawable.xs_score_viewer_score_border;
    }

    @Override
    protected String getPlayModeName() {
        return "ScoreViewer";
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.SCORE_VIEWER;
    }
    
    @Override
    protected void loadSound() {
        // Starts the service session with no audio clip; onCountChanged restarts it the same way.
        XSRMService.startSession((AudioClip) null);
    }
    
    // The score holder, hidden while the piece downloads (layoutScreen/layoutLandscape), shows once its notes are in
    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        scoreHolder.setVisibility(View.VISIBLE);
    }

    @Override
    protected void autoStartPractice() {
        // Intentionally empty
    }
    
    /**
     * Copies each RM into a new PhraseItem, keeping the list order, because refreshMarks reads
     * type 1 and 2 marks in sequence.
     */
    public void setReportMarks(List<RM> list) {
        // Cleared first, so a null or empty list removes any earlier marks.
        reportMarks = null;
        if (list != null) {
            int count = list.size();
            if (count > 0) {
                reportMarks = new ArrayList<PhraseItem>();
                for (int i = 0; i < count; i++) {
                    RM rm = list.get(i);
                    PhraseItem item = new PhraseItem();
                    item.type = rm.t;
                    item.beatStart = rm.b1;
                    item.beatEnd = rm.b2;
                    item.dataA = rm.d1;
                    item.dataB = rm.d2;
                    if (rm.rm != null) {
                        // The right and left mark lists go into new HashSets, which drop duplicate
                        // entries.
                        item.rightMarks = new HashSet<>(rm.rm);
                    }
                    if (rm.lm != null) {
                        item.leftMarks = new HashSet<>(rm.lm);
                    }
                    reportMarks.add(item);
                }
            }
        }
    }
    
    public void setPracticeTask(XSPracticeTask practiceTask) {
        this.practiceTask = practiceTask;
    }
    
    /**
     * Places a judgement on the criteria at info.criteriaIndex in the given list, which
     * refreshMarks passes as the narrowed activeCriteria. The index must be valid there. Types 1
     * and 2 get only a centre x and a width; types 4 and 5 also take the top of the bounds as y;
     * any other type keeps only startIndex.
     */
    private void fillMarkData(Judgement info, List<Criteria> list) {
        
        Criteria criteria = list.get(info.criteriaIndex);
        info.startIndex = criteria.startIndex;
        
        Bounds bounds = new Bounds();
        // Each branch resets the bounds before applyTo, so a value from an earlier branch cannot
        // leak in.
        if (info.type == 1) {
            // Set center-X
            bounds.reset();
            criteria.applyTo(bounds, 3);
            info.x = bounds.centerX();
            // Set width
            info.width = bounds.width();
        }
        if (info.type == 2) {
            // Set center-X
            bounds.reset();
            criteria.applyTo(bounds, 3);
            info.x = bounds.centerX();
            // Set width
            info.width = bounds.width();
        }
        if (info.type == 5) {
            // Set center-X
            bounds.reset();
            criteria.applyTo(bounds, 3);
            info.x = bounds.centerX();
            // Set top
            info.y = bounds.top;
            // Set width
            info.width = bounds.width();
        }
        if (info.type == 4) {
            // Set center-X
            bounds.reset();
            criteria.applyTo(bounds, 3);
            info.x = bounds.centerX();
            // Type 4 sits one Defaults.defaultSize left of the centre. For example, a centre of
            // 200 with a size of 24 gives an x of 176.
            info.x -= Defaults.defaultSize;
            // Set top
            info.y = bounds.top;
            // Set width
            info.width = bounds.width();
        }
    }
    
    /**
     * Rebuilds every mark from scratch. activeCriteria is rebuilt and narrowed to the selection
     * first, because every mark.index() below indexes that final list, not noteList. Needs
     * non-null reportMarks and a non-empty activeCriteria.
     */
    protected void refreshMarks() {
        // The cast requires the board made by createBoard, a PracticeScoreView. Old judgements are
        // cleared before new ones are added below.
        PracticeScoreView board = (PracticeScoreView)scoreView;
        board.clearPracticeMarks();
        List<Criteria> list = this.noteList;
        // The list starts with every note that has data, in noteList order.
        activeCriteria = new ArrayList<Criteria>();
        List<Criteria> involved = new ArrayList<Criteria>();
        // Extract active criterias
        int len = list.size();
        for (int i = 0; i < len; i++) {
            Criteria at = list.get(i);
            if (at.hasData()) {
                activeCriteria.add(at);
            }
        }
        // Extract involved criterias
        if (practiceTask != null && practiceTask.has_selection) {
            // The display mode follows the selection's hand mode, so drawing uses the same hand
            // filter as the list below.
            DisplayConfig.displayMode = practiceTask.hand_mode;
            List<Criteria> range = new ArrayList<Criteria>();
            List<Criteria> replays = range;
            
            int endidx = practiceTask.end_index;
            // If end_index is not above start_index, activeCriteria keeps every note with data and
            // is not narrowed.
            if (endidx > practiceTask.start_index) {

                // A selection that fits takes start_index through end_index inclusive: 2 to 5
                // gives four notes. An end at or past the list size falls back to the whole list.
                if (endidx < activeCriteria.size()) {
                    for (int i = practiceTask.start_index, till = endidx + 1; i < till; i++) {
                        Criteria criteria = activeCriteria.get(i);
                        range.add(criteria);
                    }
                }
                else {
                    // replays points at range by default and switches to the whole list here, so
                    // the filter loop below works on whichever applies.
                    replays = activeCriteria;
                }
                len = replays.size();
                for (int i = 0; i < len; i++) {
                    Criteria at = replays.get(i);
                    boolean judge = false;
                    // Hand mode 1 keeps notes whose primary part has tags, mode 2 those whose
                    // secondary part has tags, and any other mode keeps notes with data.
                    switch (practiceTask.hand_mode) {
                        case 1:
                            judge =     at.primary != null &&
                                        at.primary.data != null &&
                                        at.primary.data.tags != null;
                            break;
                        case 2:
                            judge =     at.secondary != null &&
                                        at.secondary.data != null &&
                                        at.secondary.data.tags != null;
                            break;
                        default:
                            judge = at.hasData();
                    }
                    if (judge) {
                        involved.add(at);
                    }
                }
                // From here on, every mark index and both range bounds refer to this filtered
                // list.
                activeCriteria = involved;
            }
        }
        List<PhraseItem> list3 = this.reportMarks;
        this.zeroMarks.clear();
        this.highMarks.clear();
        this.lowMarks.clear();
        // Classify marks
        len = list3.size();
        // dest holds its value from one mark to the next, so unknown types must skip the add
        // through continue rather than fall through to it.
        List<PhraseItem> dest = null;
        for (int i = 0; i < len; i++) {
            PhraseItem mark = list3.get(i);
            int mtype = mark.type;
            switch (mtype) {
                case 3:
                    dest = this.lowMarks;
                    break;
                case 4:
                    // A type 4 mark goes by dataB, or by dataA when dataB is 0, and a dataA of 3
                    // or less counts as 0. For example, dataB 600 gives high, dataB 0 with dataA
                    // 700 gives high, and dataB 0 with dataA 2 gives low.
                    int value = mark.dataB;
                    if (value == 0) {
                        value = mark.dataA;
                        if (value <= 3) {
                            value = 0;
                        }
                    }
                    if (value > 500) {
                        dest = this.highMarks;
                    }
                    else {
                        dest = this.lowMarks;
                    }
                    break;
                // Types 5 and 6 both paint as warnings; they differ later in whether the whole
                // note or only its listed marks are styled.
                case 5:
                case 6:
                    dest = this.zeroMarks;
                    break;
                case 7:
                    dest = this.highMarks;
                    break;
                default:
                    // Types 1 and 2, and any unlisted type, are not classified; 1 and 2 are read
                    // again below as range bounds.
                    continue;
            }
            // Add mark to destination
            dest.add(mark);
        }
        // Criteria bond range
        int endidx = 0;
        // endidx holds the first index of the painted range and startidx the last. With no bound
        // marks, the range covers the whole list, from 0 to size minus 1.
        int startidx = (endidx - 1) + activeCriteria.size();
        // Find right bond
        list3 = this.reportMarks;
        len = list3.size();
        for (int i = 0; i < len; i++) {
            PhraseItem mark = list3.get(i);
            int t = mark.type;
            // The scan does not stop at a match, so the last type 1 and last type 2 marks win.
            if (t == 1) {
                // Enter range!
                endidx = mark.index();
            }
            else if (t == 2) {
                // Exit range!
                startidx = mark.index();
                int y = activeCriteria.size();
                // Only the last index is clamped, to size minus 1. A type 1 index must already be
                // in range.
                if (startidx >= y) {
                    startidx = y - 1;
                }
            }
        }
        // Highlight selection
        if (practiceTask != null && practiceTask.has_selection) {
            Criteria crit1 = activeCriteria.get(endidx);
            Criteria crit2 = activeCriteria.get(startidx);
            int index1 = crit1.startIndex;
            int index2 = crit2.startIndex;
            // Set current bar
            if (index1 > 0) {
                // Scrolls only when the first note's system is above 0.
                scoreView.scrollToSystem(index1, false);
            }
            // Refresh
            drawRange(crit1, crit2, noteList);
        }
        // Paint selection
        for (int i = endidx; i <= startidx; i++) {
            // If the first index is above the last, this loop paints nothing.
            Criteria at = activeCriteria.get(i);
            at.matchBool(true, ScorePracticeView.HIGHLIGHT_STYLE, this.handMode);
            at.collectSubIds(null);
        }
        // Paint zero-highlights
        len = this.zeroMarks.size();
        for (int i = 0; i < len; i++) {
            PhraseItem mark = this.zeroMarks.get(i);
            // Zero marks are drawn after the range highlight, so warning styles land on top of it.
            Criteria at = activeCriteria.get(mark.index());
            int t = mark.type;
            if (t == 5) {
                at.matchBool(true, ScorePracticeView.WARNING_STYLE, this.handMode);
            }
            else {
                // Type 6 styles only the right and left marks it carried; these are null when the
                // RM had no lists.
                at.matchSets(true, ScorePracticeView.WARNING_STYLE, mark.rightMarks, mark.leftMarks);
            }
            at.collectSubIds(null);
        }
        // Paint low-highlight
        len = this.lowMarks.size();
        for (int i = 0; i < len; i++) {
            PhraseItem mark = this.lowMarks.get(i);
            int t = mark.type;
            // Low type 4 marks call setMark, and type 3 marks call setHighlight, both on the note
            // at the mark's index.
            if (t == 4) {
                Criteria crit1 = activeCriteria.get(mark.index());
                crit1.setMark(true, ScorePracticeView.HIGHLIGHT_STYLE, this.handMode);
            }
            else {
                if (t == 3) {
                    Criteria crit1 = activeCriteria.get(mark.index());
                    crit1.setHighlight(true, ScorePracticeView.HIGHLIGHT_STYLE, this.handMode);
                }
            }
        }
        len = this.highMarks.size();
        for (int i = 0; i < len; i++) {
            PhraseItem item4 = this.highMarks.get(i);
            int type = item4.type;
            if (type == 4) {
                int i1 = item4.index();
                Judgement info = new Judgement(5);
                info.state = 1;
                info.criteriaIndex = i1;
                info.level = item4.dataA;
                // Type 4 levels outside 1 to 3 become 3: 0 gives 3, 2 stays 2, and 7 gives 3. Type
                // 7 levels below are not clamped.
                if (info.level > 3 || info.level <= 0) {
                    info.level = 3;
                }
                fillMarkData(info, activeCriteria);
                board.addJudgement(info);
            }
            else if (type == 7) {
                int i1 = item4.index();
                Judgement info = new Judgement(4);
                info.state = 1;
                info.criteriaIndex = i1;
                info.level = item4.dataA;
                fillMarkData(info, activeCriteria);
                board.addJudgement(info);
            }
        }
        // With a practice task, refreshScore redraws. Without one, every system from the first
        // active note's to the last's is invalidated, which needs a non-empty list.
        boolean single = practiceTask != null;
        if (single) {
            refreshScore();
        }
        else {
            // Show every bar of the active criteria
            Criteria crit1 = activeCriteria.get(0);
            Criteria crit2 = activeCriteria.get(activeCriteria.size() - 1);
            startidx = crit1.startIndex;
            endidx = crit2.startIndex;
            for (int i = startidx; i <= endidx; i++) {
                scoreView.invalidateSystem(i);
            }
        } 
    }
    
    /**
     * Lays out the back button, border and score holder. The border's height leaves the same
     * margin top and bottom. Views made on the first pass are moved on later passes.
     */
    protected void layoutLandscape() {
        // Get and check activity
        Activity activity = getParentRef();
        if (activity == null) {
            return;
        }
        // Reads the shared metrics and also writes toolbarScale, which stays 1 unless the toolbar
        // is shrunk below.
        LayoutMetrics met = this.layoutMetrics;
        int width = (int)met.width;
        int height = (int)met.height;
        double scaleX = met.scaleX;
        double scaleY = met.scaleY;
        double metIconSize = met.barHeight;
        double metIconTop = met.barTopOffset;
        double metSideMargin = met.sideMargin;
        double metBottomA = met.labelHeight;
        double metGapSize = met.labelGap;
        double metBottomB = met.textSize;
        double metLeftEdge = met.leftMargin;
        double metUnitSize = met.enlargedBarHeight;
        
        // Set scale factor to 1.0d
        met.toolbarScale = 1.0d;
        
        // Overall margins for the whole chart area
        double boardWidth = width - metSideMargin * 2;
        
        // Calc units for back-button present
        double unitsWidth = boardWidth + metUnitSize - metIconSize;
        
        // Shrink if displayed units less than 5
        if (unitsWidth/metUnitSize < 5) {
            // The toolbar shrinks so that five units fit. For example, units 400 wide with a unit
            // of 100 give 4, so fixUnit is 0.8, a 90 icon becomes 72, and its top moves down by 9
            // to stay centred.
            double fixUnit = unitsWidth/5/metUnitSize;
            // fix icon size
            double fixedIconSize = metIconSize * fixUnit;
            // fix measurement size
            metUnitSize *= fixUnit;
            // Save scaling factor
            met.toolbarScale = fixUnit;
            // Adjust position
            metIconTop += (metIconSize - fixedIconSize) / 2;
            metIconSize = fixedIconSize;
        }
        
        // Back button (reserved unit)
        
        double x1 = metLeftEdge - metUnitSize + metUnitSize;
        
        // x1 works out to the left margin, since the unit is subtracted and then added back.
        LayoutParams params = new LayoutParams((int)metIconSize, (int)metIconSize);
        params.leftMargin = (int)x1;
        params.topMargin = (int)metIconTop;
        
        // The listener is built only once, when the button is first made; later passes only move
        // the button.
        if (backButton == null) {
            backButton = new ImageView(activity);
            // Set the background drawable
            this.setIconWithStates(backButton, R.mipmap.lx_icon_back_nor, R.mipmap.lx_icon_back_sel, 0);
            // Set the on-click listener
            backButton.setOnClickListener(new BackClickListener(this));
            rootLayout.addView(backButton, params);
        }
        else {
            backButton.setLayoutParams(params);
        }
        
        // The board starts two gaps below the icon, and the same amount is kept free at the
        // bottom.
        double y1 = metIconTop + metIconSize + metGapSize + metGapSize;
        double boardHeight = height - y1 * 2;
        
        x1 = metSideMargin;
        
        LayoutParams params1 = new LayoutParams((int)boardWidth, (int)boardHeight);
        params1.leftMargin = (int)x1;
        params1.topMargin = (int)y1;
        
        // The border view is added hidden and is shown or hidden only by code outside this page.
        if (boardView == null) {
            boardView = new View(activity);
            // Set the background color
            Drawable border = ContextCompat.getDrawable(activity, getScoreBoarderColorResId());
            if (border != null) {
                boardView.setBackground(border);
            }
            rootLayout.addView(boardView, params1);
            boardView.setVisibility(View.INVISIBLE);
        }
        else {
            boardView.setLayoutParams(params1);
        }
        
        // The score holder is inset by a fifteenth of the icon size, scaled per axis. For example,
        // a 90 icon gives 6 on each side, so 12 times scaleX comes off the width.
        double dis1 = metIconSize / 15;
        double dis2 = dis1 * 2;
        double scaledBorder = boardWidth - (dis2 * scaleX);
        
        x1 += dis1 * scaleX;
        y1 += dis1 * scaleY;
        
        params1 = new LayoutParams((int)scaledBorder, (int)(boardHeight - dis2 * scaleY));
        params1.leftMargin = (int)x1;
        params1.topMargin = (int)y1;
        
        // The score holder is added as GONE and becomes visible in onDataLoaded.
        if (this.scoreHolder == null) {
            scoreHolder = new RelativeLayout(activity);
            rootLayout.addView(scoreHolder, params1);
            // Hide the score holder
            scoreHolder.setVisibility(View.GONE);
        }
        else {
            scoreHolder.setLayoutParams(params1);
        }

        // Set density to current scaleX
        ScoreView2.density = scaleX;
        
        // Calc sizes and paddings
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        // ScoreView2.density is set before the score view is created or relaid out with the new
        // metrics.
        if (this.scoreView == null) {
            
            // Created only after ScoreView2.density is set, so the board starts from the new
            // scale.
            this.scoreView = this.createBoard(activity, scoreHolder, bookId, pieceId, orientation);
            
            // Set the background color
            scoreView.setOrientation(orientation);
            scoreView.setIndicatorColorResId(getIndicatorColorResId());
            
            scoreHolder.addView(scoreView, params);
            scoreView.listener = this;
            // Set the indicator style
            scoreView.setIndicatorSytle(2);
        }
        else {
            // On a later pass, relayout resizes the existing board to the holder and metrics.
            scoreView.setLayoutParams(params);
            // Set the background color
            scoreView.setOrientation(orientation);
            // Resize automatically
            scoreView.relayout(scoreHolder, met);
        }
        
        // Build UI ancillaries
        onPostLayout();
        
        // The progress area gets three icon widths and a scaled height of 48.
        this.layoutProgress(metIconSize * 3, scaleX * 48, metBottomB, metBottomA);
        
        // Enable the controls (the start)
        setScoreEnabled();
    }
    
    /**
     * Other layout: the label and text sizes shrink by 1.2, the toolbar fits 7.5 units beside the
     * progress area, and the board runs to the bottom edge. basicOnly is accepted but not read
     * here.
     */
    protected void layoutScreen(boolean basicOnly) {
        // Get and check activity
        Activity activity = getParentRef();
        if (activity == null) {
            return;
        }

        LayoutMetrics met = this.layoutMetrics;

        int width = (int)met.width;
        int height = (int)met.height;
        double bothScale = (met.scaleX + met.scaleY) / 2;
        double metIconSize = met.barHeight;
        double metIconTop = met.barTopOffset;
        double metSideMargin = met.sideMargin;
        double metBottomA = met.labelHeight;
        double metGapSize = met.labelGap;
        double metBottomB = met.textSize;
        double metLeftEdge = met.leftMargin;
        double metUnitSize = met.enlargedBarHeight;
        double metReserved = met.progressWidth;
        // 1.2 reduces both bottom sizes: a label height of 60 becomes 50.
        metBottomA /= 1.2;
        metBottomB /= 1.2;
        
        // Uses the icon size from before any shrink below.
        ScoreView2.offsetX = metIconSize;
        double topShift = 0.0;
        
        // Set scale factor to 1.0d
        met.toolbarScale = 1.0d;

        // Overall margins (both side)
        double boardWidth = width - metSideMargin * 2;
        
        // Calc units for back-button reserve
        double unitsWidth = boardWidth - metReserved;
        
        // Shrink if displayed units less than 7.5
        if (unitsWidth/metUnitSize < 7.5) {
            // unitsWidth excludes the progress width. For example, 600 left over with a unit of
            // 100 gives 6, below 7.5, so fixUnit is 0.8.
            double fixUnit = unitsWidth/7.5/metUnitSize;
            // fix icon size
            double fixedIconSize = metIconSize * fixUnit;
            // fix measurement size
            metUnitSize *= fixUnit;
            // Save scaling factor
            met.toolbarScale = fixUnit;
            // Adjust position
            topShift = (metIconSize - fixedIconSize) / 2;
            // The half shrink lowers the icon top and is added again to the board's top below.
            metIconTop += topShift;
            metIconSize = fixedIconSize;
        }

        met.iconLeft = metLeftEdge;

        // The subtract and add cancel, leaving iconLeft at the left margin. It is stored in the
        // shared metrics.
        met.iconLeft -= metUnitSize;
        // Back button
        met.iconLeft += metUnitSize;
        LayoutParams params = new LayoutParams((int)metIconSize, (int)metIconSize);
        params.leftMargin = (int)met.iconLeft;
        params.topMargin = (int)metIconTop;

        // This button's listener stops practice and turns off its own click before going back, so
        // a second tap cannot go back twice.
        if (backButton == null) {
            backButton = new ImageView(activity);
            // Set the background drawable
            this.setIconWithStates(backButton, R.mipmap.lx_icon_back_nor, R.mipmap.lx_icon_back_sel, 0);
            // Set the on-click listener
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stop practice
                    stopPractice();
                    // Disable onclick
                    v.setClickable(false);
                    // 点击就返回
                    onBackPressed();
                }
            });
            rootLayout.addView(backButton, params);
        }
        else {
            backButton.setLayoutParams(params);
        }

        double y1 = metIconTop + metIconSize + topShift + metGapSize + metGapSize;
        // Only the top offset is taken from the height, so the board reaches the bottom of the
        // page.
        double boardHeight = height - y1;
        
        double x1 = metSideMargin;
        
        LayoutParams params1 = new LayoutParams((int)boardWidth, (int)boardHeight);
        params1.leftMargin = (int)x1;
        params1.topMargin = (int)y1;
        
        if (boardView == null) {
            boardView = new View(activity);
            // Set the background color
            Drawable border = ContextCompat.getDrawable(activity, getScoreBoarderColorResId());
            if (border != null) {
                boardView.setBackground(border);
            }
            rootLayout.addView(boardView, params1);
            boardView.setVisibility(View.INVISIBLE);
        }
        else {
            boardView.setLayoutParams(params1);
        }

        double dis1 = metIconSize / 15;
        double scaledDis = dis1 * bothScale;
        // One averaged scale insets both axes. The width loses two insets, but the height below
        // loses only one.
        double scaledBorder = boardWidth - 2 * dis1 * bothScale;
        
        x1 += scaledDis;
        y1 += scaledDis;
        
        params1 = new LayoutParams((int)scaledBorder, (int)(boardHeight - scaledDis));
        params1.leftMargin = (int)x1;
        params1.topMargin = (int)y1;
        
        if (scoreHolder == null) {
            scoreHolder = new RelativeLayout(activity);
            rootLayout.addView(scoreHolder, params1);
            // Hide the score holder
            scoreHolder.setVisibility(View.GONE);
        }
        else {
            scoreHolder.setLayoutParams(params1);
        }

        // Set density to current scaleX
        ScoreView2.density = met.scaleX;
        
        // Calc sizes and paddings
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        // scoreView 得分区域在这
        if (this.scoreView == null) {
            
            // Built once, after the density is set. Later passes go through the relayout branch
            // below.
            this.scoreView = this.createBoard(activity, scoreHolder, this.bookId, this.pieceId, this.orientation);
            
            // Set the background color
            scoreView.setOrientation(this.orientation);
            
            scoreView.setIndicatorColorResId(getIndicatorColorResId());
            
            scoreHolder.addView(scoreView, params);
            scoreView.listener = this;
            // Set the indicator style
            scoreView.setIndicatorSytle(2);
        }
        else {
            scoreView.setLayoutParams(params);
            // Set the background color
            scoreView.setOrientation(this.orientation);
            // Resize 重新设置密度
            scoreView.relayout(scoreHolder, met);
        }

        // Build UI ancillaries
        onPostLayout();
        
        // The progress area starts at the reserved width and has a scaled height of 42.
        x1 = metReserved;
        y1 = met.scaleX * 42;
        this.layoutProgress(x1, y1, metBottomB, metBottomA);
    
        // Enable the controls (the start)
        setScoreEnabled();
    }
    
    /**
     * Called on a turn of the device. The practice is paused, width and height are swapped, the
     * scale is recomputed, and buildLayout gets no container. A null container only works once
     * rootLayout exists, and it skips the resource check.
     */
    public void swapOrientation() {
        // Pause practice service
        onPause();
        // Exchange width and height
        double tmp = layoutMetrics.width;
        layoutMetrics.width = layoutMetrics.height;
        layoutMetrics.height = tmp;
        // Reset metrics
        computeScale();
        // Re-layout using current hierarchy
        buildLayout((RelativeLayout)null);
    }
    

    // A turn of the device lays the page out again for the other orientation.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            swapOrientation();
        }
    }

    /**
     * Creates the root layout on the first call with a container, then picks a layout by
     * orientation. If neither a root layout nor a container exists, nothing is built.
     */
    protected void buildLayout(RelativeLayout layout) {
        // Check if root layout has created
        Activity activity = getParentRef();
        if (activity == null) {
            return;
        }
        // Check if host reused
        if (rootLayout == null) {
            // Without a root layout and without a container there is nowhere to attach, so the
            // build stops.
            if (layout == null) {
                return;
            }
            // Alloc layout
            rootLayout = new RelativeLayout(activity);
            // Set the background drawable
            Drawable background = ContextCompat.getDrawable(activity, getBackgroundColorResId());
            if (background != null) {
                rootLayout.setBackground(background);
            }
            // Add to container
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layout.addView(rootLayout, params);
        }
        // The first build (from attachTo, with the host's container) starts the score's resource check once the
        // controls are built, as ScorePracticeView's layout does; a relayout (no container) does not
        if (layout != null) {
            // Posting defers the resource check until the root layout has been through a layout
            // pass.
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    checkResourcesOnStart();
                }
            });
        }
        // Check support for current mode
        if (orientation == 2) {
            // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, and it leads to layoutScreen.
            // Any other value leads to layoutLandscape. An unsupported mode shows the failure
            // popup instead.
            boolean support = isModeSupported();
            if (support) {
                boolean basicOnly = getBuildBasicOnly();
                // Change to landscape
                layoutScreen(basicOnly);
                return;
            }
            else {
                showDownloadFailedPopup("屏幕模式错误", "当前模式不支持横屏",
                        ",请退出练习后重新进入吧");
                return;
            }
        }
        else {
            boolean support = isModeSupported();
            if (support) {
                boolean basicOnly = getBuildBasicOnly();
                // Change to portrait
                layoutLandscape();
                return;
            }
            else {
                showDownloadFailedPopup("屏幕模式错误", "当前模式不支持竖屏",
                        ",请退出练习后重新进入吧");
                return;
            }
        }
    }

    /**
     * toggleMode runs for every count, but only a count of 2 acts. On the board's first layout the
     * session restarts; otherwise the controls are enabled (setScoreEnabled). Either way, marks are redrawn when report
     * marks exist.
     */
    @Override
    public void onCountChanged(int num) {
        // toggleMode runs for every count before num is checked, so its side effects happen even
        // when nothing else here acts.
        if (this.scoreView.toggleMode(num)) {
            if (num == 2) {
                // Reset practice
                XSRMService.startSession((AudioClip)null);
                // Update data if report marks available
                if (this.reportMarks != null) {
                    // Remark the marks
                    refreshMarks();
                }
            }
        }
        else {
            if (num == 2) {
                setScoreEnabled();
                // Update data if report marks available
                if (this.reportMarks != null) {
                    // Remark the marks
                    refreshMarks();
                }
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // Custom back key handler
        rotationListener.disable();
        // The rotation listener is disabled before leaving, so it cannot request an orientation
        // after exit.
        exitPractice();
    }
    
    @Override
    protected boolean needsAudioInput() {
        return false;
    }
}
