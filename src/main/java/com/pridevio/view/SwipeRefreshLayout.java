/*
 * Keeps the support library's pull-down refresh, enabled only for PULL_FROM_START and BOTH, and
 * adds load-more by watching each pair of down and up touches. A finger that ends higher than it
 * started while canLoad holds sets loading and calls the load listener. The caller must clear
 * loading with setLoading(false) when done, or no further loads fire. Every touch still passes on
 * to the support layout.
 */
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Pull down to refresh (the support library's gesture) and, where the mode allows it, pull up at
 * the end of the list to load more.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH, DISABLED
    }

    private Mode mode = Mode.BOTH;
    private OnLoadListener loadListener;
    /**
     * Set here on each load and cleared only through setLoading.
     */
    private boolean loading;
    private boolean loadNoFull;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // Adapts this class's listener to the support one; a null listener fails only when a
        // refresh fires.
        super.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    public void setColorScheme(int color1, int color2, int color3, int color4) {
        setColorSchemeResources(color1, color2, color3, color4);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // setEnabled turns off the inherited pull-down gesture for PULL_FROM_END and DISABLED,
        // while canLoad checks mode for load-more on its own.
        setEnabled(mode == Mode.PULL_FROM_START || mode == Mode.BOTH);
    }

    /** Whether a list shorter than the screen may load more too. */
    public void setLoadNoFull(boolean loadNoFull) {
        this.loadNoFull = loadNoFull;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < downY && canLoad()) {
            loading = true;
            loadListener.onLoad();
        }
        // Always passed on, so scrolling and the refresh gesture work as usual.
        return super.dispatchTouchEvent(event);
    }

    private boolean canLoad() {
        View list = null;
        // The layout's own spinner, an ImageView, may stand before or after the list.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            // Walking from last to first, list ends up as the earliest child that is not an
            // ImageView.
            list = getChildAt(i) instanceof ImageView ? list : getChildAt(i);
        }
        boolean fromEnd = mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
        // Loads only at the list's end (it cannot scroll further down). The list must also have
        // been scrolled at all, which means it is longer than the view, unless loadNoFull allows
        // short lists.
        return fromEnd && loadListener != null && !loading && !isRefreshing() && list != null
                && !list.canScrollVertically(1) && (loadNoFull || list.canScrollVertically(-1));
    }
}
