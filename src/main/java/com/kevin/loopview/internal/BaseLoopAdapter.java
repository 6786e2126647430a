/*
 * A PagerAdapter that fakes an endless list: with more than one item it reports VIRTUAL_COUNT
 * pages and maps each page to an item by position modulo the real count. Subclasses only build the
 * view for one item. This adapter adds every view to the pager, wires its click to the optional
 * listener, and removes it again when destroyed.
 */
package com.kevin.loopview.internal;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 无限轮播的 PagerAdapter: 页数是一个很大的虚拟数, 第 position 页显示第 position % 实际数 项.
 * 子类只负责为一项生成视图.
 */
public abstract class BaseLoopAdapter extends PagerAdapter {

    public interface OnItemClickListener {
        void onItemClick(PagerAdapter parent, View view, int position, int realPosition);
    }

    /** Virtual page count used when there is more than one item. */
    public static final int VIRTUAL_COUNT = 100000;

    protected final Context mContext;
    protected final LoopData mLoopData;
    /**
     * May be null or replaced at any time; it is read only when a page is tapped.
     */
    private OnItemClickListener mOnItemClickListener;

    public BaseLoopAdapter(Context context, LoopData loopData) {
        mContext = context;
        mLoopData = loopData;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Reads the live item list, so items added to LoopData later change the count.
     */
    public int getRealCount() {
        return mLoopData.getItems().size();
    }

    /**
     * Creates the page view for one item.
     */
    protected abstract View instantiateItemView(ItemData data, int realPosition);

    /**
     * With zero items the count is 0, and with one item it is 1, so a single image cannot be
     * swiped in a loop.
     */
    @Override
    public int getCount() {
        // A single item is not looped.
        return getRealCount() > 1 ? VIRTUAL_COUNT : getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Needs at least one item, or the modulo divides by zero; with 3 items, page 49999 shows
        // item 1.
        final int realPosition = position % getRealCount();
        final View view = instantiateItemView(mLoopData.getItems().get(realPosition), realPosition);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Reports both the virtual page and the item index; the listener is looked up
                    // on each click, so changing it affects pages that already exist.
                    mOnItemClickListener.onItemClick(BaseLoopAdapter.this, view, position, realPosition);
                }
            }
        });
        container.addView(view);
        // The view itself is the page key, which destroyItem and isViewFromObject both rely on.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
