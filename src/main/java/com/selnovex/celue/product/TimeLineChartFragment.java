/*
 * Draws the day's minute closes as a line, with a dashed line marking the previous close. The view
 * holds no copy of the data: each draw reads stockMinuteList and preClose from
 * MainActivity.instance.transactionFragment, so the fragment's refresh() only has to invalidate
 * it. onDraw takes the largest distance of any close from preClose as half the price axis, which
 * puts preClose at the vertical centre and keeps every point inside the padded area. Nothing is
 * drawn until that fragment exists and its list is non-empty.
 */
package com.selnovex.celue.product;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.guoziwei.klinelib.model.HisData;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.main.TransactionFragment;

import java.util.List;

/**
 * 分时图: the day's minute prices (TransactionFragment.stockMinuteList) as a line, with the
 * previous close (preClose) as a dashed reference line.
 */
public class TimeLineChartFragment extends Fragment {

    /**
     * Null until onCreateView runs, which is why refresh() checks it.
     */
    private ChartView chartView;

    public static TimeLineChartFragment newInstance() {
        return new TimeLineChartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeline_chart, container, false);
        // The layout's timeline_chart element must be a ChartView, or this cast throws.
        chartView = (ChartView) view.findViewById(R.id.timeline_chart);
        return view;
    }

    /**
     * Redraws from the current list; calls before the view exists are ignored.
     */
    public void refresh() {
        if (chartView != null) {
            chartView.invalidate();
        }
    }

    /**
     * Draws the minute line. A trading day has 242 minute points, so the x axis is fixed to 242
     * slots and the line grows from the left during the day. The price axis is centred on preClose.
     */
    public static class ChartView extends View {
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float density;

        public ChartView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Scales the stroke widths and dash lengths from dp to pixels; at density 2 the 1.5 dp
            // line is 3 px wide.
            density = getResources().getDisplayMetrics().density;
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(1.5f * density);
            linePaint.setColor(getResources().getColor(R.color.colorPrimary));
            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setStrokeWidth(1 * density);
            dashPaint.setColor(getResources().getColor(R.color.gray));
            dashPaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (MainActivity.instance == null || MainActivity.instance.transactionFragment == null) {
                return;
            }
            TransactionFragment tf = MainActivity.instance.transactionFragment;
            List<HisData> list = tf.stockMinuteList;
            if (list == null || list.size() == 0) {
                return;
            }
            double preClose;
            try {
                // A null or non-numeric preClose throws here, and the catch takes either case.
                preClose = Double.parseDouble(tf.preClose);
            } catch (Exception e) {
                // No preClose yet: centre on the first point.
                preClose = list.get(0).getClose();
            }
            // range is the largest absolute distance of any close from preClose: preClose 10 with
            // closes 9.8 and 10.3 gives 0.3, so the axis runs from 9.7 to 10.3.
            double range = 0;
            for (HisData hisData : list) {
                range = Math.max(range, Math.abs(hisData.getClose() - preClose));
            }
            // A flat day would give range 0 and divide by zero below, so the axis falls back to 1%
            // of preClose, or 1 when preClose is 0.
            if (range == 0) {
                range = preClose == 0 ? 1 : preClose * 0.01;
            }

            float pad = 8 * density;
            float height = getHeight() - 2 * pad;
            float width = getWidth();
            // With 242 slots the step is width / 241 and slot 241 lands on the right edge; a
            // longer list widens the count so the line still fits.
            int slots = Math.max(242, list.size());
            float step = width / (slots - 1);

            // Matches the y that the formula below gives for a close equal to preClose: range / (2
            // * range) * height is height / 2.
            float yPre = pad + height / 2;
            Path dash = new Path();
            dash.moveTo(0, yPre);
            dash.lineTo(width, yPre);
            canvas.drawPath(dash, dashPaint);

            Path path = new Path();
            for (int i = 0; i < list.size(); i++) {
                float x = i * step;
                // A close of preClose + range maps to pad (the top) and preClose - range maps to
                // pad + height (the bottom); with preClose 10, range 0.3 and close 10.15, y is pad
                // + height / 4.
                float y = pad + (float) ((preClose + range - list.get(i).getClose()) / (2 * range) * height);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, linePaint);
        }
    }
}
