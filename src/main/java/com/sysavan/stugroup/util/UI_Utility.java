/*
 * Hides the system bars for an activity, using a window flag and the decor view's visibility
 * flags.
 */
package com.sysavan.stugroup.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class UI_Utility {

    /**
     * 全屏：隐藏状态栏；showNavigationBar 为 false 时导航栏也隐藏（沉浸式）
     */
    public static void setFullScreen(Activity activity, boolean showNavigationBar) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!showNavigationBar) {
            // In sticky immersive mode, a swipe from the edge shows the bars for a while without
            // clearing these flags.
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
