package com.zennolia.xsrmservice;

/** Switches for behaviour that differs between builds of the SDK; both are off by default. */
public class Features {
    /** end an echo or phrase practice by itself once playback and recognition are through */
    public static boolean autoFinish = false;
    /** treat every piano as electronic (MIDI input) */
    public static boolean forceElectronic = false;
}
