/*
 * Base type for renderable score items: each holds a list of VectorGroup drawings in beams,
 * overall bounds, links to neighbours and FlagHolder bits. create picks a subclass by typeId, and
 * the constructor fetches stroke flags that are cached per Config.selected and typeId. Geometry
 * helpers build beam lines and closed curve paths. moveTo, shift and transform move the element
 * bounds and group bounds together, while draw clears the per-draw bounds before delegating to
 * each group. Visibility comes from linked series or elements, or else from index relative to
 * DisplayConfig.stateIndex and flags 256 and 512.
 */
package com.zennolia.xsrmservice.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.SparseArray;

import com.zennolia.xsrmservice.base.FlagHolder;

import java.util.ArrayList;
import java.util.List;

public class Element extends FlagHolder implements Cloneable {
    /**
     * Highest type value seen by any constructor so far; shared by every instance.
     */
    private static int maxTypeId = -1;
    public Link parentLink;
    public ChordLink topLink;
    public ChordLink leftLink;
    public ChordLink rightLink;
    public int type;
    public int typeId;
    public int id = -1;
    public int index;
    public int beamLevel = -1;
    public int flagCount = -1;
    public List<VectorGroup> beams = new ArrayList<VectorGroup>();
    public Bounds bounds;
    /**
     * Starts as the same object as bounds; moveTo replaces it with a snapshot taken before the
     * shift.
     */
    public Bounds boundsCopy;
    public Bounds extraBounds;
    public AffineMatrix cachedPath = null;
    public Bounds clipBounds;
    StrokeFlags style;
    public int state;

    // Style flags are cached per selected instrument and type id.
    private StrokeFlags lookupStyle() {
        if (NoteCache.instance == null) {
            NoteCache.instance = new NoteCache();
        }
        NoteCache cache = NoteCache.instance;
        SparseArray<StrokeFlags> styles = cache.styles.get(Config.selected, null);
        if (styles == null) {
            styles = new SparseArray<StrokeFlags>();
            cache.styles.put(Config.selected, styles);
        }
        StrokeFlags flags = styles.get(this.typeId, null);
        if (flags == null) {
            switch (this.typeId) {
                case 2 :
                case 33 :
                case 34 :
                case 38 : {
                    flags = new StrokeFlags(true, true, true, true);
                    break;
                }
                case 10 :
                case 17 :
                case 22 :
                case 24 :
                case 26 :
                case 53 :
                case 55 : {
                    flags = new StrokeFlags(true, true, true, false);
                    break;
                }
                case 5 :
                case 25 :
                case 32 :
                case 43 :
                case 77 : {
                    flags = new StrokeFlags(true, true, false, false);
                    break;
                }
                case 4 : {
                    flags = new StrokeFlags(true, false, false, false);
                    break;
                }
                case 6 :
                case 9 :
                case 11 : {
                    flags = new StrokeFlags(false, true, false, false);
                    break;
                }
                case 13 :
                case 14 :
                case 16 : {
                    flags = new StrokeFlags(false, true, true, true);
                    break;
                }
                case 12 : {
                    if (Config.selected == 0) {
                        flags = new StrokeFlags(true, true, true, false);
                        break;
                    }
                    flags = new StrokeFlags(false, false, false, false);
                    break;
                }
                default : {
                    String msg = "Unknown typeid: " + this.typeId;
                    flags = new StrokeFlags(false, false, false, false);
                    break;
                }
            }
            styles.put(this.typeId, flags);
        }
        return flags;
    }

