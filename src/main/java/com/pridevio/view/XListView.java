/*
 * Extends a ListView with a footer row and a load-more trigger: when scrolling stops with the
 * footer row in view, the listener's onLoadMore is called once and the footer says it is loading.
 * The loading flag blocks further calls until the host calls stopLoadMore or stopRefresh, and
 * stopLoadMore also sets the footer to say whether more rows may come. The view registers itself
 * as its own scroll listener and forwards every event to the one set from outside, so both see
 * scrolling. Automatic loading stays off until setAutoLoadEnable(true) is called.
 */
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that asks its listener for more rows when the user has scrolled it to its end, and tells
 * in its footer whether more can come.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** The footer of the list. */
    public static class XListViewFooter extends TextView {
        /**
         * Any state other than loading or no-more shows the normal text, so these values only need
         * to differ from each other.
         */
        public static final int STATE_NORMAL = 0;
        public static final int STATE_LOADING = 2;
        public static final int STATE_NO_MORE = 5;

        public XListViewFooter(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            // Padding is given in pixels, so the footer's height depends on screen density.
            setPadding(0, 24, 0, 24);
        }

        public void setState(int state) {
            setText(state == STATE_LOADING ? "正在加载…" : state == STATE_NO_MORE ? "没有更多了" : "上拉加载更多");
        }
    }

    private final XListViewFooter footer;
    private IXListViewListener listener;
    private OnScrollListener scrollListener;
    private boolean autoLoad;
    private boolean pullLoad = true;
    /**
     * Set when onLoadMore is called; while it is true no further load starts, so the host must
     * clear it with stopLoadMore or stopRefresh or the list never loads again.
     */
    private boolean loading;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new XListViewFooter(context);
        footer.setState(XListViewFooter.STATE_NORMAL);
        // Added with no data and not selectable, so tapping the footer fires no item click; it
        // still counts as the last row in getCount.
        addFooterView(footer, null, false);
        // Goes to super because this class overrides setOnScrollListener to store outside
        // listeners instead.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setAutoLoadEnable(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /** This list is not refreshed by pulling it down. */
    public void setPullRefreshEnable(boolean enable) {
    }

    /**
     * Turning loading off both hides the footer and stops onScrollStateChanged from starting
     * loads; it does not clear a load already running.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        loading = false;
    }

    public void stopLoadMore(boolean noMore) {
        loading = false;
        footer.setState(noMore ? XListViewFooter.STATE_NO_MORE : XListViewFooter.STATE_NORMAL);
    }

    public XListViewFooter getFooterView() {
        return footer;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Kept aside rather than handed to super, so the list keeps receiving its own scroll
        // events and forwards them here.
        scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        // getCount includes the footer, so this holds when the footer row is visible: with 20 rows
        // plus the footer, getCount is 21 and the last visible position must be 20.
        boolean atEnd = getLastVisiblePosition() == getCount() - 1;
        // Checked only when scrolling comes to rest, so one fling starts at most one load.
        if (scrollState == SCROLL_STATE_IDLE && autoLoad && pullLoad && atEnd && !loading && listener != null) {
            loading = true;
            footer.setState(XListViewFooter.STATE_LOADING);
            listener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
