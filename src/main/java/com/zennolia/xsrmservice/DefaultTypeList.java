/*
 * Holds a shared, mutable list of five ChordLibrary chord types in fixed order, filled by an
 * instance initializer.
 */
package com.zennolia.xsrmservice;

import java.util.ArrayList;
import java.util.List;

public class DefaultTypeList {
	public static List<ChordType> defaultTypes = new ArrayList<ChordType>() {
		{
			add(ChordLibrary.dominantSeventh);
			add(ChordLibrary.majorSeventh);
			add(ChordLibrary.minorSeventh);
			add(ChordLibrary.major);
			add(ChordLibrary.minor);
		}
	};
}
