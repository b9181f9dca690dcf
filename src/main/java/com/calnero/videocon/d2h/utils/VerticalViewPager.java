package com.calnero.videocon.d2h.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A pager whose pages are stacked vertically and paged by vertical drags. Pages come from a
 * BasePagerAdapter; those within the offscreen limit of the current page are kept.
 */
public class VerticalViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;

    private final SparseArray<Object> items = new SparseArray<Object>();
    private final Scroller scroller;
    private final int touchSlop;
    private BasePagerAdapter adapter;
    private OnPageChangeListener listener;
    private int currentItem;
    private int offscreenPageLimit = 1;
    private int pageMargin;
    private int scrollState = SCROLL_STATE_IDLE;
    private float downY;
    private float lastY;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(BasePagerAdapter newAdapter) {
        if (adapter != null) {
            for (int i = 0; i < items.size(); i++) {
                adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
            }
            items.clear();
            removeAllViews();
        }
        adapter = newAdapter;
        currentItem = 0;
        scrollTo(0, 0);
        populate();
    }

    public BasePagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            currentItem = Math.max(item, 0);
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        scroller.forceFinished(true);
        scrollTo(0, item * pageSpan());
        if (changed && listener != null) {
            listener.onPageSelected(item);
        }
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(limit, 1);
        populate();
    }

    public void setPageMargin(int margin) {
        pageMargin = margin;
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener l) {
        listener = l;
    }

    private int pageSpan() {
        return getHeight() + pageMargin;
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int first = Math.max(0, currentItem - offscreenPageLimit);
        int last = Math.min(count - 1, currentItem + offscreenPageLimit);
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (position < first || position > last) {
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        for (int position = first; position <= last; position++) {
            if (items.get(position) == null) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        requestLayout();
    }

    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.valueAt(i))) {
                return items.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int span = (b - t) + pageMargin;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = adapter == null ? -1 : positionOf(child);
            if (position >= 0) {
                child.layout(0, position * span, r - l, position * span + (b - t));
            }
        }
        if (scroller.isFinished()) {
            scrollTo(0, currentItem * span);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = lastY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                scroller.forceFinished(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setScrollState(SCROLL_STATE_DRAGGING);
                int max = (adapter.getCount() - 1) * pageSpan();
                int y = (int) Math.max(0, Math.min(max, getScrollY() + lastY - ev.getY()));
                scrollTo(0, y);
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moved = ev.getY() - downY;
                int target = currentItem;
                if (moved < -getHeight() / 4f) {
                    target++;
                } else if (moved > getHeight() / 4f) {
                    target--;
                }
                settleTo(Math.max(0, Math.min(target, adapter.getCount() - 1)));
                return true;
            default:
                return true;
        }
    }

    private void settleTo(int item) {
        if (item != currentItem) {
            currentItem = item;
            populate();
            if (listener != null) {
                listener.onPageSelected(item);
            }
        }
        setScrollState(SCROLL_STATE_SETTLING);
        scroller.startScroll(0, getScrollY(), 0, item * pageSpan() - getScrollY());
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int span = pageSpan();
        if (listener != null && span > 0) {
            listener.onPageScrolled(t / span, (t % span) / (float) span, t % span);
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }
}
