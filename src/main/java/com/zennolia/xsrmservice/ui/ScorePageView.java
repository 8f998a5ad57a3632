/*
 * Builds the score as a vertical stack of ScoreCanvasView rows inside scoreContainer. The stack
 * has an optional header row for the global area, added when measureAll returns a positive ratio,
 * and then one row for each systemPageMap entry. Each row's height is its measured ratio times the
 * usable width, and each system's top position is stored in systemOffsets. loadScorePictures
 * creates the rows, fills the note lists and then notifies the listener. relayout reuses the same
 * rows in the same order for a new width, and toggleMode(2) makes rows taller and shifts the rows
 * below them. Both loading and relayout zero Defaults.scaleA and scaleB before using a new
 * ChartBuilder, and finish by setting Defaults.scaleC.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zennolia.xsrmservice.json.SystemPageMapJson;
import com.zennolia.xsrmservice.notes.PitchNames;
import com.zennolia.xsrmservice.render.ChartBuilder;
import com.zennolia.xsrmservice.render.DisplayConfig;
import com.zennolia.xsrmservice.render.Defaults;
import com.zennolia.xsrmservice.render.GlyphRegistry;
import com.zennolia.xsrmservice.render.LayerRenderer;
import com.zennolia.xsrmservice.render.ScoreSvgParser;
import com.zennolia.xsrmservice.render.Theory;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * 乐谱视图（继承 {@link PracticeScoreView}）：为每个 {@link SystemPageMapJson} 创建一个
 * {@link ScoreCanvasView}，并纵向排列在乐谱容器中。
 */
public class ScorePageView extends PracticeScoreView {

