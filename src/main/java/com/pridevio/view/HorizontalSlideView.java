/*
 * On every measure, this FrameLayout sizes its second child to menuParts/wholeParts of the offered
 * width and pins it to the right edge, so that child lies over the right part of the first child.
 * open and close only switch that child's visibility; there is no animation or drag handling here.
 */
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The content (first child) with a panel (second child) that opens over its right side. The panel
 * takes menuParts of wholeParts of the width (setProportions); with sliding off it is opened and
 * closed only by the code.
 */
public class HorizontalSlideView extends FrameLayout {
    /**
     * The default share is 3 parts of 4, so three quarters of the width.
     */
    private int menuParts = 3;
    private int wholeParts = 4;
    private boolean slideEnabled;

    public HorizontalSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideEnabled(boolean slideEnabled) {
        this.slideEnabled = slideEnabled;
    }

    /** The panel's share of the width, in parts, and the step by which it moves (unused). */
    public void setProportions(int menuParts, int wholeParts, int step) {
        this.menuParts = menuParts;
        this.wholeParts = wholeParts;
        // Asks for a new layout so that onMeasure works out the panel width again.
        requestLayout();
    }

    private View panel() {
        return getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // There must be at least two children. The params change before super.onMeasure, so this
        // pass already uses the new width; for example, 1080 px at the default 3/4 gives 810 px.
        LayoutParams params = (LayoutParams) panel().getLayoutParams();
        params.width = MeasureSpec.getSize(widthMeasureSpec) * menuParts / wholeParts;
        params.gravity = android.view.Gravity.RIGHT;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean isOpen() {
        // Only VISIBLE counts as open; INVISIBLE and GONE both read as closed.
        return panel().getVisibility() == VISIBLE;
    }

    public void open() {
        panel().setVisibility(VISIBLE);
    }

    public void close() {
        panel().setVisibility(GONE);
    }
}
