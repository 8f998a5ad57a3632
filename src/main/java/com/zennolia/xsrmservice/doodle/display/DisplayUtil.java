/*
 * Reads the default display's size and builds four-entry Matrix tables that map points between the
 * four screen rotations. Both builders take w as the shorter side and h as the longer side, so the
 * result does not depend on the current orientation. Each entry of the rotated table is the
 * inverse of the same entry in the mirrored table.
 */
package com.zennolia.xsrmservice.doodle.display;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtil {

    /**
     * 获得屏幕真实的宽高。
     */
    public static DisplayMetrics getRealDisplayMetrics(Context context) {
        // If the window service is unavailable, this empty DisplayMetrics is returned with zero
        // width and height.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            // getRealMetrics reports the full panel including the system bars; the older
            // getMetrics fallback may report a smaller area.
            if (isJellyBeanMr1OrLater()) {
                manager.getDefaultDisplay().getRealMetrics(displayMetrics);
            } else {
                manager.getDefaultDisplay().getMetrics(displayMetrics);
            }
        }

        return displayMetrics;
    }

    /**
     * 判断系统版本是否不低于 android 4.2
     */
    private static boolean isJellyBeanMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * 产生顺时针旋转的补正矩阵。
     *
     * @param manager 窗口管理
     * @return 0,0 -> 90deg -> 180deg -> 270deg
     */
    public static Matrix[] buildRotatedMatrices(WindowManager manager) {
        // manager must be non-null, because its display is read directly.
        DisplayMetrics displayMetrics = new DisplayMetrics();

        if (isJellyBeanMr1OrLater()) {
            manager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            manager.getDefaultDisplay().getMetrics(displayMetrics);
        }

        // Example: a 1920x1080 panel gives w = 1080 and h = 1920 in either orientation.
        final int w = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        final int h = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

        Matrix[] matrices = new Matrix[4];

        matrices[0] = new Matrix();
        matrices[1] = new Matrix();
        // Post operations apply after what is already in the matrix, so this shifts first and then
        // rotates 90 degrees about the origin. (x, y) maps to (w - y, x); with w = 1080, the point
        // (0, 1080) goes to (0, 0).
        matrices[1].postTranslate(0, -w);
        matrices[1].postRotate(90);
        matrices[2] = new Matrix();
        // (x, y) maps to (w - x, h - y), which is the same mapping as entry 2 of the mirrored
        // table and is its own inverse.
        matrices[2].postTranslate(-w, -h);
        matrices[2].postRotate(180);
        matrices[3] = new Matrix();
        // (x, y) maps to (y, h - x), which undoes entry 3 of the mirrored table.
        matrices[3].postTranslate(-h, 0);
        matrices[3].postRotate(-90);

        return matrices;
    }

    /**
     * 产生逆时针旋转的补正矩阵。
     *
     * @param manager 窗口管理
     * @return 0,0 -> -90deg -> 180deg -> 90deg
     */
    public static Matrix[] buildMirroredMatrices(WindowManager manager) {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        if (isJellyBeanMr1OrLater()) {
            manager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            manager.getDefaultDisplay().getMetrics(displayMetrics);
        }

        final int w = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        final int h = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

        Matrix[] matrices = new Matrix[4];

        // 0,0
        matrices[0] = new Matrix();
        // 0,w
        matrices[1] = new Matrix();
        // Here the rotation comes first and the shift second: (x, y) maps to (y, w - x). Entry 1
        // of the rotated table maps the result back.
        matrices[1].postRotate(-90);
        matrices[1].postTranslate(0, w);
        // w,h
        matrices[2] = new Matrix();
        matrices[2].postRotate(180);
        matrices[2].postTranslate(w, h);
        // h,0
        matrices[3] = new Matrix();
        // (x, y) maps to (h - y, x); with h = 1920, the point (0, 100) goes to (1820, 0).
        matrices[3].postRotate(90);
        matrices[3].postTranslate(h, 0);

        return matrices;
    }
}
