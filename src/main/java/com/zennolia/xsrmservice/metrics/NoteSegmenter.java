/*
 * Splits a stream of FrameData segments into Frame groups, one onSegment call per segment. Each
 * call either adds the segment to the open group, or returns that group and opens a new one with
 * the segment; otherwise it returns null. The split decision starts from the segment's candidate
 * flag. Rules on group size, level, energy, volume, timing and how shared harmonics moved in
 * frequency can withdraw it; buildSpectrum measures that movement and isSplit judges it. A segment
 * with new harmonics but none rising 5% can be held in pendingSegments with state 1; the next call
 * settles it, and flushPending appends it to the resulting group.
 */
package com.zennolia.xsrmservice.metrics;

import android.util.SparseArray;

import com.zennolia.xsrmservice.harmonic.Harmonic;
import com.zennolia.xsrmservice.harmonic.HarmonicPoint;
import com.zennolia.xsrmservice.model.ChartUtils;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.FrameData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NoteSegmenter
{
    /**
     * Result of buildSpectrum comparing one segment's harmonics with the previous segment's, keyed
     * by harmonic id.
     */
    private static class SegmentSpectrum
    {

        /**
         * Shared harmonics whose frequency did not fall, mapped to current over previous
         * frequency; 210 over 200 gives 1.05.
         */
        SparseArray<Double> peaks;
        /**
         * Shared harmonics whose frequency fell, so each ratio is below 1.
         */
        SparseArray<Double> dips;
        /**
         * Harmonic ids of the current segment that the previous segment lacks.
         */
        Set<Integer> unmatched;

        private SegmentSpectrum()
        {
            peaks = new SparseArray();
            dips = new SparseArray();
            unmatched = new HashSet();
        }

    }


    /**
     * Group being filled; null before the first segment and after reset.
     */
    private Frame currentGroup;
    /**
     * Segment most recently added or held back; null makes the next onSegment open a fresh group.
     */
    private FrameData lastSegment;
    /**
     * Segments held back by the spectrum rule; they belong to no group until flushPending appends
     * them to currentGroup.
     */
    private List<FrameData> pendingSegments;
    /**
     * Spectrum of each held segment against its predecessor, read on the following call and
     * removed when the segment is flushed.
     */
    private Map<FrameData, SegmentSpectrum> spectra;
    /**
     * 1 right after a segment was held back, so the next call re-examines it; 0 otherwise.
     */
    private int state;

    public NoteSegmenter()
    {
        currentGroup = null;
        lastSegment = null;
        pendingSegments = new ArrayList();
        spectra = new HashMap();
        state = 0;
    }


    /**
     * Feeds one segment and returns the group it closes, or null while the group stays open or the
     * segment is held. The int argument scales the distance thresholds below.
     */
    public Frame onSegment(FrameData segment, int i)
    {
        Frame finished;
        boolean split;
        // First segment after construction, reset or clearLastSegment: it opens a group and
        // nothing is returned.
        if (lastSegment == null)
        {
            currentGroup = new Frame();
            ChartUtils.addFrame(currentGroup, segment);
            lastSegment = segment;
            state = 0;
            finished = null;
        } else
        {
            // The candidate flag proposes a split, and every later rule can only withdraw it; only
            // the held-segment check and the 8000 span limit close a group without it.
            split = segment.candidate;
            // Holds the open group's frame count.
            int nonsilentIndex = currentGroup.frames.size();
            if (split)
            {
                // An empty open group never splits.
                if (nonsilentIndex != 0)
                {
                    // A short group keeps a nearby, much shorter segment. With 1 or 2 frames and i
                    // = 1000, the distance must be under 150 (integer arithmetic) and the first
                    // frame over three times the segment's length. Groups of 3 or 4 frames use i /
                    // 5, 200 for i = 1000, and five times the length.
                    if (nonsilentIndex < 3)
                    {
                        FrameData firstSegment = currentGroup.frames.get(0);
                        double segmentDistance = FrameData.distance(segment, firstSegment);
                        if (segmentDistance < 150 * i / 1000 && firstSegment.length > 3 * segment.length)
                        {
                            split = false;
                        }
                    } else
                    if (nonsilentIndex < 5)
                    {
                        FrameData firstSegment = currentGroup.frames.get(0);
                        double segmentDistance = FrameData.distance(segment, firstSegment);
                        if (segmentDistance < i / 5 && firstSegment.length > 5 * segment.length)
                        {
                            split = false;
                        }
                    }
                } else
                {
                    split = false;
                }
            }
            // The previous call held lastSegment back, and this segment decides. Only a level
            // lower than the held one is examined; otherwise the normal rules run, and the held
            // segment later joins the current group through flushPending.
            if (state == 1)
            {
                state = 0;
                if (segment.level < lastSegment.level)
                {
                    SegmentSpectrum prevSpectrum = spectra.get(lastSegment);
                    SegmentSpectrum spec = buildSpectrum(lastSegment, segment);
                    boolean hasChange = false;
                    // hasChange is set when a harmonic missing from the held segment's predecessor
                    // is present in both the held segment and this one.
                    if (prevSpectrum.unmatched != null)
                    {
                        for (int key : prevSpectrum.unmatched)
                        {
                            if (spec.dips.indexOfKey(key) >= 0 || spec.peaks.indexOfKey(key) >= 0)
                                hasChange = true;
                        }
                    }
                    // Failing that, split when the held segment had falling harmonics and isSplit
                    // agrees, with this segment's rising harmonics added to the count.
                    int dipCount = prevSpectrum.dips.size();
                    if (hasChange)
                    {
                        // startGroup puts the held segments first in the new group, ahead of this
                        // segment, and returns the old group; the candidate-based rules are
                        // skipped.
                        return startGroup(segment);
                    } else
                    if (dipCount > 0 && isSplit(lastSegment, prevSpectrum.dips, spec.peaks))
                    {
                        return startGroup(segment);
                    }
                }
            }
            // Further rules run only for a non-sustained segment still marked to split; a
            // sustained segment keeps the decision made so far.
            if (!segment.sustained && split)
            {
                // Quieter than the previous segment: a split needs a clear energy jump or a local
                // energy peak just before it.
                if (segment.level < lastSegment.level)
                {
                    boolean splitCond = false;
                    // Example: previous energy 10 needs this segment above 11.
                    if (segment.energy > lastSegment.energy * 1.1D)
                    {
                        splitCond = true;
                    } else
                    {
                        List<FrameData> frames = currentGroup.frames;
                        Date date = ChartUtils.scratchDate;
                        int endIdx = frames.size() - 1;
                        int startEdge = endIdx - 3;
                        if (startEdge < -1)
                            startEdge = -1;
                        FrameData ref = segment;
                        int peakIdx = endIdx;
                        // Walk back over at most the last three frames while energy does not drop,
                        // starting from this segment. peakIdx stops on the first lower frame, or
                        // at startEdge, so peakIdx + 1 is the run's highest frame and ref holds
                        // it. If the last frame is already below the segment, peakIdx stays at
                        // endIdx.
                        while (peakIdx > startEdge)
                        {
                            FrameData curr = frames.get(peakIdx);
                            if (curr.energy < ref.energy)
                            {
                                break;
                            }
                            --peakIdx;
                            ref = curr;
                        }
                        int lowEdge = startEdge - 1;
                        if (lowEdge < -1)
                            lowEdge = -1;
                        int searchIdx = peakIdx - 1;
                        int diff = 1;
                        // From peakIdx - 1, walk further back while energy does not rise,
                        // comparing first against the peak; diff counts that run plus one and ref
                        // ends on its lowest frame.
                        while (searchIdx > lowEdge)
                        {
                            FrameData curr = frames.get(searchIdx);
                            if (curr.energy > ref.energy)
                            {
                                break;
                            }
                            ++diff;
                            --searchIdx;
                            ref = curr;
                        }
                        // A peak inside the group qualifies if it is 30% above a neighbour and
                        // higher in level than the frame before it. It also qualifies if a falling
                        // run preceded it and it is 20% above that run's end or above this
                        // segment. Example: energies 4, 5, 9, 7 then a segment of 6 put the peak
                        // at 9; 5 times 1.3 is 6.5, and diff 2 with 9 above 4 times 1.2 sets
                        // splitCond. A run reaching index 0 leaves peakIdx at -1 and is not
                        // checked.
                        if (peakIdx != endIdx && peakIdx != -1)
                        {
                            int nextIdx = peakIdx + 1;
                            FrameData curr = frames.get(nextIdx);
                            FrameData c_prev = frames.get(nextIdx - 1);
                            FrameData c_next = nextIdx == endIdx ? segment : frames.get(nextIdx + 1);
                            boolean isPeak = (curr.energy > c_prev.energy * 1.3D || curr.energy > c_next.energy * 1.3D) && curr.level > c_prev.level;
                            if (isPeak || diff > 1 && curr.energy > ref.energy * 1.2D || diff > 1 && curr.energy > segment.energy * 1.2D)
                            {
                                splitCond = true;
                            }
                        }
                    }

                    if (splitCond)
                    {
                        SegmentSpectrum spec = buildSpectrum(lastSegment, segment);
                        // Count harmonics whose frequency rose at least 5% since the previous
                        // segment; a ratio of exactly 1.05 counts.
                        int specSize = spec.peaks.size();
                        for (int j = 0; j < spec.peaks.size(); j++)
                        {
                            if (spec.peaks.valueAt(j).doubleValue() < 1.05D)
                            {
                                specSize--;
                            }
                        }
                        // No clear rise: if this segment also brought new harmonics it is held
                        // back; otherwise it splits only if isSplit sees enough falling harmonics.
                        if (specSize == 0)
                        {
                            if (spec.unmatched.size() != 0)
                            {
                                // Hold the segment back until the next one decides where it belongs
                                pendingSegments.add(segment);
                                // The held segment joins no group yet and nothing is returned; the
                                // next call finds this spectrum through lastSegment.
                                spectra.put(segment, spec);
                                lastSegment = segment;
                                state = 1;
                                return null;
                            } else
                            {
                                // With no dips and no ratios, isSplit's count is 0 and 0 / 0 is
                                // NaN, so it returns false.
                                split = isSplit(segment, spec.dips, null);
                            }
                        }
                    } else
                    if (nonsilentIndex > 4)
                    {
                        // A group of more than four frames still splits when a harmonic at or
                        // above 1000 rose at least 10% and its first point has order at most 1 and
                        // frequency at least 1000. Energy or volume must also stand out. Smaller
                        // groups do not split here.
                        FrameData prevSegment = lastSegment;
                        if (prevSegment != null)
                        {
                            SegmentSpectrum spec = buildSpectrum(prevSegment, segment);
                            int specSize = spec.peaks.size();
                            for (int j = 0; j < spec.peaks.size(); j++)
                            {
                                if (!(spec.peaks.valueAt(j).doubleValue() < 1.1D))
                                {
                                    int harmId = spec.peaks.keyAt(j);
                                    Harmonic harmonic = segment.harmonics.get(harmId);
                                    if (!(harmonic.frequency < 1000D))
                                    {
                                        HarmonicPoint point = harmonic.points.get(0);
                                        if (point.order <= 1 && !(point.frequency < 1000D))
                                        {
                                            continue;
                                        }
                                    }
                                }
                                specSize--;
                            }
                            if (specSize != 0)
                            {
                                // Energy above the last frame's, volume above it, or either
                                // ChartUtils check with argument 3 keeps the split.
                                List<FrameData> frames = currentGroup.frames;
                                FrameData lastFrame = frames.get(frames.size() - 1);
                                boolean energyCond = segment.energy > lastFrame.energy;
                                boolean loudnessCond = true;
                                if (segment.volume <= lastFrame.volume)
                                {
                                    loudnessCond = false;
                                }
                                energyCond = energyCond || ChartUtils.isNearMax(currentGroup.frames, segment, 3);
                                loudnessCond = loudnessCond || ChartUtils.isNearMin(currentGroup.frames, segment, 3);
                                if (!energyCond && !loudnessCond)
                                {
                                    split = false;
                                }
                            } else
                            {
                                split = false;
                            }
                        } else
                        {
                            split = false;
                        }
                    } else
                    {
                        split = false;
                    }
                } else
                {
                    // Level not lower: a short segment, length under 500, in a non-empty group may
                    // be merged instead.
                    if (split && segment.length < 500 && nonsilentIndex > 0)
                    {
                        boolean lastToEvent = false;
                        // In a group of more than four frames, any harmonic that rose at least
                        // 10%, sits at or above 3000, or whose first point has order 1 above 2000
                        // blocks the merge.
                        if (nonsilentIndex > 4)
                        {
                            SegmentSpectrum spectrum = buildSpectrum(lastSegment, segment);
                            int specSize = spectrum.peaks.size();
                            for (int j = 0; j < specSize; j++)
                            {
                                if (!(spectrum.peaks.valueAt(j).doubleValue() >= 1.1D))
                                {
                                    int harmId = spectrum.peaks.keyAt(j);
                                    Harmonic curr = segment.harmonics.get(harmId);
                                    if (!(curr.frequency >= 3000D))
                                    {
                                        HarmonicPoint point = curr.points.get(0);
                                        if (point.order != 1 || !(point.frequency > 2000D))
                                        {
                                            continue;
                                        }
                                    }
                                }
                                lastToEvent = true;
                                break;
                            }
                        }
                        // Find the frame before the energy rise into this segment. Example:
                        // energies 4, 8, 6 then a segment of 5 give two rising frames, 6 and 8,
                        // and stop on 4, which becomes prev. Three rising frames, or a group
                        // rising all the way, leave prev null and the last frame is used.
                        if (!lastToEvent)
                        {
                            Frame group = currentGroup;
                            double prevEnergy = segment.energy;
                            FrameData prev = null;
                            int risingCount = 0;
                            // Walk back while energy keeps rising; give up after three rising frames
                            for (int prevIdx = group.frames.size() - 1; prevIdx >= 0; prevIdx--)
                            {
                                FrameData curr = group.frames.get(prevIdx);
                                if (!(curr.energy > prevEnergy))
                                {
                                    prev = curr;
                                    break;
                                }
                                risingCount++;
                                if (risingCount == 3)
                                {
                                    break;
                                }
                                prevEnergy = curr.energy;
                            }

                            FrameData couplingPrev = prev;
                            if (couplingPrev == null)
                            {
                                couplingPrev = currentGroup.frames.get(-1 + currentGroup.frames.size());
                            }
                            Harmonic curr;
                            // With a timestamp gap under 100, merge when every harmonic id of this
                            // segment also appears in that frame; a segment with no harmonic ids
                            // merges too.
                            if (segment.timestamp - couplingPrev.timestamp < 100L)
                            {
                                int curListSize = segment.harmonicIds.size();
                                boolean baseHarmDivides = true;
                                int k = 0;
                                while (k < curListSize)
                                {
                                    int harmId = segment.harmonicIds.get(k).intValue();
                                    curr = segment.harmonics.get(harmId);
                                    if (couplingPrev.harmonicSet.contains(harmId))
                                    {
                                        k++;
                                    } else
                                    {
                                        baseHarmDivides = false;
                                        break;
                                    }
                                }

                                if (baseHarmDivides)
                                {
                                    split = false;
                                }
                            }
                        }
                    }
                    // A split that survived still needs energy or volume above the group's last
                    // frame or, with two or more frames, either ChartUtils check.
                    if (split)
                    {
                        boolean energyCond = false;
                        boolean loudnessCond = false;
                        if (nonsilentIndex > 0)
                        {
                            FrameData c_lastGroup = currentGroup.frames.get(-1 + currentGroup.frames.size());
                            if (segment.energy > c_lastGroup.energy)
                            {
                                energyCond = true;
                            }
                            if (segment.volume > c_lastGroup.volume)
                            {
                                loudnessCond = true;
                            }
                            if (nonsilentIndex > 1)
                            {
                                energyCond = energyCond || ChartUtils.isNearMax(currentGroup.frames, segment, 3);
                                loudnessCond = loudnessCond || ChartUtils.isNearMin(currentGroup.frames, segment, 3);
                            }
                        }
                        if (!energyCond && !loudnessCond)
                        {
                            split = false;
                        }
                    }
                }
            }
            // Pending segments are flushed before the swap, so they end up in the group being
            // returned.
            if (split)
            {
                flushPending();
                finished = currentGroup;
                currentGroup = new Frame();
                ChartUtils.addFrame(currentGroup, segment);
                lastSegment = segment;
            } else
            {
                // Pending segments go in before this segment to keep arrival order.
                flushPending();
                ChartUtils.addFrameWithCount(currentGroup, segment);
                // A group spanning more than 8000 closes even without a split; this segment,
                // already added to it, also opens the next group.
                if (currentGroup.endTime - currentGroup.startTime > 8000L)
                {
                    flushPending();
                    finished = currentGroup;
                    currentGroup = new Frame();
                    ChartUtils.addFrame(currentGroup, segment);
                    lastSegment = segment;
                } else
                {
                    lastSegment = segment;
                    finished = null;
                }
            }
        }
        return finished;
    }



    /**
     * Classifies each harmonic id of curr against prev. A shared id goes to peaks when its
     * frequency did not fall and to dips when it did, valued as curr over prev, or as curr's
     * frequency itself when prev's is 0. An id that prev lacks goes to unmatched, and a null prev
     * puts every id there.
     */
    private static SegmentSpectrum buildSpectrum(FrameData prev, FrameData curr)
    {
        SegmentSpectrum spectrum = null;
        int i;
        if (prev == null)
        {
            spectrum = new SegmentSpectrum();
            spectrum.unmatched.addAll(curr.harmonicIds);
        } else
        {
            spectrum = new SegmentSpectrum();
            i = 0;
            for(int j = curr.harmonicIds.size(); i < j; i++)
            {
                int harmId = curr.harmonicIds.get(i).intValue();
                if (prev.harmonicSet.contains(harmId))
                {
                    Harmonic prevHarmonic = prev.harmonics.get(harmId);
                    Harmonic currHarmonic = curr.harmonics.get(harmId);
                    double freqRatio = prevHarmonic.frequency;
                    freqRatio = freqRatio == 0.0D ? currHarmonic.frequency : currHarmonic.frequency / prevHarmonic.frequency;
                    if (currHarmonic.frequency >= prevHarmonic.frequency)
                    {
                        spectrum.peaks.put(harmId, Double.valueOf(freqRatio));
                    } else
                    {
                        spectrum.dips.put(harmId, Double.valueOf(freqRatio));
                    }
                } else
                {
                    spectrum.unmatched.add(Integer.valueOf(harmId));
                }
            }

        }
        return spectrum;
    }

    /**
     * Closes the open group and returns it; held segments are flushed into the new group first,
     * then segment is added and becomes lastSegment.
     */
    private Frame startGroup(FrameData segment)
    {
        Frame prev = currentGroup;
        currentGroup = new Frame();
        if (flushPending())
        {
            ChartUtils.addFrameWithCount(currentGroup, segment);
        } else
        {
            ChartUtils.addFrame(currentGroup, segment);
        }
        lastSegment = segment;
        return prev;
    }


    /**
     * Judges falling harmonics once the group holds more than windowLimit + 1 frames. It counts
     * the oppositeChanges ids that ChartUtils.isPeakFalling reports over that window and adds
     * every changeRatios entry. It splits if the count exceeds 1 or half of oppositeChanges.
     * Example: 3 ids with 1 falling give 1/3 and no split; 1 id falling gives 1/1 and a split.
     */
    private boolean isSplit(FrameData segment, SparseArray<Double> oppositeChanges, SparseArray<Double> changeRatios)
    {
        int oppositeEndChanges = oppositeChanges.size();
        int count = 0;
        boolean splitCond = false;
        int windowLimit = currentGroup.windowFor(segment, 6144);
        if (currentGroup.frames.size() > windowLimit + 1)
        {
            for (int i = 0; i < oppositeEndChanges; i++)
            {
                int harmId = oppositeChanges.keyAt(i);
                boolean peaking = ChartUtils.isPeakFalling(currentGroup.frames, harmId, windowLimit);
                if (peaking)
                {
                    count++;
                }
            }
            if (changeRatios != null && changeRatios.size() > 0)
            {
                count += changeRatios.size();
            }
            if (count > 1 || (double)count / (double)oppositeEndChanges > 0.5)
            {
                splitCond = true;
            }
        }
        return splitCond;
    }

    /**
     * Returns to the initial state; the open group is dropped without being returned, and held
     * segments are discarded.
     */
    public void reset()
    {
        currentGroup = null;
        lastSegment = null;
        pendingSegments.clear();
        spectra.clear();
        state = 0;
    }

    /**
     * Passes index to trimTo on the open group; does nothing before the first segment.
     */
    public void markIndex(int index)
    {
        if (currentGroup != null)
        {
            currentGroup.trimTo(index);
        }
    }
    /**
     * Appends held segments to currentGroup in arrival order and forgets their spectra; returns
     * true only if there were any.
     */
    public boolean flushPending()
    {
        int size = pendingSegments.size();
        boolean combined = false;
        if(size > 0)
        {
            for(int i = 0; i < size; ++i)
            {
                FrameData pending = pendingSegments.get(i);
                // addFrameWithCount is used once the group has nonzero start and end times,
                // addFrame otherwise, checked again for each segment.
                if(currentGroup.startTime == 0L || currentGroup.endTime == 0L)
                {
                    combined = false;
                } else
                {
                    combined = true;
                }
                if(combined)
                {
                    ChartUtils.addFrameWithCount(currentGroup, pending);
                } else
                {
                    ChartUtils.addFrame(currentGroup, pending);
                }
                spectra.remove(pending);
            }

            pendingSegments.clear();
            return true;
        } else
        {
            return false;
        }

    }
    public Frame getCurrentGroup()
    {
        return currentGroup;
    }

    public int getPendingCount()
    {
        return pendingSegments.size();
    }

    /**
     * The next onSegment then replaces currentGroup without returning it; held segments stay
     * pending and later join the new group.
     */
    public void clearLastSegment()
    {
        lastSegment = null;
    }
}
