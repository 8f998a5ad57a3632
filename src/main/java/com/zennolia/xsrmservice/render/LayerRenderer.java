/*
 * Draws a layered scene of elements onto an Android Canvas and sets the per-element flags that
 * later drawing reads. The renderer holds three shared references: the Timeline whose node lists
 * it walks, the AffineMatrix viewport passed to every element draw, and the Cursor state read by
 * both drawing and the mode queries. draw picks one of four passes from Defaults.selected and from
 * whether state.indexMap.count is 1. Each pass draws node lists in a fixed order, gathers the
 * series linked from the drawn elements, and rebuilds each gathered series once after the elements
 * are drawn. The select, setAllSelected and applyFilter methods set flag 128 on elements ahead of
 * a later draw, and the measure methods read bounds out of the scene.
 */
package com.zennolia.xsrmservice.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public method reads the same three fields; only draw is synchronized on the instance, so
 * the other methods can run while a draw is in progress on another thread.
 */
public
class LayerRenderer {

    /**
     * ARGB colour with alpha 160 of 255, so it is partly transparent; draw assigns it to the state
     * of each offset copy it makes of a top node.
     */
    static final
    int alertColor = Color.argb (160, 237, 28, 36);

    /**
     * Scene whose node lists (left, right, center, top, extra, bottom, overlays, pending, markers
     * and nodesByRow) are walked by every draw and select method; several methods return early
     * when it is null, but getFirstItem and computeBounds do not check it.
     */
    Timeline scene;
    /**
     * Shared by reference with the caller, so shiftView moves the caller's matrix too; draw hands
     * this same object to every element except the offset copies, which get their own
     * AffineMatrix.
     */
    AffineMatrix viewport;
    /**
     * Shared by reference; draw passes it to every element and temporarily writes its pitch, and
     * setMode, setIndex and shiftView write into it directly.
     */
    Cursor state;

    /**
     * Averages clipBounds width over at most the first five top nodes, skipping any node whose
     * flag 1024 is set. For example, widths 10, 20 (flagged) and 30 give (10 + 30) / 2 = 20. A
     * null or empty list, or a sample in which every node is flagged, returns
     * Defaults.defaultSize.
     */
    public
    double averageMeasure ()
    {
        Timeline tl = this.scene;
        List<Element> nodes = tl.topNodes;
        double result = 0.0;
        if (nodes != null && nodes.size() > 0) {
            // Caps the sample at five nodes: with three nodes the limit becomes 3, and with eight
            // it stays 5.
            int limit = 5;
            int count = nodes.size();
            if (count <= 5) {
                limit = count;
            }
            int k = 0;
            int samples = 0;
            while (k < limit) {
                Element node = nodes.get(k);
                if (!node.isFlag1024()) {
                    result += node.clipBounds.width();
                    ++samples;
                }
                ++k;
            }
            // samples counts only unflagged nodes, so checking it rather than limit prevents a
            // division by zero when every sampled node is flagged.
            if (samples != 0)
                result = result / (double) samples;
            else {
                result = Defaults.defaultSize;
            }
        } else {
            result = Defaults.defaultSize;
        }
        return result;
    }

    /**
     * Returns null when topNodes is empty, and otherwise the first top node. It throws
     * ClassCastException if that node is not a Measure, and it needs a non-null scene because
     * nothing here checks for one.
     */
    public
    Measure getFirstItem ()
    {
        Measure item = null;
        Timeline tl = this.scene;
        if (tl.topNodes.size() > 0) {
            item = (Measure) tl.topNodes.get (0);
        }
        return item;
    }

    /**
     * Returns the horizontal span of the extraBounds of all left nodes, ignoring nodes whose
     * extraBounds is null. It returns 0 when scene is null or there are no left nodes.
     */
    public
    double getExtent ()
    {
        Timeline tl = this.scene;
        double result = 0.0;
        if (tl == null) return result;
        int length = tl.leftNodes.size();
        // The extremes start at 0 rather than at the first bounds, so the span always includes x =
        // 0. Bounds from 10 to 50 give 50 - 0 = 50, not 40, and bounds lying entirely left of 0
        // give 0 - minX.
        double minX = 0.0;
        double minY = 0.0;
        double maxX = 0.0;
        double maxY = 0.0;
        for (int h = 0; h < length; ++h) {
            Element e = this.scene.leftNodes.get (h);
            Bounds bounds = e.extraBounds;
            if (bounds != null) {
                if (bounds.left < minX) {
                    minX = bounds.left;
                }
                if (bounds.top < minY) {
                    minY = bounds.top;
                }
                if (bounds.right > maxX) {
                    maxX = bounds.right;
                }
                if (bounds.bottom > maxY) {
                    maxY = bounds.bottom;
                }
            }
        }
        result = maxX - minX;
        return result;
    }

