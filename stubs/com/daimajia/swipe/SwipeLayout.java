// Stand-in for daimajia AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe:library is not on Maven Central):
// a FrameLayout whose first child is the bottom (revealed) view and whose last child is the surface.
// A horizontal drag to the left slides the surface to uncover the bottom view; close() slides it back.
// The bottom view is hidden while the row is closed, as the library lays it out of sight then.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    private boolean swipeEnabled = true;
    private float downX;
    private float startTranslation;
    private boolean dragging;
    private final int touchSlop;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        // Disabling also closes the row here, while the library's setSwipeEnabled only stores the
        // flag.
        if (!enabled) close();
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int getBottomWidth() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    public boolean isOpen() {
        View surface = getSurfaceView();
        return surface != null && surface.getTranslationX() != 0;
    }

    public void open() {
        View surface = getSurfaceView();
        // The surface jumps straight to the open position, while the library's open() animates it
        // there.
        if (surface != null) surface.setTranslationX(-getBottomWidth());
        showBottom(true);
    }

    public void close() {
        View surface = getSurfaceView();
        // The surface snaps back at once, while the library's close() slides it back with an
        // animation.
        if (surface != null) surface.setTranslationX(0);
        showBottom(false);
    }

    private void showBottom(boolean shown) {
        if (getChildCount() > 1) getChildAt(0).setVisibility(shown ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        close();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getSurfaceView() == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startTranslation = getSurfaceView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getSurfaceView() == null) return super.onTouchEvent(ev);
        View surface = getSurfaceView();
        int bottomWidth = getBottomWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startTranslation = surface.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float t = startTranslation + ev.getX() - downX;
                // Only a leftward drag is followed here, whereas the library also supports other
                // drag edges.
                surface.setTranslationX(Math.max(-bottomWidth, Math.min(0, t)));
                showBottom(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (-surface.getTranslationX() > bottomWidth / 2f) open(); else close();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
