/*
 * Builds the practice score as a vertical stack inside scoreContainer: an optional header row, one
 * PracticeNoteView per system read from the piece's SVG, and an optional footer row. The top of
 * each system row is kept in systemOffsets, in whole-score pixels. Loading is a chain:
 * onComplete("json") parses the piece and starts the svg download, and onComplete("svg") runs
 * loadScorePictures; relayout and toggleMode then adjust row heights and rebuild beat data.
 * pointAt and findDoodleAt convert between score pixels and (row, fraction) pairs, where the
 * header is row -1 and the footer is row systemViews.size(); the doodle and scroll commands use
 * these conversions. Range selection is driven by selectRangeMode: mode 1 places startMark, mode 2
 * places endMark, and setPracticeRange shows both.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zennolia.xsrmservice.doodle.Glyph;
import com.zennolia.xsrmservice.holy.hview.StarViewControl;
import com.zennolia.xsrmservice.json.BCDoodleActionCmd;
import com.zennolia.xsrmservice.json.BCScrollScoreCmd;
import com.zennolia.xsrmservice.json.SPG;
import com.zennolia.xsrmservice.json.SysPos;
import com.zennolia.xsrmservice.json.SystemPageMapJson;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Judgement;
import com.zennolia.xsrmservice.model.Lane;
import com.zennolia.xsrmservice.model.NoteLayout;
import com.zennolia.xsrmservice.model.Slot2;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.notes.PitchNames;
import com.zennolia.xsrmservice.render.ChartBuilder;
import com.zennolia.xsrmservice.render.Defaults;
import com.zennolia.xsrmservice.render.GlyphRegistry;
import com.zennolia.xsrmservice.render.IndexState;
import com.zennolia.xsrmservice.render.LayerRenderer;
import com.zennolia.xsrmservice.render.DisplayConfig;
import com.zennolia.xsrmservice.render.ScoreSvgParser;
import com.zennolia.xsrmservice.render.Theory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 练习乐谱视图。
 * <p>
 * 在基础乐谱之上增加前导/尾部视图、练习范围选择（按音符或按时间）以及涂鸦同步。
 */
public class PracticeScoreView extends ScoreView {
    /** The position in visibleNotes of the note at index in allNotes (its first play), the inverse of mapSystemIndex. */
    public int toNoteIndex(int index) {
        // This is a reference comparison. loadScorePictures makes visibleNotes the same list
        // object as allNotes when the piece has no repeats, and in that case positions in the two
        // lists are identical.
        if (visibleNotes == allNotes) {
            return index;
        }
        // The note is matched by id, and the first matching position in visibleNotes wins. When no
        // entry matches, the loop ends and the allNotes index is returned unchanged.
        long id = allNotes.get(index).id;
        for (int i = 0; i < visibleNotes.size(); i++) {
            if (visibleNotes.get(i).id == id) {
                return i;
            }
        }
        return index;
    }
    /** 乐谱 SVG 解析器。 */
    protected ScoreSvgParser svgParser = new ScoreSvgParser();
    /** 前导视图（位于第一行系统之前）。 */
	protected PracticeNoteView headerView;
    /** 尾部视图（位于最后一行系统之后）。 */
    protected PracticeNoteView footerView;
    /** SVG 绘制状态。 */
    protected IndexState svgLayout = new IndexState();
    /** 是否在最后一行之后添加尾部视图。 */
    public boolean showFooter;
    /** Set by the teacher unison pages (the board follows playback); nothing reads it yet. */
    public boolean autoScroll;
    /** 是否尚未重新布局过。 */
	boolean firstLoad = true;
    /** 选择范围的起始音符。 */
    NoteLayout startBeat;
    /** 选择范围的结束音符。 */
    NoteLayout endBeat;
    /** 起始标记。 */
    Lane startMark;
    /** 结束标记。 */
    Lane endMark;
    /** 选择范围的起止时间。 */
    private double rangeStartTime;
    private double rangeEndTime;
    /** 起始音符的结束时间，供调整范围时使用。 */
    private double pendingTime;
    /** 交给最后一行视图的绘制处理器。 */
    protected Handler drawingHandler;
    /** 选择模式：0 不选择，1 选择起点，2 选择终点，3 按时间范围。 */
    protected int selectRangeMode = 0;
    /** Bit 2 shows the range's end mark (its flag). Nothing sets it yet. */
    protected int practiceFlags;
    /** Index in allNotes of each note range's track, read when a range end is picked; nothing fills it yet (doubtful). */
    protected List<Integer> noteIndexes = new ArrayList<>();
    /** Beat ranges and the shadow (mid-hint) notes are built only when set. */
    protected boolean showBeatHints;
    /** Each system row gets a StarViewControl when set. */
    protected boolean hasStarViews;
    /** 古筝专用图形解析器。 */
    protected ScoreSvgParser guzhengParser;
    /** 乐谱 SVG 是否已成功读取。 */
    protected boolean layoutReady;
    /** 是否为系统视图设置触摸监听。 */
    protected boolean boardClickable = true;
    /** 音符图形解析器。 */
    protected ScoreSvgParser scoreParser;

    /**
     * The score parser is told to collect named paths, because loadScorePictures reads them
     * through getNamedPaths to fill Theory.tones.
     */
    public PracticeScoreView(Activity activity, RelativeLayout container, int width, int height, int spaceHeight) {
        super(activity, container, width, height, spaceHeight);
        (scoreParser = new ScoreSvgParser()).setCollectPaths(true);
    }

    /**
     * Always true here. toggleMode adjusts row heights in phase 2 only when this is true, so a
     * subclass can override it to skip that step.
     */
    public boolean isReadyOk() {
        return true;
    }

    /** 把尾部视图的视口移到最后一行系统之下。 */
    protected void relayoutBeat() {
        // Expects at least one system row and a non-null footerView; both callers check footerView
        // and needsRelayout first. Example: last row top 1200 and height 300 put the footer
        // viewport at 1500.
        int endIndex = systemViews.size() - 1;
        View systemView = systemViews.get(endIndex);
        int offset = systemOffsets[endIndex] + systemView.getHeight();
        footerView.setViewport(offset);
    }

    /**
     * Gates the selectFirstNote call at the end of rebuildBeatTimes; it is always true here.
     */
    protected boolean isReadyToRender() {
        return true;
    }

    /**
     * loadScorePictures passes this handler only to the last system row, so it must be set before
     * loading to reach that view.
     */
    public void setDrawingHandler(Handler handler) {
        this.drawingHandler = handler;
    }

    @Override
    protected double getNoteHeadWidth() {
        // Mark sizes (1.5 × defaultSize) and mark x offsets (0.5 × defaultSize) in this class use
        // the same unit.
        return Defaults.defaultSize;
    }

    /**
     * Every row, the header and the footer come from here. The casts to PracticeNoteView
     * throughout the class rely on this, so an override must still return a PracticeNoteView.
     */
    protected ScoreView2 createItemView(Context ctx, int index) {
        return new PracticeNoteView(ctx, viewWidth, index, soloPiece);
    }