    /**
     * measures must be non-empty, and the element found for the first measure must have at least
     * one beam group, since both are read at index 0. The result copies that group with its stroke
     * width doubled and adds one horizontal line per run of short measures at each beam level.
     */
    protected VectorGroup buildBeam(List<Measure> measures, Timeline timeline) {
        int beamCount = measures.size();
        Measure first = measures.get(0);
        Bounds bounds = new Bounds();
        bounds.reset();
        timeline.collectBounds(first.id, first.index, bounds);
        Element element = timeline.findNode(first.id, first.index);
        // One quarter of the distance from the first measure's centre line to its bottom; it sets
        // line spacing, overhang and minimum width.
        double beamShift = (bounds.bottom - bounds.centerY()) / 4.0;
        VectorGroup group = new VectorGroup();
        VectorGroup source = element.beams.get(0);
        group.copyFrom(source);
        group.strokeWidth *= 2.0;
        // Starts at 0.5, so durations of 0.5 or more still yield exactly one level.
        double minV = 0.5;
        int i = 0;
        while (i < beamCount) {
            Measure measure = measures.get(i);
            if (measure.duration < minV) {
                minV = measure.duration;
            }
            ++i;
        }
        // one beam level per halving of the shortest duration, at most down to 1/16
        int beamLevels = (int)(Math.log10((int)(0.5 / (minV < 0.0625 ? 0.0625 : minV))) / Math.log10(2.0)) + 1;
        int b = 0;
        while (b < beamLevels) {
            // Threshold for level b is 1 / 2^b: 1.0, then 0.5, then 0.25, and so on, so deeper
            // levels collect only shorter measures.
            double levelV = 0.5 / Math.pow(2.0, b) * 2.0;
            ArrayList<List<Measure>> ranges = new ArrayList<List<Measure>>();
            int count = measures.size();
            List<Measure> current = new ArrayList<Measure>();
            int idx = 0;
            while (idx < count) {
                Measure measure = measures.get(idx);
                // Consecutive measures below the threshold form a run; a longer measure ends the
                // current run.
                if (measure.duration < levelV) {
                    // A run is also split where flag 1024 changes between neighbours, so flagged
                    // and unflagged measures never share a line.
                    if (current.size() > 0 && (current.get(current.size() - 1).hasFlag(1024) != measure.hasFlag(1024))) {
                        ranges.add(current);
                        current = new ArrayList<Measure>();
                    }
                    current.add(measure);
                } else if (current.size() > 0) {
                    ranges.add(current);
                    current = new ArrayList<Measure>();
                }
                ++idx;
            }
            // Closes a run that reaches the end of the list.
            if (current.size() > 0) {
                ranges.add(current);
            }
            int segmentCount = ranges.size();
            int s = 0;
            while (s < segmentCount) {
                List<Measure> range = ranges.get(s);
                Measure startMeasure = range.get(0);
                Measure endMeasure = range.get(range.size() - 1);
                // The line overhangs each end by 1.5 shifts and sits one extra shift lower for
                // each level b.
                double x1 = startMeasure.position.centerX() - beamShift * 1.5;
                double y = startMeasure.position.bottom + beamShift + b * beamShift;
                double x2 = endMeasure.position.centerX() + beamShift * 1.5;
                if (startMeasure.hasFlag(1024) && x2 - x1 < 3.0 * beamShift) {
                    // keep a minimum width, centred on the original span
                    double mid = (x1 + x2) / 2.0;
                    x2 = mid + beamShift * 1.5;
                    x1 = mid - beamShift * 1.5;
                }
                CurveSegment segment2 = new CurveSegment();
                Point2 start = new Point2();
                start.x = x1;
                start.y = y;
                segment2.bounds.extend(x1, y);
                segment2.points.add(start);
                Point2 end = new Point2();
                end.x = x2;
                end.y = y;
                segment2.bounds.extend(x2, y);
                segment2.points.add(end);
                group.bounds.unionBounds(segment2.bounds);
                group.children.add(segment2);
                ++s;
            }
            ++b;
        }
        return group;
    }

