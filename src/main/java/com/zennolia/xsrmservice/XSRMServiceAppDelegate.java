/*
 * Optional app callbacks for recordings, unison playback starts and MIDI input attach or detach,
 * each with an empty default.
 */
package com.zennolia.xsrmservice;

public interface XSRMServiceAppDelegate {

    default void onRecordingReady(long start_ms, String recording, String note_track) {}

    default void startPlayInUnison(int subsection, int phrase_id, int start_time) {}

    default void onMidiInputDeviceAttached() {}

    default void onMidiInputDeviceDetached() {}
}