    /** 按时间点选择范围：模式 1 设置起点，模式 2 设置终点。 */
    protected boolean setRangePointAt(NoteLayout beat, int index, double time) {
        // Mode 1 anchors the start at the tapped time rather than at the note's start. pendingTime
        // keeps the note's end so that setPendingRange can fall back to it if the end is later
        // placed before the start.
        if (selectRangeMode == 1) {
            startBeat = beat;
            // positionAt turns a time inside the note into an x on its row. Half a note width is
            // added below so the mark sits over the centre of a note head.
            double v = beat.positionAt(time);
            double endV = startBeat.endTime;
            rangeStartTime = time;
            pendingTime = endV;

            PracticeNoteView systemView = (PracticeNoteView) systemViews.get(index);
            // A Lane built with 1 is the start mark and one built with 2 is the end mark. The
            // start mark stays unlocked until an end is chosen, and setPracticeRange fills the
            // rows in between only for a locked first mark.
            startMark = new Lane(1);
            startMark.timestamp = 0xabcd;
            startMark.anchor = 2;
            startMark.x = v + Defaults.defaultSize * 0.5;
            startMark.size = Defaults.defaultSize * 1.5;
            startMark.system = index;
            startMark.enabled = true;
            startMark.order = rangeColor;
            startMark.locked = false;
            startMark.priority = markColor;
            startMark.noteIndex = beat.order;

            systemView.setPracticeMark(startMark);
            systemView.invalidate();
        } else if (selectRangeMode == 2) {
            endBeat = beat;

            // v1 is the end note's start x and v2 is the tapped x, so the end mark spans from the
            // note head to the tap point.
            double v1 = beat.positionAt(beat.startTime);
            double v2 = beat.positionAt(time);
            // Example: the start was tapped at 4.0 s in a note ending at 4.5 s, and the end note
            // begins at 2.0 s. Because 2.0 < 4.0, the range becomes 2.0 to 4.5 s; otherwise the
            // end would be the tapped time.
            setPendingRange(endBeat.startTime, time);

            endMark = new Lane(2);
            endMark.timestamp = 0xabcd;
            endMark.anchor = 2;
            endMark.x = v1 + Defaults.defaultSize * 0.5;
            endMark.endX = v2 + Defaults.defaultSize * 0.5;
            endMark.size = Defaults.defaultSize * 1.5;
            endMark.system = index;
            endMark.enabled = true;
            endMark.order = rangeColor;
            endMark.locked = true;
            // Bit value 2 of practiceFlags decides whether the end mark is drawn.
            endMark.visible = (practiceFlags & 2) != 0;

            // The end mark counts as selected only when the tap lies within 1 ms of the end note's
            // end.
            double pick = Math.abs(endBeat.endTime - time);
            endMark.selected = pick < 0.001;
            endMark.priority = markColor;
            endMark.noteIndex = beat.order;
            startMark.locked = true;
            boolean swap = false;
            // The end precedes the start when it is on an earlier row, or on the same row with a
            // smaller x. Example: start at row 3, x 200, and end at row 3, x 120, gives swap =
            // true.
            if (endMark.system < startMark.system) {
                swap = true;
            } else if (endMark.system == startMark.system) {
                if (endMark.x < startMark.x) {
                    swap = true;
                }
            }

            // The start row is refreshed now because startMark has just become locked, before any
            // swap renames the marks.
            PracticeNoteView systemView = (PracticeNoteView) systemViews.get(startMark.system);
            systemView.updatePracticeMark(startMark);
            Slot2 slot = null;
            if (!swap) {
                slot = new Slot2();
            } else {
                // 终点在起点之前时交换起止标记
                Lane m1 = startMark;
                startMark = endMark;
                endMark = m1;
                // After a swap the types are reassigned, so type 1 always labels the earlier mark
                // and type 2 the later one.
                startMark.type = 1;
                m1.type = 2;
                slot = new Slot2();
            }
            slot.first = startMark;
            slot.second = endMark;
            setPracticeRange(slot);
            // Redraws the rows from the start mark's row through the end mark's row, so the new
            // span appears.
            invalidateRange();
        }
        // Both selection modes report true here; any other mode also falls through to true without
        // changing anything.
        return true;
    }

    /** 按音符选择范围：模式 1 设置起始音，模式 2 设置结束音；不在选择模式时移动播放位置。 */
    @Override
    protected boolean seekToRange(NoteLayout beat, int index) {
        // Unlike setRangePointAt, the start here covers the whole note: v is its head x and v2 its
        // end x.
        if (selectRangeMode == 1) {
            startBeat = beat;
            NoteLayout noteLayout = beat;
            double v = noteLayout.positionAt(noteLayout.startTime),
					v2 = noteLayout.positionAt(noteLayout.endTime);

            // noteIndexes maps a layout track to an allNotes index. The start is refused, with a
            // toast and a false result, when that note is not active in the current
            // DisplayConfig.displayMode.
            int track = noteIndexes.get(noteLayout.track).intValue();
            if (!allNotes.get(track).isActive(DisplayConfig.displayMode)) {
                Toast.makeText(getContext(), "请在可练习音符上选择开始音", Toast.LENGTH_SHORT).show();
                return false;
            }

            // Range times come from the note bounds, so a later end that moves before the start
            // can restore this note's end through pendingTime.
            rangeStartTime = startBeat.startTime;
            pendingTime = startBeat.endTime;

            PracticeNoteView systemView = (PracticeNoteView) systemViews.get(index);
            startMark = new Lane(1);
            startMark.timestamp = 0xabcd;
            startMark.anchor = 2;
            startMark.x = v + Defaults.defaultSize * 0.5;
            startMark.endX = v2 + Defaults.defaultSize * 0.5;
            startMark.size = Defaults.defaultSize * 1.5;
            startMark.system = index;
            startMark.enabled = true;
            startMark.order = rangeColor;
            startMark.locked = false;
            startMark.priority = markColor;
            startMark.noteIndex = beat.order;

            systemView.setPracticeMark(startMark);
            systemView.invalidate();
        } else if (selectRangeMode == 2) {
            // Validation below may replace both endBeat and startBeat with adjusted notes before
            // any mark is placed.
            endBeat = beat;
            boolean isReady;

            // first starts as the tapped note and last as the start note. When the tap is not
            // earlier, the swap below reverses them, so first is always the earlier note by order.
            // Example: start order 5 and tap order 9 give first = start and last = tap.
            NoteLayout first = beat, last = startBeat;
            if (last != null && beat != null) {
                boolean reversed = beat.order < last.order;
                if (!reversed) {
                    NoteLayout tmp = last;
                    last = first;
                    first = tmp;
                }

                // 前端音高低于起始音时，向后寻找同一声部的音符
                boolean notBelow = allNotesNotBelow(first, last);
                // While some note between first and last is pitched lower than first, first
                // advances to the next noteRanges entry on the same track before last. When no
                // such entry exists the loop stops and notBelow stays false.
                while (!notBelow) {
                    NoteLayout next = null;
                    for (int i1 = first.index + 1; i1 < last.index; i1++) {
                        NoteLayout candidate = noteRanges.get(i1);
                        if (candidate.track == first.track) {
                            next = candidate;
                            break;
                        }
                    }
                    if (next == null) {
                        break;
                    }
                    notBelow = allNotesNotBelow(next, last);
                    first = next;
                }

                // 后端音高低于中间音符时，向前寻找同一声部的音符
                boolean notAbove = allNotesNotAbove(first, last);
                // Mirror of the loop above: while some note in the span is pitched higher than
                // last, last steps back to the previous entry on its own track after first.
                while (!notAbove) {
                    NoteLayout prev = null;
                    for (int i1 = last.index - 1; i1 > first.index; i1--) {
                        NoteLayout candidate = noteRanges.get(i1);
                        if (candidate.track == last.track) {
                            prev = candidate;
                            break;
                        }
                    }
                    if (prev == null) {
                        break;
                    }
                    notAbove = allNotesNotAbove(first, prev);
                    last = prev;
                }

                // Both checks must hold. The adjusted notes are then assigned back to the sides
                // the user picked: in a reversed pick, first is the tapped note, so it becomes
                // endBeat. startMark.noteIndex is refreshed because the start note may have moved.
                if (notBelow && notAbove) {
                    if (reversed) {
                        startBeat = last;
                        endBeat = first;
                    } else {
                        startBeat = first;
                        endBeat = last;
                    }
                    startMark.noteIndex = startBeat.order;
                    isReady = true;
                } else {
                    isReady = false;
                }
            } else {
                isReady = false;
            }

            if (!isReady) {
                Toast.makeText(getContext(), "所选范围不合理", Toast.LENGTH_SHORT).show();
                return false;
            }

            // The times are taken again because startBeat may have been replaced by the adjustment
            // loops.
            rangeStartTime = startBeat.startTime;
            pendingTime = startBeat.endTime;

            NoteLayout noteLayout = endBeat;
            double v = noteLayout.positionAt(noteLayout.startTime),
					v2 = noteLayout.positionAt(noteLayout.endTime);
            // On the same row, an end whose head lies within two note widths of the start's head
            // is dropped silently. Example: defaultSize 20, startMark.x 110 and end v 130 give
            // |110 - 10 - 130| = 30 < 40, so the pick is rejected.
            if (startMark.system == noteLayout.system) {
                double v1 = startMark.x - Defaults.defaultSize / 2.0 - v;
                if (v1 < 0) {
					v1 = -v1;
				}
                if (v1 < Defaults.defaultSize * 2) {
                    endMark = null;
                    return false;
                }
            }

            int track = noteIndexes.get(noteLayout.track).intValue();
            if (!allNotes.get(track).isActive(DisplayConfig.displayMode)) {
                Toast.makeText(getContext(), "请在可练习音符上选择结束音", Toast.LENGTH_SHORT).show();
                return false;
            }

            // The end covers the whole end note, unlike the time-based pick, which stops at the
            // tap.
            setPendingRange(endBeat.startTime, endBeat.endTime);

            endMark = new Lane(2);
            endMark.timestamp = 0xabcd;
            endMark.anchor = 2;
            endMark.x = v + Defaults.defaultSize * 0.5;
            endMark.endX = v2 + Defaults.defaultSize * 0.5;
            endMark.size = Defaults.defaultSize * 1.5;
            endMark.system = index;
            endMark.enabled = true;
            endMark.order = rangeColor;
            endMark.locked = true;
            endMark.visible = (practiceFlags & 2) != 0;
            endMark.priority = markColor;
            endMark.noteIndex = noteLayout.order;
            startMark.locked = true;
            boolean swap = false;
            // The order test compares the tapped row index, not endBeat's own row, with the start
            // row.
            if (index < startMark.system) {
                swap = true;
            } else if (index == startMark.system) {
                if (endMark.x < startMark.x) {
                    swap = true;
                }
            }

            PracticeNoteView systemView = (PracticeNoteView) systemViews.get(startMark.system);
            systemView.updatePracticeMark(startMark);
            Slot2 slot = null;
            if (!swap) {
                slot = new Slot2();
            } else {
                // 终点在起点之前时交换起止标记
                Lane m1 = startMark;
				startMark = endMark;
				endMark = m1;
				// After the swap only the mark now at the end, the former start, may show its
				// flag; the new start mark is hidden.
				m1.visible = (practiceFlags & 2) != 0;
				startMark.visible = false;
                startMark.type = 1;
                m1.type = 2;
                slot = new Slot2();
            }
            slot.first = startMark;
            slot.second = endMark;
            setPracticeRange(slot);
            invalidateRange();
        } else if (canSelectRange()) {
            selectSystem(index, beat.positionAt(beat.startTime), true);
        }
        return true;
    }

