/*
 * Holds layer groups keyed by id, a flat list of timeline items and twelve boolean flags.
 * markRange attaches a slur to every item in an inclusive index range. assignIndices renumbers the
 * entries of every band with a nonzero trackId, in layer-then-band order, copies each entry's
 * range from the target at the same index, appends the entries to items and then links each layer.
 * reset clears all three.
 */
package com.zennolia.xsrmservice.render;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class LayerIndexer {
    public SparseArray<LayerGroup> layers = new SparseArray<>();
    public List<Timeline2> items = new ArrayList<>();
    public boolean[] flags = new boolean[12];

    /**
     * The range is inclusive. The call does nothing if items is empty or either bound is past the
     * end. Each touched item keys the slur by slur.type, so a later slur of the same type replaces
     * an earlier one.
     */
    public void markRange(SlurGroup slur, int startIdx, int endIdx) {
        int touchedCount = items.size();
        if (touchedCount == 0) return;
        if (startIdx >= touchedCount || endIdx >= touchedCount) return;
        while (startIdx <= endIdx) {
            if (startIdx < touchedCount) {
                items.get(startIdx).overlayItems.put(slur.type, slur);
            }
            startIdx++;
        }
    }

    /**
     * Returns the total number of entries renumbered. targets must hold at least that many
     * elements, because entry n copies its range from targets.get(n).
     */
    public int assignIndices(List<Timeline2> targets) {
        int layerCount = this.layers.size();
        int nextIndex = 0;
        for (int layerIdx = 0; layerIdx < layerCount; layerIdx++) {
            LayerGroup layer = this.layers.valueAt(layerIdx);
            List<Timeline2> all = items;
            int bandCount = layer.layers.size();
            for (int bandIdx = 0; bandIdx < bandCount; bandIdx++) {
                StaffLayer band = layer.layers.valueAt(bandIdx);
                if (band.trackId != 0) {
                    int entryCount = band.entriesById.size();
                    ArrayList<Timeline2> sorted = new ArrayList<>();
                    for (int e = 0; e < entryCount; e++) {
                        Timeline2 entry = band.entriesById.valueAt(e);
                        // The new sequential index is stored in capacity and becomes the entry's
                        // key when the band is rebuilt below. With two bands of 3 and 2 entries,
                        // they get 0–2 and 3–4.
                        entry.capacity = nextIndex;
                        Bounds source = targets.get(nextIndex).range;
                        Bounds dest = entry.range;
                        dest.left = source.left;
                        dest.top = source.top;
                        dest.right = source.right;
                        dest.bottom = source.bottom;
                        nextIndex++;
                        sorted.add(entry);
                        all.add(entry);
                    }
                    // Entries are rekeyed by their new index. They were first collected in sorted
                    // so that clearing the array does not lose them.
                    band.entriesById.clear();
                    for (int e = 0; e < entryCount; e++) {
                        Timeline2 entry = sorted.get(e);
                        band.entriesById.put(entry.capacity, entry);
                    }
                }
            }
            // Runs once per layer, after all its bands have been renumbered.
            layer.linkItems();
        }
        return nextIndex;
    }

    public void reset() {
        layers.clear();
        items.clear();
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
    }
}