    /**
     * 加载并绘制所有谱页。
     *
     * <p>流程：
     * <ol>
     *   <li>{@link #prepareScoreBoard()} --- 初始化渲染参数</li>
     *   <li>加载乐谱字形</li>
     *   <li>解析目标页的 SVG 布局</li>
     *   <li>为每个 SystemPageMap 创建 ScoreCanvasView</li>
     *   <li>加载资源 → {@link #loadResources} / {@link #loadFiles}</li>
     *   <li>通知 {@link PracticeView} 加载完成</li>
     * </ol>
     */
    @Override
    protected void loadScorePictures() {
        // The lists are replaced before the activity check, so even an early return leaves them
        // empty rather than holding data from an earlier load.
        this.allNotes = new ArrayList<>();
        this.systemViews = new ArrayList<>();
        this.scrollOffsets = new ArrayList<>();
        Activity activity = this.activityRef.get();
        // With no live activity, no rows are added and the listener is never notified.
        if (activity == null)
            return;
        refreshDoodles();

        // 加载乐谱字形
        scoreParser.loadFromAssets(activity.getAssets(), "ns");
        // The glyph paths, ratios, key offset, note names and state index are stored in static
        // fields, so they apply to everything drawn afterwards, not just to this view.
        Theory.tones = scoreParser.getNamedPaths();
        Theory.computeRatios();
        Theory.keyOffset = Theory.degreeOf(this.soloPiece.keyName, this.soloPiece.modeName);
        Theory.noteNames = PitchNames.create(this.soloPiece.keyName, this.soloPiece.modeName);
        DisplayConfig.stateIndex = this.soloPiece.stateIndex;
        // 古筝模式额外加载古筝字形
        if (this.soloPiece.instrument.equals("guzheng")) {
            this.guzhengParser = new ScoreSvgParser();
            this.guzhengParser.setCollectPaths(true);
            this.guzhengParser.loadFromAssets(activity.getAssets(), "gz");
            GlyphRegistry.entries = this.guzhengParser.getNamedPaths();
            GlyphRegistry.build();
        }
        // 解析目标页 SVG 布局
        String baseSvgFileName = getBookFolder() + "/" + String.format(Locale.ROOT, "%d.svg", Integer.valueOf(this.pieceIndex));
        this.soloPiece.resetState();
        this.svgParser.setScoreSettings(this.soloPiece);
        this.svgParser.setUseScale(false);
        this.layoutReady = this.svgParser.loadFromFile(baseSvgFileName);
        // layoutReady also controls relayout, which does nothing until this parse has succeeded.
        if (this.layoutReady) {
            // When display is disabled, visibleNotes is a new empty list and never shares allNotes.
            this.visibleNotes = this.soloPiece.hasRepeats ? new ArrayList<>() : this.allNotes;
            // 重置 ChartBuilder 累积状态
            Defaults.scaleA = 0.0D;
            Defaults.scaleB = 0.0D;
            ChartBuilder chartBuilder = new ChartBuilder();
            chartBuilder.setGroups(this.svgParser.getMainLayer(), this.svgParser.getUpLayer(),
                    this.svgParser.getDownLayer(), this.svgParser.getPreLayer());
            // The usable width is the view width minus the fixed left margin on both sides. For
            // example, 1080 - 2 * 54 = 972.
            double d = this.viewWidth - ScoreView2.fixedScoreLeft * 2;
            int pos;
            int size = this.soloPiece.systemPageMap.size();
            this.systemOffsets = new int[size];

            // 全局区域
            double d2 = chartBuilder.measureAll((Set) null);
            if (d2 > 0.0D) {
                // The ratio times the width is rounded to the nearest pixel. For example, 0.3 *
                // 972 = 291.6, and 291.6 + 0.5 truncates to 292.
                int h = (int) (d2 * d + 0.5D);
                int sw = (int) d;
                chartBuilder.fitViewport(sw, h, 0, 0, true);
                // The draw context is created after fitViewport for the same width and height.
                LayerRenderer dc = chartBuilder.createDrawContext(svgLayout);
                // The header row is never added to systemViews, so index 0 there is the first
                // system and not the header.
                ScoreCanvasView view = new ScoreCanvasView(activity, this.viewWidth, 0, this.soloPiece);
                view.setScoreWidth(sw);
                this.headerView = view;
                view.setSvgScoreDrawer(dc);
                view.setFillBackground(false);
                view.setDoodleDrawingControl(doodleControl);
                RelativeLayout containerLayout = new RelativeLayout(activity);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                // A new LayoutParams has zero margins, so the background height here equals h.
                view.setBackgroundHeight(h - layoutParams.topMargin - layoutParams.bottomMargin);
                containerLayout.addView(view, layoutParams);
                this.scoreContainer.addView(containerLayout,
                        new LinearLayout.LayoutParams(-1, h));
                view.setParentLayout(containerLayout);
                view.setViewport(0);
                // Systems start below the header, so the first system's offset equals the header
                // height.
                pos = 0 + h;
            } else {
                this.headerView = null;
                pos = 0;
            }

            // d4 adds up the fitViewport results of all systems and is divided by size when scaleC
            // is set.
            double d4 = 0.0D;
            int i = 0;
            // 逐 System 处理
            while (i < size) {
                int key = this.soloPiece.systemPageMap.keyAt(i);
                SystemPageMapJson item = this.soloPiece.systemPageMap.valueAt(i);
                // 该页内容高度比例 → 缩放后高度
                int sequencePage = this.soloPiece.getSequencePage(item.s, item.p);
                // The height ratio is measured for this entry's page and its sequence page.
                double d5 = chartBuilder.measureItem(item.p, sequencePage, null);
                int h = (int) (d5 * d + 0.5D);
                int sw = (int) d;
                d4 += chartBuilder.fitViewport(sw, h, 0, 0, true);
                LayerRenderer dc = chartBuilder.createDrawContext(svgLayout);

                // 创建 ScoreCanvasView 并设置绘图上下文
                ScoreCanvasView canvas = new ScoreCanvasView(activity, this.viewWidth, key, this.soloPiece);
                canvas.setScoreWidth(sw);
                canvas.setSvgScoreDrawer(dc);
                canvas.setFillBackground(false);
                canvas.setDoodleDrawingControl(doodleControl);
                // systemViews keeps the order of systemPageMaps, and relayout and isSystemVisible
                // depend on that index order.
                this.systemViews.add(canvas);
                RelativeLayout containerLayout = new RelativeLayout(activity);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                canvas.setBackgroundHeight(h);
                containerLayout.addView(canvas, layoutParams);
                if (hasStarViews) {
                    canvas.setStarViewControl(new com.zennolia.xsrmservice.holy.hview.StarViewControl(containerLayout));
                }
                this.scoreContainer.addView(containerLayout, new LinearLayout.LayoutParams(-1, h));
                canvas.setParentLayout(containerLayout);
                canvas.addNoteHead(containerLayout, indicatorColorResId);
                // 记录当前跨度的起始偏移
                this.systemOffsets[key] = pos;
                canvas.setViewport(pos);
                pos += h;
                // Touch handling is attached only when the board is clickable.
                if (this.boardClickable) {
                    canvas.setOnTouchListener(this.systemTouchListener);
                }
                i++;
            }
            // 最后一个视图设置绘制处理器并标记为末尾
            PracticeNoteView lr = (PracticeNoteView) this.systemViews.get(this.systemViews.size() - 1);
            lr.setDrawingHandler(this.drawingHandler);
            lr.setLastView(true);
            // scaleC is the average fit value times (scaleB * unitScale + 1). For example, d4 =
            // 3.0 over 3 systems with scaleB 0 gives 1.0.
            Defaults.scaleC = (d4 / size) * (Defaults.scaleB * Defaults.unitScale + 1.0D);
            // This runs the scroll handling once for the top position before any scrolling has
            // happened.
            onScrollChanged(this.scrollView, 0, 0, 0, 0);

            // JSON pieces are turned into notes by buildNotes and other pieces by collectNotes,
            // both for the piece's hand mode and both into allNotes. On failure with a listener
            // set, an error naming the book and piece is reported and onDataLoaded is skipped.
            if (this.soloPiece.isJsonFormat()) {
                if (!buildNotes(this.soloPiece.handMode, this.allNotes) && this.listener != null) {
                    this.listener.onError("无法处理相关资源：" + this.bookId + "-" + this.pieceIndex, "json", "");
                    return;
                }
            } else if (!collectNotes(this.soloPiece.handMode, this.allNotes) && this.listener != null) {
                this.listener.onError("无法处理相关资源：" + this.bookId + "-" + this.pieceIndex, "json", "");
                return;
            }
            if (this.listener != null)
                ((PracticeView) this.listener).onDataLoaded();
        } else {
            // A failed SVG parse is reported through onError2 and no rows are created.
            onError2("无法读取相关资源", "svg", "");
        }
    }