    // Builds a closed curve: from point1 to point2 along the outer side and back along the inner side.
    protected PathSegment buildCurve(Point2 point1, Point2 point2, boolean side, AffineMatrix matrix) {
        // Works in the matrix's local space: point1 becomes the origin and delta is the span to
        // point2. Coincident points give null, so callers must handle a missing path.
        Point2 localStart = matrix.inverseTransform(point1);
        Point2 delta = Point2.subtract(matrix.inverseTransform(point2), localStart);
        double dx = delta.x;
        if (dx == 0.0 && delta.y == 0.0) {
            return null;
        }
        // Rotating by -angle lays delta along the x axis, so rotated.x is the span length and the
        // curve can be shaped on a flat baseline.
        double angle = Math.atan(delta.y / dx);
        AffineMatrix transform = new AffineMatrix();
        transform.setRotation(-angle);
        Point2 rotated = transform.transform(delta);
        // Span length measured in multiples of the fixed unit 6.666670866141732, which also scales
        // curvature and thickness below.
        double factor = rotated.x / 6.666670866141732;
        double controlStart = 0.6;
        double curvature;
        // Up to 2 units the bend grows linearly (2 units gives 0.5 unit). Above that it grows by
        // log10 and is capped at 3.5 units; both branches give 0.5 unit at exactly 2.
        if (factor <= 2.0) {
            curvature = factor * 0.5 * 0.5 * 6.666670866141732;
        } else {
            double logValue = Math.log10((factor - 2.0) * 0.5 + 1.0) * 2.0;
            curvature = ((logValue > 3.0 ? 3.0 : logValue) + 0.5) * 6.666670866141732;
            // Fraction of the span covered by the control points: 0.7 above 18 units, 0.6 from
            // over 10 up to 18 (and for short spans), 0.5 from over 2 up to 10.
            if (factor > 18.0) {
                controlStart = 0.7;
            } else if (!(factor > 10.0)) {
                controlStart = 0.5;
            }
        }
        // side chooses which way the curve bows from the baseline.
        double offset = !side ? -curvature : curvature;
        double length = rotated.x;
        double span = controlStart * length;
        // The control points are centred on the span, so equal margins are left at both ends.
        double left = (length - span) * 0.5;
        double right = left + span;
        double baseY = -offset;
        // Half the stroke thickness; it is halved again when the control span is one unit or less.
        // The outer pass runs at baseY minus this value and the inner pass at baseY plus it.
        double verticalOffset = 0.5333336692913385;
        if (right - left <= 6.666670866141732) {
            verticalOffset = 0.26666683464566926;
        }
        double outerLeftX = left - 0.0;
        double outerY = baseY - verticalOffset;
        double outerRightX = right - 0.0;
        double innerRightX = right + 0.0;
        double innerY = baseY + verticalOffset;
        double innerLeftX = left + 0.0;
        // The transform is reset to identity and rebuilt as translate-to-localStart then
        // rotate-by-angle, which carries the flat-baseline points back into local space.
        transform.scaleX = 1.0;
        transform.shearY = 0.0;
        transform.shearX = 0.0;
        transform.scaleY = 1.0;
        transform.translateX = 0.0;
        transform.translateY = 0.0;
        transform.translateX = localStart.x;
        transform.translateY = localStart.y;
        transform.setRotation(angle);
        Point2 outer1 = new Point2();
        outer1.x = transform.scaleX * outerLeftX + transform.shearX * outerY + transform.translateX;
        outer1.y = transform.shearY * outerLeftX + transform.scaleY * outerY + transform.translateY;
        Point2 outer2 = new Point2();
        outer2.x = transform.scaleX * outerRightX + transform.shearX * outerY + transform.translateX;
        outer2.y = transform.shearY * outerRightX + transform.scaleY * outerY + transform.translateY;
        double inner1X = transform.scaleX * innerRightX + transform.shearX * innerY + transform.translateX;
        double inner1Y = transform.shearY * innerRightX + transform.scaleY * innerY + transform.translateY;
        double inner2X = transform.scaleX * innerLeftX + transform.shearX * innerY + transform.translateX;
        double inner2Y = transform.shearY * innerLeftX + transform.scaleY * innerY + transform.translateY;
        // The final step applies matrix, so the control points land in the same space as point1
        // and point2.
        Point2 control1 = matrix.transform(outer1);
        Point2 control2 = matrix.transform(outer2);
        Point2 control3 = new Point2();
        control3.x = matrix.scaleX * inner1X + matrix.shearX * inner1Y + matrix.translateX;
        control3.y = matrix.shearY * inner1X + matrix.scaleY * inner1Y + matrix.translateY;
        Point2 control4 = new Point2();
        control4.x = matrix.scaleX * inner2X + matrix.shearX * inner2Y + matrix.translateX;
        control4.y = matrix.shearY * inner2X + matrix.scaleY * inner2Y + matrix.translateY;
        // Path order: move to point1, curve along the outer controls to point2, then curve back
        // along the inner controls (right to left) to point1. getWidth relies on commands 1 and 2
        // having this layout.
        PathSegment segment = new PathSegment();
        PathCommand command = new PathCommand("M");
        command.points[0].x = point1.x;
        command.points[0].y = point1.y;
        segment.addCommand(command);
        PathCommand command2 = new PathCommand("C");
        command2.points[0].x = control1.x;
        command2.points[0].y = control1.y;
        command2.points[1].x = control2.x;
        command2.points[1].y = control2.y;
        command2.points[2].x = point2.x;
        command2.points[2].y = point2.y;
        segment.addCommand(command2);
        PathCommand command3 = new PathCommand("C");
        command3.points[0].x = control3.x;
        command3.points[0].y = control3.y;
        command3.points[1].x = control4.x;
        command3.points[1].y = control4.y;
        command3.points[2].x = point1.x;
        command3.points[2].y = point1.y;
        segment.addCommand(command3);
        return segment;
    }

