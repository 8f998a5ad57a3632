package com.zennolia.xsrmservice.ui;

/**
 * Three ViewConfig slots per index, created up front so none is null.
 */
public class TaskStats {
	public int index;
	public ViewConfig primary = new ViewConfig();
	public ViewConfig secondary = new ViewConfig();
	public ViewConfig tertiary = new ViewConfig();
}
