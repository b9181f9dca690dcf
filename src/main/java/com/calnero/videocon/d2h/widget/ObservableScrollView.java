/*
 * Forwards scroll changes and touch down, up and cancel to one ScrollViewCallbacks, and detects
 * when scrolling has come to rest. A scroll change starts a stopCheck if none is pending, and that
 * check polls getScrollY every 100 ms; lastCheckedY holds the last polled position and is -1 while
 * no check is pending.
 */
package com.calnero.videocon.d2h.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scrolling, touches and when scrolling stops.
 */
public class ObservableScrollView extends ScrollView {

    public interface ScrollViewCallbacks {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);

        void onDownMotion();

        void onUpOrCancelMotion();

        /** top: the view stopped at its top. */
        void onScrollStopped(boolean top);
    }

    private static final int STOP_CHECK_DELAY_MS = 100;
    private ScrollViewCallbacks callbacks;
    private int lastCheckedY = -1;
    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            // Two equal readings mean the view is at rest; otherwise the new position is stored
            // and the check runs again. A fling recorded at 300 on the scroll change, then read as
            // 450 and 450, reports onScrollStopped(false) on the second run.
            if (y == lastCheckedY) {
                // Reset before the callback so the next scroll change can start a fresh check.
                lastCheckedY = -1;
                if (callbacks != null) {
                    callbacks.onScrollStopped(y == 0);
                }
            } else {
                lastCheckedY = y;
                postDelayed(this, STOP_CHECK_DELAY_MS);
            }
        }
    };

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (callbacks != null) {
            callbacks.onScrollChanged(this, x, y, oldX, oldY);
        }
        // Scrolling has stopped once the position is unchanged across one check interval.
        if (lastCheckedY < 0) {
            lastCheckedY = y;
            postDelayed(stopCheck, STOP_CHECK_DELAY_MS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (callbacks != null) {
            int action = event.getActionMasked();
            // Reported before the ScrollView handles the event, whether or not a child then
            // consumes it.
            if (action == MotionEvent.ACTION_DOWN) {
                callbacks.onDownMotion();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                callbacks.onUpOrCancelMotion();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending check so it cannot run on a detached view, and resets the marker so
        // scrolling after reattaching starts a new check.
        removeCallbacks(stopCheck);
        lastCheckedY = -1;
        super.onDetachedFromWindow();
    }
}
