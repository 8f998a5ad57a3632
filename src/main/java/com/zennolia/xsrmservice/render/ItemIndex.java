/*
 * Holds element lists plus linear searches over them by horizontal position. findNextAfter scans a
 * list from the front for an element whose left edge lies past a position, and findPrevBefore
 * scans from the back for one whose right edge lies before it. A flagCount of -1 disables the flag
 * filter; otherwise next needs a higher flagCount and prev a lower one.
 */
package com.zennolia.xsrmservice.render;

import java.util.ArrayList;
import java.util.List;

public class ItemIndex {

    List<Element> itemsByStart;

    List<Element> itemsByEnd;

    public List<Element> items;

    public ItemIndex() {
        super();
        this.items = new ArrayList<>();
        this.itemsByStart = new ArrayList<>();
        this.itemsByEnd = new ArrayList<>();
    }

    protected Element findNextAfter(double startPosition, int flagCount, List<Element> list) {
        int i = 0;
        int size = list.size();
        Element element;
        if (flagCount != -1) {
            for (; i < size; ++i) {
                element = list.get(i);
                Bounds r = element.bounds;
                // Comparisons are strict, so an element starting exactly at startPosition is
                // passed over. The first match in list order wins, which is the nearest only when
                // the list is sorted by position.
                if (element.flagCount > flagCount && r.left > startPosition) {
                    return element;
                }

            }
        } else
            for (; i < size; ++i) {
                element = list.get(i);
                if (element.bounds.left > startPosition) {
                    return element;
                }
            }

        return null;
    }

    protected Element findPrevBefore(double endPosition, int flagCount, List<Element> list) {
        int i = list.size() - 1;
        Element element;
        if (flagCount == -1)
            for (; i >= 0; --i) {
                element = list.get(i);
                if (element.bounds.right < endPosition) {
                    return element;
                }
            }
        else
            for (; i >= 0; --i) {
                element = list.get(i);
                Bounds r = element.bounds;
                if (element.flagCount < flagCount && r.right < endPosition) {
                    return element;
                }
            }

        return null;
    }
}
