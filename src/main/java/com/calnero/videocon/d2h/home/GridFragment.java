/*
 * Shows a product listing as a swipeable pager with one page per sort option returned by the
 * server, and loads each page's products in chunks of 30. initUi builds a base URL from the
 * category or search item and sends the first request. That response is the same for every page.
 * onResponse, applyGrid and showGrid then set up the pager and tabs once and push the grid into
 * the child fragment of the current page. Tab taps, page swipes, scrolling to the bottom,
 * pull-to-refresh and filter changes each rebuild a URL from baseUrl plus the per-tab sort value
 * and page count. The per-tab sortValues and pageCounts lists are created in setupFilters, so the
 * first grid response must arrive before any of those paths run. Finished grids are cached per tab
 * position, and the top panel slides away while the child grid is scrolled.
 */
package com.calnero.videocon.d2h.home;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.BaseActivity;
import com.calnero.videocon.d2h.FilterListener;
import com.calnero.videocon.d2h.FilterPanel;
import com.calnero.videocon.d2h.adapter.SelectedFilterAdapter;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.fragment.AbstractDataFragment;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CJRHorizontalListView;
import com.calnero.videocon.d2h.widget.SmartViewPager;
import net.calnero.paytm.common.http.PincodeCheckRequest;

import java.util.ArrayList;
import java.util.HashMap;

import net.calnero.paytm.common.entity.CJRFilterItem;
import net.calnero.paytm.common.entity.CJRFilters;
import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.CJRSearch;
import net.calnero.paytm.common.entity.CJRSelectedFilter;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRCatalogItem;
import net.calnero.paytm.common.entity.shopping.CJRGrid;
import net.calnero.paytm.common.entity.shopping.CJRGridHeader;
import net.calnero.paytm.common.entity.shopping.CJRGridProduct;
import net.calnero.paytm.common.entity.shopping.CJRSortingKeys;

/**
 * Acts as the response and error listener for every request it sends, as the scroll callback of
 * each child grid, and as the listener of the filter panel and the selected-filter strip.
 */
