/*
 * Lays out every adapter item side by side, dividerWidth apart, and scrolls by moving its own
 * scroll offset instead of recycling views. rebuild recreates all the children whenever the
 * adapter is set or its data changes. onLayout then records contentWidth, which bounds scrolling
 * and decides whether a move is taken from the children. One GestureDetector serves both touch
 * paths: a drag scrolls, and a tap is mapped back to the child under it.
 */
package com.calnero.videocon.d2h.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right and scrolled sideways. Every item gets its own child view, so
 * getChildAt(i) is item i.
 */
public class CJRHorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int dividerWidth;
    /**
     * The span of the children, dividers and both horizontal paddings as of the last onLayout; it
     * is 0 before the first layout, so nothing scrolls.
     */
    private int contentWidth;
    private final GestureDetector gestures;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public CJRHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is the previous x minus the current x. The offset is clamped to the range
                // from 0 to contentWidth minus the view width, so 900 px of content in a 600 px
                // view scrolls from 0 to 300.
                int max = Math.max(0, contentWidth - getWidth());
                scrollTo((int) Math.max(0, Math.min(max, getScrollX() + dx)), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The scroll offset is added because the child bounds are in content coordinates
                // and the tap is in view coordinates. A tap in a divider gap hits no child and
                // returns false.
                float x = e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index equals the adapter position because rebuild adds one
                        // child per item, in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollTo(0, 0);
        rebuild();
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
        requestLayout();
    }

    private void rebuild() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // No convertView is passed, so every item view is created anew on each rebuild.
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                addViewInLayout(child, -1, params != null ? params
                        : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int innerHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A fixed width is measured exactly; any other width is left unbounded, so each item
            // takes the width it wants.
            int w = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // A fixed height is exact. Otherwise the child is unbounded under an unbounded parent,
            // or gets the inner height: exactly for MATCH_PARENT, and as a maximum for anything
            // else.
            int h = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(Math.max(innerHeight, 0), lp.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            child.measure(w, h);
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        // Unless the parent fixed the height, the view wraps its tallest child plus vertical
        // padding; children of 120 and 140 px with 8 px padding on each side give 156.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), tallest + getPaddingTop() + getPaddingBottom());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + dividerWidth;
        }
        // The last divider is taken back off. With two 100 px children, a 10 px divider and 5 px
        // padding on each side, x ends at 225, so contentWidth is 225 - 10 + 5 = 220.
        contentWidth = x - (getChildCount() > 0 ? dividerWidth : 0) + getPaddingRight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestures.onTouchEvent(ev);
        // The detector still sees every event. A move is taken from the children only when the
        // content is wider than the view, so taps always reach the items.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && contentWidth > getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return gestures.onTouchEvent(ev);
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }
}
