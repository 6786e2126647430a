package com.kevin.loopview.internal;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 轮播控件的基类: 内含一个 ViewPager, 用 LoopHandler 每隔 interval 毫秒翻到下一页.
 */
public abstract class BaseLoopView extends RelativeLayout {

    protected ViewPager mViewPager;
    private final LoopHandler mHandler;
    private boolean mAutoScroll;
    private long mInterval = 4000;
    // 1 = next page, 0 = previous page
    private int mDirection = 1;

    public BaseLoopView(Context context) {
        this(context, null);
    }

    public BaseLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHandler = new LoopHandler(this, (Activity) getContext());
    }

    /**
     * Starts turning pages every interval; calling it again restarts the wait.
     */
    public void startAutoLoop() {
        mAutoScroll = true;
        sendScrollMessage(mInterval);
    }

    public void stopAutoLoop() {
        mAutoScroll = false;
        mHandler.removeMessages(0);
    }

    public boolean isAutoScroll() {
        return mAutoScroll;
    }

    public int getDirection() {
        return mDirection;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public long getInterval() {
        return mInterval;
    }

    public void sendScrollMessage(long delayMillis) {
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    /**
     * Called by LoopHandler when the page is gone or turning failed: stops the loop.
     */
    public void releaseResources() {
        stopAutoLoop();
    }
}
