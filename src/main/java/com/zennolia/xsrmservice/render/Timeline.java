/*
 * Collects rendered elements into placement lists and builds lookup structures over them.
 * buildIndex sorts sortedNodes, links runs of matching measures into TieGroups, and fills
 * entriesByKey with ItemIndex buckets keyed "id|index/4". findNodeBefore, findMatch and the bounds
 * helpers read those buckets and lists, so buildIndex must run after the lists are filled and
 * before any lookups. timings caches x positions per staff id and key: storeTime keeps the first
 * value and lookupTime returns -1 when nothing is stored.
 */
package com.zennolia.xsrmservice.render;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class Timeline {
    List<Element> leftNodes = new ArrayList<>();
    List<Element> rightNodes = new ArrayList<>();
    List<Element> centerNodes = new ArrayList<>();
    SparseArray<List<Element>> nodesByRow = new SparseArray<>();
    List<Element> topNodes = new ArrayList<>();
    List<Element> bottomNodes = new ArrayList<>();
    List<Element> markers = new ArrayList<>();
    List<Element> sortedNodes = new ArrayList<>();
    List<Element> pending = new ArrayList<>();
    List<Element> overlays = new ArrayList<>();
    List<TieGroup> groups = new ArrayList<>();
    List<Element> extraNodes = new ArrayList<>();
    Map<String, ItemIndex> entriesByKey = new HashMap<>();
    SparseArray<SparseArray<Double>>timings = new SparseArray<>();

    // Groups runs of matching measures into tie groups, then indexes nodes by "id|bucket".
    public void buildIndex() {
        // The sort is needed both to group consecutive matching measures and for the early exits
        // in findMatch and in SplineSeries.layoutSegments. Every element of sortedNodes must be a
        // Measure.
        sortedNodes.sort(new ZOrderComparator());
        int len = sortedNodes.size();
        if (len > 0) {
            Measure currentItem = (Measure) sortedNodes.get(0);
            List<Measure> segment = new ArrayList<>();
            segment.add(currentItem);
            int j = 1;
            for(Measure n = null;j < len; ++j) {
                n = (Measure) sortedNodes.get(j);
                // Neighbours belong to the same run if they share flagCount, index bucket and the
                // flag-1024 bit, and, for flag-1024 measures, leftLink.id.
                boolean sameStaffPitch = currentItem.flagCount == n.flagCount;
                sameStaffPitch = sameStaffPitch && currentItem.index / 4 == n.index / 4;
                sameStaffPitch = sameStaffPitch && currentItem.isFlag1024() == n.isFlag1024();
                sameStaffPitch = sameStaffPitch && (!(currentItem.isFlag1024() && currentItem.leftLink.id != n.leftLink.id));

                if (sameStaffPitch) {
                    segment.add(n);
                } else {
                    // A run of a single measure gets no TieGroup, so its tieInfo is not set here.
                    if (segment.size() > 1) {
                        TieGroup group = new TieGroup();
                        linkGroup(group, groups.size(), segment);
                        groups.add(group);
                    }
                    segment.clear();
                    segment.add(n);
                }
                currentItem = n;
            }
            // Flushes the last run, which the loop never closes.
            if (segment.size() > 1) {
                TieGroup group = new TieGroup();
                linkGroup(group, groups.size(), segment);
                groups.add(group);
            }
        }
        int size = this.sortedNodes.size();
        int maxBucket = 0;

        for (int i = 0; i < size; i++) {
            Element o = sortedNodes.get(i);
            int bucket = o.index / 4;
            String key = o.id + "|" + bucket;
            if (bucket > maxBucket) maxBucket = bucket;
            ItemIndex entry = entriesByKey.get(key);
            if (entry == null) {
                entry = new ItemIndex();
                entriesByKey.put(key, entry);
            }

            // Sorted measures go to items, extra nodes go to itemsByStart, and type-6 left nodes
            // go to itemsByEnd below.
            entry.items.add(o);
        }

        size = this.extraNodes.size();

        for(int i = 0; i < size; ++i) {
            Element o = extraNodes.get(i);
            int bucket = o.index / 4;
            String key = o.id + "|" + bucket;
            if (bucket > maxBucket) {
                maxBucket = bucket;
            }

            ItemIndex entry = entriesByKey.get(key);
            if (entry == null) {
                entry = new ItemIndex();
                entriesByKey.put(key, entry);
            }

            entry.itemsByStart.add(o);
        }

        size = leftNodes.size();
        // This is the smallest non-negative type-6 id, or 10000 if there is none. Type-6 nodes
        // with id -1 are filed under it.
        int minStaffId = 10000;
        int i;
        Element otherNode;
        for(i = 0; i < size; ++i) {
            otherNode = leftNodes.get(i);
            if (otherNode.typeId == 6 && otherNode.id > -1 && otherNode.id < minStaffId) {
                minStaffId = otherNode.id;
            }
        }
        for(i = 0; i < size; ++i) {
            otherNode = leftNodes.get(i);
            if (otherNode.typeId == 6) {
                int j;
                String key;
                ItemIndex entry;
                // Each type-6 node is added to every bucket from 0 to maxBucket, under both its
                // own id and id+1. For example, id 2 with maxBucket 1 fills "2|0", "2|1", "3|0"
                // and "3|1".
                for(j = 0; j <= maxBucket; ++j) {
                    key = (otherNode.id == -1? minStaffId : otherNode.id) + "|" + j;
                    entry = entriesByKey.get(key);
                    if (entry == null) {
                        entry = new ItemIndex();
                        entriesByKey.put(key, entry);
                    }

                    entry.itemsByEnd.add(otherNode);
                }

                for(j = 0; j <= maxBucket; ++j) {
                    if (otherNode.id != -1) {
                        key = otherNode.id + 1 + "|" + j;
                        entry = entriesByKey.get(key);
                        if (entry == null) {
                            entry = new ItemIndex();
                            entriesByKey.put(key, entry);
                        }

                        entry.itemsByEnd.add(otherNode);
                    }
                }
            }
        }
    }

    /**
     * index is compared with item.index/4, so callers pass a bucket, not a raw index. The result
     * is the last measure at exactly flagCount with the same flag-1024 bit that is untied or first
     * in its tie. It returns null if there is none.
     */
    public Measure findMatch(int flagCount, int index, boolean pitch) {
        Measure match = null;
        int size = this.sortedNodes.size();

        for(int i = 0; i < size; ++i) {
            Measure item = (Measure)sortedNodes.get(i);
            if (item.flagCount > flagCount) {
                break;
            }

            if (item.isFlag1024() == pitch && item.index / 4 == index) {
                TieInfo tie = item.tieInfo;
                if ((tie == null || tie.count == 0) && item.flagCount == flagCount) {
                    match = item;
                }
            }
        }

        return match;
    }

    /**
     * A stored value of -1.0 cannot be told apart from a missing one.
     */
    public double lookupTime(int staffId, int measureKey) {
        SparseArray<Double> group = timings.get(staffId);
        if (group != null) {
            Double time = group.get(measureKey);
            if (time != null) {
                return time;
            }
        }

        return -1.0;
    }

    /**
     * For a tied measure, the last measure of its TieGroup is used. groups.get works here because
     * linkGroup sets startIndex to the group's position in groups.
     */
    public Point2 toInfo(Measure measure) {
        Point2 pt = new Point2();
        TieInfo tie = measure.tieInfo;
        if (tie != null) {
            TieGroup group = groups.get(tie.startIndex);
            List<TieInfo> ties = group.ties;
            measure = ties.get(ties.size() - 1).owner;
        }

        pt.x = measure.position.centerX();
        pt.y = measure.bounds.top;
        return pt;
    }

    /**
     * Returns the lowest bottom edge of each item's first segment group, with a floor of 0. An
     * empty list gives 0, and each item must have at least one segment.
     */
    public static double maxDuration(List<Measure> items) {
        double maxY = 0.0;
        int count = items.size();

        for(int i = 0; i < count; ++i) {
            Measure item = items.get(i);
            double y = item.segments.get(0).bounds.bottom;
            if (y > maxY) maxY = y;
        }

        return maxY;
    }

    /**
     * Searches to the right of offset.bounds.right in the element's bucket. When both lists give a
     * candidate, the one with the smaller left edge wins. The fallback is itemsByEnd, searched
     * with -1. It returns null when the bucket key is missing.
     */
    public Element findNodeBefore(Element offset, int startMeasure) {
        String key = offset.id + "|" + offset.index / 4;
        ItemIndex entry = entriesByKey.get(key);
        if (entry == null) {
            return null;
        }

        double minSpacing = offset.bounds.right;
        Element nodeA = entry.findNextAfter(minSpacing, startMeasure, entry.items);
        Element nodeB = entry.findNextAfter(minSpacing, startMeasure, entry.itemsByStart);
        if (nodeA != null && nodeB == null) {
            return nodeA;
        } else if (nodeA == null && nodeB != null) {
            return nodeB;
        } else if (nodeA != null && nodeB != null) {
            if (!(nodeA.bounds.left <= nodeB.bounds.left)) {
                return nodeB;
            }
            return nodeA;
        } else {
            if (nodeA == null && nodeB == null) {
                nodeA = entry.findNextAfter(minSpacing, -1, entry.itemsByEnd);
            }
            return nodeA;
        }
    }

    /**
     * Returns the first type-5 left node with this id and bucket start/4. collectBounds below
     * instead unions every such node.
     */
    public Element findNode(int id, int start) {
        int key = start / 4;
        int len = leftNodes.size();

        for(int i = 0; i < len; ++i) {
            Element node = leftNodes.get(i);
            if (node.typeId == 5 && node.id == id && node.index / 4 == key) {
                return node;
            }
        }
        return null;
    }

    /**
     * bottomNodes, overlays and extraNodes are not included. Each element contributes its
     * boundsCopy.
     */
    public void accumulateBounds( Bounds bounds) {
        Bounds.unionAll(leftNodes, bounds);
        Bounds.unionAll(rightNodes, bounds);
        Bounds.unionAll(centerNodes, bounds);
        int len = nodesByRow.size();

        for(int i = 0; i < len; ++i) {
            Bounds.unionAll(nodesByRow.valueAt(i), bounds);
        }

        Bounds.unionAll(topNodes, bounds);
        Bounds.unionAll(markers, bounds);
        Bounds.unionAll(sortedNodes, bounds);
        Bounds.unionAll(pending, bounds);
    }

    /**
     * The first value stored for a staff and key wins, and later calls for the same pair do
     * nothing.
     */
    public void storeTime(int staffId, int startMeasure, double x) {
        SparseArray<Double> group = timings.get(staffId);
        if (group == null) {
            SparseArray<Double> m = new SparseArray<>();
            m.put(startMeasure, x);
            timings.put(staffId, m);
        } else {
            Double existing = group.get(startMeasure);
            if (existing == null) {
                group.put(startMeasure, x);
            }
        }
    }

    public void collectBounds(int id, int startMeasure, Bounds dst) {
        int key = startMeasure / 4;
        int len = leftNodes.size();
        for(int i = 0; i < len; ++i) {
            Element node = leftNodes.get(i);
            if (node.typeId == 5 && node.id == id && node.index / 4 == key) {
                dst.unionBounds(node.bounds);
            }
        }
    }

    /**
     * Each tie records the group's index in groups and its position in the run. The measure's
     * tieInfo is replaced by the new tie.
     */
    protected void linkGroup(TieGroup group, int id, List<Measure> items) {
        int len = items.size();

        for(int i = 0; i < len; ++i) {
            Measure item = items.get(i);
            TieInfo tie = new TieInfo();
            tie.startIndex = id;
            tie.count = i;
            tie.owner = item;
            group.ties.add(tie);
            item.tieInfo = tie;
        }
    }
}
