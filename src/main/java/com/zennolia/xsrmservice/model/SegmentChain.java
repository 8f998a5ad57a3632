package com.zennolia.xsrmservice.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Ordered strokes with running totals and a bounding box; -1 bounds mean no stroke has been added
 * yet.
 */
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
        NotePair currTempo = curr.samples.get(currIndex);
        int baseWeight = 0;
        // Sums prev's sample weights before prevIndex; e.g. weights 2 and 3 before index 2 give 5.
        for (int i = 0; i < prevIndex; i++) baseWeight += prev.samples.get(i).weight;
        int adjustedStart = baseWeight + curr.weight;

        int iMax = prev.samples.size();
        int jMax = curr.samples.size();
        // Each pass advances prevIndex and currIndex together.
        for (; prevIndex < iMax && currIndex < jMax; prevIndex++) {
            NotePair prevTempo = prev.samples.get(prevIndex);
            NotePair newCurrTempo = curr.samples.get(currIndex);
            // adjustedStart cancels out, so the loop stops once curr's sample weighs at least as
            // much as prev's sample.
            int prevEnd = prevTempo.weight + adjustedStart - newCurrTempo.weight;
            if (prevEnd <= adjustedStart) {
                break;
            }
            currIndex++;
            if (currIndex < jMax) {
                currTempo = curr.samples.get(currIndex);
            } else {
                currTempo = null;
                break;
            }
        }
        return currTempo;
    }

    /**
     * Walks strokes from last to first and averages the weights of samples between each stroke's
     * lower bound and the bound left by the stroke after it. Throws on an empty chain; returns NaN
     * when no sample qualifies.
     */
    public double averageWeight() {
        List<Path2> patternSlices = new ArrayList<>(strokes);
        double accum = 0;
        int trackRate = 0;
        int headIndex = patternSlices.size() - 1;
        NotePair prevTempo = patternSlices.get(headIndex).getEnd();
        int i = headIndex;
        while (i >= 0) {
            Path2 segment = patternSlices.get(i);
            NotePair comparableTempo = segment.getStart();
            if (i >= 1) {
                Path2 prevSeg = patternSlices.get(i - 1);
                NotePair prevSegEnd = prevSeg.getEnd();
                comparableTempo = segment.getStart();
                // Only a stroke whose start is not strictly beyond the previous stroke's end in
                // both x and y needs a matched start.
                if (!(comparableTempo.x > prevSegEnd.x && comparableTempo.y > prevSegEnd.y)) {
                    int prevIdx = -1;

                    // Lower level matches the start's x against sample x; higher level matches
                    // against sample y. Equal levels keep the plain start.
                    if (segment.level < prevSeg.level) {
                        for (int n = prevSeg.samples.size() - 1; n >= 0; n--) {
                            NotePair sample = prevSeg.samples.get(n);
                            if (comparableTempo.x == sample.x) {
                                prevIdx = n;
                                break;
                            }
                        }
                        if (prevIdx != -1) {
                            comparableTempo = findMatchingSample(prevSeg, prevIdx, segment, 0);
                        }
                    } else if (segment.level > prevSeg.level) {
                        for (int n = prevSeg.samples.size() - 1; n >= 0; n--) {
                            NotePair sample = prevSeg.samples.get(n);
                            if (comparableTempo.x == sample.y) {
                                prevIdx = n;
                                break;
                            }
                        }
                        if (prevIdx != -1) {
                            comparableTempo = findMatchingSample(prevSeg, prevIdx, segment, 0);
                        }
                    }
                }
                // No match in curr: skip this stroke and use the earlier stroke's end as the next
                // upper bound.
                if (comparableTempo == null) {
                    prevTempo = prevSeg.getEnd();
                    i = i - 1;
                    continue;
                }
            }

            for (NotePair sample : segment.samples) {
                // Stops at the first sample beyond the bound in x or y; later samples are never
                // counted.
                if (sample.x > prevTempo.x || sample.y > prevTempo.y) break;
                if (sample.x >= comparableTempo.x && sample.y >= comparableTempo.y) {
                    trackRate++;
                    accum += (double) sample.weight;
                }
            }
            // This stroke's lower bound becomes the upper bound for the stroke before it.
            prevTempo = comparableTempo;
            headIndex = i;
            i = headIndex - 1;
        }
        return accum / trackRate;
    }


    public void prependStroke(Path2 stroke)
    {
        // Totals and bounds are updated for every added stroke, whichever end it goes on.
        strokes.addFirst(stroke);

        totalWeight += stroke.weight;
        totalCount += stroke.samples.size();

        updateXBounds(stroke);
        updateYBounds(stroke);
    }

    public void appendAll(List<Path2> edges)
    {
        for (int i = 0, l = edges.size(); i < l; i++) {
            appendStroke(edges.get(i));
        }
    }

    public int getWidth()
    {
        // Inclusive span: minX 3 and maxX 7 give 5. With no strokes, -1 and -1 give 1.
        return (maxX - minX) + 1;
    }

    public void appendStroke(Path2 stroke)
    {
        strokes.addLast(stroke);

        totalWeight += stroke.weight;
        totalCount += stroke.samples.size();

        updateXBounds(stroke);
        updateYBounds(stroke);
    }

    public int getHeight()
    {
        return (maxY - minY) + 1 ;
    }

    public void updateXBounds(Path2 stroke)
    {
        // Only the start feeds the minimum and only the end feeds the maximum; inner samples are
        // not checked.
        int startX = stroke.getStart().x;
        // -1 marks unset, so a real coordinate of -1 is replaced by the next stroke's value.
        if (minX == -1 || startX < minX) {
            minX = startX;
        }

        int endX = stroke.getEnd().x;
        if (maxX == -1 || endX > maxX) {
            maxX = endX;
        }
    }

    public void updateYBounds(Path2 stroke)
    {
        int startY = stroke.getStart().y;
        if (minY == -1 || startY < minY) {
            minY = startY;
        }

        int endY = stroke.getEnd().y;
        if (maxY == -1 || endY > maxY) {
            maxY = endY;
        }
    }
}