    /**
     * @param activity        宿主 Activity
     * @param parentLayout    父布局容器
     * @param bookId          当前加载的谱集 ID
     * @param pieceIndex      当前加载的曲目索引
     * @param practiceType    当前练习模式
     */
    public ScorePageView(Activity activity, RelativeLayout parentLayout, int bookId,
                         int pieceIndex, int practiceType) {
        super(activity, parentLayout, bookId, pieceIndex, practiceType);
        // needsRelayout is set so that the parent class runs relayout later.
        this.needsRelayout = true;
    }

    @Override
    protected ScoreView2 createItemView(Context context, int i) {
        return new ScoreCanvasView(context, this.viewWidth, i, this.soloPiece);
    }

    /**
     * 布局尺寸变化后重算各页高度与偏移。
     */
    @Override
    public void relayout(RelativeLayout parentLayout, LayoutMetrics layoutMetrics) {
        // This does nothing until loadScorePictures has parsed the SVG; after that, the parent
        // relayout runs first.
        if (!this.layoutReady)
            return;
        super.relayout(parentLayout, layoutMetrics);
        // toggleMode returns firstLoad, so it returns false once any relayout has happened.
        this.firstLoad = false;
        // 重置 ChartBuilder 累积状态
        Defaults.scaleA = 0.0D;
        Defaults.scaleB = 0.0D;
        // The margin is one tenth of the width, capped at 50 when selectRangeMode is 1. For
        // example, a width of 1080 gives 108, which is cut to 50.
        ScoreView2.fixedScoreLeft = (int) (layoutMetrics.width / 10.0D);
        if (this.selectRangeMode == 1 && ScoreView2.fixedScoreLeft > 50)
            ScoreView2.fixedScoreLeft = 50;
        ChartBuilder chartBuilder = new ChartBuilder();
        chartBuilder.setGroups(this.svgParser.getMainLayer(), this.svgParser.getUpLayer(),
                this.svgParser.getDownLayer(), this.svgParser.getPreLayer());
        double d = this.viewWidth - ScoreView2.fixedScoreLeft * 2;
        double d2 = chartBuilder.measureAll((Set) null);
        int offset;
        // 全局区域：设置新的绘图上下文
        if (d2 > 0.0D) {
            // Unlike loading, heights are truncated without rounding. The header is fitted at h,
            // and ScoreView2.spacing is added to h only afterwards.
            int h = (int) (d2 * d);
            chartBuilder.fitViewport((int) d, h, 0, 0, true);
            h += ScoreView2.spacing;
            LayerRenderer gdc = chartBuilder.createDrawContext(svgLayout);
            PracticeNoteView view = this.headerView;
            view.setSvgScoreDrawer(gdc);
            view.setFillBackground(false);
            view.setDoodleDrawingControl(doodleControl);
            // The view's existing layout margins are subtracted, so the background fills the row
            // minus those margins.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            view.setBackgroundHeight(h - layoutParams.topMargin - layoutParams.bottomMargin);
            view.getParentLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, h));
            view.setViewport(0);
            // 累积偏移
            offset = 0 + h;
        } else {
            this.headerView = null;
            offset = 0;
        }

        int total = this.soloPiece.systemPageMap.size();
        double d5 = 0.0D;
        // Rows are reused by position i, and each one gets a new draw context, a new row height
        // and a new offset.
        for (int i = 0; i < total; i++) {
            int key = this.soloPiece.systemPageMap.keyAt(i);
            SystemPageMapJson item = this.soloPiece.systemPageMap.valueAt(i);
            int sequencePage = this.soloPiece.getSequencePage(item.s, item.p);
            double d6 = chartBuilder.measureItem(item.p, sequencePage, null);
            int h = (int) (d6 * d);
            d5 += chartBuilder.fitViewport((int) d, h, 0, 0, true);
            LayerRenderer dc = chartBuilder.createDrawContext(svgLayout);

            // Index i matches creation order, because systemViews was filled in the same
            // systemPageMaps order.
            PracticeNoteView view = (PracticeNoteView) this.systemViews.get(i);
            view.setSvgScoreDrawer(dc);
            view.setFillBackground(false);
            view.setDoodleDrawingControl(doodleControl);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            view.setBackgroundHeight(h - layoutParams.topMargin - layoutParams.bottomMargin);
            view.getParentLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, h));
            view.setViewport(offset);
            this.systemOffsets[key] = offset;
            offset += h;
        }

        // The beat row is laid out again only when a footer exists.
        if (this.footerView != null) {
            relayoutBeat();
        }
        Defaults.scaleC = (d5 / total) * (Defaults.scaleB * Defaults.unitScale + 1.0D);
        // count goes back to 1; toggleMode sets it to 2 or 3.
        this.svgLayout.count = 1;
        // The viewport returns to the origin, with the usable width and the total height of the
        // stack.
        viewportState.viewport.offsetX = 0.0F;
        viewportState.viewport.offsetY = 0.0F;
        viewportState.viewport.setWidth((float) d);
        viewportState.viewport.setHeight(offset);
        invalidateAll();
    }

    /**
     * 切换涂鸦绘制状态。
     */
    @Override
    public void startDoodleMode(boolean startDoodle) {
        // The pen color is always taken from entry 0 of doodleLayout, and the enabled flag follows
        // startDoodle.
        this.doodleControl.penColor = doodleLayout.penColor(0);
        System.currentTimeMillis();
        this.doodleControl.enabled = startDoodle;
        invalidateAll();
    }

    /**
     * 按状态切换绘制模式；状态 2 时各页按需增高并累计偏移。
     */
    @Override
    public boolean toggleMode(int i) {
        // Mode 1 only sets count to 2 and redraws. Mode 2 sets count to 3 and grows the rows. Any
        // other value changes nothing and just returns firstLoad.
        if (i == 1) {
            this.svgLayout.count = 2;
            invalidateAll();
        } else if (i == 2) {
            this.svgLayout.count = 3;
            updateSelectionState();
            int visibleCount = this.systemViews.size();
            int offset = 0;
            for (int j = 0; j < visibleCount; j++) {
                ScoreView2 pv = this.systemViews.get(j);
                // Each row grows by its own top offset, but only the rows after it are shifted.
                // With deltas 40, 0, 30 and offsets 292, 792, 1272, the new offsets are 292, 832,
                // 1312.
                int delta = pv.getTopOffset();
                if (delta > 0) {
                    RelativeLayout pl = pv.getParentLayout();
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pl.getLayoutParams();
                    lp.height += delta;
                    pl.setLayoutParams(lp);
                    pv.invalidate();
                }
                this.systemOffsets[j] += offset;
                pv.setViewport(this.systemOffsets[j]);
                offset += delta;
            }
            if (this.footerView != null) {
                relayoutBeat();
            }
            // Beat times are rebuilt after the offsets change, so they match the shifted rows.
            rebuildBeatTimes();
        }
        return this.firstLoad;
    }
}
