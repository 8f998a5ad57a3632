/*
 * Callback pair notified when an AudioChunk result is added or removed.
 */
package com.zennolia.xsrmservice;

import com.zennolia.xsrmservice.model.AudioChunk;

public interface ResultListener {
	void onResultAdded(AudioChunk audioChunk);
	void onResultRemoved(AudioChunk audioChunk);
}
