package com.zennolia.xsrmservice.engine;

/** Recognition settings the practice views set; handFilter is the hand mode whose notes count. */
public class RecognizeConfig {
    public static int handFilter;
}