    /** 若新起点更早则同时移动起点，否则只更新终点。 */
    public void setPendingRange(double time1, double time2) {
        // Expects rangeStartTime to be set first, by a mode 1 pick or setRangeBounds. Example:
        // start 4.0, pendingTime 4.5, and a call with (2.0, 2.5) gives the range 2.0 to 4.5; a
        // call with (6.0, 6.5) keeps 4.0 and sets the end to 6.5.
        if (time1 < rangeStartTime) {
            rangeStartTime = time1;
            rangeEndTime = pendingTime;
        } else {
            rangeEndTime = time2;
        }
    }

    protected boolean canSelectRange() {
        return true;
    }

    /** 判断按比例给出的时间点是否落在当前选择范围内。 */
    public boolean isTimeInRange(double piece) {
        // In mode 0 every time counts as inside the range; in modes 1 and 2 none does. Mode 3
        // scales the fraction by getPieceValidTime and allows 1 ms either side. Example: valid
        // time 120 s and piece 0.25 give 30 s, which is in a 20 to 40 s range.
        if (selectRangeMode == 0) {
            return true;
        } else if (selectRangeMode == 3) {
            double v1 = getRangeStartTime(), v2 = getRangeEndTime();
            piece = piece * getPieceValidTime();
            return piece + 0.001 >= v1 && piece - 0.001 <= v2;
        }
        return false;
    }

    /** 把某行系统内的相对坐标换算为整个乐谱中的坐标。 */
    protected ScrollTarget pointAt(int system, double x, double y) {
        ScrollTarget pos = new ScrollTarget();
        // Row -1 is the header, 0 to the last index are system rows, and systemViews.size() is the
        // footer. For any other value no branch runs and the target is returned as constructed.
        if (system == -1) {
            if (headerView != null) {
                pos.targetSystem = system;
                pos.targetX = headerView.getScoreLeft() + headerView.getScoreWidth() * x;
                pos.targetY = headerView.getHeight() * y;
            }
        }
        // systemOffsets has one entry per system row, because loadScorePictures sizes it from the
        // same systemPageMap that fills systemViews. Example: top 800, height 300 and y 0.5 give
        // targetY 950.
        if (system >= 0 && system < systemOffsets.length) {
            int top = systemOffsets[system];
            ScoreView2 view = systemViews.get(system);
            pos.targetSystem = system;
            pos.targetX = view.getScoreLeft() + view.getScoreWidth() * x;
            pos.targetY = top + view.getHeight() * y;
        }
        int last = systemViews.size();
        // The footer starts right below the last row, at that row's offset plus its height.
        if (system == last && footerView != null) {
            last = last - 1;
            ScoreView2 view = systemViews.get(last);
            int top = systemOffsets[last] + view.getHeight();
            pos.targetSystem = system;
            pos.targetX = footerView.getScoreLeft() + footerView.getScoreWidth() * x;
            pos.targetY = top + footerView.getHeight() * y;
        }
        return pos;
    }

    /** 把乐谱坐标换算为所在系统行及行内相对坐标；找不到时系统为 -2。 */
    @Override
    public ScrollTarget findDoodleAt(double x, double y, int startIndex){
        ScrollTarget pnt0 = new ScrollTarget();

        int count = systemViews.size(), system = -2;
        // The header is chosen only when the search may start before row 0 and y lies inside the
        // header's height.
        if (startIndex <= -1 && headerView != null && y < headerView.getHeight()) {
            system = -1;
        } else {
            if (startIndex < 0) {
				startIndex = 0;
			}
            int i1 = startIndex;
            // system is preset to count, and the first row top greater than y selects the row
            // before it. Example: offsets [200, 500, 800] and y 600 stop at i1 = 2, giving row 1.
            // A y above the first scanned top gives startIndex - 1.
            for (system = count; i1 < count; i1++) {
                int y2 = systemOffsets[i1];
                if (y < y2) {
                    system = i1 - 1;
                    break;
                }
            }
            // y lies at or past the last row's top. Since i1 equals count here, i1 - 1 is the last
            // row and i1 is the footer. Anything below the last row, or below the footer when
            // there is one, becomes -2.
            if (system == count) {
                system = count - 1;
                ScoreView2 view = systemViews.get(system);
                if (footerView != null) {
                    int y1 = systemOffsets[system] + view.getHeight();
                    int y2 = y1 + footerView.getHeight();
                    if (y < y1) {
                        system = i1 - 1;
                    } else if (y < y2) {
                        system = i1;
                    } else {
                        system = -2;
                    }
                } else {
                    int y1 = systemOffsets[system] + view.getHeight();
                    if (y < y1) {
                        system = i1 - 1;
                    } else {
                        system = -2;
                    }
                }
            }
        }

        pnt0.targetSystem = system;
        if (system == -2) {
            return pnt0;
        }
        if (system == -1 && headerView != null) {
			// The returned coordinates are fractions: x of the row's score width measured from its
			// score left, and y of the row's height. Example: x 300, left 50 and width 500 give
			// 0.5.
			pnt0.targetX = (x - headerView.getScoreLeft()) / headerView.getScoreWidth();
			pnt0.targetY = y / headerView.getHeight();
		}
        count = systemOffsets.length;
        if (pnt0.targetSystem >= 0 && pnt0.targetSystem < count) {
            ScoreView2 view = systemViews.get(pnt0.targetSystem);
            pnt0.targetX = (x - view.getScoreLeft()) / view.getScoreWidth();
			pnt0.targetY = (y - systemOffsets[pnt0.targetSystem]) / view.getHeight();
        }
        // systemOffsets.length equals the row count, so a target equal to it is the footer,
        // measured from the bottom of the last row.
        if (pnt0.targetSystem == count && footerView != null) {
            count = count - 1;
            ScoreView2 view = systemViews.get(count);
            int y1 = systemOffsets[count] + view.getHeight();
			pnt0.targetX = (x - footerView.getScoreLeft()) / footerView.getScoreWidth();
			pnt0.targetY = (y - y1) / footerView.getHeight();
        }
        return pnt0;
    }

    /** 平滑滚动，使指定系统行中按比例给出的位置处于视图中央。 */
    @Override
    public boolean handleSystemTap(int system, double timePos){
        // The chosen point is centred vertically, and a negative scroll is clamped to 0. Example:
        // row top 800, height 300, timePos 0.5 and viewHeight 600 give 800 + 150 - 300 = 650.
        int scrollY;
        if (system == -1) {
            if (headerView == null) {
                return false;
            }
            // The header starts at score y 0, so its offset is just the fraction of its height.
            scrollY = (int) (headerView.getHeight() * timePos - viewHeight / 2.0);
            if (scrollY < 0) {
                scrollY = 0;
            }
        } else {
            int count = systemViews.size();
            if (system >= 0 && system < count) {
                scrollY = (int) (systemOffsets[system] + systemViews.get(system).getHeight() * timePos - viewHeight / 2.0);
                if (scrollY < 0) {
                    scrollY = 0;
                }
            } else {
                // Any row other than the header, a system row or an existing footer returns false
                // without scrolling.
                if (system != count || footerView == null) {
                    return false;
                }
                int lastIndex = count - 1;
                ScoreView2 view = systemViews.get(lastIndex);
                scrollY = (int) (systemOffsets[lastIndex] + view.getHeight() + footerView.getHeight() * timePos - viewHeight / 2.0);
                if (scrollY < 0) {
                    scrollY = 0;
                }
            }
        }
        scrollView.smoothScrollTo(0, scrollY);
        return true;
    }

