package com.zennolia.xsrmservice;

/**
 * One step of a practice view's work (downloading, ready, error ...) for onPracticeStatus.
 */
public class XSPracticeStatus {
    public XSServiceEnums.PlayState type;
    public int value;
    public String message;
    public String debugMessage;
    public int book_id;
    public int piece_id;
}
