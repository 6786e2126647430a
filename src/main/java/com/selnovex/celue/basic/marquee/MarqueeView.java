package com.selnovex.celue.basic.marquee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 公告跑马灯: 单行文字从右边进入, 匀速向左滚出后从右边重新开始. 字体大小和颜色取自 TextView 的属性.
 */
public class MarqueeView extends TextView {

    private String text = "";
    private float offset;
    // Pixels moved per frame.
    private final float step;

    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            offset -= step;
            if (offset < -getPaint().measureText(text)) {
                offset = getWidth();
            }
            invalidate();
            // While the view is detached, posted runnables wait in its queue until it is
            // attached again.
            postDelayed(this, 16);
        }
    };

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        step = getResources().getDisplayMetrics().density;
        setSingleLine(true);
    }

    public void startWithText(String text) {
        this.text = text;
        // the view's text is what it scrolls (read by accessibility and getText)
        setText(text);
        removeCallbacks(scroller);
        offset = getWidth();
        post(scroller);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = (getHeight() - fm.bottom - fm.top) / 2;
        canvas.drawText(text, offset, baseline, paint);
    }
}
