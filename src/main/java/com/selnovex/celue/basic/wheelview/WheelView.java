/*
 * Draws a list of MyItem texts as a vertical wheel, turns drags and flings into a scroll position,
 * and snaps to a whole item. scrollPos is the shared state: onTouchEvent moves it directly while
 * dragging, and computeScroll copies it from the Scroller during a fling or snap. settle ends the
 * motion, either by starting a short snap scroll or, once aligned, by updating selectedIndex and
 * calling the listener. setItems resets everything and centers the chosen item without a callback.
 * onDraw only reads scrollPos, so every change is followed by invalidate.
 */
package com.selnovex.celue.basic.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.selnovex.celue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器: 显示 5 项, 中间一项为选中项; 拖动或快速滑动切换, 停下时对齐到最近的一项,
 * 选中项变化时回调 OnItemSelectedListener.
 */
public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int selectedIndex, String item);
    }

    /**
     * Sets only the preferred height; onDraw draws every item that lies within one item height of
     * the view.
     */
    private static final int VISIBLE_ITEMS = 5;

    private List<MyItem> items = new ArrayList<MyItem>();
    private int selectedIndex;
    private OnItemSelectedListener listener;
    /**
     * 40dp in pixels, fixed at construction; aligned positions are multiples of it.
     */
    private final int itemHeight;
    // Distance scrolled in pixels; item i is centered when scrollPos == i * itemHeight.
    private float scrollPos;
    /**
     * Touch Y of the previous event, so each MOVE scrolls by the finger's change.
     */
    private float lastY;
    /**
     * True while a fling or snap runs, so computeScroll knows to call settle once the Scroller
     * stops.
     */
    private boolean moving;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        scroller = new Scroller(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(ContextCompat.getColor(context, R.color.gray_e1e1e1));
        linePaint.setStrokeWidth(density);
    }

    /**
     * @param list the items to show (null shows nothing)
     * @param selectedIndex the item to center, kept within the list
     */
    public void setItems(List<MyItem> list, int selectedIndex) {
        items = list != null ? list : new ArrayList<MyItem>();
        // Example: on a 3-item list, index 7 becomes 2 and -4 becomes 0; an empty list gives
        // min(idx, -1) = -1, which max turns into 0.
        this.selectedIndex = Math.max(0, Math.min(selectedIndex, items.size() - 1));
        // Stops a running fling or snap and clears moving, so motion from the old list cannot move
        // or select in the new one.
        scroller.forceFinished(true);
        moving = false;
        scrollPos = this.selectedIndex * itemHeight;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedIndex;
    }

    /**
     * @return the shown text of the selected item, or null when the wheel is empty
     */
    public String getSelectedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex).getValue();
    }

    /**
     * @return the key of the selected item, or null when the wheel is empty
     */
    public String getSelectedKey() {
        return items.isEmpty() ? null : items.get(selectedIndex).getKey();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows, 5 × 40dp = 200dp, which resolveSize limits to what the parent
        // allows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // Two lines one item height apart frame the center row.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moves the baseline so the middle of the text sits on y.
        float textOffset = -(fm.ascent + fm.descent) / 2;
        for (int i = 0; i < items.size(); i++) {
            // Example: with itemHeight 120 and scrollPos 180, item 1 sits 60 px above center and
            // item 2 60 px below; the strict test below then colors neither of them as center.
            float y = centerY + i * itemHeight - scrollPos;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            textPaint.setColor(ContextCompat.getColor(getContext(), center ? R.color.text : R.color.gray));
            canvas.drawText(items.get(i).getValue(), centerX, y + textOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            // An empty wheel refuses the gesture, so it goes to the parent.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                moving = false;
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises scrollPos; clamp holds it between the first and last
                // item.
                scrollPos = clamp(scrollPos + lastY - event.getY());
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Pixels per second; it is negated because scrollPos grows as the finger moves up.
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Same range as clamp. Even a slow release starts a fling, so moving always leads
                // into settle.
                scroller.fling(0, (int) scrollPos, 0, -velocity, 0, 0, 0, (items.size() - 1) * itemHeight);
                moving = true;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs on each draw, so invalidate keeps the animation going frame by frame.
        if (scroller.computeScrollOffset()) {
            scrollPos = scroller.getCurrY();
            invalidate();
        } else if (moving) {
            moving = false;
            settle();
        }
    }

    /**
     * Snaps to the nearest item; once it is centered, makes it the selection.
     */
    private void settle() {
        // Example: itemHeight 120 and scrollPos 250 give index 2 and target 240, so a 200 ms
        // scroll of -10 runs, and the next settle finds the wheel aligned.
        int index = Math.round(scrollPos / itemHeight);
        int target = index * itemHeight;
        // Compares truncated ints because the Scroller works in ints; a scrollPos of 240.6 counts
        // as aligned and is set to 240.
        if ((int) scrollPos != target) {
            scroller.startScroll(0, (int) scrollPos, 0, target - (int) scrollPos, 200);
            moving = true;
            invalidate();
            return;
        }
        scrollPos = target;
        // Only a real change calls the listener, so snapping back to the same item is silent.
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                listener.onItemSelected(selectedIndex, getSelectedItem());
            }
        }
    }

    private float clamp(float pos) {
        // For an empty list the upper bound is -itemHeight, and max returns 0.
        return Math.max(0, Math.min(pos, (items.size() - 1) * itemHeight));
    }
}
