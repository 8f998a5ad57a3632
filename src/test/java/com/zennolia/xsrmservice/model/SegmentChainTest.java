package com.zennolia.xsrmservice.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A chain of matched diagonals keeps its bounds and averages the cell weights it covers once. */
public class SegmentChainTest {

    private static Path2 path(int feature, int position, int... weights) {
        Path2 path = new Path2();
        for (int i = 0; i < weights.length; i++) {
            NotePair cell = new NotePair();
            cell.featureIndex = feature + i;
            cell.position = position + i;
            cell.weight = weights[i];
            path.addNote(cell);
            path.score += weights[i];
        }
        return path;
    }

    @Test
    public void boundsAndTotalsFollowTheStrokes() {
        SegmentChain chain = new SegmentChain();
        chain.appendStroke(path(2, 5, 80, 90));
        chain.prependStroke(path(0, 1, 60));
        assertEquals(230, chain.totalWeight);
        assertEquals(3, chain.totalCount);
        assertEquals(4, chain.getWidth());   // features 0..3
        assertEquals(6, chain.getHeight());  // positions 1..6
    }

    @Test
    public void averageCountsEachCellOnce() {
        SegmentChain chain = new SegmentChain();
        chain.appendStroke(path(0, 0, 50, 70));
        chain.appendStroke(path(2, 3, 90, 100));
        assertEquals((50 + 70 + 90 + 100) / 4.0, chain.averageWeight(), 1e-9);
    }

    @Test
    public void aCellOutweighedByTheOverlapIsLeftOut() {
        // the second stroke starts on the first one's last feature (2), one diagonal lower; the first stroke's
        // cell there (30) outweighs the second's (20), so the second stroke counts from its next cell on
        SegmentChain chain = new SegmentChain();
        chain.appendStroke(path(0, 0, 10, 20, 30));
        chain.appendStroke(path(2, 4, 20, 50));
        assertEquals((10 + 20 + 30 + 50) / 4.0, chain.averageWeight(), 1e-9);
    }

    @Test
    public void aCellOutweighedByTheOverlapIsLeftOutOnAHigherDiagonal() {
        // the second stroke starts on the first one's last position (2), on a higher diagonal; the first stroke's
        // cell there (30) outweighs the second's (20), so the second stroke counts from its next cell on
        SegmentChain chain = new SegmentChain();
        chain.appendStroke(path(0, 0, 10, 20, 30));
        chain.appendStroke(path(4, 2, 20, 50));
        assertEquals((10 + 20 + 30 + 50) / 4.0, chain.averageWeight(), 1e-9);
    }
}
