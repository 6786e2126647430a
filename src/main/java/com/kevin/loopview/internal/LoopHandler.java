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
    public LoopHandler(BaseLoopView imageLoop, Activity activity){
        mLoopView = new WeakReference<>(imageLoop);
        mActivity = new WeakReference<>(activity);
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if(msg.what == 0) {
            Activity mActivity = this.mActivity.get();
            BaseLoopView mLoopView = this.mLoopView.get();
            if(mActivity != null && mLoopView != null){
                if(!mLoopView.isAutoScroll()){
                    //如果停止轮播，则返回
                    return;
                }
                try {
                    int dir = mLoopView.getDirection()==0?-1:1;
                    int curIndex = mLoopView.getViewPager().getCurrentItem();
                    mLoopView.getViewPager().setCurrentItem(curIndex + dir, true);
                    mLoopView.sendScrollMessage(mLoopView.getInterval());
                } catch (Exception e) {
                    e.printStackTrace();
                    removeMessages(0);
                    if(mLoopView != null) {
                        mLoopView.releaseResources();
                    }
                }
            }else{
                //主页面已销毁，则停止轮播
                removeMessages(0);
                if(mLoopView != null) {
                    mLoopView.releaseResources();
                }
            }
        }
    }
}
