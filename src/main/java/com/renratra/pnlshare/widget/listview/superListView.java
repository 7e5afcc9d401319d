/*
 * ListView that asks for the next page when the user stops scrolling at the bottom. onScroll
 * records the last visible position and the item total. onScrollStateChanged then calls the
 * listener once, shows the footer and sets isLoading until onLoadComplete clears it. setMaxCount
 * caps loading: a load is only requested while the item total is at most that count.
 */
package com.renratra.pnlshare.widget.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renratra.pnlshare.R;

/**
 * 上拉加载
 */
public class superListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Counts from onScroll include the footer view, so 10 articles give a total of 11.
     */
    private int totalItem;
    private int lastItem;
    /**
     * Set when a load starts and cleared only by onLoadComplete, so only one load runs at a time.
     */
    private boolean isLoading;
    private View footer;
    private OnLoadMoreListener onLoadMore;

    public superListView(Context context) {
        super(context);
        init(context);
    }

    public superListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public superListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        // The footer is added once and stays hidden until a load starts.
        footer = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);

        footer.setVisibility(View.GONE);
        addFooterView(footer);

        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastItem = firstVisibleItem + visibleItemCount;
        totalItem = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 判断是否加载更多（根据maxCount和totalItem）
        if (totalItem <= maxCount) {
            // 滚动到底部、处于静止状态并且当前没有正在加载时加载更多
            if (totalItem == lastItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
                // For example, a total of 11 with positions 3 to 10 visible gives lastItem 11, so
                // coming to rest there triggers a load.
                isLoading = true;

                // 将页脚设置显示出来
                footer.setVisibility(View.VISIBLE);

                // 接口回调
                onLoadMore.loadMore();
            }
        }
    }

    /**
     * 设置监听监听回调方法
     */
    public void setLoadMoreListener(OnLoadMoreListener onLoadMore) {
        this.onLoadMore = onLoadMore;
    }

    /**
     * 当数据加载完成
     */
    public void onLoadComplete() {
        // 将页脚设置隐藏
        footer.setVisibility(View.GONE);
        isLoading = false;
    }

    private int maxCount;

    /**
     * 设置总记录数
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public interface OnLoadMoreListener {
        void loadMore();
    }
}
