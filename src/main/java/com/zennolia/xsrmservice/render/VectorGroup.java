/*
 * Groups vector path nodes under one set of paint settings and one combined bounding box, and
 * draws them for a score Element. Children enter through addChild, which grows the bounds;
 * adjustForLength and scaledCopy reshape paths and then rebuild the bounds from the children. At
 * draw time, drawBasic or drawElement sets up the shared Paint through applyPaint and fills the
 * reused transform from scales, flags, cursor and linked elements. It then draws each child with
 * that transform and records the mapped box and transform on the Element. Later draws of linked
 * elements read these back through cachedPath, extraBounds and clipBounds.
 */
package com.zennolia.xsrmservice.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class VectorGroup implements Cloneable {
    public double dashPhase;
    /**
     * Union of the children's bounds, kept current by addChild and updateBounds and shifted by
     * translate.
     */
    public Bounds bounds = Bounds.empty();
    public List<VectorNode> children = new ArrayList();
    /**
     * When true, drawElement also writes the mapped box into the Element's clipBounds.
     */
    public boolean trackBounds = false;
    public int fillColor = Color.argb(255, 0, 0, 0);
    public boolean hasFill = false;
    public boolean hasStroke = true;
    public int strokeColor = Color.argb(255, 0, 0, 0);
    public float[] dashArray = null;
    public double strokeWidth = 1.0d;
    public Paint.Cap strokeCap = Paint.Cap.ROUND;
    public Paint.Join strokeJoin = Paint.Join.BEVEL;
    /**
     * Reused and overwritten by every draw call; an Element may keep a reference to this very
     * object as cachedPath.
     */
    public AffineMatrix transform = new AffineMatrix();

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the transform, bounds and child list are
        // replaced with fresh ones. Each child is then cloned and re-added, which rebuilds bounds
        // from the clones; dashArray still refers to the original's array.
        VectorGroup t = (VectorGroup) super.clone();
        t.transform = new AffineMatrix();
        t.bounds = Bounds.empty();
        t.children = new ArrayList();
        int n = this.children.size();
        for (int i = 0; i < n; i++) {
            VectorNode pathSegment = this.children.get(i);
            t.addChild((VectorNode) pathSegment.clone());
        }
        return t;
    }

    /**
     * Shifts every child and the group box horizontally only; top and bottom stay put.
     */
    public void translate(double deltaX) {
        int n = this.children.size();
        for (int i = 0; i < n; i++) {
            VectorNode pathSegment = this.children.get(i);
            pathSegment.translate(deltaX);
        }
        this.bounds.left += deltaX;
        this.bounds.right += deltaX;
    }

    /**
     * Stretches or squeezes all PathSegment children horizontally so the widest one spans
     * targetLeft to targetRight and moves every point down by offsetY. It can then tidy the ends
     * of the other paths, and finally rebuilds the group bounds.
     */
    public void adjustForLength(double targetLeft, double targetRight, boolean adjustEdges, List<Double> noteTickPositions, double offsetY) {
        List<PathSegment> paths = new ArrayList<>();
        VectorNode widestPath = null;
        double maxWidth = 0.0d;
        int widestIndex = 0;
        int count = this.children.size();
        for (int idx = 0; idx < count; idx++) {
            VectorNode segment = this.children.get(idx);
            if (segment instanceof PathSegment) {
                PathSegment path = (PathSegment) segment;
                double pathWidth = path.bounds.width();
                if (pathWidth > maxWidth) {
                    // Holds the widest width truncated to int. Later, any path whose truncated
                    // width equals it is treated like the widest and skipped by edge adjustment.
                    widestIndex = (int) pathWidth;
                    widestPath = path;
                    maxWidth = pathWidth;
                }
                paths.add(path);
            }
        }
        // With no PathSegment wider than 0 there is nothing to scale against, and the group is
        // left unchanged.
        if (widestPath == null) {
            return;
        }
        // Example: the widest path spans 10 to 30 and the target is 100 to 160, so scaleX is 3 and
        // a point at x 20 moves to 100 + 10 * 3 = 130.
        double scaleX = (targetRight - targetLeft) / maxWidth;
        double referenceLeft = widestPath.bounds.left;
        int pathCount = paths.size();
        for (int pathIdx = 0; pathIdx < pathCount; pathIdx++) {
            PathSegment path = paths.get(pathIdx);
            double pathWidth = path.bounds.width();
            int pathWidthInt = (int) pathWidth;
            path.bounds.reset();
            int cmdCount = path.commands.size();
            for (int cmdIdx = 0; cmdIdx < cmdCount; cmdIdx++) {
                PathCommand cmd = path.commands.get(cmdIdx);
                // Type 2 commands carry three points, the others one.
                int ptCount = cmd.type != 2 ? 1 : 3;
                for (int ptIdx = 0; ptIdx < ptCount; ptIdx++) {
                    double px = cmd.points[ptIdx].x;
                    double py = cmd.points[ptIdx].y;
                    double newX = targetLeft + ((px - referenceLeft) * scaleX);
                    double newY = py + offsetY;
                    cmd.points[ptIdx].x = newX;
                    cmd.points[ptIdx].y = newY;
                    path.bounds.extend(newX, newY);
                }
            }
            if (pathWidthInt != widestIndex && adjustEdges) {
                // Without tick positions, a path is adjusted only if its pre-stretch width exceeds
                // threshold and exactly one end lies within 0.1 of a target edge.
                if (noteTickPositions == null || noteTickPositions.size() <= 0) {
                    double threshold = Defaults.scaleC * 42.0d;
                    if (pathWidth > threshold) {
                        boolean touchesLeft = false;
                        boolean touchesRight = false;
                        int totalCmds = path.commands.size();
                        for (int cmdIdx2 = 0; cmdIdx2 < totalCmds; cmdIdx2++) {
                            PathCommand cmd2 = path.commands.get(cmdIdx2);
                            int ptCount2 = cmd2.type != 2 ? 1 : 3;
                            for (int ptIdx2 = 0; ptIdx2 < ptCount2; ptIdx2++) {
                                double px2 = cmd2.points[ptIdx2].x;
                                double d = px2 - targetLeft;
                                if (d < 0.0d) {
                                    d = -d;
                                }
                                if (d < 0.1d) {
                                    touchesLeft = true;
                                }
                                double d2 = px2 - targetRight;
                                if (d2 < 0.0d) {
                                    d2 = -d2;
                                }
                                if (d2 < 0.1d) {
                                    touchesRight = true;
                                }
                            }
                        }
                        // anchor is 2 when only the left edge is touched and 1 when only the right
                        // one is; touching both (3) or neither (0) skips the path.
                        int anchor = (touchesLeft ? 2 : 0) + (touchesRight ? 1 : 0);
                        double anchorX;
                        if (anchor == 1) {
                            // The anchor sits threshold inside the edge that the path touches.
                            anchorX = targetRight - threshold;
                        } else if (anchor == 2) {
                            anchorX = targetLeft + threshold;
                        } else {
                            continue;
                        }
                        path.adjustRange(anchorX, targetLeft, targetRight);
                    }
                } else {
                    // With tick positions, the bounds are rebuilt from end points only, so control
                    // points of type 2 commands stop counting toward them.
                    path.bounds.reset();
                    List<Point2> endPoints = new ArrayList<>();
                    int totalCmds2 = path.commands.size();
                    for (int cmdIdx3 = 0; cmdIdx3 < totalCmds2; cmdIdx3++) {
                        PathCommand cmd3 = path.commands.get(cmdIdx3);
                        // Only single-point commands supply end points, and these are the path's
                        // own Point2 objects, so moving them edits the path.
                        if (cmd3.type != 2) {
                            endPoints.add(cmd3.points[0]);
                        }
                    }
                    int epCount = endPoints.size();
                    double leftMostX = -1.0d;
                    double rightMostX = -1.0d;
                    // leftMostX ends as the smallest x. rightMostX takes the old minimum when a
                    // new one arrives and otherwise the latest larger x, so xs 5, 10, 7 give 5 and
                    // 7; -1 marks unset.
                    for (int epIdx = 0; epIdx < epCount; epIdx++) {
                        double ex = endPoints.get(epIdx).x;
                        if (ex != leftMostX && ex != rightMostX) {
                            if (leftMostX == -1.0d) {
                                leftMostX = ex;
                            } else if (ex < leftMostX) {
                                rightMostX = leftMostX;
                                leftMostX = ex;
                            } else {
                                rightMostX = ex;
                            }
                        }
                    }
                    // Lowest y at each of the two chosen x values, giving the slope between the
                    // path's two ends.
                    double minYForLeft = -1.0d;
                    double minYForRight = -1.0d;
                    for (int epIdx2 = 0; epIdx2 < epCount; epIdx2++) {
                        Point2 ep = endPoints.get(epIdx2);
                        double ex2 = ep.x;
                        double ey = ep.y;
                        if (ex2 == leftMostX) {
                            if (minYForLeft == -1.0d || ey < minYForLeft) {
                                minYForLeft = ey;
                            }
                        } else if (ex2 == rightMostX && (minYForRight == -1.0d || ey < minYForRight)) {
                            minYForRight = ey;
                        }
                    }
                    double slope = (minYForLeft - minYForRight) / (leftMostX - rightMostX);
                    for (int epIdx3 = 0; epIdx3 < epCount; epIdx3++) {
                        Point2 ep2 = endPoints.get(epIdx3);
                        double ex3 = ep2.x;
                        double ey2 = ep2.y;
                        // Points within 1 of either target edge keep their x; inner points snap to
                        // the first tick less than 30 away.
                        if (ex3 - targetLeft > 1.0d && targetRight - ex3 > 1.0d) {
                            int tickCount = noteTickPositions.size();
                            int matchIdx = -1;
                            int tickIdx = 0;
                            while (true) {
                                if (tickIdx >= tickCount) {
                                    break;
                                }
                                double tickX = noteTickPositions.get(tickIdx).doubleValue();
                                if (!(ex3 > tickX - 30.0d) || !(ex3 < tickX + 30.0d)) {
                                    tickIdx++;
                                } else {
                                    matchIdx = tickIdx;
                                    break;
                                }
                            }
                            if (matchIdx != -1) {
                                double snappedX = noteTickPositions.get(matchIdx).doubleValue();
                                // A snapped point at one of the two chosen x values slides along
                                // the slope line. Example: slope 0.5 and a point at x 100 snapped
                                // to 110 gets y + 5.
                                if (ex3 == leftMostX) {
                                    ey2 += (snappedX - leftMostX) * slope;
                                } else if (ex3 == rightMostX) {
                                    ey2 += (snappedX - rightMostX) * slope;
                                }
                                ep2.x = snappedX;
                                ep2.y = ey2;
                                ex3 = snappedX;
                            }
                        }
                        // Every end point, snapped or not, goes back into the bounds.
                        path.bounds.extend(ex3, ey2);
                    }
                }
            }
        }
        // The group box must follow the reshaped children.
        updateBounds();
    }

    private void updateBounds() {
        this.bounds.reset();
        int n = this.children.size();
        for (int i = 0; i < n; i++) {
            VectorNode pathSegment = this.children.get(i);
            this.bounds.unionBounds(pathSegment.bounds);
        }
    }

    /**
     * Opaque light grey, used for elements with isFlag128 or isFlag2048; transparentColor is the
     * same grey with zero alpha.
     */
    public static int defaultColor = Color.argb(255, 192, 192, 192);
    public static int transparentColor = Color.argb(0, 192, 192, 192);

    /**
     * Colour rules apply in order, each later one overriding the earlier. isFlag16384 makes the
     * colour transparent, isFlag128 or isFlag2048 makes it grey, otherwise the group colour is
     * used. Then isFlag8 takes e.state unless 2048 or 16384 is set. Last, a typeId in
     * DisplayConfig.hiddenIds makes it fully transparent.
     */
    private void applyPaint(Paint p, Element e, double baseStrokeWidth, double xScale) {
        // Stroke with fill gives FILL_AND_STROKE, stroke alone gives STROKE, and no stroke gives
        // FILL.
        Paint.Style style = this.hasStroke ? this.hasFill ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE : Paint.Style.FILL;
        p.setStyle(style);
        if (this.hasStroke) {
            int strokeColor = this.strokeColor;
            if (e.isFlag16384()) {
                strokeColor = transparentColor;
            } else if (e.isFlag128() || e.isFlag2048()) {
                strokeColor = defaultColor;
            }
            p.setColor(strokeColor);
            DashPathEffect dashPathEffect = null;
            if (this.dashArray != null) {
                // Dash lengths scale with xScale and are held at 1 or more; the phase is not
                // scaled. Example: 0.4 at xScale 2 becomes 0.8, then 1.
                float[] scaledDash = new float[this.dashArray.length];
                for (int i = 0; i < this.dashArray.length; i++) {
                    float v = (float) (this.dashArray[i] * xScale);
                    if (v < 1.0f) {
                        v = 1.0f;
                    }
                    scaledDash[i] = v;
                }
                dashPathEffect = new DashPathEffect(scaledDash, (float) this.dashPhase);
            }
            // Setting null when there is no dash clears any effect an earlier group left on the
            // shared Paint.
            p.setPathEffect(dashPathEffect);
            p.setStrokeWidth((float) baseStrokeWidth);
            p.setStrokeCap(this.strokeCap);
            p.setStrokeJoin(this.strokeJoin);
        } else {
            if (e.isFlag16384()) {
                p.setColor(transparentColor);
            } else if (!e.isFlag128() && !e.isFlag2048()) {
                p.setColor(this.fillColor);
                // When DisplayConfig.selected is set, a type 12 element uses highlightColor if its
                // getOffset is not -1 and its DisplayConfig.flags entry is true.
                if (DisplayConfig.selected && e.typeId == 12) {
                    int highlightIndex = e.getOffset();
                    if (highlightIndex != -1 && DisplayConfig.flags[highlightIndex]) {
                        p.setColor(DisplayConfig.highlightColor);
                    }
                }
            } else {
                p.setColor(defaultColor);
            }
        }
        if (!e.isFlag2048() && !e.isFlag16384() && e.isFlag8()) {
            p.setColor(e.state);
        }
        if (DisplayConfig.hiddenIds.size() > 0 && DisplayConfig.hiddenIds.contains(e.typeId)) {
            p.setColor(Color.argb(0, 0, 0, 0));
        }
    }

    /**
     * Draws with no scaling, shear or translation, so children land at their own coordinates; the
     * stroke width comes from element.scaleByType.
     */
    public void drawBasic(Canvas canvas, Paint paint, Element element) {
        double sw = element.scaleByType(this.strokeWidth);
        applyPaint(paint, element, sw, Defaults.unitScale);
        this.transform.scaleX = 1.0d;
        this.transform.shearY = 0.0d;
        this.transform.shearX = 0.0d;
        this.transform.scaleY = 1.0d;
        this.transform.translateX = 0.0d;
        this.transform.translateY = 0.0d;
        if (canvas != null) {
            int n = this.children.size();
            for (int i = 0; i < n; i++) {
                VectorNode pathSegment = this.children.get(i);
                pathSegment.draw(canvas, paint, this.transform);
            }
        }
        // Only the top-left and bottom-right corners of bounds are mapped, and element.extraBounds
        // keeps growing across draws.
        double x1 = this.transform.mapX(this.bounds.left, this.bounds.top);
        double y1 = this.transform.mapY(this.bounds.left, this.bounds.top);
        double x2 = this.transform.mapX(this.bounds.right, this.bounds.bottom);
        double y2 = this.transform.mapY(this.bounds.right, this.bounds.bottom);
        element.extraBounds.extend(x1, y1);
        element.extraBounds.extend(x2, y2);
        // The first draw stores a reference to this.transform, not a copy, so later draws of this
        // group change what cachedPath reports.
        if (element.cachedPath == null) {
            element.cachedPath = this.transform;
        }
    }

    /**
     * Chooses scales, then translation, then draws the children and records the mapped box.
     * cursor.flagged selects scaling taken from tx; otherwise flags decide which axes follow tx.
     */
    public void drawElement(Canvas canvas, Paint paint, Element element, StrokeFlags flags, AffineMatrix tx, Cursor cursor) {
        double scaleX = tx.scaleX;
        double scaleY = tx.scaleY;
        if (cursor.flagged) {
            // In selected mode 3, a rendered type 31 element with a parent multiplies in the
            // parent's cached scales, so the parent's cachedPath must already be set. These
            // products only affect the stroke width and dashes; transform below still takes tx
            // alone.
            if (Defaults.selected == 3 && shouldRender(element) && element.parentLink != null && element.parentLink.element != null && element.typeId == 31) {
                Element el = element.parentLink.element;
                AffineMatrix elTx = el.cachedPath;
                scaleX = elTx.scaleX * tx.scaleX;
                scaleY = elTx.scaleY * tx.scaleY;
            }
            double scaledWidth = this.strokeWidth;
            // Example: with tx.scaleX = 2 and tx.scaleY = 0.5, a width of 1 becomes 0.5 for the default
            // types, which use the smaller scale.
            if (element.typeId == 5 || element.typeId == 53 || element.typeId == 43 || element.typeId == 42) {
                scaledWidth *= scaleY;
            } else if (element.typeId == 11 || element.typeId == 6) {
                scaledWidth *= scaleX;
            } else if (scaleY < scaleX) {
                scaledWidth *= scaleY;
            } else {
                scaledWidth *= scaleX;
            }
            applyPaint(paint, element, scaledWidth, scaleX);
            this.transform.scaleX = tx.scaleX;
            this.transform.scaleY = tx.scaleY;
        } else {
            double scaledWidth2 = element.scaleByType(this.strokeWidth);
            applyPaint(paint, element, scaledWidth2, scaleX);
            // Proportional scaling keeps both axes equal. fixX alone uses tx.scaleX and fixY alone
            // uses tx.scaleY. Both use the smaller tx scale, or Defaults.scaleC for types 12 and
            // 17; neither uses 1.
            if (flags.proportional) {
                if (flags.fixX && !flags.fixY) {
                    this.transform.scaleX = tx.scaleX;
                    this.transform.scaleY = tx.scaleX;
                } else if (!flags.fixX && flags.fixY) {
                    this.transform.scaleX = tx.scaleY;
                    this.transform.scaleY = tx.scaleY;
                } else if (flags.fixX && flags.fixY) {
                    if (element.typeId == 12 || element.typeId == 17) {
                        this.transform.scaleX = Defaults.scaleC;
                        this.transform.scaleY = Defaults.scaleC;
                    } else if (tx.scaleX <= tx.scaleY) {
                        this.transform.scaleX = tx.scaleX;
                        this.transform.scaleY = tx.scaleX;
                    } else {
                        this.transform.scaleX = tx.scaleY;
                        this.transform.scaleY = tx.scaleY;
                    }
                } else {
                    this.transform.scaleX = 1.0d;
                    this.transform.scaleY = 1.0d;
                }
            } else {
                // Otherwise each axis follows tx only if fixed, else x falls back to
                // Defaults.unitScale and y to Defaults.scaleD.
                this.transform.scaleX = tx.scaleX;
                if (!flags.fixX) {
                    this.transform.scaleX = Defaults.unitScale;
                }
                this.transform.scaleY = tx.scaleY;
                if (!flags.fixY) {
                    this.transform.scaleY = Defaults.scaleD;
                }
            }
        }
        // Elements that shouldRender are placed against a link instead of tx. The parent Element's
        // box and cached scales come first, else the left-linked Series' box and transform, with
        // cursor.pitch added to the left edge. Mode 3 uses clipBounds or dirtyBounds in place of
        // extraBounds or contentBounds.
        if (shouldRender(element)) {
            if (element.parentLink != null && element.parentLink.element != null) {
                Element pe = element.parentLink.element;
                double targetLeft = pe.extraBounds.left;
                double targetCenterY = pe.extraBounds.centerY();
                if (Defaults.selected == 3) {
                    targetLeft = pe.clipBounds.left;
                    targetCenterY = pe.clipBounds.centerY();
                }
                this.transform.scaleX = pe.cachedPath.scaleX;
                this.transform.scaleY = pe.cachedPath.scaleY;
                this.transform.translateX = targetLeft + cursor.pitch;
                this.transform.translateY = 0.0d + targetCenterY;
                // Mode 3 type 31 composes the parent placement with tx by multiplying scales and
                // adding offsets.
                if (Defaults.selected == 3 && element.typeId == 31) {
                    this.transform.scaleX *= tx.scaleX;
                    this.transform.scaleY *= tx.scaleY;
                    this.transform.translateX += tx.translateX;
                    this.transform.translateY += tx.translateY;
                }
            } else if (element.leftLink != null) {
                Series linked = element.leftLink.series;
                if (linked != null) {
                    double targetLeft2 = linked.contentBounds.left;
                    double targetCenterY2 = linked.contentBounds.centerY();
                    if (Defaults.selected == 3) {
                        targetLeft2 = linked.dirtyBounds.left;
                        targetCenterY2 = linked.dirtyBounds.centerY();
                    }
                    this.transform.scaleX = linked.transform.scaleX;
                    this.transform.scaleY = linked.transform.scaleY;
                    this.transform.translateX = targetLeft2 + cursor.pitch;
                    this.transform.translateY = 0.0d + targetCenterY2;
                }
            }
        } else {
            if (cursor.flagged) {
                this.transform.shearY = tx.shearY;
                this.transform.shearX = tx.shearX;
                this.transform.translateX = tx.translateX;
                this.transform.translateY = tx.translateY;
            } else {
                this.transform.translateX = tx.translateX;
                this.transform.translateY = tx.translateY;
                // Example: scaleX 2, cursor.scale 30 and cursor.level 200 give translateX 140, so
                // x 30 lands at 200.
                if (flags.atRight) {
                    this.transform.translateX = cursor.level - (this.transform.scaleX * cursor.scale);
                } else {
                    // Keeps the bounds centre where tx alone would put it. Example: tx.scaleX = 2, a =
                    // 1 and centre x 10 give e = tx.translateX + 10, so x = 10 maps to tx.translateX + 20.
                    this.transform.translateX = tx.translateX + ((tx.scaleX - this.transform.scaleX) * this.bounds.centerX());
                }
                // Same centring rule as the x case, applied to the bounds centre y.
                this.transform.translateY = tx.translateY + ((tx.scaleY - this.transform.scaleY) * this.bounds.centerY());
            }
        }
        if (canvas != null) {
            int n = this.children.size();
            for (int i = 0; i < n; i++) {
                VectorNode pathSegment = this.children.get(i);
                pathSegment.draw(canvas, paint, this.transform);
            }
        }
        double x1 = this.transform.mapX(this.bounds.left, this.bounds.top);
        double y1 = this.transform.mapY(this.bounds.left, this.bounds.top);
        double x2 = this.transform.mapX(this.bounds.right, this.bounds.bottom);
        double y2 = this.transform.mapY(this.bounds.right, this.bounds.bottom);
        element.extraBounds.extend(x1, y1);
        element.extraBounds.extend(x2, y2);
        if (element.cachedPath == null) {
            element.cachedPath = this.transform;
        }
        if (this.trackBounds) {
            element.clipBounds.extend(x1, y1);
            element.clipBounds.extend(x2, y2);
        }
    }

    /**
     * True when the element's isFlag2 is set, except in selected mode 3 for types 12, 26 and 55.
     */
    protected boolean shouldRender(Element elem) {
        boolean render = elem.isFlag2();
        if (render && Defaults.selected == 3 && (elem.typeId == 12 || elem.typeId == 26 || elem.typeId == 55)) {
            return false;
        }
        return render;
    }

    /**
     * Builds a new group from type 2 children only. Each becomes a two-point CurveSegment from its
     * first point across to targetRight at the same y, and the original child's first point moves
     * to targetRight. Example: a first point at (10, 5) and targetRight 40 give a copy from (10,
     * 5) to (40, 5), and the original now starts at (40, 5). Dash and transform are not carried
     * over.
     */
    public VectorGroup scaledCopy(double targetRight) {
        VectorGroup copy = new VectorGroup();
        copy.hasFill = this.hasFill;
        copy.fillColor = this.fillColor;
        copy.hasStroke = this.hasStroke;
        copy.strokeColor = this.strokeColor;
        copy.strokeWidth = this.strokeWidth;
        copy.strokeCap = this.strokeCap;
        copy.strokeJoin = this.strokeJoin;
        int n = this.children.size();
        for (int i = 0; i < n; i++) {
            VectorNode pathSegment = this.children.get(i);
            if (pathSegment.type == 2) {
                // Every child with type 2 must be a CurveSegment, or this cast throws.
                CurveSegment curveSeg = (CurveSegment) pathSegment;
                CurveSegment newCurve = new CurveSegment();
                Point2 originalStart = new Point2();
                Point2 existingStart = curveSeg.points.get(0);
                originalStart.x = existingStart.x;
                originalStart.y = existingStart.y;
                newCurve.bounds.extend(originalStart.x, originalStart.y);
                newCurve.points.add(originalStart);
                Point2 extendedEnd = new Point2();
                extendedEnd.x = targetRight;
                extendedEnd.y = existingStart.y;
                newCurve.bounds.extend(extendedEnd.x, extendedEnd.y);
                newCurve.points.add(extendedEnd);
                existingStart.x = targetRight;
                curveSeg.bounds.reset();
                int ptCount = curveSeg.points.size();
                for (int ptIdx = 0; ptIdx < ptCount; ptIdx++) {
                    Point2 pt = curveSeg.points.get(ptIdx);
                    curveSeg.bounds.extend(pt.x, pt.y);
                }
                copy.bounds.unionBounds(newCurve.bounds);
                copy.children.add(newCurve);
            }
        }
        // This group's own bounds are rebuilt because its children were changed above.
        updateBounds();
        return copy;
    }

    /**
     * Copies only paint settings; children, bounds, transform and trackBounds stay as they are,
     * and dashArray ends up shared with other.
     */
    public void copyFrom(VectorGroup other) {
        this.hasFill = other.hasFill;
        this.fillColor = other.fillColor;
        this.hasStroke = other.hasStroke;
        this.strokeColor = other.strokeColor;
        this.dashArray = other.dashArray;
        this.dashPhase = other.dashPhase;
        this.strokeWidth = other.strokeWidth;
        this.strokeCap = other.strokeCap;
        this.strokeJoin = other.strokeJoin;
    }

    /**
     * Bounds only grow here; after children are reshaped, updateBounds is what shrinks them.
     */
    public void addChild(VectorNode child) {
        this.bounds.unionBounds(child.bounds);
        this.children.add(child);
    }
}
