/*
 * Holds static, process-wide display settings that any caller can change, plus two checks on
 * element type and visibility.
 */
package com.zennolia.xsrmservice.render;

import android.graphics.Color;

import java.util.HashSet;
import java.util.Set;

public class DisplayConfig
{
    public static int highlightColor = Color.rgb(27, 188, 255);
    public static Set<Integer> hiddenIds = new HashSet<>();
    public static int displayMode = 3;
    public static boolean[] flags;
    public static boolean selected;
    public static int stateIndex = 0;

    /**
     * Returns true only when displayMode is 1 or 2 and the element reports itself not visible in
     * that mode; any other mode, including the default 3, hides nothing.
     */
    public static boolean isFiltered(Element element)
    {
        // in display mode 1 or 2, hide elements not visible in that mode
        if (displayMode == 1)
            if (!element.isVisible(1))
                return true;

        if (displayMode == 2)
            if (!element.isVisible(2))
                return true;

        return false;
    }

    public static boolean isLabelType(Element element)
    {
        // Eight fixed type codes match; any other code returns false.
        int type = element.typeId;

        if ((type == 5) || (type == 7) || (type == 11) || (type == 22) || (type == 43) || (type == 53) || (type == 13) || (type == 14))
            return true;

        return false;
    }
}
