/*
 * Drives an automatic carousel: each message whose what is 0 moves the loop view's ViewPager one
 * page and asks the view to schedule the next message, so the loop keeps itself going. It stops
 * when auto scroll is off, the view or activity is gone, or a step throws. Both are held weakly so
 * that pending messages do not keep them alive.
 */
package com.kevin.loopview.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 无限循环的handler
 */
public class LoopHandler extends Handler {
    private final WeakReference<BaseLoopView> mLoopView;
    private final WeakReference<Activity> mActivity;
    public LoopHandler(BaseLoopView loopView, Activity activity){
        mLoopView = new WeakReference<>(loopView);
        mActivity = new WeakReference<>(activity);
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if(msg.what == 0) {
            Activity activity = mActivity.get();
            BaseLoopView loopView = mLoopView.get();
            if(activity != null && loopView != null){
                if(!loopView.isAutoScroll()){
                    //如果停止轮播，则返回
                    return;
                }
                try {
                    // Direction 0 steps backward and any other value steps forward; from item 5
                    // that gives 4 or 6.
                    int dir = loopView.getDirection()==0?-1:1;
                    int curIndex = loopView.getViewPager().getCurrentItem();
                    loopView.getViewPager().setCurrentItem(curIndex + dir, true);
                    // Scheduling the next step after every move is what keeps the loop running, so
                    // the early return above ends it.
                    loopView.sendScrollMessage(loopView.getInterval());
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure, pending scroll messages are dropped and the view releases its
                    // resources, so no further step runs.
                    removeMessages(0);
                    if(loopView != null) {
                        loopView.releaseResources();
                    }
                }
            }else{
                //主页面已销毁，则停止轮播
                removeMessages(0);
                if(loopView != null) {
                    loopView.releaseResources();
                }
            }
        }
    }
}
