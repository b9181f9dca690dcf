/*
 * A vertical pager that drops its own touch handling while paging is disabled. It watches every
 * touch in dispatchTouchEvent, even ones a page consumes, to spot an upward swipe that ends on the
 * last page.
 */
package com.calnero.videocon.d2h.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calnero.videocon.d2h.utils.VerticalViewPager;

/**
 * Vertical pager whose paging can be turned off, and which reports an upward swipe made on its
 * last page (a swipe "out" past the end).
 */
public class VerticalViewPagerTricky extends VerticalViewPager {

    public interface OnSwipeOutListener {
        void onSwipeOut();
    }

    private boolean pagingEnabled = true;
    private OnSwipeOutListener swipeOutListener;
    private float downY;

    public VerticalViewPagerTricky(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        swipeOutListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (action == MotionEvent.ACTION_UP && pagingEnabled && swipeOutListener != null
                && getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1
                && downY - ev.getY() > getHeight() / 8f) {
            // Fires only when paging is on, a listener and an adapter exist, the last page is
            // shown and the finger rose more than an eighth of the height. A height of 800 needs
            // over 100 px, so a touch down at 600 and up at 480 fires.
            swipeOutListener.onSwipeOut();
        }
        // After the callback, the event still goes on to the pager.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
