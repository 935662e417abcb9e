package com.wang.avi;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stand-in for AVLoadingIndicatorView's indicator base (the library is not served): draws one
 * frame of a loading animation for the given time.
 */
public abstract class Indicator {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public abstract void draw(Canvas canvas, int width, int height, long timeMillis);
}
