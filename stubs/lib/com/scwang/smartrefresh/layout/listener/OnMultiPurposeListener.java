package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Stands in for SmartRefreshLayout 1.1.x's OnMultiPurposeListener, reduced to the state change
 * callback the app uses.
 */
public interface OnMultiPurposeListener {
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
