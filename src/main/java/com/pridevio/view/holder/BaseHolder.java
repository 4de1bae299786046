/*
 * Base of the feed's view holders: gives each item full width and wrapped height, and lets
 * subclasses hide their block.
 */
package com.pridevio.view.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A block of the home feed. The block fills the width of the feed.
 */
public class BaseHolder extends RecyclerView.ViewHolder {
    protected final Context context;

    public BaseHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        // Set here so show() always finds layout params whose height it can change.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bindData(Object data) {
    }

    /** Shows or hides the whole block; a hidden block takes no room in the feed. */
    protected void show(boolean shown) {
        itemView.setVisibility(shown ? View.VISIBLE : View.GONE);
        // Height 0 together with GONE keeps a hidden block from leaving a gap; WRAP_CONTENT
        // restores its size.
        itemView.getLayoutParams().height = shown ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
    }
}
