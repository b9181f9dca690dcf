/*
 * Shows products in a ListView whose header holds a tab spacer, a filter spacer and an offer
 * banner, all inside a SwipeRefreshLayout whose refresh is handled by the hosting activity when
 * that activity implements the listener. updateGrid replaces the products and shows or hides the
 * offer banner, while refreshGridItems appends more products. GridScrollListener reports to the
 * GridScrollCallback whether the top panel should hide or show and when the list nears or reaches
 * its end. Every report is skipped while no callback is set.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.adapter.ProductGridAdapter;
import com.calnero.videocon.d2h.utils.AppUtils;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.shopping.CJRGrid;
import net.calnero.paytm.common.entity.shopping.CJRGridProduct;

public final class GridFragment extends AbstractDataFragment {
    /**
     * Starts empty and is handed to the adapter; updateGrid replaces it with the grid's own list.
     */
    private ArrayList<CJRGridProduct> gridProducts = new ArrayList<CJRGridProduct>();
    private ProductGridAdapter gridAdapter;
    private ListView listView;

    private GridScrollCallback scrollCallback;
    private SwipeRefreshLayout refreshLayout;

    private RelativeLayout offerHeaderLayout, filterLayout;
    private TextView offerText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid, null);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        // Refresh is wired only when the activity implements the listener; otherwise no listener
        // is set on the refresh layout.
        if (getActivity() instanceof SwipeRefreshLayout.OnRefreshListener) {
            refreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) getActivity());
            refreshLayout.setColorScheme(R.color.refresh_blue_color,
                    R.color.refresh_yellow_color,
                    R.color.refresh_green_color,
                    R.color.refresh_red_color);
        }
        listView = (ListView) view.findViewById(R.id.grid_view);
        // Grid unit used for sizing: the offer text is 7 × 2 + 1 = 15 units wide (600 pixels when
        // the unit is 40), the filter spacer is 2.5 units tall, the tab header 2 units, and the
        // list's top padding half a unit.
        float width = AppUtils.getGridUnit(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.grid_top_padding_header, listView, false);
        RelativeLayout tabHeaderLyt = (RelativeLayout) header.findViewById(R.id.tab_header);
        filterLayout = (RelativeLayout) header.findViewById(R.id.lyt_filter_padding);

        RelativeLayout offerHeaderRoot = (RelativeLayout) header.findViewById(R.id.lyt_offer_root);
        offerText = (TextView) offerHeaderRoot.findViewById(R.id.header_text);
        AppUtils.applyFont(getActivity(), offerText, 0);
        offerHeaderLayout = (RelativeLayout) offerHeaderRoot.findViewById(R.id.lyt_header_text);
        offerText.getLayoutParams().width = (int) (7.0F * width * 2.0F + width);
        filterLayout.getLayoutParams().height = (int) (width * 2.5);
        filterLayout.setVisibility(View.GONE);
        // The header is added before setAdapter, the order that older ListView versions require.
        listView.addHeaderView(header);
        offerHeaderLayout.setVisibility(View.GONE);
        gridAdapter = new ProductGridAdapter(getActivity(), gridProducts);
        listView.setAdapter(gridAdapter);
        listView.setPadding(0, (int) width / 2, 0, 0);
        offerHeaderLayout.setPadding(0, 0, 0, (int) width / 2);

        tabHeaderLyt.getLayoutParams().height = (int) (width * 2);

        listView.setOnScrollListener(new GridScrollListener());
    }

    public void updateGrid(CJRGrid grid, boolean callForHome) {
        // Pull-to-refresh is enabled only for the home call; any other call disables it.
        if (callForHome && (refreshLayout != null)) {
            refreshLayout.setEnabled(true);
        } else {
            if (refreshLayout != null) {
                refreshLayout.setEnabled(false);
            }
        }
        if (grid != null) {
            // A null grid changes nothing but the refresh enablement above.
            gridProducts = grid.getGridLayout();
            if (gridAdapter != null) {
                gridAdapter.replaceProducts(gridProducts);
            }
            String text = grid.getOfferText();
            if (offerHeaderLayout != null) {
                // Non-blank text shows the header as VISIBLE. Blank or
                // whitespace-only text removes it with GONE.
                if ((text != null) && (text.trim().length() > 0)) {
                    offerText.setText(text);
                    offerHeaderLayout.setVisibility(View.VISIBLE);
                } else {
                    offerHeaderLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    public interface GridScrollCallback {
        void onTopStateChanged(boolean isVisible);

        void onBottomStateChanged(boolean isVisible);
    }

    private class GridScrollListener implements AbsListView.OnScrollListener {
        /**
         * Near-end detection fires when the first visible index plus 10 reaches the number of
         * items left below the visible ones. loading blocks another report until totalItemCount
         * grows past previousTotal.
         */
        private int visibleThreshold = 10;
        private int previousTotal = 0;
        private boolean loading = true;
        /**
         * Starts at 1 and is never stored as 0 (see below).
         */
        private int mPrevFirstVisibleItem = 1;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Listen for when the list has reached near the last item and the
            // last total count does not match the current total count

            AppUtils.log("PVN", "firstVisibleItem :: " + firstVisibleItem);

            // Scrolling down reports the top panel hidden, and scrolling up reports it shown.
            // Reaching index 0 reports nothing here.
            if (firstVisibleItem > mPrevFirstVisibleItem) {
                if(scrollCallback != null) {
                    scrollCallback.onTopStateChanged(false);
                }
            } else if (firstVisibleItem < mPrevFirstVisibleItem && firstVisibleItem != 0) {
                AppUtils.log("PVN", "firstVisibleItem :: " + firstVisibleItem + " mPrevFirstVisibleItem :: " + mPrevFirstVisibleItem);
                if (scrollCallback != null) {
                    scrollCallback.onTopStateChanged(true);
                }
            }

            // Storing 1 in place of 0 means a move from index 0 to 1 does not count as scrolling
            // down, because 1 > 1 is false; the next move to 2 then reports the panel hidden.
            mPrevFirstVisibleItem = firstVisibleItem;
            if(mPrevFirstVisibleItem == 0) {
                mPrevFirstVisibleItem = 1;
            }


            // For example, the first onScroll with 21 items re-arms detection and sets
            // previousTotal to 21. With 6 visible, first index 5 gives 21 − 6 = 15 ≤ 5 + 10, so
            // the end is reported once, and it is reported again only after the total exceeds 21.
            if (loading && totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }

            if (!loading
                    && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)
                    && scrollCallback != null) {

                scrollCallback.onBottomStateChanged(true);
                loading = true;
            }

            // Cached for onScrollStateChanged, which receives no positions of its own.
            mFirstVisibleIndex = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            mTotalItemCount = totalItemCount;

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When scrolling stops with the last item on screen, the end is reported again; when
            // it stops at index 0, bottom is reported as not reached.
            if (scrollState == SCROLL_STATE_IDLE) {
                if (mFirstVisibleIndex + mVisibleItemCount >= mTotalItemCount) {
                    if (scrollCallback != null) {
                        scrollCallback.onBottomStateChanged(true);
                    }
                } else if (mFirstVisibleIndex == 0) {
                    if (scrollCallback != null) {
                        scrollCallback.onBottomStateChanged(false);
                    }
                }
            }
        }
    }

    private int mFirstVisibleIndex, mVisibleItemCount, mTotalItemCount;


    public void setScrollCallback(GridScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void refreshContent() {
    }

    /**
     * Adds the grid's products after the existing ones instead of replacing them; grid must not be
     * null.
     */
    public void refreshGridItems(CJRGrid grid) {
        if (gridAdapter != null) {
            gridAdapter.appendProducts(grid.getGridLayout());
        }
    }
    public void scrollToTop() {
        if(listView != null) {
            listView.setSelection(0);
        }
    }
    private FragmentReadyListener lifecycleListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The listener is told before super.onViewCreated runs.
        if(lifecycleListener != null) {
            lifecycleListener.onFragmentReady(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        scrollCallback = null;
        gridProducts = null;
        scrollCallback = null;
        lifecycleListener = null;

        refreshLayout = null;
        if(gridProducts != null) {
            gridProducts.clear();
        }
        // The adapter's product list is emptied as the fragment is destroyed.
        if(gridAdapter != null) {
            gridAdapter.clearProducts();
        }
        super.onDestroy();
    }

    /**
     * Stops the refresh spinner; it does nothing once onDestroy has cleared refreshLayout.
     */
    public void stopRefreshing() {
        if(refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Shows or removes the filter spacer in the list header; it does nothing before setupViews has
     * run.
     */
    public void setFilterVisible(boolean flag) {
        if (flag) {
            if (filterLayout != null) {
                filterLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (filterLayout != null) {
                filterLayout.setVisibility(View.GONE);
            }
        }
    }
}
