package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stands in for SmartRefreshLayout 1.1.x's RefreshLayout interface: the calls the app makes on a
 * pull-to-refresh layout, also handed to the refresh and load-more listeners.
 */
public interface RefreshLayout {
    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    void setOnMultiPurposeListener(OnMultiPurposeListener listener);

    void setEnableAutoLoadMore(boolean enabled);

    /** Starts a refresh as if the user had pulled down. */
    void autoRefresh();

    void finishRefresh();

    void finishRefresh(int delayed);

    void finishLoadMore();

    void finishLoadMore(int delayed);

    /** Ends loading and stops further load-more until resetNoMoreData(). */
    void finishLoadMoreWithNoMoreData();

    void resetNoMoreData();
}
