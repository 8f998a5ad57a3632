package base.android.widget.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets a view's margins in px.
 */
public class MarginUtils {

    /** Sets left, top, right and bottom margins when the view's layout params carry margins. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view == null)
            return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
