package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.wang.avi.indicators.LineScalePulseOutRapidIndicator;

/**
 * Stand-in for AVLoadingIndicatorView (the library is not served): a view that animates its
 * indicator while it is shown, in the theme's accent colour.
 */
public class AVLoadingIndicatorView extends View {

    private Indicator indicator = new LineScalePulseOutRapidIndicator();
    private int colour = 0xFF1E88E5;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue accent = new TypedValue();
        int attr = context.getResources().getIdentifier("colorAccent", "attr", context.getPackageName());
        if (attr != 0 && context.getTheme().resolveAttribute(attr, accent, true))
            colour = accent.data;
        setColor(colour);
    }

    public void setIndicator(Indicator indicator) {
        this.indicator = indicator;
        setColor(colour);
        invalidate();
    }

    public void setColor(int colour) {
        this.colour = colour;
        indicator.paint.setColor(colour);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        indicator.draw(canvas, getWidth(), getHeight(), SystemClock.uptimeMillis());
        if (isShown())
            postInvalidateOnAnimation();
    }
}
