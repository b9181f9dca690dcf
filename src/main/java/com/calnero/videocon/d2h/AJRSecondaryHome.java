/*
 * Shows a secondary home page built from a server response. onCreate reads a CJRItem from the
 * intent extras and, if the app already holds a server and a catalog, validates the item's URL,
 * stores it, and queues a PincodeCheckRequest; otherwise it loads the server config first. The
 * response arrives in onDataModelResponse, which keeps the CJRHomePage and builds
 * HomeLayoutAdapter, which turns each page layout into one of four row kinds through view holders.
 * Clicks from inner lists, carousels and see-all links are tracked with ApsalarTracker and routed
 * to launchScreen. Pull-to-refresh and network retry both rerun loadHomePage, and onDestroy
 * empties the page's lists and drops view references.
 */
package com.calnero.videocon.d2h;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.adapter.CarouselAdapter;
import com.calnero.videocon.d2h.adapter.CatalogAdapter;
import com.calnero.videocon.d2h.adapter.HomeItemAdapter;
import com.calnero.videocon.d2h.app.CJRJarvisApplication;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CJRHorizontalListView;
import com.calnero.videocon.d2h.widget.CirclePageIndicator;
import com.calnero.videocon.d2h.widget.ExpandableHeightListView;
import com.calnero.videocon.d2h.widget.TabPageIndicator;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.CJRSearch;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRCatalogItem;
import net.calnero.paytm.common.entity.shopping.CJRHomePage;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;
import net.calnero.paytm.common.entity.shopping.CJRHomePageLayout;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

/**
 * Registered as the item click listener of every inner list and as the carousel click listener, so
 * all navigation out of the page passes through onItemClick and onCarouselItemClick.
 */
