/*
 * A View that draws two translucent white sine waves, filled down to its bottom edge. The back
 * wave is fainter and half a wavelength ahead of the front one. The setters store a new amplitude,
 * shift or visibility and redraw, so an animator can drive them frame by frame. Nothing is drawn
 * until showWave is set and the view has a width.
 */
package com.selnovex.celue.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波纹背景: 两条错开的正弦波. amplitudeRatio 是振幅与高度之比, waveShiftRatio (0~1) 是波形水平
 * 移动的比例, 两者都由属性动画按名字驱动.
 */
public class WaveView extends View {

    /**
     * 0.05 makes the wave swing 5% of the height above and below the middle line.
     */
    private float amplitudeRatio = 0.05f;
    /**
     * Added to x / width inside the sine, so a change of 1 moves the wave by a whole wavelength.
     */
    private float waveShiftRatio = 0f;
    private boolean showWave;
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontPaint.setColor(Color.parseColor("#33FFFFFF"));
        behindPaint.setColor(Color.parseColor("#1AFFFFFF"));
    }

    public float getAmplitudeRatio() {
        return amplitudeRatio;
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A width of 0 would make x / w meaningless in drawWave.
        if (!showWave || getWidth() == 0) {
            return;
        }
        // The back wave is half a wavelength ahead of the front one.
        drawWave(canvas, behindPaint, waveShiftRatio + 0.5f);
        drawWave(canvas, frontPaint, waveShiftRatio);
    }

    private void drawWave(Canvas canvas, Paint paint, float shift) {
        int w = getWidth(), h = getHeight();
        // For a height of 200: amplitude 10 and level 100, so the crest and trough sit at 90 and
        // 110.
        float amplitude = h * amplitudeRatio;
        float level = h / 2f;
        path.reset();
        // Starts at the bottom-left corner so the closed path fills everything under the wave.
        path.moveTo(0, h);
        // Samples every 4 px; i can pass w, so x is clamped to w. For a width of 10 the samples
        // are at x = 0, 4, 8 and 10.
        for (int i = 0; i < w + 4; i += 4) {
            int x = Math.min(i, w);
            // Exactly one full wavelength across the width, offset by shift.
            double angle = 2 * Math.PI * ((float) x / w + shift);
            path.lineTo(x, (float) (level + amplitude * Math.sin(angle)));
        }
        // Drops to the bottom-right corner; close() then runs along the bottom edge back to the
        // start.
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
