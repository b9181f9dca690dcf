/*
 * Draws a row of equally spaced circles, one per adapter item of the attached ViewPager, and fills
 * the circle of the selected page. setViewPager registers the view as the pager's page-change
 * listener and reads the current item, and onPageSelected then updates currentPage and redraws.
 * Measuring and drawing both read the count through pageCount, so with no pager or no adapter the
 * count is zero and nothing is drawn.
 */
package com.calnero.videocon.d2h.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of a ViewPager, the current page's filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager pager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        fillPaint.setColor(0xFFFFFFFF);
        strokePaint.setColor(0xFF888888);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
    }

    /**
     * Unregisters from any earlier pager first, so one indicator never follows two pagers;
     * requestLayout is needed because the page count, and with it the measured width, may change.
     */
    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        pager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Circles are one diameter apart.
        int width = (int) (count * 4 * radius) + getPaddingLeft() + getPaddingRight();
        // Room for one circle plus its stroke, and one extra pixel for rounding; with density 2
        // that is 8 * 2 + 2 + 1 = 19 px before padding.
        int height = (int) (2 * radius + strokePaint.getStrokeWidth()) + 1 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float step = 4 * radius;
        // Centres the block of circles in the padded width: with a 200 px width, no padding, 3
        // pages and a step of 32, start is (200 - 96) / 2 + 16 = 68, giving centres 68, 100 and
        // 132.
        float start = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * step) / 2
                + step / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = start + i * step;
            if (i == currentPage) {
                // The fill goes down first so the outline of the current circle is drawn on top of
                // it.
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