    /**
     * Flag 4 records that a style was set explicitly; clone uses it to decide whether to copy the
     * style.
     */
    public void setStyle(StrokeFlags style) {
        this.style = style;
        this.setFlag(true, 4);
    }

    /**
     * Each draw clears extraBounds and clipBounds and drops cachedPath before the groups draw, so
     * nothing from the previous pass carries over.
     */
    public void draw(Canvas canvas, Paint paint, AffineMatrix matrix, Cursor cursor, Timeline timeline) {
        this.extraBounds.reset();
        this.clipBounds.reset();
        this.cachedPath = null;
        int beamCount = this.beams.size();
        int i = 0;
        while (i < beamCount) {
            VectorGroup group = this.beams.get(i);
            group.drawElement(canvas, paint, this, this.style, matrix, cursor);
            ++i;
        }
        // Flag 16 draws a dashed highlight box around extraBounds, widened by 15 scaled units on
        // each side.
        if (this.hasFlag(16) && canvas != null) {
            double margin = (float)(Config.unitScale * 15.0);
            // Integer division: endX 300 gives 20, so the box runs vertically from 20 to 280.
            double centerY = cursor.endX / 15;
            paint.setStyle(Paint.Style.STROKE);
            float dashLen = (float)(Config.unitScale * 10.0);
            paint.setPathEffect(new DashPathEffect(new float[]{dashLen, dashLen}, 0.0f));
            paint.setColor(Color.rgb(255, 189, 0));
            paint.setStrokeWidth((float)(Config.unitScale * 4.0));
            canvas.drawRect((float)(this.extraBounds.left - margin), (float)(0.0 + centerY), (float)(this.extraBounds.right + margin), (float)(cursor.endX - centerY), paint);
            // Only the path effect is reset; the stroke style, colour and width set above stay on
            // paint.
            paint.setPathEffect(null);
        }
    }

    /**
     * Sets flag 2, which makes ElementGroup.unionBounds skip this element. It snapshots the old
     * bounds into boundsCopy, then shifts the element and group bounds and passes the offset to
     * every child through extendTo.
     */
    protected void moveTo(double x, double y) {
        this.setFlag(true, 2);
        this.boundsCopy = new Bounds(this.bounds);
        this.bounds.shift(x, y);
        int beamCount = this.beams.size();
        int i = 0;
        while (i < beamCount) {
            int j;
            VectorGroup group = this.beams.get(i);
            group.bounds.shift(x, y);
            int childCount = group.children.size();
            j = 0;
            while (j < childCount) {
                group.children.get(j).extendTo(x, y);
                ++j;
            }
            ++i;
        }
    }

