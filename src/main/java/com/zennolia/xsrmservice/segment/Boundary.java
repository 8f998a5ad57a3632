/*
 * Marks a note index range with a level that SegmentUtils.detectBoxes compares.
 */
package com.zennolia.xsrmservice.segment;

public class Boundary
{
	public int index;
	public int endIndex;
	public int level = 0;
	public int width = 0;
	public int height = 0;;
	@Override
	public String toString() 
	{
		return super.toString();
	}
}
