/*
 * Loads a product listing from a server URL and shows it in a swipeable pager with one page per
 * sort key, plus sort tabs, a header image with description, offer text with an optional T&C
 * notice, and a filter panel. The URL is either the item's own URL or a search URL built from the
 * search key. Every request is built from baseUrl, the tab's sort parameter and value, an optional
 * filterParam, page_count and items_per_page=30. Grids handled in onDataReceived go to showGrid,
 * where the first grid creates the tabs and the per-tab sort values and page counts. gridCache
 * holds the last grid received for each pager position, so returning to a page skips the request.
 * isPagingLoad makes the next display append items instead of replacing them.
 */
package com.calnero.videocon.d2h;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.calnero.videocon.d2h.adapter.ProductFragmentPagerAdapter;
import com.calnero.videocon.d2h.adapter.SelectedFilterAdapter;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.fragment.AbstractDataFragment;
import com.calnero.videocon.d2h.fragment.GridFragment;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CJRHorizontalListView;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;
import com.calnero.videocon.d2h.widget.SlidingUpPanelLayout;
import com.calnero.videocon.d2h.widget.SmartViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import net.calnero.paytm.common.entity.CJRFilterItem;
import net.calnero.paytm.common.entity.CJRFilters;
import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.CJRSearch;
import net.calnero.paytm.common.entity.CJRSelectedFilter;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRGrid;
import net.calnero.paytm.common.entity.shopping.CJRGridHeader;
import net.calnero.paytm.common.entity.shopping.CJRGridProduct;
import net.calnero.paytm.common.entity.shopping.CJRSortingKeys;
import net.calnero.paytm.common.entity.shopping.CJRTermsAndConditions;
import net.calnero.paytm.common.http.PincodeCheckRequest;

public class ProductGridFragment extends AbstractDataFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, Animation.AnimationListener, Response.ErrorListener, Response.Listener<IJRDataModel>, AbstractDataFragment.FragmentReadyListener, GridFragment.GridScrollCallback, FilterPanel.FilterPanelListener, FilterListener
{

	/**
	 * The search URL with the user query, or the item's own URL; onApply strips its query and, for
	 * search, puts back only the user query.
	 */
	private String baseUrl;
	/**
	 * Keyed by pager position; displayGrid stores each received grid under the current position,
	 * and onPageSelected requests only positions missing here. Refresh and filter apply clear it.
	 */
	private final HashMap<Integer, CJRGrid> gridCache = new HashMap<Integer, CJRGrid>();
	private ProgressBar nextPageProgress;
	private RelativeLayout progressOverlay, gridLayout, progressBarContainer, filterLayout, gridUpdatingLayout, offerHeaderRoot, topPanel;
	private RelativeLayout offerTextLayout;
	private LinearLayout topCarouselLayout, tabContainer;
	private Animation showTopPanelAnimation, hideTopPanelAnimation;
	private View noProductText;
	private TextView headerTextView;
	private TextView descriptionView;
	private ImageView gridHeaderImage;


	private CJRItem homeData;
	private CJRHorizontalListView filterListView;
	private SelectedFilterAdapter filterAdapter;
	private FilterPanel filterController;
	/**
	 * isFirstLaunch stays true until the first grid builds the tabs, and scroll-end paging is
	 * ignored until then. isPagingLoad is set when a next-page request is sent and cleared by its
	 * response or error.
	 */
	private boolean isFirstLaunch = true, isPagingLoad = false;
	/**
	 * Blocks a second next-page request while one is still pending.
	 */
	private boolean isLoading = false;
	/**
	 * While true, tab, paging and refresh URLs append filterParam.
	 */
	private boolean isFiltered = false;
	/**
	 * isHeaderEmpty is true when the last grid had no header; it is passed to the page fragment
	 * and decides whether pull-to-refresh shows the padding row.
	 */
	private boolean isTopPanelAnimating, isHeaderEmpty;
	private String filterParam, termsTitle, termsMessage;
	/**
	 * Tapping the offer text opens termsTitle and termsMessage only while this is true.
	 */
	private boolean hasTermsAndConditions;
	private GridPageListener pageListener;
	private String callingActivity = "Back";
	private FragmentActivity activity;
	/**
	 * collapsedPanelHeight is the product grid height plus the tab row; headerTextHeight is added
	 * to it when the header has no description text.
	 */
	private int collapsedPanelHeight, headerTextHeight;
	/**
	 * Only the first header ever received is kept, so later grids reuse it.
	 */
	private ArrayList<CJRGridHeader> gridHeaders = new ArrayList<CJRGridHeader>();
	private boolean isFromSearch = false;
	private CJRGrid currentGrid;
	private SmartViewPager pager;
	private ProductFragmentPagerAdapter gridPagerAdapter;
	private View lastTab, currentTab, selectedTab;
	private String currentUrl;
	/**
	 * One entry per sort key, indexed by pager position. A sort value is flipped between 0 and 1
	 * by re-tapping the price tab; a page count is the last page requested for that tab.
	 */
	private ArrayList<Integer> sortValues, pageCounts;
	private SwipeRefreshLayout pullToRefreshLayout;
	private SlidingUpPanelLayout slidingLayout;
	private boolean isTabReloadPending;
	private int defaultSortValue;
	private String gridTitle;
	private String origin;
	private LinearLayout ptrPaddingLayout;
	private int columnCount = 1;
	private static final String KEY_USER_QUERY = "userQuery";
	private static final String KEY_CURRENT_CATEGORY = "current_category";

	/**
	 * Stay -1 until addSortTabs finds a key with that name, ignoring case; -1 matches no pager
	 * position and no tab tag.
	 */
	private int priceTabIndex = -1;
	private int newTabIndex = -1;
	private int relevanceTabIndex = -1;
	private int popularTabIndex = -1;

	/**
	 * The host activity must implement this; onGridRefine is called every time the refine tab is
	 * tapped.
	 */
	public interface GridPageListener
	{
		void onGridRefine();
	}

	/**
	 * Fails at attach time with ClassCastException if the host does not implement
	 * GridPageListener, so pageListener is never null afterwards.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (!(activity instanceof GridPageListener))
		{
			throw new ClassCastException(activity.toString() + " must implement GridPageListener");
		}
		pageListener = (GridPageListener) activity;
	}

	/**
	 * Needs non-null arguments; is_from_search defaults to false, and extra_home_data must be a
	 * CJRSearch when it is true.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_grid_page, null);
		activity = getActivity();
		Bundle bundle = getArguments();
		origin = bundle.getString("origin");
		callingActivity = bundle.getString("calling activity");
		isFromSearch = bundle.getBoolean("is_from_search", false);
		homeData = (CJRItem) bundle.getSerializable("extra_home_data");
		initViews(view);
		return view;
	}

	/**
	 * Looks up views, sizes them from the grid unit, sends the first page request and sets up the
	 * sliding panel and filter chip list.
	 */
	private void initViews(View view)
	{

		final int gridUnit = AppUtils.getGridUnit(activity);
		nextPageProgress = (ProgressBar) view.findViewById(R.id.next_page_loading_progress);
		filterLayout = (RelativeLayout) view.findViewById(R.id.filter_layout);

		final int topCarouselImageHeight = gridUnit * 8;
		int topCarouselTextHeight = gridUnit * 3;
		int tabHeaderHeight = gridUnit * 2;

		// Screen height minus the header image (8 units), header text (3), tab row (2), status bar
		// and 2 more units. With a grid unit of 40, a 1920 screen and a 24 status bar: 1920 - (320
		// + 120 + 80 + 24 + 80) = 1296.
		int productGridHeight = AppUtils.getScreenHeight(activity) - (topCarouselImageHeight + topCarouselTextHeight + tabHeaderHeight + AppUtils.getStatusBarHeight(activity) + gridUnit * 2);
		View filterHolderView = view.findViewById(R.id.lyt_filter_main);
		if (activity != null)
		{
			// The panel is only created when the fragment has an activity; the lines below use it
			// either way.
			filterController = new FilterPanel(filterHolderView, (BaseActivity) activity);
		}

		filterController.setListener(this);

		noProductText = (TextView) view.findViewById(R.id.text_no_product);

		slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);

