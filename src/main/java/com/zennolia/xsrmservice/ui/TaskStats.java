package com.zennolia.xsrmservice.ui;

/**
 * The hand-mode popup's icons (left, right, both hands), created up front so none is null, and
 * its text colour.
 */
public class TaskStats {
	public int index;
	public ViewConfig leftIcon = new ViewConfig();
	public ViewConfig rightIcon = new ViewConfig();
	public ViewConfig bothIcon = new ViewConfig();
	public int textColor;
}
