/*
 * Holds an SVG path as move, line and cubic commands whose points are in score coordinates, and
 * draws it on an Android Canvas. Every change to the points (addCommand, build, translate,
 * transformBy, adjustRange) keeps the bounds box in step with them. Draw maps the points through a
 * matrix only for that call and leaves the stored ones as they are. Clone copies every command
 * point.
 */
package com.zennolia.xsrmservice.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * An SVG path: move, line and cubic commands. Its bounds hold every command point, control points
 * included.
 */
public class PathSegment extends VectorNode {
    public List<PathCommand> commands = new ArrayList<>();
    private final Path path = new Path();

    public PathSegment() {
        // Type 1 marks a path; CurveSegment uses 2.
        type = 1;
    }

    public void addCommand(PathCommand command) {
        // Control points go into the bounds too, so the box can be larger than the curve that is
        // drawn.
        for (Point2 p : command.points) {
            bounds.extend(p.x, p.y);
        }
        commands.add(command);
    }

    /** Fills dst with src's commands mapped through matrix; dst keeps its fill type. */
    public static void build(PathSegment dst, PathSegment src, AffineMatrix matrix) {
        for (int i = 0; i < src.commands.size(); i++) {
            PathCommand from = src.commands.get(i);
            // The command type is turned back into its letter, because the constructor takes a
            // letter and sizes the points array from it.
            PathCommand to = new PathCommand(from.type == 2 ? "C" : from.type == 1 ? "L" : "M");
            for (int j = 0; j < from.points.length; j++) {
                to.points[j] = matrix.transform(from.points[j]);
            }
            // Going through addCommand makes dst's bounds grow with each new command, which is
            // added after any commands dst already has.
            dst.addCommand(to);
        }
    }

    /**
     * Shrinks a path stretched over targetLeft..targetRight back towards the one edge it touches:
     * that end stays and the other end moves to anchorX, the points in between scaled to match.
     */
    public void adjustRange(double anchorX, double targetLeft, double targetRight) {
        double left = bounds.left;
        double right = bounds.right;
        // A zero width would divide by zero in the scale below.
        if (right == left) {
            return;
        }
        // Example: bounds 10..50 with targets 0..50 keep the right end (0 < 10). With anchorX 30
        // the scale is (50-30)/(50-10) = 0.5, so x 10 moves to 30, 30 to 40 and 50 stays at 50. A
        // tie keeps the left end.
        boolean keepRight = Math.abs(right - targetRight) < Math.abs(left - targetLeft);
        double newLeft = keepRight ? anchorX : left;
        double newRight = keepRight ? right : anchorX;
        double scale = (newRight - newLeft) / (right - left);
        bounds.reset();
        for (PathCommand command : commands) {
            for (Point2 p : command.points) {
                // Only x is rescaled; y values are kept.
                p.x = newLeft + (p.x - left) * scale;
                bounds.extend(p.x, p.y);
            }
        }
    }

    /** The point the path starts at (its first move). */
    public Point2 startPoint() {
        // This assumes the first command is a move, and it throws on an empty command list.
        return commands.get(0).points[0];
    }

    /** Where the first drawn command ends. */
    public Point2 endPoint() {
        // This is the last point of the second command, the end point of a cubic or a line, so the
        // path needs at least two commands.
        Point2[] points = commands.get(1).points;
        return points[points.length - 1];
    }

    @Override
    public void translate(double deltaX) {
        super.translate(deltaX);
        for (PathCommand command : commands) {
            for (Point2 p : command.points) {
                p.x += deltaX;
            }
        }
    }

    @Override
    public void transformBy(AffineMatrix matrix) {
        bounds.reset();
        for (PathCommand command : commands) {
            for (int j = 0; j < command.points.length; j++) {
                command.points[j] = matrix.transform(command.points[j]);
                bounds.extend(command.points[j].x, command.points[j].y);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, AffineMatrix matrix) {
        path.reset();
        // fillType comes from the parent class and sets the winding rule for this draw.
        path.setFillType(fillType);
        for (PathCommand command : commands) {
            Point2[] p = command.points;
            if (command.type == 2) {
                path.cubicTo((float) matrix.mapX(p[0].x, p[0].y), (float) matrix.mapY(p[0].x, p[0].y),
                        (float) matrix.mapX(p[1].x, p[1].y), (float) matrix.mapY(p[1].x, p[1].y),
                        (float) matrix.mapX(p[2].x, p[2].y), (float) matrix.mapY(p[2].x, p[2].y));
            } else if (command.type == 1) {
                path.lineTo((float) matrix.mapX(p[0].x, p[0].y), (float) matrix.mapY(p[0].x, p[0].y));
            } else {
                path.moveTo((float) matrix.mapX(p[0].x, p[0].y), (float) matrix.mapY(p[0].x, p[0].y));
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        PathSegment copy = (PathSegment) super.clone();
        // Fresh commands and points let the copy be moved or transformed without touching this
        // path.
        copy.commands = new ArrayList<>();
        for (PathCommand command : commands) {
            PathCommand c = new PathCommand(command.type == 2 ? "C" : command.type == 1 ? "L" : "M");
            for (int j = 0; j < c.points.length; j++) {
                c.points[j] = new Point2(command.points[j].x, command.points[j].y);
            }
            copy.commands.add(c);
        }
        return copy;
    }
}
