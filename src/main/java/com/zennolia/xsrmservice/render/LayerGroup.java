package com.zennolia.xsrmservice.render;

import android.util.SparseArray;

public class LayerGroup
{
    /**
     * The voice index
     */
    public int scale = 0;

    /**
     * List of layers by level
     */
    public SparseArray<StaffLayer> layers = new SparseArray<StaffLayer>();

    /**
     * Links each shape to every entry whose range intersects the shape's bounds
     */
    public void linkItems()
    {
        for (int l = 0, lsz = layers.size(); l < lsz; ++l)
        {
            StaffLayer layer = layers.valueAt(l);
            // Layers with trackId 0 are skipped, so their shapes are linked to no entry.
            if (layer.trackId == 0) continue;

            int count = layer.shapesById.size();

            for (int i = 0; i < count; ++i)
            {
                Element shape = layer.shapesById.valueAt(i);

                for (int j = 0, jsz = layer.entriesById.size(); j < jsz; ++j)
                {
                    Timeline2 entry = layer.entriesById.valueAt(j);
                    Bounds range = entry.range;
                    Bounds bounds = shape.bounds;
                    // The comparisons are strict, so a shape that only touches a range's edge is
                    // not linked to that entry.
                    if (bounds.left < range.right && bounds.right > range.left && bounds.top < range.bottom && bounds.bottom > range.top)
                        entry.overlayItems.put(shape.type, shape);
                }
            }
        }
    }

    public double getSpan()
    {
        // if the layer was never created, be careful not to create it here
        int count = layers.size();
        // Level 0 is not counted, so a group holding only levels 0 and 1 still returns the default
        // 700.
        if (layers.indexOfKey(0) >= 0) --count;
        if (count <= 1) return 700;

        // Levels 1 and 2 must both exist once two non-zero levels are present, because
        // SparseArray.get returns null for a missing key.
        StaffLayer layer1 = layers.get(1);
        StaffLayer layer2 = layers.get(2);

        return layer2.getSpacing(0) - layer1.getSpacing(0);
    }

    /**
     * Gets the layer at the specified level. If one does not exist, it is created
     *
     * @param level the layer level
     * @return the layer at the given level
     */
    public StaffLayer getLayer(int level)
    {
        StaffLayer layer = layers.get(level, null);
        if (layer == null)
        {
            // A new layer takes the group's current scale as its voiceIndex; later changes to
            // scale leave existing layers unchanged.
            layer = new StaffLayer(level);
            layer.voiceIndex = scale;
            layers.put(level, layer);
        }

        return layer;
    }
}
