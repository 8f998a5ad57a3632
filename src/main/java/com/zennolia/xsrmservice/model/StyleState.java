/*
 * Holds an optional Track, enabled note ids and per-key weights, plus bit flags inherited from
 * FlagHolder. Most methods forward to the Track and return false or do nothing when it is null.
 * accumulateRanges folds note elements into per-pitch ranges in a caller-owned SparseArray.
 * applyToAll and sendToVisitor grow a Bounds from the track's groups or elements. mergeFrom folds
 * another state's flags, track, ids and weights into this one.
 */
package com.zennolia.xsrmservice.model;

import android.util.SparseArray;

import com.zennolia.xsrmservice.anim.Holder;
import com.zennolia.xsrmservice.base.FlagHolder;
import com.zennolia.xsrmservice.detect.IntPair;
import com.zennolia.xsrmservice.render.Bounds;
import com.zennolia.xsrmservice.render.Element;
import com.zennolia.xsrmservice.render.ElementGroup;
import com.zennolia.xsrmservice.render.Measure;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StyleState extends FlagHolder {
    public Track data = null;
    public Set<Integer> enabledIds = null;
    public SparseArray<Double> weights = null;

    /**
     * Sets flag 16 only when enabledIds and otherIds share an id, and always sets flag 8.
     * enabledIds must be non-null for the copy.
     */
    public void applyIntersection(Set<Integer> otherIds) {
        Set<Integer> common = new HashSet<>(enabledIds);
        common.retainAll(otherIds);
        setFlag(common.size() > 0, 16);
        setFlag(true, 8);
    }

    /**
     * Each key gets one Holder spanning all its notes, tagged with markerId from the first note
     * that created it.
     */
    public void accumulateRanges(SparseArray<Holder> rangeMap, int markerId) {
        Track track = data;
        if (track == null) return;

        for (Map.Entry<String, ElementGroup> entry : track.itemsByName.entrySet()) {
            ElementGroup container = entry.getValue();

            for (int i = 0, count = container.elements.size(); i < count; i++) {
                Element elem = container.elements.get(i);
                // type 12 marks a note element
                if (elem.typeId == 12) {
                    Measure perf = (Measure) elem;
                    if (perf.duration == 0.0) continue;

                    // Key is pitchOffset minus 21, e.g. 81 gives 60.
                    int pitch = perf.pitchOffset - 20 - 1;
                    int startTick = perf.flagCount;
                    // End is duration times 480, truncated, so 1.5 gives 720.
                    int endTick = (int)(perf.duration * 480.0);

                    // A new key stores the note's range as is. Later notes lower start and raise
                    // length, so length holds the largest end rather than a span.
                    Holder entry2 = rangeMap.get(pitch);
                    if (entry2 == null) {
                        entry2 = new Holder();
                        entry2.position = new IntPair(startTick, endTick);
                        entry2.position.level = markerId;
                        rangeMap.put(pitch, entry2);
                        // The contains check keeps a note listed once even when ranges are
                        // accumulated repeatedly into the same map.
                        if (!entry2.transform.elements.contains(perf))
                            entry2.transform.elements.add(perf);
                    } else {
                        // Merge bounds
                        if (startTick < entry2.position.start) entry2.position.start = startTick;
                        if (endTick > entry2.position.length) entry2.position.length = endTick;
                        if (!entry2.transform.elements.contains(perf))
                            entry2.transform.elements.add(perf);
                    }

                }
            }
        }
    }

    /**
     * Unions every item group's bounds into bounds, and the extra groups' as well when
     * includeExtras is set.
     */
    public void applyToAll(Bounds bounds, boolean includeExtras) {
        Track track = data;
        if (track != null) {
            for (Map.Entry<String, ElementGroup> entry : track.itemsByName.entrySet()) {
                ElementGroup transform = entry.getValue();
                transform.unionBounds(bounds);
            }

            if (includeExtras && track.extrasByName.size() > 0) {
                for (Map.Entry<String, ElementGroup> entry : track.extrasByName.entrySet()) {
                    ElementGroup transform = entry.getValue();
                    transform.unionBounds(bounds);
                }
            }
        }
    }

    /**
     * Unions extraBounds of each element across the item groups, skipping elements whose isFlag2
     * is true.
     */
    public void sendToVisitor(Bounds visitor) {
        Track track = data;
        if (track != null) {
            for (Map.Entry<String, ElementGroup> entry : track.itemsByName.entrySet()) {
                ElementGroup transform = entry.getValue();

                for (int i = 0, count = transform.elements.size(); i < count; i++) {
                    Element element = transform.elements.get(i);
                    if (!element.isFlag2()) {
                        visitor.unionBounds(element.extraBounds);
                    }
                }
            }
        }
    }

    /**
     * True when the track has any extra groups or bit 0x1000000 of its stamp is set.
     */
    public boolean hasExtraData() {
        Track track = data;
        if (track != null && ((track.extrasByName.size() > 0 || (track.stamp & 0x1000000L) != 0L))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Flag 1 is ORed while flags 2 and 4 are ANDed, so this with 1|2 and other with 2|4 ends with
     * 1|2. On shared weight keys, other's value replaces this one's.
     */
    public void mergeFrom(StyleState other) {
        setFlag(hasFlag(1) || other.hasFlag(1), 1);
        setFlag(hasFlag(2) && other.hasFlag(2), 2);
        setFlag(hasFlag(4) && other.hasFlag(4), 4);

        if (other.data != null) {
            if (data == null) {
                data = new Track();
            }

            data.mergeFrom(other.data);
        }

        if (other.enabledIds != null) {
            if (enabledIds == null) {
                enabledIds = new HashSet<>();
            }

            enabledIds.addAll(other.enabledIds);
        }

        if (other.weights != null) {
            if (weights == null) {
                weights = new SparseArray<>();
            }

            for (int i = 0, count = other.weights.size(); i < count; i++) {
                int key = other.weights.keyAt(i);
                Double value = other.weights.valueAt(i);
                weights.put(key, value);
            }
        }
    }

    /**
     * Returns the track's setFlagOnAll result with the same arguments, or false without a track.
     */
    public boolean getFlag(int flags, boolean keys) {
        Track track = data;
        if (track != null) {
            return track.setFlagOnAll(flags, keys);
        } else {
            return false;
        }
    }

    /**
     * Returns the track's setOwnFlag result, or false without a track.
     */
    public boolean getFlagDefault(boolean flag) {
        Track track = data;
        if (track != null) {
            return track.setOwnFlag(flag);
        } else {
            return false;
        }
    }

    /**
     * Returns the track's setFlagOnKeys result for the given ids, or false without a track.
     */
    public boolean getFlagForIds(boolean flag, int mask, Set<Integer> ids) {
        Track track = data;
        if (track != null) {
            return track.setFlagOnKeys(flag, mask, ids);
        } else {
            return false;
        }
    }

    public void setPrimaryFlag(boolean flag) {
        setFlag(flag, 1);
    }

    public boolean hasFlag16() {
        return hasFlag(16);
    }

    public boolean applyFlagOnAll(int flags, boolean keys) {
        Track track = data;
        if (track != null) {
            return track.applyFlagOnAll(flags, keys);
        } else {
            return false;
        }
    }

    /**
     * Returns the track's setFlagOnEach result, or false without a track.
     */
    public boolean setFlagBit(boolean flags, int bits) {
        Track track = data;
        if (track != null) {
            return track.setFlagOnEach(flags, bits);
        } else {
            return false;
        }
    }

    public void setSecondaryFlag(boolean flag) {
        setFlag(flag, 2);
    }

    public boolean hasPrimaryFlag() {
        return hasFlag(1);
    }

    public boolean hasSecondaryFlag() {
        return hasFlag(2);
    }

    /** Whether any note id is enabled. */
    public boolean hasKeys() {
        return enabledIds != null && !enabledIds.isEmpty();
    }

    public boolean hasFlag8() {
        return hasFlag(8);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
