/*
 * Lays out and draws a note element whose shapes are built lazily on the first draw while
 * Defaults.selected is 3; otherwise drawing falls through to Note. layout finds neighbours through
 * the Timeline index keyed "id|index/4". When scale is above 1 and type-6 nodes lie on both sides,
 * it delegates to layoutSegments, which spaces the shapes between them. Otherwise it places one
 * shape scaled by 0.7 under the matching type-5 bounds, adds horizontal lines when scale is 0.5 or
 * less and adds extra copies when scale is above 1. The x position of each repeated shape is
 * cached in the Timeline per id and tick, and the first stored value wins.
 */
package com.zennolia.xsrmservice.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class SplineSeries extends Note
{

    public boolean pending;

    /**
     * Adds a two-point horizontal line spanning other.position from left to right, at y = bottom +
     * spacing·(idx+1). For example, bottom 100 and spacing 5 give y 105 for idx 0 and y 115 for
     * idx 2. The line's bounds are merged into out.
     */
    protected void addSegment(SplineSeries other, int idx, double spacing, VectorGroup out)
    {
        Bounds bounds = other.position;
        double x1 = bounds.left;
        double y = bounds.bottom + spacing + idx * spacing;
        double x2 = bounds.right;
        CurveSegment curve = new CurveSegment();
        Point2 p0 = new Point2();
        p0.x = x1;
        p0.y = y;
        curve.bounds.extend(x1, y);
        curve.points.add(p0);
        p0 = new Point2();
        p0.x = x2;
        p0.y = y;
        curve.bounds.extend(x2, y);
        curve.points.add(p0);
        out.bounds.unionBounds(curve.bounds);
        out.children.add(curve);
    }

    protected boolean layout(Timeline tl)
    {
        if(this.scale > 1.0D)
        {
            int startMeasure = this.flagCount;
            StringBuilder sb = new StringBuilder();
            sb.append(this.id);
            sb.append("|");
            sb.append(this.index / 4);
            // The key has the same "id|index/4" form that Timeline.buildIndex uses for
            // entriesByKey.
            ItemIndex items = tl.entriesByKey.get(sb.toString());
            Element anchor = null;
            if(items != null)
            {
                double from = this.bounds.left;
                Element nodeA = items.findPrevBefore(from, startMeasure, items.items);
                Element nodeB = items.findPrevBefore(from, startMeasure, items.itemsByStart);
                if(nodeA != null && nodeB == null)
                {
                    anchor = nodeA;
                } else
                if(nodeA == null && nodeB != null)
                {
                    anchor = nodeB;
                } else
                if(nodeA != null && nodeB != null)
                {
                    // the one reaching further right wins
                    if(nodeA.bounds.right >= nodeB.bounds.right)
                    {
                        anchor = nodeA;
                    } else
                    {
                        anchor = nodeB;
                    }
                } else
                {
                    // Used only when neither list has a candidate. It searches the itemsByEnd
                    // list, which buildIndex fills with type-6 nodes, and passes -1 instead of the
                    // start measure.
                    anchor = items.findPrevBefore(from, -1, items.itemsByEnd);
                }
            }
            Element next = tl.findNodeBefore(this, this.flagCount);
            // The spaced layout is used only when the nodes on both sides are type 6. Any other
            // case falls through to the single-shape layout below.
            if(anchor != null && anchor.typeId == 6 && next.typeId == 6)
            {
                layoutSegments(tl, anchor.bounds.right, next.bounds.left);
                return true;
            }
        }
        // Rebuilt from empty on every layout, so shapes from a previous layout do not remain in
        // the bounds.
        this.bounds = new Bounds();
        this.bounds.reset();
        Binding binding = Theory.tones.get(0);
        Bounds cb = new Bounds();
        cb.reset();
        tl.collectBounds(this.id, this.index, cb);
        this.segments = new ArrayList<>();
        // With no beam group to copy styling from, nothing is drawn, and an empty segment list is
        // kept.
        if(this.beams.size() == 0)
        {
            return true;
        }
        VectorGroup proto = this.beams.get(0);
        VectorGroup grp = new VectorGroup();
        grp.copyFrom(proto);
        PathSegment curve = new PathSegment();
        AffineMatrix mat = new AffineMatrix(this.headShape);
        // pad is a quarter of the lower half of the collected bounds. For cb top 0 and bottom 40,
        // centerY is 20, so pad is 5, and translateY below becomes (40+20)/2 = 30.
        double pad = (cb.bottom - cb.centerY()) / 4.0;
        mat.translateY = (cb.bottom + cb.centerY()) / 2.0 - 0.0D;
        mat.scaleX = mat.scaleX * 0.69999999999999996D;
        mat.scaleY = mat.scaleY * 0.69999999999999996D;
        PathSegment.build(curve, binding.source, mat);
        this.position = new Bounds(curve.bounds);
        this.bounds2 = new AffineMatrix(mat);
        // Records the first shape's x at flagCount. storeTime ignores this if a value is already
        // stored for that key.
        tl.storeTime(this.id, this.flagCount, mat.translateX);
        grp.trackBounds = true;
        grp.bounds.unionBounds(curve.bounds);
        grp.children.add(curve);
        this.bounds.unionBounds(grp.bounds);
        this.segments.add(grp);
        if(this.scale <= 0.5D)
        {
            Bounds bounds = new Bounds();
            bounds.reset();
            tl.collectBounds(this.id, this.index, bounds);
            Element m = tl.findNode(this.id, this.index);
            double height = (bounds.bottom - bounds.centerY()) / 4.0;
            VectorGroup lineGrp = new VectorGroup();
            lineGrp.copyFrom(m.beams.get(0));
            // The lines copy the styling of the type-5 node found by findNode, with the stroke
            // width doubled.
            lineGrp.strokeWidth *= 2.0;
            addSegment(this, 0, height, lineGrp);
            // one extra line per halving below 0.5
            int k = (int)(Math.log10((int)(0.5D / this.scale)) / 0.3010299956639812D) + 1;
            // For example, scale 0.25 gives (int)(0.5/0.25) = 2 and log2 2 = 1, so k = 2 and lines
            // are drawn at idx 0 and 1. Scale 0.5 gives k = 1, so only idx 0 is drawn.
            for(int i = 1; i < k; i++)
            {
                addSegment(this, i, height, lineGrp);
            }
            this.bounds.unionBounds(lineGrp.bounds);
            this.segments.add(lineGrp);
        }
        double scale = this.scale;
        if(scale > 1.0D)
        {
            // Adds one copy per whole unit above 1. For example, scale 3.0 adds 2 copies and scale
            // 1.5 adds none.
            int count = (int)(scale - 1.0D);
            if(count > 0)
            {
                VectorGroup slurGrp = new VectorGroup();
                slurGrp.copyFrom(grp);
                Element endNode = tl.findNodeBefore(this, this.flagCount);
                // Divides the gap between this shape's right edge and the next node's left edge
                // into count+1 steps. A gap of 90 with 2 copies gives a step of 30.
                double step = (endNode.bounds.left - this.position.right) / (count + 1);
                for(int i = 1; i <= count; i++)
                {
                    PathSegment segment = new PathSegment();
                    AffineMatrix copy = new AffineMatrix(mat);
                    int tick = i * 480;
                    double savedX = tl.lookupTime(this.id, this.flagCount + tick);
                    // -1 is lookupTime's "not stored" result. The first layout for a tick computes
                    // and stores the x, and later layouts reuse it.
                    if(savedX == -1.0D)
                    {
                        copy.translateX += i * step + 1.5D * pad;
                        tl.storeTime(this.id, this.flagCount + tick, copy.translateX);
                    } else
                    {
                        copy.translateX = savedX;
                    }
                    PathSegment.build(segment, binding.source, copy);
                    slurGrp.bounds.unionBounds(segment.bounds);
                    slurGrp.children.add(segment);
                }
                this.segments.add(slurGrp);
            }
        }
        return true;
    }

    /**
     * count = (int)scale shapes are placed between leftX and rightX. The first shape goes into grp
     * and the rest go into slurGrp, which copies its styling from the beam prototype. slurGrp is
     * always added, even when it is empty because count is 1 or less.
     */
    protected boolean layoutSegments(Timeline tl, double leftX, double rightX)
    {
        this.bounds = new Bounds();
        this.bounds.reset();
        Binding binding = Theory.tones.get(0);
        Bounds cb = new Bounds();
        cb.reset();
        tl.collectBounds(this.id, this.index, cb);
        this.segments = new ArrayList<>();
        if(this.beams.size() == 0)
        {
            return true;
        }
        VectorGroup proto = this.beams.get(0);
        VectorGroup grp = new VectorGroup();
        grp.copyFrom(proto);
        AffineMatrix mat = new AffineMatrix(this.headShape);
        double pad = (cb.bottom - cb.centerY()) / 4.0;
        int count = (int)this.scale;
        // measure starting at the same tick, if there is one
        Measure next = null;
        int size = tl.sortedNodes.size();
        // This relies on sortedNodes being sorted by flagCount, as buildIndex does. The loop stops
        // at the first measure with the same flagCount, or as soon as it passes it.
        for(int i = 0; i < size; i++)
        {
            Measure elem = (Measure)tl.sortedNodes.get(i);
            if(elem.flagCount == this.flagCount)
            {
                next = elem;
                break;
            }
            if(elem.flagCount > this.flagCount)
            {
                break;
            }
        }
        VectorGroup slurGrp;
        if(next == null)
        {
            // With no measure at the same tick, shape i sits at leftX + i·step − 2·pad. For
            // example, leftX 100, rightX 200 and count 3 give step 25 and x values 125, 150 and
            // 175, each minus 2·pad.
            double step = (rightX - leftX) / (count + 1);
            PathSegment segment = new PathSegment();
            AffineMatrix copy = new AffineMatrix(mat);
            copy.translateX = leftX + step - pad * 2D;
            copy.translateY = (cb.bottom + cb.centerY()) / 2.0 - 0.0D;
            copy.scaleX*=0.69999999999999996D;
            copy.scaleY*=0.69999999999999996D;
            PathSegment.build(segment, binding.source, copy);
            grp.bounds.unionBounds(segment.bounds);
            grp.children.add(segment);
            this.position = new Bounds(segment.bounds);
            this.bounds2 = new AffineMatrix(copy);
            this.bounds.unionBounds(grp.bounds);
            grp.trackBounds = true;
            this.segments.add(grp);
            slurGrp = new VectorGroup();
            slurGrp.copyFrom(proto);
            for(int i1 = 1; i1 < count; i1++)
            {
                PathSegment curveY = new PathSegment();
                AffineMatrix copyY = new AffineMatrix(mat);
                int tick = i1 * 480;
                double savedY = tl.lookupTime(this.id, this.flagCount + tick);
                if(savedY == -1.0D)
                {
                    copyY.translateX = leftX + (i1 + 1) * step - pad * 2D;
                    tl.storeTime(this.id, this.flagCount + tick, copyY.translateX);
                } else
                {
                    copyY.translateX = savedY;
                }
                copyY.translateY = (cb.bottom + cb.centerY()) / 2.0 - 0.0D;
                copyY.scaleX*=0.69999999999999996D;
                copyY.scaleY*=0.69999999999999996D;
                PathSegment.build(curveY, binding.source, copyY);
                slurGrp.bounds.unionBounds(curveY.bounds);
                slurGrp.children.add(curveY);
            }
        } else
        {
            PathSegment segment = new PathSegment();
            AffineMatrix copy = new AffineMatrix(mat);
            // The first shape is aligned with the left edge of the measure at the same tick. The
            // remaining count−1 shapes are spaced in equal steps from that measure's right edge
            // towards rightX.
            copy.translateX = next.position.left;
            copy.translateY = (cb.bottom + cb.centerY()) / 2.0 - 0.0D;
            copy.scaleX*=0.69999999999999996D;
            copy.scaleY*=0.69999999999999996D;
            PathSegment.build(segment, binding.source, copy);
            grp.bounds.unionBounds(segment.bounds);
            grp.children.add(segment);
            this.position = new Bounds(segment.bounds);
            this.bounds2 = new AffineMatrix(copy);
            this.bounds.unionBounds(grp.bounds);
            grp.trackBounds = true;
            this.segments.add(grp);
            double nextRight = next.position.right;
            double step = (rightX - nextRight) / count;
            slurGrp = new VectorGroup();
            slurGrp.copyFrom(proto);
            for(int i1 = 1; i1 < count; i1++)
            {
                PathSegment curve = new PathSegment();
                AffineMatrix copyY = new AffineMatrix(mat);
                int tick = i1 * 480;
                double savedX = tl.lookupTime(this.id, this.flagCount + tick);
                if(savedX == -1.0D)
                {
                    copyY.translateX = i1 * step + nextRight - pad * 2D;
                    tl.storeTime(this.id, this.flagCount + tick, copyY.translateX);
                } else
                {
                    copyY.translateX = savedX;
                }
                copyY.translateY = (cb.bottom + cb.centerY()) / 2.0 - 0.0D;
                copyY.scaleX*=0.69999999999999996D;
                copyY.scaleY*=0.69999999999999996D;
                PathSegment.build(curve, binding.source, copyY);
                slurGrp.bounds.unionBounds(curve.bounds);
                slurGrp.children.add(curve);
            }
        }
        this.bounds.unionBounds(slurGrp.bounds);
        this.segments.add(slurGrp);
        return true;
    }

    public SplineSeries(int id)
    {
        super(id, 17);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, AffineMatrix transform, Cursor cursor, Timeline tl)
    {
        if(Defaults.selected != 3)
        {
            super.draw(canvas, paint, transform, cursor, tl);
            return;
        }
        // The extra bounds, clip bounds and cached path are reset on every draw in this mode.
        this.extraBounds.reset();
        this.clipBounds.reset();
        this.cachedPath = null;
        boolean visible = true;
        // Layout runs only once, and later draws reuse segments. A false result from layout drops
        // the segments so that the next draw lays out again.
        if(this.segments == null)
        {
            visible = layout(tl);
        }
        List<VectorGroup> segments = this.segments;
        if(segments != null)
        {
            int count = segments.size();
            for(int i = 0; i < count; i++)
            {
                this.segments.get(i).drawElement(canvas, paint, this, this.style, transform, cursor);
            }

        }
        if(!visible)
        {
            this.segments = null;
        }
    }

    @Override
    public boolean isVisible(int flags)
    {
        return hasFlagDefault(flags);
    }
}
