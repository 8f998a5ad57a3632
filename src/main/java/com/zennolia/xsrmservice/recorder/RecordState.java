/*
 * Holds an instrument mode and four status flags, each starting false.
 */
package com.zennolia.xsrmservice.recorder;

import com.zennolia.xsrmservice.XSServiceEnums;

public class RecordState
{
	public XSServiceEnums.InstrumentType mode;
	public boolean active = false;
	public boolean paused = false;
	public boolean finished = false;
	public boolean failed = false;
}