    /**
     * Applies matrix to every child node and to each group's bounds, then to the element's own
     * bounds; group bounds are transformed directly, not rebuilt from the children.
     */
    protected void transform(AffineMatrix matrix) {
        int beamCount = this.beams.size();
        int i = 0;
        while (i < beamCount) {
            int j;
            VectorGroup group = this.beams.get(i);
            int childCount = group.children.size();
            j = 0;
            while (j < childCount) {
                VectorNode node = group.children.get(j);
                node.transformBy(matrix);
                ++j;
            }
            group.bounds.transform(matrix);
            ++i;
        }
        this.bounds.transform(matrix);
    }

    /**
     * lookupStyle runs last because it needs typeId to be set.
     */
    public Element(int type, int typeId) {
        this.bounds = Bounds.empty();
        // Aliases bounds until moveTo or clone assigns a separate object.
        this.boundsCopy = this.bounds;
        this.extraBounds = Bounds.empty();
        this.clipBounds = Bounds.empty();
        this.state = 0;
        this.type = type;
        // maxTypeId tracks type, not typeId.
        if (type > maxTypeId) {
            maxTypeId = type;
        }
        this.typeId = typeId;
        this.style = this.lookupStyle();
    }

    /**
     * Factory keyed on typeId: nine ids map to subclasses, and every other id gets a plain
     * Element.
     */
    public static Element create(int type, int typeId) {
        if (typeId == 1) {
            return new GuzhengGlyph(type);
        }
        if (typeId == 25) {
            return new Ornament(type);
        }
        if (typeId == 26) {
            return new BeamGroup(type);
        }
        if (typeId == 6) {
            return new Grace(type);
        }
        if (typeId == 12) {
            return new Measure(type);
        }
        if (typeId == 55) {
            return new PhraseMarker(type);
        }
        if (typeId == 17) {
            return new SplineSeries(type);
        }
        if (typeId == 31) {
            return new AnnotationLabel(type);
        }
        if (typeId == 43) {
            return new Chord(type);
        }
        Element element = new Element(type, typeId);
        return element;
    }

    /**
     * One more than the highest type constructed so far; this is 0 before any element exists.
     */
    public static int getMaxTypeId() {
        return maxTypeId + 1;
    }

    /**
     * typeIds 5, 53, 43 and 42 scale by Config.scaleD, and 11 and 6 by Config.unitScale; every
     * other id returns value unchanged. Example: with scaleD at its default 1.0, the value comes
     * back as is.
     */
    public double scaleByType(double value) {
        switch (this.typeId) {
            case 5: {
                return value * Config.scaleD;
            }
            case 53: {
                return value * Config.scaleD;
            }
            case 43: {
                return value * Config.scaleD;
            }
            case 42: {
                return value * Config.scaleD;
            }
            case 11: {
                return value * Config.unitScale;
            }
            case 6: {
                return value * Config.unitScale;
            }
        }
        return value;
    }

    /**
     * Same per-draw reset as draw but calls drawBasic on each group, without the highlight box.
     */
    protected void drawBasic(Canvas canvas, Paint paint) {
        this.extraBounds.reset();
        this.clipBounds.reset();
        this.cachedPath = null;
        int beamCount = this.beams.size();
        int i = 0;
        while (i < beamCount) {
            VectorGroup group = this.beams.get(i);
            group.drawBasic(canvas, paint, this);
            ++i;
        }
    }

