package com.zennolia.xsrmservice.render;

import java.util.Comparator;

/**
 * Orders by flagCount first, then puts flag-1024 measures first. Ties are broken by index / 4,
 * then leftLink.id (flag-1024 measures only), then pitchOffset. Keys are compared by
 * subtraction, so very large values can overflow.
 */
final class ZOrderComparator
        implements Comparator
{

    @Override
    public int compare(Object obj, Object obj1)
    {
        Measure o1 = (Measure)obj;
        Measure o2 = (Measure)obj1;
        int startOff1 = o1.flagCount;
        int startOff2 = o2.flagCount;
        if(startOff1 == startOff2)
        {
            if(o1.isFlag1024() && !o2.isFlag1024())
            {
                return -1;
            }
            if(!o1.isFlag1024() && o2.isFlag1024())
            {
                return 1;
            }
            if(o1.isFlag1024() && o2.isFlag1024())
            {
                startOff1 = o1.index / 4;
                startOff2 = o2.index / 4;
                if(startOff1 == startOff2)
                {
                    startOff1 = o1.leftLink.id;
                    startOff2 = o2.leftLink.id;
                    if(startOff1 == startOff2)
                    {
                        return o1.pitchOffset - o2.pitchOffset;
                    }
                }
            } else
            {
                startOff1 = o1.index / 4;
                startOff2 = o2.index / 4;
                if(startOff1 == startOff2)
                {
                    return o1.pitchOffset - o2.pitchOffset;
                }
            }
        }
        // startOff1 and startOff2 now hold whichever key differed last: flagCount, index / 4, or
        // leftLink.id.
        return startOff1 - startOff2;
    }
}
