package com.zennolia.xsrmservice.segment;

import com.zennolia.xsrmservice.model.NotePair;
import com.zennolia.xsrmservice.model.Path2;

import java.util.Comparator;

/**
 * Orders paths by the x of their start point, then by their number of points.
 */
class SegmentComparator implements Comparator
{
	/**
	 * The segmenter argument is not used.
	 */
	SegmentComparator(BeatGrouper segmenter)
	{
	}

	@Override
	public int compare(Object arg0, Object arg1) 
	{
		Path2 o1 = (Path2)arg0, o2 = (Path2)arg1;
		NotePair p1 = o1.start(), p2 = o2.start();
		if(p1.featureIndex != p2.featureIndex)
		{
			// Ascending by start x; on equal x, the path with fewer points comes first.
			return p1.featureIndex - p2.featureIndex;
		}
		else
		{
			return o1.notes.size() - o2.notes.size();
		}
	}
}
