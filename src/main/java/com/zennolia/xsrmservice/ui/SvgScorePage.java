/*
 * Loads one piece's SVG score and turns it into one page view per bar, each sized by the bar's
 * length, and showPage reveals these pages one at a time. loadScorePictures fills the shared
 * Theory, GlyphRegistry and Defaults statics, parses the SVG, builds the views and then the note
 * list, and only after that tells the listener the data is loaded. relayout repeats the sizing on
 * the views that loading made. When Defaults.selected is 3 no left strip is drawn, and each bar
 * instead gets a large number label with an octave mark, shown only for the current page.
 * rebuildBeatTimes turns the notes into phrase regions once and then shows the first page.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.json.SPG;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Region2;
import com.zennolia.xsrmservice.render.ChartBuilder;
import com.zennolia.xsrmservice.render.Defaults;
import com.zennolia.xsrmservice.render.DisplayConfig;
import com.zennolia.xsrmservice.render.GlyphRegistry;
import com.zennolia.xsrmservice.render.LayerRenderer;
import com.zennolia.xsrmservice.render.Measure;
import com.zennolia.xsrmservice.render.ScoreSvgParser;
import com.zennolia.xsrmservice.render.Theory;
import com.zennolia.xsrmservice.notes.PitchNames;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * 曲谱页面
 */
public class SvgScorePage extends SentenceSelectionPage {
    /**
     * Left-hand strip view, created only when Defaults.selected is not 3; relayout treats null
     * here as the strip being absent.
     */
    protected SvgScoreView svgView;
    /** The piece's page settings, and whether the page records from a MIDI keyboard. */
    protected SPG sheetInfo;
    protected boolean isMidiRecordingMode;

