package com.zennolia.xsrmservice.json;

import java.util.List;

/**
 * A chord of a piece's JSON notes (PieceInfoJson.tr, by staff): its beat from the start, its length in beats, its
 * keys (MIDI numbers) and its system (0 when not given).
 */
public class ChordSet1Json {
    public double b;
    public double l;
    public List<Integer> n;
    public int s;
}
