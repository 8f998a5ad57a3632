package com.zennolia.xsrmservice.control;

/** Control over a running recording; finish ends it and keeps what was recorded. */
public interface RecorderControl {
    void finish();
}