    /**
     * Makes page i the visible one. In mode 3 every page view is hidden and only page i's number
     * label and octave mark are shown and raised; otherwise page i's view itself is shown and
     * raised. An i outside the range leaves everything hidden.
     */
    public void showPage(int i) {
        int count = systemViews.size();
        if (Defaults.selected == 3) {
            for (int index = 0; index < count; ++index) {
                final SheetImageView view = (SheetImageView) systemViews.get(index);
                view.setVisibility(View.INVISIBLE);
                if (index == i) {
                    view.titleView.setVisibility(View.VISIBLE);
                    view.titleView.bringToFront();
                    if (view.subtitleView != null) {
                        view.subtitleView.setVisibility(View.VISIBLE);
                        view.subtitleView.bringToFront();
                    }
                } else {
                    view.titleView.setVisibility(View.INVISIBLE);
                    if (view.subtitleView != null) {
                        view.subtitleView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            for (int index = 0; index < count; ++index) {
                final PracticeNoteView view = (PracticeNoteView) systemViews.get(index);
                if (index == i) {
                    view.setVisibility(View.VISIBLE);
                    view.bringToFront();
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected void loadScorePictures() {
        // The lists are replaced before the activity check, so if loading stops early a caller
        // sees empty lists rather than those of an earlier piece.
        allNotes = new ArrayList<>();
        systemViews = new ArrayList<>();
        scrollOffsets = new ArrayList<>();

        Activity activity = activityRef.get();
        if (activity == null) return;

        // Pitch names, ratios, key offset and note names are shared statics taken from the "ns"
        // asset and the piece's key and mode; the mode 3 label code further down reads keyOffset
        // and noteNames.
        scoreParser.loadFromAssets(activity.getAssets(), "ns");
        Theory.tones = scoreParser.getNamedPaths();
        Theory.computeRatios();
        Theory.keyOffset = Theory.degreeOf(soloPiece.keyName, soloPiece.modeName);
        Theory.noteNames = PitchNames.create(soloPiece.keyName, soloPiece.modeName);
        DisplayConfig.stateIndex = soloPiece.stateIndex;

        // Guzheng pieces also load glyph outlines from the "gz" asset, with path collection
        // switched on, and hand the named paths to GlyphRegistry before build().
        if (soloPiece.instrument.equals("guzheng")) {
            guzhengParser = new ScoreSvgParser();
            guzhengParser.setCollectPaths(true);
            guzhengParser.loadFromAssets(activity.getAssets(), "gz");
            GlyphRegistry.entries = guzhengParser.getNamedPaths();
            GlyphRegistry.build();
        }

        // Locale.ROOT keeps the digits ASCII whatever the device locale; piece 5 gives
        // "<folder>/5.svg".
        String fileName = getBookFolder() + "/" + String.format(Locale.ROOT, "%d.svg",
                pieceIndex);

        soloPiece.resetState();

        svgParser.setScoreSettings(soloPiece);
        svgParser.setCacheEnabled(true);
        // layoutReady also gates relayout, which does nothing until this load succeeds.
        layoutReady = svgParser.loadFromFile(fileName);
        if (layoutReady) {
            // visibleNotes is the same list object as allNotes, so the notes that buildNotes or
            // collectNotes add below appear in both.
            this.visibleNotes = allNotes;

            sheetInfo = soloPiece.pageSettings;

            Defaults.scaleA = 0;
            Defaults.scaleB = 0;
            ChartBuilder contentRender = new ChartBuilder();
            contentRender.setGroups(svgParser.getMainLayer(),
                    svgParser.getUpLayer(),
                    svgParser.getDownLayer(),
                    svgParser.getPreLayer()

            );

            // unitWidth is the bar length in quarter notes: 3/4 gives 1 × 3 = 3, and 6/8 gives 0.5
            // × 6 = 3.
            double unitScale = 4. / soloPiece.beatUnit;
            double unitWidth = soloPiece.beatsPerMeasure * unitScale;

            final int listSize = soloPiece.getMeasureCount();

            // This check must come before anything else that uses the bar count, because scaleC
            // divides by listSize and systemViews.get(0) needs at least one page.
            if (listSize == 0) {
                onError2("无法处理相关资源", "svg", "");
                return;
            }

            HashSet<Integer> TEMPO_LAYERS_SET = new HashSet<>();
            TEMPO_LAYERS_SET.add(16);
            TEMPO_LAYERS_SET.add(6);
            TEMPO_LAYERS_SET.add(34);

            // mainWidth is bar 0's measured content width; noteWidth, measured over the given
            // layer set, sets the strip's share and stays 0 in mode 3.
            double mainWidth = contentRender.measureLayer(0, null);
            double noteWidth = 0;
            if (Defaults.selected != 3)
                noteWidth = contentRender.measureSeries(0, 1, TEMPO_LAYERS_SET);

            // Splits the view width in proportion: viewWidth 1000, noteWidth 100 and mainWidth 400
            // give lv 200 and rv 800. With noteWidth 0, lv is 0 and the pages take the whole
            // width; if both widths are 0, the NaN also casts to 0.
            int lv = (int) (viewWidth * noteWidth / (noteWidth + mainWidth));
            int rv = viewWidth - lv;

            int scoreWidth = rv;
            int scoreHeight = viewHeight;
            double totalMeasureWidth = 0;

            if (Defaults.selected != 3) {
                // The strip is fitted to width lv at full view height, then sized to its own drawn
                // width at the left edge of scrollHolder.
                contentRender.fitViewportDefault(lv, scoreHeight, 0, false);
                LayerRenderer context = contentRender.createDrawContext(svgLayout);
                SvgScoreView pnv = new SvgScoreView(activity);
                pnv.setSvgScoreDrawer(context);
                int svgWidth = (int) pnv.getDrawnWidth();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(svgWidth, scoreHeight);
                lp.leftMargin = 0;
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                scrollHolder.addView(pnv, lp);
                svgView = pnv;
            }

            // Every offset stays 0, because all pages sit at the same spot and are switched by
            // showPage rather than scrolled.
            systemOffsets = new int[listSize];

            systemViews.clear();
            // Each bar gets its own page view, sized by its share of a full bar: scoreWidth 800
            // with a bar length of 1.5 against unitWidth 3 gives 400. That width is also appended
            // to svgLayout.indices, and indexMap maps the bar to itself.
            for (int index = 0; index < listSize; ++index) {
                double measureWeight = soloPiece.getMeasureLength(index);
                int measureWidth = (int) (scoreWidth * measureWeight / unitWidth);
                int pseudoLeftPos = measureWidth;

                svgLayout.indices.add(pseudoLeftPos);
                svgLayout.indexMap.put(index, index);

                SheetImageView iv = new SheetImageView(activity, viewWidth, index, soloPiece);
                // The renderer is measured again for this bar before fitting; the fitted widths
                // are summed so scaleC can take their mean.
                contentRender.measureLayer(index, TEMPO_LAYERS_SET);
                totalMeasureWidth += contentRender.fitViewportDefault(measureWidth, scoreHeight, 0, false);

                LayerRenderer drawContext = contentRender.createDrawContext(svgLayout);
                iv.setSvgScoreDrawer(drawContext);
                iv.setFillBackground(false);

                systemViews.add(iv);

                // Every page has the same width and left margin lv, so all pages cover the same
                // area to the right of the strip.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scoreWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.leftMargin = lv;
                lp.addRule(RelativeLayout.CENTER_VERTICAL);

                iv.setBackgroundHeight(scoreHeight);

                if (Defaults.selected == 3) {
                    // The bar's first item decides the label. Its pitch, shifted by 21 and the key
                    // offset, is looked up as a full note name whose first character is the letter
                    // and whose last character is the octave digit.
                    Measure firstNote = drawContext.getFirstItem();

                    int viewHeight = this.viewHeight;

                    PitchTable loader = XSRMService.getAssetLoader();

                    String noteName = firstNote.noteName;
                    int noteTone = firstNote.pitchOffset - 21 - Theory.keyOffset;

                    int toneIndex = PitchNames.find(noteName, Theory.noteNames);

                    // Index 0 takes the findNoteName path with the shifted name; any other index
                    // picks the spelling through getNoteName.
                    String fullName = toneIndex == 0 ?
                            loader.findNoteName(noteTone, Theory.shiftName(firstNote.noteName))
                            : loader.getNoteName(noteTone, toneIndex);
                    String noteLetter = fullName.substring(0, 1);
                    int kLen = fullName.length();
                    String noteOctave = fullName.substring(kLen - 1, kLen);
                    int noteIndex = Theory.letterToIndex.get(noteLetter);

                    String symbol = "syllable: " + noteIndex;
                    // Octave 4 is the unmarked row. "E5" gives 1 and a "." above; "C2" gives −2,
                    // which sets yOuLn false and becomes 2, so a ":" is placed below.
                    int octave = Integer.parseInt(noteOctave) - 4;
                    boolean yOuLn = true;
                    if (octave < 0) {
                        yOuLn = false;
                        octave = -octave;
                    }
                    String ouSig = "";
                    if (octave == 1) {
                        ouSig = ".";
                    } else if (octave > 1) {
                        ouSig = ":";
                    }

                    TextView titleView = new TextView(activity);
                    // Sizes scale from a 370-pixel reference height: at viewHeight 740 the label
                    // box is 300 tall at top 198, with 212 px text, and it spans width rv.
                    double letterHeight = 150 * viewHeight / 370.;
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(rv, (int) letterHeight);
                    int letterTop = (int) (99 * viewHeight / 370.);
                    lp2.topMargin = letterTop;

                    titleView.setText(String.valueOf(noteIndex));
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (106 * viewHeight / 370.));
                    titleView.setGravity(Gravity.CENTER);

                    scrollHolder.addView(titleView, lp2);

                    TextView subtitleView = null;

                    double subHeight = 146 * viewHeight / 370.;
                    double subLen = letterHeight * .75;

                    // The octave mark exists only away from octave 4. Its box is three quarters of
                    // the label height, and its text sits at the bottom centre.
                    if (octave != 0) {
                        subtitleView = new TextView(activity);
                        subtitleView.setText(ouSig);
                        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (106 * viewHeight / 370.));
                        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(rv, (int) subLen);
                        subtitleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        int subTop;
                        // The fractions equal 80/370, 30/370 and 10/370 of the height. At
                        // viewHeight 370 a dot below sits at 99 + 150 − 80 = 169, a colon below at
                        // 219, and a mark above at 146 − 112.5 − 10, truncated to 23.
                        if (!yOuLn) {
                            if (ouSig.equals(".")) {
                                subTop = (int) (lp2.topMargin + letterHeight - (viewHeight * .21621621621621623));
                            } else {
                                subTop = (int) (lp2.topMargin + letterHeight - (viewHeight * .08108108108108109));
                            }
                        } else {
                            subTop = (int) (subHeight - subLen - (viewHeight * .02702702702702703));
                        }
                        lp3.topMargin = subTop;

                        scrollHolder.addView(subtitleView, lp3);
                    }

                    iv.titleView = titleView;
                    iv.subtitleView = subtitleView;

                    // Labels start hidden; showPage reveals only the current page's.
                    titleView.setVisibility(View.INVISIBLE);
                    if (iv.subtitleView != null) {
                        iv.subtitleView.setVisibility(View.INVISIBLE);
                    }
                }

                scrollHolder.addView(iv, lp);
                iv.setParentLayout(scrollHolder);

                systemOffsets[index] = 0;
            }

            // The last page receives the drawing handler and the last-view flag. The first page
            // alone fills its background and is raised above the others.
            PracticeNoteView lastPage = (PracticeNoteView) systemViews.get(systemViews.size() - 1);
            lastPage.setDrawingHandler(drawingHandler);
            lastPage.setLastView(true);

            PracticeNoteView firstPage = (PracticeNoteView) systemViews.get(0);
            firstPage.setFillBackground(true);
            firstPage.bringToFront();

            // While scaleB is still 0 the factor is 1, so scaleC is the mean fitted bar width:
            // four bars totalling 2000 give 500.
            Defaults.scaleC = (totalMeasureWidth / listSize) * (1 + Defaults.scaleB * Defaults.unitScale);

            // If resource loading fails, the error is reported and the method returns before
            // onDataLoaded, so the listener never sees a loaded state.
            if (soloPiece.isJsonFormat()) {
                // JSON pieces build their notes with buildNotes and other pieces with
                // collectNotes; both fill allNotes for the piece's hand mode.
                if (!buildNotes(soloPiece.handMode, allNotes)) {
                    if (listener != null) listener.onError(
                            "无法处理相关资源：" + bookId + '-' + pieceIndex, "json", "");
                    return;
                }
            } else {
                if (!collectNotes(soloPiece.handMode, allNotes)) {
                    if (listener != null) listener.onError(
                            "无法处理相关资源：" + bookId + '-' + pieceIndex, "json", "");
                    return;
                }
            }

            // onDataLoaded runs only after both the page views and the notes are in place.
            if (listener != null) ((PracticeView) listener).onDataLoaded();
        } else {
            // A failed SVG read leaves layoutReady false, so relayout stays a no-op.
            onError2("无法读取相关资源", "svg", "");
        }
    }

    /**
     * MIDI recording starts off for a new page.
     */
    public SvgScorePage(Activity activity, RelativeLayout container,
                        int width, int height,
                        int bookId) {
        super(activity, container, width, height, bookId);
        isMidiRecordingMode = false;
    }

    /**
     * After the base rebuild, clears scrollPadding and, on the first call only, turns notes into
     * phrase regions for the listener; every call then shows page 0.
     */
    @Override
    protected void rebuildBeatTimes() {
        super.rebuildBeatTimes();

        scrollPadding = 0;

        if (phraseRanges == null) {
            phraseRanges = new ArrayList<>();
            int size = allNotes.size();
            for (int i = 0; i < size; ++i) {
                Criteria criteria = this.allNotes.get(i);
                // Each region is a single point at the note's endIndex, indexed by startIndex.
                // Depth bits 1 and 2 mark isActive(1) and isActive(2), so a note active in both
                // gives 3.
                Region2 region = new Region2();
                region.right = region.left = criteria.endIndex;
                region.children = new ArrayList<>();
                region.depth = 0;
                if (criteria.isActive(1)) region.depth |= 1;
                if (criteria.isActive(2)) region.depth |= 2;
                // Only notes with a candidate end up in phraseRanges.
                if (criteria.hasAnyCandidate()) region.children.add(criteria);
                region.index = criteria.startIndex;
                if (region.children != null && region.children.size() > 0)
                    phraseRanges.add(region);
            }
            // The listener gets the regions once, because later calls skip this block while
            // phraseRanges is set.
            if (listener != null)
                listener.onNotesReady(phraseRanges, this.allNotes);
        }

        showPage(0);
    }

    /**
     * Each item is a SheetImageView for index i, the same type that loadScorePictures builds.
     */
    @Override
    protected ScoreView2 createItemView(Context context, int i) {
        return new SheetImageView(context, viewWidth, i, soloPiece);
    }

    /**
     * Re-runs the load-time sizing for new metrics on the existing views: the strip and page
     * widths, the svgLayout entries and scaleC, then redraws everything.
     */
    @Override
    public void relayout(RelativeLayout container, LayoutMetrics metrics) {
        // Nothing is laid out until the SVG has loaded. Without that, there are no bars or systemViews
        // to position.
        if (!layoutReady)
            return;

        super.relayout(container, metrics);

        firstLoad = false;

        Defaults.scaleA = 0;
        Defaults.scaleB = 0;

        // fixedScoreLeft is static on ScoreView2, so this reset reaches every score view.
        ScoreView2.fixedScoreLeft = 0;

        ChartBuilder contentRender = new ChartBuilder();
        contentRender.setGroups(svgParser.getMainLayer(),
                svgParser.getUpLayer(),
                svgParser.getDownLayer(),
                svgParser.getPreLayer()
        );

        double unitScale = 4. / soloPiece.beatUnit;
        double unitWidth = soloPiece.beatsPerMeasure * unitScale;

        final int listSize = soloPiece.getMeasureCount();

        if (listSize == 0) {
            onError2("无法处理相关资源", "svg", "");
            return;
        }

        HashSet<Integer> TEMPO_LAYERS_SET = new HashSet<>();
        TEMPO_LAYERS_SET.add(16);
        TEMPO_LAYERS_SET.add(6);
        TEMPO_LAYERS_SET.add(34);

        double mainWidth = contentRender.measureLayer(0, null);
        double noteWidth = 0;
        // A non-null svgView stands in for "mode is not 3" here, matching how it was created;
        // without it, lv is 0.
        if (svgView != null)
            noteWidth = contentRender.measureSeries(0, 1, TEMPO_LAYERS_SET);

        int lv = (int) (viewWidth * noteWidth / (noteWidth + mainWidth));
        int rv = viewWidth - lv;

        int scoreWidth = rv;
        int scoreHeight = viewHeight;
        double totalMeasureWidth = 0;

        // The left strip and every existing page are reused by index, so the systemViews must still
        // match the bar count from loading.
        if (svgView != null) {
            contentRender.fitViewportDefault(lv, scoreHeight, 0, false);
            LayerRenderer context = contentRender.createDrawContext(svgLayout);
            svgView.setSvgScoreDrawer(context);
            // Unlike at load, the strip now takes width lv instead of its drawn width, and has no
            // vertical-centre rule.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(lv, scoreHeight);
            svgView.setLayoutParams(lp);
        }

        for (int index = 0; index < listSize; ++index) {
            double measureWeight = soloPiece.getMeasureLength(index);
            int measureWidth = (int) (scoreWidth * measureWeight / unitWidth);
            int pseudoLeftPos = measureWidth;

            svgLayout.indices.add(pseudoLeftPos);
            svgLayout.indexMap.put(index, index);

            // Only the renderer and the layout params change here; the mode 3 labels made at load
            // keep their sizes.
            PracticeNoteView iv = (PracticeNoteView) systemViews.get(index);
            contentRender.measureLayer(index, TEMPO_LAYERS_SET);
            totalMeasureWidth += contentRender.fitViewportDefault(measureWidth, scoreHeight, 0, false);

            LayerRenderer drawContext = contentRender.createDrawContext(svgLayout);
            iv.setSvgScoreDrawer(drawContext);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scoreWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.leftMargin = lv;
            lp.addRule(RelativeLayout.CENTER_VERTICAL);

            iv.setBackgroundHeight(scoreHeight);

            iv.setLayoutParams(lp);
        }

        Defaults.scaleC = (totalMeasureWidth / listSize) * (1 + Defaults.scaleB * Defaults.unitScale);

        // svgLayout.count is set to 1 once the bars are placed, and every view is then invalidated
        // so it redraws with its new drawer.
        svgLayout.count = 1;

        invalidateAll();
    }

    /**
     * The page draws on white, and doodling, range selection and practice are all turned off for
     * it.
     */
    @Override
    protected int getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public boolean isDoodleEnabled() {
        return false;
    }

    @Override
    protected boolean canSelectRange() {
        return false;
    }

    @Override
    public boolean isPracticeEnabled() {
        return false;
    }
}
