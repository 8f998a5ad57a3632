package com.zennolia.xsrmservice.playback;

/** Receives a practice view's local playback events. */
public interface LocalPlaybackListener {
}
