/*
 * Builds static lookup tables from the shared entries list: indexByName maps each Binding label to
 * its list position, and shapesByIndex holds a fresh Spacer under key 0. Nothing is rebuilt while
 * entries is null.
 */
package com.zennolia.xsrmservice.render;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlyphRegistry {
	public static List<Binding> entries;
	public static Map<String, Integer> indexByName;
	public static Map<Integer, Spacer> shapesByIndex;

	public static void build() {
		if (entries == null)
			return;

		indexByName = new HashMap<String, Integer>();
		int count = entries.size();
		for (int i = 0; i < count; i ++) {
			Binding entry = entries.get(i);
			// When two entries share a label, the later index overwrites the earlier one.
			indexByName.put(entry.label, i);
		}

		shapesByIndex = new HashMap<Integer, Spacer>();
		Spacer shapeSpec = new Spacer();
		shapesByIndex.put(0, shapeSpec);
	}
}
