package com.zennolia.xsrmservice.holy.popup.basepopup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Base of all popups. The content view comes from h() (onCreateContentView), which the
 * constructor calls at once, so subclasses can look up views right after super(context). The
 * popup covers the activity window with a dimmed background and places the content by its
 * gravity: against the screen, or around an anchor view given to showPopupWindow(View).
 * The short names (a, b, c, d, f, w, z, e) are the SDK's compiled names of the same members.
 */
public abstract class BasePopupWindow {
    /** The window's show/hide animation style; 0 shows and hides without animation. */
    public BasePopupWindow setAnimation(int style) { window.setAnimationStyle(style); return this; }

    /** Told once each time the popup closes. */
    public abstract static class OnDismissListener {
        public abstract void onDismiss();
    }

    public abstract static class DismissListener extends OnDismissListener {
    }

    public abstract static class e extends OnDismissListener {
    }

    private final Context context;
    private final FrameLayout root;
    private final PopupWindow window;
    private View contentView;
    private View anchor;
    private int popupGravity = Gravity.CENTER;
    private boolean outSideDismiss = true;
    private boolean backPressEnable = true;
    private boolean outSideTouchable;
    private Activity host;
    private OnDismissListener dismissListener;
    private boolean dismissing;
    private boolean closing;

    public BasePopupWindow(Context context) {
        this.context = context;
        ContextHolder.init(context);
        root = new FrameLayout(context);
        root.setBackgroundColor(0x99000000);
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The content is clickable, so only touches beside it land here.
                if (outSideTouchable && host != null) host.dispatchTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP && outSideDismiss) dismiss();
                return true;
            }
        });
        window = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            @Override
            public void dismiss() {
                // Called by the window itself on the back key; the popup decides.
                if (closing) super.dismiss();
                else if (onBackPressed()) BasePopupWindow.this.dismiss();
            }
        };
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(false);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissing = false;
                if (dismissListener != null) dismissListener.onDismiss();
            }
        });
        contentView = h();
        if (contentView != null) {
            root.addView(contentView);
            contentView.setClickable(true);
        }
    }

    /** Sizes other than 0 replace the content's own width and height. */
    public BasePopupWindow(Object context, int width, int height) {
        this((Context) context);
        if (contentView != null && (width != 0 || height != 0)) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            if (width != 0) lp.width = width;
            if (height != 0) lp.height = height;
            contentView.setLayoutParams(lp);
        }
    }

    /** The content of the popup; subclasses return a(layoutId). */
    public abstract View h();

    /** Inflates a layout for h(), keeping the layout's own size. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, root, false);
    }

    public View a(int layoutId) {
        return createPopupById(layoutId);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return contentView == null ? null : (T) contentView.findViewById(id);
    }

    public View b(int id) {
        return findViewById(id);
    }

    public View getContentView() {
        return contentView;
    }

    public Context getContext() {
        return context;
    }

    public int getPopupGravity() {
        return popupGravity;
    }

    public BasePopupWindow setPopupGravity(int gravity) {
        popupGravity = gravity;
        return this;
    }

    public BasePopupWindow setGravity(int gravity) {
        return setPopupGravity(gravity);
    }

    public BasePopupWindow f(int gravity) {
        return setPopupGravity(gravity);
    }

    public boolean isOutSideDismiss() {
        return outSideDismiss;
    }

    /** Whether a touch outside the content closes the popup. */
    public BasePopupWindow setOutSideDismiss(boolean dismiss) {
        outSideDismiss = dismiss;
        return this;
    }

    public BasePopupWindow setOutsideDismiss(boolean dismiss) {
        return setOutSideDismiss(dismiss);
    }

    public BasePopupWindow a(boolean dismiss) {
        return setOutSideDismiss(dismiss);
    }

    /** Whether a touch beside the content also reaches the screen under the popup. */
    public BasePopupWindow setOutSideTouchable(boolean touchable) {
        outSideTouchable = touchable;
        return this;
    }

    /** Neither an outside touch nor the back key closes a popup that is not cancelable. */
    public BasePopupWindow setCancelable(boolean cancelable) {
        backPressEnable = cancelable;
        return setOutSideDismiss(cancelable);
    }

    /** Whether the back key closes the popup. */
    public BasePopupWindow setBackDismiss(boolean dismiss) {
        backPressEnable = dismiss;
        return this;
    }

    /** The back key no longer closes the popup. */
    public void y() {
        setBackDismiss(false);
    }

    /** Colour behind the content, over the whole window (0 = none). */
    public BasePopupWindow setBackgroundColor(int color) {
        root.setBackgroundColor(color);
        return this;
    }

    public BasePopupWindow c(int color) {
        return setBackgroundColor(color);
    }

    public OnDismissListener getOnDismissListener() {
        return dismissListener;
    }

    public BasePopupWindow setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    public BasePopupWindow b(OnDismissListener listener) {
        return setOnDismissListener(listener);
    }

    /** The back key closes the popup when this returns true. */
    public boolean onBackPressed() {
        return backPressEnable;
    }

    /** Played before the popup closes; null closes it at once. */
    protected Animator onCreateDismissAnimator(int width, int height) {
        return null;
    }

    /** Called after the content is placed, with the content's and the anchor's screen bounds. */
    public void a(Rect popupRect, Rect anchorRect) {
    }

    public void showPopupWindow() {
        showPopupWindow(null);
    }

    public void showPopupWindow(View anchorView) {
        Activity activity = activityOf(anchorView != null ? anchorView.getContext() : context);
        View parent = anchorView != null ? anchorView.getRootView()
                : activity != null ? activity.getWindow().getDecorView() : null;
        if (parent == null || window.isShowing() || contentView == null) return;
        anchor = anchorView;
        host = activity;
        placeContent();
        window.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        root.post(new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
    }

    public void show() {
        showPopupWindow();
    }

    public void showPopup() {
        showPopupWindow();
    }

    public void w() {
        showPopupWindow();
    }

    public void b(View anchorView) {
        showPopupWindow(anchorView);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public boolean d() {
        return isShowing();
    }

    /** Places the content again (after its size or the anchor moved). */
    public void update() {
        if (!window.isShowing()) return;
        placeContent();
        if (anchor != null && contentView.getWidth() > 0) {
            int[] loc = new int[2];
            contentView.getLocationOnScreen(loc);
            Rect popupRect = new Rect(loc[0], loc[1], loc[0] + contentView.getWidth(), loc[1] + contentView.getHeight());
            a(popupRect, screenRect(anchor));
        }
    }

    public void z() {
        update();
    }

    public void dismiss() {
        if (!window.isShowing() || dismissing) return;
        Animator animator = onCreateDismissAnimator(contentView.getWidth(), contentView.getHeight());
        if (animator == null) {
            close();
            return;
        }
        dismissing = true;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                close();
            }
        });
        animator.start();
    }

    private void close() {
        closing = true;
        window.dismiss();
        closing = false;
    }

    public void a() {
        dismiss();
    }

    // Animatable properties of the content (ObjectAnimator calls these by name).
    public void setScaleX(float v) {
        contentView.setScaleX(v);
    }

    public void setScaleY(float v) {
        contentView.setScaleY(v);
    }

    public void setTranslationX(float v) {
        contentView.setTranslationX(v);
    }

    public void setTranslationY(float v) {
        contentView.setTranslationY(v);
    }

    /**
     * Without an anchor the gravity places the content in the window. With one, it says on which
     * side of the anchor the content goes (TOP: above, BOTTOM: below, LEFT/RIGHT: beside), the
     * content being centred on the anchor along the other axis.
     */
    private void placeContent() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        if (anchor == null) {
            lp.gravity = popupGravity;
            lp.leftMargin = lp.topMargin = 0;
            contentView.setLayoutParams(lp);
            return;
        }
        int[] rootLoc = new int[2];
        root.getLocationOnScreen(rootLoc);
        Rect a = screenRect(anchor);
        a.offset(-rootLoc[0], -rootLoc[1]);
        int w = contentView.getWidth(), h = contentView.getHeight();
        if (w == 0 || h == 0) {
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            w = contentView.getMeasuredWidth();
            h = contentView.getMeasuredHeight();
        }
        int x = a.centerX() - w / 2, y = a.centerY() - h / 2;
        switch (popupGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP: y = a.top - h; break;
            case Gravity.BOTTOM: y = a.bottom; break;
            default: break;
        }
        switch (popupGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT: x = a.left - w; break;
            case Gravity.RIGHT: x = a.right; break;
            default: break;
        }
        lp.gravity = Gravity.NO_GRAVITY;
        lp.leftMargin = Math.max(0, x);
        lp.topMargin = Math.max(0, y);
        contentView.setLayoutParams(lp);
    }

    private static Rect screenRect(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return new Rect(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