    @Override
    public void onSeekHint(int partIndex, double elementPos, boolean aligned){
        // The row gets the playback position. When aligned is set, it and every later row are
        // redrawn.
        ScoreView2 view = systemViews.get(partIndex);
        view.setPlaybackPosition(elementPos);
        if(aligned){
            int count = systemViews.size();
            int index = partIndex;
            while(index < count){
                view = systemViews.get(index);
                view.invalidate();
				index += 1;
            }
        }
    }

    @Override
    public void onProgressHint(int partIndex, double elementPos, boolean aligned){
        // The row gets the scroll position. When aligned is set, rows 0 through partIndex are
        // redrawn, so the rows already passed update.
        ScoreView2 view = systemViews.get(partIndex);
        view.setScrollPosition(elementPos);
        if(aligned){
            int count = 0;
            while(count <= partIndex){
                view = systemViews.get(count);
                view.invalidate();
				count += 1;
            }
        }
    }

    @Override
    public void onSystemHint(int partIndex, boolean aligned){
        // Clears the selection of partIndex and every later row; they are redrawn only when
        // aligned is set.
        int count = systemViews.size();
        int index = partIndex;
        while(index < count){
            ScoreView2 view = systemViews.get(index);
            view.clearSelection();
            if(aligned) {
				view.invalidate();
			}
			index += 1;
        }
    }

    @Override
    public void markSystem(int systemCount, boolean aligned){
        // Clears rows 0 to systemCount - 1, so systemCount must not exceed the number of rows.
        int count = systemCount;
        int index = 0;
        while(index < count){
            ScoreView2 view = systemViews.get(index);
            view.clearSelection();
            if(aligned) {
				view.invalidate();
			}
			index += 1;
        }
    }

    @Override
    public void onModeChanged(boolean refresh) {
        // Every row gets onDetach, and rows are redrawn only when refresh is set.
        int count = systemViews.size();
        for (int i = 0; i < count; i++) {
            ScoreView2 systemView = systemViews.get(i);
            systemView.onDetach();
            if(refresh)
                systemView.invalidate();
        }
    }

    /** 把视图中央的滚动位置写入命令（系统行与千分比）。 */
    @Override
    public boolean onScrollScoreCmd(BCScrollScoreCmd cmd){
        // The reference point is the vertical centre of the visible area in score pixels.
        double offset = getScoreScrollY() + viewHeight / 2.0;
        double headerHeight, result;
        // The header wins whenever its height reaches the centre; the fraction is then taken
        // against the header's height.
        if (headerView != null && (headerHeight = headerView.getHeight()) >= offset) {
            cmd.sy = -1;
            result = offset / headerHeight;
        } else {
            int count = systemOffsets.length, i = 0, system;
            // The first row whose top lies below the centre ends the scan and gives the row before
            // it. Past all tops, the centre counts as in the last row only while it is above that
            // row's bottom; otherwise system is -2, which stands for the footer.
            while (true) {
                if (i >= count) {
                    system = count > 0 && offset < systemOffsets[count - 1] + systemViews.get(count - 1).getHeight() ? count - 1 : -2;
                    break;
                }
                if (systemOffsets[i] > offset) {
                    system = i - 1;
                    break;
                }
				i += 1;
            }
            double delta;
            int height;
            if (system != -2) {
                // -1 means the centre sits above the first row while the header did not claim it,
                // so the command is not filled.
                if (system == -1) {
                    return false;
                }
                cmd.sy = system;
                delta = offset - systemOffsets[system];
                height = systemViews.get(system).getHeight();
            } else {
                if (footerView == null) {
                    return false;
                }
                int lastIndex = count - 1;
                ScoreView2 view = systemViews.get(lastIndex);
                int top = systemOffsets[lastIndex] + view.getHeight();
                cmd.sy = count;
                delta = offset - top;
                height = footerView.getHeight();
            }
            result = delta / height;
        }
        // my is the fraction in thousandths, truncated. Example: centre 950, row top 800 and
        // height 300 give 0.5, which becomes 500.
        cmd.my = (int) (result * 1000.0);
        return true;
    }

    /** 处理涂鸦命令：260 绘制笔迹，258 撤销，267 重做，259 清除。 */
    @Override
    public boolean onDoodleActionCmd(BCDoodleActionCmd cmd) {
        int type = cmd.ac;
        if (type == 260) {
            String data = cmd.da;
            // A stroke without point data is refused before any doodle state is touched.
            if (data == null || TextUtils.isEmpty(data)) {
                return false;
            }

            SysPos lt = cmd.lt;
            // lt, ct and rb are three anchors given as row and fraction; pointAt turns them into
            // score pixels.
            ScrollTarget tlPnt1 = pointAt(lt.s, lt.getNormalX(), cmd.lt.getNormalY());
            if (tlPnt1.targetSystem == -2) {
				return false;
			}
            SysPos ct = cmd.ct;
            ScrollTarget ctPnt = pointAt(ct.s, ct.getNormalX(), cmd.ct.getNormalY());
            if (ctPnt.targetSystem == -2) {
				return false;
			}
            SysPos rb = cmd.rb;
            ScrollTarget brPnt2 = pointAt(rb.s, rb.getNormalX(), cmd.rb.getNormalY());
            if (brPnt2.targetSystem == -2) {
				return false;
			}
            // These are the distances from the centre to the right and bottom anchors and from the
            // left and top anchors to the centre. A negative distance means the anchors are out of
            // order, and the stroke is refused.
            double orbit1 = brPnt2.targetX - ctPnt.targetX;
            double orbit2 = ctPnt.targetX - tlPnt1.targetX;
            double reference1 = brPnt2.targetY - ctPnt.targetY;
            double reference2 = ctPnt.targetY - tlPnt1.targetY;
            if (orbit1 < 0 || orbit2 < 0 || reference1 < 0 || reference2 < 0) {
                return false;
            }
            // Values are read in x,y pairs, so at least two points are needed; an odd trailing
            // value is ignored by parts.length / 2.
            String[] parts = cmd.da.split(",");
            if (parts.length < 4) {
				return false;
			}

            doodleLayout.prepareAction(cmd.id, cmd.pg, cmd.pc, cmd.pw);
            // 坐标以中心点为原点、按 2048 归一化，正负方向分别按到右下/左上角的距离缩放
            int ptCount = parts.length / 2, i1 = -1;
            for (int i = 0; i < ptCount; i++) {
                // Example: a raw x of 1024 gives 0.5, which with orbit1 = 400 puts the point 200
                // pixels right of the centre.
                double x = Double.parseDouble(parts[i * 2]) / 2048.0;
                double y = Double.parseDouble(parts[i * 2 + 1]) / 2048.0;
                double dx = 0, dy = 0;
                if (x >= 0) {
					dx = x * orbit1;
				} else {
					dx = x * orbit2;
				}
                x = ctPnt.targetX + dx;
                if (y >= 0) {
					dy = y * reference1;
				} else {
					dy = y * reference2;
				}
                y = ctPnt.targetY + dy;

                // i1 starts at -1, so the point orders run nm + 1 - tn, nm + 1, nm + 1 + tn, and
                // so on. Example: nm 10 and tn 2 give 9, 11, 13.
                int order = cmd.nm + 1 + cmd.tn * i1;
                doodleLayout.onPointMove(order, x, y);
                i1++;
            }
            // The finished glyph is tagged with every row the stroke touches, so undo and redo can
            // redraw only those rows through invalidateSystem.
            Glyph glyph = doodleLayout.finishAction(cmd.id);
            startDoodleMode(true);
            int beginIndex = tlPnt1.targetSystem;
            // A stroke starting in the header tags it as -1, and the scan over system rows then
            // starts at row 0.
            if (beginIndex == -1) {
                if (headerView != null) {
					headerView.invalidate();
					glyph.addTag(-1);
				}
                beginIndex = 0;
            }
            // lastIndex is exclusive. A bottom-right anchor in the footer (row systemViews.size())
            // also tags the footer and caps the scan at the last system row.
            int lastIndex = brPnt2.targetSystem + 1;
            if (lastIndex == systemViews.size() + 1) {
                if (footerView != null) {
					footerView.invalidate();
					glyph.addTag(systemViews.size());
				}
                lastIndex = systemViews.size();
            }

            for (int i = beginIndex; i < lastIndex; i++) {
                systemViews.get(i).invalidate();
                glyph.addTag(i);
            }
            // Only a drawn stroke reports true; undo, redo and clear all fall through to return
            // false.
            return true;
        } else if (type == 258) {
            // Undo and redo redraw only the rows tagged when the glyph was drawn; a glyph without
            // tags redraws nothing.
            Glyph glyph = doodleLayout.popUndo();
            if (glyph != null) {
                startDoodleMode(true);
                if (glyph.tags != null) {
                    for (Integer tag : glyph.tags) {
                        invalidateSystem(tag.intValue());
                    }
                }
            }
        } else if (type == 267) {
            Glyph glyph = doodleLayout.popRedo();
            if (glyph != null) {
                startDoodleMode(true);
                if (glyph.tags != null) {
                    for (Integer tag : glyph.tags) {
                        invalidateSystem(tag.intValue());
                    }
                }
            }
        }
        else if(type == 259){
            // Clearing removes every glyph, so the whole score is redrawn.
            doodleLayout.clearGlyphs();
            startDoodleMode(true);
            invalidateAll();
        }
        return false;
    }

