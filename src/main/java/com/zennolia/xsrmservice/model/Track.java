/*
 * A flag-carrying note record that maps names to ElementGroups and answers questions over all
 * their elements: whether any has a parent or a left link, which distinct Series they link to, a
 * score over removable bundles, and a vertical level averaged from link bounds. Several setters
 * walk the same map, delegate a flag change to each group and report whether anything changed.
 * mergeFrom folds another Track in by filling unset fields, joining tag lists and merging groups
 * by name. applyResult derives a size from a type-12 element and writes it into the shared
 * Defaults.defaultSize.
 */
package com.zennolia.xsrmservice.model;

import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.base.FlagHolder;
import com.zennolia.xsrmservice.render.Bundle2;
import com.zennolia.xsrmservice.render.Defaults;
import com.zennolia.xsrmservice.render.Element;
import com.zennolia.xsrmservice.render.ElementGroup;
import com.zennolia.xsrmservice.render.Measure;
import com.zennolia.xsrmservice.render.Series;
import com.zennolia.xsrmservice.render.SplineSeries;
import com.zennolia.xsrmservice.render.Theory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Track extends FlagHolder {
    /** Lines the note's names take written out (one a name in tags, "|" between them), 0 without tags: the solo and phrase pages keep 9 units a line before a measure's first note. */
    public double getExtent() { return tags == null ? 0 : tags.split("\\|").length; }
    /** A new note range starts at this note (ScoreView's ranges); the tail the last range holds after its last note, and that tail's length in quarter notes. */
    public boolean startsRange;
    public Element tail;
    public double tailLength;
    /** Chosen on the score board (its first chosen note is looked up as the board lays out). */
    public boolean selected;
    public boolean isSelected() { return selected; }
    /**
     * Both are -1 when unset; mergeFrom copies the source's values only into -1, and levelKey and
     * modeKey join them.
     */
    public int startIndex;
    public int endIndex;
    /**
     * -1 from the no-argument constructor; the full constructor starts it at endIndex.
     */
    public int focusIndex = -1;
    /**
     * Set by updateAverage to the truncated mean of link bound centres; mergeFrom treats 0 as
     * unset.
     */
    public int baseLevel;
    public int offset;
    /**
     * -1 when unset; mergeFrom takes the source's groupId and head together, and only when that id
     * is positive.
     */
    public int groupId;
    public Element head;

    /**
     * mergeFrom ignores any source whose score is 0 and fills this score only while it is still 0.
     */
    public double score;
    /**
     * Above 3.0 it raises maxScore's extra term to 2 and shrinks applyResult's span; mergeFrom
     * keeps the smallest non-zero weight.
     */
    public double weight;
    public int level = -1;
    public long stamp;
    /**
     * Names separated by "|"; mergeFrom unions them, and applyResult does nothing when they are
     * null, empty or exactly "N".
     */
    public String tags;
    /**
     * -1 when unset; joined into modeKey as levelKey joins level.
     */
    public int mode = -1;
    public double total;
    public int index = -1;
    /**
     * Every element query and flag setter walks this map, so any first-found result follows
     * HashMap iteration order.
     */
    public Map<String, ElementGroup> itemsByName;
    public Map<String, ElementGroup> extrasByName;
    /**
     * Cleared at the start of updateAverage and set again only when it computes a level.
     */
    public boolean ready = true;
    /** As a phrase note (PhraseTracker): played length and step to the next note in ticks (480 a quarter note), its
     * item, scale degree and group. */
    public double length;
    public double stepLength;
    public int item;
    public int degree;
    public int group;

    /**
     * Tags stay null and flags 0; both name maps start empty.
     */
    public Track() {
        startIndex = -1;
        endIndex = -1;
        baseLevel = 0;
        offset = 0;
        groupId = -1;
        head = null;
        score = 0;
        weight = 0;
        level = -1;
        mode = -1;
        index = -1;

        itemsByName = new HashMap<>();
        extrasByName = new HashMap<>();
    }

    public Track(
            int startIndex,
            int endIndex,
            int baseLevel,
            int offset,
            int groupId,
            String tags,
            double score,
            double weight,
            int flags
    ) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.baseLevel = baseLevel;
        this.offset = offset;
        this.groupId = groupId;
        this.tags = tags;
        this.score = score;
        this.weight = weight;
        this.flags = flags;
        // Quarter notes become ticks: score 0.5 gives a length of 240, weight 1 a step of 480.
        this.length = score * 480.0;
        this.stepLength = weight * 480.0;

        this.focusIndex = endIndex;

        // level, mode and index keep their field initialisers of -1.
        itemsByName = new HashMap<>();
        extrasByName = new HashMap<>();
    }

    /**
     * True at the first element found with a parent; an empty map gives false.
     */
    public boolean hasAnyHead() {
        Iterator<Map.Entry<String, ElementGroup>> it = itemsByName.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry<String, ElementGroup> entry = it.next();
            ElementGroup no = entry.getValue();
            for (int i = 0, l = no.elements.size(); i < l; i++) {
                Element e = no.elements.get(i);
                if (e.getParent() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An element counts only when its left link exists and carries a series.
     */
    public boolean hasAnyLink() {
        Iterator<Map.Entry<String, ElementGroup>> it = itemsByName.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ElementGroup> entry = it.next();
            ElementGroup no = entry.getValue();
            for (int i = 0, l = no.elements.size(); i < l; i++) {
                Element e = no.elements.get(i);
                if (e.leftLink != null && e.leftLink.series != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Passes the same id set to each group's propagateState, in map order.
     */
    public void filterBy(Set<Integer> nIds) {
        Iterator<Map.Entry<String, ElementGroup>> it = itemsByName.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ElementGroup> entry = it.next();
            ElementGroup element = entry.getValue();
            element.propagateState(nIds);
        }
    }

    /**
     * Returns each series once, distinct by the set's equality, in the order first reached; the
     * set does the membership test while the list keeps the order.
     */
    public List<Series> collectLinks() {

        List<Series> result = new ArrayList<>();
        Set<Series> added = new HashSet<Series>();
        Iterator<Map.Entry<String, ElementGroup>> it = itemsByName.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, ElementGroup> entry = it.next();
            ElementGroup no = entry.getValue();
            for (int i = 0, l = no.elements.size(); i < l; i++) {
                Element e = no.elements.get(i);
                // Get the master link from the element
                Series link = (e.leftLink == null ? null : e.leftLink.series);
                if (link != null) {
                    // Ensure the master link is added only once
                    if (!added.contains(link)) {
                        added.add(link);
                        result.add(link);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the largest bundle score among linked series, or 0 when none is removable. A
     * removable series is cast to Bundle2, so it must be one.
     */
    public double maxScore() {
        double result = 0;
        List<Series> groups = collectLinks();

        for (int g = 0, gLen = groups.size(); g < gLen; g++) {
            Series group = groups.get(g);
            double score = 0;
            if (group.isRemovable()) {

                Bundle2 bundle = (Bundle2) group;

                double baseScore = 0;
                for (int j = 0, jLen = bundle.members.size(); j < jLen; j++) {

                    Element element = bundle.members.get(j);

                    // The base score is 1 when any member has flag32, otherwise 0.
                    if (element.isFlag32()) {
                        baseScore = 1;
                        break;
                    }
                }

                double extraScore = 0;
                if (bundle.extraMembers.size() > 0) {

                    // Weight above 3.0 takes priority over flag bit 1; with neither, the extra
                    // term counts only flag32 extras from 0.
                    if (this.weight > 3.0) {
                        extraScore = 2;
                    } else if ((this.flags & 1) != 0) {
                        extraScore = 1;
                    }

                    for (int i = 0, l = bundle.extraMembers.size(); i < l; i++) {

                        Element element = bundle.extraMembers.get(i);

                        if (element.isFlag32()) {
                            extraScore++;
                        }
                    }
                }

                // Example: a flag32 member gives base 1; on a track of weight 4, two extras with
                // one flag32 give 2 + 1 = 3, so the bundle scores 3.
                score = extraScore > baseScore ? extraScore : baseScore;
            }
            if (score > result) {
                result = score;
            }
        }
        return result;
    }

    /**
     * A single pass that copies state and flag8 from each element's parent when their flag8
     * differs; an element is compared with its parent's flag8 as it stands when the element is
     * reached.
     */
    public boolean relinkNodes() {

        Iterator<Map.Entry<String, ElementGroup>> it = itemsByName.entrySet().iterator();
        boolean changes = false;

        while (it.hasNext()) {

            Map.Entry<String, ElementGroup> entry = it.next();
            ElementGroup no = entry.getValue();

            for (int i = 0, l = no.elements.size(); i < l; i++) {
                Element e = no.elements.get(i);

                Element parent = e.getParent();
                if (parent != null && e.isFlag8() != parent.isFlag8()) {
                    // state is copied only alongside a flag8 difference; a different state with
                    // equal flag8 is left alone.
                    e.state = parent.state;
                    e.setFlag8(parent.isFlag8());
                    changes = true;
                }
            }
        }
        return changes;
    }

    public void updateAverage() {
        double baseLevelAvg = 0, baseLevelAltAvg = 0;
        Set<Series> added = new HashSet<Series>();
        Set<Series> altAdded = new HashSet<Series>();

        // Cleared first, so the early return below leaves the track not ready.
        this.ready = false;

        Iterator<Map.Entry<String, ElementGroup>> it = itemsByName.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry<String, ElementGroup> entry = it.next();
            ElementGroup no = entry.getValue();

            for (int i = 0, l = no.elements.size(); i < l; i++) {
                Element e = no.elements.get(i);

                // Elements with flag64, and type-12 elements with flag1024, take no part in either
                // average.
                if ((e.isFlag64() || (e.typeId == 12 && e.isFlag1024()))) {
                    continue;
                }

                Series link;
                // A type-11 element must have a left link whose series is a Bundle2, since its
                // members are read without a check.
                if (e.typeId == 11) {
                    // Get the master link from the element
                    link = (e.leftLink == null ? null : e.leftLink.series);
                    boolean hasReversedBase = false;
                    List<Element> members = ((Bundle2) link).members;
                    for (int j = 0, sz = members.size(); j < sz; j++) {
                        Element m = members.get(j);
                        if (m.isFlag1024()) {
                            hasReversedBase = true;
                            break;
                        }
                    }

                    // A bundle with any flag1024 member keeps this element out of both averages.
                    if (hasReversedBase) {
                        continue;
                    }

                    link = (e.leftLink == null ? null : e.leftLink.series);
                } else {
                    // Get the master link from the element
                    link = (e.leftLink == null ? null : e.leftLink.series);
                }

                // Each link enters each average once.
                if (link != null && !added.contains(link)) {

                    // A link whose bounds are unset is not recorded, so a later element sharing it
                    // checks it again.
                    if (!link.dirtyBounds.isSet()) {
                        continue;
                    }

                    // A pending type-17 element sends its link to the alternate sum, which
                    // altAdded keeps to once per link; such a link stays out of added and can
                    // still enter the main sum through another element.
                    if (e.typeId == 17 && ((SplineSeries) e).pending) {
                        if (altAdded.add(link)) baseLevelAltAvg += link.dirtyBounds.centerY();
                    } else {
                        baseLevelAvg += link.dirtyBounds.centerY();
                        added.add(link);
                    }
                }
            }
        }

        int linksSize = added.size();
        int altLinksSize = altAdded.size();

        // The main average is used whenever it has any link, the alternate one only otherwise;
        // centres 100 and 151 give (int) 125.5 = 125. With neither, baseLevel keeps its value and
        // ready stays false.
        if (linksSize > 0) {
            this.baseLevel = (int) (baseLevelAvg / linksSize);
        } else if (altLinksSize > 0) {
            this.baseLevel = (int) (baseLevelAltAvg / altLinksSize);
        } else {
            return;
        }

        this.ready = true;
    }

    /**
     * Every group is visited with no early exit; true when any group's setFlagByType12 reports a
     * change.
     */
    public boolean setFlagOnEach(boolean set, int flag) {
        boolean result = false;
        Iterator<Map.Entry<String, ElementGroup>> it = itemsByName.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ElementGroup> entry = it.next();
            ElementGroup no = entry.getValue();
            if (no.setFlagByType12(set, flag)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * As setFlagOnEach, but only for groups whose name maps through XSRMService.getResourceId to
     * an id in selectOIds.
     */
    public boolean setFlagOnKeys(boolean set, int flag, Set<Integer> selectOIds) {
        boolean result = false;
        Iterator<Map.Entry<String, ElementGroup>> it = itemsByName.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ElementGroup> entry = it.next();
            Integer oId = XSRMService.getResourceId(entry.getKey());

            if (selectOIds.contains(oId)) {
                ElementGroup no = entry.getValue();
                if (no.setFlagByType12(set, flag)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * The arguments come as flag then set, the reverse of setFlagOnEach; each group applies them
     * through setFlag128ByState.
     */
    public boolean setFlagOnAll(int flag, boolean set) {
        boolean result = false;
        Iterator<Map.Entry<String, ElementGroup>> it = itemsByName.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, ElementGroup> entry = it.next();
            ElementGroup element = entry.getValue();
            if (element.setFlag128ByState(flag, set)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * The same walk as setFlagOnAll, going through setFlag4096ByState.
     */
    public boolean applyFlagOnAll(int flag, boolean set) {
        boolean result = false;
        Iterator<Map.Entry<String, ElementGroup>> it = itemsByName.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ElementGroup> entry = it.next();
            ElementGroup element = entry.getValue();
            if (element.setFlag4096ByState(flag, set)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Both loops stop at the first type-12 element in map order, which gets flag16; false when no
     * group holds one.
     */
    public boolean setOwnFlag(boolean set) {
        Element root = null;
        Iterator<Map.Entry<String, ElementGroup>> it = itemsByName.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ElementGroup> entry = it.next();
            ElementGroup no = entry.getValue();
            for (int i = 0, s = no.elements.size(); i < s; i++) {
                Element e = no.elements.get(i);
                if (e.typeId == 12) {
                    root = e;
                    break;
                }
            }

            if (root != null) {
                break;
            }
        }

        if (root != null) {
            root.setFlag16(set);
            return true;
        }

        return false;
    }

    /**
     * Fields still at their unset values (-1, 0 or null) take the source's values, so this track's
     * own values win.
     */
    public void mergeFrom(Track track) {
        // A source with score 0 adds nothing, not even tags, groups or flag 8.
        if (track.score == 0) return;
        if (startIndex == -1) startIndex = track.startIndex;
        if (endIndex == -1) endIndex = track.endIndex;
        if (focusIndex == -1) focusIndex = track.focusIndex;
        if (baseLevel == 0) baseLevel = track.baseLevel;
        if (offset == 0) offset = track.offset;
        if (groupId == -1 && track.groupId > 0) {
            groupId = track.groupId;
            head = track.head;
        }

        // With tags already set here, the source's tags must be non-null to be split.
        if (tags == null) {
            tags = track.tags;
        } else {
            // Names already present are dropped: "a|b" merged with "b|c" gives "a|b|c". nSet is
            // not updated in the loop, so a source of "c|c" appends both.
            String[] ns = tags.split("\\|");
            Set<String> nSet = new HashSet<>();
            for (int i = 0; i < ns.length; i++) {
                nSet.add(ns[i]);
            }
            String[] nOs = track.tags.split("\\|");
            for (int i = 0; i < nOs.length; i++) {
                String tag = nOs[i];
                if (!nSet.contains(tag)) {
                    tags += "|" + tag;
                }
            }
        }

        if (score == 0) score = track.score;
        // Example: 2.0 here and 1.5 in the source gives 1.5, while a source weight of 0 never
        // replaces.
        if (weight == 0 || (track.weight != 0 && track.weight < weight)) weight = track.weight;
        if (level == -1) level = track.level;

        Iterator<Map.Entry<String, ElementGroup>> it = track.itemsByName.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, ElementGroup> entry = it.next();
            String name = entry.getKey();
            ElementGroup no = entry.getValue();
            ElementGroup tNo = itemsByName.get(name);
            // An unseen name takes the source's group object itself, so both tracks share it; a
            // known name receives each source element through addElement.
            if (tNo == null) {
                itemsByName.put(name, no);
            } else {
                for (int i = 0, sz = no.elements.size(); i < sz; i++) {
                    Element e = no.elements.get(i);
                    tNo.addElement(e);
                }
            }
        }

        // Merging only ever sets flag 8, never clears it.
        if (track.hasFlag(8)) {
            setFlag(true, 8);
        }
    }

    public void setFlagEight(boolean set) {
        setFlag(set, 8);
    }

    /**
     * Example: start 3, end 7 and level -1 give "3|7|-1".
     */
    public String levelKey() {
        return String.valueOf(startIndex) + "|" + String.valueOf(endIndex) + "|" + String.valueOf(level);
    }

    public String modeKey() {
        return String.valueOf(startIndex) + "|" + String.valueOf(endIndex) + "|" + String.valueOf(mode);
    }

    /**
     * For one bit this test matches hasFlag.
     */
    public boolean hasFlagFour() {
        return (flags & 4) == 4;
    }

    public boolean hasFlagEight() {
        return hasFlag(8);
    }

    public boolean hasFlagTwo() {
        return (flags & 2) == 2;
    }

    /**
     * Returns false, leaving Defaults untouched, for null, empty or "N" tags, or when no type-12
     * element exists.
     */
    public boolean applyResult() {
        if (tags == null || tags.length() == 0 || tags.equals("N")) {
            return false;
        }

        ElementGroup no;
        Element m = null;

        // The break leaves only the inner loop and later groups can overwrite m, so the element
        // used is the first type-12 one of the last group, in map order, that has one.
        for (Map.Entry<String, ElementGroup> entry : itemsByName.entrySet()) {
            no = entry.getValue();
            for (int i = 0, l = no.elements.size(); i < l; i++) {
                Element e = no.elements.get(i);
                if (e.typeId == 12) {
                    m = e;
                    break;
                }
            }
        }
        if (m == null) {
            return false;
        }

        double span = m.clipBounds.width();

        // Example: a width of 86 with weight above 3 and Defaults.selected 0 gives 86 * 30 / 43 =
        // 60.
        if (weight > 3.0
                && Defaults.selected == 0) {
            span = (double) span * 30 / 43;
        }
        // In mode 3, m is cast to Measure and the span is scaled by the ratio for the first letter
        // of noteLetter, which must be non-empty; an unknown letter leaves the multiplier at 1.
        if (Defaults.selected == 3) {
            String nm = ((Measure) m).noteLetter;
            double mul = 1;
            String note = nm.substring(0, 1);
            Integer letterIndex = Theory.letterToIndex.get(note);
            if (letterIndex != null) {
                mul = Theory.ratios.get(letterIndex).doubleValue();
            }
            span *= mul;
        }

        // This is shared static state, seen by all readers of Defaults.defaultSize.
        Defaults.defaultSize = span;
        return true;
    }

    @Override
    public String toString() {
        // FlagHolder does not override toString, so this gives Object's default form.
        return super.toString();
    }

}
