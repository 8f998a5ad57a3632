package com.zennolia.xsrmservice.render;

import java.util.Set;

public class ChartBuilder
{
    /**
     * The viewport specification
     */
    Cursor viewport;

    /**
     * The entity renderer
     */
    Timeline renderer;

    /**
     * The transform matrix
     */
    AffineMatrix matrix;

    /**
     * The primary layer renderable
     */
    LayerIndexer primaryLayers;

    /**
     * The overlay layer renderable
     */
    LayerIndexer overlayLayers;

    /**
     * The secondary layer renderable
     */
    LayerIndexer secondaryLayers;

    /**
     * The tertiary layer renderable
     */
    LayerIndexer tertiaryLayers;

    /**
     * The current entry
     */
    Timeline2 currentItem = null;

    /**
     * The current layer
     */
    StaffLayer currentLayer = null;

    /**
     * Shared by the measure methods, which reset and refill it; fitViewport reads whatever the
     * last measureItem or measureAll left here.
     */
    Bounds bounds = new Bounds();

    public double getScale()
    {
        if (matrix == null)
            return 1d;

        return matrix.scaleY;
    }

    /**
     * This method will compute the scale and translation fields that will map document units to pixels
     *
     * @param width    viewport width in pixels, or -1 to use the bounds width
     * @param height   viewport height in pixels, or -1 to use the bounds height
     * @param hMargin  the horizontal margin in pixels
     * @param vMargin  the vertical margin in pixels
     * @param canCrop  the flag stored in the viewport
     * @return the vertical scale factor before adjustment
     */
    public double fitViewport(int width, int height, int hMargin, int vMargin, boolean canCrop)
    {
        viewport = new Cursor();
        matrix = new AffineMatrix(); // re-initialise the matrix for the new screen size

        // create the viewport for the new screen size
        if (width == -1) width = (int) bounds.width();
        if (height == -1) height = (int) bounds.height();

        viewport.startX = width;
        // endX holds the height, not an x value; translateY below reads it to centre vertically.
        viewport.endX = height;
        viewport.flagged = canCrop;

        double x = bounds.left;
        double y = bounds.top;
        // Margins are subtracted on both sides: width 1000, hMargin 20 and a bounds width of 480
        // give (1000 - 40) / 480 = 2.0.
        double sx = (width - hMargin * 2) / bounds.width();
        double sm = ((height - vMargin * 2) / bounds.height());
        // Only the vertical scale is widened by (scaleA * scaleD + 1), while the unadjusted sm is
        // returned; sm 0.5 with a product of 0.2 gives ts 0.6.
        double ts = sm * (Defaults.scaleA * Defaults.scaleD + 1d);

        // translate and scale to fit the viewport
        matrix.scaleX = sx;
        matrix.shearX = matrix.shearY = 0;
        matrix.scaleY = ts;
        matrix.translateX = hMargin - sx * x;
        // Centres the content vertically: height 600, bounds height 100, top 0 and ts 2 give 300 -
        // 100 - 0 = 200, so the content spans 200 to 400.
        matrix.translateY = viewport.endX / 2d - bounds.height() / 2 * ts - ts * y;

        // level keeps the horizontal margin and scale keeps the document left edge.
        viewport.level = hMargin;
        viewport.scale = x;

        return sm;
    }

    /**
     * This method will compute the scale and translation fields that will map document units to pixels, using the range of the current entry
     *
     * @param width   viewport width in pixels, or -1 to use the range width
     * @param height  viewport height in pixels, or -1 to use the range height
     * @param margin  the margin in pixels
     * @param canCrop the flag stored in the viewport
     */
    public double fitViewportDefault(int width, int height, int margin, boolean canCrop)
    {
        // Requires currentItem, which only measureLayer or measureSeries set.
        viewport = new Cursor();
        matrix = new AffineMatrix(); // re-initialise the matrix for the new screen size

        // create the viewport for the new screen size
        if (width == -1) width = (int) currentItem.range.width();
        if (height == -1) height = (int) currentItem.range.height();

        viewport.startX = width;
        viewport.endX = height;
        viewport.flagged = canCrop;

        double x = currentItem.range.left;
        double y = currentItem.range.top;
        double sx = (width - margin * 2) / currentItem.range.width();
        double sm = ((height - margin * 2) / currentItem.range.height());
        double ts = sm * (Defaults.scaleA * Defaults.scaleD + 1d);

        // translate and scale to fit the viewport
        matrix.scaleX = sx;
        matrix.shearX = matrix.shearY = 0;
        matrix.scaleY = ts;
        matrix.translateX = margin - sx * x;
        matrix.translateY = viewport.endX / 2d - currentItem.range.height() / 2 * ts - ts * y;

        viewport.level = margin;
        viewport.scale = x;

        return sm;
    }

