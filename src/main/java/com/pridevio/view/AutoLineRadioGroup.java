/*
 * Lays out its children like words in text: left to right with a fixed gap, wrapping to a new row
 * when the next child would pass the inner width. onMeasure and onLayout make the same wrapping
 * walk over the children, one to find the total height and the other to place each child. Because
 * of that, a change to one walk must be made to the other as well.
 */
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A group whose children run left to right and wrap onto a new line when the width is used up.
 */
public class AutoLineRadioGroup extends RadioGroup {
    /**
     * In pixels, not dp; it is used both between items in a row and between rows.
     */
    private static final int GAP = 12;

    public AutoLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child may be at most as wide as the inner width and as tall as it needs.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // x > 0 keeps a child wider than the row on a line of its own instead of wrapping
            // before it. With an inner width of 300 and children 140 and 150 wide, the second
            // starts at 152, and 152 + 150 > 300, so it wraps.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + GAP;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + GAP;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The width is taken from the spec as given; the height is the last row's top plus its
        // height plus padding, so an empty group measures to its padding alone.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), y + lineHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the bounds it was laid out in; the rows break where onMeasure's did only when this
        // width equals the measured one.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + GAP;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + child.getMeasuredWidth(),
                    getPaddingTop() + y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + GAP;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
