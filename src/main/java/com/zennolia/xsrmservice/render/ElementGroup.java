/*
 * Holds a list of elements without duplicates and applies batch flag and state changes to it. The
 * state value and flag 8 spread along getNext chains and from getParent links, and changed ids can
 * be collected in a set. typeId 12 elements carry the extra flags 4096 and 8192, which are set by
 * state or cleared together. The boolean results report whether any element matched.
 */
package com.zennolia.xsrmservice.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ElementGroup {
    /**
     * Kept free of duplicates by addElement through List.contains.
     */
    public List<Element> elements = new ArrayList<Element>();
    public int lastIndex;

    public ElementGroup() {
        this.lastIndex = -1;
    }

    /**
     * Each source is compared with every element in its getNext chain, not just the next one. A
     * differing flag 8 copies both the flag and the state; matching set flags with a different
     * state copy the state only; two unset flags change nothing. Every changed id goes into set
     * when one is given.
     */
    public void propagateState(Set<Integer> set) {
        int size = this.elements.size();
        int i = 0;
        while (i < size) {
            Element source = this.elements.get(i);
            Element next = source.getNext();
            while (next != null) {
                if (next.isFlag8() != source.isFlag8()) {
                    next.state = source.state;
                    next.setFlag8(source.isFlag8());
                    if (set == null) {
                        next = next.getNext();
                        continue;
                    }
                    set.add(next.id);
                    next = next.getNext();
                    continue;
                }
                if (!next.isFlag8() || !source.isFlag8() || next.state == source.state) {
                    next = next.getNext();
                    continue;
                }
                next.state = source.state;
                if (set == null) {
                    next = next.getNext();
                    continue;
                }
                set.add(next.id);
                next = next.getNext();
            }
            ++i;
        }
    }

    /**
     * Single pass, so a child whose parent is still unflagged takes the parent's current state.
     * Returns true if any element was updated.
     */
    public boolean propagateParents() {
        int count = this.elements.size();
        boolean changed = false;
        int i = 0;
        while (i < count) {
            Element element = this.elements.get(i);
            if (element.getParent() != null && !element.isFlag8()) {
                element.state = element.getParent().state;
                element.setFlag8(true);
                changed = true;
            }
            ++i;
        }
        return changed;
    }

    /**
     * Clearing flag 8 also clears 4096 and 8192. Returns true whenever a typeId 12 element exists,
     * even if its values were already equal.
     */
    public boolean setFlagByType12(boolean flag, int state) {
        int count = this.elements.size();
        boolean changed = false;
        int i = 0;
        while (i < count) {
            Element element = this.elements.get(i);
            if (element.typeId == 12) {
                element.state = state;
                element.setFlag8(flag);
                if (!flag) {
                    element.setFlag4096(false);
                    element.setFlag8192(false);
                }
                changed = true;
            }
            ++i;
        }
        return changed;
    }

    public void resetAll() {
        int count = this.elements.size();
        int i = 0;
        while (i < count) {
            Element element = this.elements.get(i);
            element.reset();
            ++i;
        }
    }

    /**
     * Adds to the given bounds without resetting them, and skips elements moved by moveTo (flag
     * 2).
     */
    public void unionBounds(Bounds bounds) {
        int count = this.elements.size();
        int i = 0;
        while (i < count) {
            Element element = this.elements.get(i);
            if (!element.isFlag2()) {
                bounds.unionBounds(element.bounds);
            }
            ++i;
        }
    }

    public void addElement(Element element) {
        if (!this.elements.contains(element)) {
            this.elements.add(element);
        }
    }

    /**
     * Despite the name, sets flag 8192 on typeId 12 elements that have flag 8 and the given state.
     */
    public boolean setFlag128ByState(int state, boolean flag) {
        int count = this.elements.size();
        boolean changed = false;
        int i = 0;
        while (i < count) {
            Element element = this.elements.get(i);
            if (element.typeId == 12 && element.isFlag8() && element.state == state) {
                element.setFlag8192(flag);
                changed = true;
            }
            ++i;
        }
        return changed;
    }

    /**
     * Same matching as setFlag128ByState, but sets flag 4096.
     */
    public boolean setFlag4096ByState(int state, boolean flag) {
        int count = this.elements.size();
        boolean changed = false;
        int i = 0;
        while (i < count) {
            Element element = this.elements.get(i);
            if (element.typeId == 12 && element.isFlag8() && element.state == state) {
                element.setFlag4096(flag);
                changed = true;
            }
            ++i;
        }
        return changed;
    }
}
