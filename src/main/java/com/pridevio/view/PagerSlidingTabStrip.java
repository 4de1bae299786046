/*
 * setViewPager builds one TextView tab of equal width for each adapter page and registers the
 * strip as the pager's page-change listener. Tapping a tab only changes the pager's page; the
 * pager's onPageSelected callback then recolours the tabs and tells the listener. selected holds
 * the previous page, so that callback can report the old and new positions. setViewPager must come
 * before setOnTabChangedListener and getCurrentPosition, which both read the pager.
 */
package com.pridevio.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page, named by the adapter's page titles. Tapping a tab
 * shows its page; the selected tab is drawn in the app's blue.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private static final int SELECTED_COLOR = Color.parseColor("#2bb9e7");
    private static final int NORMAL_COLOR = Color.parseColor("#FF616161");

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private OnTabChangedListener listener;
    /** The tab selected last. */
    private int selected;

    /** Hears the tab changes. */
    public interface OnTabChangedListener {
        /** oldPosition is -1 for the first selection. */
        void onTabChanged(int newPosition, int oldPosition);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets the weighted tabs stretch across the whole strip when together
        // they are narrower than it.
        setFillViewport(true);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Attaches the strip to pager, whose adapter is set, and makes its tabs. */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Seeded from the pager so that the first onPageSelected reports the right old position.
        selected = pager.getCurrentItem();
        // Removing the strip first keeps a repeated call from registering it twice and hearing
        // every change twice.
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        // Tabs are rebuilt from scratch, so calling this again after the adapter changes refreshes
        // them.
        tabsContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Copied into a final local, so each click listener keeps its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(16);
            tab.setPadding(24, 0, 24, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 makes all tabs share the width equally.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        colorTabs();
    }

    /** The selected tab. */
    public int getCurrentPosition() {
        // Reads the pager rather than selected.
        return pager.getCurrentItem();
    }

    /** Sets the listener and tells it the tab selected now. */
    public void setOnTabChangedListener(OnTabChangedListener listener) {
        this.listener = listener;
        // Calls the listener at once, inside the setter, with -1 as the old position; a null
        // listener throws here.
        listener.onTabChanged(pager.getCurrentItem(), -1);
    }

    private void colorTabs() {
        // Colours follow the pager's current item, not selected.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == pager.getCurrentItem() ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    @Override
    public void onPageSelected(int position) {
        colorTabs();
        // The old position is taken before selected is overwritten, then the listener gets both.
        int oldPosition = selected;
        selected = position;
        if (listener != null) {
            listener.onTabChanged(position, oldPosition);
        }
    }

    /**
     * Not needed: colours change only once a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
