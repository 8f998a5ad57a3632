package com.zennolia.xsrmservice;

/** What a practice session is to the parts it drives (phrase tracker, queues); they call it back. */
public interface PracticeCallback {
}