		loadingBar = (ProgressBar) view.findViewById(R.id.loading);
		gridHeaderImage = (ImageView) view.findViewById(R.id.grid_header_image);
		descriptionView = (TextView) view.findViewById(R.id.description);

		gridUpdatingLayout = (RelativeLayout) view.findViewById(R.id.lyt_grid_updating);
		progressBarContainer = (RelativeLayout) view.findViewById(R.id.layout_progress_bar);

		topCarouselLayout = (LinearLayout) view.findViewById(R.id.layout_top_carousel);

		progressOverlay = (RelativeLayout) view.findViewById(R.id.lyt_progress_bar);

		((RelativeLayout) view.findViewById(R.id.lyt_close_filter)).setOnClickListener(this);

		hideTopPanelAnimation = AnimationUtils.loadAnimation(activity, R.anim.hide_top_panel);

		showTopPanelAnimation = AnimationUtils.loadAnimation(activity, R.anim.show_top_panel);

		offerHeaderRoot = (RelativeLayout) view.findViewById(R.id.lyt_offer_header_root);
		headerTextView = (TextView) offerHeaderRoot.findViewById(R.id.header_text);
		AppUtils.applyFont(activity, headerTextView, 0);

		ptrPaddingLayout = (LinearLayout) view.findViewById(R.id.grid_ptr_padding);
		// Fifteen grid units wide: 7 * 2 + 1, so 600 with a grid unit of 40.
		headerTextView.getLayoutParams().width = gridUnit * 7 * 2 + gridUnit;

		offerTextLayout = (RelativeLayout) offerHeaderRoot.findViewById(R.id.lyt_header_text);
		offerTextLayout.setOnClickListener(this);
		offerTextLayout.setVisibility(View.GONE);
		offerTextLayout.setPadding(0, 0, 0, gridUnit / 2);

		pullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh_layout);
		topPanel = (RelativeLayout) view.findViewById(R.id.top_panel);
		pullToRefreshLayout.setOnRefreshListener(this);
		pullToRefreshLayout.setColorScheme(R.color.refresh_blue_color, R.color.refresh_yellow_color, R.color.refresh_green_color, R.color.refresh_red_color);



		// The pager and its adapter must exist before any grid response arrives, because showGrid
		// and displayGrid read both.
		setupPager(view);


		pullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh_layout);
		// Pull-to-refresh covers only the header image and text area: 320 + 120 = 440 with a grid
		// unit of 40.
		pullToRefreshLayout.getLayoutParams().height = topCarouselImageHeight + topCarouselTextHeight;



		// Builds searchUrl?userQuery=<key> and adds &current_category=<id> when a category is
		// present. Uri.encode turns the key "red shoes" into "red%20shoes".
		if (isFromSearch)
		{
			if (homeData != null)
			{
				String baseUrl = ServerConfig.getInstance().getSearchUrl();
				String searchKey = ((CJRSearch) homeData).getSearchKey();
				String categoryId = ((CJRSearch) homeData).getCategoryId();
				searchKey = Uri.encode(searchKey);
				String encode = baseUrl + "?" + KEY_USER_QUERY + "=" + searchKey;
				AppUtils.log("TAG", "categoryId :: " + categoryId);
				if (categoryId != null)
				{
					encode = encode + "&" + KEY_CURRENT_CATEGORY + "=" + categoryId;
				}
				// The search URL becomes this fragment's base URL.
				this.baseUrl = encode;
			}
		}
		else
		{
			// With no home data, baseUrl stays null.
			if (homeData != null)
			{
				this.baseUrl = homeData.getURL();
				gridTitle = homeData.getName();
			}
		}



		currentUrl = baseUrl;


		// The first request always asks for page 1 with 30 items. The separator is "&" when the
		// URL already has a query and "?" otherwise, so "base" becomes
		// "base?page_count=1&items_per_page=30".
		String encodedUrl = currentUrl;
		String REQUEST_PARAM_QUERY_SEPARATOR = "?";
		String queryPart = Uri.parse(encodedUrl).getQuery();
		if (queryPart != null)
		{
			REQUEST_PARAM_QUERY_SEPARATOR = "&";
			encodedUrl += REQUEST_PARAM_QUERY_SEPARATOR + "page_count=1" + "&" + "items_per_page=30";
		}
		else
		{
			encodedUrl += REQUEST_PARAM_QUERY_SEPARATOR + "page_count=1" + "&" + "items_per_page=30";
		}
		// The page parameters always come first, so origin can always use "&".
		if (!TextUtils.isEmpty(origin) )
		{
			encodedUrl += "&" + "origin" + "=" + origin;
		}
		// Online, the request goes to the default Volley queue with this fragment as both listener
		// and error listener, and the overlay is shown. Offline, the host BaseActivity gets the
		// request to retry once online, with no overlay.
		if (AppUtils.isNetworkAvailable(activity))
		{
			AppUtils.log("TAG", "initUI() :: URL --------------------> " + AppUtils.addDefaultParams(activity, encodedUrl));
			RequestQueues.getDefaultQueue(activity.getApplicationContext()).add(new PincodeCheckRequest(AppUtils.addDefaultParams(activity, encodedUrl), this, this, new CJRGrid()));
			showProgressBar();
		}
		else
		{
			((BaseActivity) activity).retryRequestWhenOnline(new PincodeCheckRequest(AppUtils.addDefaultParams(activity, encodedUrl), this, this, new CJRGrid()));
		}



		// headerTextHeight is kept so updateGridHeader can grow the panel when the header has no
		// description.
		collapsedPanelHeight = productGridHeight + tabHeaderHeight;
		headerTextHeight = topCarouselTextHeight;
		slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
		slidingLayout.setPanelHeight(collapsedPanelHeight);
		slidingLayout.setEnableDragViewTouchEvents(true);

		tabContainer = (LinearLayout) view.findViewById(R.id.header_tab_container);
		gridLayout = (RelativeLayout) view.findViewById(R.id.grid_layout);
		slidingLayout.setDragView(gridLayout);
		// Switches the drag handle with the slide position; the three state callbacks are empty.
		slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener()
		{

			@Override
			public void onPanelSlide(View panel, float slideOffset)
			{
				AppUtils.log("PVN", "slideOffset :: " + slideOffset);
				// Above an offset of 0.1 the whole grid layout drags the panel; at 0.1 or below
				// only the tab row does.
				if (slideOffset > 0.1)
				{
					slidingLayout.setDragView(gridLayout);
				}
				else
				{
					slidingLayout.setDragView(tabContainer);
				}
			}

			@Override
			public void onPanelCollapsed(View panel)
			{

			}

			@Override
			public void onPanelExpanded(View panel)
			{

			}

			@Override
			public void onPanelAnchored(View panel)
			{

			}

		});

		filterListView = (CJRHorizontalListView) view.findViewById(R.id.list_filter_by);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterListView.getLayoutParams();
		// 2.5 grid units, truncated: 100 for a unit of 40, 102 for 41.
		params.height = (int) (AppUtils.getGridUnit(activity) * 2.5);
		// Starts from the controller's current selection; onApply, onShow, onSelectionChanged and
		// the close button reset the chips from it again.
		filterAdapter = new SelectedFilterAdapter(activity, filterController.getSelectedFilters(), this);
		filterListView.setAdapter(filterAdapter);
		int widgetPadding = gridUnit / 2;
		filterListView.setDividerWidth(widgetPadding);
		filterListView.setPadding(widgetPadding, widgetPadding, widgetPadding, widgetPadding);

		computeGridUnit();

	}

	private void computeGridUnit()
	{
		float displayWidth = AppUtils.getGridUnit(activity);
	}

	/**
	 * isBusy also reads this overlay, so clicks are ignored while it is visible.
	 */
	private void hideProgressBar()
	{
		progressOverlay.setVisibility(View.GONE);
	}

	private void showProgressBar()
	{
		progressOverlay .setVisibility(View.VISIBLE);
	}

	/**
	 * Passes a tab's response on only while that tab is still the current page.
	 */
	private Response.Listener<IJRDataModel> listenerForTab(final int tab)
	{
		return new Response.Listener<IJRDataModel>()
		{
			@Override
			public void onResponse(IJRDataModel response)
			{
				// A response is shown only while the pager still sits on the tab that asked for
				// it; otherwise the overlay is just hidden, and that grid is neither displayed nor
				// cached.
				if (pager.getCurrentItem() == tab)
				{
					ProductGridFragment.this.onResponse(response);
				}
				else
				{
					hideProgressBar();
				}
			}
		};
	}

	/**
	 * Takes the text before the first "=" of the default sort param and returns the first sorting
	 * key whose URL params match it, ignoring case. "price=1" with keys [popular, price] gives 1.
	 * A null param or no match gives 0; the param must contain "=".
	 */
	private int findDefaultSortIndex(CJRGrid grid)
	{
		String defaultSortStr = grid.getDefaultSortParam();
		if (defaultSortStr != null)
		{
			String defaultSortKey = defaultSortStr.substring(0, defaultSortStr.indexOf("="));
			ArrayList<CJRSortingKeys> sortingKeys = grid.getSortingKeys();
			for (int i = 0; i < sortingKeys.size(); i++)
			{
				if (sortingKeys.get(i).getUrlParams().equalsIgnoreCase(defaultSortKey)) return i;
			}
			return 0;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Returns the integer after the first "=": "price=1" gives 1. A null param gives 0, and a
	 * non-numeric value throws NumberFormatException.
	 */
	private int parseDefaultSortValue(CJRGrid grid)
	{
		int i = 0;
		String defaultSortStr = grid.getDefaultSortParam();
		if (defaultSortStr != null)
		{
			String defaultSortKey = defaultSortStr.substring(0, defaultSortStr.indexOf("="));
			String defaultSortValueString = defaultSortStr.substring(defaultSortStr.indexOf("=") + 1);
			i = Integer.parseInt(defaultSortValueString);

		}
		return i;
	}


	/**
	 * Affects only the fragment on the current page; other pages keep their filter state.
	 */
	private void setFilterVisible(boolean isVisible)
	{
		GridFragment gridFragment = (GridFragment) gridPagerAdapter.getFragmentAt(pager.getCurrentItem());
		if (gridFragment != null)
		{
			gridFragment.setFilterVisible(isVisible);
		}
	}

	/**
	 * A filtered grid is displayed before its header is updated and also shows the filter chip
	 * row. An unfiltered first grid sets up tabs before display, so the pager already sits on the
	 * default position when displayGrid caches it.
	 */
	private void showGrid(CJRGrid grid)
	{
		currentGrid = grid;

		if (isFiltered)
		{
			gridPagerAdapter.setGrid( grid);
			displayGrid(grid);
			updateGridHeader(grid);
			filterLayout.setVisibility(View.VISIBLE);
			setFilterVisible(true);
		}
		else
		{
			gridPagerAdapter.setGrid( grid);
			updateGridHeader(grid);
			if (isFirstLaunch)
			{
				setupGridFirstLoad(grid);
			}
			displayGrid(grid);
		}

	}

	/**
	 * Clears isFirstLaunch first. It creates one sort value (the default) and one page count of 1
	 * for each sorting key, caches the grid under the default tab, moves the pager there, builds
	 * the tabs and loads the grid's filters.
	 */
	private void setupGridFirstLoad(CJRGrid grid)
	{
		isFirstLaunch = false;
		sortValues = new ArrayList<Integer>();
		pageCounts = new ArrayList<Integer>();
		defaultSortValue = parseDefaultSortValue(grid);
		for (int i = 0; i < grid.getSortingKeys().size(); i++)
		{
			sortValues.add(defaultSortValue);
			pageCounts.add(1);
		}
		currentUrl = baseUrl + "?" + grid.getDefaultSortParam();

		final int defaultPageIndex = findDefaultSortIndex(grid);
		gridCache.put(defaultPageIndex, grid);
		pager.setCurrentItem(defaultPageIndex);
		addSortTabs(defaultPageIndex, grid);

		// The panel is loaded from a new CJRFilters holding this grid's filter list.
		CJRFilters filters = new CJRFilters();
		if (filters != null && grid != null)
		{
			filters.setFilterList(grid.getFilterList());
			filterController.loadFilters(filters, false);
		}
	}

	/**
	 * Sets the adapter's grid again, since showGrid's filtered path calls this after displayGrid.
	 */
	private void updateGridHeader(CJRGrid grid)
	{
		gridPagerAdapter.setGrid( grid);
		if (grid.getGridHeader() != null)
		{
			topCarouselLayout.setVisibility(View.VISIBLE);
			if (this.gridHeaders.size() == 0)
			{
				CJRGridHeader gridHeader = grid.getGridHeader();
				String desc = gridHeader.getText();
				if (desc == null || desc.trim().length() <= 0)
				{
					// The description row stays hidden when the text is blank, so the panel gets
					// that height back: 1296 + 80 + 120 = 1496 with a grid unit of 40.
					slidingLayout.setPanelHeight(collapsedPanelHeight + headerTextHeight);
				}
				this.gridHeaders.add(gridHeader);
			}
			isHeaderEmpty = false;
			showGridHeader(gridHeaders);
		}
		else
		{
			// Without a header the carousel is hidden and the panel is reset to the full screen
			// height.
			isHeaderEmpty = true;
			topCarouselLayout.setVisibility(View.GONE);
			slidingLayout.resetPanel();
			slidingLayout.setPanelHeight(AppUtils.getScreenHeight(activity));
		}

	}

	private void displayGrid(CJRGrid grid)
	{
		// Reset before every full display so a T&C notice from an earlier grid cannot be opened. Only
		// appendTermsLink sets it again; a paged load keeps the offer text and its link.
		if (!isPagingLoad) hasTermsAndConditions = false;

		// Nothing is shown for a null grid or a finishing activity. The grid cached here is the
		// one just received, so after a paged load the cache holds that page's response.
		if (grid == null || activity.isFinishing()) return;
		gridCache.put(pager.getCurrentItem(), grid);

		// A paged response appends items and turns swiping back on, which onBottomStateChanged had
		// turned off. A full response replaces the page's content, offer text and empty-list
		// notice, but only if the page fragment already exists.
		if (isPagingLoad)
		{
			loadGridPage(grid);
			isPagingLoad = false;
			pager.setPagingEnabled(true);
		}
		else
		{
			GridFragment gridFragment = (GridFragment) gridPagerAdapter.getFragmentAt(pager.getCurrentItem());
			if (gridFragment != null)
			{
				gridFragment.updateGrid(grid, isHeaderEmpty);

				showOfferText(grid.getOfferText(), grid.getTermsConditions());

				toggleNoProductText(grid.getGridLayout());
			}
		}
	}

	/**
	 * The list must be non-null; an empty list shows the no-products text.
	 */
	private void toggleNoProductText(final ArrayList<CJRGridProduct> gridPdtList)
	{
		if (gridPdtList.size() > 0)
		{
			noProductText.setVisibility(View.GONE);
		}
		else
		{
			noProductText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Appends a space and a colored HTML "T&C" span only when the title and the message are both
	 * non-blank; it then stores them and sets hasTermsAndConditions. A null offer text starts as
	 * an empty string, and "Flat 10% off" becomes "Flat 10% off <font …>T&C</font>".
	 */
	private String appendTermsLink(String offerText, CJRTermsAndConditions tcObject)
	{
		String addBlankText = "";
		String colorString = "#00baf2";
		if (offerText == null)
		{
			offerText = addBlankText;
		}
		String newLine = " ";
		if (tcObject != null && tcObject.getTitle() != null && tcObject.getTitle().trim().length() > 0)
		{
			if (tcObject.getMessage() != null && tcObject.getMessage().trim().length() > 0)
			{
				String tcTextformat = addBlankText + newLine + "<font color='" + colorString + "'>T&C</font>";
				offerText += tcTextformat;

				termsTitle = tcObject.getTitle();
				termsMessage = tcObject.getMessage();
				hasTermsAndConditions = true;
			}
		}
		return offerText;

	}

	/**
	 * A null or blank offer text hides the whole offer row. Otherwise the text plus any T&C span
	 * is rendered as HTML.
	 */
	private void showOfferText(String offerText, CJRTermsAndConditions tcObject)
	{
		if (offerText != null && offerText.trim().length() > 0)
		{
			AppUtils.log("PVN", "offerText :: " + offerText);
			String offerTextWithlink = appendTermsLink(offerText, tcObject);
			headerTextView.setText(Html.fromHtml(offerTextWithlink));
			offerTextLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			offerTextLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Ignores models that are not grids and any response once the activity is gone or finishing.
	 */
	@Override
	public void onDataReceived(IJRDataModel model)
	{
		if (getActivity() == null || getActivity().isFinishing()) return;
		if (model instanceof CJRGrid)
		{
			setGridUpdating(false);
			stopRefreshing();
			CJRGrid data = (CJRGrid) model;
			if (activity.isFinishing())
			{ return; }

			// An empty first search result shows an alert, but the empty grid is still passed to
			// showGrid.
			if (isFirstLaunch && isFromSearch)
			{
				if (data == null || data.getGridLayout() == null || data.getGridLayout().size() == 0)
				{
					AppUtils.showAlert(activity, getResources().getString(R.string.title_no_items), getResources().getString(R.string.msg_no_items));
				}
			}

			if (data != null) showGrid(data);

			progressBarContainer.setVisibility(View.GONE);
			isLoading = false;
			hideProgressBar();
		}
	}

	// Sort tab tags are "tab" followed by the tab position.
	private int getTabPosition(View parent)
	{
		String tag = parent.getTag().toString();
		// Drops the three-letter prefix, so "tab3" gives 3; a tag that is not "tab" followed by
		// digits throws.
		String tabPosition = tag.substring(3, tag.length());
		return Integer.parseInt(tabPosition);
	}

	/**
	 * Only the price tab counts as active: it shows a sort arrow and flips direction on a second
	 * tap. While priceTabIndex is -1, no tab matches.
	 */
	private boolean isActiveTab(View parent)
	{

		String tag = parent.getTag().toString();
		if (tag.equalsIgnoreCase("tab" + priceTabIndex)) return true;

		return false;
	}

	/**
	 * Reports by fixed tags: "tab1" and "tab2" send their events whatever those tabs are named.
	 */
	private void trackTabEvent(View parent){
		String tag = parent.getTag().toString();
		if ( tag!= null){
			if ( tag.equalsIgnoreCase("tab1")) {
				ApsalarTracker.trackEvent("EventClickCategoryPagePopular", 1);
			} else if (tag.equalsIgnoreCase("tab2")) {
				ApsalarTracker.trackEvent("EventClickCategoryPagePrice", 1);
			}
		}
	}

	/**
	 * A second tap on the active tab flips its sort unless forceReload is set; any other tap first
	 * deselects the previous tab.
	 */
	private void selectTab(View parent, boolean forceReload)
	{
		trackTabEvent(parent);
		lastTab = currentTab;
		currentTab = parent;
		selectedTab = currentTab;
		if (lastTab == parent && isActiveTab(parent) && !forceReload)
		{
			toggleTabSort(parent);
		}
		else if (lastTab != null)
		{
			setTabSelected(lastTab, false);
		}
		if (isActiveTab(parent))
		{
			updateTabArrow(parent);
		}
		setTabSelected(parent, true);
		final int selectedPosition = getTabPosition(parent);

		// A new request is sent only when the same tab is tapped again or forceReload comes from
		// onApply. A different tab only moves the pager, and onPageSelected loads it if it is not
		// cached.
		if (lastTab == parent)
		{
			isTabReloadPending = true;
			String selectedSortParam = currentGrid.getSortingKeys().get(selectedPosition).getUrlParams();
			String currentUrl;
			// Search URLs already carry a query, so "&" is used; other URLs get "?". The page is
			// always reset to 1 with 30 items, and the response is accepted only while this tab
			// stays current.
			if (isFromSearch)
			{
				currentUrl = baseUrl + "&" + selectedSortParam + "=" + sortValues.get(selectedPosition);
			}
			else
			{
				currentUrl = baseUrl + "?" + selectedSortParam + "=" + sortValues.get(selectedPosition);
			}
			if (isFiltered)
			{
				currentUrl += "&" + filterParam;
			}
			currentUrl += "&page_count=1" + "&" + "items_per_page=30";
			AppUtils.log("TAG", " tabClicked() :: URL -------------------------> " + AppUtils.addDefaultParams(activity, currentUrl));
			if (AppUtils.isNetworkAvailable(activity))
			{
				RequestQueues.getDefaultQueue(activity.getApplicationContext()).add(new PincodeCheckRequest(AppUtils.addDefaultParams(activity, currentUrl), listenerForTab(selectedPosition), this, new CJRGrid()));
			}
			else
			{
				((BaseActivity) activity).retryRequestWhenOnline(new PincodeCheckRequest(AppUtils.addDefaultParams(activity, currentUrl), listenerForTab(selectedPosition), this, new CJRGrid()));

			}
			showProgressBar();
		}
		// Moving the pager after queuing the request lets onPageSelected handle a tab change
		// through the cache.
		pager.setCurrentItem(selectedPosition);
	}

	/**
	 * A sort value of 0 shows the up arrow; any other value shows the down arrow.
	 */
	private void updateTabArrow(View parent)
	{
		int position = getTabPosition(parent);
		(((ImageView) parent.findViewById(R.id.image_tab))).setVisibility(View.VISIBLE);
		if (sortValues.get(position) == 0)
		{
			(((ImageView) parent.findViewById(R.id.image_tab))).setImageResource(R.drawable.toggle_arrow_up);
		}
		else
		{
			(((ImageView) parent.findViewById(R.id.image_tab))).setVisibility(View.VISIBLE);
			(((ImageView) parent.findViewById(R.id.image_tab))).setImageResource(R.drawable.toggle_arrow_down);
		}
	}


	/**
	 * Flips the tab's value between 0 and 1, resets the current page's count to 1 and scrolls it
	 * to the top; selectTab sends the reload right after.
	 */
	private void toggleTabSort(View parent)
	{
		int position = getTabPosition(parent);

		if (sortValues.get(position) == 0)
		{
			sortValues.set(position, 1);
		}
		else
		{
			sortValues.set(position, 0);
		}

		pageCounts.set(pager.getCurrentItem(), 1);

		GridFragment gridFragment = (GridFragment) this.gridPagerAdapter.getFragmentAt(pager.getCurrentItem());
		gridFragment.scrollToTop();

		updateTabArrow(parent);
	}


	/**
	 * A null view is ignored. Deselecting hides the sort arrow when the tab has one, otherwise it
	 * clears the refine image's selection.
	 */
	private void setTabSelected(View parent, boolean isSelected)
	{
		if (parent != null)
		{
			parent.setSelected(isSelected);

			if (isSelected)
			{
				ImageView refineTabImage = (ImageView) parent.findViewById(R.id.refine_tab_image);
				if (refineTabImage != null)
				{
					refineTabImage.setSelected(false);
				}
			}
			else
			{
				if (((ImageView) parent.findViewById(R.id.image_tab)) != null)
				{
					(((ImageView) parent.findViewById(R.id.image_tab))).setVisibility(View.GONE);
				}
				else
				{
					((ImageView) parent.findViewById(R.id.refine_tab_image)).setSelected(false);
				}
			}
		}
	}

	/**
	 * Clears every progress indicator and the loading flag whatever the error.
	 */
	@Override
	public void onErrorResponse(VolleyError error)
	{
		hideProgressBar();
		progressBarContainer.setVisibility(View.GONE);
		setGridUpdating(false);
		stopRefreshing();
		// A failed next page rolls back its count, so the next scroll asks for the same page: page
		// 3 fails, the count returns to 2, and the next request is for 3 again.
		if (isPagingLoad)
		{
			int p = pager.getCurrentItem();
			pageCounts.set(p, pageCounts.get(p) - 1);
			isPagingLoad = false;
			pager.setPagingEnabled(true);
		}
		isLoading = false;
		// Errors with no message are not reported. A true result from handleVolleyError means it
		// already reported the error.
		if (error != null && error.getMessage() != null)
		{
			if (!AppUtils.handleVolleyError(activity, error))
			{

				// Reached only when handleVolleyError returns false; the "parsing_error" message
				// gets its own dialog, and anything else gets a network alert with the URL.
				if (error.getMessage() != null && error.getMessage().equalsIgnoreCase("parsing_error"))
				{
					AppUtils.showParsingError(activity, error.getUrl());
				}
				else
				{
					String msg = getResources().getString(R.string.network_error_message) + " " + error.getUrl();
					AppUtils.showAlert(activity, getResources().getString(R.string.network_error_heading), msg);
				}

			}
		}
	}

	/**
	 * Either overlay being visible counts as busy.
	 */
	private boolean isBusy()
	{
		if (progressOverlay.getVisibility() == View.VISIBLE || progressBarContainer.getVisibility() == View.VISIBLE) return true;
		return false;
	}

	/**
	 * The panel opens only when the controller exists, but the host is told about the refine tap
	 * either way.
	 */
	private void openRefineFilter(View v)
	{
		if (filterController != null)
		{
			filterController.show();
			ApsalarTracker.trackEvent("EventClickCategoryPageRefine", 1);
			ApsalarTracker.trackEvent("Refine", 2);

		}
		pageListener.onGridRefine();
	}

	/**
	 * Clicks are ignored while either overlay is visible.
	 */
	@Override
	public void onClick(View v)
	{
		if (!isBusy())
		{
			if (v.getId() == R.id.lyt_header_text)
			{
				if (hasTermsAndConditions)
				{
					AppUtils.showAlert(getActivity(), termsTitle, termsMessage);
				}
			}
			else if (v.getId() == R.id.lyt_close_filter)
			{
				// Closing the chip row clears every filter and calls onApply with an empty string,
				// which reloads the current tab unfiltered.
				filterController.clearAll();
				filterLayout.setVisibility(View.GONE);
				setFilterVisible(false);
				filterAdapter.setFilters(filterController.getSelectedFilters());
				onApply("");
				return;
			}
			// Tab and Refine taps are ignored during a paged load or while pager swiping is turned
			// off.
			if (v.getTag() != null)
			{
				String tag = v.getTag().toString();
				if (tag.startsWith("tab") && !isPagingLoad)
				{
					if (pager.isEnabled()) selectTab(v, false);
				}
				else
				{
					if (tag.equalsIgnoreCase("Refine") && !isPagingLoad && pager.isEnabled())
					{
						openRefineFilter(v);
					}
				}
			}
		}
	}

	/**
	 * At the bottom it requests the next page of the current tab, unless the grid has no more
	 * items or a load is pending. Away from the bottom, a grid with a header makes the grid layout
	 * the drag view.
	 */
	@Override
	public void onBottomStateChanged(boolean atBottom)
	{
		String url;
		AppUtils.log("TAG", "-------------------------> onscrollend entered");
		if (currentGrid != null && !isFirstLaunch)
		{

			if (atBottom)
			{
				AppUtils.log("TAG", "onscrollend() entered isAtBottom = true");
				if (((currentGrid != null && !currentGrid.getHasMore()) || isLoading))
				{
					AppUtils.log("TAG", "-------------------------> onscrollend hasMore = false OR isloading = true");
				}
				else
				{
					// Swiping is turned off until the page arrives so the response lands on the
					// same tab. With page count 1 on the price tab, the URL becomes
					// base?price=1&page_count=2&items_per_page=30.
					isPagingLoad = true;
					isLoading = true;
					setGridUpdating(true);
					pager.setPagingEnabled(false);
					int p = pager.getCurrentItem();
					String sort = currentGrid.getSortingKeys().get(p).getUrlParams() + "=" + sortValues.get(p);
					pageCounts.set(p, pageCounts.get(p) + 1);
					String pageCount = "page_count=" + String.valueOf(pageCounts.get(p));
					String itemsPerPage = "items_per_page=" + 30;
					String urlParams = sort + "&" + pageCount + "&" + itemsPerPage;

					if (isFromSearch)
					{
						url = baseUrl + "&" + urlParams;
					}
					else
					{
						url = baseUrl + "?" + urlParams;
					}

					if (isFiltered)
					{
						// After the sort parameters the URL always has a query, so the filter is
						// joined with "&".
						if (Uri.parse(url).getQuery() != null)
						{
							url += "&" + filterParam;
						}
						else
						{
							url += "?" + filterParam;
						}
					}
					AppUtils.log("TAG", "onScrollEnd() :: URL -------------------------> " + AppUtils.addDefaultParams(activity, url));
					if (AppUtils.isNetworkAvailable(activity))
					{
						RequestQueues.getDefaultQueue(activity.getApplicationContext()).add(new PincodeCheckRequest(AppUtils.addDefaultParams(activity, url), this, this, new CJRGrid()));
					}
					else
					{
						((BaseActivity) activity).retryRequestWhenOnline(new PincodeCheckRequest(AppUtils.addDefaultParams(activity, url), this, this, new CJRGrid()));
					}
				}
			}
			else
			{
				if (currentGrid.getGridHeader() != null)
				{
					AppUtils.log("TAG", "onscrollend() entered isAtBottom = false & mCurrentGrid.getGridHeader() != null");
					slidingLayout.setDragView(gridLayout);
				}
			}
		}
		else
		{
			if (currentGrid == null)
			{
				AppUtils.log("TAG", "mCurrentGrid == null");
			}
			else
			{
				AppUtils.log("TAG", " mIsFirstLaunch = true");
			}
		}
	}

	@Override
	public void onFragmentReady(AbstractDataFragment baseFragment)
	{

	}

	/**
	 * Adds one equal-width tab per sorting key, tagged "tab" plus its index, and records the
	 * positions of the price, new, popular and relevance keys. The default tab starts selected,
	 * and a Refine tab is appended only when the grid has filters.
	 */
	private void addSortTabs(int defaultPosition, CJRGrid grid)
	{
		ArrayList<CJRSortingKeys> sortingKeys = grid.getSortingKeys();
		float displayWidth = AppUtils.getGridUnit(activity);

		for (int i = 0; i < sortingKeys.size(); i++)
		{
			View tab = activity.getLayoutInflater().inflate(R.layout.grid_tab_header, null);
			ImageView image = ((ImageView) tab.findViewById(R.id.image_tab));

			// The cast binds before the division: a grid unit of 45.0 gives 45 / 2 = 22.
			image.getLayoutParams().width = (int) displayWidth / 2;
			image.getLayoutParams().height = (int) displayWidth;
			TextView title = ((TextView) tab.findViewById(R.id.tab_title));
			String text = sortingKeys.get(i).getName();
			title.setText(text);

			if (text.equalsIgnoreCase("price"))
			{
				priceTabIndex = i;
			}
			if (text.equalsIgnoreCase("new"))
			{
				newTabIndex = i;
			}
			if (text.equalsIgnoreCase("popular"))
			{
				popularTabIndex = i;
			}
			if (text.equalsIgnoreCase("relevance"))
			{
				relevanceTabIndex = i;
			}


			// getTabPosition and onPageSelected rely on this tag form.
			tab.setTag("tab" + i);
			tab.setOnClickListener(this);
			tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			tabContainer.addView(tab);

			if (defaultPosition == i)
			{
				tab.setSelected(true);
				if (isActiveTab(tab))
				{
					updateTabArrow(tab);
				}

				currentTab = tab;
				selectedTab = currentTab;
			}
		}

		// Its "Refine" tag sends clicks to openRefineFilter, not selectTab.
		if (grid.getFilterList().size() > 0)
		{
			View tab = activity.getLayoutInflater().inflate(R.layout.refine_tab_header, null);
			ImageView tabImage = (ImageView) tab.findViewById(R.id.refine_tab_image);
			TextView title = ((TextView) tab.findViewById(R.id.tab_title));
			title.setText("Refine");
			tab.setTag("Refine");
			tab.setOnClickListener(this);
			tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			tabContainer.addView(tab);
		}
	}

	/**
	 * A page with no items leaves the grid unchanged; the current page's fragment must exist.
	 */
	private void loadGridPage(CJRGrid pageGrid)
	{
		GridFragment gridFragment = (GridFragment) this.gridPagerAdapter.getFragmentAt(pager.getCurrentItem());
		if (pageGrid != null && pageGrid.getGridLayout().size() > 0)
		{
			gridFragment.refreshGridItems(pageGrid);

		}
	}

	/**
	 * Resets the filter flag, cache, scroll positions and every page count before building the new
	 * request.
	 */
	@Override
	public void onApply(String reqUrl)
	{

		// The query is stripped from the base URL so filter parameters never pile up across
		// applies. For search, only the user query is restored.
		int index = baseUrl.indexOf("?");
		// The query is removed only when "?" is not the first character.
		if (index > 0)
		{
			baseUrl = baseUrl.substring(0, index);
		}
		if (isFromSearch)
		{
			// homeData must be a CJRSearch here, as in initViews.
			String searchKey = ((CJRSearch) homeData).getSearchKey();
			searchKey = Uri.encode(searchKey);
			baseUrl += "?" + KEY_USER_QUERY + "=" + searchKey;
		}
		isFiltered = false;
		gridCache.clear();

		GridFragment gridFragment;
		for (int i = 0; i < gridPagerAdapter.getCount(); i++)
		{
			gridFragment = (GridFragment) this.gridPagerAdapter.getFragmentAt(i);
			if (gridFragment != null)
			{
				gridFragment.scrollToTop();

			}
		}
		for (int i = 0; i < pageCounts.size(); i++)
		{
			pageCounts.set(i, 1);
		}
		filterAdapter.setFilters(filterController.getSelectedFilters());
		String url = baseUrl;
		if (reqUrl != null && !TextUtils.isEmpty(reqUrl))
		{
			// Filter parameters come first, then the current tab's sort, page 1 and 30 items, e.g.
			// base?brand=5&price=0&page_count=1&items_per_page=30. Search URLs use "&", since the
			// user query is already there.
			isFiltered = true;
			filterParam = reqUrl;
			int position = pager.getCurrentItem();
			if (isFromSearch)
			{
				url += "&" + reqUrl + "&" + currentGrid.getSortingKeys().get(position).getUrlParams() + "=" + sortValues.get(position) + "&" + "page_count" + "=" + pageCounts.get(position) + "&" + "items_per_page" + "=" + 30;
			}
			else
			{
				url += "?" + reqUrl + "&" + currentGrid.getSortingKeys().get(position).getUrlParams() + "=" + sortValues.get(position) + "&" + "page_count" + "=" + pageCounts.get(position) + "&" + "items_per_page" + "=" + 30;
			}
			AppUtils.log("PVN", "onFilterSelected() :: URL ---------------->>>> " + url);
			if (AppUtils.isNetworkAvailable(activity))
			{
				RequestQueues.getDefaultQueue(activity.getApplicationContext()).add(new PincodeCheckRequest(AppUtils.addDefaultParams(activity, url), listenerForTab(position), this, new CJRGrid()));
				showProgressBar();
			}
			else
			{
				((BaseActivity) activity).retryRequestWhenOnline(new PincodeCheckRequest(AppUtils.addDefaultParams(activity, url), listenerForTab(position), this, new CJRGrid()));
			}
		}
		else
		{
			// An empty filter string clears filterParam and hides the chip row. selectTab with
			// forceReload then re-requests the selected tab, because lastTab and the tab passed in
			// are the same view.
			filterParam = null;
			filterLayout.setVisibility(View.GONE);
			setFilterVisible(false);
			selectTab(selectedTab, true);
		}
	}

	/**
	 * Passed straight on to the filter panel.
	 */
	@Override
	public void onFilterSelected2(CJRFilterItem filter)
	{
		filterController.onFilterSelected2(filter);
	}

	/**
	 * Records the chip change, clears, refreshes the chips from the panel's selection, then asks
	 * the panel to apply.
	 */
	@Override
	public void onSelectionChanged(CJRSelectedFilter filter)
	{
		filterController.onSelectionChanged(filter);
		filterController.onClear();
		filterAdapter.setFilters(filterController.getSelectedFilters());
		filterController.applyFilters();
	}


	/**
	 * Shows the small indicator used for next-page loads; onDataReceived and onErrorResponse hide
	 * it.
	 */
	private void setGridUpdating(boolean visible)
	{
		if (visible)
		{
			gridUpdatingLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			gridUpdatingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFilterChanged(String selectedFilterUrl, String moreListTitle)
	{
	}

	/**
	 * Clears the cache, scrolls every page to the top and resets all page counts, then re-requests
	 * page 1 of the current tab.
	 */
	private void refreshGrid()
	{
		gridCache.clear();
		GridFragment gridFragment;
		for (int i = 0; i < gridPagerAdapter.getCount(); i++)
		{
			gridFragment = (GridFragment) this.gridPagerAdapter.getFragmentAt(i);
			if (gridFragment != null)
			{
				gridFragment.scrollToTop();
			}
		}
		for (int i = 0; i < pageCounts.size(); i++)
		{
			pageCounts.set(i, 1);
		}
		int position = pager.getCurrentItem();
		// With no pager children yet, no request is sent, though the cache and counts are already
		// reset.
		if (pager.getChildCount() == 0) return;

		String selectedSortParam = currentGrid.getSortingKeys().get(pager.getCurrentItem()).getUrlParams();
		String currentUrl;

		// The separator depends on whether baseUrl already has a query, not on the search flag as
		// in selectTab.
		if (Uri.parse(baseUrl).getQuery() != null)
		{
			currentUrl = baseUrl + "&" + selectedSortParam + "=" + sortValues.get(position);
		}
		else
		{
			currentUrl = baseUrl + "?" + selectedSortParam + "=" + sortValues.get(position);
		}
		if (isFiltered)
		{
			currentUrl += "&" + filterParam;
		}
		currentUrl += "&page_count=1" + "&" + "items_per_page=30";
		if (AppUtils.isNetworkAvailable(activity))
		{
			AppUtils.log("TAG", "onRefreshStarted() :: URL --------------------> " + AppUtils.addDefaultParams(activity, currentUrl));
			RequestQueues.getDefaultQueue(activity.getApplicationContext()).add(new PincodeCheckRequest(AppUtils.addDefaultParams(activity, currentUrl), listenerForTab(position), this, new CJRGrid()));
			showProgressBar();

		}
		else
		{
			((BaseActivity) activity).retryRequestWhenOnline(new PincodeCheckRequest(AppUtils.addDefaultParams(activity, currentUrl), listenerForTab(position), this, new CJRGrid()));
		}
	}

	/**
	 * Stops both refresh spinners and hides the padding row that onRefresh may show; null checks
	 * allow calls before setup.
	 */
	private void stopRefreshing()
	{
		if (gridPagerAdapter != null && pager!= null)
		{
			GridFragment gridFragment = (GridFragment) this.gridPagerAdapter.getFragmentAt(pager.getCurrentItem());
			if (gridFragment != null)
			{
				gridFragment.stopRefreshing();
			}
		}
		if (pullToRefreshLayout != null)
		{
			pullToRefreshLayout.setRefreshing(false);
		}
		if (ptrPaddingLayout != null) ptrPaddingLayout.setVisibility(View.GONE);
	}

	/**
	 * Waits for the next layout pass to measure the description, then sizes the panel from it,
	 * never below the size that initViews uses. The listener removes itself after one run.
	 */
	private void adjustPanelHeight()
	{
		final int gridUnit = AppUtils.getGridUnit(activity);
		ViewTreeObserver vto = descriptionView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				int productGridHeight = 0;
				int descriptionHeight = descriptionView.getHeight();
				final int topCarouselImageHeight, topCarouselTextHeight, tabHeaderHeight;
				topCarouselImageHeight = gridUnit * 8;
				topCarouselTextHeight = gridUnit * 3;
				tabHeaderHeight = gridUnit * 2;
				int manualHeight = gridUnit * 2 + descriptionHeight;
				productGridHeight = AppUtils.getScreenHeight(activity) - (manualHeight + tabHeaderHeight + AppUtils.getStatusBarHeight(activity) + gridUnit * 2);
				// With a grid unit of 40, a 1920 screen, a 24 status bar and a 200-pixel
				// description: 1920 - (280 + 80 + 24 + 80) = 1456, which is above the minimum of
				// 1296, so the panel height is 1456 + 80 = 1536.
				int minProductGridHeight = (AppUtils.getScreenHeight(activity) - (AppUtils.getStatusBarHeight(activity) + topCarouselImageHeight + topCarouselTextHeight + tabHeaderHeight + gridUnit * 2));

				if (productGridHeight < minProductGridHeight)
				{
					productGridHeight = minProductGridHeight;
				}
				collapsedPanelHeight = productGridHeight + tabHeaderHeight;
				slidingLayout.setPanelHeight(collapsedPanelHeight);

				descriptionView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * Tagged with the header image URL when the image request is made.
	 */
	private ProgressBar loadingBar;

	/**
	 * Uses only the first stored header. The image is sized 8 grid units tall, and with a
	 * description it is asked 4 units taller (3 + 1): 320 versus 480 with a grid unit of 40.
	 */
	private void showGridHeader(ArrayList<CJRGridHeader> gridHeaders)
	{
		final int gridUnit = AppUtils.getGridUnit(activity);
		final int topCarouselImageHeight = gridUnit * 8;
		int topCarouselTextHeight = gridUnit * 3;
		topCarouselTextHeight += gridUnit;
		gridHeaderImage.getLayoutParams().height = topCarouselImageHeight;

		CJRGridHeader gridHeader = gridHeaders.get(0);
		final String desc = gridHeader.getText();
		descriptionView.setText(desc);

		String imageUrl;

		if (desc != null && desc.trim().length() > 0)
		{
			descriptionView.setVisibility(View.VISIBLE);
			imageUrl = AppUtils.buildImageUrl(activity, gridHeaders.get(0).getImageUrl(), 5, AppUtils.getScreenWidth(activity), topCarouselImageHeight + topCarouselTextHeight);
		}
		else
		{
			descriptionView.setVisibility(View.GONE);
			imageUrl = AppUtils.buildImageUrl(activity, gridHeaders.get(0).getImageUrl(), 5, AppUtils.getScreenWidth(activity), topCarouselImageHeight);
		}

		// With no image URL the panel is resized from the description at once, not after an image
		// error.
		if (gridHeaders.get(0).getImageUrl() == null)
		{
			adjustPanelHeight();
		}

		AppUtils.log("TAG", ">>>> Top Image URL :: " + imageUrl);
		loadingBar.setTag(imageUrl);

		ImageLoader imageLoader = ImageLoaderHolder.INSTANCE.getImageLoader();
		imageLoader.get(imageUrl, new ImageLoader.ImageListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				AppUtils.log("PVN", "onErrorResponse :: " + error);
				if (loadingBar != null)
				{
					loadingBar.setVisibility(View.GONE);
				}

				if (desc != null && desc.length() > 0)
				{
					adjustPanelHeight();
				}

			}

			// Volley's ImageLoader may call back at once with a null bitmap before loading, so the
			// spinner is hidden only when a bitmap arrives.
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
			{
				AppUtils.log("PVN", "onResponse :: ");
				if (response != null)
				{
					Bitmap bitmap = response.getBitmap();

					if (bitmap != null)
					{
						gridHeaderImage.setImageBitmap(bitmap);
						if (loadingBar != null)
						{
							loadingBar.setVisibility(View.GONE);
						}
					}
				}
			}
		});
	}

	@Override
	public void onClear()
	{

	}



	/**
	 * Padding appears only when the grid has no header.
	 */
	@Override
	public void onRefresh()
	{
		refreshGrid();
		if (isHeaderEmpty && ptrPaddingLayout != null) ptrPaddingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs the base class onResume directly, then hides the next-page spinner.
	 */
	public void resumeView()
	{
		super.onResume();
		if (nextPageProgress != null) (nextPageProgress).setVisibility(View.GONE);
	}

	/**
	 * Showing starts only if the panel is hidden. Hiding starts once until the animation ends,
	 * when onAnimationEnd sets it GONE and clears isTopPanelAnimating.
	 */
	@Override
	public void onTopStateChanged(boolean atTop)
	{
		if (topPanel != null)
		{
			if (atTop)
			{
				if (topPanel.getVisibility() != View.VISIBLE)
				{
					topPanel.setVisibility(View.VISIBLE);
					topPanel.startAnimation(showTopPanelAnimation);
				}
			}
			else
			{
				if (topPanel.getVisibility() != View.GONE && !isTopPanelAnimating)
				{
					isTopPanelAnimating = true;
					topPanel.startAnimation(hideTopPanelAnimation);
					hideTopPanelAnimation.setAnimationListener(this);
				}
			}
		}
	}

	/**
	 * Only the hide animation changes state; the show animation ends with the panel already
	 * visible.
	 */
	@Override
	public void onAnimationEnd(Animation animation)
	{
		if (animation == hideTopPanelAnimation)
		{
			topPanel.setVisibility(View.GONE);
			isTopPanelAnimating = false;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onShow()
	{
		filterAdapter.setFilters(filterController.getSelectedFilters());
		// Showing the filter panel keeps the grid filtered only while a filter is applied, so later
		// tab loads and paging append filterParam.
		isFiltered = filterParam != null;
		// currentGrid is shown again; if a filter is applied, the filtered path also shows the
		// chip row.
		showGrid(currentGrid);
	}

	@Override
	public void refreshContent()
	{
	}

	private void setupPager(View view) {
		pager = (SmartViewPager) view.findViewById(R.id.pager);
		gridPagerAdapter = new ProductFragmentPagerAdapter(activity.getApplicationContext(), this, getChildFragmentManager(), 0, new CJRGrid(), pager);
		pager.setAdapter(gridPagerAdapter);
		// The ViewPager keeps up to two pages on each side of the current one alive.
		pager.setOffscreenPageLimit(2);
		pager.setPagingEnabled(true);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				if (position == newTabIndex ){
					ApsalarTracker.trackEvent("SortNew",2);
				} else if (position == popularTabIndex ){
					ApsalarTracker.trackEvent("SortPopular",2);
				} else if (position == priceTabIndex ){
					ApsalarTracker.trackEvent("SortPrice",2);
				} else if (position == relevanceTabIndex ){
					ApsalarTracker.trackEvent("SortRelevance",2);
				}

				// Moves the highlight to the new tab and shows the arrow if it is the price tab.
				lastTab = selectedTab;
				selectedTab = tabContainer.findViewWithTag("tab" + position);
				currentTab = selectedTab;
				if (selectedTab != null)
				{
					setTabSelected(lastTab, false);
					setTabSelected(selectedTab, true);
					if (isActiveTab(selectedTab))
					{
						updateTabArrow(selectedTab);
					}
				}


				// On a cache miss it builds the URL from the tab's stored sort value and page
				// count, which are not reset, and accepts the response only while this page stays
				// selected.
				if (!gridCache.containsKey(position))
				{
					String currentSort = currentGrid.getSortingKeys().get(position).getUrlParams() + "=" + sortValues.get(position);
					String pageCount = "page_count=" + String.valueOf(pageCounts.get(position));
					String itemsPerPage = "items_per_page=" + 30;

					currentSort += "&" + pageCount + "&" + itemsPerPage;

					if (isFromSearch)
					{
						currentUrl = baseUrl + "&" + currentSort;
					}
					else
					{
						currentUrl = baseUrl + "?" + currentSort;
					}

					String url = isFiltered ? currentUrl + "&" + filterParam : currentUrl;
					AppUtils.log("TAG", "onPageSelected() :: URL ----------->> " + AppUtils.addDefaultParams(activity, url));
					if (AppUtils.isNetworkAvailable(activity))
					{
						showProgressBar();
						RequestQueues.getDefaultQueue(activity.getApplicationContext()).add(new PincodeCheckRequest(AppUtils.addDefaultParams(activity, url), listenerForTab(position), ProductGridFragment.this, new CJRGrid()));
					}
					else
					{
						((BaseActivity) activity).retryRequestWhenOnline(new PincodeCheckRequest(AppUtils.addDefaultParams(activity, url), listenerForTab(position), ProductGridFragment.this, new CJRGrid()));
					}
				}
				else
				{
					// The cached grid becomes currentGrid without being redisplayed.
					currentGrid = gridCache.get(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

}
