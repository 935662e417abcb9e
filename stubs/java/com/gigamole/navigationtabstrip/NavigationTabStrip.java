/*
 * Draws the titles in equal-width columns with the selected one brighter and underlined, follows
 * the pager through onPageSelected, and maps a tap's x position to a page; only nts_titles is read
 * from XML.
 */
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for NavigationTabStrip (the library is not served): a row of titles, taken from the
 * string array given in XML as app:nts_titles, with the selected one underlined. It follows its
 * ViewPager and switches the pager to the title that is tapped.
 */
public class NavigationTabStrip extends View implements ViewPager.OnPageChangeListener {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence[] titles = new CharSequence[0];
    private ViewPager viewPager;
    private int index;

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = context.getResources().getIdentifier("nts_titles", "attr", context.getPackageName());
        if (attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            CharSequence[] fromXml = a.getTextArray(0);
            if (fromXml != null)
                titles = fromXml;
            a.recycle();
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        textPaint.setColor(0xFFFFFFFF);
        linePaint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        index = viewPager.getCurrentItem();
        invalidate();
    }

    public int getTabIndex() {
        return index;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.length == 0)
            return;
        float tabWidth = getWidth() / (float) titles.length;
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < titles.length; i++) {
            textPaint.setAlpha(i == index ? 255 : 160);
            canvas.drawText(titles[i].toString(), tabWidth * (i + 0.5f), baseline, textPaint);
        }
        canvas.drawRect(tabWidth * index, getHeight() - 6, tabWidth * (index + 1), getHeight(), linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && titles.length > 0 && viewPager != null) {
            int tapped = (int) (event.getX() / (getWidth() / (float) titles.length));
            viewPager.setCurrentItem(Math.max(0, Math.min(titles.length - 1, tapped)));
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onPageSelected(int position) {
        index = position;
        invalidate();
    }

    /**
     * This method is empty here, so the underline jumps to the new tab when a page is selected
     * instead of sliding while the pager scrolls, as the library's strip does.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
