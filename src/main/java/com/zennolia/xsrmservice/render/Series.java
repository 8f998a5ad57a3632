/*
 * Groups elements of type 17 and tracks their extent. add filters by type. shiftBy moves the nodes
 * and the horizontal extent together. updateBounds only grows bounds from the nodes' bounds.
 * rebuildBounds recomputes the content and dirty boxes from each node's extra and clip bounds. The
 * first node stands for the whole series in accepts, first and rebuildBounds.
 */
package com.zennolia.xsrmservice.render;

import java.util.ArrayList;
import java.util.List;

public class Series
{

    public Timeline2 endMarker;
    public Timeline2 startMarker;
    public int kind;
    public boolean dirty;
    public List<Element> nodes;
    public Bounds bounds;
    public double offset;
    public Bounds contentBounds;
    public boolean selected;
    public AffineMatrix transform;
    public Bounds dirtyBounds;
    public List<Series> children;

    public Series(int kind)
    {
        children = new ArrayList<>();
        nodes = new ArrayList<>();
        bounds = Bounds.empty();
        offset = 0;
        contentBounds = Bounds.empty();
        transform = null;
        dirtyBounds = Bounds.empty();
        this.kind = kind;
    }

    /**
     * Only left, right and offset change, so the vertical extent stays as it was.
     */
    public void shiftBy(double d)
    {
        int len = nodes.size();
        for (int i = 0; i < len; i++)
        {
            nodes.get(i).shift(d);
        }
        bounds.left += d;
        bounds.right += d;
        offset += d;
    }


    /**
     * bounds is not reset first, so repeated calls can only widen it.
     */
    public void updateBounds()
    {
        int count = nodes.size();
        for (int i = 0; i < count; i++)
        {
            Element node = nodes.get(i);
            bounds.unionBounds(node.bounds);
        }
    }

    /**
     * Nodes of any other typeId are silently ignored.
     */
    public void add(Element node)
    {
        if (node.typeId == 17)
        {
            nodes.add(node);
        }
    }

    /**
     * Visibility is decided by the first node alone. An empty series never accepts.
     */
    public boolean accepts(int flags)
    {
        if (nodes.size() > 0)
        {
            return (nodes.get(0)).isVisible(flags);
        }
        return false;
    }

    public boolean isRemovable()
    {
        return false;
    }

    public Element first()
    {
        if (nodes.size() > 0)
        {
            return nodes.get(0);
        }
        return null;
    }

    /**
     * Only nodes whose extraBounds is set contribute, and they add both their extra and clip
     * boxes. nodes must be non-empty, since the first node's cachedPath is read at the end.
     */
    public void rebuildBounds()
    {
        contentBounds.reset();
        dirtyBounds.reset();
        transform = null;
        int count = nodes.size();
        for (int i = 0; i < count; i++)
        {
            Element node = nodes.get(i);
            if (node.extraBounds.isSet())
            {
                contentBounds.unionBounds(node.extraBounds);
                dirtyBounds.unionBounds(node.clipBounds);
            }
        }
        transform = (nodes.get(0)).cachedPath;
    }
}
