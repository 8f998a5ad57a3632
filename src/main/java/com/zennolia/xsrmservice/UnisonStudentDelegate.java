package com.zennolia.xsrmservice;

/**
 * Delegate for student in unison practice
 */
public interface UnisonStudentDelegate {
    // Time left for the current call.
    default void setCallTimeLeft(String timeText) {}
}
