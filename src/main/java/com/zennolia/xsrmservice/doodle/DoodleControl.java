package com.zennolia.xsrmservice.doodle;

/**
 * The name ScoreView gives its DoodleDrawingControl.
 */
public class DoodleControl extends DoodleDrawingControl {
}
