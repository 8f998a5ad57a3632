/*
 * Orders Notes by scale, using flagCount as a tiebreak. The difference is multiplied by 10000 and
 * truncated, so 0.25 versus 0.5 gives -2500, and gaps below 0.0001 compare as 0.
 */
package com.zennolia.xsrmservice.render;

import java.util.Comparator;

class ValueComparator
    implements Comparator
{

    @Override
    public int compare(Object obj, Object obj1)
    {
        Note o1 = (Note)obj;
        Note o2 = (Note)obj1;
        int off1 = (int)((o1.scale - o2.scale) * 10000D);
        if(o1.scale == o2.scale)
            off1 = o1.flagCount - o2.flagCount;
        return off1;
    }

    ValueComparator(LayerRenderer layerrenderer)
    {
    }
}