public class GridFragment extends AbstractDataFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, Animation.AnimationListener,
        Response.ErrorListener, Response.Listener<IJRDataModel>, AbstractDataFragment.FragmentReadyListener,
        com.calnero.videocon.d2h.fragment.GridFragment.GridScrollCallback, FilterPanel.FilterPanelListener, FilterListener {

    /**
     * Argument key for the CJRItem to list. initUi casts it to CJRSearch when "is_from_search" is
     * set and to CJRCatalogItem otherwise.
     */
    public static final String BUNDLE_EXTRA_CATEGORY_ITEM = "bundle_extra_category_item";

    /**
     * selectTab compares these tab titles case-insensitively against the sort option names to
     * record which position is price, new, popular or relevance.
     */
    private static final String POPULAR_STR = "popular";
    private static final String PRICE_STR = "price";
    private static final String NEW_STR = "new";
    private static final String RELEVANCE_STR = "relevance";

    /**
     * Serves both as the label and as the view tag of the refine tab; onClick recognises that tab
     * by this tag.
     */
    public static final String STR_REFINE = "Refine";

    /**
     * Sent as items_per_page in every request, so page_count N asks for items 30·(N−1)+1 to 30·N.
     */
    private static final int ITEMS_PER_PAGE = 30;

    /**
     * Static, so a single value is shared by all instances of this class. initUi sets it from the
     * category or search item, and every later URL is built on it.
     */
    private static String baseUrl;
    /**
     * baseUrl plus the current sort parameters. setupFilters rebuilds it, and so does
     * onPageSelected when it has to fetch; onApply uses it only for the offline request.
     */
    private String currentUrl;
    /**
     * Query string of the last non-empty filter apply made while online; appended to each URL
     * while filtered is true.
     */
    private String filterParams;
    private String title;
    /**
     * Default label, replaced in onCreateView by the "calling activity" argument, which may be
     * null.
     */
    private String callingActivity = "Back";
    private ProgressBar nextPageProgress;
    private ArrayList<CJRGridHeader> filterList = new ArrayList<CJRGridHeader>();
    private RelativeLayout topPanel;
    private boolean fromSearch = false;
    private FilterPanel filterPanel;
    private RelativeLayout headerTextLayout, offerHeaderRoot,
            progressBarLayout, gridUpdatingLayout, filterLayout,
            progressLayout;
    private LinearLayout gridPaddingLayout;
    private TextView headerTextView, descriptionView;
    private View noProductView;
    private CJRItem categoryItem;

    private FragmentActivity activity;
    private CJRGrid currentGrid;
    /**
     * Parallel lists indexed by tab position, one entry per sort option, created by setupFilters.
     * sortValues holds the value sent after the sort key (toggled between 0 and 1 on the price
     * tab); pageCounts holds the last page requested for that tab.
     */
    private ArrayList<Integer> sortValues, pageCounts;

    private CJRHorizontalListView filterListView;
    private SelectedFilterAdapter filterAdapter;

    private Animation hideTopPanelAnimation, showTopPanelAnimation;
    /**
     * Views of the sort tabs. onTabSelected compares previousTab with the tapped tab to tell a
     * repeat tap from a switch.
     */
    private View previousTab, selectedTab, currentTab;
    private SmartViewPager pager;
    private GridPagerAdapter pagerAdapter;
    /**
     * Last grid shown for each tab position, written by showGrid under the pager's current item.
     * onPageSelected skips the network when a position is present; onApply and reloadGrid clear
     * it.
     */
    private HashMap<Integer, CJRGrid> gridCache = new HashMap<Integer, CJRGrid>();
    /**
     * True until setupFilters runs on the first unfiltered response. While true, scroll-end paging
     * is ignored and applyGrid builds the tabs.
     */
    private boolean firstLaunch = true;
    /**
     * True from a next-page request until showGrid handles its response or the request fails;
     * blocks tab and Refine clicks meanwhile.
     */
    private boolean paging = false;
    /**
     * Set by onApply only when non-empty params are applied while online; cleared at the start of
     * every onApply.
     */
    private boolean filtered = false;
    private int defaultSortValue;
    private int headerHeight;
    private int currentPage = 1;
    private int gridHeight;
    /**
     * Stay -1 when no sort option has the matching title, so the related analytics event and price
     * arrow never match a real tab.
     */
    private int priceTabIndex = -1, newTabIndex = -1, relevanceTabIndex = -1,
            popularTabIndex = -1;
    private GridPageListener gridListener;

    private LinearLayout tabContainer;
    /**
     * searchMode starts true, which keeps the filter panel, the selected-filter strip and the
     * refine tab out of the UI. topPanelHiding stops the hide animation from restarting while it
     * runs.
     */
    private boolean showPadding, searchMode = true, tabReloading,
            topPanelHiding;
    private String origin;

    /**
     * The host activity must implement this; onRefineClicked calls it on every refine tap.
     */
    public interface GridPageListener {
        public void onGridRefresh();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast at attach time, so later code can call gridListener without a type check.
        try {
            gridListener = (GridPageListener) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString()
                    + " must implement GridPageListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params come from whatever container the
        // fragment manager places it in.
        View fragmentView = inflater.inflate(
                com.calnero.videocon.d2h.R.layout.fragment_tab_grid,
                null);

        activity = this.getActivity();
        Bundle arguments = getArguments();

        // getArguments() must not be null here; the fragment has to be created with an arguments
        // bundle.
        origin = arguments.getString("origin");
        callingActivity = arguments.getString("calling activity");
        fromSearch = arguments.getBoolean("is_from_search", false);

        categoryItem = (CJRItem) arguments
                .getSerializable(BUNDLE_EXTRA_CATEGORY_ITEM);


        initUi(fragmentView);

        return fragmentView;
    }

    /**
     * Looks up the views, sizes them from the screen's grid unit, creates the pager with an empty
     * grid, builds baseUrl and sends the first page request. The URL carries no sort parameter, so
     * the server's default sort decides the first result.
     */
    private void initUi(View fragmentView) {
        int gridUnit = AppUtils.getGridUnit(activity);

        nextPageProgress = (ProgressBar) fragmentView
                .findViewById(com.calnero.videocon.d2h.R.id.next_page_loading_progress);

        filterLayout = (RelativeLayout) fragmentView
                .findViewById(com.calnero.videocon.d2h.R.id.filter_layout);

        // Worked example with a grid unit of 40 px, a 1920 px screen and a 120 px top bar: image
        // 320, text 120, tab header 80, description 120+80 = 200. That gives a grid height of
        // 1920−320−120−80−200 = 1200.
        int topCarouselImageHeight = gridUnit * 8;
        int topCarouselTextHeight = gridUnit * 3;
        int tabHeaderHeight = gridUnit * 2;
        int textDescriptionHeight = AppUtils.getTopBarHeight(activity) + 2 * gridUnit;

        int gridHeight = AppUtils.getScreenHeight(activity) - topCarouselImageHeight
                - topCarouselTextHeight - tabHeaderHeight
                - textDescriptionHeight;

        View includedLayout = fragmentView
                .findViewById(com.calnero.videocon.d2h.R.id.lyt_filter_main);

        // The filter panel exists only outside search mode; every use of filterPanel below is
        // guarded by the same !searchMode test or runs from panel callbacks.
        if (activity != null && !searchMode) {
            filterPanel = new FilterPanel(includedLayout,
                    (BaseActivity) activity);
            filterPanel.setListener(this);
        }

        noProductView = (TextView) fragmentView
                .findViewById(com.calnero.videocon.d2h.R.id.text_no_product);

        descriptionView = (TextView) fragmentView
                .findViewById(com.calnero.videocon.d2h.R.id.description);

        gridUpdatingLayout = (RelativeLayout) fragmentView
                .findViewById(com.calnero.videocon.d2h.R.id.lyt_grid_updating);
        progressBarLayout = (RelativeLayout) fragmentView
                .findViewById(com.calnero.videocon.d2h.R.id.layout_progress_bar);

        progressLayout = (RelativeLayout) fragmentView
                .findViewById(com.calnero.videocon.d2h.R.id.lyt_progress_bar);

        RelativeLayout closeFilterLayout = (RelativeLayout) fragmentView
                .findViewById(com.calnero.videocon.d2h.R.id.lyt_close_filter);
        closeFilterLayout.setOnClickListener(this);

        hideTopPanelAnimation = AnimationUtils.loadAnimation(activity,
                com.calnero.videocon.d2h.R.anim.hide_top_panel);
        showTopPanelAnimation = AnimationUtils.loadAnimation(activity,
                com.calnero.videocon.d2h.R.anim.show_top_panel);

        offerHeaderRoot = (RelativeLayout) fragmentView
                .findViewById(com.calnero.videocon.d2h.R.id.lyt_offer_header_root);

        headerTextView = (TextView) offerHeaderRoot
                .findViewById(com.calnero.videocon.d2h.R.id.header_text);
        AppUtils.applyFont(activity, headerTextView, 0);
        gridPaddingLayout = (LinearLayout) fragmentView
                .findViewById(com.calnero.videocon.d2h.R.id.grid_ptr_padding);
        // Header text width is 15 grid units, e.g. 15·40 = 600 px.
        headerTextView.getLayoutParams().width = (gridUnit * 7 * 2)
                + gridUnit;

        headerTextLayout = (RelativeLayout) offerHeaderRoot
                .findViewById(com.calnero.videocon.d2h.R.id.lyt_header_text);

        headerTextLayout.setVisibility(View.GONE);
        headerTextLayout.setPadding(0, 0, 0, gridUnit / 2);

        topPanel = (RelativeLayout) fragmentView
                .findViewById(com.calnero.videocon.d2h.R.id.top_panel);

        pager = (SmartViewPager) fragmentView
                .findViewById(com.calnero.videocon.d2h.R.id.pager);

        // Starts with an empty CJRGrid. The page count comes from grid.getSortingKeys() once
        // applyGrid calls setGrid, so the numPages argument does not drive getCount.
        pagerAdapter = new GridPagerAdapter(getChildFragmentManager(), 0,
                new CJRGrid());
        pager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so getFragmentAt can
        // usually find neighbouring child fragments by their tag.
        pager.setOffscreenPageLimit(2);
        pager.setPagingEnabled(true);

        // Search URLs always carry a query (userQuery), which is why the later builders join with
        // "&" when fromSearch is set. Uri.encode turns a key like "red shoes" into "red%20shoes".
        if (fromSearch) {

            if (categoryItem != null) {
                String searchUrl = ServerConfig.getInstance()
                        .getSearchUrl();
                // With is_from_search set, the item must be a CJRSearch, otherwise this cast
                // throws ClassCastException.
                String searchKey = ((CJRSearch) categoryItem).getSearchKey();
                String categoryId = ((CJRSearch) categoryItem).getCategoryId();
                searchKey = Uri.encode(searchKey);
                baseUrl = searchUrl + "?userQuery=" + searchKey;

                baseUrl += categoryId != null ? ("&current_category=" + categoryId) : "";

            }
        } else {
            if (categoryItem != null) {
                baseUrl = ((CJRCatalogItem) categoryItem).getURL();
                title = categoryItem.getName();
            }
        }
        currentUrl = baseUrl;

        String url = baseUrl;

        // Picks the separator from whether baseUrl already has a query. "/list" becomes
        // "/list?page_count=1&items_per_page=30", while "/list?cat=5" becomes
        // "/list?cat=5&page_count=1&items_per_page=30".
        if (Uri.parse(url).getQuery() != null) {
            url += "&page_count=1&items_per_page=" + ITEMS_PER_PAGE;
        } else {
            url += "?page_count=1&items_per_page=" + ITEMS_PER_PAGE;
        }


        // The origin parameter is added only to this first request; later URLs are rebuilt from
        // baseUrl without it.
        if (!TextUtils.isEmpty(origin)) {
            url += "&origin=" + origin;
        }

        // Online, the request is queued and the full-screen spinner is shown. Offline, the same
        // request is handed to retryRequestWhenOnline and no spinner appears.
        if (AppUtils.isNetworkAvailable(activity)) {


            AppUtils.log("TAG", "initUI() :: URL --------------------> "
                    + AppUtils.addDefaultParams(activity, url));

            // Offline, the same request is built but handed to retryRequestWhenOnline instead of the
            // queue. The same pattern repeats in every fetch below.
            PincodeCheckRequest gsonRequest = new PincodeCheckRequest(
                    AppUtils.addDefaultParams(activity, url), this, this, new CJRGrid());

            RequestQueues.getDefaultQueue(activity.getApplicationContext()).add(gsonRequest);
            showProgress();
        } else {
            PincodeCheckRequest gsonRequest = new PincodeCheckRequest(
                    AppUtils.addDefaultParams(activity, url), this, this, new CJRGrid());
            ((BaseActivity) activity).retryRequestWhenOnline(gsonRequest);
        }


        // Stores the grid height including the tab header, e.g. 1200 + 80 = 1280 px with the
        // numbers above.
        this.gridHeight = gridHeight + tabHeaderHeight;
        headerHeight = topCarouselTextHeight;
        tabContainer = (LinearLayout) fragmentView
                .findViewById(com.calnero.videocon.d2h.R.id.header_tab_container);

        // filterPanel is non-null here because it was built under the same !searchMode condition.
        // The strip is 2.5 grid units tall, e.g. 100 px at 40 px per unit.
        if (!searchMode) {
            filterListView = (CJRHorizontalListView) fragmentView
                    .findViewById(com.calnero.videocon.d2h.R.id.list_filter_by);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterListView
                    .getLayoutParams();
            params.height = (int) (AppUtils.getGridUnit(activity) * 2.5);
            filterAdapter = new SelectedFilterAdapter(activity,
                    filterPanel.getSelectedFilters(), this);
            filterListView.setAdapter(filterAdapter);
            int dividerSize = gridUnit / 2;
            filterListView.setDividerWidth(dividerSize);
            filterListView.setPadding(dividerSize, dividerSize, dividerSize,
                    dividerSize);
        }
        computeGridUnit();
    }

    private void computeGridUnit() {
        float gridUnit = AppUtils.getGridUnit(activity);


    }

    /**
     * progressLayout is the full-screen spinner. isLoadingVisible checks it to drop clicks while a
     * request is pending.
     */
    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Passes a tab's response on only while that tab is still the current page.
     */
    private Response.Listener<IJRDataModel> listenerForTab(final int tab) {
        return new Response.Listener<IJRDataModel>() {
            @Override
            public void onResponse(IJRDataModel response) {
                // showGrid caches the grid under the pager's current item. Dropping a late reply
                // for a tab the user has already left stops it from being stored under, and shown
                // on, the wrong tab; only the spinner is hidden.
                if (pager.getCurrentItem() == tab) {
                    GridFragment.this.onResponse(response);
                } else {
                    hideProgress();
                }
            }
        };
    }

    /**
     * Returns the position of the sort option that matches the key before "=" in the default sort
     * param, ignoring case. "price=1" with options [popular, new, price] gives 2. A null param or
     * an unmatched key gives 0; the param is expected to contain "=".
     */
    private int defaultSortIndex(CJRGrid grid) {
        String defaultSortParam = grid.getDefaultSortParam();
        if (defaultSortParam != null) {
            String defaultSortKey = defaultSortParam.substring(0,
                    defaultSortParam.indexOf("="));

            ArrayList<CJRSortingKeys> sortingKeyList = grid.getSortingKeys();
            for (int i = 0; i < sortingKeyList.size(); i++) {
                if (sortingKeyList.get(i).getUrlParams()
                        .equalsIgnoreCase(defaultSortKey)) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Parses the value after "=" in the default sort param: "price=1" gives 1. A null param gives
     * 0; a non-numeric value makes parseInt throw NumberFormatException.
     */
    private int defaultSortValue(CJRGrid grid) {
        int val = 0;
        String defaultSortParam = grid.getDefaultSortParam();
        if (defaultSortParam != null) {
            String defaultSortKey = defaultSortParam.substring(0,
                    defaultSortParam.indexOf("="));
            val = Integer
                    .parseInt(defaultSortParam.substring(defaultSortParam
                            .indexOf("=") + 1));
        }
        return val;
    }

    /**
     * Forwards to the child fragment of the current page, if the adapter can produce one.
     */
    private void setFilterVisible(boolean show) {
        com.calnero.videocon.d2h.fragment.GridFragment grid = (com.calnero.videocon.d2h.fragment.GridFragment) pagerAdapter
                .getFragmentAt(pager.getCurrentItem());
        if (grid != null) {
            grid.setFilterVisible(show);
        }
    }

    /**
     * Both branches call setGrid first, so the pager's page count follows the grid's sort options
     * before anything is shown. The unfiltered first response also runs setupFilters, which
     * creates the per-tab lists and tabs that every later request depends on.
     */
    private void applyGrid(CJRGrid grid) {
        currentGrid = grid;

        if (filtered) {
            pagerAdapter.setGrid(grid);
            showGrid(grid);

            filterLayout.setVisibility(View.VISIBLE);
            setFilterVisible(true);
        } else {
            pagerAdapter.setGrid(grid);
            if (firstLaunch) {
                setupFilters(grid);
            }
            showGrid(grid);
        }
    }

    /**
     * Creates one child grid fragment per sort option of the current grid, and remembers the
     * fragment manager tag of each live position so getFragmentAt can find it again.
     */
    public class GridPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fm;
        private HashMap<Integer, String> tagsByPosition;
        private int numPages;
        private CJRGrid grid;

        public GridPagerAdapter(FragmentManager fm, int numPages, CJRGrid grid) {
            super(fm);
            this.fm = fm;
            this.numPages = numPages;
            this.grid = grid;
            tagsByPosition = new HashMap<Integer, String>();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter returns the fragment already registered for this position or
            // creates one via getItem; its tag is recorded for later lookups.
            Object object = super.instantiateItem(container, position);
            if (object instanceof Fragment) {
                Fragment fragment = (Fragment) object;

                String tag = fragment.getTag();

                tagsByPosition.put(position, tag);
            }
            return object;
        }

        @Override
        public Fragment getItem(final int index) {
            // Each new child reports its scroll-to-top and scroll-to-end events back to this
            // fragment.
            com.calnero.videocon.d2h.fragment.GridFragment gridFragment = (com.calnero.videocon.d2h.fragment.GridFragment) Fragment.instantiate(activity,
                    com.calnero.videocon.d2h.fragment.GridFragment.class.getName(), null);
            gridFragment.setScrollCallback(GridFragment.this);

            // setOnPageChangeListener replaces any earlier listener, so only the one from the
            // latest getItem call is active. All of them read the same adapter and fragment
            // fields.
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(final int position) {
                    // Analytics use the positions recorded in selectTab; a position that matches
                    // none of them sends no event.
                    if (position == newTabIndex) {
                        ApsalarTracker.trackEvent("SortNew", 2);
                    } else if (position == popularTabIndex) {
                        ApsalarTracker.trackEvent("SortPopular", 2);
                    } else if (position == priceTabIndex) {
                        ApsalarTracker.trackEvent("SortPrice", 2);
                    } else if (position == relevanceTabIndex) {
                        ApsalarTracker.trackEvent("SortRelevance", 2);
                    }

                    // Re-highlights tabs when the page is changed by a swipe rather than a tab
                    // tap. It looks the tab up by its "tab<position>" tag.
                    previousTab = currentTab;
                    currentTab = tabContainer.findViewWithTag("tab" + position);
                    selectedTab = currentTab;
                    if (currentTab != null) {
                        setTabSelected(previousTab, false);
                        setTabSelected(currentTab, true);
                        if (isPriceTab(currentTab)) {
                            updateTabArrow(currentTab);
                        }
                    }
                    // A cached grid only becomes currentGrid; the child fragment already shows it,
                    // so no request is sent.
                    if (gridCache.containsKey(position)) {
                        currentGrid = gridCache.get(position);
                    } else {
                        // Builds the sort and paging part, e.g. key "price", sort value 1 and page
                        // 1 give "price=1&page_count=1&items_per_page=30". The separator follows
                        // the rule from initUi: "&" for search URLs, "?" for catalog URLs.
                        String sortKey = grid.getSortingKeys().get(position)
                                .getUrlParams()
                                + "="
                                + sortValues.get(position);
                        String pageCountParam = "page_count="
                                + pageCounts.get(position);
                        String itemsPerPageParam = "items_per_page="
                                + ITEMS_PER_PAGE;
                        sortKey += "&" + pageCountParam + "&"
                                + itemsPerPageParam;
                        if (fromSearch) {
                            currentUrl = baseUrl + "&" + sortKey;

                        } else {
                            currentUrl = baseUrl + "?" + sortKey;
                        }
                        String url = currentUrl;
                        // Active filters ride along, so swiping to an uncached tab keeps the
                        // current filter.
                        if (filtered) {
                            url += "&" + filterParams;
                        }
                        AppUtils.log("TAG",
                                "onPageSelected() :: URL ----------->> "
                                        + AppUtils.addDefaultParams(activity, url));

                        if (AppUtils.isNetworkAvailable(activity)) {
                            showProgress();
                            // The reply is bound to this position and is dropped if the user has
                            // moved on by the time it arrives.
                            PincodeCheckRequest gsonRequest = new PincodeCheckRequest(
                                    AppUtils.addDefaultParams(activity, url), listenerForTab(position),
                                    GridFragment.this, new CJRGrid());
                            RequestQueues.getDefaultQueue(activity.getApplicationContext()).add(gsonRequest);
                        } else {
                            PincodeCheckRequest gsonRequest = new PincodeCheckRequest(
                                    AppUtils.addDefaultParams(activity, url), listenerForTab(position),
                                    GridFragment.this, new CJRGrid());
                            ((BaseActivity) activity).retryRequestWhenOnline(gsonRequest);
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position,
                                           float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            return gridFragment;
        }

        /**
         * One page per sort option of the current grid; setGrid changes this count.
         */
        @Override
        public int getCount() {
            return grid != null ? grid.getSortingKeys().size() : 0;
        }

        /**
         * Uses the recorded tag when there is one. Otherwise it goes through instantiateItem,
         * which reuses the fragment the manager already holds for that position or creates it.
         * findFragmentByTag may return null, so callers check for null.
         */
        public Fragment getFragmentAt(int pos) {
            Fragment fragment = null;
            String tag = tagsByPosition.get(pos);
            if (tag == null) {
                fragment = (Fragment) instantiateItem(pager, pos);
            } else {
                fragment = fm.findFragmentByTag(tag);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the tag makes the next getFragmentAt go through instantiateItem instead of
            // looking up a fragment that is being detached.
            tagsByPosition.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * notifyDataSetChanged makes the pager re-read getCount from the new grid's sort options.
         */
        private void setGrid(CJRGrid grid) {
            this.grid = grid;
            notifyDataSetChanged();
        }

    }


    /**
     * Runs once, on the first unfiltered response. Example: options [popular, new, price] and
     * default "price=1" give sortValues [1,1,1], pageCounts [1,1,1], the grid cached at position
     * 2, the pager moved to 2 and the tabs built.
     */
    private void setupFilters(CJRGrid grid) {
        firstLaunch = false;
        if (!searchMode) {
            CJRFilters filters = new CJRFilters();
            if (filters != null && grid != null) {
                filters.setFilterList(grid.getFilterList());
                filterPanel.loadFilters(filters, false);
            }
        }

        sortValues = new ArrayList<Integer>();
        pageCounts = new ArrayList<Integer>();

        defaultSortValue = defaultSortValue(grid);
        for (int i = 0; i < grid.getSortingKeys().size(); i++) {

            sortValues.add(defaultSortValue);
            pageCounts.add(1);
        }

        // currentUrl gets the default sort param with the separator chosen by the same query test
        // as initUi, e.g. "/list?price=1" or "/list?cat=5&price=1".
        String defaultSortParam = grid.getDefaultSortParam();
        if (defaultSortParam == null) {
            currentUrl = baseUrl;
        } else if (Uri.parse(baseUrl).getQuery() != null) {
            currentUrl = baseUrl + "&" + defaultSortParam;
        } else {
            currentUrl = baseUrl + "?" + defaultSortParam;
        }

        int index = defaultSortIndex(grid);
        // The grid is cached before setCurrentItem, so if a page-change listener is already
        // installed, onPageSelected finds it and does not fetch the same page again.
        gridCache.put(index, grid);
        pager.setCurrentItem(index);
        selectTab(index, grid);
    }

    /**
     * Ignores null grids and finishing activities. A paging response is appended to the current
     * child and swiping is re-enabled. Any other response replaces the child's grid, the offer
     * header and the empty-state view.
     */
    private void showGrid(CJRGrid grid) {
        if (grid == null || activity.isFinishing()) {
            return;
        }
        // On a paging response the cache holds only the latest page, not the full list shown in
        // the child.
        gridCache.put(pager.getCurrentItem(), grid);
        if (paging) {
            refreshGridFragment(grid);
            paging = false;
            pager.setPagingEnabled(true);
        } else {
            com.calnero.videocon.d2h.fragment.GridFragment gridFragment = ((com.calnero.videocon.d2h.fragment.GridFragment) pagerAdapter
                    .getFragmentAt(pager.getCurrentItem()));
            if (gridFragment != null) {
                gridFragment.updateGrid(grid, showPadding);
                trackRechargeEvent(grid.getOfferText());
                updateEmptyView(grid.getGridLayout());
            }
        }
    }

    private void updateEmptyView(ArrayList<CJRGridProduct> gridPdtList) {
        // Expects a non-null product list; an empty one shows the "no product" text.
        if (gridPdtList.size() > 0) {
            noProductView.setVisibility(View.GONE);
        } else {
            noProductView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the offer header with the grid's offer text, or hides it when the text is null or only
     * whitespace.
     */
    private void trackRechargeEvent(String string) {
        if ((string == null) || (string.trim().length() <= 0)) {
            headerTextLayout.setVisibility(View.GONE);
        } else {
            AppUtils.log("PVN", "offerText :: " + string);
            headerTextView.setText(string);
            headerTextLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResponse(IJRDataModel response) {

        // Replies that arrive after detach or that are not grids are ignored, and the spinners
        // stay as they are.
        if ((getActivity() == null) || !(response instanceof CJRGrid)) {
            return;
        }

        setRefreshVisible(false);
        hideGridLoading();
        CJRGrid grid = (CJRGrid) response;

        if (activity.isFinishing()) {
            return;
        }

        // Only the very first search response triggers the "no items" alert. The grid is still
        // applied afterwards, so the pager and tabs are built even for an empty result.
        if (firstLaunch && fromSearch) {
            if ((grid == null) || (grid.getGridLayout() == null)
                    || (grid.getGridLayout().size() == 0)) {
                AppUtils.showAlert(activity, getResources()
                                .getString(com.calnero.videocon.d2h.R.string.title_no_items),
                        getResources().getString(com.calnero.videocon.d2h.R.string.msg_no_items));
            }
        }
        if (grid != null) {
            applyGrid(grid);
        }

        progressBarLayout.setVisibility(View.GONE);
        // Clearing loading lets the next scroll-to-end request another page.
        loading = false;
        hideProgress();
    }

    /**
     * Set only when a next page is requested; cleared by any grid response or error.
     */
    private boolean loading = false;

    // sort tabs are tagged "tab<index>"
    private int getTabPosition(View tab) {
        // Turns "tab2" into 2 by dropping the three-letter "tab" prefix; onClick only passes views
        // whose tag starts with "tab".
        String tag = tab.getTag().toString();
        return Integer.parseInt(tag.substring(3, tag.length()));
    }

    private boolean isPriceTab(View tab) {
        String tag = tab.getTag().toString();
        // With no price option the index is -1, and no tab is tagged "tab-1", so this is false for
        // every tab.
        return tag.equalsIgnoreCase("tab" + priceTabIndex);
    }

    private void trackTabClick(View tabClicked) {
        String tag = tabClicked.getTag().toString();

        if (tag != null) {
            // Events are tied to positions 1 and 2 and do not depend on the tab titles.
            if (tag.equalsIgnoreCase("tab1")) {
                ApsalarTracker.trackEvent("EventClickCategoryPagePopular", 1);
            } else if (tag.equalsIgnoreCase("tab2")) {
                ApsalarTracker.trackEvent("EventClickCategoryPagePrice", 1);
            }
        }

    }

    /**
     * Tapping a different tab only switches the highlight and page; onPageSelected then serves the
     * cache or fetches. Tapping the current tab reloads page 1 of it, and on the price tab it
     * first flips the sort order unless forceReload is set. onApply sets forceReload when it
     * clears the filters.
     */
    private void onTabSelected(View tab, boolean forceReload) {
        trackTabClick(tab);
        previousTab = selectedTab;
        selectedTab = tab;
        currentTab = selectedTab;

        if (previousTab == tab && isPriceTab(tab) && !forceReload) {
            toggleSortOrder(tab);
        } else if (previousTab != null) {
            setTabSelected(previousTab, false);
        }
        if (isPriceTab(tab)) {
            updateTabArrow(tab);
        }
        setTabSelected(tab, true);
        int tabPos = getTabPosition(tab);
        // Same-tab case. Example: price at position 2 with sortValues[2]=1 is tapped again,
        // toggleSortOrder sets it to 0, and the request becomes base +
        // "?price=0&page_count=1&items_per_page=30".
        if (previousTab == tab) {
            tabReloading = true;
            pageCounts.set(tabPos, 1);
            String sortKey = currentGrid.getSortingKeys().get(tabPos)
                    .getUrlParams();
            String url;
            if (fromSearch) {
                url = baseUrl + "&" + sortKey + "=" + sortValues.get(tabPos);
            } else {
                url = baseUrl + "?" + sortKey + "=" + sortValues.get(tabPos);
            }

            if (filtered) {
                url += "&" + filterParams;
            }

            // The tapped tab always restarts at page 1, matching the pageCounts reset above.
            url += "&page_count=" + 1 + "&items_per_page=" + ITEMS_PER_PAGE;

            AppUtils.log("TAG",
                    " tabClicked() :: URL -------------------------> "
                            + AppUtils.addDefaultParams(activity, url));

            if (AppUtils.isNetworkAvailable(activity)) {
                PincodeCheckRequest gsonRequest = new PincodeCheckRequest(
                        AppUtils.addDefaultParams(activity, url), listenerForTab(tabPos), this, new CJRGrid());

                RequestQueues.getDefaultQueue(activity.getApplicationContext()).add(gsonRequest);
            } else {
                PincodeCheckRequest gsonRequest = new PincodeCheckRequest(
                        AppUtils.addDefaultParams(activity, url), listenerForTab(tabPos), this, new CJRGrid());
                ((BaseActivity) activity).retryRequestWhenOnline(gsonRequest);

            }

            showProgress();
        }
        // ViewPager does not call onPageSelected when the item is already current, so in the
        // same-tab case the request above is the only fetch.
        pager.setCurrentItem(tabPos);
    }

    /**
     * Shows the arrow image on the tab: up when the tab's sort value is 0, down for any other
     * value.
     */
    private void updateTabArrow(View tab) {
        int tabPos = getTabPosition(tab);
        ((ImageView) tab.findViewById(com.calnero.videocon.d2h.R.id.image_tab))
                .setVisibility(View.VISIBLE);
        if (sortValues.get(tabPos) == 0) {
            ((ImageView) tab
                    .findViewById(com.calnero.videocon.d2h.R.id.image_tab))
                    .setImageResource(com.calnero.videocon.d2h.R.drawable.toggle_arrow_up);
        } else {
            ((ImageView) tab.findViewById(com.calnero.videocon.d2h.R.id.image_tab)).setVisibility(View.VISIBLE);
            ((ImageView) tab
                    .findViewById(com.calnero.videocon.d2h.R.id.image_tab))
                    .setImageResource(com.calnero.videocon.d2h.R.drawable.toggle_arrow_down);
        }
    }

    /**
     * Flips the tab's sort value between 0 and 1 (any non-zero value becomes 0) and restarts the
     * current page at page 1. The child fragment must exist here, because scrollToTop is called on
     * it without a null check.
     */
    private void toggleSortOrder(View tab) {
        int tabPos = getTabPosition(tab);
        if (sortValues.get(tabPos) == 0) {
            sortValues.set(tabPos, 1);
        } else {
            sortValues.set(tabPos, 0);
        }
        pageCounts.set(pager.getCurrentItem(), 1);
        com.calnero.videocon.d2h.fragment.GridFragment grid = ((com.calnero.videocon.d2h.fragment.GridFragment) pagerAdapter.getFragmentAt(pager
                .getCurrentItem()));
        grid.scrollToTop();
        updateTabArrow(tab);
    }

    /**
     * Selecting a tab clears the refine icon's selected state. Deselecting hides a sort tab's
     * arrow; a view without image_tab is treated as the refine tab and must contain
     * refine_tab_image.
     */
    private void setTabSelected(View tab, boolean selected) {
        if (tab != null) {
            tab.setSelected(selected);
            if (selected) {
                ImageView imageView = (ImageView) tab
                        .findViewById(com.calnero.videocon.d2h.R.id.refine_tab_image);
                if (imageView != null) {
                    imageView.setSelected(false);
                }

            } else {
                ImageView imageView = (ImageView) tab
                        .findViewById(com.calnero.videocon.d2h.R.id.image_tab);
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView = (ImageView) tab
                            .findViewById(com.calnero.videocon.d2h.R.id.refine_tab_image);
                    imageView.setSelected(false);

                }

            }
        }

    }

    /**
     * An error is shown only while attached, when it has a message, and when AppUtils.handleVolleyError
     * returns false. The message "parsing_error" gets the parsing dialog; any other message gets
     * the network alert with the URL.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed next-page request rolls its page count back, e.g. from 3 to 2, so the next
        // scroll to the end asks for page 3 again. Swiping is also re-enabled.
        if (paging) {
            int currentIndex = pager.getCurrentItem();
            pageCounts.set(currentIndex, pageCounts.get(currentIndex) - 1);
            paging = false;
            pager.setPagingEnabled(true);
        }
        loading = false;
        setRefreshVisible(false);
        progressBarLayout.setVisibility(View.GONE);
        hideProgress();
        // handleVolleyError is asked first; only when it returns false does this fragment show its
        // own dialog.
        if (getActivity() != null && error != null && error.getMessage() != null
                && !AppUtils.handleVolleyError(activity, error)) {
            if (error.getMessage() != null && error.getMessage().equalsIgnoreCase("parsing_error")) {
                AppUtils.showParsingError(activity, error.getUrl());
            } else {
                String message = getResources().getString(
                        com.calnero.videocon.d2h.R.string.network_error_message)
                        + " " + error.getUrl();
                AppUtils.showAlert(activity, getResources().getString(com.calnero.videocon.d2h.R.string.network_error_heading),
                        message);

            }

        }

    }

    /**
     * True while either the full-screen spinner or the secondary progress layout is showing.
     */
    private boolean isLoadingVisible() {
        return (progressLayout.getVisibility() == View.VISIBLE
                || progressBarLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * The filter panel opens only outside search mode, but the host is told about the refine tap
     * in every case.
     */
    private void onRefineClicked(View tab) {
        if (!searchMode) {
            if (filterPanel != null) {

                filterPanel.show();
                ApsalarTracker.trackEvent("EventClickCategoryPageRefine", 1);
                ApsalarTracker.trackEvent("Refine", 2);

            }
        }
        gridListener.onGridRefresh();
    }

    @Override
    public void onClick(View v) {

        // Every click is dropped while a spinner is visible, so tab taps cannot start overlapping
        // requests.
        if (isLoadingVisible()) {
            return;
        }
        // Closing the filter strip clears all selections and applies empty params. onApply then
        // reloads page 1 of the current tab with no filter.
        if (!searchMode && v.getId() == com.calnero.videocon.d2h.R.id.lyt_close_filter) {
            filterPanel.clearAll();
            filterLayout.setVisibility(View.GONE);
            setFilterVisible(false);
            filterAdapter.setFilters(filterPanel.getSelectedFilters());
            onApply("");
        } else if (v.getTag() != null) {
            String tag = v.getTag().toString();
            if (tag.startsWith("tab")) {
                // No tab switch while a next page is in flight, because showGrid stores that page
                // under the pager's current item.
                if (paging) {
                    return;
                }
                if (pager.isEnabled()) {
                    onTabSelected(v, false);
                }
            } else if (tag.equalsIgnoreCase(STR_REFINE)) {
                if (paging) {
                    return;
                }
                if (pager.isEnabled()) {
                    onRefineClicked(v);
                }
            }
        }
    }

    @Override
    public void onBottomStateChanged(boolean isScrollEnd) {
        AppUtils.log("TAG", "-------------------------> onscrollend entered");
        if (currentGrid == null || firstLaunch) {
            if (currentGrid == null) {
                AppUtils.log("TAG", "mCurrentGrid == null");
            } else {
                AppUtils.log("TAG", " mIsFirstLaunch = true");
            }
            return;
        }

        if (isScrollEnd) {
            AppUtils.log("TAG", "onscrollend() entered isAtBottom = true");
            // Read as (currentGrid != null && !hasMore) || loading: stop when the server reports
            // no more items or a page is already loading.
            if (currentGrid != null && !currentGrid.getHasMore() || loading) {
                AppUtils.log("TAG",
                        "-------------------------> onscrollend hasMore = false OR isloading = true");
            } else {
                // paging and loading stay set until showGrid or onErrorResponse clears them.
                // Swiping is disabled meanwhile so the reply lands on the page that asked for it.
                paging = true;
                loading = true;
                setRefreshVisible(true);

                pager.setPagingEnabled(false);
                int currentIndex = pager.getCurrentItem();
                String sortKeyValueParam = currentGrid.getSortingKeys()
                        .get(currentIndex).getUrlParams()
                        + "="
                        + sortValues.get(currentIndex);
                // Example: tab 0 with sort value 1 and pageCounts[0]=1 moves to 2, giving
                // "key=1&page_count=2&items_per_page=30".
                int pageIndex = pageCounts.get(currentIndex);
                pageIndex++;
                pageCounts.set(currentIndex, pageIndex);
                String pageCountParam = "page_count="
                        + pageCounts.get(currentIndex);
                String itemsPerPageParam = "items_per_page=" + ITEMS_PER_PAGE;
                sortKeyValueParam += "&" + pageCountParam + "&"
                        + itemsPerPageParam;

                String url;

                if (fromSearch) {
                    url = baseUrl + "&" + sortKeyValueParam;
                } else {
                    url = baseUrl + "?" + sortKeyValueParam;
                }

                if (filtered) {
                    // The separator is chosen from whether the URL built so far already has a
                    // query.
                    if (Uri.parse(url).getQuery() != null) {
                        url += "&" + filterParams;
                    } else {
                        url += "?" + filterParams;
                    }
                }

                AppUtils.log("TAG",
                        "onScrollEnd() :: URL -------------------------> "
                                + AppUtils.addDefaultParams(activity, url));
                if (AppUtils.isNetworkAvailable(activity)) {
                    PincodeCheckRequest gsonRequest = new PincodeCheckRequest(
                            AppUtils.addDefaultParams(activity, url), this, this, new CJRGrid());

                    RequestQueues.getDefaultQueue(activity.getApplicationContext()).add(gsonRequest);
                } else {
                    PincodeCheckRequest gsonRequest = new PincodeCheckRequest(
                            AppUtils.addDefaultParams(activity, url), this, this, new CJRGrid());
                    ((BaseActivity) activity).retryRequestWhenOnline(gsonRequest);

                }

            }
        } else {
            if (currentGrid.getGridHeader() != null) {
                AppUtils.log("TAG",
                        "onscrollend() entered isAtBottom = false & mCurrentGrid.getGridHeader() != null");

            }
        }

    }

    @Override
    public void onFragmentReady(AbstractDataFragment fragment) {
    }

    /**
     * Inflates one tab per sort option into the tab container, each tagged "tab<i>" with layout
     * weight 1 so all tabs share the width equally. It records the named tab positions and
     * highlights the tab at index. A refine tab is added outside search mode when the grid has
     * filters.
     */
    private void selectTab(int index, CJRGrid grid) {
        ArrayList<CJRSortingKeys> sortingKeys = grid.getSortingKeys();
        float gridUnit = AppUtils.getGridUnit(activity);
        for (int i = 0; i < sortingKeys.size(); i++) {

            View tabView = activity.getLayoutInflater().inflate(
                    com.calnero.videocon.d2h.R.layout.grid_tab_header, null);

            ImageView imageView = (ImageView) tabView
                    .findViewById(com.calnero.videocon.d2h.R.id.image_tab);
            // The arrow image is half a grid unit wide and one unit tall, e.g. 20×40 px at 40 px
            // per unit.
            imageView.getLayoutParams().width = (int) (gridUnit/2);
            imageView.getLayoutParams().height = (int) (gridUnit);

            TextView titleView = (TextView) tabView
                    .findViewById(com.calnero.videocon.d2h.R.id.tab_title);
            String title = sortingKeys.get(i).getName();
            titleView.setText(title);
            if (title.equalsIgnoreCase(PRICE_STR)) {
                priceTabIndex = i;
            }
            if (title.equalsIgnoreCase(NEW_STR)) {
                newTabIndex = i;
            }
            if (title.equalsIgnoreCase(POPULAR_STR)) {
                popularTabIndex = i;
            }
            if (title.equalsIgnoreCase(RELEVANCE_STR)) {
                relevanceTabIndex = i;
            }

            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

            tabView.setTag("tab" + i);
            tabView.setOnClickListener(this);
            tabView.setLayoutParams(tabParams);

            tabContainer.addView(tabView);

            // Only the default tab is highlighted and becomes selectedTab, so the first tap on it
            // counts as a repeat tap in onTabSelected.
            if (index == i) {
                tabView.setSelected(true);
                if (isPriceTab(tabView)) {
                    updateTabArrow(tabView);
                }
                selectedTab = tabView;
                currentTab = selectedTab;
            }
        }
        // add refine view
        if (!searchMode && grid.getFilterList().size() > 0) {
            View tabView = activity.getLayoutInflater().inflate(
                    com.calnero.videocon.d2h.R.layout.refine_tab_header, null);
            ImageView imageView = (ImageView) tabView
                    .findViewById(com.calnero.videocon.d2h.R.id.refine_tab_image);
            TextView titleView = (TextView) tabView
                    .findViewById(com.calnero.videocon.d2h.R.id.tab_title);
            titleView.setText(STR_REFINE);
            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            tabView.setTag(STR_REFINE);
            tabView.setOnClickListener(this);
            tabView.setLayoutParams(tabParams);
            tabContainer.addView(tabView);
        }
    }

    /**
     * Appends a fetched page to the current child only when it holds products; an empty page
     * leaves the child as it is. The grid layout list must not be null.
     */
    private void refreshGridFragment(CJRGrid grid) {
        com.calnero.videocon.d2h.fragment.GridFragment gridFragment = ((com.calnero.videocon.d2h.fragment.GridFragment) pagerAdapter
                .getFragmentAt(pager.getCurrentItem()));
        if (grid != null && grid.getGridLayout().size() > 0) {
            gridFragment.refreshGridItems(grid);
        }
    }

    /**
     * Resets the cache, scroll positions and page counts of every tab, then either reloads the
     * current tab without filters (empty params) or fetches page 1 with the new filter. Example:
     * params "brand=5" on a catalog tab with key "price" and value 1 give base +
     * "?brand=5&price=1&page_count=1&items_per_page=30".
     */
    @Override
    public void onApply(String params) {
        // Cleared first, so the empty-params path reloads without filters and an offline apply
        // leaves the state unfiltered.
        filtered = false;
        gridCache.clear();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            com.calnero.videocon.d2h.fragment.GridFragment gridFragment = ((com.calnero.videocon.d2h.fragment.GridFragment) pagerAdapter
                    .getFragmentAt(i));
            if (gridFragment != null) {
                gridFragment.scrollToTop();
            }
        }
        for (int i = 0; i < pageCounts.size(); i++) {
            pageCounts.set(i, 1);
        }
        filterAdapter.setFilters(filterPanel.getSelectedFilters());
        // This URL is used only by the offline branch; the online branch rebuilds it from baseUrl.
        String url = currentUrl + "&" + params;
        if (params == null || TextUtils.isEmpty(params)) {
            filterLayout.setVisibility(View.GONE);
            setFilterVisible(false);
            // currentTab equals selectedTab, so onTabSelected sees a repeat tap and reloads page
            // 1. forceReload stops the price sort from flipping.
            onTabSelected(currentTab, true);
            return;
        }
        if (AppUtils.isNetworkAvailable(activity)) {
            filtered = true;
            filterParams = params;
            int index = pager.getCurrentItem();
            if (fromSearch) {
                url = baseUrl + "&" + params
                        + "&"
                        + currentGrid.getSortingKeys().get(index)
                        .getUrlParams() + "=" + sortValues.get(index) +
                        "&" + "page_count" + "=" + pageCounts.get(index) +
                        "&" + "items_per_page" + "=" + ITEMS_PER_PAGE;
            } else {
                url = baseUrl + "?" + params
                        + "&"
                        + currentGrid.getSortingKeys().get(index)
                        .getUrlParams() + "=" + sortValues.get(index) +
                        "&" + "page_count" + "=" + pageCounts.get(index) +
                        "&" + "items_per_page" + "=" + ITEMS_PER_PAGE;
            }

            AppUtils.log("TAG",
                    "onFilterSelected() :: URL ---------------->>>> " + url);
            PincodeCheckRequest gsonRequest = new PincodeCheckRequest(
                    AppUtils.addDefaultParams(activity, url), this, this, new CJRGrid());
            RequestQueues.getDefaultQueue(activity.getApplicationContext()).add(gsonRequest);
            showProgress();
        } else {

            PincodeCheckRequest gsonRequest = new PincodeCheckRequest(
                    AppUtils.addDefaultParams(activity, url), this, this, new CJRGrid());
            ((BaseActivity) activity).retryRequestWhenOnline(gsonRequest);

        }
    }

    @Override
    public void onFilterSelected2(CJRFilterItem filterItem) {
        filterPanel.onFilterSelected2(filterItem);
    }

    @Override
    public void onSelectionChanged(CJRSelectedFilter selection) {
        filterPanel.onSelectionChanged(selection);
        filterPanel.onClear();
        filterAdapter.setFilters(filterPanel.getSelectedFilters());
        filterPanel.applyFilters();
    }

    /**
     * gridUpdatingLayout is the inline indicator shown while a next page loads.
     */
    private void setRefreshVisible(boolean refreshing) {
        if (refreshing) {
            gridUpdatingLayout.setVisibility(View.VISIBLE);
        } else {
            gridUpdatingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Pull-to-refresh reloads page 1 of the current tab and shows the padding layout when
     * showPadding is set. hideGridLoading hides the padding again when the response arrives.
     */
    @Override
    public void onRefresh() {
        reloadGrid();
        if (showPadding && (gridPaddingLayout != null)) {
            gridPaddingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFilterChanged(String url, String title) {
    }

    /**
     * Resets the cache and all page counts, then requests page 1 of the current tab with its sort
     * value and any active filter. The separator is chosen from whether baseUrl has a query.
     */
    private void reloadGrid() {
        gridCache.clear();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            com.calnero.videocon.d2h.fragment.GridFragment gridFragment = ((com.calnero.videocon.d2h.fragment.GridFragment) pagerAdapter
                    .getFragmentAt(i));
            if (gridFragment != null) {
                gridFragment.scrollToTop();
            }
        }
        for (int i = 0; i < pageCounts.size(); i++) {
            pageCounts.set(i, 1);
        }

        int index = pager.getCurrentItem();

        // With no page views yet there is no grid to reload; the cache and page counts have still
        // been reset.
        if (pager.getChildCount() == 0) {
            return;
        }

        String sortKey = currentGrid.getSortingKeys()
                .get(pager.getCurrentItem()).getUrlParams();
        String url;

        if (Uri.parse(baseUrl).getQuery() != null) {
            url = baseUrl + "&" + sortKey + "=" + sortValues.get(index);
        } else {
            url = baseUrl + "?" + sortKey + "=" + sortValues.get(index);
        }

        if (filtered) {
            url += "&" + filterParams;
        }

        url += "&page_count=" + 1 + "&items_per_page=" + ITEMS_PER_PAGE;

        if (AppUtils.isNetworkAvailable(activity)) {
            AppUtils.log("TAG",
                    "onRefreshStarted() :: URL --------------------> "
                            + AppUtils.addDefaultParams(activity, url));
            PincodeCheckRequest gsonRequest = new PincodeCheckRequest(
                    AppUtils.addDefaultParams(activity, url), this, this, new CJRGrid());

            RequestQueues.getDefaultQueue(activity.getApplicationContext()).add(gsonRequest);
            showProgress();
        } else {
            PincodeCheckRequest gsonRequest = new PincodeCheckRequest(
                    AppUtils.addDefaultParams(activity, url), this, this, new CJRGrid());
            ((BaseActivity) activity).retryRequestWhenOnline(gsonRequest);

        }
    }

    /**
     * Stops the child's pull-to-refresh indicator and hides the padding shown by onRefresh.
     */
    private void hideGridLoading() {
        if (pagerAdapter != null && pager != null) {
            com.calnero.videocon.d2h.fragment.GridFragment gridFragment = ((com.calnero.videocon.d2h.fragment.GridFragment) pagerAdapter
                    .getFragmentAt(pager.getCurrentItem()));
            if (gridFragment != null) {
                gridFragment.stopRefreshing();
            }
        }
        if (gridPaddingLayout != null) {
            gridPaddingLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Slides the top panel in when the child grid reaches the top and out when it leaves it. It is
     * set to GONE only in onAnimationEnd, so it stays visible while sliding out.
     */
    @Override
    public void onTopStateChanged(boolean isAtTop) {
        if (topPanel == null) {
            return;
        }

        if (isAtTop) {
            if (topPanel.getVisibility() != View.VISIBLE) {
                topPanel.setVisibility(View.VISIBLE);
                topPanel.startAnimation(showTopPanelAnimation);
            }
        } else {
            // topPanelHiding stops repeated scroll events from restarting the hide animation
            // before it ends.
            if (topPanel.getVisibility() != View.GONE
                    && !topPanelHiding) {
                topPanelHiding = true;
                topPanel.startAnimation(hideTopPanelAnimation);
                hideTopPanelAnimation.setAnimationListener(this);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the end of the hide animation matters; the show animation starts after the panel is
        // already visible.
        if (animation == hideTopPanelAnimation) {
            topPanel.setVisibility(View.GONE);
            topPanelHiding = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void onClear() {
    }

    @Override
    public void onShow() {
        // Brings the chip strip in line with the panel's current selection each time the panel is
        // shown.
        filterAdapter.setFilters(filterPanel.getSelectedFilters());

    }

}
