package com.zennolia.xsrmservice.nn;

import java.nio.ByteBuffer;
import java.util.Map;

/*
 * Stand-in for the note-onset model runner (a TensorFlow-Lite interpreter under another name,
 * built from a model the SDK assembles out of asset files the first commit does not hold; the
 * interpreter's native part cannot load on this host either). Without the model it finds no
 * notes: every run leaves the output arrays zero, so PitchProcessor reports no onsets from it.
 */
public class Listener {
    private boolean closed;

    public Listener(ByteBuffer model, Object options) {
    }

    /** Runs the model on inputs; outputs maps output index to the array it fills. */
    public void onFrame(Object[] inputs, Map<Integer, Object> outputs) {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        for (Object out : outputs.values()) {
            if (out instanceof float[][]) {
                for (float[] row : (float[][]) out) {
                    java.util.Arrays.fill(row, 0f);
                }
            }
        }
    }

    public void close() {
        closed = true;
    }
}
