/*
 * Holds an ordered chain of Path2 strokes, added at either end, with running totals of stroke
 * scores and sample counts and a box over each stroke's start and end samples, featureIndex as x
 * and position as y. averageWeight walks the strokes from last to first, bounds each stroke's
 * counted samples below by a matched start and above by the start taken for the stroke after it,
 * and averages their weights; findMatchingSample supplies the matched start. The bounds hold -1
 * until the first stroke is added.
 */
package com.zennolia.xsrmservice.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SegmentChain {

    public LinkedList<Path2> strokes;
    public int totalWeight = 0;
    public int minX = -1;
    public int maxX = -1;
    public int minY = -1;
    public int maxY = -1;
    public int totalCount = 0;

    public SegmentChain() {
        strokes = new LinkedList<>();
    }

    // Advances through curr while the overlapping sample of prev outweighs it;
    // returns the sample of curr reached, or null when curr runs out.
    protected NotePair findMatchingSample(Path2 prev, int prevIndex, Path2 curr, int currIndex) {
        // If the loop stops at its first step, curr's sample at currIndex comes back unchanged.
        NotePair currTempo = curr.notes.get(currIndex);
        int baseWeight = 0;
        for (int i = 0; i < prevIndex; i++) baseWeight += prev.notes.get(i).weight;
        // The offset never changes in the loop and cancels in the test below, so only the two
        // sample weights decide.
        int adjustedStart = baseWeight + curr.score;

        int iMax = prev.notes.size();
        int jMax = curr.notes.size();
        for (; prevIndex < iMax && currIndex < jMax; prevIndex++) {
            NotePair prevTempo = prev.notes.get(prevIndex);
            NotePair newCurrTempo = curr.notes.get(currIndex);
            // This reduces to prev weight minus curr weight being at most 0: weights 5 against 3
            // advance, 3 against 3 stop.
            int prevEnd = prevTempo.weight + adjustedStart - newCurrTempo.weight;
            if (prevEnd <= adjustedStart) {
                break;
            }
            currIndex++;
            if (currIndex < jMax) {
                currTempo = curr.notes.get(currIndex);
            } else {
                // curr has no sample left; averageWeight then drops this stroke.
                currTempo = null;
                break;
            }
        }
        return currTempo;
    }

    /**
     * Needs at least one stroke, since an empty chain asks for index -1; returns NaN when no
     * sample is counted, as 0.0 / 0.
     */
    public double averageWeight() {
        // An ArrayList copy gives indexed access without walking the LinkedList on each get.
        List<Path2> patternSlices = new ArrayList<>(strokes);
        double accum = 0;
        int trackRate = 0;
        int headIndex = patternSlices.size() - 1;
        // The last stroke is bounded above by its own end sample.
        NotePair prevTempo = patternSlices.get(headIndex).end();
        int i = headIndex;
        while (i >= 0) {
            Path2 segment = patternSlices.get(i);
            // The first stroke has no predecessor and keeps its plain start.
            NotePair comparableTempo = segment.start();
            if (i >= 1) {
                Path2 prevSeg = patternSlices.get(i - 1);
                NotePair prevSegEnd = prevSeg.end();
                comparableTempo = segment.start();
                // Only a stroke whose start is not strictly beyond the previous stroke's end in
                // both feature and position needs a matched start.
                if (!(comparableTempo.featureIndex > prevSegEnd.featureIndex && comparableTempo.position > prevSegEnd.position)) {
                    int prevIdx = -1;

                    // A lower anchor matches the start's feature against sample features; a higher one
                    // matches the start's position against sample positions. Equal anchors keep the plain start.
                    if (segment.anchor < prevSeg.anchor) {
                        // The backward scan takes the latest matching sample of prevSeg; with no
                        // match the plain start stays.
                        for (int n = prevSeg.notes.size() - 1; n >= 0; n--) {
                            NotePair sample = prevSeg.notes.get(n);
                            if (comparableTempo.featureIndex == sample.featureIndex) {
                                prevIdx = n;
                                break;
                            }
                        }
                        if (prevIdx != -1) {
                            comparableTempo = findMatchingSample(prevSeg, prevIdx, segment, 0);
                        }
                    } else if (segment.anchor > prevSeg.anchor) {
                        for (int n = prevSeg.notes.size() - 1; n >= 0; n--) {
                            NotePair sample = prevSeg.notes.get(n);
                            if (comparableTempo.position == sample.position) {
                                prevIdx = n;
                                break;
                            }
                        }
                        if (prevIdx != -1) {
                            comparableTempo = findMatchingSample(prevSeg, prevIdx, segment, 0);
                        }
                    }
                }
                // The stroke adds nothing; its predecessor is handled next, bounded by the
                // predecessor's own end instead of this start.
                if (comparableTempo == null) {
                    prevTempo = prevSeg.end();
                    i = i - 1;
                    continue;
                }
            }

            for (NotePair sample : segment.notes) {
                // Stops at the first sample beyond the bound in feature or position; later samples are never
                // counted.
                if (sample.featureIndex > prevTempo.featureIndex || sample.position > prevTempo.position) break;
                // Example: start (2,3) and bound (6,7): sample (4,5) counts, (1,5) is skipped but
                // the scan goes on, and (7,5) ends it.
                if (sample.featureIndex >= comparableTempo.featureIndex && sample.position >= comparableTempo.position) {
                    trackRate++;
                    accum += (double) sample.weight;
                }
            }
            // This stroke's start becomes the upper bound for its predecessor.
            prevTempo = comparableTempo;
            headIndex = i;
            i = headIndex - 1;
        }
        return accum / trackRate;
    }


    /**
     * Totals and bounds do not depend on position, so prepending updates them exactly as appending
     * does.
     */
    public void prependStroke(Path2 stroke)
    {
        strokes.addFirst(stroke);

        totalWeight += stroke.score;
        totalCount += stroke.notes.size();

        updateXBounds(stroke);
        updateYBounds(stroke);
    }

    /**
     * Edges keep their list order at the back of the chain.
     */
    public void appendAll(List<Path2> edges)
    {
        for (int i = 0, l = edges.size(); i < l; i++) {
            appendStroke(edges.get(i));
        }
    }

    /**
     * Inclusive span: minX 2 and maxX 5 give 4; an empty chain has both at -1 and gives 1.
     */
    public int getWidth()
    {
        return (maxX - minX) + 1;
    }

    public void appendStroke(Path2 stroke)
    {
        strokes.addLast(stroke);

        totalWeight += stroke.score;
        totalCount += stroke.notes.size();

        updateXBounds(stroke);
        updateYBounds(stroke);
    }

    public int getHeight()
    {
        return (maxY - minY) + 1 ;
    }

    /**
     * Only the start and end samples are checked, so interior samples never widen the box.
     */
    public void updateXBounds(Path2 stroke)
    {
        int startX = stroke.start().featureIndex;
        if (minX == -1 || startX < minX) {
            minX = startX;
        }

        int endX = stroke.end().featureIndex;
        if (maxX == -1 || endX > maxX) {
            maxX = endX;
        }
    }

    /**
     * The same rule applied to position.
     */
    public void updateYBounds(Path2 stroke)
    {
        int startY = stroke.start().position;
        if (minY == -1 || startY < minY) {
            minY = startY;
        }

        int endY = stroke.end().position;
        if (maxY == -1 || endY > maxY) {
            maxY = endY;
        }
    }
}
