/*
 * A 3x3 pattern lock drawn on a Canvas. onSizeChanged places the nine node centres, onTouchEvent
 * adds each node touched to an ordered path, and onDraw draws the path, a trailing line to the
 * finger and the node circles. On release the path is turned into a digit string, cleared and
 * handed to the callback.
 */
package com.selnovex.celue.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnovex.celue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码控件: 3x3 个圆点, 手指经过的点依次连线, 抬起时把点的序号("1"~"9", 逐行编号)
 * 拼成密码回调, 然后清空.
 */
public class Lock9View extends View {

    public interface CallBack {
        void onFinish(String password);
    }

    private CallBack callBack;
    /**
     * Filled in onSizeChanged; they stay zero until the view has a size.
     */
    private final float[] centerX = new float[9];
    private final float[] centerY = new float[9];
    private float radius;
    // Indices (0..8) of the nodes passed, in order.
    private final List<Integer> path = new ArrayList<Integer>();
    /**
     * The last touch point, used for the line from the last node to the finger.
     */
    private float touchX, touchY;
    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Lock9View(Context context) {
        this(context, null);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Widths are given in dp and scaled to pixels by the screen density.
        nodePaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * density);
        linePaint.setColor(ContextCompat.getColor(context, R.color.red));
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The grid fills the largest square centered in the view; each node sits in the middle
        // of its cell.
        float side = Math.min(w, h);
        // For a 300x400 view: side 300, cell 100, left 0, top 50 and radius 25, so node 4 (the
        // centre) is at (150, 200).
        float cell = side / 3;
        float left = (w - side) / 2;
        float top = (h - side) / 2;
        // A quarter of a cell keeps neighbouring circles apart, so at most one node matches a
        // touch point.
        radius = cell / 4;
        for (int i = 0; i < 9; i++) {
            centerX[i] = left + cell * (i % 3) + cell / 2;
            centerY[i] = top + cell * (i / 3) + cell / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One segment for each pair of consecutive nodes in the path.
        for (int i = 1; i < path.size(); i++) {
            int a = path.get(i - 1), b = path.get(i);
            canvas.drawLine(centerX[a], centerY[a], centerX[b], centerY[b], linePaint);
        }
        if (!path.isEmpty()) {
            int last = path.get(path.size() - 1);
            // Connects the last node to the finger; it is drawn only while a path exists.
            canvas.drawLine(centerX[last], centerY[last], touchX, touchY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            boolean on = path.contains(i);
            nodePaint.setColor(ContextCompat.getColor(getContext(), on ? R.color.red : R.color.gray_7A8192));
            // Reset on every node because the filled inner dot switches the style to FILL.
            nodePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX[i], centerY[i], radius, nodePaint);
            if (on) {
                nodePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX[i], centerY[i], radius / 3, nodePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Falls through, so a touch that starts on a node records that node at once.
                path.clear();
                // fall through
            case MotionEvent.ACTION_MOVE:
                int node = hit(touchX, touchY);
                // Each node is used at most once. A fast move that jumps over a node only adds it
                // if a touch point lands inside its circle.
                if (node != -1 && !path.contains(node)) {
                    path.add(node);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A touch that hit no node reports nothing.
                if (!path.isEmpty()) {
                    StringBuilder password = new StringBuilder();
                    for (int i : path) {
                        // Indices 0..8 become digits 1..9, so the path [0, 4, 8] gives "159".
                        password.append(i + 1);
                    }
                    // The path is cleared before the callback, so the grid is already reset when
                    // the callback runs.
                    path.clear();
                    invalidate();
                    if (callBack != null) {
                        callBack.onFinish(password.toString());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                path.clear();
                invalidate();
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what makes the view receive the MOVE and
        // UP events that follow.
        return true;
    }

    /**
     * @return the index of the node whose circle contains the point, or -1
     */
    private int hit(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX[i], dy = y - centerY[i];
            // Compares squared distances, so no square root is needed; a point on the circle's
            // edge counts as a hit.
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }
}
