package com.zennolia.xsrmservice.segment2;

/** Playback time that stands still while paused: elapsed ms since start, less the pauses. */
public class PlaybackClock {
    private long startedAt = System.currentTimeMillis();
    private long pausedAt;
    private long pausedTotal;

    public void pause() {
        if (pausedAt == 0L) {
            pausedAt = System.currentTimeMillis();
        }
    }

    public void resume() {
        if (pausedAt != 0L) {
            pausedTotal += System.currentTimeMillis() - pausedAt;
            pausedAt = 0L;
        }
    }

    public long elapsed() {
        long now = pausedAt != 0L ? pausedAt : System.currentTimeMillis();
        return now - startedAt - pausedTotal;
    }
}