    /**
     * When the drawn right edge passes cursor.startX, the element is pulled left by the overflow
     * converted to unscaled units. Example: right 120, startX 100 and scaleX 2 give a shift of
     * -10.
     */
    public void adjust(AffineMatrix matrix, Cursor cursor, Timeline timeline) {
        if (this.extraBounds.right > cursor.startX) {
            this.shift((double)((cursor.startX - this.extraBounds.right) / matrix.scaleX));
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so links and other references stay shared unless
        // replaced below.
        Element element = (Element)super.clone();
        // Fresh empty bounds, with boundsCopy aliasing them; addBeam then grows them to the cloned
        // groups' bounds.
        Bounds bounds = Bounds.empty();
        element.boundsCopy = bounds;
        element.bounds = bounds;
        element.beams = new ArrayList<VectorGroup>();
        int count = this.beams.size();
        int i = 0;
        while (i < count) {
            VectorGroup group = this.beams.get(i);
            VectorGroup group2 = (VectorGroup)group.clone();
            element.addBeam(group2);
            ++i;
        }
        element.extraBounds = Bounds.empty();
        element.clipBounds = Bounds.empty();
        element.cachedPath = null;
        element.setFlag(this.hasFlag(4), 4);
        // An explicitly set style is copied into a new StrokeFlags. Otherwise the clone keeps the
        // same cached flags reference as the source.
        if (this.hasFlag(4)) {
            StrokeFlags flags = new StrokeFlags(this.style);
            element.setStyle(flags);
        }
        return element;
    }

    /**
     * Requires beams and the first group's children to be non-empty; returns null when the first
     * child is not a PathSegment.
     */
    public Point2 getLeftPoint() {
        Point2 point = null;
        VectorNode node = this.beams.get(0).children.get(0);
        if (node instanceof PathSegment) {
            PathSegment segment = (PathSegment)node;
            point = segment.endPoint();
        }
        return point;
    }

    /**
     * Same preconditions and null case as getLeftPoint, but reads the segment's start point.
     */
    public Point2 getRightPoint() {
        Point2 point = null;
        VectorNode node = this.beams.get(0).children.get(0);
        if (node instanceof PathSegment) {
            PathSegment segment = (PathSegment)node;
            point = segment.startPoint();
        }
        return point;
    }

    /**
     * Averages the distances between matching outer and inner control points of a buildCurve path,
     * which gives its stroke thickness. With an identity matrix and verticalOffset
     * 0.5333336692913385, each distance is about 1.0667. Other node types give 0.
     */
    public double getWidth() {
        double width = 0.0;
        VectorNode node = this.beams.get(0).children.get(0);
        if (node instanceof PathSegment) {
            PathSegment segment = (PathSegment)node;
            Point2[] points1 = segment.commands.get(1).points;
            Point2 point1 = points1[0];
            Point2 point2 = points1[1];
            Point2[] points2 = segment.commands.get(2).points;
            Point2 point3 = points2[0];
            Point2 point4 = points2[1];
            double topWidth = Math.sqrt((point4.x - point1.x) * (point4.x - point1.x) + (point4.y - point1.y) * (point4.y - point1.y));
            double bottomWidth = Math.sqrt((point3.x - point2.x) * (point3.x - point2.x) + (point3.y - point2.y) * (point3.y - point2.y));
            width = (topWidth + bottomWidth) / 2.0;
        }
        return width;
    }

    /**
     * Moves everything horizontally only; the top and bottom of bounds are left as they are.
     */
    public void shift(double dx) {
        int count = this.beams.size();
        int i = 0;
        while (i < count) {
            VectorGroup group = this.beams.get(i);
            group.translate(dx);
            ++i;
        }
        this.bounds.left += dx;
        this.bounds.right += dx;
    }

    /**
     * Clears exactly the flags and state that ElementGroup propagates: 8, 4096 and 8192.
     */
    public void reset() {
        this.setFlag(false, 8);
        this.setFlag(false, 4096);
        this.setFlag(false, 8192);
        this.state = 0;
    }

    public void setFlagAt(boolean b, int flag) {
        this.setFlag(b, flag);
    }

    public void setFlag2048(boolean b) {
        this.setFlag(b, 2048);
    }

    public void setFlag16384(boolean b) {
        this.setFlag(b, 16384);
    }

    public void setFlag32(boolean b) {
        this.setFlag(b, 32);
    }

    public void setFlag64(boolean b) {
        this.setFlag(b, 64);
    }

    public void setFlag16(boolean b) {
        this.setFlag(b, 16);
    }

    public void setFlag128(boolean b) {
        this.setFlag(b, 128);
    }

    public void setFlag8192(boolean b) {
        this.setFlag(b, 8192);
    }

    /**
     * The base class has no parent and no successor, so ElementGroup's chain walks stop at once
     * for plain elements.
     */
    public Element getParent() {
        return null;
    }

    public void setFlag1024(boolean b) {
        this.setFlag(b, 1024);
    }

    public Element getNext() {
        return null;
    }

    public void setFlag512(boolean b) {
        this.setFlag(b, 512);
    }

    public void setFlag256(boolean b) {
        this.setFlag(b, 256);
    }

    public boolean isFlag32() {
        return this.hasFlag(32);
    }

    public void setFlag4096(boolean b) {
        this.setFlag(b, 4096);
    }

    public boolean isFlag8192() {
        return this.hasFlag(8192);
    }

    public void setFlag1(boolean b) {
        this.setFlag(b, 1);
    }

    public boolean isFlag2048() {
        return this.hasFlag(2048);
    }

    public void setFlag8(boolean b) {
        this.setFlag(b, 8);
    }

    public boolean isFlag16384() {
        return this.hasFlag(16384);
    }

    public boolean isFlag1024() {
        return this.hasFlag(1024);
    }

    public boolean isFlag64() {
        return this.hasFlag(64);
    }

    public boolean isFlag128() {
        return this.hasFlag(128);
    }

    public boolean isFlag2() {
        return this.hasFlag(2);
    }

    public boolean isFlag8() {
        return this.hasFlag(8);
    }

    public boolean isFlag4096() {
        return this.hasFlag(4096);
    }

    public boolean isFlag1() {
        return this.hasFlag(1);
    }

    /**
     * Rebuilds bounds as the union of the group bounds only; anything added to bounds by other
     * means is lost.
     */
    protected void updateBounds() {
        this.bounds.reset();
        int count = this.beams.size();
        int i = 0;
        while (i < count) {
            VectorGroup group = this.beams.get(i);
            this.bounds.unionBounds(group.bounds);
            ++i;
        }
    }

    /**
     * Moves this element by the other element's left edge and vertical centre.
     */
    public void adoptBounds(Element other) {
        this.moveTo(other.bounds.left, other.bounds.centerY());
    }

    public void addBeam(VectorGroup vectorGroup) {
        this.bounds.unionBounds(vectorGroup.bounds);
        this.beams.add(vectorGroup);
    }

    public int getOffset() {
        return -1;
    }

    /**
     * Checks are tried in order: a lone left link with a series; then a parent element; then two
     * links that are both element links (kind 1) or both series links (kind 0). Mixed or
     * incomplete links fall through to hasFlagDefault, which reads loc as a bit mask.
     */
    public boolean isVisible(int loc) {
        if (this.leftLink != null && this.rightLink == null && this.leftLink.series != null) {
            return this.leftLink.series.accepts(loc);
        }
        if (this.parentLink != null && this.parentLink.element != null) {
            return this.parentLink.element.isVisible(loc);
        }
        if (this.leftLink != null && this.rightLink != null) {
            if (this.leftLink.kind == 1 && this.leftLink.element != null && this.rightLink.kind == 1 && this.rightLink.element != null) {
                return this.leftLink.element.isVisible(loc) && this.rightLink.element.isVisible(loc);
            }
            if (this.leftLink.kind == 0 && this.leftLink.series != null && this.rightLink.kind == 0 && this.rightLink.series != null) {
                return this.leftLink.series.accepts(loc) && this.rightLink.series.accepts(loc);
            }
        }
        return this.hasFlagDefault(loc);
    }

    /**
     * Bit 1 accepts an index less than 4 past DisplayConfig.stateIndex, and bit 2 accepts one 4 or
     * more past it. Flags 256 and 512 override that split. Example: loc 3 with d 5 fails bit 1 and
     * passes bit 2; with flag 512 set, bit 1 returns false at once and bit 2 is never checked.
     */
    protected boolean hasFlagDefault(int flag) {
        // Indices before stateIndex are never visible.
        int d = index - DisplayConfig.stateIndex;
        if (d < 0) {
            return false;
        }
        if ((flag & 1) != 0) {
            if (hasFlag(512)) {
                return false;
            }
            if (hasFlag(256)) {
                return true;
            }
            if (d < 4) {
                return true;
            }
        }
        if ((flag & 2) != 0) {
            if (hasFlag(256)) {
                return false;
            }
            if (hasFlag(512)) {
                return true;
            }
            if (d >= 4) {
                return true;
            }
        }
        return false;
    }
}
