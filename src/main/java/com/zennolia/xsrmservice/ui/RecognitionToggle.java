package com.zennolia.xsrmservice.ui;

/**
 * The recognition on/off switch PracticeView keeps in recogToggle beside its other tool-bar icon
 * states. No page reads or sets it yet, so it holds nothing.
 */
public class RecognitionToggle {
}
