/*
 * The fragment only inflates a layout holding ChartView. ChartView reads
 * TransactionFragment.stockKLineList through MainActivity.instance on every onDraw. Updating the
 * data is therefore two steps: replace the list elsewhere, then call refresh, which only
 * invalidates the view. Nothing is cached between draws, so each frame reflects the list as it is
 * at that moment.
 */
package com.selnovex.celue.product;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.guoziwei.klinelib.model.HisData;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * K线图: the daily candles of TransactionFragment.stockKLineList, red for up days and green for
 * down days.
 */
public class KLineChartFragment extends Fragment {

    /**
     * Null until onCreateView runs, which is why refresh checks it.
     */
    private ChartView chartView;

    public static KLineChartFragment newInstance() {
        return new KLineChartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kline_chart, container, false);
        // The layout must declare a ChartView with id kline_chart, or this cast fails.
        chartView = (ChartView) view.findViewById(R.id.kline_chart);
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
     * Draws one candle per day, oldest on the left, scaled between the lowest low and the highest
     * high of the list.
     */
    public static class ChartView extends View {
        Paint upPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint downPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float density;

        /**
         * Layout inflation calls this two-argument constructor. density converts dp to pixels:
         * strokes are 1 dp and the padding below is 8 dp.
         */
        public ChartView(Context context, AttributeSet attrs) {
            super(context, attrs);
            density = getResources().getDisplayMetrics().density;
            upPaint.setColor(getResources().getColor(R.color.red));
            upPaint.setStrokeWidth(1 * density);
            downPaint.setColor(getResources().getColor(R.color.green));
            downPaint.setStrokeWidth(1 * density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Any missing link or an empty list means nothing is drawn beyond the default
            // background.
            if (MainActivity.instance == null || MainActivity.instance.transactionFragment == null
                    || MainActivity.instance.transactionFragment.stockKLineList == null
                    || MainActivity.instance.transactionFragment.stockKLineList.size() == 0) {
                return;
            }
            // Copied and sorted by date, so the server's order does not matter.
            List<HisData> list = new ArrayList<>(MainActivity.instance.transactionFragment.stockKLineList);
            Collections.sort(list, new Comparator<HisData>() {
                @Override
                public int compare(HisData a, HisData b) {
                    // Ascending by date, so index 0, drawn leftmost, is the oldest candle.
                    return a.getDate() < b.getDate() ? -1 : (a.getDate() == b.getDate() ? 0 : 1);
                }
            });

            double max = list.get(0).getHigh();
            double min = list.get(0).getLow();
            for (HisData hisData : list) {
                max = Math.max(max, hisData.getHigh());
                min = Math.min(min, hisData.getLow());
            }
            // A flat range would divide by zero below. Widening by 1 each side puts, for example,
            // an all-10.0 series at 9 to 11, so every price lands mid-height.
            if (max == min) {
                max = max + 1;
                min = min - 1;
            }

            float pad = 8 * density;
            float height = getHeight() - 2 * pad;
            // Each candle gets an equal slot; for example, a 300 px width and 30 days give 10 px
            // slots and 6 px bodies, and the first centre is at x 5.
            float slot = (float) getWidth() / list.size();
            float body = slot * 0.6f;
            for (int i = 0; i < list.size(); i++) {
                HisData hisData = list.get(i);
                // A day whose close equals its open uses the up paint.
                Paint paint = hisData.getClose() >= hisData.getOpen() ? upPaint : downPaint;
                float cx = slot * i + slot / 2;
                // Prices map linearly with max at the top pad and min at pad plus height. For
                // example, with max 12, min 10 and height 200, a price of 11 sits at pad plus 100.
                float yHigh = pad + (float) ((max - hisData.getHigh()) / (max - min) * height);
                float yLow = pad + (float) ((max - hisData.getLow()) / (max - min) * height);
                float yOpen = pad + (float) ((max - hisData.getOpen()) / (max - min) * height);
                float yClose = pad + (float) ((max - hisData.getClose()) / (max - min) * height);
                // The vertical wick runs from the high to the low at the slot centre, under the
                // body drawn next.
                canvas.drawLine(cx, yHigh, cx, yLow, paint);
                // A day with open == close still shows a 1px body.
                canvas.drawRect(cx - body / 2, Math.min(yOpen, yClose), cx + body / 2,
                        Math.max(Math.max(yOpen, yClose), Math.min(yOpen, yClose) + 1), paint);
            }
        }
    }
}
