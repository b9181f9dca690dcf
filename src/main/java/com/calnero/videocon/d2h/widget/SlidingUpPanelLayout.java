/*
 * Measures the first child to the height left above the collapsed panel and the second child, the
 * panel, to the full inner height, then places the panel's top from slideOffset. ViewDragHelper
 * moves the panel: touch interception decides whether a gesture may grab it, DragCallback keeps it
 * vertical and turns each position into a new offset, and a release settles it at 0 or 1. When
 * movement stops, settled() updates expanded and tells the listener. collapsePanel and expandPanel
 * go through slideTo, which animates once the layout has been laid out and otherwise jumps
 * straight to the target.
 */
package com.calnero.videocon.d2h.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two children: the main content and, over it, a panel that slides up from the bottom. Collapsed,
 * the panel's top panelHeight pixels show at the bottom edge; expanded, it covers the layout. The panel is dragged by its drag view (the
 * whole panel if none is set), and while expanded with its content at the top, by a downward drag
 * anywhere on it. Slide offsets run from 0 (expanded) to 1 (collapsed).
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    private final ViewDragHelper dragHelper;
    private final int shadowHeight;
    private int panelHeight;
    /**
     * Starts at 1, so the panel is laid out collapsed until something moves it.
     */
    private float slideOffset = 1f;
    private boolean expanded;
    /**
     * Defaults to true, so an expanded panel can be dragged down from anywhere on it until the
     * caller reports that its content has scrolled.
     */
    private boolean onTopReached = true;
    private boolean dragViewTouchEvents;
    private View dragView;
    private Drawable shadow;
    private PanelSlideListener listener;
    /**
     * Gesture state from the last ACTION_DOWN and the moves after it. onInterceptTouchEvent sets
     * it, and tryCaptureView reads it to decide whether the panel may be grabbed.
     */
    private float downX;
    private float downY;
    private boolean downOnDragView;
    private boolean downwardDrag;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels, e.g. 8 px at density 2.0.
        shadowHeight = (int) (4 * getResources().getDisplayMetrics().density);
        // ViewGroups skip their own drawing by default, and without this the overridden draw(),
        // and so the shadow, would not run.
        setWillNotDraw(false);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    private View panel() {
        // Only the second child is the panel. Any later children are measured to full height and
        // laid out at the top, like the content.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int slideRange() {
        // The distance the panel's top travels between the two states, never negative. E.g. height
        // 1000, no padding and panelHeight 120 give 880.
        return Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - panelHeight);
    }

    private int panelTop(float offset) {
        // With that range, offset 0 puts the top at the padding (expanded), 1 puts it at 880 with
        // 120 px showing, and 0.5 puts it at 440.
        return getPaddingTop() + (int) (offset * slideRange());
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public void setShadowDrawable(Drawable drawable) {
        shadow = drawable;
        invalidate();
    }

    public void setDragView(View view) {
        dragView = view;
    }

    /** true: touches on the drag view that do not become a drag still reach it (e.g. clicks). */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragViewTouchEvents = enabled;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    /** Whether the panel's content is scrolled to its top, so a downward drag may collapse it. */
    public void setOntopReached(boolean reached) {
        onTopReached = reached;
    }

    public boolean isPanelExpanded() {
        return expanded;
    }

    public void collapsePanel() {
        slideTo(1f);
    }

    public void expandPanel() {
        slideTo(0f);
    }

    /** Collapses at once, without sliding or telling the listener. */
    public void resetPanel() {
        // Stops any drag or settle in progress before the offset is overwritten.
        dragHelper.abort();
        slideOffset = 1f;
        expanded = false;
        requestLayout();
    }

    private void slideTo(float offset) {
        View panel = panel();
        // smoothSlideViewTo returns false when the panel already sits at the target. That case,
        // like having no panel or not yet being laid out, takes the direct path below.
        if (panel != null && ViewCompat.isLaidOut(this)
                && dragHelper.smoothSlideViewTo(panel, panel.getLeft(), panelTop(offset))) {
            // computeScroll then steps the animation each frame, and settled() runs once the drag
            // state goes idle.
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            slideOffset = offset;
            // Before the first layout the offset is only stored, and onLayout later places the
            // panel from it.
            requestLayout();
            settled();
        }
    }

    /** Tells the listener when the panel has come to rest in the other state. */
    private void settled() {
        View panel = panel();
        boolean nowExpanded = slideOffset <= 0f;
        // Offsets strictly between 0 and 1 are mid-slide, and an unchanged state needs no
        // callback, so the listener hears each change of state once.
        if ((slideOffset > 0f && slideOffset < 1f) || nowExpanded == expanded) {
            return;
        }
        expanded = nowExpanded;
        if (listener != null) {
            if (nowExpanded) {
                listener.onPanelExpanded(panel);
            } else {
                listener.onPanelCollapsed(panel);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode, so the layout fills whatever space its parent
        // offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The main content ends where the collapsed panel begins; the panel can fill the layout.
            int childHeight = i == 0 ? Math.max(0, innerHeight - panelHeight) : innerHeight;
            // E.g. an inner height of 1000 and panelHeight 120 give the content 880 px and the
            // panel 1000 px.
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only the panel moves with slideOffset, and every other child sits at the top
            // padding.
            int top = i == 1 ? panelTop(slideOffset) : getPaddingTop();
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn after the children, so the shadow lies over the content just above the panel's top
        // edge.
        super.draw(canvas);
        View panel = panel();
        if (shadow != null && panel != null && panel.getVisibility() == VISIBLE) {
            shadow.setBounds(panel.getLeft(), panel.getTop() - shadowHeight, panel.getRight(), panel.getTop());
            shadow.draw(canvas);
        }
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation, and while it is still running, requests another frame.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private boolean isUnder(View view, float x, float y) {
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] viewLocation = new int[2];
        int[] ownLocation = new int[2];
        // Compares in screen coordinates by shifting the touch point by this layout's screen
        // position, so a drag view nested anywhere inside the panel is still hit-tested correctly.
        view.getLocationOnScreen(viewLocation);
        getLocationOnScreen(ownLocation);
        float screenX = ownLocation[0] + x;
        float screenY = ownLocation[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth()
                && screenY >= viewLocation[1] && screenY < viewLocation[1] + view.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View panel = panel();
        // When disabled or without a panel, touches go to the children as usual.
        if (!isEnabled() || panel == null) {
            return super.onInterceptTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downOnDragView = isUnder(dragView != null ? dragView : panel, downX, downY);
            downwardDrag = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            // Counts a move as downward only if it goes down more than it goes sideways: dy 30
            // with dx 10 counts, dy 30 with dx 40 does not.
            downwardDrag = dy > 0 && dy > Math.abs(ev.getX() - downX);
        }
        // Called for every event, even when the result is ignored below, so the helper tracks the
        // whole gesture.
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
        // A touch down on the drag view is taken at once unless drag-view touch events are on. In
        // that case the children keep the touch until the helper starts a drag.
        if (action == MotionEvent.ACTION_DOWN && downOnDragView && !dragViewTouchEvents) {
            return true;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || panel() == null) {
            return super.onTouchEvent(ev);
        }
        // Feeds the helper and consumes every event, so an intercepted gesture stays with this
        // layout.
        dragHelper.processTouchEvent(ev);
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel is grabbed. The gesture must start on the drag view, or, when the
            // panel is expanded with its content at the top, be a downward drag that began on the
            // panel.
            return child == panel() && (downOnDragView
                    || (expanded && onTopReached && downwardDrag && isUnder(child, downX, downY)));
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return slideRange();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the panel's left edge fixed, so it moves only vertically.
            return child.getLeft();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.max(panelTop(0f), Math.min(top, panelTop(1f)));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int range = slideRange();
            // E.g. top 440 with range 880 gives 0.5. A zero range gives the end that matches the
            // current state, so there is no division by zero.
            slideOffset = range == 0 ? (expanded ? 0f : 1f) : (float) (top - getPaddingTop()) / range;
            if (listener != null) {
                listener.onPanelSlide(changedView, slideOffset);
            }
            // Redraws so that the shadow follows the panel.
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A downward fling collapses and an upward one expands. With no vertical speed the
            // nearer end wins: offset 0.6 settles collapsed and 0.5 settles expanded.
            float target = yvel > 0 ? 1f : yvel < 0 ? 0f : slideOffset > 0.5f ? 1f : 0f;
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), panelTop(target));
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                // Runs after both user drags and slideTo animations end, so the listener is called
                // only when the panel is at rest.
                settled();
            }
        }
    }
}