    /**
     * Lays out the layer at the given entry and level of every layer set and returns the height to width ratio of the collected bounds
     */
    public double measureItem(int entryIndex, int layerIndex, Set<Integer> filter)
    {
        LayerGroup layers = primaryLayers.layers.valueAt(entryIndex);
        if (layers == null) return 0;

        StaffLayer layer = layers.layers.get(layerIndex);
        if (layer == null) return 0;

        // Each measure call replaces the renderer, so createDrawContext draws whatever the last
        // measure call built.
        renderer = new Timeline();

        // lay out the primary layer elements
        currentLayer = layer;
        layer.layoutAll(renderer, null);

        // lay out the overlay layer elements
        if (overlayLayers.layers.size() > 0) {
            layers = overlayLayers.layers.valueAt(entryIndex);
            if (layers != null) {
                layer = layers.layers.get(layerIndex);
                if (layer != null)
                    layer.layoutAll(renderer, null);
            }
        }

        // lay out the secondary layer elements
        layers = secondaryLayers.layers.valueAt(entryIndex);
        if (layers != null)
        {
            layer = layers.layers.get(layerIndex);
            if (layer != null)
                layer.layoutAll(renderer, null);
        }

        // lay out the tertiary layer elements
        layers = tertiaryLayers.layers.valueAt(entryIndex);
        if (layers != null)
        {
            layer = layers.layers.get(layerIndex);
            if (layer != null)
                layer.layoutAll(renderer, null);
        }

        bounds.reset();
        renderer.accumulateBounds(bounds);

        // The index is built only when Defaults.selected is 3, the same mode in which
        // AnnotationLabel reads the renderer's bounds.
        if (Defaults.selected == 3)
            renderer.buildIndex();

        return bounds.height() / bounds.width();
    }

    /**
     * Distributes the entry at the given index of every layer set and returns the width of the primary entry's first marker
     */
    public double measureLayer(int layerIndex, Set<Integer> filter)
    {
        renderer = new Timeline();

        // The renderer is replaced before this check, so a negative index still leaves an empty
        // renderer.
        if (layerIndex < 0) return 0;

        currentItem = primaryLayers.items.get(layerIndex);
        currentItem.distribute(renderer, filter, layerIndex, -1);
        // The width is taken after the primary item is distributed and before the other sets add
        // to the renderer.
        double width = currentItem.findFirstMarker().bounds.width();

        // The other sets may hold fewer items; an index past their end skips that set.
        if (layerIndex < overlayLayers.items.size())
            overlayLayers.items.get(layerIndex).distribute(renderer, filter, layerIndex, -1);

        if (layerIndex < secondaryLayers.items.size())
            secondaryLayers.items.get(layerIndex).distribute(renderer, filter, layerIndex, -1);

        if (layerIndex < tertiaryLayers.items.size())
            tertiaryLayers.items.get(layerIndex).distribute(renderer, filter, layerIndex, -1);

        if (Defaults.selected == 3)
            renderer.buildIndex();

        return width;
    }

    public double setGroups(LayerIndexer primaryLayers, LayerIndexer secondaryLayers, LayerIndexer tertiaryLayers, LayerIndexer overlayLayers)
    {
        this.primaryLayers = primaryLayers;
        this.secondaryLayers = secondaryLayers;
        this.tertiaryLayers = tertiaryLayers;
        this.overlayLayers = overlayLayers;

        // Requires the primary set to hold at least one group and returns the span of the first.
        LayerGroup layers = primaryLayers.layers.valueAt(0);
        return layers.getSpan();
    }

    /**
     * Lays out the first primary layer and returns the height to width ratio of its bounds, widened to the minimum extents
     *
     * @param filter the set of element types to exclude
     */
    public double measureAll(Set<Integer> filter)
    {
        LayerGroup layers = primaryLayers.layers.valueAt(0);
        if (layers == null) return 0;

        StaffLayer layer = layers.layers.get(0);
        if (layer == null) return 0;

        renderer = new Timeline();

        // lay out the primary layer elements
        currentLayer = layer;
        layer.layoutAll(renderer, filter);

        bounds.reset();
        renderer.accumulateBounds(bounds);

        // widen the bounds to the minimum extents
        if (bounds.left > 123.319) bounds.left = 123.319;
        if (bounds.top > 126.3131250) bounds.top = 126.3131250;
        if (bounds.right < 2356.340625) bounds.right = 2356.340625;
        if (bounds.bottom < 315.7018125) bounds.bottom =  315.7018125;

        return bounds.height() / bounds.width();
    }

    /**
     * Creates the renderer context from the current renderer, matrix and viewport
     *
     * @param dset the state stored in the viewport
     */
    public LayerRenderer createDrawContext(IndexState dset)
    {
        // Requires the viewport created by a prior fitViewport or fitViewportDefault call.
        viewport.indexMap = dset;

        return new LayerRenderer(renderer, matrix, viewport);
    }

    public double measureSeries(int entryIndex, int layerIndex, Set<Integer> filter)
    {
        LayerGroup layers = primaryLayers.layers.valueAt(entryIndex);

        // fall back to level 1 when the requested layer is missing
        StaffLayer layer = layers.layers.get(layerIndex);
        // Falls back to level 1, which must then exist.
        if (layer == null)
            layer = layers.layers.get(1);
        Timeline2 drawItem = layer.layout;

        renderer = new Timeline();
        int used = drawItem.capacity;

        currentItem = drawItem;
        Timeline2.distributeItems(drawItem.items, filter, renderer, -1);
        Element marker = currentItem.findFirstMarker();

        return marker.bounds.width();
    }
}
