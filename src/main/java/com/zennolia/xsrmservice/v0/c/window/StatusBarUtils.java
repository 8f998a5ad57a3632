/*
 * Window geometry helpers for popups: navigation bar bounds found among the decor view's children,
 * a cached status bar height, a fullscreen check, the gravity of one rect relative to another, and
 * re-registration of layout listeners so that no duplicates arise.
 */
package com.zennolia.xsrmservice.v0.c.window;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import base.app.core.util.FileExtensionUtil;
import com.zennolia.xsrmservice.common.util.window.log.LogUtils2;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class StatusBarUtils {

    public static final int NONE = 0;

    /**
     * 0 means not read yet; if the resource is missing it stays 0 and is looked up again on each
     * call.
     */
    private static int cachedStatusBarHeight;

    /**
     * Used as a set of lowercase id entry names.
     */
    private static final Map<String, Void> navigationBarIds = new HashMap<>();

    static {
        navigationBarIds.put("navigationbarbackground", null);
        navigationBarIds.put("immersion_navigation_bar_view", null);
    }

    /**
     * 获取导航栏位置
     * @param bounds out的rect
     * @param anchorView 锚点view
     */
    public static void getNavigationBarBounds(Rect bounds, Context anchorView) {
        Activity attachedActivity = FileExtensionUtil.getActivity(anchorView, true);
        boolean validActivity = false;
        if (attachedActivity != null) {
            if (Build.VERSION.SDK_INT >= 17) {
                validActivity = !attachedActivity.isFinishing() && !attachedActivity.isDestroyed();
            } else {
                validActivity = !attachedActivity.isFinishing();
            }
        }
        // bounds is left untouched when no live activity is found.
        if (!validActivity) return;

        ViewGroup decorView = (ViewGroup) attachedActivity.getWindow().getDecorView();
        // Scans from the topmost child down, skips children that have no id or are not shown, and
        // the first matching entry name wins. Lookup failures are ignored.
        for (int i = decorView.getChildCount() - 1; i >= 0; i--) {
            View child = decorView.getChildAt(i);
            if (child.getId() == View.NO_ID || !child.isShown()) {
                continue;
            }
            try {
                String idEntryName = attachedActivity.getResources().getResourceEntryName(child.getId());
                if (navigationBarIds.containsKey(idEntryName.toLowerCase())) {
                    bounds.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                    return;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        if (cachedStatusBarHeight == NONE) {
            Resources res = Resources.getSystem();
            int resId = res.getIdentifier("status_bar_height", "dimen", "android");
            cachedStatusBarHeight = resId > NONE ? res.getDimensionPixelSize(resId) : NONE;
        }
        return cachedStatusBarHeight;
    }

    /**
     *是否是带状态栏的页面
     */
    public static boolean isNotFullscreen(Context anchor) {
        Activity activity = FileExtensionUtil.getActivity(anchor, true);
        if (activity == null) {return true;}
        boolean notFullscreen = true;
        try {
            // Returns true when FLAG_FULLSCREEN is clear, and also when there is no activity or
            // the check fails.
            notFullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == NONE;
        } catch (Exception ignored) {
            LogUtils2.log(new Object[]{ignored});
        }
        return notFullscreen;
    }

    /**
     * Gravity of the anchor's centre relative to the popup's centre.
     */
    public static int getDirection(Rect anchor, Rect popup) {
        // Example: anchor centre (30,10) and popup centre (10,10) give dx 20 and dy 0, so the
        // result is RIGHT with CENTER_VERTICAL. When both offsets are non-zero, the last block
        // combines a horizontal and a vertical side.
        int gravity = NONE;
        int distanceX = anchor.centerX() - popup.centerX();
        int distanceY = anchor.centerY() - popup.centerY();
        if (distanceX == 0) {
            if (distanceY == 0) {
                gravity |= Gravity.CENTER;
            } else {
                gravity |= distanceY > 0 ? Gravity.BOTTOM : Gravity.TOP;
                gravity |= Gravity.CENTER_HORIZONTAL;
            }
        }
        if (distanceY == 0) {
            if (distanceX == 0) {
                gravity |= Gravity.CENTER;
            } else {
                gravity |= distanceX > 0 ? Gravity.RIGHT : Gravity.LEFT;
                gravity |= Gravity.CENTER_VERTICAL;
            }
        }
        if (gravity == NONE) {
            gravity |= distanceX > 0 ? Gravity.RIGHT : Gravity.LEFT;
            gravity |= distanceY > 0 ? Gravity.BOTTOM : Gravity.TOP;
        }
        return gravity;
    }

    /**
     * 刷新 最外层view 的大小改变监听
     */
    public static void refreshLayoutListener(View contentView, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        try {
            // Removing first means a repeated call leaves exactly one registration.
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        } catch (Exception ignored) {
            LogUtils2.log(new Object[]{ignored});
        }
    }
}
