package com.zennolia.xsrmservice.segment;

import com.zennolia.xsrmservice.Matrix2;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.Path2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Aligns a whole recording with the score for regrouping: every frame is pushed through one Matrix2 over the
 * criteria of the hand, and the paths it keeps (diagonal runs of matched cells) are the alignment, ordered by the
 * x of their start (SegmentComparator) and numbered in that order (Path2.index).
 */
public class BeatGrouper {
    private final List<Criteria> notes;
    private final List<Frame> frames;
    private final int hand;
    private List<Path2> paths = new ArrayList<>();

    public BeatGrouper(List<Criteria> notes, List<Frame> frames, int hand) {
        this.notes = notes;
        this.frames = frames;
        this.hand = hand;
    }

    /** Runs the alignment; false when no path was found. */
    public boolean align() {
        Matrix2 matrix = new Matrix2(notes, hand);
        for (int i = 0; i < frames.size(); i++) {
            matrix.pushFrame(frames.get(i), i);
        }
        paths = new ArrayList<>(matrix.getPaths());
        Collections.sort(paths, new SegmentComparator(this));
        for (int i = 0; i < paths.size(); i++) {
            paths.get(i).index = i;
        }
        return !paths.isEmpty();
    }

    public List<Path2> getPaths() {
        return paths;
    }

    /**
     * Groups paths that follow the same alignment (the same anchor: feature index minus position); a cluster
     * weighs the cells of its paths.
     */
    public static List<Cluster> cluster(List<Path2> paths) {
        List<Cluster> clusters = new ArrayList<>();
        for (Path2 path : paths) {
            Cluster target = null;
            for (Cluster c : clusters) {
                if (c.items.get(0).anchor == path.anchor) {
                    target = c;
                    break;
                }
            }
            if (target == null) {
                target = new Cluster();
                clusters.add(target);
            }
            target.add(path);
        }
        return clusters;
    }
}
