package com.zennolia.xsrmservice.report;

/**
 * A mark BeatMatcher collects for each matched note with bounds (no member is read yet).
 */
public class ReportMark {
}
