// Stands in for MagicIndicator's net.lucode.hackware.magicindicator.buildins.UIUtil (served by no registry here).
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

public final class UIUtil {

    /** dp to pixels at the screen's density, rounded. */
    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }
}
