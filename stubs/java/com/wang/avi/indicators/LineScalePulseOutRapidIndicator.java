package com.wang.avi.indicators;

import android.graphics.Canvas;

import com.wang.avi.Indicator;

/**
 * Stand-in for the library's LineScalePulseOutRapidIndicator: five bars that pulse in height,
 * the middle one first and the outer ones after it.
 */
public class LineScalePulseOutRapidIndicator extends Indicator {

    private static final long PERIOD = 900;
    private static final long[] DELAYS = {400, 200, 0, 200, 400};

    @Override
    public void draw(Canvas canvas, int width, int height, long timeMillis) {
        float barWidth = width / 11f;
        for (int i = 0; i < DELAYS.length; i++) {
            float phase = ((timeMillis + PERIOD - DELAYS[i]) % PERIOD) / (float) PERIOD;
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.cos(Math.PI * phase));
            float barHeight = height * scale;
            float left = barWidth * (2 * i + 0.5f);
            float top = (height - barHeight) / 2;
            canvas.drawRoundRect(left, top, left + barWidth, top + barHeight, barWidth / 2, barWidth / 2, paint);
        }
    }
}