    /**
     * Paints the scene in layers, so later draws cover earlier ones on the Canvas. The outer
     * branch depends on Defaults.selected being 3; the inner one depends on state.indexMap.count
     * being 1. Series linked from drawn elements are gathered first and rebuilt once after the
     * elements that use them are drawn.
     */
    public synchronized
    void draw (Canvas aCanvas, Paint aPaint)
    {
        Timeline tl = this.scene;
        if (tl == null) {
            return;
        }
        int length;
        Element e;
        // Keyed by series kind, so each kind is rebuilt only once per draw however many elements
        // link to it; when two series share a kind, put keeps the one gathered last.
        SparseArray<Series> plannedLinks = new SparseArray<> ();
        if (Defaults.selected == 3) {

            // The method already holds this monitor and Java monitors are reentrant, so this block
            // adds no further exclusion.
            synchronized (this) {
                // The short-circuit order lets a null state or a null indexMap fall to the else
                // pass. Inside this branch state is therefore non-null, which the later read of
                // state.flagged relies on.
                if (this.state != null && this.state.indexMap != null
                        && this.state.indexMap.count == 1) {
                    length = this.scene.topNodes.size();
                    for (int i = 0; i < length; ++i) {
                        e = this.scene.topNodes.get (i);
                        if (e.leftLink != null) {
                            Series s = e.leftLink.series;
                            if (s != null) {
                                plannedLinks.put (s.kind, s);
                            }
                        }
                    }
                    length = this.scene.extraNodes.size();
                    for (int j = 0; j < length; ++j) {
                        e = this.scene.extraNodes.get (j);
                        if (e.leftLink != null) {
                            Series s = e.leftLink.series;
                            if (s != null) {
                                plannedLinks.put (s.kind, s);
                            }
                        }
                    }
                    // Top and extra nodes are merged into one list and sorted by ValueComparator,
                    // so their paint order comes from the comparator, not from their list
                    // positions.
                    ArrayList<Element> list = new ArrayList<> ();
                    list.addAll (this.scene.topNodes);
                    list.addAll (this.scene.extraNodes);
                    // The sort only reorders this new list; scene.topNodes and scene.extraNodes
                    // keep their order.
                    list.sort (new ValueComparator (this));
                    this.drawSelectable (aCanvas, aPaint, list);
                    int size2 = this.scene.nodesByRow.size();
                    for (int k = 0; k < size2; ++k) {
                        List<Element> row = this.scene.nodesByRow.valueAt (k);
                        int size3 = row.size();
                        for (int index = 0; index < size3; ++index) {
                            e = row.get (index);
                            // In this pass every row element gets flag 16384 before drawing, not
                            // only those that DisplayConfig.isLabelType accepts, as drawSelectable
                            // would do.
                            e.setFlag16384 (true);
                            e.draw (aCanvas, aPaint, this.viewport, this.state, this.scene);
                        }
                    }
                    // Rebuilt only after every element with a link has been drawn in this pass.
                    length = plannedLinks.size();
                    for (int m = 0; m < length; ++m) {
                        Series s2 = plannedLinks.valueAt (m);
                        s2.rebuildBounds();
                    }
                    // Left nodes of type 14 or 6 are drawn last here, on top of everything else,
                    // and each is adjusted right after its own draw; no left nodes are drawn when
                    // state.flagged is set.
                    if (!this.state.flagged) {
                        length = this.scene.leftNodes.size();
                        for (int p = 0; p < length; ++p) {
                            Element element = this.scene.leftNodes.get (p);
                            if (element.typeId == 14 || element.typeId == 6) {
                                element.draw (aCanvas, aPaint, this.viewport, this.state, this.scene);
                                element.adjust (this.viewport, this.state, this.scene);
                            }
                        }
                    }
                } else {
                    // In the general pass left nodes are drawn first, at the bottom of the stack;
                    // label-type ones get flag 16384 first, and all of them are drawn whatever
                    // their filter state.
                    int size = this.scene.leftNodes.size();
                    for (int j2 = 0; j2 < size; ++j2) {
                        e = this.scene.leftNodes.get (j2);
                        if (DisplayConfig.isLabelType (e)) {
                            e.setFlag16384 (true);
                        }
                        e.draw (aCanvas, aPaint, this.viewport, this.state, this.scene);
                    }
                    // drawSelectable sets each right node's flag 2048 from
                    // DisplayConfig.isFiltered and marks label types before drawing.
                    drawSelectable (aCanvas, aPaint, this.scene.rightNodes);
                    length = this.scene.topNodes.size();
                    for (int i = 0; i < length; ++i) {
                        e = this.scene.topNodes.get (i);
                        // The filter flag is recomputed on every draw, so a change in
                        // DisplayConfig shows on the next frame without any other call.
                        e.setFlag2048
                                (DisplayConfig.isFiltered (e));
                        e.draw (aCanvas, aPaint, this.viewport, this.state, this.scene);
                        if (e.leftLink != null) {
                            Series s3 = e.leftLink.series;
                            if (s3 != null) {
                                plannedLinks.put (s3.kind, s3);
                            }
                        }
                    }
                    length = this.scene.extraNodes.size();
                    for (int i = 0; i < length; ++i) {
                        e = this.scene.extraNodes.get (i);
                        e.setFlag2048
                                (DisplayConfig.isFiltered (e));
                        e.draw (aCanvas, aPaint, this.viewport, this.state, this.scene);
                        if (e.leftLink != null) {
                            Series s3 = e.leftLink.series;
                            if (s3 != null) {
                                plannedLinks.put (s3.kind, s3);
                            }
                        }
                    }
                    // Rows are drawn in the order of their keys in nodesByRow, and each row is
                    // drawn in list order.
                    length = this.scene.nodesByRow.size();
                    for (int i = 0; i < length; ++i) {
                        List<Element> row = this.scene.nodesByRow.valueAt (i);
                        this.drawSelectable (aCanvas, aPaint, row);
                    }
                    length = plannedLinks.size();
                    for (int i = 0; i < length; ++i) {
                        Series s4 = plannedLinks.valueAt (i);
                        s4.rebuildBounds();
                    }
                    // Bottom nodes, then overlays, then pending nodes are drawn above the rows;
                    // pending nodes appear only when state is non-null and flagged.
                    this.drawSelectable (aCanvas, aPaint, this.scene.bottomNodes);
                    this.drawSelectable (aCanvas, aPaint, this.scene.overlays);
                    if (this.state != null && this.state.flagged) {
                        this.drawSelectable (aCanvas, aPaint, this.scene.pending);
                    }
                    // Second pass over top nodes, drawn after bottom nodes, overlays and pending
                    // nodes, so the top nodes and their offset copies paint over those layers.
                    // Their flag 2048 is recomputed again here.
                    length = this.scene.topNodes.size();
                    for (int i = 0; i < length; ++i) {
                        e = this.scene.topNodes.get (i);
                        // The cast sits outside the try block, so a top node that is not a Measure
                        // throws ClassCastException out of draw.
                        Measure mm = (Measure) e;
                        e.setFlag2048
                                (DisplayConfig.isFiltered (e));
                        e.draw (aCanvas, aPaint, this.viewport, this.state, this.scene);
                        // A copy is drawn only for a node whose flag 2048 (just set from the
                        // filter) and flag 64 are both clear and whose flag 8 is set. Flag 4096
                        // shifts the copy right and flag 8192 shifts it left; 4096 wins if both
                        // are set.
                        if (!e.isFlag2048() && !e.isFlag64() && e.isFlag8()) {
                            // draw a highlighted copy shifted sideways
                            try {
                                if (e.isFlag4096()) {
                                    Element copy = (Element) e.clone();
                                    AffineMatrix vp = new AffineMatrix (this.viewport);
                                    // The shift is a third of the node's clipBounds width below
                                    // scale 4 and a 4.5th of it from scale 4 up. A width of 90
                                    // therefore shifts by 30 or by 20 units in the matrix's
                                    // translateX.
                                    if (mm.scale < 4.0) {
                                        vp.translateX += e.clipBounds.width() / 3.0;
                                    } else {
                                        vp.translateX += e.clipBounds.width() / 4.5;
                                    }
                                    copy.setFlag8 (true);
                                    // The clone gets flag 8 and the alert colour while the
                                    // original keeps its own; the shift lives in a fresh
                                    // AffineMatrix, so this.viewport is unchanged for the nodes
                                    // that follow.
                                    copy.state = LayerRenderer.alertColor;
                                    copy.draw (aCanvas, aPaint, vp, this.state, this.scene);
                                } else if (e.isFlag8192()) {
                                    Element copy = (Element) e.clone();
                                    AffineMatrix vp = new AffineMatrix (this.viewport);
                                    if (mm.scale < 4.0) {
                                        vp.translateX -= e.clipBounds.width() / 3.0;
                                    } else {
                                        vp.translateX -= e.clipBounds.width() / 4.5;
                                    }
                                    copy.setFlag8 (true);
                                    copy.state = LayerRenderer.alertColor;
                                    copy.draw (aCanvas, aPaint, vp, this.state, this.scene);
                                }
                            } catch (Exception alertEx1) {
                                alertEx1.printStackTrace();
                            }
                        }
                    }
                }
            }
        } else {
            // The non-3 general pass runs when state, its indexMap, or a count of 1 is missing. It
            // draws left nodes without touching their flags, and it draws center nodes where the
            // mode-3 pass draws top and extra nodes.
            if (this.state == null || this.state.indexMap == null
                    || this.state.indexMap.count != 1) {
                int size5 = this.scene.leftNodes.size();
                for (int k2 = 0; k2 < size5; ++k2) {
                    this.scene.leftNodes.get (k2).draw (aCanvas, aPaint, this.viewport, this.state, this.scene);
                }
                // drawItems sets the filter flag like drawSelectable but never sets flag 16384.
                this.drawItems (aCanvas, aPaint, this.scene.rightNodes);
                length = this.scene.centerNodes.size();
                for (int n = 0; n < length; ++n) {
                    e = this.scene.centerNodes.get (n);
                    e.setFlag2048
                            (DisplayConfig.isFiltered (e));
                    e.draw (aCanvas, aPaint, this.viewport, this.state, this.scene);
                    if (e.leftLink != null) {
                        Series s5 = e.leftLink.series;
                        if (s5 != null) {
                            plannedLinks.put (s5.kind, s5);
                        }
                    }
                }
                length = this.scene.nodesByRow.size();
                for (int n = 0; n < length; ++n) {
                    List<Element> row = this.scene.nodesByRow.valueAt (n);
                    this.drawItems (aCanvas, aPaint, row);
                }
                length = plannedLinks.size();
                for (int n = 0; n < length; ++n) {
                    Series s6 = plannedLinks.valueAt (n);
                    s6.rebuildBounds();
                }
                // Bottom nodes of type 12 are drawn here ahead of the rows' series rebuild, and
                // drawItems then draws every bottom node again, including those of type 12.
                length = this.scene.bottomNodes.size();
                for (int n = 0; n < length; ++n) {
                    Element coordinate = this.scene.bottomNodes.get (n);
                    if (coordinate.typeId == 12) {
                        coordinate.draw (aCanvas, aPaint, this.viewport, this.state, this.scene);
                    }
                }
                this.drawItems (aCanvas, aPaint, this.scene.bottomNodes);
                this.drawItems (aCanvas, aPaint, this.scene.overlays);
                // state.flagged chooses which list closes the layer stack: markers when it is set,
                // pending nodes when it is not or when state is null.
                this.drawItems (aCanvas, aPaint, this.state != null && this.state.flagged ? this.scene.markers : this.scene.pending);
                length = this.scene.topNodes.size();
                for (int n = 0; n < length; ++n) {
                    e = this.scene.topNodes.get (n);
                    Measure mm = (Measure) e;
                    e.setFlag2048
                            (DisplayConfig.isFiltered (e));
                    e.draw (aCanvas, aPaint, this.viewport, this.state, this.scene);
                    if (!e.isFlag2048() && !e.isFlag64() && e.isFlag8()) {
                        // draw a highlighted copy shifted sideways, with the shift kept in the state meanwhile
                        try {
                            // Same copy rule as the mode-3 pass, but the shift comes from
                            // extraBounds rather than clipBounds and is also published in
                            // state.pitch while the copy draws.
                            if (e.isFlag4096()) {
                                Element copy = (Element) e.clone();
                                AffineMatrix vp = new AffineMatrix (this.viewport);
                                Cursor st = this.state;
                                // Starts from the 4.5 divisor and switches to 3 below scale 4. An
                                // extraBounds width of 90 gives delta 30 at scale 2 and 20 at
                                // scale 5.
                                double delta = (e.extraBounds.width() / 4.5);
                                if (mm.scale < 4.0) {
                                    delta = (e.extraBounds.width() / 3.0);
                                }
                                // pitch carries the same signed offset as translateX, positive for
                                // a right shift, so the copy's draw can read it from state.
                                st.pitch = delta;
                                vp.translateX += delta;
                                copy.setFlag8 (true);
                                copy.state = LayerRenderer.alertColor;
                                copy.draw (aCanvas, aPaint, vp, this.state, this.scene);
                                // Cleared right after the copy draws, so elements drawn later see
                                // a pitch of 0.
                                this.state.pitch = 0.0;
                            } else if (e.isFlag8192()) {
                                Element copy = (Element) e.clone();
                                AffineMatrix vp = new AffineMatrix (this.viewport);
                                Cursor st = this.state;
                                double delta = (e.extraBounds.width() / 4.5);
                                if (mm.scale < 4.0) {
                                    delta = (e.extraBounds.width() / 3.0);
                                }
                                st.pitch = -delta;
                                vp.translateX -= delta;
                                copy.setFlag8 (true);
                                copy.state = LayerRenderer.alertColor;
                                copy.draw (aCanvas, aPaint, vp, this.state, this.scene);
                                this.state.pitch = 0.0;
                            }
                        } catch (Exception alertEx1) {
                            alertEx1.printStackTrace();
                        }
                    }
                }
            } else {
                // With indexMap.count equal to 1 this pass draws only center nodes, rows and then,
                // unless flagged, left nodes of type 14 or 6. No filter flags are recomputed here.
                int size = this.scene.centerNodes.size();
                for (int i = 0; i < size; ++i) {
                    e = this.scene.centerNodes.get (i);
                    e.draw (aCanvas, aPaint, this.viewport, this.state, this.scene);
                    if (e.leftLink != null) {
                        Series s4 = e.leftLink.series;
                        if (s4 != null) {
                            plannedLinks.put (s4.kind, s4);
                        }
                    }
                }
                int size2 = this.scene.nodesByRow.size();
                for (int k = 0; k < size2; ++k) {
                    List<Element> row = this.scene.nodesByRow.valueAt (k);
                    length = row.size();
                    for (int index = 0; index < length; ++index) {
                        e = row.get (index);
                        e.draw (aCanvas, aPaint, this.viewport, this.state, this.scene);
                    }
                }
                length = plannedLinks.size();
                for (int m = 0; m < length; ++m) {
                    Series s2 = plannedLinks.valueAt (m);
                    s2.rebuildBounds();
                }
                // state is non-null here because the enclosing condition required it; this step
                // mirrors the one at the end of the mode-3 single-count pass.
                if (!this.state.flagged) {
                    length = this.scene.leftNodes.size();
                    for (int p = 0; p < length; ++p) {
                        Element element = this.scene.leftNodes.get (p);
                        if (element.typeId == 14 || element.typeId == 6) {
                            element.draw (aCanvas, aPaint, this.viewport, this.state, this.scene);
                            element.adjust (this.viewport, this.state, this.scene);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies into rectA the extraBounds of the first left node of type 5, leaving rectA untouched
     * if there is none. It passes the extraBounds of every left node of type 5 or 6 to
     * rectB.unionBounds in list order.
     */
    public
    void computeBounds (Bounds rectA, Bounds rectB)
    {
        Timeline tl = this.scene;
        int size = tl.leftNodes.size();
        int k = 0;
        int i = 0;
        while (i < size) {
            Element cur = tl.leftNodes.get (i);
            if (cur.typeId == 5) {
                rectA.left = cur.extraBounds.left;
                rectA.top = cur.extraBounds.top;
                rectA.right = cur.extraBounds.right;
                rectA.bottom = cur.extraBounds.bottom;
                break;
            }
            ++i;
        }
        // rectB is not reset before this loop, so its contents on entry take part in the unions.
        while (k < size) {
            int tid = tl.leftNodes.get (k).typeId;
            if (tid == 5 || tid == 6)
                rectB.unionBounds (tl.leftNodes.get (k).extraBounds);
            ++k;
        }
    }

    /**
     * Groups left nodes of type 5 by their index field and adds one Bounds per group to out. It
     * also passes the extraBounds of every type 5 or 6 node to clip.unionBounds, which does not
     * reset clip first.
     */
    public
    void collectPoints (List<Bounds> out, Bounds clip)
    {
        Timeline tl = this.scene;
        // Calling getClass on a null scene throws NullPointerException here, before any list is
        // read.
        tl.getClass();
        int count = tl.leftNodes.size();
        SparseArray<Bounds> groups = new SparseArray<>();
        for (int i = 0; i < count; ++i) {
            Element node = tl.leftNodes.get (i);
            if (node.typeId == 5) {
                int p = node.index;
                // A new Bounds is built from the first node of each group, so the unions that
                // follow change that new object rather than the node's extraBounds object.
                Bounds bounds = groups.get(p, null);
                if (bounds == null) {
                    bounds = new Bounds(node.extraBounds);
                    groups.put (p, bounds);
                } else {
                    bounds.unionBounds (node.extraBounds);
                }
            }
            if (node.typeId == 5 || node.typeId == 6) {
                clip.unionBounds (node.extraBounds);
            }
        }
        // SparseArray keeps its keys sorted, so out receives the group bounds in ascending index
        // order. out is appended to, not cleared, and receives nothing when there are no type 5
        // nodes.
        count = groups.size();
        for (int i = 0; i < count; ++i) {
            Bounds bounds = groups.valueAt (i);
            out.add(bounds);
        }
    }

    /**
     * Stores the three references as given; any of them may be null here, but most methods
     * dereference state or viewport without a check.
     */
    public
    LayerRenderer (Timeline aTimeline, AffineMatrix aViewport, Cursor aState)
    {
        this.scene = aTimeline;
        this.viewport = aViewport;
        this.state = aState;
    }

    /**
     * Draws each element in list order after setting its flag 2048 from DisplayConfig.isFiltered.
     */
    private
    void drawItems (Canvas aCanvas, Paint aPaint, List<Element> els)
    {
        int size = els.size();
        for (int index = 0; index < size; ++index) {
            Element e = els.get (index);
            e.setFlag2048 (DisplayConfig.isFiltered (e));
            e.draw (aCanvas, aPaint, this.viewport, this.state, this.scene);
        }
    }

    /**
     * Same as drawItems, but it also sets flag 16384 on label-type elements; it only ever sets
     * that flag, never clears it.
     */
    private
    void drawSelectable (Canvas aCanvas, Paint aPaint, List<Element> els)
    {
        int size = els.size();
        for (int index = 0; index < size; ++index) {
            Element e = els.get (index);
            e.setFlag2048 (DisplayConfig.isFiltered (e));
            if (DisplayConfig.isLabelType (e)) {
                e.setFlag16384 (true);
            }
            e.draw (aCanvas, aPaint, this.viewport, this.state, this.scene);
        }
    }

    /**
     * Sets flag 128 on elements right of pivotX and spreads it through links. Center nodes come
     * first and mark their linked series dirty. Row and bottom elements follow their parent's flag
     * or their series' dirty mark, overlays are tested against pivotX directly, and pending nodes
     * are flagged when either link is missing or dirty. It only sets the flag and never clears it.
     */
    public
    void selectAbove (double pivotX)
    {
        Timeline tl = this.scene;
        if (tl == null) return;
        // A node whose left edge equals pivotX is not selected, because the test is strict.
        int length = this.scene.centerNodes.size();
        for (int i = 0; i < length; ++i) {
            Element e = this.scene.centerNodes.get (i);
            if (e.bounds.left > pivotX) {
                e.setFlag128 (true);
                if (e.leftLink != null) {
                    Series s = e.leftLink.series;
                    if (s != null) s.dirty = true;
                }
            }
        }
        int size2 = this.scene.nodesByRow.size();
        for (int k = 0; k < size2; ++k) {
            List<Element> row = this.scene.nodesByRow.valueAt (k);
            length = row.size();
            for (int index = 0; index < length; ++index) {
                Element e = row.get (index);
                // An element copies its parent's flag as it stands when the element is visited, so
                // a parent flagged in an earlier loop, or earlier in the same row, propagates, but
                // one flagged later does not.
                if (e.parentLink != null && e.parentLink.element.isFlag128()) {
                    e.setFlag128 (true);
                } else {
                    if (e.leftLink != null && e.leftLink.series != null && e.leftLink.series.dirty) {
                        e.setFlag128 (true);
                    }
                }
            }
        }
        length = this.scene.bottomNodes.size();
        for (int i = 0; i < length; ++i) {
            Element e = this.scene.bottomNodes.get (i);
            if (e.parentLink != null && e.parentLink.element.isFlag128()) {
                e.setFlag128 (true);
            } else if (e.leftLink != null && e.leftLink.series.dirty) {
                e.setFlag128 (true);
            }
        }
        length = this.scene.overlays.size();
        for (int i = 0; i < length; ++i) {
            Element e = this.scene.overlays.get (i);
            if (e.bounds.left > pivotX) {
                e.setFlag128 (true);
            }
        }
        // A pending node is flagged when either of its links is missing, not only when a linked
        // series is dirty.
        length = this.scene.pending.size();
        for (int i = 0; i < length; ++i) {
            Element e = this.scene.pending.get (i);
            if (e.leftLink == null || e.leftLink.series.dirty
                    || e.rightLink == null || e.rightLink.series.dirty) {
                e.setFlag128 (true);
            }
        }
    }

    /**
     * Writes the mode into state.previousIndex; getMode reads indexMap.count instead, so a value
     * set here is not what getMode returns.
     */
    public
    void setMode (int aMode)
    {
        this.state.previousIndex = aMode;
    }

    /**
     * Sets or clears flag 128 on center, row, bottom, overlay and pending elements, and sets the
     * dirty mark of center nodes' linked series to the same value. Top, extra, left and right
     * nodes are left as they are, so applyFilter's flags on top nodes survive.
     */
    public
    void setAllSelected (boolean enabled)
    {
        Timeline tl = this.scene;
        if (tl == null) return;
        int length = this.scene.centerNodes.size();
        for (int i = 0; i < length; ++i) {
            Element e = this.scene.centerNodes.get (i);
            e.setFlag128 (enabled);
            if (e.leftLink != null) {
                Series s = e.leftLink.series;
                if (s != null) s.dirty = enabled;
            }
        }
        int size2 = this.scene.nodesByRow.size();
        for (int k = 0; k < size2; ++k) {
            List<Element> row = this.scene.nodesByRow.valueAt (k);
            length = row.size();
            for (int index = 0; index < length; ++index) {
                Element e = row.get (index);
                e.setFlag128 (enabled);
            }
        }
        length = this.scene.bottomNodes.size();
        for (int i = 0; i < length; ++i) {
            Element e = this.scene.bottomNodes.get (i);
            e.setFlag128 (enabled);
        }
        length = this.scene.overlays.size();
        for (int i = 0; i < length; ++i) {
            Element e = this.scene.overlays.get (i);
            e.setFlag128 (enabled);
        }
        length = this.scene.pending.size();
        for (int i = 0; i < length; ++i) {
            Element e = this.scene.pending.get (i);
            e.setFlag128 (enabled);
        }
    }

    /**
     * Returns indexMap.count, the value draw compares with 1 to choose its pass, or -1 when state
     * or its indexMap is null.
     */
    public
    int getMode ()
    {
        int result;
        if (this.state != null && this.state.indexMap != null) {
            result = this.state.indexMap.count;
        }
        else {
            result = -1;
        }
        return result;
    }

    /**
     * Mirror of selectAbove for elements left of pivotX: the same link spreading, the same strict
     * comparison, and likewise it never clears flags.
     */
    public
    void selectBelow (double pivotX)
    {
        Timeline tl = this.scene;
        if (tl == null) return;
        int length = this.scene.centerNodes.size();
        for (int i = 0; i < length; ++i) {
            Element e = this.scene.centerNodes.get (i);
            if (e.bounds.left < pivotX) {
                e.setFlag128 (true);
                if (e.leftLink != null) {
                    Series s = e.leftLink.series;
                    if (s != null) s.dirty = true;
                }
            }
        }
        int size2 = this.scene.nodesByRow.size();
        for (int k = 0; k < size2; ++k) {
            List<Element> row = this.scene.nodesByRow.valueAt (k);
            length = row.size();
            for (int index = 0; index < length; ++index) {
                Element e = row.get (index);
                if (e.parentLink != null && e.parentLink.element.isFlag128()) {
                    e.setFlag128 (true);
                } else {
                    if (e.leftLink != null && e.leftLink.series != null && e.leftLink.series.dirty) {
                        e.setFlag128 (true);
                    }
                }
            }
        }
        length = this.scene.bottomNodes.size();
        for (int i = 0; i < length; ++i) {
            Element e = this.scene.bottomNodes.get (i);
            if (e.parentLink != null && e.parentLink.element.isFlag128()) {
                e.setFlag128 (true);
            } else if (e.leftLink != null && e.leftLink.series.dirty) {
                e.setFlag128 (true);
            }
        }
        length = this.scene.overlays.size();
        for (int i = 0; i < length; ++i) {
            Element e = this.scene.overlays.get (i);
            if (e.bounds.left < pivotX) {
                e.setFlag128 (true);
            }
        }
        length = this.scene.pending.size();
        for (int i = 0; i < length; ++i) {
            Element e = this.scene.pending.get (i);
            if (e.leftLink == null || e.leftLink.series.dirty
                    || e.rightLink == null || e.rightLink.series.dirty) {
                e.setFlag128 (true);
            }
        }
    }

    /**
     * Recomputes flag 128 for every top node from isVisible: it is cleared for nodes visible under
     * the criterion and set for the rest. Other node lists are untouched.
     */
    public
    void applyFilter (int criterion)
    {
        Timeline tl = this.scene;
        if (tl == null) return;
        List<Element> els = tl.topNodes;
        int size = els.size();
        for (int index = 0; index < size; ++index) {
            Element e = els.get (index);
            if (e.isVisible (criterion)) {
                e.setFlag128 (false);
            } else {
                e.setFlag128 (true);
            }
        }
    }

    /**
     * Draws only the left nodes, in list order, without touching their flags.
     */
    public
    void drawBase (Canvas aCanvas, Paint aPaint)
    {
        Timeline tl = this.scene;
        if (tl == null) return;
        int size = tl.leftNodes.size();
        for (int index = 0; index < size; ++index) {
            this.scene.leftNodes.get (index).draw (aCanvas, aPaint, this.viewport, this.state, this.scene);
        }
    }

    /**
     * Moves the viewport down by half of delta and advances state.endX by the whole delta,
     * truncated toward zero. With endX 100 and delta 7.8, translateY grows by 3.9 and endX becomes
     * 107.
     */
    public
    void shiftView (double delta)
    {
        this.viewport.translateY += delta / 2.0;
        Cursor cur = this.state;
        cur.endX = (int) ((double) cur.endX + delta);
    }

    public
    void setIndex (int aIndex)
    {
        this.state.currentIndex = aIndex;
    }

    /**
     * Adds value divided by the viewport's x scale to state.scale. With scale 1, value 20 and
     * scaleX 4 the result is 6; a scaleX of 0 gives an infinite or NaN result instead of an
     * exception.
     */
    public
    double scaleToView (double value)
    {
        double result = this.state.scale + value / this.viewport.scaleX;
        return result;
    }

    /**
     * newState is not used; the only effect is a NullPointerException when state is null.
     */
    public
    void onStateChanged (int newState)
    {
        this.state.getClass();
    }

    /**
     * Returns state.startX as the count.
     */
    public
    int getCount ()
    {
        return this.state.startX;
    }

    /** Pixels per document unit along x (the viewport's scale). */
    public
    double getScale ()
    {
        return this.viewport.scaleX;
    }
}
