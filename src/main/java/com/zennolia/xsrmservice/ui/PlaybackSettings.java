/*
 * Plain playback settings holder: unpaused, auto-scroll on, zero offset, maxValue 50.
 */
package com.zennolia.xsrmservice.ui;

public class PlaybackSettings {

	public int index;
	public boolean paused = false;
	public boolean autoScroll = true;
	public double offset = 0.0;
	public double maxValue = 50;
}
