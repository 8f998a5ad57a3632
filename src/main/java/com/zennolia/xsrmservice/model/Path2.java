package com.zennolia.xsrmservice.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A run of grid cells, each one position and one feature after the last: a diagonal of the matching grid. Its
 * anchor is the first cell's feature index minus its position. Paths order longest first, then highest score.
 */
public class Path2 implements Comparable<Path2> {
    public List<NotePair> notes = new ArrayList<>();
    public int anchor;
    public int score;
    public int matchCount;
    public int mismatchCount;
    /** Cells whose frame fitted the path's pace. */
    public int gapCount;
    public int hitCount;
    public double totalDuration;
    public boolean skipped;
    /** its number in the aligner's order (segment.BeatGrouper) */
    public int index;

    /**
     * Orders paths by how far their anchor lies from the main diagonal (key 0), nearer first; ties by higher score.
     */
    public static class SortKeyComparator implements Comparator<Path2> {
        private final int key;

        public SortKeyComparator(int key) {
            this.key = key;
        }

        @Override
        public int compare(Path2 a, Path2 b) {
            if (key == 0) {
                int c = Integer.compare(Math.abs(a.anchor), Math.abs(b.anchor));
                if (c != 0)
                    return c;
            }
            return Integer.compare(b.score, a.score);
        }
    }

    public void addNote(NotePair note) {
        if (notes.isEmpty())
            anchor = note.featureIndex - note.position;
        notes.add(note);
    }

    public NotePair start() {
        return notes.isEmpty() ? null : notes.get(0);
    }

    public NotePair end() {
        return notes.isEmpty() ? null : notes.get(notes.size() - 1);
    }

    /** Cells among the first (or last) n whose readings did not match their kind. */
    public int weightFrom(int n, boolean fromStart) {
        int count = 0;
        for (NotePair note : range(n, fromStart)) {
            int ms = 0;
            if (note.primaryReading != null && note.primaryReading.count == 0)
                ms = 2;
            if (note.secondaryReading != null && note.secondaryReading.count == 0)
                ms++;
            if (ms != note.kind)
                count++;
        }
        return count;
    }

    /** Cells among the first (or last) n whose frame did not fit the pace. */
    public int hitsFrom(int n, boolean fromStart) {
        int count = 0;
        for (NotePair note : range(n, fromStart)) {
            if (!note.isMatched())
                count++;
        }
        return count;
    }

    private List<NotePair> range(int n, boolean fromStart) {
        int size = notes.size();
        n = Math.max(0, Math.min(n, size));
        return fromStart ? notes.subList(0, n) : notes.subList(size - n, size);
    }

    /** Whether the path spans the grid position. */
    public boolean matchesOffset(int position) {
        NotePair first = start();
        NotePair last = end();
        return first != null && first.position <= position && position <= last.position;
    }

    /** Mean score of the cells, 0 when empty. */
    public double averageScore() {
        if (notes.isEmpty())
            return 0;
        double sum = 0;
        for (NotePair note : notes)
            sum += note.score();
        return sum / notes.size();
    }

    @Override
    public int compareTo(Path2 other) {
        int c = Integer.compare(other.notes.size(), notes.size());
        return c != 0 ? c : Integer.compare(other.score, score);
    }
}
