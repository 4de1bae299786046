/*
 * Turns the banner's pager to the next picture every four seconds by posting itself to the pager
 * again after each turn.
 */
package com.pridevio.view.holder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.myapplication.adapter.BannerAdapter;
import com.pridevio.cuotiben.R;

/**
 * The banner: its pictures turn every few seconds unless the banner is paused.
 */
public class BannerHolder extends BaseHolder implements Runnable {
    private static final long TURN_MS = 4000;
    private final ViewPager pager;
    private BannerAdapter adapter;

    public BannerHolder(View itemView, Context context) {
        super(itemView, context);
        pager = (ViewPager) itemView.findViewById(R.id.banner_view);
        // One post here starts the cycle; run posts the next turn itself.
        pager.postDelayed(this, TURN_MS);
    }

    @Override
    public void bindData(Object data) {
        adapter = (BannerAdapter) data;
        pager.setAdapter(adapter);
    }

    @Override
    public void run() {
        // Skipped with no adapter, a paused one or a single picture, but the next check is still
        // posted below.
        if (adapter != null && !adapter.paused && adapter.getCount() > 1) {
            // Wraps to the first picture: with three pictures, item 2 goes to (2+1)%3 = 0.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
        }
        pager.postDelayed(this, TURN_MS);
    }
}
