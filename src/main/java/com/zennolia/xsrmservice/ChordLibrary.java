/*
 * Shared chord types built with double-brace initializers, each pairing an interval string with a
 * suffix. The fields are public, static and non-final, so reassigning or mutating one changes it
 * for every user.
 */
package com.zennolia.xsrmservice;

public class ChordLibrary {
    public static ChordType dominantSeventh = new ChordType() {{
        intervals = "433";
        suffix = "7";
    }};

    public static ChordType majorSeventh = new ChordType() {{
        intervals = "434";
        suffix = "maj7";
    }};

    public static ChordType minorSeventh = new ChordType() {{
        intervals = "343";
        suffix = "m7";
    }};

    public static ChordType major = new ChordType() {{
        intervals = "43";
        suffix = "";
    }};

    public static ChordType minor = new ChordType() {{
        intervals = "34";
        suffix = "m";
    }};
}
