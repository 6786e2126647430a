/*
 * An endless banner of images: refreshData wraps LoopData in an adapter that builds one
 * Picasso-loaded ImageView per item and hands it to the inherited mViewPager. The click listener
 * lives in a field, so it reaches adapters made both before and after setOnClickListener is
 * called.
 */
package com.kevin.loopview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kevin.loopview.internal.BaseLoopAdapter;
import com.kevin.loopview.internal.BaseLoopView;
import com.kevin.loopview.internal.ItemData;
import com.kevin.loopview.internal.LoopData;
import com.squareup.picasso.Picasso;

/**
 * 广告轮播图: 每项一张用 Picasso 加载的图片, 无限循环, 点击回调 OnItemClickListener.
 */
public class AdLoopView extends BaseLoopView {

    /**
     * Kept so that each adapter made by a later refreshData gets the same listener.
     */
    private BaseLoopAdapter.OnItemClickListener mOnItemClickListener;

    public AdLoopView(Context context) {
        super(context);
    }

    public AdLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the pages and shows the first item, starting mid-way so both directions loop.
     */
    public void refreshData(LoopData data) {
        // A fresh adapter on every call, so the old pages and their listener go with the old
        // adapter.
        BaseLoopAdapter adapter = new AdLoopAdapter(getContext(), data);
        adapter.setOnItemClickListener(mOnItemClickListener);
        mViewPager.setAdapter(adapter);
        int real = adapter.getRealCount();
        // With zero or one item the adapter does not loop, so the pager stays on page 0.
        if (real > 1) {
            int middle = BaseLoopAdapter.VIRTUAL_COUNT / 2;
            // Rounds the middle down to a multiple of real so the first shown page is item 0: with
            // 3 items, middle is 50000, 50000 % 3 = 2, start = 49998, and 49998 % 3 = 0.
            mViewPager.setCurrentItem(middle - middle % real, false);
        }
    }

    public void setOnClickListener(BaseLoopAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // Before the first refreshData there is no adapter; the stored field is applied when one
        // is made.
        if (mViewPager.getAdapter() != null) {
            ((BaseLoopAdapter) mViewPager.getAdapter()).setOnItemClickListener(listener);
        }
    }

    private static class AdLoopAdapter extends BaseLoopAdapter {

        AdLoopAdapter(Context context, LoopData loopData) {
            super(context, loopData);
        }

        @Override
        protected View instantiateItemView(ItemData data, int realPosition) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Picasso fills the view once the image arrives, so the page shows empty until then.
            Picasso.with(mContext).load(data.getImageUrl()).into(imageView);
            return imageView;
        }
    }
}
