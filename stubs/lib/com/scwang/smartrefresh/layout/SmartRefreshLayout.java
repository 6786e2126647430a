package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stands in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout).
 * It hosts one content view. Pulling down while the content is at its top, then letting go,
 * refreshes; pulling up while it is at its bottom loads more, unless there is no listener or no
 * more data. The content follows the finger while pulling; there are no header or footer views.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnMultiPurposeListener multiPurposeListener;
    private RefreshState state = RefreshState.None;
    private boolean enableAutoLoadMore = true;
    private boolean noMoreData;
    private float downX, downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startPull(ev.getY() - downY);
        }
        return isPulling();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch; keep it so a pull can still start.
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                startPull(dy);
                if (isPulling() && getContent() != null) {
                    getContent().setTranslationY(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getContent() != null) {
                    getContent().setTranslationY(0);
                }
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (up && state == RefreshState.PullDownToRefresh && dy > touchSlop) {
                    refresh();
                } else if (up && state == RefreshState.PullUpToLoad && -dy > touchSlop) {
                    setState(RefreshState.Loading);
                    loadMoreListener.onLoadMore(this);
                } else if (isPulling()) {
                    setState(RefreshState.None);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Starts a pull once the finger has moved past the slop towards an edge the content is at. */
    private void startPull(float dy) {
        if (state != RefreshState.None) {
            return;
        }
        if (dy > touchSlop && refreshListener != null && !canScroll(this, -1, downX, downY)) {
            setState(RefreshState.PullDownToRefresh);
        } else if (-dy > touchSlop && loadMoreListener != null && !noMoreData && !canScroll(this, 1, downX, downY)) {
            setState(RefreshState.PullUpToLoad);
        }
    }

    private boolean isPulling() {
        return state == RefreshState.PullDownToRefresh || state == RefreshState.PullUpToLoad;
    }

    /** Whether the view, or a visible child under (x, y), can still scroll in the direction. */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + view.getScrollX() - child.getLeft();
                float cy = y + view.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth()
                        && cy < child.getHeight() && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * The multi-purpose listener only ever sees None, PullDownToRefresh, PullUpToLoad, Refreshing
     * and Loading here, while the library also reports steps such as ReleaseToRefresh and
     * RefreshFinish.
     */
    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        if (multiPurposeListener != null) {
            multiPurposeListener.onStateChanged(this, oldState, newState);
        }
    }

    private void refresh() {
        setState(RefreshState.Refreshing);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /** Goes back to None after the delay if the layout is still in the given state. */
    private void finish(final RefreshState from, int delayed) {
        Runnable end = new Runnable() {
            @Override
            public void run() {
                if (state == from) {
                    setState(RefreshState.None);
                }
            }
        };
        if (delayed > 0) {
            handler.postDelayed(end, delayed);
        } else {
            end.run();
        }
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
    }

    @Override
    public void setEnableAutoLoadMore(boolean enabled) {
        // The flag is stored but never read, so reaching the bottom never starts a load-more by
        // itself, unlike the library, where it does so while this is enabled.
        enableAutoLoadMore = enabled;
    }

    @Override
    public void autoRefresh() {
        // onRefresh runs at once from this call, where the library first animates the header open.
        if (state == RefreshState.None) {
            refresh();
        }
    }

    @Override
    public void finishRefresh() {
        // A zero delay ends the refresh at once, where the library's no-argument form waits out a
        // short minimum display time.
        finishRefresh(0);
    }

    @Override
    public void finishRefresh(int delayed) {
        finish(RefreshState.Refreshing, delayed);
    }

    @Override
    public void finishLoadMore() {
        finishLoadMore(0);
    }

    @Override
    public void finishLoadMore(int delayed) {
        finish(RefreshState.Loading, delayed);
    }

    @Override
    public void finishLoadMoreWithNoMoreData() {
        // This only stops later pulls up from starting a load, while the library also shows its
        // no-more-data footer.
        noMoreData = true;
        finishLoadMore(0);
    }

    @Override
    public void resetNoMoreData() {
        noMoreData = false;
    }
}