public class AJRSecondaryHome extends BaseActivity
		implements
			SwipeRefreshLayout.OnRefreshListener,
			AdapterView.OnItemClickListener,
			CarouselAdapter.CarouselClickListener,
			TabPageIndicator.OnTabSelectListener {

	/**
	 * Outer list with one row per page layout; the carousel touch listener also asks it not to
	 * intercept horizontal moves.
	 */
	private ListView listView;

	/* Loading Views */
	private View progressView;
	private View iconView;

	/**
	 * Last page received without an error; null until the first response. HomeLayoutAdapter reads
	 * it in its constructor, so setupAdapter may only run after this is set.
	 */
	private CJRHomePage homePage;

	/**
	 * Set only in loadHomePage once the URL passes validation; passed to launchScreen as a label
	 * for see-all, carousel and search launches.
	 */
	private String homeName;

	private SwipeRefreshLayout refreshLayout;
	private LayoutInflater inflator;
	private TextView txtviewMsg;

	private RelativeLayout mRlayoutProgressLayout;
	private HomeLayoutAdapter homeAdapter;
	private ViewPager viewPager;
	private CarouselAdapter pagerAdapter;

	private Resources mResources;

	/**
	 * Computed in setupAdapter; row heights are multiples of it, e.g. a product row is 8.3 *
	 * gridUnit.
	 */
	private int gridUnit;
	private int gridPadding;

	/**
	 * Page to load, taken from the "extra_home_data" extra; when null, loadHomePage only stops the
	 * refresh spinner.
	 */
	private CJRItem homeItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The secondary layout is inflated into the inherited content frame first, so the
		// findViewById lookups below can find its views.
		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		contentFrame.addView(getLayoutInflater().inflate(
				R.layout.secondary_home_layout, null));

		setTitle(new StringBuilder().toString());

		mResources = getResources();

		listView = (ListView) findViewById(android.R.id.list);

		inflator = getLayoutInflater();
		progressBar = (ProgressBar) findViewById(R.id.secondary_home_page_item_loading);

		mRlayoutProgressLayout = (RelativeLayout) findViewById(R.id.lyt_progress_bar);

		boolean launchedFromCatalog = false;

		Intent intent = getIntent();

		if (intent != null && intent.hasExtra("extra_home_data")) {
			homeItem = (CJRItem) intent
					.getSerializableExtra("extra_home_data");
		}

		Bundle extras = getIntent().getExtras();
		launchedFromCatalog = extras.getBoolean(
				"launched_from_catalog", false);

		// A catalog launch disables the drawer and shows the catalog; any other launch hides the
		// home icon and enables the drawer.
		if (launchedFromCatalog) {
			setDrawerEnabled(false);
			showCatalog(true);
		} else {
			setHomeIconVisible(false);
			setDrawerEnabled(true);
		}

		// Falls back to a single space when no item was passed.
		setTitle(homeItem != null ? homeItem.getName() : " ");

		currentServer = ((CJRJarvisApplication) getApplication()).getServer();

		currentCatalog = ((CJRJarvisApplication) getApplication()).getCatalog();

		// Both server and catalog are needed to load the page; when either is missing only
		// loadServerConfig runs, so refreshLayout stays null and stopRefreshing must guard against
		// that.
		if (currentServer != null && currentCatalog != null) {
			if (launchedFromCatalog) {
				restoreCachedCatalog();
			}

			setupRefreshLayout();
			loadHomePage();
		} else {
			loadServerConfig();
		}

		refreshActionBar();
	}

	/**
	 * Looks up the pull-to-refresh container and the progress and icon views; onRefresh calls it
	 * again, which repeats the lookups and re-registers this activity as listener.
	 */
	private void setupRefreshLayout() {

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorScheme(R.color.refresh_blue_color,
				R.color.refresh_yellow_color, R.color.refresh_green_color,
				R.color.refresh_red_color);
		progressView = findViewById(android.R.id.progress);
		iconView = findViewById(android.R.id.icon);
	}

	/**
	 * Validates the item's URL, saves it under "home_url" before any parameters are appended, then
	 * adds the default request parameters and "&device=android" and sends the request, at once if
	 * a network is available or through retryRequestWhenOnline otherwise.
	 */
	private void loadHomePage() {

		if (homeItem != null) {

			String strUrl = homeItem.getURL();

			// An invalid URL only raises an alert; no request is built.
			if (!URLUtil.isValidUrl(strUrl)) {
				AppUtils.showAlert(AJRSecondaryHome.this, "Invalid Url",
						"Url not supported");
			} else {

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(AJRSecondaryHome.this);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("home_url", strUrl);
				// commit writes the preference synchronously before the request goes out.
				editor.commit();

				strUrl += RequestParams.getDefaultParams(
						AJRSecondaryHome.this, true);

				strUrl += "&device=android";

				homeName = homeItem.getName();

				if (AppUtils.isNetworkAvailable(AJRSecondaryHome.this)) {
					RequestQueues
							.getDefaultQueue(getApplicationContext())
							.add(new PincodeCheckRequest(strUrl,
									AJRSecondaryHome.this, AJRSecondaryHome.this,
									new CJRHomePage()));

				} else {
					retryRequestWhenOnline(new PincodeCheckRequest(strUrl, this,
							this, new CJRHomePage()));

				}
			}
		} else {
			// With no item to load there is no response to stop the spinner, so it is stopped
			// here.
			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}
		}

	}

	/**
	 * Handles the page response: hides the progress bar, ignores anything that is not a
	 * CJRHomePage, and closes the screen if the page carries an error message; otherwise it stores
	 * the page and rebuilds the adapter.
	 */
	@Override
	public void onDataModelResponse(final IJRDataModel data) {

		super.onDataModelResponse(data);

		// A response can arrive after the activity began finishing; its views are then not
		// updated.
		if (isFinishing()) {
			return;
		}

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}

		if (data == null || !(data instanceof CJRHomePage)) {
			return;
		}

		CJRHomePage receivedPage = (CJRHomePage) data;
		// A non-null error message shows a network alert and finishes the activity without storing
		// the page.
		if (receivedPage.getErrorMsg() != null) {
			AppUtils.showAlert(AJRSecondaryHome.this,
					mResources
							.getString(R.string.network_error_heading),
					mResources.getString(R.string.network_error_message));
			finish();
			return;
		}

		stopRefreshing();

		homePage = null;

		homePage = (CJRHomePage) data;
		// The full-screen progress layout is hidden only while it is still visible, i.e. on the
		// first successful load.
		if (mRlayoutProgressLayout != null
				&& mRlayoutProgressLayout.getVisibility() == View.VISIBLE) {
			mRlayoutProgressLayout.setVisibility(View.GONE);
		}
		setupAdapter();

	}

	@Override
	protected void onResume() {

		// Hides the progress bar before the base resume runs.
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		super.onResume();
	}

	private void setupAdapter() {

		// Recomputed on every response; integer division halves it, e.g. a grid unit of 25 gives a
		// padding of 12.
		gridUnit = AppUtils.getGridUnit(this);
		gridPadding = gridUnit / 2;

		homeAdapter = new HomeLayoutAdapter();
		listView.setAdapter(homeAdapter);
	}

	/**
	 * Holders are inner classes, so each is created through a ViewHolders instance (hv.new ...);
	 * the row tag stores the base type and getView casts it back by view type.
	 */
	public class ViewHolders {

		public class TextLinksHolder extends ViewHolders {

			TextView title;
			ExpandableHeightListView list;
		}

		public class ProductRowHolder extends ViewHolders {

			TextView title, seeAll;
			CJRHorizontalListView list;
		}

		public class CarouselHolder extends ViewHolders {

			ViewPager pager;
			CirclePageIndicator indicator;
		}

		public class SmallCarouselHolder extends ViewHolders {

			TextView title, seeAll;
			CJRHorizontalListView list;
		}

	}

	/**
	 * Adapts the page's row items to the outer list, choosing a row kind per layout in
	 * getItemViewType and inflating or reusing the matching layout in getView.
	 */
	private class HomeLayoutAdapter extends BaseAdapter {

		/**
		 * The empty list is replaced by the constructor, which requires homePage to be non-null.
		 */
		ArrayList<CJRHomePageLayout> layouts = new ArrayList<CJRHomePageLayout>();

		/**
		 * Types 0 to 3 fall inside the range that getViewTypeCount (4) declares, which ListView
		 * needs for recycling.
		 */
		int ROW_TYPE = 0;
		int CAROUSEL_1_TYPE = 1;
		int CAROUSEL_2_TYPE = 2;
		int LINKS_TYPE = 3;

		public HomeLayoutAdapter() {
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
			return layouts.get(position).hashCode();
		}

		/**
		 * ListView only hands back a convertView of the same type, so the tag of a reused row
		 * always holds the holder kind cast for that branch.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;

			ViewHolders holder = null;

			int layoutType = getItemViewType(position);

			if (layoutType == LINKS_TYPE) { // LAYOUT_TEXT_LINKS

				AppUtils.log("ItemType", "LAYOUT_TEXT_LINKS");

				if (row == null) {

					row = inflator.inflate(R.layout.home_catalog_layout, null);

					ViewHolders hv = new ViewHolders();

					holder = hv.new TextLinksHolder();

					((ViewHolders.TextLinksHolder) holder).title = (TextView) row
							.findViewById(R.id.home_catalog_title);
					((ViewHolders.TextLinksHolder) holder).list = (ExpandableHeightListView) row
							.findViewById(R.id.home_catalog_list);

					// Text-link rows get a full grid unit of top padding and half a unit at the
					// sides.
					row.setPadding(gridPadding, gridUnit, gridPadding, 0);

					row.setTag(holder);
				} else {
					holder = (ViewHolders) row.getTag();
				}

				bindTextLinks((ViewHolders.TextLinksHolder) holder, layouts.get(position));

			} else if (layoutType == ROW_TYPE) { // LAYOUT_PRODUCT_ROW

				AppUtils.log("ItemType", "LAYOUT_PRODUCT_ROW");

				if (row == null) {

					row = inflator.inflate(R.layout.horizontal_row_layout, null);

					ViewHolders hv = new ViewHolders();

					holder = hv.new ProductRowHolder();

					((ViewHolders.ProductRowHolder) holder).title = (TextView) row
							.findViewById(R.id.txt_row_title);
					((ViewHolders.ProductRowHolder) holder).seeAll = (TextView) row
							.findViewById(R.id.txt_see_all);
					((ViewHolders.ProductRowHolder) holder).list = (CJRHorizontalListView) row
							.findViewById(R.id.row_product_list);

					ViewGroup.LayoutParams params = ((ViewHolders.ProductRowHolder) holder).list
							.getLayoutParams();
					// With a grid unit of 40 the product strip is 332 pixels high and its dividers
					// are 40 / 2 / 2 = 10 pixels wide.
					params.height = (int) (8.3 * gridUnit);

					((ViewHolders.ProductRowHolder) holder).list
							.setDividerWidth(gridPadding / 2);
					row.setPadding(gridPadding, 0, gridPadding, 0);

					row.setTag(holder);
				} else {
					holder = (ViewHolders) row.getTag();
				}

				bindProductRow((ViewHolders.ProductRowHolder) holder,
						layouts.get(position));

			} else if (layoutType == CAROUSEL_1_TYPE) { // LAYOUT_CAROUSEL_1

				AppUtils.log("ItemType", "LAYOUT_CAROUSEL_1");

				if (row == null) {
					row = inflator.inflate(R.layout.view_pager_layout, null);

					ViewHolders hv = new ViewHolders();

					holder = hv.new CarouselHolder();

					((ViewHolders.CarouselHolder) holder).pager = (ViewPager) row
							.findViewById(R.id.image_pager);

					((ViewHolders.CarouselHolder) holder).indicator = (CirclePageIndicator) row
							.findViewById(R.id.page_indicator);

					// Recomputes the grid unit from the same source instead of using the field.
					int _gridUnit = AppUtils
							.getGridUnit(AJRSecondaryHome.this);

					ViewGroup.LayoutParams params = ((ViewHolders.CarouselHolder) holder).pager
							.getLayoutParams();
					// With a grid unit of 40 the pager is 340 high and 640 wide.
					params.height = (int) (8.5f * _gridUnit);
					params.width = 16 * _gridUnit;

					row.setTag(holder);
				} else {
					holder = (ViewHolders) row.getTag();
				}

				bindCarousel((ViewHolders.CarouselHolder) holder, layouts.get(position));

			} else if (layoutType == CAROUSEL_2_TYPE) { // LAYOUT_CAROUSEL_2

				AppUtils.log("ItemType", "LAYOUT_CAROUSEL_2");

				if (row == null) {

					row = inflator.inflate(R.layout.small_carousel_layout, null);

					ViewHolders hv = new ViewHolders();

					holder = hv.new SmallCarouselHolder();

					((ViewHolders.SmallCarouselHolder) holder).title = (TextView) row
							.findViewById(R.id.txt_row_title);
					((ViewHolders.SmallCarouselHolder) holder).seeAll = (TextView) row
							.findViewById(R.id.txt_see_all);
					((ViewHolders.SmallCarouselHolder) holder).list = (CJRHorizontalListView) row
							.findViewById(R.id.row_product_list);

					// Set Height

					ViewGroup.LayoutParams params = ((ViewHolders.SmallCarouselHolder) holder).list
							.getLayoutParams();
					// With a grid unit of 40 the small carousel strip is 180 high with dividers of
					// 40 / 3 = 13.
					params.height = (int) (gridUnit * 4.5f);

					((ViewHolders.SmallCarouselHolder) holder).list.setDividerWidth(gridUnit
							/ 3);
					row.setPadding(gridPadding, 0, gridPadding, 0);

					row.setTag(holder);
				} else {
					holder = (ViewHolders) row.getTag();
				}

				bindSmallCarousel((ViewHolders.SmallCarouselHolder) holder,
						layouts.get(position));
			} else {
				// Returned for type -1, which matches AdapterView.ITEM_VIEW_TYPE_IGNORE, so these
				// blank placeholders are not recycled.
				return new View(AJRSecondaryHome.this);
			}

			return row;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		/**
		 * Matches the layout name case-insensitively and accepts both "_" and "-" spellings for
		 * carousels. Row, second carousel and text links also need a non-empty item list; the
		 * first carousel does not. Anything else yields -1 and a blank row.
		 */
		@Override
		public int getItemViewType(int position) {
			int type = -1;

			CJRHomePageLayout layout = layouts.get(position);

			if (layout.getLayout().equalsIgnoreCase("row")
					&& layout.getHomePageItemList().size() > 0) {
				AppUtils.log("ItemType", "getItemViewType : "
						+ layout.getLayout());
				type = ROW_TYPE;
			} else if (layout.getLayout().equalsIgnoreCase("carousel_1")
					|| layout.getLayout().equalsIgnoreCase("carousel-1")) {
				AppUtils.log("ItemType", "getItemViewType : "
						+ layout.getLayout());
				type = CAROUSEL_1_TYPE;
			} else if ((layout.getLayout().equalsIgnoreCase("carousel-2") || layout
					.getLayout().equalsIgnoreCase("carousel_2"))
					&& layout.getHomePageItemList().size() > 0) {
				AppUtils.log("ItemType", "getItemViewType : "
						+ layout.getLayout());
				type = CAROUSEL_2_TYPE;
			} else if (layout.getLayout().equalsIgnoreCase("textlinks")
					&& layout.getHomePageItemList().size() > 0) {
				type = LINKS_TYPE;
			}

			return type;
		}
	}

	/**
	 * Builds a new CatalogAdapter on every bind; clicks on its entries reach onItemClick through
	 * the ExpandableHeightListView branch.
	 */
	private void bindTextLinks(ViewHolders.TextLinksHolder holder, CJRHomePageLayout layout) {
		holder.title.setText(layout.getName());
		AppUtils.applyFont(this,holder.title, Typeface.NORMAL);
		holder.title.setGravity(Gravity.CENTER_HORIZONTAL);

		CatalogAdapter catalogAdapter = new CatalogAdapter(
				AJRSecondaryHome.this, R.layout.home_list_item,
				layout.getHomePageItemList());
		holder.list.setAdapter(catalogAdapter);
		holder.list.setOnItemClickListener(this);
		holder.list.setExpanded(true);
	}

	/**
	 * Sends a generic see-all event and one named after the section, e.g. title "Deals" gives
	 * "HomeSeeAllDeals".
	 */
	private void trackSeeAllClick(String title) {
		ApsalarTracker.trackEvent("EventClickAllSectionSeeAll", 1);

		ApsalarTracker.trackEvent("HomeSeeAll" + title, 2);
	}

	/**
	 * Shows the title and, only when the layout has a see-all URL, a see-all link; both then open
	 * the "grid" screen for this layout. Clicks on the horizontal list reach onItemClick through
	 * the CJRHorizontalListView branch.
	 */
	private void bindProductRow(ViewHolders.ProductRowHolder holder,
			final CJRHomePageLayout layout) {
		final String title = layout.getName();

		holder.title.setText(title);

		AppUtils.applyFont(getApplicationContext(),holder.title, Typeface.NORMAL);

		if (layout.getSeeAllUrl() != null) {
			holder.seeAll.setVisibility(View.VISIBLE);

			AppUtils.applyFont(getApplicationContext(),holder.seeAll, Typeface.NORMAL);

			holder.seeAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					trackSeeAllClick(title);

					launchScreen("grid", layout, homeName, 0,
							null, false, "homepage");
				}
			});

			holder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					launchScreen("grid", layout, homeName, 0,
							null, false, "homepage");
				}
			});
		} else {
			// Listeners are cleared because a recycled row may still carry those of the layout it
			// showed before.
			holder.seeAll.setVisibility(View.GONE);
			holder.seeAll.setOnClickListener(null);
			holder.title.setOnClickListener(null);
		}

		HomeItemAdapter adapter = new HomeItemAdapter(AJRSecondaryHome.this,
				layout.getHomePageItemList(), layout.getLayout(), title);
		holder.list.setAdapter(adapter);
		holder.list.setOnItemClickListener(this);

	}

	/**
	 * Same flow as bindProductRow, applied to the smaller carousel row.
	 */
	private void bindSmallCarousel(ViewHolders.SmallCarouselHolder holder,
			final CJRHomePageLayout layout) {
		final String title = layout.getName();

		holder.title.setText(title);

		AppUtils.applyFont(this,holder.title, Typeface.NORMAL);

		if (layout.getSeeAllUrl() != null) {
			holder.seeAll.setVisibility(View.VISIBLE);
			AppUtils.applyFont(this,holder.seeAll, Typeface.NORMAL);

			holder.seeAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					trackSeeAllClick(title);

					launchScreen("grid", layout, homeName, 0,
							null, false, "homepage");
				}
			});

			holder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					launchScreen("grid", layout, homeName, 0,
							null, false, "homepage");
				}
			});
		} else {
			holder.seeAll.setVisibility(View.GONE);
			holder.seeAll.setOnClickListener(null);
			holder.title.setOnClickListener(null);
		}

		HomeItemAdapter adapter = new HomeItemAdapter(AJRSecondaryHome.this,
				layout.getHomePageItemList(), layout.getLayout(), title);
		holder.list.setAdapter(adapter);
		holder.list.setOnItemClickListener(this);

	}

	/**
	 * Each bind makes a new CarouselAdapter and stores it in pagerAdapter, so the field refers to
	 * the carousel bound most recently.
	 */
	private void bindCarousel(ViewHolders.CarouselHolder holder,
			final CJRHomePageLayout layout) {

		pagerAdapter = new CarouselAdapter(AJRSecondaryHome.this,
				layout.getHomePageItemList(), holder.pager);

		holder.pager.setAdapter(pagerAdapter);
		// An offscreen limit equal to the page count keeps every carousel page alive once created.
		holder.pager.setOffscreenPageLimit(pagerAdapter.getCount());

		pagerAdapter.setCarouselClickListener(AJRSecondaryHome.this);

		holder.indicator.setViewPager(holder.pager);

		// A single item needs no page dots.
		if (layout.getHomePageItemList().size() < 2) {
			holder.indicator.setVisibility(View.GONE);
		}

		// Returning false leaves touch handling to the pager; on a move it asks the outer list not
		// to intercept, so horizontal swipes are not taken over by vertical scrolling.
		holder.pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();

				switch (action) {
					case MotionEvent.ACTION_MOVE :
						// Disallow the list view to intercept touch events.
						if (listView != null)
							listView.requestDisallowInterceptTouchEvent(true);
						break;
				}
				return false;
			}
		});

	}

	/**
	 * Guarded because refreshLayout is only set when the page was loaded from onCreate or
	 * onRefresh.
	 */
	private void stopRefreshing() {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Hides the inherited menu items whenever the menu is prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		setMenuItemsVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * URI-encodes the query and appends it to the configured search URL, e.g. "red shoes" becomes
	 * "red%20shoes", then opens the search screen.
	 */
	@Override
	public void onSearchQuery(String query) {

		String searchUrl = ServerConfig.getInstance().getSearchUrl();

		searchUrl += "" + Uri.encode(query);

		CJRSearch searchItem = new CJRSearch();

		searchItem.setSearchUrl(searchUrl);
		searchItem.setSearcKey(query);

		launchScreen("search", searchItem, homeName, 0, null,
				false, "search");

	}

	@Override
	public void onSearchOpened() {

	}

	/**
	 * Dispatches on the kind of list clicked. Horizontal list items are tracked, and a "product"
	 * item is launched with the sibling list from getParentListForItem("row", ...) and its
	 * position; other URL types get no list. Text-link entries are launched by their own URL type.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (parent instanceof CJRHorizontalListView) {

			CJRHorizontalListView listView = (CJRHorizontalListView) parent;

			CJRHomePageItem pageItem = (CJRHomePageItem) listView
					.getItemAtPosition(position);

			trackProductClick(pageItem);

			String action = pageItem.getURLType();

			if (action.equalsIgnoreCase("product")) {

				ArrayList<CJRHomePageItem> products = homePage
						.getParentListForItem("row", pageItem);

				launchScreen(action, pageItem, null,
						position, products, false, "homepage");

			} else {
				launchScreen(action, pageItem, null,
						position, null, false, "homepage");
			}

		} else if (parent instanceof ExpandableHeightListView) {

			ExpandableHeightListView listView = (ExpandableHeightListView) parent;

			CJRHomePageItem homePageItem = (CJRHomePageItem) listView
					.getItemAtPosition(position);

			CJRCatalogItem catalogItem = new CJRCatalogItem();

			catalogItem.setName(homePageItem.getName());

			catalogItem.setUrl(homePageItem.getURL());

			catalogItem.setImageIconUrl(homePageItem.getImageUrl());
			catalogItem.setURLType(homePageItem.getURLType());
			catalogItem.setImageData(homePageItem.getURL());
			catalogItem.setBrand(homePageItem.getBrand());
			// The clicked page item itself is what reaches launchScreen.
			launchScreen(homePageItem.getURLType(), homePageItem, null,
					position, null, false,"homepage");

		}

	}

	/**
	 * Sends two showcase events only when the item and its ID are non-null.
	 */
	private void trackShowcaseClick(CJRHomePageItem item) {

		if (item != null && item.getItemID() != null) {

			ApsalarTracker.trackEventWithArgs(
					"EventClickShowcaseHomeProductImage",
					1,
					"BannerId", item.getItemID());

			ApsalarTracker.trackEventWithArgs(
					"HomeShowcase",
					2,
					"BannerId", item.getItemID(),
					"ProductName", item.getName());
		}
	}

	/**
	 * Always sends the generic product event; when the item has a parent it also sends "Home" plus
	 * the parent name, e.g. "HomeTrending", and one of five fixed events chosen by a
	 * case-insensitive match on that name. Other parent names get only the first two events.
	 */
	private void trackProductClick(CJRHomePageItem item) {

		if (item != null) {

			ApsalarTracker.trackEventWithArgs(
					"EventClickHomepageProductImage",
					1,
					"ProductId", item.getItemID());

			String parent = item.getParentItem();

			if (parent != null) {

				String label = "Home" + parent;
				ApsalarTracker.trackEventWithArgs(label,
						2,
						"ProductId", item.getItemID(),
						"ProductName", item.getName());

				if (parent.equalsIgnoreCase("FEATURED")) {
					ApsalarTracker.trackEventWithArgs(
							"EventClickHomePageProductFeatured",
							1,
							"ProductId", item.getItemID());

				} else if (parent.equalsIgnoreCase("Collection")) {

					ApsalarTracker
							.trackEventWithArgs(
									"EventClickHomePageProductCollections",
									1,
									"ProductId",
									item.getItemID());

				} else if (parent.equalsIgnoreCase("Trending")) {

					ApsalarTracker
							.trackEventWithArgs(
									"EventClickHomePageProductTrending",
									1,
									"ProductId",
									item.getItemID());

				} else if (parent
						.equalsIgnoreCase("Best Sellers")) {

					ApsalarTracker
							.trackEventWithArgs(
									"EventClickHomePageProductBestSellers",
									1,
									"ProductId",
									item.getItemID());

				} else if (parent
						.equalsIgnoreCase("Best Bargains")) {

					ApsalarTracker
							.trackEventWithArgs(
									"EventClickHomePageProductBestBargains",
									1,
									"ProductId",
									item.getItemID());

				}
			}
		}
	}

	/**
	 * Only CJRHomePageItem models launch anything; unlike list clicks, homeName is passed as the
	 * label.
	 */
	@Override
	public void onCarouselItemClick(IJRDataModel dataModel) {
		if (dataModel instanceof CJRHomePageItem) {
			CJRHomePageItem item = (CJRHomePageItem) dataModel;
			trackShowcaseClick(item);
			launchScreen(item.getURLType(), dataModel, homeName, 0, null, false,"homepage");
		}
	}

	/**
	 * Rebuilds the request from homeItem rather than resending a stored one.
	 */
	@Override
	public void onNetworkRetry() {

		loadHomePage();
	}

	/**
	 * Re-looks up the refresh views and reloads; the adapter is replaced when the response
	 * arrives.
	 */
	@Override
	public void onRefresh() {
		setupRefreshLayout();
		loadHomePage();
	}

	/**
	 * Empties each layout's item list and then both layout lists before dropping the page,
	 * detaches the refresh listener and nulls view references. Any exception is caught so
	 * super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			if (homePage != null) {
				ArrayList<CJRHomePageLayout> pagelayouts = homePage
						.getHomePageLayoutList();
				for (CJRHomePageLayout layout : pagelayouts) {
					layout.getHomePageItemList().clear();
				}
				pagelayouts.clear();
				ArrayList<CJRHomePageLayout> mobilelayouts = homePage
						.getMobileLayoutList();
				for (CJRHomePageLayout layout : mobilelayouts) {
					layout.getHomePageItemList().clear();
				}
				mobilelayouts.clear();
			}
			if (refreshLayout != null) {
				refreshLayout.setOnRefreshListener(null);
				refreshLayout = null;
			}
			if (viewPager != null) {
				viewPager.removeAllViews();
				viewPager = null;
			}
			homePage = null;
			inflator = null;
			txtviewMsg = null;

			progressView = null;
			iconView = null;
			mRlayoutProgressLayout = null;
			if (homeAdapter != null) {
				homeAdapter = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
