/*
 * Collects Path2 items; pointCount sums each added item's notes size, so adding to items directly
 * skips it.
 */
package com.zennolia.xsrmservice.segment;

import com.zennolia.xsrmservice.model.Path2;

import java.util.ArrayList;
import java.util.List;

public class Cluster 
{
	public List<Path2> items = new ArrayList<Path2>();
	public int pointCount = 0;
	
	public void add(Path2 dot)
	{
		items.add(dot);
		pointCount += dot.notes.size();
	}
}
