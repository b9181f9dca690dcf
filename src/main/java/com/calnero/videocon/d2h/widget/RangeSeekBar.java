/*
 * Keeps both thumbs as normalized positions in 0..1, turning them into values between absMin and
 * absMax only when reporting and into screen x only when drawing or hit-testing. ACTION_DOWN picks
 * the nearer thumb, ACTION_MOVE moves it through moveThumb, and ACTION_UP or ACTION_CANCEL
 * releases it. moveThumb routes each position through adjustValue, which a subclass can override
 * to snap values, and keeps the min thumb at or below the max thumb.
 */
package com.calnero.videocon.d2h.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar with two thumbs that select a range between an absolute minimum and maximum. The listener
 * hears of a new selection when a drag ends, or on every move with setNotifyWhileDragging(true);
 * values set in code are not reported.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Kept only so asT can tell which Number type to build for the listener.
     */
    private final T absoluteMin;
    private final double absMin;
    private final double absMax;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private double normalizedMin = 0;
    private double normalizedMax = 1;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> listener;
    /** 0 none, 1 the min thumb, 2 the max thumb. */
    private int pressedThumb;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        absMin = absoluteMin.doubleValue();
        absMax = absoluteMax.doubleValue();
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setNotifyWhileDragging(boolean notify) {
        notifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setSelectedMinValue(T value) {
        // Clamped between 0 and the current max thumb: with range 0..100, the max thumb at 80 and
        // a requested 150, the min thumb lands at 80.
        normalizedMin = Math.max(0, Math.min(toNormalized(value.doubleValue()), normalizedMax));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.min(1, Math.max(toNormalized(value.doubleValue()), normalizedMin));
        invalidate();
    }

    /** Lets a subclass move a value picked by touch, e.g. onto a step. */
    protected double adjustValue(double value) {
        return value;
    }

    protected double getAbsoluteMin() {
        return absMin;
    }

    private double toNormalized(double value) {
        // A zero-width range maps every value to 0 rather than dividing by zero.
        return absMax == absMin ? 0 : (value - absMin) / (absMax - absMin);
    }

    private double toValue(double normalized) {
        return absMin + normalized * (absMax - absMin);
    }

    @SuppressWarnings("unchecked")
    private T asT(double value) {
        if (absoluteMin instanceof Integer) {
            // Whole-number types are rounded, not truncated, so 42.6 becomes 43; any Number type
            // other than the three checked comes back as a Double.
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMin instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    private float toScreenX(double normalized) {
        // Thumb centres are inset by one radius so both thumbs stay fully inside the view: with a
        // 300 px width and radius 24, positions 0, 0.5 and 1 map to 24, 150 and 276.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalizedFromX(float x) {
        float width = getWidth() - 2 * thumbRadius;
        return width <= 0 ? 0 : Math.max(0, Math.min(1, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width on offer, or 200dp when there is no limit.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (200 * getResources().getDisplayMetrics().density) : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        // The track is a third of the thumb radius thick; the selected part between the thumbs is
        // drawn over the grey full track.
        float lineHalf = thumbRadius / 6;
        paint.setColor(0xFFCCCCCC);
        canvas.drawRect(thumbRadius, cy - lineHalf, getWidth() - thumbRadius, cy + lineHalf, paint);
        float minX = toScreenX(normalizedMin);
        float maxX = toScreenX(normalizedMax);
        paint.setColor(0xFF33B5E5);
        canvas.drawRect(minX, cy - lineHalf, maxX, cy + lineHalf, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(minX, cy, thumbRadius * 0.8f, paint);
        canvas.drawCircle(maxX, cy, thumbRadius * 0.8f, paint);
        paint.setColor(0xFF33B5E5);
        canvas.drawCircle(minX, cy, thumbRadius * 0.4f, paint);
        canvas.drawCircle(maxX, cy, thumbRadius * 0.4f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - toScreenX(normalizedMin));
                float toMax = Math.abs(x - toScreenX(normalizedMax));
                // Touches farther than two radii from both thumbs are declined, so the event can
                // go to other views.
                if (Math.min(toMin, toMax) > 2 * thumbRadius) {
                    return false;
                }
                // When the thumbs overlap, the one that can still move toward the touch is taken.
                pressedThumb = toMin < toMax || (toMin == toMax && x < toScreenX(normalizedMin)) ? 1 : 2;
                setPressed(true);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag once a thumb is pressed.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != 0) {
                    moveThumb(x);
                    if (notifyWhileDragging) {
                        notifyListener();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != 0) {
                    // The release position is applied before the thumb is let go, and the listener
                    // is told even when notifyWhileDragging is false.
                    moveThumb(x);
                    pressedThumb = 0;
                    setPressed(false);
                    notifyListener();
                }
                return true;
            default:
                return true;
        }
    }

    private void moveThumb(float x) {
        // x becomes a normalized position, then a value so adjustValue works in value units, then
        // a normalized position again; with range 0..100 and a step-of-5 override, x at 0.37 of
        // the track gives 37, snaps to 35 and is stored as 0.35.
        double normalized = toNormalized(adjustValue(toValue(toNormalizedFromX(x))));
        if (pressedThumb == 1) {
            // Each thumb is clamped against the other, so the selection can shrink to one point
            // but never invert.
            normalizedMin = Math.max(0, Math.min(normalized, normalizedMax));
        } else {
            normalizedMax = Math.min(1, Math.max(normalized, normalizedMin));
        }
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, asT(toValue(normalizedMin)), asT(toValue(normalizedMax)));
        }
    }
}
