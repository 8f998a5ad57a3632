package com.zennolia.xsrmservice.model;

/**
 * An audio file the player has loaded (handed to PlayerListener.onAudioFile; no member is read yet).
 */
public class AudioFileInfo {
}
