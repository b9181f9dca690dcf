package com.calnero.videocon.d2h.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrolling row of tabs, one per page of a ViewPager (titles from getPageTitle), with a line under
 * the current tab that follows the pager's scrolling. Clicking a tab shows its page.
 */
public class CJRPagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /** An adapter may give each tab a tag, set on the tab's view. */
    public interface TabTagProvider {
        String getTabTag(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildTabs();
        }
    };
    private ViewPager pager;
    private PagerAdapter adapter;
    private ViewPager.OnPageChangeListener delegate;
    private int currentPosition;
    private float currentOffset;
    private int selectedPosition;
    private int indicatorColor = 0xFF333333;
    private int dividerColor = 0x1A000000;
    private int textColor = 0xFF333333;
    private int indicatorHeight;
    private int tabPadding;

    public CJRPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        tabPadding = (int) (12 * density);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
        }
        pager = viewPager;
        adapter = viewPager.getAdapter();
        viewPager.addOnPageChangeListener(this);
        if (adapter != null) {
            adapter.registerDataSetObserver(adapterObserver);
        }
        currentPosition = viewPager.getCurrentItem();
        selectedPosition = currentPosition;
        buildTabs();
    }

    /** Receives the pager's page events after the strip has handled them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        styleTabs();
    }

    public void setTabPaddingLeftRight(int padding) {
        tabPadding = padding;
        styleTabs();
    }

    private void buildTabs() {
        tabsContainer.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            if (adapter instanceof TabTagProvider) {
                tab.setTag(((TabTagProvider) adapter).getTabTag(i));
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Weight spreads spare width over the tabs when they all fit.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        styleTabs();
    }

    private void styleTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == selectedPosition;
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setSelected(selected);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            // Tabs other than the selected one are drawn at 60% of the colour's alpha.
            tab.setTextColor(selected ? textColor
                    : (textColor & 0x00FFFFFF) | ((textColor >>> 24) * 3 / 5 << 24));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0 || currentPosition >= count) {
            return;
        }
        int height = getHeight();
        paint.setColor(dividerColor);
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), height / 4f, tab.getRight() + 1, height * 3 / 4f, paint);
        }
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        if (currentOffset > 0 && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    private void scrollToTab(int position, float offset) {
        if (position >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        int x = tab.getLeft() + (int) (tab.getWidth() * offset);
        // Keeps the tab near the middle of the strip.
        smoothScrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        currentOffset = positionOffset;
        scrollToTab(position, positionOffset);
        invalidate();
        if (delegate != null) {
            delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectedPosition = position;
        if (pager == null || pager.getCurrentItem() == position) {
            currentPosition = position;
            currentOffset = 0;
        }
        styleTabs();
        scrollToTab(position, 0);
        if (delegate != null) {
            delegate.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
            currentPosition = pager.getCurrentItem();
            currentOffset = 0;
            invalidate();
        }
        if (delegate != null) {
            delegate.onPageScrollStateChanged(state);
        }
    }
}
