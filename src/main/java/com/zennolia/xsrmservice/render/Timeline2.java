/*
 * Groups a timeline's elements in SparseArrays keyed by integer ids, alongside per-track
 * ShapeBuilders, series channels and overlay items. fitRange sizes range around the items of
 * typeId 5, and distribute sorts every element into a Timeline's lists by typeId. extractSubset
 * moves elements of typeIds 13, 14 and 16 below beam level 3, plus copies of marker beams, into a
 * new SubTimeline. minLevel and maxLevel reach a sub-track only when getOrCreateSubTrack first
 * creates it, so they must be set beforehand.
 */
package com.zennolia.xsrmservice.render;

import android.util.SparseArray;

import com.zennolia.xsrmservice.base.FlagHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Timeline2 extends FlagHolder {
    public Bounds range;

    public int minLevel;

    public int maxLevel;

    public SparseArray<ShapeBuilder> subTracks;

    public SparseArray<Element> items;

    public SparseArray<Series> channels;

    public SparseArray<Element> overlayItems;

    public boolean enabled;

    public int startIndex;

    public int endIndex;

    public int capacity;

    public Timeline2(int capacity) {
        super();
        this.range = Bounds.empty();
        this.enabled = true;
        this.startIndex = -1;
        this.endIndex = -1;
        this.subTracks = new SparseArray<>();
        this.items = new SparseArray<Element>();
        this.channels = new SparseArray<>();
        this.overlayItems = new SparseArray<>();
        this.capacity = capacity;
    }

    /**
     * Both flag methods use value 8 of FlagHolder's flags, so applyFlag changes what hasFlag
     * reports.
     */
    public void applyFlag(boolean flag) {
        setFlag(flag, 8);
    }

    public boolean hasFlag() {
        return hasFlag(8);
    }

    /**
     * SparseArray.valueAt walks keys in ascending order, so this returns the typeId 5 item with
     * the smallest key, or null if there is none.
     */
    public Element findFirstMarker() {
        for (int i = 0, n = this.items.size(); i < n; i++) {
            Element e1 = this.items.valueAt(i);
            if (e1.typeId == 5) {
                return e1;
            }
        }

        return null;
    }

    /**
     * Replaces any channel of the same kind. If the series has no startMarker, this timeline
     * becomes it; otherwise this timeline overwrites endMarker.
     */
    public void addChannel(Series s) {
        this.channels.put(s.kind, s);

        if (s.startMarker == null) {
            s.startMarker = this;
        } else {
            s.endMarker = this;
        }
    }

    /**
     * Needs at least one typeId 5 item with a non-empty beams list, because range is set to null
     * and only the loop below assigns it. Only the first beam of each marker counts.
     */
    public void fitRange(double height) {
        List<Element> markers = null;
        this.range = null;

        markers = new ArrayList<>();
        for (int i = 0, n = this.items.size(); i < n; i++) {
            Element e = this.items.valueAt(i);
            if (e.typeId == 5) {
                markers.add(e);
            }
        }

        for (int i = 0, n = markers.size(); i < n; i++) {
            VectorGroup b = markers.get(i).beams.get(0);
            if (this.range == null) {
                this.range = new Bounds(b.bounds);
            } else {
                this.range.unionBounds(b.bounds);
            }
        }

        // Keeps the union's vertical centre but replaces its span with height. Example: union top
        // 10, bottom 30 and height 40 give top 0, bottom 40.
        double y = this.range.centerY();
        this.range.top = y - height / 2.0;
        this.range.bottom = y + height / 2.0;
    }

    public void distribute(Timeline v, Set<Integer> groups, int timestamp, int state) {
        // The two conditions exclude each other, so overlay items are distributed at most once:
        // always when Defaults.selected is 3, otherwise only for a state of -1 or less. They go in
        // before items and sub-track elements.
        if (Defaults.selected == 3) {
            distributeItems(this.overlayItems, groups, v, timestamp);
        }

        if (state <= -1 && Defaults.selected != 3) {
            distributeItems(this.overlayItems, groups, v, timestamp);
        }
        distributeItems(this.items, groups, v, timestamp);

        for (int i = 0, n = this.subTracks.size(); i < n; i++) {
            ShapeBuilder sb = this.subTracks.valueAt(i);
            distributeItems(sb.elementsById, groups, v, timestamp);
        }
    }

    public ShapeBuilder getOrCreateSubTrack(int trackId) {
        ShapeBuilder sb = this.subTracks.get(trackId, null);
        if (sb == null) {
            sb = new ShapeBuilder(trackId);
            sb.viewportWidth = this.minLevel;
            sb.viewportHeight = this.maxLevel;
            this.subTracks.put(trackId, sb);
        }

        return sb;
    }

    /**
     * Removal runs in separate loops after collectNodes, so no SparseArray changes while it is
     * being scanned. right carries the largest right edge of the moved nodes, starting from 0.0,
     * into the beam scaling below.
     */
    public SubTimeline extractSubset() {
        SubTimeline sub = new SubTimeline(this.capacity);
        List<Element> items = new ArrayList<>();
        List<Element> markers = new ArrayList<>();
        double right = collectNodes(this.items, 0.0, items, markers);
        for (int i = 0, n = items.size(); i < n; i++) {
            Element item = items.get(i);
            sub.items.put(item.type, item);
            this.items.remove(item.type);
        }

        for (int i = 0, n = this.subTracks.size(); i < n; i++) {
            // The node list is cleared for each track, while markers keeps growing across items
            // and all tracks.
            items.clear();
            ShapeBuilder track = this.subTracks.valueAt(i);
            right = collectNodes(track.elementsById, right, items, markers);
            for (int j = 0, m = items.size(); j < m; j++) {
                Element item = items.get(j);
                sub.items.put(item.type, item);
                track.elementsById.remove(item.type);
            }
        }

        for (int i = 0, n = markers.size(); i < n; i++) {
            Element src = markers.get(i);
            int id = Element.getMaxTypeId();
            int type = src.typeId;
            // An existing entry under this id in sub.items is reused; otherwise Element.create
            // makes one with the marker's typeId.
            Element dst = sub.items.get(id, null);
            VectorGroup b;
            if (dst == null) {
                dst = Element.create(id, type);
                sub.items.put(id, dst);
            }

            List<VectorGroup> beams = new ArrayList<>();

            for (int j = 0, m = src.beams.size(); j < m; j++) {
                b = src.beams.get(j);
                // dst receives the scaledCopy results, and src keeps its beams list because
                // nothing is removed from it.
                beams.add(b.scaledCopy(right));
            }

            src.updateBounds();

            for (int j = 0, m = beams.size(); j < m; j++) {
                b = beams.get(j);
                dst.addBeam(b);
            }
        }

        return sub;
    }

    /**
     * Returns the larger of the incoming right and the collected nodes' right edges. TypeIds 13,
     * 14, 16 and 5 are distinct, so no element lands in both lists.
     */
    private double collectNodes(SparseArray<Element> items, double right, List<Element> nodes, List<Element> markers) {
        for (int i = 0, n = items.size(); i < n; i++) {
            Element e = items.valueAt(i);
            if (((e.typeId == 13) || (e.typeId == 16) || (e.typeId == 14)) &&
                    e.beamLevel < 3) {
                double r = e.bounds.right;
                if (r > right) {
                    right = r;
                }

                nodes.add(e);
            }

            if (e.typeId == 5) {
                markers.add(e);
            }
        }

        return right;
    }

    /**
     * Clears flag128 on each element and its parent, and the dirty marks of its linked series,
     * before the skip test, so skipped elements are reset too. Elements not handled by a case fall
     * to leftNodes.
     */
    public static void distributeItems(SparseArray<Element> items, Set<Integer> useSet, Timeline v, int timestamp) {
        for (int i = 0, n = items.size(); i < n; i++) {
            Element e = items.valueAt(i);
            e.id = timestamp;
            e.setFlag128(false);
            if (e.parentLink != null && e.parentLink.element != null) {
                e.parentLink.element.setFlag128(false);
            }

            if (e.leftLink != null && e.leftLink.series != null) {
                e.leftLink.series.dirty = false;
            }

            if (e.rightLink != null && e.rightLink.series != null) {
                e.rightLink.series.dirty = false;
            }

            if (useSet != null && useSet.contains(e.typeId)) {
                // Example with useSet {77}: a 77 whose leftLink has kind 2 goes on to bottomNodes,
                // while one with no leftLink is skipped. A null useSet skips nothing.
                if (e.typeId == 77) {
                    if (e.leftLink == null || e.leftLink.kind == 0) {
                        continue;
                    }
                } else {
                    continue;
                }
            }

            List<Element> list = null;
            switch (e.typeId) {
                case 9:
                case 10:
                case 22:
                case 25:
                case 26:
                case 31:
                case 53:
                case 55:
                    list = v.topNodes;
                    break;
                case 11:
                    // Rows are keyed by timestamp, and each row's list is created and stored on
                    // first use.
                    list = v.nodesByRow.get(timestamp);
                    if (list == null) {
                        list = new ArrayList<Element>();
                        v.nodesByRow.put(timestamp, list);
                    }
                    break;
                case 12:
                    // Type 12 goes into two lists: topNodes or centerNodes depending on isFlag2,
                    // and always sortedNodes.
                    if (e.isFlag2()) {
                        v.topNodes.add(e);
                    } else {
                        v.centerNodes.add(e);
                    }
                    list = v.sortedNodes;
                    break;
                case 13:
                    // Above beam level 2, the element gets a new StrokeFlags built from its style
                    // with visible set to false, then still joins leftNodes.
                    if (e.beamLevel > 2) {
                        StrokeFlags ss = new StrokeFlags(e.style);
                        ss.visible = false;
                        e.setStyle(ss);
                    }
                    list = v.leftNodes;
                    break;
                case 4:
                    list = v.markers;
                    break;
                case 17:
                    list = v.extraNodes;
                    // Type 17 also lands in two lists, extraNodes and centerNodes.
                    v.centerNodes.add(e);
                    break;
                case 77:
                    list = v.bottomNodes;
                    break;
                case 34:
                    list = v.rightNodes;
                    break;
                case 43:
                    list = v.pending;
                    break;
                default:
                    list = v.leftNodes;
                    break;
            }

            list.add(e);
        }
    }
}
