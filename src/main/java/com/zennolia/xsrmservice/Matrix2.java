/*
 * Aligns a stream of frames against an ordered list of features, tracking diagonal runs of
 * per-frame feature matches as paths. pushFrame scores each active feature against the new frame
 * and records passing cells in slotTable by position and feature index. It extends a path when a
 * cell sits one step diagonally after that path's end, commits timing for the previous column and
 * opens new paths in the current one. solveRange then prunes contained paths, chains candidate
 * paths backwards through nearestPath into SegmentChains, and picks one whose end feature it
 * returns, optionally shifting positions through indexShift. reset and archiveAndReset clear
 * per-run state; the latter saves the best path as a Checkpoint that relaxPositions can later
 * project into a limits list.
 */
package com.zennolia.xsrmservice;

import android.util.SparseArray;

import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.Match;
import com.zennolia.xsrmservice.model.NotePair;
import com.zennolia.xsrmservice.model.Path2;
import com.zennolia.xsrmservice.model.Reading;
import com.zennolia.xsrmservice.model.SegmentChain;
import com.zennolia.xsrmservice.model.Slot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Matrix2 {

    /**
     * Saved result of a finished run: startOffset holds the run's baseIndex and endOffset a
     * feature offset. relaxPositions adds them to a path's note positions and feature indices.
     */
    public class Checkpoint {
        public int startOffset;
        public int endOffset;
        public Path2 path = null;

    }

    /**
     * Every frame pushed since the last reset, in arrival order; a note at position p refers to
     * frames.get(p + indexShift).
     */
    protected List<Frame> frames = new ArrayList<>();
    /**
     * Total amount by which compaction in solveRange has shifted note positions down; pushFrame
     * subtracts it to get cursor.
     */
    protected int indexShift;
    /**
     * Only the criteria active for featureMask, as filtered in the constructor; a note's
     * featureIndex indexes this list.
     */
    protected List<Criteria> features;

    /**
     * Bounds set by setScale; commitSlot only counts a hit toward a path's average duration when
     * the spacing falls in [minScale, maxScale].
     */
    protected double maxScale = 1;
    protected double minScale = 0.25;
    /**
     * Multiplier applied in spacing to the threshold difference between neighbouring features.
     */
    protected double scale = 1;
    /**
     * Cells keyed by position (outer) and then feature index (inner); holds every cell that passed
     * the score cut, whether or not it became a candidate.
     */
    protected SparseArray<SparseArray<NotePair>> slotTable = new SparseArray<>();
    private List<Path2> paths = new ArrayList<>();
    /**
     * Column being filled: frames.size() before the latest push, minus indexShift.
     */
    protected int cursor = 0;
    /**
     * Cells of the latest frame that either extended a path or lie one to three features below the
     * cursor; solveRange draws its starting paths from here.
     */
    protected List<NotePair> candidates = new ArrayList<>();
    /**
     * When set and the best path starts at feature 0, countBefore drops one note and offsetBefore
     * drops that start note's weight.
     */
    public boolean openEnded;
    /**
     * Feature index that solveRange last accepted; -1 until the first accepted result, and set
     * back to -1 by both reset methods.
     */
    protected int anchorLevel = -1;
    /**
     * Longest path seen in pushFrame with an average score above 0.8, and its note count;
     * archiveAndReset saves it as a Checkpoint.
     */
    public int bestLength = 0;
    public Path2 bestPath = null;
    /**
     * Checkpoints appended by archiveAndReset; only reset empties the list.
     */
    public List<Checkpoint> checkpoints = new ArrayList<>();

    /**
     * Chooses how solveRange treats losing candidate paths: when set it marks them skipped and may
     * renumber positions; otherwise it removes them once the winner has three notes.
     */
    public boolean compacting;
    /**
     * Bit 1 enables primary ids and bit 2 secondary ids, both in the constructor's filter and in
     * pushFrame's scoring.
     */
    protected int featureMask;

    /**
     * Solves over features within six of the cursor. Example: cursor 3 with 20 features gives
     * range [0, 9); cursor 18 gives [12, 20), since right is exclusive in solveRange and is
     * clamped to features.size().
     */
    public int solveWindow() {
        int left = cursor - 6;
        if (left < 0) {
            left = 0;
        }
        int right = cursor + 6;
        if (right >= features.size()) {
            right = features.size();
        }
        return this.solveRange(left, right);
    }

    /**
     * Linear scan for the first path whose start position is at or after the cell's position. When
     * no path qualifies it returns 0, not paths.size(), so a cell later than every path maps to
     * the front of the list.
     */
    public int findInsertIndex(NotePair s) {
        int size = this.paths.size();
        for (int i = 0; i < size; ++i) {
            Path2 item = this.paths.get(i);
            NotePair start = item.start();
            if (start.position >= s.position)
                return i;
        }
        return 0;
    }
    /**
     * Picks the path that best explains the recent frames and returns its end feature index, or -1
     * when none is accepted. Candidates in the window [left, right) are each chained backwards
     * into a SegmentChain, the chains are ranked, and the winner must stay near anchorLevel. The
     * method also prunes contained paths and may renumber positions, so it mutates paths,
     * slotTable, indexShift and anchorLevel.
     */
    public int solveRange(int left, int right) {
        List<Path2> pfL = new ArrayList<>();
        List<Path2> pfR = new ArrayList<>();
        // pfL keeps candidate paths whose feature lies in the window, while pfR keeps all of them
        // as the first fallback. With no candidates at all, the cursor column of slotTable is the
        // second fallback.
        for (NotePair slot : candidates) {
            pfR.add(slot.path);
            if (slot.featureIndex >= left && slot.featureIndex < right) {
                pfL.add(slot.path);
            }
        }
        if (pfL.size() == 0) {
            pfL = pfR;
        }

        if (pfL.size() == 0) {
            SparseArray<NotePair> column = this.slotTable.get(cursor);
            if (column != null) {
                int xSize = column.size();
                for (int xi = 0; xi < xSize; ++xi) {
                    NotePair slot = column.valueAt(xi);
                    if (slot.featureIndex >= left && slot.featureIndex < right)
                        pfL.add(slot.path);
                }
            }
        }

        Path2 retPath = null;
        // Anchor bounds for the containment tests, with ofs = lastFeature - cursor: the allowed
        // range is [0, ofs] while the cursor has not passed the last feature, else [ofs, 0].
        // Example: with 10 features and cursor 12, dir is -3 and ofs is 0.
        int thr = cursor, dir, ofs;
        int lastFeature = features.size() - 1;
        ofs = lastFeature - thr;
        if (ofs < 0) {
            dir = ofs;
            ofs = 0;
        } else {
            dir = 0;
        }
        List<Slot> terms = new ArrayList<>();
        List<Slot> gaps = new ArrayList<>();
        // Paths ending at the cursor or at a negative position are ignored. The rest are split
        // into those that reached the last feature (terms) and the others (gaps), each wrapped in
        // a Slot carrying its position span and anchor.
        for (Path2 path : this.paths) {
            NotePair first = path.start();
            NotePair last = path.end();
            if (last.position < 0 || last.position == thr)
                continue;
            Slot slot = new Slot();
            slot.startPos = first.position;
            slot.endPos = last.position;
            slot.depth = path.anchor;
            slot.target = path;
            if (last.featureIndex == lastFeature) {
                terms.add(slot);
            } else {
                gaps.add(slot);
            }
        }

        for (Slot cand : terms) {
            for (Slot slot : gaps) {
                // A gap whose anchor lies inside [dir, ofs] passes the anchor test. One outside
                // passes only when the term's anchor lies still further out on the same side; for
                // example, a gap anchor of 5 above ofs 2 needs a term anchor above 5.
                boolean lv = slot.depth >= dir && slot.depth <= ofs;
                if (!lv && (slot.depth >= dir || cand.depth >= slot.depth)) {
                    if (slot.depth <= ofs || cand.depth <= slot.depth)
                        continue;
                }
                // A term is marked when this gap strictly spans it: the same start with a later
                // end, an earlier start with the same end, or an earlier start with a later end.
                // Identical spans do not count.
                if (!(slot.startPos == cand.startPos && slot.endPos > cand.endPos || slot.startPos < cand.startPos && slot.endPos == cand.endPos || slot.startPos < cand.startPos && slot.endPos > cand.endPos))
                    continue;
                cand.active = true;
            }
        }
        // Terms enclosed by some qualifying gap are dropped from paths and from slotTable.
        for (Slot slot : terms) {
            if (slot.active)
                this.removePath(slot.target);
        }
        Set<Path2> ignore = new HashSet<>();
        // After the natural sort, the leading run of paths holding at least as many notes as the
        // first one is re-sorted with SortKeyComparator(0). That run is written back over the same
        // indices, leaving the rest in place.
        Collections.sort(this.paths);
        List<Path2> list = this.paths;
        int size2 = list.size();
        if (size2 >= 2) {
            Path2 first = list.get(0);
            int focusSize = first.notes.size();
            List<Path2> list2 = new ArrayList<>();
            for (int yi = 0; yi < size2; ++yi) {
                Path2 h = list.get(yi);
                if (h.notes.size() >= focusSize)
                    list2.add(h);
                else
                    break;
            }
            Collections.sort(list2, new Path2.SortKeyComparator(0));
            int b0 = list2.size();
            for (int yi = 0; yi < b0; ++yi) {
                Path2 h = list2.get(yi);
                list.set(yi, h);
            }
        }
        List<Path2> mid = new ArrayList<>();
        // noPick holds every window path, so a chain built for one candidate never prepends
        // another candidate.
        Set<Path2> noPick = new HashSet<>(pfL);
        List<SegmentChain> wraps = new ArrayList<>();
        size2 = pfL.size();
        int max_idx = -1;
        int max_right = 0;
        double max_count = 0;
        int max_size = 0;
        SegmentChain final_wrap = null;
        if (size2 != 0) {
            // Exactly one chain is added per window path, so wraps.get(i) belongs to pfL.get(i);
            // the later pfL.get(max_idx) relies on this.
            for (int yi = 0; yi < size2; ++yi) {
                Path2 path = pfL.get(yi);
                mid.clear();
                List<Path2> corepaths = this.paths;
                List<Path2> nodes = new ArrayList<>();
                // nodes are the paths that start at or before this candidate's last feature, the
                // only ones that could precede it.
                int depth = path.end().featureIndex;
                int b0 = corepaths.size();
                for (int yj = 0; yj < b0; ++yj) {
                    Path2 h = corepaths.get(yj);
                    if (h.start().featureIndex <= depth)
                        nodes.add(h);
                }
                // Within nodes, a path ending at or before the cursor that strictly spans another
                // path ending before the cursor marks that path skipped, using the same anchor
                // rule as for terms. The flag is stored on the Path2 itself, so it carries over to
                // later candidates in this loop.
                for (int zi = 0; zi < nodes.size(); ++zi) {
                    Path2 item = nodes.get(zi);
                    if (item.skipped)
                        continue;
                    NotePair itemFirst = item.start();
                    NotePair itemLast = item.end();
                    if (itemFirst.position < 0 || itemLast.position > cursor)
                        continue;
                    for (int zj = zi + 1; zj < nodes.size(); ++zj) {
                        Path2 other = nodes.get(zj);
                        if (other.skipped)
                            continue;
                        NotePair xFirst = other.start();
                        NotePair xLast = other.end();
                        if (xFirst.position < 0 || xLast.position > cursor)
                            continue;
                        if (xLast.position == cursor)
                            continue;

                        boolean lv = item.anchor >= dir && item.anchor <= ofs;
                        if (!lv && (item.anchor >= dir || other.anchor >= item.anchor)) {
                            if (item.anchor <= ofs || other.anchor <= item.anchor)
                                continue;
                        }

                        if (itemFirst.position == xFirst.position && itemLast.position > xLast.position ||
                                itemFirst.position < xFirst.position && itemLast.position == xLast.position ||
                                itemFirst.position < xFirst.position && itemLast.position > xLast.position) {
                            other.skipped = true;
                            ignore.add(other);
                            --zj;
                        }
                    }
                }
                // mid is the predecessor pool for nearestPath: the unskipped nodes other than the
                // candidate.
                int b2 = nodes.size();
                for (int j = 0; j < b2; ++j) {
                    Path2 h = nodes.get(j);
                    if (h.skipped)
                        continue;
                    if (h != path)
                        mid.add(h);
                }
                SegmentChain wrap = new SegmentChain();
                Set<Path2> usePaths = new HashSet<>(noPick);
                wrap.appendStroke(path);
                usePaths.add(path);

                NotePair first = path.start();
                // A chain that already touches feature 0 or position 0 cannot be extended further
                // back.
                boolean yEnd = (first.featureIndex == 0 || first.position == 0);
                if (yEnd) {
                    wraps.add(wrap);
                    continue;
                }
                int pos = path.start().position;
                // The first predecessor is accepted only if it starts before the candidate's start
                // position and ends at most three features before the candidate starts. Otherwise
                // the chain stays as the candidate alone.
                Path2 prev = nearestPath(mid, path, usePaths);
                int a = 1;
                if (prev != null && (prev.start().position >= pos
                        || path.start().featureIndex - prev.end().featureIndex > 3)) {
                    a = 0;
                }

                // Each accepted predecessor is prepended and joins usePaths so it cannot be picked
                // twice. A predecessor that fails the same test ends the loop without being
                // prepended.
                while (a != 0) {
                    if (prev == null)
                        break;
                    wrap.prependStroke(prev);
                    usePaths.add(prev);
                    first = prev.start();
                    yEnd = (first.featureIndex == 0 || first.position == 0);
                    if (yEnd)
                        break;

                    pos = prev.start().position;
                    Path2 prev2 = nearestPath(mid, prev,  usePaths);
                    if (prev2 != null && (prev2.start().position >= pos
                            || prev.start().featureIndex - prev2.end().featureIndex > 3))
                        a = 0;

                    prev = prev2;
                }

                wraps.add(wrap);
            }
            // Ranks chains by how many notes are not matched, then by higher averageWeight, then
            // by greater getHeight; on a full tie the earlier chain stays.
            SegmentChain max_wrap = null;
            int len = wraps.size();
            for (int i = 0; i < len; ++i) {
                SegmentChain wrap = wraps.get(i);
                List<Path2> parts = new ArrayList<>(wrap.strokes);
                {
                    // Counts every unmatched note of the candidate stroke, then walks the earlier
                    // strokes. In each it counts unmatched notes until one reaches beyond the next
                    // stroke's start feature or position, so overlapping notes are not counted
                    // twice.
                    int unmatched = 0;
                    Path2 path = parts.get(parts.size() - 1);
                    int n = path.notes.size();
                    for (int j = 0; j < n; ++j) {
                        NotePair n1 = path.notes.get(j);
                        if (n1.isMatched())
                            continue;
                        ++unmatched;
                    }
                    NotePair first = path.start();
                    int b0 = first.position;
                    int b1 = first.featureIndex;
                    for (int j = parts.size() - 2; j >= 0; --j) {
                        path = parts.get(j);
                        n = path.notes.size();
                        for (int k = 0; k < n; ++k) {
                            NotePair n1 = path.notes.get(k);
                            if (n1.featureIndex > b1 || n1.position > b0)
                                break;
                            if (n1.isMatched())
                                continue;
                            ++unmatched;
                        }
                        first = path.start();
                        b0 = first.position;
                        b1 = first.featureIndex;
                    }
                    if (unmatched > max_right) {
                        max_right = unmatched;
                        max_count = wrap.averageWeight();
                        max_size = wrap.getHeight();
                        max_idx = i;
                        max_wrap = wrap;
                    } else if (unmatched == max_right) {
                        double n2 = wrap.averageWeight();
                        if (n2 > max_count) {
                            max_count = n2;
                            max_size = wrap.getHeight();
                            max_idx = i;
                            max_wrap = wrap;
                        } else if (n2 == max_count) {
                            int h = wrap.getHeight();
                            if (h > max_size) {
                                max_size = h;
                                max_idx = i;
                                max_wrap = wrap;
                            }
                        }
                    }
                }
            }
            final_wrap = max_wrap;
        }
        Path2 ret_path = null;
        if (final_wrap != null) {
            ret_path = final_wrap.strokes.getLast();
        }
        // anchorLevel takes the first accepted feature. A result far from it needs enough notes:
        // with anchorLevel 10 and end feature 22 the distance is 12, so at least 6 notes are
        // required, while anything under 6 apart passes.
        if (ret_path != null) {
            int featureIndex = ret_path.end().featureIndex;
            if (this.anchorLevel == -1) {
                this.anchorLevel = featureIndex;
            }
            ofs = featureIndex - this.anchorLevel;
            ofs = ofs < 0 ? -ofs : ofs;
            boolean lv = ofs < 6 || ret_path.notes.size() >= ofs / 2;
            boolean rescued = false;
            // Rescue step: take the first chain whose end lies one or two features above
            // anchorLevel. If none does, nothing is returned.
            if (!lv) {
                int b1 = wraps.size();
                lv = false;
                for (int i = 0; i < b1; ++i) {
                    SegmentChain wrap = wraps.get(i);
                    featureIndex = wrap.strokes.getLast().end().featureIndex;
                    if (featureIndex > anchorLevel) {
                        int focus = featureIndex - anchorLevel;
                        if (focus < 3) {
                            lv = true;
                            rescued = true;
                            ret_path = wrap.strokes.getLast();
                            max_idx = i;
                            break;
                        }
                    }
                }
                if (!lv) {
                    ret_path = null;
                }
            }

            if (lv) {
                // Compacting keeps only the winner unskipped among the window paths.
                if (this.compacting) {
                    for (Path2 path : pfL) {
                        path.skipped = true;
                    }
                    Path2 item = pfL.get(max_idx);
                    item.skipped = false;
                    // A winner of three or more notes that was not rescued sets a new origin, with
                    // diff being its start position minus its start feature. Paths starting before
                    // it are dropped, the rest shift their positions down by diff, slotTable is
                    // rebuilt, and indexShift grows by diff so cursor and frame lookups stay
                    // aligned. Example: a start at position 15, feature 5 gives diff 10, moving
                    // that start to position 5.
                    if (!rescued && item.notes.size() >= 3) {
                        NotePair s0 = item.start();
                        int startPos = s0.position;
                        int diff = startPos - s0.featureIndex;
                        if (diff != 0) {
                            List<Path2> list3 = new ArrayList<>(this.paths);
                            this.paths.clear();
                            this.slotTable.clear();
                            for (Path2 value : list3) {
                                NotePair s1 = value.start();
                                if (s1.position >= startPos) {
                                    for (NotePair s : value.notes) {
                                        s.position = s.position - diff;
                                    }
                                    value.anchor += diff;
                                    this.paths.add(value);
                                    for (int xi = 0; xi < value.notes.size(); xi++) {
                                        NotePair sxi = value.notes.get(xi);
                                        SparseArray<NotePair> sa = this.slotTable.get(sxi.position);
                                        if (sa == null) {
                                            sa = new SparseArray<>();
                                            this.slotTable.put(sxi.position, sa);
                                        }
                                        sa.put(sxi.featureIndex, sxi);
                                    }
                                }
                            }
                            this.indexShift += diff;
                        }
                    }
                } else {
                    // Without compacting, the other window paths are removed from paths and
                    // slotTable, but only once the winner has three notes.
                    if (max_idx != -1 && pfL.get(max_idx).notes.size() >= 3) {
                        for (int i = 0; i < pfL.size(); ++i) {
                            Path2 path = pfL.get(i);
                            if (i != max_idx) {
                                this.removePath(path);
                            }
                        }
                    }
                }
                // featureIndex is the winner's end feature, or the rescued chain's end feature
                // when the rescue loop ran.
                anchorLevel = featureIndex;
            } else {
                ret_path = null;
            }
        }

        retPath = null;
        if (ret_path != null) {
            retPath = ret_path;
        }

        if (retPath != null) {
            return retPath.end().featureIndex;
        }

        return -1;
    }

    /**
     * Chooses from pool the best path to place before loc, skipping excludes. It returns null when
     * loc starts at feature 0 or position 0, or when no path qualifies. Each path gets a ratio of
     * its usable notes (trimmed for overlap, minus a penalty) over its distance to loc; the
     * highest ratio wins, ties go to the smaller span, then the smaller hit_count, then the
     * earlier path.
     */
    private Path2 nearestPath(List<Path2> pool, Path2 loc, Set<Path2> excludes) {
        NotePair s1 = loc.start();
        // b1 and b2 are the last feature and the last position a predecessor may end on without
        // overlapping loc.
        int b1 = s1.featureIndex - 1;
        int b2 = s1.position - 1;
        Path2 ret_path = null;
        if (b1 >= 0 && b2 >= 0) {
            int available = pool.size();
            int anchor = loc.anchor;
            anchor = anchor < 0 ? -anchor : anchor;
            int min_span = 10000;
            int min_gap = 10000;
            double mx1 = 0;
            for (int i = 0; i < available; i++) {
                Path2 path = pool.get(i);
                if (excludes.contains(path))
                    continue;
                NotePair s2 = path.end();
                int pathAnchor = path.anchor;
                pathAnchor = pathAnchor >= 0 ? pathAnchor : -pathAnchor;
                // offset compares the path's anchor with loc's and sets how the gap is measured:
                // by position when the path's anchor is not above loc's, by feature when it is
                // above.
                int offset = path.anchor - loc.anchor;
                int n = path.notes.size();
                int basePos;
                int hit_count;
                int ofs;
                int span;
                if (offset <= 0) {
                    // Position gap to loc. A negative gap is overlap; its length is cut from n
                    // before the remaining notes are weighed with weightFrom and hitsFrom.
                    int gap = b2 - s2.position;
                    int fill;
                    if (gap < 0) {
                        // 路径末尾与requester起点重叠，截去重叠部分
                        n = n + gap;
                        if (n < 0)
                            continue;
                        if (n != 0) {
                            basePos = path.weightFrom(n, true);
                            hit_count = path.hitsFrom(n, true);
                        } else {
                            // A fully overlapped path is kept only when its absolute anchor is
                            // smaller than loc's, and it then counts as one note with no penalty.
                            if (pathAnchor >= anchor)
                                continue;
                            n = 1;
                            basePos = 0;
                            hit_count = 0;
                        }
                        fill = 0;
                    } else {
                        // With no overlap, mismatchCount is the penalty and fill carries the gap
                        // into span.
                        basePos = path.mismatchCount;
                        hit_count = n - path.gapCount;
                        fill = gap;
                        if (hit_count < 0)
                            hit_count = 0;
                    }

                    // ofs ends as the feature gap (b1 minus the path's end feature) plus any
                    // position overlap; for a non-negative gap it is just the feature gap.
                    ofs = b1 - s2.featureIndex - gap + fill;
                    span = fill + basePos;
                } else if (offset == 0) {
                    ofs = b2 - s2.position;
                    basePos = path.mismatchCount;
                    span = ofs + basePos;
                    hit_count = n - path.gapCount;
                    if (hit_count < 0)
                        hit_count = 0;
                } else {
                    // Feature gap to loc; zero or negative means the path's end reaches loc's
                    // start feature, and it is trimmed the same way as a position overlap.
                    int gap = b1 - s2.featureIndex;
                    int fill;
                    if (gap <= 0) {
                        // 路径末尾与requester起点重叠，截去重叠部分
                        n = n + gap;
                        if (n < 0)
                            continue;
                        if (n != 0) {
                            basePos = path.weightFrom(n, true);
                            hit_count = path.hitsFrom(n, true);
                        } else {
                            if (pathAnchor >= anchor)
                                continue;
                            n = 1;
                            basePos = 0;
                            hit_count = 0;
                        }
                        fill = 0;
                    } else {
                        basePos = path.mismatchCount;
                        hit_count = n - path.gapCount;
                        hit_count = hit_count < 0 ? 0 : hit_count;
                        fill = gap;
                    }

                    // 间隔帧总时长过长则不衔接
                    int lack = s2.position;
                    // lack2 is the position gap beyond the feature gap, that is, frames skipped
                    // without advancing a feature. Their durations are read from frames after the
                    // path's end, with indexShift applied and stopping at the last frame; they
                    // must total under 5000 or the path is rejected.
                    int lack2 = b2 - lack - gap;
                    if (lack2 > 0) {
                        lack += indexShift + 1;
                        int end = lack + lack2;
                        int b0 = frames.size();
                        end = end > b0 ? b0 : end;
                        long lSpan = 0;
                        for (; lack < end; lack++) {
                            lSpan += frames.get(lack).duration;
                        }
                        if (lSpan >= 5000)
                            continue;
                    }

                    // Here ofs is that skipped-frame count plus the feature gap.
                    ofs = lack2 + fill;
                    span = fill + basePos;
                }
                // Ratio of usable notes n - basePos (floored at 0) over |ofs|, where an ofs of 0
                // counts as 0.9. Example: 5 notes, penalty 1 and ofs 2 give 2.0, while ofs 0 gives
                // 4.44. Since mx1 starts at 0, a ratio of 0 can still win through a span under
                // 10000.
                int n1 = n - basePos;
                n1 = n1 < 0 ? 0 : n1;
                double n2 = n1 / (ofs == 0 ? 0.9 : (double) ofs);
                n2 = n2 < 0 ? -n2 : n2;
                if (n2 > mx1) {
                    mx1 = n2;
                    min_span = span;
                    min_gap = hit_count;
                    ret_path = path;
                } else if (n2 == mx1) {
                    if (span < min_span) {
                        min_span = span;
                        min_gap = hit_count;
                        ret_path = path;
                    } else if (span == min_span) {
                        if (hit_count < min_gap) {
                            min_gap = hit_count;
                            ret_path = path;
                        }
                    }
                }
            }
        }

        return ret_path;
    }

    /**
     * Returns the note count of bestPath plus those of paths among the first index entries of
     * paths that share its anchor, start at an earlier position and hold more than one note. index
     * must not exceed paths.size(), and the result is 0 without a best path. Example: a best path
     * of 4 notes with earlier same-anchor paths of 3 and 1 notes gives 7, or 6 when openEnded
     * applies.
     */
    public int countBefore(int index) {
        if (bestPath == null)
            return 0;
        NotePair start = bestPath.start();
        int ret = bestPath.notes.size();
        int anchor = bestPath.anchor;

        for (int i = 0; i < index; i++) {
            Path2 path = this.paths.get(i);
            if (path.anchor != anchor)
                continue;
            NotePair s = path.start();
            if (s.position >= start.position)
                continue;
            if (path.notes.size() > 1)
                ret += path.notes.size();
        }

        ret = (openEnded && start.featureIndex == 0) ? ret - 1 : ret;

        return ret;
    }

    /**
     * Uses the same selection as countBefore but sums score, with no more-than-one-note filter. In
     * the openEnded case it subtracts the start note's weight instead of one.
     */
    public int offsetBefore(int index) {
        if (bestPath == null)
            return 0;
        NotePair start = bestPath.start();
        int ret = bestPath.score;
        int anchor = bestPath.anchor;

        for (int i = 0; i < index; i++) {
            Path2 path = this.paths.get(i);
            if (path.anchor != anchor)
                continue;
            NotePair s = path.start();
            if (s.position >= start.position)
                continue;
            ret += path.score;
        }

        ret = (openEnded && start.featureIndex == 0) ? ret - start.weight : ret;

        return ret;
    }

    /**
     * Extends the first path whose end cell sits exactly one position and one feature before this
     * cell. Paths that already end in the cell's column or at the last feature are skipped.
     * Returns false and leaves the cell unlinked when none fits.
     */
    protected boolean attachToPath(NotePair slot) {
        Path2 path = null;

        for (Path2 p : this.paths) {
            NotePair expectedEnd = p.end();
            if (slot.position != expectedEnd.position && expectedEnd.featureIndex != features.size() - 1) {
                int expectedFeature = expectedEnd.featureIndex + 1;
                int expectedPosition = expectedEnd.position + 1;
                int pdiff = slot.position - expectedPosition;
                int fdiff = slot.featureIndex - expectedFeature;
                if (pdiff == 0 && fdiff == 0) {
                    path = p;
                    break;
                }
            }
        }

        if (path != null) {
            slot.path = path;
            // ms rebuilds the kind value the cell would have if no enabled id were missing: 2 when
            // primaryReading has zero missing ids, plus 1 when secondaryReading has zero. Example:
            // kind 3 with secondaryReading.count 1 gives ms 2, which counts as a mismatch.
            int ms = 0;
            if (slot.primaryReading != null && slot.primaryReading.count == 0)
                ms = 2;
            if (slot.secondaryReading != null && slot.secondaryReading.count == 0)
                ms++;
            if (ms != slot.kind) {
                ++path.mismatchCount;
            } else {
                ++path.matchCount;
            }

            path.addNote(slot);
            return true;
        }

        return false;
    }

    /**
     * True once at least one frame per feature has been pushed since the last reset.
     */
    public boolean isComplete() {
        return this.frames.size() > this.features.size() - 1;
    }

    /**
     * Clears all per-run state, including checkpoints, cursor and candidates.
     */
    public void reset() {
        this.frames.clear();
        this.slotTable.clear();
        this.paths.clear();
        this.indexShift = 0;
        this.anchorLevel = -1;
        this.bestLength = 0;
        this.bestPath = null;
        this.checkpoints.clear();
        this.cursor = 0;
        this.candidates.clear();
    }

    /**
     * Clears frames, cells and paths, and saves the best path, if any, as a Checkpoint holding
     * baseIndex and endOffset. Unlike reset, it keeps earlier checkpoints and leaves cursor and
     * candidates as they are.
     */
    public void archiveAndReset() {
        this.frames.clear();
        this.slotTable.clear();
        this.paths.clear();
        this.indexShift = 0;
        this.anchorLevel = -1;
        if (bestPath != null) {
            Checkpoint cp = new Checkpoint();
            cp.startOffset = this.baseIndex;
            cp.endOffset = endOffset;
            cp.path = bestPath;
            this.checkpoints.add(cp);
        }
        this.bestLength = 0;
        this.bestPath = null;

    }

    /**
     * Feature offset copied into each Checkpoint by archiveAndReset and later added to feature
     * indices in relaxPositions.
     */
    public int endOffset;
    /**
     * Frame index passed with the first pushFrame after a reset. archiveAndReset stores it as a
     * Checkpoint's startOffset, and findPath subtracts it from gap.
     */
    public int baseIndex;
    /** the section (score index) this solver follows */
    public int lead;
    /** set by the session: one solver for the whole piece (true) or one per section */
    public boolean standalone;
    /** set by the session: index in its note list of the solver's first feature */
    public int leadIndex;

    /** The paths kept so far. */
    public List<Path2> getPaths() {
        return paths;
    }

    /** Index in paths of the path the cell belongs to; -1 for none. */
    public int indexOfNote(NotePair pair) {
        return pair == null ? -1 : paths.indexOf(pair.path);
    }
    /**
     * Returns the last path that is at least as long and scores at least as high as every path
     * accepted before it, with the given length and score acting as starting minimums; on a full
     * tie the lower anchor wins. With backl set, only paths whose matchesOffset accepts gap -
     * baseIndex are considered. Example: after accepting 5 notes with score 300, a 6-note path
     * scoring 250 is skipped, while one scoring 320 replaces it. Returns null if none passes.
     */
    public Path2 findPath(int length, int score, int gap, boolean backl) {
        int thr = gap - baseIndex;
        Path2 ret_path = null;
        int min_anchor = 1000 * 10;
        boolean lv;
        for (Path2 path: this.paths) {
            lv = !backl || path.matchesOffset(thr);
            if (!lv)
                continue;
            int n = path.notes.size();
            if (n < length || path.score < score)
                continue;
            if (n == length && path.score == score && path.anchor >= min_anchor)
                continue;
            length = path.notes.size();
            score = path.score;
            min_anchor = path.anchor;
            ret_path = path;
        }

        return ret_path;
    }

    /**
     * Keeps only the criteria active under mask, in their original order, so feature indices count
     * positions in the filtered list.
     */
    public Matrix2(List<Criteria> feats, int mask) {
        this.featureMask = mask;
        this.features = new ArrayList<>();
        int b0 = feats.size();
        for (int i = 0; i < b0; ++i) {
            Criteria feature = feats.get(i);
            if (!feature.isActive(this.featureMask))
                continue;
            this.features.add(feature);
        }
    }

    /**
     * Returns the scaled threshold step from feat to the feature at index. Past the last feature,
     * the criterion's own minimum value is used instead. pushFrame and commitSlot call it with an
     * index one above feat's.
     */
    private double spacing(Criteria feat, int index) {
        if (index >= features.size())
            return feat.getMinValue();

        Criteria next = features.get(index);
        return (next.threshold - feat.threshold) * this.scale;
    }

    /**
     * Adds a frame, scores every feature against it and updates paths. The returned Match has
     * attached set from the last scored cell, and its path is set when bestPath changes. New cells
     * are attached first, then the previous column is committed using its own frame's duration,
     * then each non-armed cell of the current column starts a new path.
     */
    public Match pushFrame(Frame frame, int index) {
        int last_index = this.frames.size();
        if (last_index == 0) {
            this.baseIndex = index;
        }
        this.frames.add(frame);

        Match ret = new Match();
        this.candidates.clear();
        // Positions are relative: cursor subtracts indexShift so that compacted positions keep
        // lining up with new frames.
        this.cursor = last_index - this.indexShift;

        boolean ok;

        int fsize = this.features.size();
        double mx0 = 0.6;
        for (int i = 0; i < fsize; ++i) {
            Criteria feat = features.get(i);
            ok = feat.hasAnyCandidate();
            if (!ok)
                continue;

            int b0 = this.featureMask;
            Set<Integer> leaves = new HashSet<>(frame.pendingIds);
            int score = 0;
            int kind = 0;
            NotePair slot = null;

            // Secondary ids (mask bit 2) feed primaryReading: its weight is the sum of the active
            // ids' weights divided by the number of enabled ids, its count is how many enabled ids
            // are missing, and kind becomes 2. Ids found here are removed from leaves.
            if ((b0 & 2) != 0 && feat.isActive(2) && feat.secondary.enabledIds.size() > 0) {
                List<Integer> keys = new ArrayList<>();
                Set<Integer> mkeys = new HashSet<Integer>();
                int good = 0;
                double ft = 0;
                for (int sval: feat.secondary.enabledIds) {
                    ok = frame.activeIds.contains(sval);
                    if (ok) {
                        ft += frame.weights.get(sval);
                        keys.add(sval);
                        leaves.remove(sval);
                    } else {
                        ++good;
                        mkeys.add(sval);
                    }
                }
                ft /= feat.secondary.enabledIds.size();
                slot = new NotePair();
                slot.primaryReading = new Reading();
                if (good > 0)
                    slot.primaryReading.items = mkeys;
                slot.primaryReading.weight = ft;
                slot.count = feat.secondary.enabledIds.size();
                slot.primaryReading.count = good;
                score += good;
                kind = 2;
            }

            // Primary ids (mask bit 1) feed secondaryReading the same way and add 1 to kind, so
            // kind is 1, 2 or 3 depending on which groups were scored.
            if ((b0 & 1) != 0 && feat.isActive(1) && feat.primary.enabledIds.size() > 0) {
                List<Integer> keys = new ArrayList<>();
                Set<Integer> owids = new HashSet<Integer>();
                int good = 0;
                double ft = 0;
                ++kind;
                for (int sval: feat.primary.enabledIds) {
                    ok = frame.activeIds.contains(sval);
                    if (ok) {
                        ft += frame.weights.get(sval);
                        keys.add(sval);
                        leaves.remove(sval);
                    } else {
                        ++good;
                        owids.add(sval);
                    }
                }

                if (slot == null)
                    slot = new NotePair();
                slot.secondaryReading = new Reading();
                if (good > 0)
                    slot.secondaryReading.items = owids;
                slot.secondaryReading.weight = ft / feat.primary.enabledIds.size();
                slot.altCount = feat.primary.enabledIds.size();
                slot.secondaryReading.count = good;
                score += good;
            }

            if (slot == null)
                continue;
            slot.kind = kind;
            // extraCount is the number of the frame's pending ids that no scored group expects.
            slot.extraCount = leaves.size();

            // When no enabled id is missing, a weight under 0.4 gets 0.3 added; for example, 0.25
            // becomes 0.55.
            if (score == 0 && slot.secondaryReading != null && slot.secondaryReading.weight < 0.4) {
                slot.secondaryReading.weight += 0.3;
            }

            if (score == 0 && slot.primaryReading != null && slot.primaryReading.weight < 0.4) {
                slot.primaryReading.weight += 0.3;
            }

            // Cells whose score() does not exceed 0.6 are discarded before being stored.
            if (slot.score() <= mx0)
                continue;

            slot.position = this.cursor;
            slot.featureIndex = i;
            SparseArray<NotePair> ci = this.slotTable.get(slot.position);
            if (ci == null) {
                ci = new SparseArray<>();
                this.slotTable.put(this.cursor, ci);
            }
            // Feature indices rise through the loop, so append keeps each column's keys in order.
            ci.append(i, slot);
            ret.attached = attachToPath(slot);
            // A cell that did not extend a path stays in slotTable but becomes a candidate only
            // when it lies one to three features below the cursor. Example: cursor 5 accepts
            // features 2 to 4 but not 5 or 1.
            if (!ret.attached) {
                int b2 = this.cursor - i;
                if (b2 <= 0 || b2 > 3)
                    continue;
            }

            this.candidates.add(slot);
        }

        // The previous column is judged now, using its own frame (position plus indexShift),
        // against the timing of the paths its cells belong to.
        int basePos = this.cursor - 1;
        if (basePos >= 0) {
            SparseArray<NotePair> ci = this.slotTable.get(basePos);

            if (ci != null) {
                Frame frame2 = this.frames.get(basePos + this.indexShift);
                int b0 = ci.size();
                for (int i = 0; i < b0; ++i) {
                    NotePair slot2 = ci.valueAt(i);
                    if (slot2.path != null)
                        commitSlot(frame2, slot2);
                }
            }
        }

        SparseArray<NotePair> column = this.slotTable.get(this.cursor);
        if (column != null) {
            int ySize = column.size();
            for (int yi = 0; yi < ySize; ++yi) {
                NotePair slot = column.valueAt(yi);
                int yVal = 0;

                // An armed cell may update bestPath when its path's average score exceeds 0.8. A
                // longer path wins; one of equal length replaces the best when it has the same
                // anchor or a higher score.
                if (slot.armed) {
                    yVal = slot.path.notes.size();
                    if (slot.path.averageScore() > 0.8) {
                        if (yVal > bestLength) {
                            this.bestLength = yVal;
                            this.bestPath = slot.path;
                            ret.path = bestPath;
                        } else if (yVal == bestLength) {
                            yVal = slot.path.anchor;
                            int oriYVal = 0;
                            int oriScore = 0;
                            if (this.bestPath != null) {
                                oriScore = this.bestPath.score;
                                oriYVal = this.bestPath.anchor;
                            }
                            if (yVal == oriYVal || slot.path.score > oriScore) {
                                this.bestPath = slot.path;
                                ret.path = bestPath;
                            }
                        }
                    }
                    continue;
                }
                // Any other cell gets a fresh one-note path that replaces slot.path. Match
                // counting works as in attachToPath, and the path's initial score is 100 times the
                // cell score, truncated.
                Criteria feat = features.get(slot.featureIndex);
                double score = slot.score();
                int offset = slot.featureIndex + 1;
                Path2 path = new Path2();
                slot.path = path;
                path.addNote(slot);
                this.paths.add(path);
                int ms = 0;
                if (slot.primaryReading != null && slot.primaryReading.count == 0)
                    ms = 2;
                if (slot.secondaryReading != null && slot.secondaryReading.count == 0)
                    ms++;
                if (ms != slot.kind) {
                    ++path.mismatchCount;
                } else {
                    ++path.matchCount;
                }
                slot.weight = (int)(score * 100.0);
                path.score += slot.weight;
                double dist = spacing(feat, offset);
                // Only an exact spacing of 1.0 seeds the path's duration average with this frame.
                if (dist == 1.0 && frame.duration > 0) {
                    ++path.hitCount;
                    path.totalDuration += (double) frame.duration;
                }
            }
        }

        return ret;
    }

    /**
     * Decides whether a cell's frame timing agrees with its path. The frame duration divided by
     * the spacing to the next feature is compared with the path's average per-hit duration, or
     * with itself when the path has no hits; within 15% counts as matched. Example: average 400,
     * duration 440 and spacing 1 give a difference of 40, under 60, so it is matched. A matched
     * cell weighs 100 times its score and an unmatched one 50 times; a start cell sets the path
     * score instead of adding to it.
     */
    private boolean commitSlot(Frame frame, NotePair slot) {
        boolean matched = false;
        Path2 path = slot.path;
        int offset = slot.featureIndex;
        double score = slot.score();
        Criteria feat = features.get(offset);
        double dist = spacing(feat, offset + 1);
        double nicemin = frame.duration / dist;
        double sEdge = path.hitCount > 0 ? (double)path.totalDuration / path.hitCount : nicemin;
        double mark = nicemin - sEdge;
        mark = mark < 0 ? -mark : mark;
        matched = mark < sEdge * 0.15;
        if (matched) {
            ++path.gapCount;
            slot.setMatched(true);
            slot.weight = (int) (score * 100);
            if (path.start() == slot)
                path.score = slot.weight;
            else path.score += slot.weight;

            // Only spacings within [minScale, maxScale] contribute to the average used for later
            // cells.
            if (dist >= minScale && dist <= maxScale) {
                ++path.hitCount;
                path.totalDuration += nicemin;
            }
        } else {
            slot.setMatched(false);
            slot.weight = (int) (score * 50);
            if (path.start() == slot)
                path.score = slot.weight;
            else
                path.score += slot.weight;
        }

        return matched;
    }

    /**
     * Sets the spacing multiplier and the accepted spacing range. Below 1 the range is [scale, 1],
     * raised to [0.25, 1] below 0.25; from 1 up it is exactly [scale, scale]. Example: 0.5 gives
     * [0.5, 1], 0.1 gives [0.25, 1] and 2 gives [2, 2].
     */
    public void setScale(double scale) {
        this.scale = scale;
        this.minScale = this.maxScale = scale;
        if (scale < 0.25)
            this.minScale = 0.25;
        if (scale < 1)
            this.maxScale = 1;
    }

    /**
     * Removes each note's cell from its slotTable column, keyed by current position and feature,
     * then drops the path from paths. A path with null notes is left untouched.
     */
    public void removePath(Path2 path) {
        List<NotePair> notes = path.notes;
        if (notes == null)
            return;
        int size = notes.size();
        for (int i = 0; i < size; ++i) {
            NotePair slot = path.notes.get(i);
            this.slotTable.get(slot.position).remove(slot.featureIndex);
        }
        this.paths.remove(path);
    }

    /**
     * Projects a checkpoint's path into limits. Each note's position plus startOffset gives an
     * index, and its feature plus endOffset minus that index gives the value; limits at that index
     * is lowered to the value when it is smaller and the index is within the list. Example:
     * offsets 10 and 20 with a note at position 3, feature 5 give index 13 and value 12.
     */
    protected void relaxPositions(Checkpoint cp, List<Integer> limits) {
        Path2 path = cp.path;
        int position = cp.startOffset;
        int feature = cp.endOffset;
        int size = path.notes.size();
        for (int j = 0; j < size; ++j) {
            NotePair slot = path.notes.get(j);
            int index = slot.position + position;
            int index2 = slot.featureIndex + feature - index;
            if (index < limits.size() && index2 < limits.get(index))
                limits.set(index, index2);
        }
    }

}
