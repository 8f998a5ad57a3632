/*
 * Hides and shows the soft keyboard and watches the decor view's layout to report when the
 * keyboard appears, disappears or changes height. addKeyboardListener registers its listener
 * through StatusBarUtils.refreshLayoutListener and returns it, so the caller can unregister it
 * later.
 */
package com.zennolia.xsrmservice.v0.c.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.zennolia.xsrmservice.holy.popup.basepopup.ContextHolder;

public class KeyboardUtils2 {


    /**
     * 隐藏输入键盘
     * @param activity activity.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        // The root view's window token is what hideSoftInputFromWindow needs.
        View view = activity.getWindow().getDecorView().getRootView();
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null){
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 显示输入键盘
     * @param targetView 点击的可以输入文字的控件
     * @param delayMillis 延迟显示
     */
    public static void showKeyboardDelayed(final View targetView, long delayMillis) {
        // Runs after the delay on the view's queue. If the view lacks focus, it requests focus and
        // continues with the descendant that got it; if none did, no keyboard is shown.
        targetView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View mTargetView = targetView;
                if (mTargetView != null) {
                    if (!mTargetView.hasFocus()) {
                        mTargetView.requestFocus();
                        mTargetView = mTargetView.findFocus();
                        if (mTargetView == null) return;
                    }
                    InputMethodManager imm = (InputMethodManager) mTargetView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(mTargetView, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, delayMillis);
    }

    /**
     * Add keyboard change listener.
     * @param activity   The activity.
     * @param listener   The keyboard change listener
     */
    public static ViewTreeObserver.OnGlobalLayoutListener addKeyboardListener(Activity activity, final KeyboardListener listener) {
        if (activity == null) return null;
        final View decorView = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Last reported height and visibility, used to report only real changes.
            private int previousHeight;
            private boolean keyboardVisible;
            Rect visibleFrame = new Rect();
            Rect notVisibleFrame = new Rect();
            Rect contentRect = new Rect();

            @Override
            public void onGlobalLayout() {
                View contentView = decorView.findViewById(android.R.id.content);
                if (contentView == null) return;
                // Measured once: walks up from the content's parent to the view just under the
                // decor view and caches its bounds.
                if (contentRect.isEmpty()) {
                    ViewParent object = contentView.getParent();
                    while (object.getParent() != decorView && object.getParent() instanceof View) {
                        object = object.getParent();
                    }
                    contentRect.set(((View) object).getLeft(), ((View) object).getTop(), ((View) object).getRight(), ((View) object).getBottom());
                }

                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                // The strip from the bottom of the visible frame down to the content bottom is the
                // area the keyboard covers.
                notVisibleFrame.set(visibleFrame.left, visibleFrame.bottom, visibleFrame.right, contentRect.bottom);
                boolean visible = false;
                // The keyboard only counts as shown when the strip is taller than a quarter of the
                // content and the input manager is active. Example: content 2000 px gives a limit
                // of 500, so a 800 px strip qualifies.
                if (notVisibleFrame.height() > (contentRect.height() >> 2)) {
                    try {
                        InputMethodManager imm = (InputMethodManager) ContextHolder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null){
                            visible = imm.isActive();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // The same Rect instance is passed each time and overwritten by later layouts, so
                // a listener must copy it to keep it.
                if (visible != keyboardVisible || notVisibleFrame.height() != previousHeight) {
                    previousHeight = notVisibleFrame.height();
                    keyboardVisible = visible;
                    listener.onKeyboardStateChanged(notVisibleFrame, keyboardVisible);
                }
            }
        };
        StatusBarUtils.refreshLayoutListener(decorView, onGlobalLayoutListener);
        return onGlobalLayoutListener;
    }

    /**
     * Listener of keyboard change.
     */
    public interface KeyboardListener {
        void onKeyboardStateChanged(Rect keyboardFrame, boolean visible);
    }
}
