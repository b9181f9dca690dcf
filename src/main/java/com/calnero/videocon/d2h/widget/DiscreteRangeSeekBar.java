package com.calnero.videocon.d2h.widget;

import android.content.Context;

/**
 * {@link RangeSeekBar} whose thumbs stop only on the minimum plus whole steps.
 */
public class DiscreteRangeSeekBar<T extends Number> extends RangeSeekBar<T> {

    private final int step;

    public DiscreteRangeSeekBar(T absoluteMin, T absoluteMax, int step, Context context) {
        super(absoluteMin, absoluteMax, context);
        this.step = Math.max(1, step);
    }

    @Override
    protected double adjustValue(double value) {
        return getAbsoluteMin() + Math.round((value - getAbsoluteMin()) / step) * (double) step;
    }
}
