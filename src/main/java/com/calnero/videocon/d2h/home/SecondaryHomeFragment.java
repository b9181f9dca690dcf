/*
 * Shows one category's home page as a pull-to-refresh list whose rows are built from layouts sent
 * by the server. The fragment takes a catalog item and an optional load-now flag from its
 * arguments. It fetches the item's URL through a Volley queue, or queues the request for retry
 * when offline, and stores the parsed CJRHomePage. The inner HomeAdapter, created by
 * setupListAdapter(), reads that page and maps each layout to one of four row kinds, each with its
 * own holder and bind method. Taps on rows, carousels and text links are tracked and then passed
 * to launchScreen(). The dataLoaded flag makes a page load once until a swipe refresh clears it,
 * and onDestroyView() empties the page data and drops view references.
 */
package com.calnero.videocon.d2h.home;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.AJRMainActivty;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.adapter.CarouselAdapter;
import com.calnero.videocon.d2h.adapter.CatalogAdapter;
import com.calnero.videocon.d2h.adapter.HomeItemAdapter;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CJRHorizontalListView;
import com.calnero.videocon.d2h.widget.CirclePageIndicator;
import com.calnero.videocon.d2h.widget.ExpandableHeightListView;
import com.calnero.videocon.d2h.widget.TabPageIndicator;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRCatalogItem;
import net.calnero.paytm.common.entity.shopping.CJRHomePage;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;
import net.calnero.paytm.common.entity.shopping.CJRHomePageLayout;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

/**
 * Acts as the listener for swipe refresh, for item clicks in the nested horizontal and expandable
 * lists, and for carousel page clicks, so every row kind sends its taps back through this one
 * object.
 */
public class SecondaryHomeFragment extends BaseDataFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, CarouselAdapter.CarouselClickListener, TabPageIndicator.OnTabSelectListener {
    private ScrollView scrollContainer;
    /**
     * Set to true only when a response has at least one layout. While true, onRefreshData()
     * returns without a request, and onRefresh() clears it to force a new fetch.
     */
    private boolean dataLoaded = false;
    /**
     * Last parsed page. It must be set before setupListAdapter() runs, because the HomeAdapter
     * constructor reads its rows; onDestroyView() sets it to null.
     */
    private CJRHomePage homePage;
    /**
     * Copied from the catalog item when a request starts and passed to launchScreen() for see-all
     * and carousel taps. It stays null until the first fetch.
     */
    private String categoryName;
    private LayoutInflater layoutInflater;
    /**
     * Source of the page URL and name. If the arguments lack it, a refresh only stops the spinner.
     */
    private CJRCatalogItem catalogItem;
    private View rootView;
    private View progressView;
    private View iconView;
    private TextView titleView;
    private RelativeLayout progressLayout;
    private HomeAdapter listAdapter;
    /**
     * Layout unit from AppUtils.getGridUnit(), recomputed each time the adapter is rebuilt.
     * sidePadding is half of it, so a grid unit of 40 gives 20 px of side padding.
     */
    private int gridUnit;
    private ListView listView;
    private int sidePadding;
    private CarouselAdapter carouselAdapter;
    private ViewPager viewPager;
    /**
     * Read from the bundle_extra_load_data argument. When true, onCreateView() starts the fetch at
     * once instead of waiting for an outside call to onRefreshData().
     */
    private boolean loadOnStart = false;
    private Resources resources;
    private SwipeRefreshLayout refreshLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys are optional. Without the category item the fragment cannot fetch, and without
        // the load flag it waits for an outside onRefreshData() call.
        if (getArguments() != null) {
            if (getArguments().containsKey("bundle_extra_category_item") && getArguments()
                    .getSerializable("bundle_extra_category_item") != null) {
                this.catalogItem = (CJRCatalogItem) getArguments().getSerializable
                        ("bundle_extra_category_item");
            }
            if (getArguments().containsKey("bundle_extra_load_data")) {
                loadOnStart = getArguments().getBoolean("bundle_extra_load_data");
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container does not supply layout params for the root
        // view here.
        rootView = inflater.inflate(R.layout.secondary_home_layout, null);
        this.scrollContainer = (ScrollView) rootView.findViewById(R.id.scroll_home_container);
        this.listView = (ListView) rootView.findViewById(android.R.id.list);
        this.progressLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_progress_bar);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.secondary_home_page_item_loading);
        progressBar.setVisibility(View.GONE);
        // resources and layoutInflater are cached because the response handlers and getView() use
        // them later. They must be set before the onRefreshData() call below can deliver a result.
        resources = getResources();
        layoutInflater = getActivity().getLayoutInflater();
        initViews();