    /** 阶段 1 重绘；阶段 2 根据各行顶部留白调整行高与偏移，再重建拍数据。 */
    @Override
    public boolean toggleMode(int skey){
        // Phase 1 sets the drawing state count to 2 and redraws; relayout sets it back to 1
        // beforehand.
        if (skey == 1) {
            svgLayout.count = 2;
            invalidateAll();
        } else if (skey == 2) {
            svgLayout.count = 3;
            updateSelectionState();
            if (isReadyOk()) {
                // delta holds the extra top space of the rows above, so each row's offset moves
                // down by the growth of earlier rows only. Example: row offsets 10, 0 and 5 shift
                // the tops by 0, 10 and 10.
                int delta = 0, size = systemViews.size(), i = 0;
                while (i < size) {
                    ScoreView2 scoreView = systemViews.get(i);
                    int offset = scoreView.getTopOffset();
                    if (offset > 0) {
                        RelativeLayout row = scoreView.getParentLayout();
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) row.getLayoutParams();
                        param.height = param.height + offset;
                        row.setLayoutParams(param);
                        scoreView.invalidate();
                    }
                    // The shift is applied before this row's own growth is added to delta, because
                    // a row's growth pushes only the rows below it.
                    systemOffsets[i] += delta;
                    if (needsRelayout) {
                        scoreView.setViewport(systemOffsets[i]);
                    }
                    delta += offset;
                    i += 1;
                }
                if (needsRelayout && footerView != null) {
                    relayoutBeat();
                }
            }
            // Beat data is rebuilt in phase 2 whether or not the heights were adjusted.
            rebuildBeatTimes();
        }
        // Returns true until relayout has run once and cleared firstLoad.
        return firstLoad;
    }

    /** 刷新音符数据，并在需要时按速度把音符范围切分为等长的拍。 */
    protected void rebuildBeatTimes() {
        // Each hand's data refreshes its average. A groupId that is not -1 is replaced by the left
        // edge of the head's extra bounds, truncated to an int.
        int noteCount = visibleNotes.size();
        for (int i = 0; i < noteCount; i++) {
            Criteria note = visibleNotes.get(i);
            if (note.primary != null && note.primary.data != null) {
                note.primary.data.updateAverage();
                if (note.primary.data.groupId != -1 && note.primary.data.head != null) {
                    note.primary.data.groupId = (int) note.primary.data.head.extraBounds.left;
                }
            }
            if (note.secondary != null && note.secondary.data != null) {
                note.secondary.data.updateAverage();
                if (note.secondary.data.groupId != -1 && note.secondary.data.head != null) {
                    note.secondary.data.groupId = (int) note.secondary.data.head.extraBounds.left;
                }
            }
        }
        // The piece state is reset only before the first relayout.
        if (firstLoad) {
            soloPiece.reset();
        }
        // layoutNotes runs first, because the beat split below reads noteRanges.
        layoutNotes();
        if (showBeatHints && noteRanges != null && noteRanges.size() != 0) {
            int count = noteRanges.size();
            beatRanges.clear();
            // 每拍的时长（秒）
            double t = 60.0 / soloPiece.tempo;
            double time = 0;
            for (int i = 0; i < count; i++) {
                NoteLayout nstgs = noteRanges.get(i);
                // Beats are generated while the current note ends beyond the running time, and
                // each beat copies that note's track, row and pitch. Example: at tempo 120 (0.5
                // s), notes ending at 1.2 and 2.0 give beats at 0, 0.5 and 1.0 from the first note
                // and 1.5 from the second.
                while (nstgs.endTime > time + 0.001) {
                    NoteLayout buf = new NoteLayout();
                    buf.startTime = time;
                    buf.order = beatRanges.size();
                    buf.track = nstgs.track;
                    buf.system = nstgs.system;
                    buf.pitch = nstgs.pitch;
                    buf.startX = nstgs.positionAt(time);
                    time += t;

                    beatRanges.add(buf);
                }
            }
            int size = beatRanges.size();
            // Each beat ends where the next begins. The last beat ends one beat length after its
            // start, and its x is taken from the last note range.
            for (int i = 0; i < size - 1; i++) {
                NoteLayout nstgs = beatRanges.get(i);
                NoteLayout nstgs2 = beatRanges.get(i + 1);
                nstgs.endTime = nstgs2.startTime;
                nstgs.endX = nstgs2.startX;
                nstgs.update();
            }
            NoteLayout nstgs = beatRanges.get(size - 1);
            NoteLayout nstgs2 = noteRanges.get(noteRanges.size() - 1);

            nstgs.endTime = nstgs.startTime + t;
            nstgs.endX = nstgs2.positionAt(nstgs.endTime);
            nstgs.update();
        }
        // selectFirstNote runs only while firstLoad is set, and relayout clears it.
        if (firstLoad && isReadyToRender()) {
            selectFirstNote();
        }
    }

    /** 读取乐谱 SVG，创建前导、各系统行及尾部视图，然后载入音符数据。 */
    @Override
    protected void loadScorePictures() {
        // The lists are replaced on every load, so views and notes from an earlier load are not
        // reused.
        allNotes = new ArrayList<>();
        systemViews = new ArrayList<>();
        scrollOffsets = new ArrayList<>();
        Activity actvt = activityRef.get();
        // Loading stops quietly when the activity is no longer available.
        if(actvt==null)
            return;
        refreshDoodles();
        // The "ns" asset set supplies Theory.tones; the key offset and note names follow from the
        // piece's key and mode.
        scoreParser.loadFromAssets(actvt.getAssets(), "ns");
        Theory.tones = scoreParser.getNamedPaths();
        Theory.computeRatios();

        Theory.keyOffset = Theory.degreeOf(soloPiece.keyName, soloPiece.modeName);
        Theory.noteNames = PitchNames.create(soloPiece.keyName, soloPiece.modeName);
        DisplayConfig.stateIndex = soloPiece.stateIndex;
        // Only the guzheng instrument loads the extra "gz" glyph set into GlyphRegistry.
        if(soloPiece.instrument.equals("guzheng")){
            guzhengParser = new ScoreSvgParser();
            guzhengParser.setCollectPaths(true);
            guzhengParser.loadFromAssets(actvt.getAssets(), "gz");
            GlyphRegistry.entries = guzhengParser.getNamedPaths();
            GlyphRegistry.build();
        }
        // Locale.ROOT keeps the digits of the file name ASCII whatever the device locale.
        String schemePath = getBookFolder() + "/" + String.format(Locale.ROOT, "%d.svg", pieceIndex);
        soloPiece.resetState();
        svgParser.setScoreSettings(soloPiece);
        svgParser.setUseScale(false);
        layoutReady = svgParser.loadFromFile(schemePath);
        // Failing here leaves layoutReady false, which makes later relayout calls return at once.
        if(!layoutReady){
            onError2("无法读取相关资源", "svg", "");
            return;
        }
        // With repeats visibleNotes is a separate list; otherwise both names share one list, which
        // toNoteIndex relies on.
        visibleNotes = soloPiece.hasRepeats ? new ArrayList<>() : allNotes;

        initialTempo = soloPiece.tempo;
        Defaults.scaleA = 0;
        Defaults.scaleB = 0;

        int allHeight = 0;
        ChartBuilder chart = new ChartBuilder();
        chart.setGroups(svgParser.getMainLayer(), svgParser.getUpLayer(), svgParser.getDownLayer(), svgParser.getPreLayer());
        // The usable width leaves the fixed left margin on both sides.
        double settingWidth = viewWidth - ScoreView2.fixedScoreLeft * 2;
        double svgHeight = chart.measureAll((Set) null);
        if (svgHeight > 0) {
            // 前导视图
            int headerHeight = (int) (svgHeight * settingWidth + 0.5) + ScoreView2.spacing * 2, headerWidth = (int) settingWidth;

            // The viewport excludes the spacing above and below.
            chart.fitViewport(headerWidth, headerHeight - ScoreView2.spacing * 2, 0, 0, true);
            LayerRenderer drawer = chart.createDrawContext(svgLayout);
            headerView = (PracticeNoteView) createItemView(actvt, 0);
            headerView.setSvgScoreDrawer(drawer);
            headerView.setFillBackground(false);
            // useFixedLeft is assigned needsRelayout inside the condition, and only then do the
            // doodle control and score width go to the view.
            if (headerView.useFixedLeft = (needsRelayout)) {
                headerView.setDoodleDrawingControl(doodleControl);
                headerView.setScoreWidth(headerWidth);
            }
            RelativeLayout lot = new RelativeLayout(actvt);
            RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // Margins are applied only without needsRelayout; otherwise the view fills its row.
            if (!needsRelayout) {
                param2.leftMargin = param2.rightMargin = ScoreView2.fixedScoreLeft;
                param2.topMargin = param2.bottomMargin = ScoreView2.spacing;
            }
            headerView.setBackgroundHeight(headerHeight - param2.topMargin - param2.bottomMargin);
            lot.addView(headerView, param2);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
            scoreContainer.addView(lot, param);
            headerView.setParentLayout(lot);
            if (needsRelayout) {
                headerView.setViewport(0);
            }
            allHeight += headerHeight;
        }else{
            headerView = null;
        }
        // Rows follow systemPageMap order. The map key indexes systemOffsets and names the view's
        // row, so keys are expected to run from 0 to count - 1.
        int tracksCount = soloPiece.systemPageMap.size();
        systemOffsets = new int[tracksCount];
        double totalScale = 0;
        for (int trackIndex = 0; trackIndex < tracksCount; trackIndex++) {
            int trackId = soloPiece.systemPageMap.keyAt(trackIndex);
            SystemPageMapJson system = soloPiece.systemPageMap.valueAt(trackIndex);
            int targetTrackId = soloPiece.getSequencePage(system.s, system.p);
            double svgHeight2 = chart.measureItem(system.p, targetTrackId, null);
            int vHeight = (int) (svgHeight2 * settingWidth + 0.5) + ScoreView2.spacing * 2, targetWidth = (int) settingWidth;
            // Each row's fit scale is summed so that scaleC can use the average.
            double fac = chart.fitViewport(targetWidth, vHeight - ScoreView2.spacing * 2, 0, 0, true);
            totalScale += fac;
            LayerRenderer drawer = chart.createDrawContext(svgLayout);
            PracticeNoteView view = (PracticeNoteView) createItemView(actvt, trackId);
            view.setSvgScoreDrawer(drawer);
            view.setFillBackground(false);
            if (view.useFixedLeft = (needsRelayout)) {
                view.setDoodleDrawingControl(doodleControl);
                view.setScoreWidth(targetWidth);
            }
            systemViews.add(view);
            RelativeLayout layout = new RelativeLayout(actvt);
            RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            if (!needsRelayout) {
                param2.leftMargin = param2.rightMargin = ScoreView2.fixedScoreLeft;
                param2.topMargin = param2.bottomMargin = ScoreView2.spacing;
            }
            view.setBackgroundHeight(vHeight - param2.topMargin - param2.bottomMargin);
            layout.addView(view, param2);
            if (hasStarViews) {
				view.setStarViewControl(new StarViewControl(layout));
			}
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, vHeight);
            scoreContainer.addView(layout, param);
            view.setParentLayout(layout);
            view.addNoteHead(layout, indicatorColorResId);
            if (showBeatHints) {
				view.addShadowNote(layout, midHintIndicatorColorResId);
			}
            // Offsets accumulate from the header's height, so row 0 starts at the header's bottom.
            systemOffsets[trackId] = allHeight;
            if (needsRelayout){
                view.setViewport(allHeight);
            }
            allHeight += vHeight;
            // Touch handling is attached only while boardClickable is set, which must happen
            // before loading to take effect.
            if (boardClickable) {
                view.setOnTouchListener(systemTouchListener);
            }
        }
        // Expects at least one system row; the last row gets the drawing handler and the last-view
        // flag.
        PracticeNoteView view = (PracticeNoteView) systemViews.get(systemViews.size() - 1);
        view.setDrawingHandler(drawingHandler);
        view.setLastView(true);

        // 尾部视图，与最后一行同高
        if (showFooter) {
            Activity actvtFt = activityRef.get();
            if (actvtFt != null) {
                ScoreView2 lastView = systemViews.get(systemViews.size() - 1);
                // The footer has no SVG drawer and is numbered one past the last row.
                PracticeNoteView viewFt = (PracticeNoteView) createItemView(actvtFt, lastView.getSystem() + 1);
                viewFt.setScoreWidth((int) settingWidth);
                viewFt.setFillBackground(false);
                if (viewFt.useFixedLeft = (needsRelayout)) {
                    viewFt.setDoodleDrawingControl(doodleControl);
                }
                // The footer's height comes from the last row's background height.
                int vHeight = lastView.getBackgroundHeight();
                RelativeLayout layout = new RelativeLayout(actvtFt);
                RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                if (!needsRelayout) {
                    param2.leftMargin = param2.rightMargin = ScoreView2.fixedScoreLeft;
                    param2.topMargin = param2.bottomMargin = ScoreView2.spacing;
                }
                viewFt.setBackgroundHeight(vHeight - param2.topMargin - param2.bottomMargin);
                layout.addView(viewFt, param2);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, vHeight);
                scoreContainer.addView(layout, param);
                viewFt.setParentLayout(layout);
                footerView = viewFt;
            }
        }
        // With scaleB still 0 this is the plain average of the row scales.
        Defaults.scaleC = totalScale / tracksCount * (Defaults.scaleB * Defaults.unitScale + 1.0);
        // The base class's scroll handling is run once at position 0 after the rows exist.
        super.onScrollChanged(scrollView, 0, 0, 0, 0);
        if (soloPiece.isJsonFormat()) {
            // JSON pieces and other formats build notes differently. A failure is reported only
            // when a listener exists, and only then does the method stop.
            if (!buildNotes(soloPiece.handMode, this.allNotes)) {
                if (listener != null) {
                    listener.onError("无法处理相关资源："+bookId+"-"+pieceIndex, "json", "");
                    return;
                }
            }
        } else {
            if (!collectNotes(soloPiece.handMode, this.allNotes)) {
                if (listener != null) {
                    listener.onError("无法处理相关资源："+bookId+"-"+pieceIndex, "json", "");
                    return;
                }
            }
        }
        // The listener is cast to PracticeView here, so any listener set must be one.
        if (listener != null) {
            ((PracticeView) listener).onDataLoaded();
        }
    }

    /** 资源下载完成：json 完成后解析曲目并下载 svg，svg 完成后创建乐谱视图。 */
    @Override
    public void onComplete(String fileType, String filePath, String url) {
        if (fileType.equals("json")) {
            String jsonPath = getBookFolder() + "/" + String.format(Locale.ROOT, "%d.json", pieceIndex);
            soloPiece = new SoloPiece();
            // A failed parse ends the chain and clears the task and loading flag, so a new load
            // can start.
            if (!soloPiece.load(jsonPath)) {
                if (listener != null) {
                    listener.onError("无法解析相关资源："+bookId+"-"+pieceIndex, fileType, url);
                }
                loadTask = null;
                jsonLoading = false;
                return;
            }
            SPG spg = soloPiece.pageSettings;
            // A negative tm keeps the current smoothness, and values above 1 are clamped. Example:
            // tm 1.5 gives 1.
            if (spg != null && spg.tm >= 0) {
                scrollSmoothness = spg.tm;
                if (spg.tm > 1) {
                    scrollSmoothness = 1;
                }
            }
            Defaults.selected = 0;
            // Defaults.selected becomes 3 only when flag bit 2 is set and layoutMode is 1;
            // otherwise it is 0.
            if ((soloPiece.flags & 2) != 0) {
                if (soloPiece.layoutMode == 1) {
                    Defaults.selected = 3;
                }
            }
            Defaults.fontName = soloPiece.instrument;
            if (listener != null) {
                listener.onPieceLoaded(soloPiece);
            }
            // The svg download reports back to this object, so the next onComplete call carries
            // "svg".
            ResourceDownloadTask task = new ResourceDownloadTask();
            loadTask = task;
            task.courseId = bookId;
            task.itemId = pieceIndex;
            task.fileType = "svg";
            task.checkConfig = true;
            task.setListener(this);
            task.execute(new Void[0]);
        } else if (fileType.equals("svg")) {
            loadTask = null;
            jsonLoading = false;
            loadScorePictures();
        }
    }

    @Override
    public void startDoodleMode(boolean type) {
        // Pen colour 0 of the doodle layout is applied each time, before doodling is switched on
        // or off.
        this.doodleControl.penColor = doodleLayout.penColor(0);
        System.currentTimeMillis();
        this.doodleControl.enabled = type;
    }

    /** Drops the practice (judgement) marks of every system, as a new round or test case starts, and redraws. */
    public void clearPracticeMarks() {
        clearSystemMarks();
        invalidateAll();
    }

    /** 从各系统视图的标记列表中移除指定类型的标记，列表为空时置空。 */
    public void removeMarkersAt(int kind) {
        // Each of the four mark lists of every row is filtered by kind, and a list left empty
        // becomes null.
        int size = systemViews.size();
        for (int i = 0; i < size; i++) {
            PracticeNoteView view = (PracticeNoteView) systemViews.get(i);
            List<Lane> list = view.practiceAllMarks;
            if (list != null) {
                view.filterByType(list, kind);
                if (view.practiceAllMarks.size() == 0) {
                    view.practiceAllMarks = null;
                }
            }
            List<Lane> list1 = view.linePracticeMarks;
            if (list1 != null) {
                view.filterByType(list1, kind);
                if (view.linePracticeMarks.size() == 0) {
                    view.linePracticeMarks = null;
                }
            }
            List<Lane> list2 = view.barPracticeMarks;
            if (list2 != null) {
                view.filterByType(list2, kind);
                if (view.barPracticeMarks.size() == 0) {
                    view.barPracticeMarks = null;
                }
            }
            List<Lane> list3 = view.symbolMarks;
            if (list3 != null) {
                view.filterByType(list3, kind);
                if (view.symbolMarks.size() == 0) {
                    view.symbolMarks = null;
                }
            }
        }
    }

    /** 查找第一个带选中数据的音符。 */
    protected void updateSelectionState() {
        int size = visibleNotes.size();
        for (int i = 0; i < size; i++) {
            Criteria note = visibleNotes.get(i);
            // && binds tighter than ||, so each hand's data is checked on its own.
            boolean selected = note.primary != null && note.primary.data != null && note.primary.data.isSelected()
                    || note.secondary != null && note.secondary.data != null && note.secondary.data.isSelected();
            if (selected) {
                break;
            }
        }
    }

    /** Seconds at the piece's tempo from the start to a note's beat (60 / tempo a beat, as rebuildBeatTimes steps). */
    protected double timeOf(double beat) {
        // Example: beat 8 at tempo 120 gives 4 seconds.
        return beat * 60.0 / soloPiece.tempo;
    }

    /** Brings the practice range's first row into view (PracticeScreen2 calls it once a saved range is set). */
    public void scrollToRange() {
        if (startMark != null) {
            // Nothing happens without a start mark.
            scrollToSystem(startMark.system, true);
        }
    }

    /** 按音符序号设置练习范围的起止标记。 */
    public void setRangeByBeats(int startIndex, int endIndex) {
        Criteria startNote = allNotes.get(startIndex);
        int startSystem = startNote.system;
        // Marks here sit at getPosition without the half-width offset the tap handlers add.
        int startX = startNote.getPosition();
        PracticeNoteView systemView = (PracticeNoteView) systemViews.get(startSystem);
        startMark = new Lane(1);
        startMark.timestamp = 0xabcd;
        startMark.anchor = 2;
        startMark.x = startX;
        startMark.size = Defaults.defaultSize * 1.5;
        startMark.system = startSystem;
        startMark.enabled = true;
        startMark.order = rangeColor;
        startMark.locked = false;
        startMark.priority = markColor;
        startMark.noteIndex = startIndex;
        systemView.setPracticeMark(startMark);
        // Times come from the notes' beats through timeOf, not from note layouts.
        rangeStartTime = timeOf(startNote.beat);

        Criteria endNote = allNotes.get(endIndex);
        int endSystem = endNote.system;
        int endX = endNote.getPosition();
        endMark = new Lane(2);
        endMark.timestamp = 0xabcd;
        endMark.anchor = 2;
        endMark.x = endX;
        endMark.size = Defaults.defaultSize * 1.5;
        endMark.system = endSystem;
        endMark.enabled = true;
        endMark.order = rangeColor;
        endMark.locked = true;
        endMark.priority = markColor;
        endMark.noteIndex = endIndex;
        startMark.locked = true;
        rangeEndTime = timeOf(endNote.beat);

        // The same ordering rule as the tap handlers decides whether to swap, but the range times
        // are not swapped.
        boolean swap = false;
        if (endMark.system < startMark.system) {
            swap = true;
        } else if (endMark.system == startMark.system) {
            if (endMark.x < startMark.x) {
                swap = true;
            }
        }
        ((PracticeNoteView) systemViews.get(startMark.system)).updatePracticeMark(startMark);
        Slot2 slot = null;
        if (!swap) {
            slot = new Slot2();
        } else {
            Lane m1 = startMark;
            startMark = endMark;
            endMark = m1;
            startMark.type = 1;
            m1.type = 2;
            slot = new Slot2();
        }
        slot.first = startMark;
        slot.second = endMark;
        // The marks are set without a redraw; callers redraw when they need it.
        setPracticeRange(slot);
    }

    @Override
    public void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(view, scrollX, scrollY, oldScrollX, oldScrollY);
    }

    /** 视图尺寸变化后重新计算页边距、各行高度与偏移。 */
    @Override
    public void relayout(RelativeLayout layout, LayoutMetrics size) {
        // Nothing is sized before the SVG has been read.
        if (!layoutReady) {
            return;
        }
        super.relayout(layout, size);
        firstLoad = false;
        Defaults.scaleA = 0;
        Defaults.scaleB = 0;
        // The margin is a tenth of the width, capped at 50 when orientation is 1. Example: width
        // 800 gives 80, or 50 in that orientation.
        int left = ScoreView2.fixedScoreLeft = (int) (size.width / 10.0);
        if (orientation == 1 && left > 50) {
            ScoreView2.fixedScoreLeft = 50;
        }
        ChartBuilder chart = new ChartBuilder();
        chart.setGroups(svgParser.getMainLayer(), svgParser.getUpLayer(), svgParser.getDownLayer(), svgParser.getPreLayer());
        double settingWidth = viewWidth - ScoreView2.fixedScoreLeft * 2;
        double svgHeight = chart.measureAll((Set) null);
        int allHeight = 0;
        if (svgHeight > 0) {
            // Heights are truncated here while loadScorePictures rounds, so a row can come out one
            // pixel shorter after relayout.
            int scoreHeight = (int) (svgHeight * settingWidth);
            int headerHeight = scoreHeight + ScoreView2.spacing * 2;
            int headerWidth = (int) settingWidth;
            chart.fitViewport(headerWidth, scoreHeight, 0, 0, true);
            LayerRenderer drawer = chart.createDrawContext(svgLayout);
            // Reuses the header built at load time, which exists when the same measurement gave a
            // positive height then.
            PracticeNoteView view = headerView;
            view.setSvgScoreDrawer(drawer);
            if (needsRelayout) {
                view.setScoreWidth(headerWidth);
            }
            RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (!needsRelayout) {
                param2.leftMargin = param2.rightMargin = ScoreView2.fixedScoreLeft;
                param2.topMargin = param2.bottomMargin = ScoreView2.spacing;
            }
            view.setBackgroundHeight(headerHeight - param2.topMargin - param2.bottomMargin);
            // The row's parent gets new LinearLayout params at the recomputed height.
            view.getParentLayout().setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight));
            if (needsRelayout) {
                view.setViewport(0);
            }
            allHeight += headerHeight;
        } else {
            headerView = null;
        }
        int tracksCount = soloPiece.systemPageMap.size();
        double totalScale = 0;
        for (int trackIndex = 0; trackIndex < tracksCount; trackIndex++) {
            int trackId = soloPiece.systemPageMap.keyAt(trackIndex);
            SystemPageMapJson system = soloPiece.systemPageMap.valueAt(trackIndex);
            int targetTrackId = soloPiece.getSequencePage(system.s, system.p);
            int scoreHeight = (int) (chart.measureItem(system.p, targetTrackId, null) * settingWidth);
            int vHeight = scoreHeight + ScoreView2.spacing * 2;
            int targetWidth = (int) settingWidth;
            totalScale += chart.fitViewport(targetWidth, scoreHeight, 0, 0, true);
            LayerRenderer drawer = chart.createDrawContext(svgLayout);
            // Views are fetched by position in the map while offsets are stored by the map key;
            // the two agree when keys run from 0.
            PracticeNoteView view = (PracticeNoteView) systemViews.get(trackIndex);
            view.setSvgScoreDrawer(drawer);
            if (needsRelayout) {
                view.setScoreWidth(targetWidth);
            }
            RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (!needsRelayout) {
                param2.leftMargin = param2.rightMargin = ScoreView2.fixedScoreLeft;
                param2.topMargin = param2.bottomMargin = ScoreView2.spacing;
            }
            view.setBackgroundHeight(vHeight - param2.topMargin - param2.bottomMargin);
            view.getParentLayout().setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, vHeight));
            this.systemOffsets[trackId] = allHeight;
            if (needsRelayout) {
                view.setViewport(allHeight);
            }
            allHeight += vHeight;
        }
        if (needsRelayout && footerView != null) {
            relayoutBeat();
        }
        Defaults.scaleC = totalScale / tracksCount * (Defaults.scaleB * Defaults.unitScale + 1.0);
        // The drawing state restarts at 1 before toggleMode phases 1 and 2 raise it.
        svgLayout.count = 1;
        invalidateAll();
    }

    public void showMark(Lane mark) {
        // The mark goes to the row named by its system field.
        int trackIndex = mark.system;
        ((PracticeNoteView) systemViews.get(trackIndex)).setPracticeMark(mark);
    }

    /** 前导行为 -1，尾部行为系统行数，其余交给父类。 */
    @Override
    public void invalidateSystem(int index) {
        View view;
        // -1 goes to the header and systemViews.size() to the footer; when that view is absent, or
        // for any other index, the base class handles it.
        if (index != -1 || (view = headerView) == null) {
            if (index != systemViews.size()) {
                super.invalidateSystem(index);
                return;
            }
            view = footerView;
            if (view == null) {
                super.invalidateSystem(index);
                return;
            }
        }
        view.invalidate();
    }

    /** 区间内所有音符的音高都不高于终止音。 */
    protected boolean allNotesNotAbove(NoteLayout first, NoteLayout last) {
        // The check is inclusive over noteRanges indexes. Example: pitches 60, 64 and 62 with last
        // at 62 fail, because 64 > 62.
        int pitch = last.pitch;
        for (int index = first.index; index <= last.index; index++) {
            if (noteRanges.get(index).pitch > pitch) {
                return false;
            }
        }
        return true;
    }

    /** 区间内所有音符的音高都不低于起始音。 */
    protected boolean allNotesNotBelow(NoteLayout first, NoteLayout last) {
        // Example: pitches 60, 64 and 62 with first at 60 pass, since none is lower.
        int pitch = first.pitch;
        for (int index = first.index; index <= last.index; index++) {
            if (noteRanges.get(index).pitch < pitch) {
                return false;
            }
        }
        return true;
    }

    public void setRangeBounds(double startTime, double endTime) {
        // The end goes into pendingTime, not rangeEndTime, so a later setPendingRange computes the
        // end.
        this.rangeStartTime = startTime;
        this.pendingTime = endTime;
    }

    public int getEndBeatIndex() {
        Lane mark = this.endMark;
        if (mark != null) {
            return mark.noteIndex;
        }
        return -1;
    }

    public double getRangeEndTime() {
        // External ranges override both times while useExternalRanges is set.
        if (useExternalRanges) {
            return externalEndBeat;
        }
        return rangeEndTime;
    }

    /** 返回选择范围内用到的手：1 右手，2 左手，3 双手。 */
    public int getRangeHandMode() {
        int startBeatIndex;
        int endBeatIndex;
        if (hasEndMark()) {
            startBeatIndex = getStartBeatIndex();
            endBeatIndex = getEndBeatIndex();
        } else {
            startBeatIndex = -1;
            endBeatIndex = -1;
        }
        int mode = 0;
        // Needs both marks with the end index strictly greater. Notes active in mode 1 add bit 1
        // and in mode 2 add bit 2, and the scan stops once both are found. Example: notes 4 to 6
        // active only in mode 1 give 1.
        if (startBeatIndex != -1 && endBeatIndex != -1 && endBeatIndex > startBeatIndex && allNotes != null) {
            for (; startBeatIndex <= endBeatIndex; startBeatIndex++) {
                Criteria note = allNotes.get(startBeatIndex);
                if (note.isActive(1)) {
                    mode |= 1;
                }
                if (note.isActive(2)) {
                    mode |= 2;
                }
                if (mode == 3) {
                    break;
                }
            }
            return mode;
        }
        // Without a usable range, the piece's hand mode applies, or 3 when no piece is loaded.
        if (soloPiece != null) {
            return soloPiece.handMode;
        }
        return 3;
    }

    public double getRangeStartTime() {
        if (useExternalRanges) {
            return externalStartBeat;
        }
        return rangeStartTime;
    }

    public int getStartBeatIndex() {
        Lane mark = this.startMark;
        if (mark != null) {
            return mark.noteIndex;
        }
        return -1;
    }

    @Override
    public void invalidateAll() {
        // The header is redrawn here; the base class handles the rest.
        if (headerView != null) {
            headerView.invalidate();
        }
        super.invalidateAll();
    }

    protected void setBoardClickable(boolean clickable) {
        boardClickable = clickable;
    }

    /** 在起止行上显示标记，锁定的范围还会标记中间各行。 */
    protected void setPracticeRange(Slot2 range) {
        // The first and second marks go to their own rows. A locked first mark also marks every
        // row strictly between them. Example: rows 2 and 5 fill rows 3 and 4.
        int startIndex = range.first.system;
        ((PracticeNoteView) systemViews.get(startIndex)).setPracticeMark(range.first);
        int endIndex = range.second.system;
        ((PracticeNoteView) systemViews.get(endIndex)).setPracticeMark(range.second);
        if (range.first.locked) {
            while (++startIndex < endIndex) {
                ((PracticeNoteView) systemViews.get(startIndex)).setPracticeAll(range.first);
            }
        }
    }

    public void setPracticeRanges(List<Slot2> list) {
        // Ranges are applied in list order.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            setPracticeRange(list.get(i));
        }
    }

    /** Puts a judgement mark on the row of its note (startIndex, as the pages fill it from the note). */
    public void addJudgement(Judgement judgement) {
        ((PracticeNoteView) systemViews.get(judgement.startIndex)).setPracticeMark(judgement);
    }

    /** Takes the range's start and end marks off their rows, and the marks setPracticeRange put on the rows between. */
    protected void resetSelection() {
        // Rows between the marks lose their whole practiceAllMarks list, not just this range's
        // entry; without a start mark the clearing starts at row 0.
        if (startMark != null) {
            ((PracticeNoteView) systemViews.get(startMark.system)).removePracticeMark(startMark);
        }
        if (endMark != null) {
            ((PracticeNoteView) systemViews.get(endMark.system)).removePracticeMark(endMark);
            for (int i = startMark != null ? startMark.system + 1 : 0; i < endMark.system; i++) {
                ((PracticeNoteView) systemViews.get(i)).practiceAllMarks = null;
            }
        }
    }

    /** 切换选择模式；模式 0 清除当前选择。 */
    public void setSelectRangeMode(int mode) {
        // In mode 0 the selection is removed and its rows redrawn before the marks are nulled,
        // because both steps read the marks to find their rows.
        selectRangeMode = mode;
        if (mode == 0) {
            resetSelection();
            invalidateRange();
            rangeStartTime = 0.0;
            rangeEndTime = 0.0;
            startMark = null;
            endMark = null;
            startBeat = null;
            endBeat = null;
        }
    }

    @Override
    public boolean onDoodleFinished() {
        // Glyphs drawn so far are committed to the doodle layout.
        doodleLayout.commitGlyphs();
        return true;
    }

    public boolean hasEndMark() {
        return endMark != null;
    }

    /** 重绘起止标记之间的各行。 */
    protected void invalidateRange() {
        // Rows from the start mark's row through the end mark's row are redrawn. A start mark
        // alone redraws its row, an end mark alone redraws rows 0 through its row, and no marks
        // redraw nothing.
        int from = 0;
        int to;
        if (startMark != null) {
            from = startMark.system;
            to = from + 1;
        } else {
            to = 0;
        }
        if (endMark != null) {
            to = endMark.system + 1;
        }
        for (; from < to; from++) {
            systemViews.get(from).invalidate();
        }
    }
}
