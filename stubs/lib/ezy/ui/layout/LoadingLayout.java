package ezy.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stands in for ezy.ui.layout.LoadingLayout (czy1121 loadinglayout): a frame around one content
 * view that shows either that content or a centered "暂无数据" text.
 */
public class LoadingLayout extends FrameLayout {
    private TextView emptyView;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showContent() {
        show(false);
    }

    public void showEmpty() {
        // This stub's empty view is only a fixed grey text, built on first use; the library's
        // empty view is a styled layout with an image.
        if (emptyView == null) {
            emptyView = new TextView(getContext());
            emptyView.setText("暂无数据");
            emptyView.setTextColor(Color.parseColor("#999999"));
            emptyView.setGravity(Gravity.CENTER);
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        show(true);
    }

    private void show(boolean empty) {
        View content = getChildAt(0);
        if (content != null && content != emptyView) {
            content.setVisibility(empty ? GONE : VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(empty ? VISIBLE : GONE);
        }
    }
}