        // Runs after initViews() so that refreshLayout exists when the fetch path calls
        // stopRefreshing().
        if(loadOnStart){
            onRefreshData();
        }
        return rootView;
    }

    private void initViews(){
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(SecondaryHomeFragment.this);
        // The refresh indicator cycles through these four color resources.
        refreshLayout.setColorScheme(R.color.refresh_blue_color,
                R.color.refresh_yellow_color,R.color.refresh_green_color,R.color.refresh_red_color);
        progressView = rootView.findViewById(android.R.id.progress);
        iconView = rootView.findViewById(android.R.id.icon);
    }

    @Override
    public void onRefreshData() {
        // A fragment with no activity cannot read preferences, build params or show alerts, so the
        // whole refresh is skipped.
        if (getActivity() != null && !isDetached()) {
            // Once a non-empty page has loaded, further calls do nothing until onRefresh() clears
            // the flag.
            if (!dataLoaded) {
                AppUtils.log("FJRSecondaryHomeFragment", "Loading data");
                if (catalogItem != null) {
                    String homeUrl = catalogItem.getURL();
                    // A malformed URL gets an alert and no request.
                    if (URLUtil.isValidUrl(homeUrl)) {
                        // The raw URL, before any query params are appended, is saved under
                        // home_url in the default shared preferences. commit() writes
                        // synchronously.
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putString("home_url", homeUrl);
                        editor.commit();
                        // The final request URL is the raw URL, then whatever
                        // RequestParams.getDefaultParams() returns, then the literal
                        // &device=android, in that order.
                        homeUrl = new StringBuilder(homeUrl).append(RequestParams.getDefaultParams
                                (getActivity(), true)).toString();
                        homeUrl = new StringBuilder(homeUrl).append("&device=android").toString();
                        categoryName = catalogItem.getName();
                        // When online, the request goes straight onto the app's default Volley
                        // queue with an inline listener. When offline, it is handed to
                        // retryRequestWhenOnline().
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            RequestQueues.getDefaultQueue(getActivity()
                                    .getApplicationContext()).add(new PincodeCheckRequest
                                    (homeUrl, new Response.Listener() {
                                        @Override
                                        public void onResponse(Object response) {
                                            handleResponse((IJRDataModel) response);
                                        }

                                        public void handleResponse(IJRDataModel dataModel) {
                                            // A result is used only while the fragment is attached
                                            // and only when the model is a CJRHomePage. Anything
                                            // else is dropped without stopping the spinner.
                                            if (getActivity() != null && dataModel != null && getActivity() != null && !isDetached() && dataModel instanceof CJRHomePage) {
                                                CJRHomePage cjrHomePage = (CJRHomePage) dataModel;
                                                // An error message triggers an alert, but the page
                                                // is still stored and shown afterwards.
                                                if (cjrHomePage.getErrorMsg() != null) {
                                                    AppUtils.showAlert(getActivity(), resources.getString(R.string.network_error_heading),
                                                            resources.getString(R.string.network_error_message));
                                                }
                                                stopRefreshing();
                                                homePage = (CJRHomePage) dataModel;
                                                // Only a page with at least one layout counts as
                                                // loaded, so an empty page lets the next
                                                // onRefreshData() fetch again.
                                                if (homePage.getHomePageLayoutList().size() > 0) {
                                                    dataLoaded = true;
                                                }
                                                if (progressLayout
                                                        .getVisibility() == View.VISIBLE) {
                                                    progressLayout.setVisibility(View.GONE);
                                                }
                                                // A new HomeAdapter is built for each response,
                                                // because the adapter reads its rows from homePage
                                                // only in its constructor.
                                                setupListAdapter();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Errors are forwarded to the fragment's own
                                            // onErrorResponse(), so both request paths share one
                                            // error routine.
                                            SecondaryHomeFragment.this.onErrorResponse(error);
                                        }
                                    }, new CJRHomePage
                                    ()));
                        } else {
                            // The queued retry passes the fragment itself as both listeners, so
                            // its results arrive through the fragment's own callbacks instead of
                            // the inline listener above.
                            retryRequestWhenOnline(new PincodeCheckRequest(
                                    homeUrl, SecondaryHomeFragment.this, SecondaryHomeFragment.this, new CJRHomePage
                                    ()));
                        }
                    } else {
                        AppUtils.showAlert(getActivity(), "Invalid Url", "Url not supported");
                    }
                } else if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }
    }
    @Override
    public void onDataReceived(IJRDataModel dataModel) {
        if (getActivity() != null) {
            // super.onDataReceived() runs first, and only while attached. The rest repeats the
            // handling done by the inline response listener in onRefreshData().
            super.onDataReceived(dataModel);
            if (dataModel != null && getActivity() != null && !isDetached() && dataModel instanceof CJRHomePage) {
                CJRHomePage cjrHomePage = (CJRHomePage) dataModel;
                if (cjrHomePage.getErrorMsg() != null) {
                    AppUtils.showAlert(getActivity(), resources.getString(R.string.network_error_heading),
                            resources.getString(R.string.network_error_message));
                }
                stopRefreshing();
                this.homePage = (CJRHomePage) dataModel;
                if (homePage.getHomePageLayoutList().size() > 0) {
                    dataLoaded = true;
                }
                if (progressLayout
                        .getVisibility() == View.VISIBLE) {
                    progressLayout.setVisibility(View.GONE);
                }
                setupListAdapter();
            }
        }
    }

    private void setupListAdapter() {
        if (getActivity() != null && !isDetached()) {
            // Grid unit and padding are read before the adapter is created because getView() uses
            // them when it first inflates each row kind.
            gridUnit = AppUtils.getGridUnit(getActivity());
            sidePadding = gridUnit / 2;
            // Setting a fresh adapter makes the ListView discard views recycled from the previous
            // adapter and rebuild every row.
            listAdapter = new HomeAdapter();
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * The null check covers calls that arrive after onDestroyView() has dropped refreshLayout.
     */
    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDataLoaded(IJRDataModel dataModel, String fileHeader) {

    }

    @Override
    public void onEditViewClick(View view) {

    }

    /**
     * 410 and 401 go to handleAuthError(). Any other error with a non-null message that
     * AppUtils.handleVolleyError() does not take shows a dialog: "parsing_error" gets the parsing
     * dialog, everything else the network error with the URL. An error whose message is null only
     * stops the progress and refresh indicators.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Everything is skipped when the fragment has no activity, including
        // super.onErrorResponse().
        if (getActivity() != null) {
            super.onErrorResponse(error);
            AppUtils.log("TAG", "+++++++++++++++++ Error : " + error.getMessage() + " URL :" + error.getUrl());
            // Both indicators are stopped before any branching, so they end on every error,
            // including errors whose message is null.
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (error != null) {
                if (error.getMessage() != null) {
                    error.printStackTrace();
                }
                // 410 and 401 mean the session is no longer valid
                if (TextUtils.isEmpty(error.getMessage()) || !(error.getMessage().equalsIgnoreCase("410") ||
                        error.getMessage().equalsIgnoreCase("401"))) {
                    // A non-null message is first offered to AppUtils.handleVolleyError(). A
                    // dialog is shown only when that call returns false.
                    if (error.getMessage() != null && !AppUtils.handleVolleyError(
                            getActivity(), error)) {
                        if (error.getMessage() == null || !error.getMessage().equalsIgnoreCase(
                                "parsing_error")) {
                            // The dialog text is the network error message, a space, and then the
                            // failing URL.
                            String errorString = new StringBuilder(String.valueOf(getResources()
                                    .getString(R.string.network_error_message))).append(" ").append(error
                                    .getUrl()).toString();
                            AppUtils.showAlert(getActivity(),
                                    getResources().getString(R.string.network_error_heading),
                                    errorString);
                        } else {
                            AppUtils.showParsingError(getActivity(), error.getUrl());
                        }
                    }
                } else {
                    AppUtils.handleAuthError(getActivity(), error, AJRMainActivty.class.getName(), null, false);
                }
            }
        }
    }

    @Override
    public void onItemSelected(CJRItem item) {

    }

    /**
     * Adapts the page's rows to the list. The four TYPE_ constants are the view type IDs and must
     * stay in the range 0 to 3 to match getViewTypeCount().
     */
    private class HomeAdapter extends BaseAdapter {
        ArrayList<CJRHomePageLayout> layouts = new ArrayList();
        int TYPE_ROW = 0;
        int TYPE_CAROUSEL_1 = 1;
        int TYPE_CAROUSEL_2 = 2;
        int TYPE_TEXT_LINKS = 3;

        public HomeAdapter() {
            // Rows come from homePage.pageRowItems(false), so homePage must be set before
            // construction. setupListAdapter() runs only after a response has stored it.
            layouts = homePage.pageRowItems(false);
        }

        @Override
        public int getCount() {
            return layouts.size();
        }

        @Override
        public Object getItem(int position) {
            return layouts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The ID is the layout's hash code. hasStableIds() is not overridden, so it keeps
            // BaseAdapter's false and the list does not rely on these IDs being unique.
            return layouts.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The view type picks both the layout to inflate and the holder class. ListView hands
            // back a recycled convertView only for the same type, so the tag casts below match.
            int type = getItemViewType(position);
            HolderTypes holder;
            if (type == TYPE_TEXT_LINKS) {
                AppUtils.log("ItemType", "LAYOUT_TEXT_LINKS");
                if (convertView == null) {
                    // A text-links row is a title above an expandable list, padded by half a grid
                    // unit at the sides and one grid unit on top: 20, 40, 20 and 0 for a unit of
                    // 40.
                    convertView = layoutInflater.inflate(R.layout.home_catalog_layout, null);
                    // Each holder is an inner class of HolderTypes, so a HolderTypes instance is
                    // needed to create it.
                    holder = new HolderTypes().new TextLinksHolder();
                    ((HolderTypes.TextLinksHolder) holder).titleView = (TextView) convertView
                            .findViewById(R.id.home_catalog_title);
                    ((HolderTypes.TextLinksHolder) holder).linkList = (ExpandableHeightListView) convertView
                            .findViewById(R.id.home_catalog_list);
                    convertView.setPadding(sidePadding, gridUnit, sidePadding, 0);
                    convertView.setTag(holder);
                } else {
                    holder = (HolderTypes) convertView.getTag();
                }
                // Binding runs on every call, for new and recycled views alike, so listeners and
                // adapters always match the current position.
                bindTextLinks((HolderTypes.TextLinksHolder) holder, layouts.get(position));
            } else if (type == TYPE_ROW) {
                AppUtils.log("ItemType", "LAYOUT_PRODUCT_ROW");
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.horizontal_row_layout, null);
                    holder = new HolderTypes().new ProductRowHolder();
                    ((HolderTypes.ProductRowHolder) holder).titleView = (TextView) convertView
                            .findViewById(R.id.txt_row_title);
                    ((HolderTypes.ProductRowHolder) holder).seeAllView = (TextView) convertView
                            .findViewById(R.id.txt_see_all);
                    ((HolderTypes.ProductRowHolder) holder).productList = (CJRHorizontalListView) convertView
                            .findViewById(R.id.row_product_list);
                    ViewGroup.LayoutParams params = ((HolderTypes.ProductRowHolder) holder).productList.getLayoutParams();
                    // Product rows are 8.3 grid units tall, with dividers a quarter unit wide: a
                    // unit of 40 gives a height of 332 px and dividers of 10 px.
                    params.height = (int) (gridUnit * 8.3);
                    ((HolderTypes.ProductRowHolder) holder).productList.setDividerWidth(sidePadding / 2);
                    convertView.setPadding(sidePadding, 0, sidePadding, 0);
                    convertView.setTag(holder);
                } else {
                    holder = (HolderTypes) convertView.getTag();
                }
                bindProductRow((HolderTypes.ProductRowHolder) holder, layouts.get(position));
            } else if (type == TYPE_CAROUSEL_1) {
                AppUtils.log("ItemType", "LAYOUT_CAROUSEL_1");
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.view_pager_layout, null);
                    holder = new HolderTypes().new CarouselHolder();
                    ((HolderTypes.CarouselHolder) holder).viewPager = (ViewPager) convertView
                            .findViewById(R.id.image_pager);
                    ((HolderTypes.CarouselHolder) holder).pageIndicator = (CirclePageIndicator) convertView
                            .findViewById(R.id.page_indicator);
                    // This local grid unit hides the field and is read fresh from AppUtils. The
                    // pager is 8.5 units high and 16 units wide, for example 340 by 640 for a unit
                    // of 40.
                    int gridUnit = AppUtils.getGridUnit(getActivity());
                    ViewGroup.LayoutParams params = ((HolderTypes.CarouselHolder) holder).viewPager
                            .getLayoutParams();
                    params.height = (int) (gridUnit * 8.5);
                    params.width = gridUnit * 16;
                    // Unlike the other row kinds, the carousel view gets no padding.
                    convertView.setTag(holder);
                } else {
                    holder = (HolderTypes) convertView.getTag();
                }
                bindCarousel((HolderTypes.CarouselHolder) holder, layouts.get(position));
            } else if (type == TYPE_CAROUSEL_2) {
                AppUtils.log("ItemType", "LAYOUT_CAROUSEL_2");
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.small_carousel_layout, null);
                    holder = new HolderTypes().new SmallCarouselHolder();
                    ((HolderTypes.SmallCarouselHolder) holder).titleView = (TextView) convertView
                            .findViewById(R.id.txt_row_title);
                    ((HolderTypes.SmallCarouselHolder) holder).seeAllView = (TextView) convertView
                            .findViewById(R.id.txt_see_all);
                    ((HolderTypes.SmallCarouselHolder) holder).productList = (CJRHorizontalListView) convertView
                            .findViewById(R.id.row_product_list);
                    ViewGroup.LayoutParams params = ((HolderTypes.SmallCarouselHolder) holder).productList.getLayoutParams();
                    // Small carousels are 4.5 units tall, with dividers a third of a unit wide
                    // using integer division: a unit of 40 gives 180 px and 13 px.
                    params.height = (int) (gridUnit * 4.5);
                    ((HolderTypes.SmallCarouselHolder) holder).productList.setDividerWidth(gridUnit / 3);
                    convertView.setPadding(sidePadding, 0, sidePadding, 0);
                    convertView.setTag(holder);
                } else {
                    holder = (HolderTypes) convertView.getTag();
                }
                bindSmallCarousel((HolderTypes.SmallCarouselHolder) holder, layouts.get(position));
            } else {
                return null;
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Layout names are matched ignoring case, and both the hyphen and underscore spellings
            // of the carousel names are accepted. Rows, small carousels and text links need at
            // least one item, while carousel_1 matches even when empty. Anything else, such as a
            // row with no items, yields -1.
            CJRHomePageLayout layout = layouts.get(position);
            if (layout.getLayout().equalsIgnoreCase("row") && layout.getHomePageItemList().size() > 0) {
                AppUtils.log("ItemType", "getItemViewType : " + layout.getLayout());
                return TYPE_ROW;
            } else if (layout.getLayout().equalsIgnoreCase("carousel_1") || layout.getLayout().equalsIgnoreCase("carousel-1")) {
                AppUtils.log("ItemType", "getItemViewType : " + layout.getLayout());
                return TYPE_CAROUSEL_1;
            } else if ((layout.getLayout().equalsIgnoreCase("carousel-2") || layout.getLayout().equalsIgnoreCase("carousel_2")) && layout.getHomePageItemList().size() > 0) {
                AppUtils.log("ItemType", "getItemViewType : " + layout.getLayout());
                return TYPE_CAROUSEL_2;
            }

            if (layout.getLayout().equalsIgnoreCase("textlinks") && layout.getHomePageItemList().size() > 0) {
                return TYPE_TEXT_LINKS;
            } else {
                return -1;
            }
        }
    }

    /**
     * Sends two see-all events: a fixed one, and one named from the row title, so a row titled
     * Deals logs HomeSeeAllDeals.
     */
    private void trackRechargeEvent(String itemName) {
        ApsalarTracker.trackEvent("EventClickAllSectionSeeAll", 1);
        ApsalarTracker.trackEvent("HomeSeeAll" + itemName, 2);
    }

    /**
     * Logs a generic product-image event. When the item has a parent, it also logs an event named
     * Home plus the parent, such as HomeTrending, and one of five section events chosen by
     * matching the parent name ignoring case. Any other parent gets only the first two events.
     */
    private void trackProductClick(CJRHomePageItem item) {
        if (item != null) {
            ApsalarTracker.trackEventWithArgs("EventClickHomepageProductImage", 1, "ProductId", item.getItemID());
            String parent = item.getParentItem();
            if (parent != null) {
                String eventName = "Home" + parent;
                ApsalarTracker.trackEventWithArgs(eventName, 2, "ProductId", item.getItemID(), "ProductName", item.getName());
                if (parent.equalsIgnoreCase("FEATURED")) {
                    ApsalarTracker.trackEventWithArgs("EventClickHomePageProductFeatured", 1, "ProductId", item.getItemID());
                } else if (parent.equalsIgnoreCase("Collection")) {
                    ApsalarTracker.trackEventWithArgs("EventClickHomePageProductCollections", 1, "ProductId", item.getItemID());
                } else if (parent.equalsIgnoreCase("Trending")) {
                    ApsalarTracker.trackEventWithArgs("EventClickHomePageProductTrending", 1, "ProductId", item.getItemID());
                } else if (parent.equalsIgnoreCase("Best Sellers")) {
                    ApsalarTracker.trackEventWithArgs("EventClickHomePageProductBestSellers", 1, "ProductId", item.getItemID());
                } else if (parent.equalsIgnoreCase("Best Bargains")) {
                    ApsalarTracker.trackEventWithArgs("EventClickHomePageProductBestBargains", 1, "ProductId", item.getItemID());
                }
            }
        }
    }

    /**
     * When a row has a see-all URL, both the title and the see-all label open the grid screen for
     * the whole layout. Only the see-all tap is tracked.
     */
    private void bindProductRow(HolderTypes.ProductRowHolder holder, CJRHomePageLayout layout) {
        if (getActivity() != null && !isDetached()) {
            final String itemName = layout.getName();
            holder.titleView.setText(itemName);
            AppUtils.applyFont(getActivity().getApplicationContext(), holder.titleView, 0);
            if (layout.getSeeAllUrl() != null) {
                holder.seeAllView.setVisibility(View.VISIBLE);
                AppUtils.applyFont(getActivity().getApplicationContext(), holder.seeAllView, 0);
                // Final copy so that the click listeners can capture the layout.
                final CJRHomePageLayout cjrHomePageLayout = layout;
                holder.seeAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        trackRechargeEvent(itemName);
                        launchScreen(
                                "grid",
                                cjrHomePageLayout, categoryName, 0,
                                null, false, "homepage");
                    }
                });
                holder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchScreen(
                                "grid",
                                cjrHomePageLayout, categoryName, 0,
                                null, false, "homepage");
                    }
                });
            } else {
                // Listeners are cleared because a recycled holder may still carry listeners bound
                // to an earlier row's layout.
                holder.seeAllView.setVisibility(View.GONE);
                holder.seeAllView.setOnClickListener(null);
                holder.titleView.setOnClickListener(null);
            }
            // A new item adapter is created on every bind. Taps on its items reach onItemClick()
            // through the fragment.
            HomeItemAdapter adapter = new HomeItemAdapter(getActivity(), layout.getHomePageItemList(), layout.getLayout(), itemName);
            holder.productList.setAdapter(adapter);
            holder.productList.setOnItemClickListener(this);
        }
    }

    /**
     * Same binding as bindProductRow(), used for the smaller carousel rows.
     */
    private void bindSmallCarousel(HolderTypes.SmallCarouselHolder holder, CJRHomePageLayout layout) {
        if (getActivity() != null && !isDetached()) {
            final String itemName = layout.getName();
            holder.titleView.setText(itemName);
            AppUtils.applyFont(getActivity().getApplicationContext(), holder.titleView, 0);
            if (layout.getSeeAllUrl() != null) {
                holder.seeAllView.setVisibility(View.VISIBLE);
                AppUtils.applyFont(getActivity().getApplicationContext(), holder.seeAllView, 0);
                final CJRHomePageLayout cjrHomePageLayout = layout;
                holder.seeAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        trackRechargeEvent(itemName);
                        launchScreen(
                                "grid",
                                cjrHomePageLayout, categoryName, 0,
                                null, false, "homepage");
                    }
                });
                holder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchScreen(
                                "grid",
                                cjrHomePageLayout, categoryName, 0,
                                null, false, "homepage");
                    }

                });
            } else {
                holder.seeAllView.setVisibility(View.GONE);
                holder.seeAllView.setOnClickListener(null);
                holder.titleView.setOnClickListener(null);
            }
            HomeItemAdapter adapter = new HomeItemAdapter(getActivity(), layout.getHomePageItemList(), layout.getLayout(), itemName);
            holder.productList.setAdapter(adapter);
            holder.productList.setOnItemClickListener(this);
        }
    }

    private void bindCarousel(final HolderTypes.CarouselHolder holder, CJRHomePageLayout layout) {
        if (getActivity() != null && !isDetached()) {
            // Each bind replaces the field, so it holds the adapter of the most recently bound
            // carousel.
            carouselAdapter = new CarouselAdapter(getActivity(), layout.getHomePageItemList(),
                    holder.viewPager);
            holder.viewPager.setAdapter(carouselAdapter);
            // The offscreen limit equals the page count, so every carousel page stays alive while
            // swiping instead of being rebuilt.
            holder.viewPager.setOffscreenPageLimit(carouselAdapter.getCount());
            carouselAdapter.setCarouselClickListener(this);
            holder.pageIndicator.setViewPager(holder.viewPager);
            // The page indicator is hidden for zero or one item, since there is nothing to page
            // through.
            if(layout.getHomePageItemList().size()<2){
                holder.pageIndicator.setVisibility(View.GONE);
            } else {
                holder.pageIndicator.setVisibility(View.VISIBLE);
            }
            holder.viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Keep the list from taking over horizontal swipes on the pager
                    if(event.getAction() == MotionEvent.ACTION_MOVE)
                        if(listView != null)
                            listView.requestDisallowInterceptTouchEvent(true);
                    // Returning false leaves the event for the pager to handle itself.
                    return false;
                }
            });


        }
    }

    @Override
    public void onRefresh() {
        // A swipe refresh forces a new fetch by clearing the loaded flag first.
        dataLoaded = false;
        onRefreshData();
    }

    @Override
    public void refreshContent() {

    }

    /**
     * Tracks two banner events keyed by the item ID. Nothing is logged when detached or when the
     * item or its ID is null.
     */
    private void trackShowcaseClick(CJRHomePageItem item) {
        if (getActivity() == null || isDetached()) {
            return;
        }
        if (item == null) {
            return;
        }
        if (item.getItemID() == null) {
            return;
        }
        ApsalarTracker.trackEventWithArgs("EventClickShowcaseHomeProductImage", 1, "BannerId", item.getItemID());
        ApsalarTracker.trackEventWithArgs("HomeShowcase", 2, "BannerId", item.getItemID(), "ProductName", item.getName());
    }

    @Override
    public void onCarouselItemClick(IJRDataModel item) {
        // Items that are not CJRHomePageItem are ignored. The item's URL type chooses the screen,
        // and categoryName is passed along.
        if (item instanceof CJRHomePageItem) {
            CJRHomePageItem cjrHomePageItem = (CJRHomePageItem) item;
            trackShowcaseClick(cjrHomePageItem);
            launchScreen(cjrHomePageItem.getURLType(), item, categoryName, 0, null, false, "homepage");
        }
    }

    private void bindTextLinks(HolderTypes.TextLinksHolder holder, CJRHomePageLayout layout) {
        if (getActivity() != null && !isDetached()) {
            holder.titleView.setText(layout.getName());
            AppUtils.applyFont(getActivity().getApplicationContext(), holder.titleView, 0);
            // Text-link rows center their title and set the link list to expanded.
            holder.titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.linkList.setAdapter(new CatalogAdapter(getActivity(), R.layout.home_list_item, layout.getHomePageItemList()));
            // Taps on links reach onItemClick() through its ExpandableHeightListView branch.
            holder.linkList.setOnItemClickListener(this);
            holder.linkList.setExpanded(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent's class tells the row kinds apart: horizontal lists come from product rows
        // and small carousels, and expandable lists come from text links.
        if (parent instanceof CJRHorizontalListView) {
            CJRHomePageItem item = (CJRHomePageItem) ((CJRHorizontalListView) parent)
                    .getItemAtPosition(position);
            trackProductClick(item);
            String URLType = item.getURLType();
            // For product URLs, the sibling items of the same row come from
            // getParentListForItem("row", item) and are passed along. Other URL types pass null,
            // and no category name is sent.
            launchScreen(
                    URLType, item, null, position,
                    URLType.equalsIgnoreCase("product") ? homePage.getParentListForItem("row", item)
                            : null, false, "homepage");
        } else if (parent instanceof ExpandableHeightListView) {
            CJRHomePageItem homePageItem = (CJRHomePageItem) ((ExpandableHeightListView) parent)
                    .getItemAtPosition(position);
            CJRCatalogItem item = new CJRCatalogItem();
            item.setName(homePageItem.getName());
            item.setUrl(homePageItem.getURL());
            item.setImageIconUrl(homePageItem.getImageUrl());
            item.setURLType(homePageItem.getURLType());
            item.setImageData(homePageItem.getURL());
            item.setBrand(homePageItem.getBrand());
            launchScreen(homePageItem.getURLType(), homePageItem, null, position, null, false, "homepage");
        }
    }

    @Override
    public void onDestroyView() {
        // Cleanup is wrapped so that an exception here cannot stop super.onDestroyView() from
        // running.
        try {
            // Both the main and the mobile layout lists are emptied, each layout's items first, so
            // the page data is released together with the view.
            if (homePage != null) {

                ArrayList<CJRHomePageLayout> layoutList = homePage.getHomePageLayoutList();
                for (CJRHomePageLayout layout : layoutList) {
                    layout.getHomePageItemList().clear();
                }
                layoutList.clear();
                ArrayList<CJRHomePageLayout> mobileLayouts = homePage.getMobileLayoutList();

                for (CJRHomePageLayout layout : mobileLayouts) {
                    layout.getHomePageItemList().clear();
                }
                mobileLayouts.clear();
            }
            if (refreshLayout != null) {
                // The listener is removed before the reference is dropped, so the refresh layout
                // no longer holds the fragment.
                refreshLayout.setOnRefreshListener(null);
                refreshLayout = null;
            }
            if (viewPager != null) {
                viewPager.removeAllViews();
                viewPager = null;
            }
            if (scrollContainer != null) {
                scrollContainer.removeAllViews();
                scrollContainer = null;
            }
            homePage = null;
            layoutInflater = null;
            titleView = null;
            progressView = null;
            iconView = null;
            progressLayout = null;
            if (listAdapter != null) {
                listAdapter = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroyView();
    }

    public void onLoadFinished() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Base type for the four holders stored as row view tags. getView() casts a tag to this type
     * and then to the holder that matches the row's view type.
     */
    public class HolderTypes {

        public class TextLinksHolder extends HolderTypes {
            TextView titleView;
            ExpandableHeightListView linkList;
        }

        public class ProductRowHolder extends HolderTypes {
            TextView titleView;
            TextView seeAllView;
            CJRHorizontalListView productList;
        }

        public class SmallCarouselHolder extends HolderTypes {
            TextView titleView;
            TextView seeAllView;
            CJRHorizontalListView productList;
        }

        public class CarouselHolder extends HolderTypes {
            ViewPager viewPager;
            CirclePageIndicator pageIndicator;
        }
    }


}
