/*
 * Builds a scrollable home screen inside a fragment from a CJRHomePage model. The page comes first
 * from the application object; otherwise a background task loads it from the "homepage_layout"
 * file cache. onRefreshData fetches a fresh page over Volley from the selected catalog item's URL.
 * Each received page replaces the homePage field, is written back to the cache and is passed to
 * renderLayoutList. That method rebuilds layoutContainer with a mobile recharge child fragment for
 * a "tabs" mobile layout, then one view per supported home layout, then a footer image. Taps on
 * rows, carousels and see-all links are tracked and routed to launchScreen, and onDestroyView
 * detaches listeners and drops view references.
 */
package com.calnero.videocon.d2h.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.calnero.videocon.d2h.FileAssistantCallback;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.adapter.CarouselAdapter;
import com.calnero.videocon.d2h.adapter.CatalogAdapter;
import com.calnero.videocon.d2h.adapter.HomeItemAdapter;
import com.calnero.videocon.d2h.app.CJRJarvisApplication;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.fragment.BaseRechargeFragment2;
import com.calnero.videocon.d2h.fragment.MobileRechargeFragment;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CJRHorizontalListView;
import com.calnero.videocon.d2h.utils.FileReadWriteTask;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;
import com.calnero.videocon.d2h.widget.CirclePageIndicator;
import com.calnero.videocon.d2h.widget.CustomScrollView;
import com.calnero.videocon.d2h.widget.ExpandableHeightListView;
import com.calnero.videocon.d2h.widget.TabPageIndicator;

import java.util.ArrayList;

import net.calnero.paytm.common.cache.FileCache;
import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRCatalogItem;
import net.calnero.paytm.common.entity.shopping.CJRHomePage;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;
import net.calnero.paytm.common.entity.shopping.CJRHomePageLayout;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

public class HomeFragment extends BaseDataFragment implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
		CarouselAdapter.CarouselClickListener, BaseRechargeFragment2.FragmentHost,
		TabPageIndicator.OnTabSelectListener {

	private View rootView;
	/**
	 * Category whose URL onRefreshData loads. It is set from the "bundle_extra_category_item"
	 * argument in onCreate and replaced by onItemSelected; while it is null, no request is sent.
	 */
	private CJRCatalogItem catalogItem;
	/**
	 * Page being shown. Each received page replaces it, every render method reads it, and
	 * onDestroyView clears it.
	 */
	private CJRHomePage homePage;
	private LayoutInflater layoutInflater;
	private LinearLayout layoutContainer;
	private ViewPager bannerPager;
	private CarouselAdapter bannerAdapter;
	private CJRHomePageLayout selectedLayout;
	private String categoryName;
	private Resources resources;
	/**
	 * Base size unit from AppUtils.getGridUnit, recomputed on each renderLayoutList call; the row,
	 * carousel and catalog builders size and pad their views in multiples of it.
	 */
	private int gridUnit;
	/**
	 * Half of gridUnit by integer division, so a unit of 45 gives 22; used as side padding, banner
	 * bottom margin and row item spacing.
	 */
	private int gridMargin;
	private boolean layoutsRendered;
	private FrameLayout rechargeContainer;
	private MobileRechargeFragment rechargeFragment;
	private TextView titleView;
	private View separatorView;
	private View footerView;
	private CustomScrollView scrollView;
	private RelativeLayout rechargeSwipeLayout;
	private boolean cachedLoaded = false;
	/**
	 * Becomes true once the recharge child reports its height through onHeightRequested;
	 * addRechargeLayout returns early while it is true, so later renders do not embed a second
	 * recharge fragment.
	 */
	private boolean rechargeHeightSet = false;
	private TextView headerText;
	private boolean dataLoaded;
	private boolean autoRefresh = true;
	private int maxItems = 10;
	private NetworkImageView headerImage;
	private boolean isLoading = false;
	/**
	 * True once a received page has at least one home or mobile layout. onRefreshData returns
	 * without a request while it is set, and onRefresh and onItemSelected reset it to force a
	 * reload.
	 */
	private boolean hasLayouts = false;
	/**
	 * Set by onItemSelected; CachedHomeLoader keeps the cached home layouts only when this is
	 * true.
	 */
	private boolean fromCategory = false;
	private RelativeLayout progressLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing key or a null value leaves catalogItem null, and then onRefreshData never
		// builds a request.
		if (getArguments() != null) {
			if (getArguments().containsKey("bundle_extra_category_item")
					&& getArguments().getSerializable(
							"bundle_extra_category_item") != null) {
				catalogItem = (CJRCatalogItem) getArguments().getSerializable(
						"bundle_extra_category_item");
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (getActivity() == null) {
			return null;
		}

		rootView = inflater.inflate(R.layout.home_fragment, null);

		progressBar = ((ProgressBar) rootView
				.findViewById(R.id.page_item_loading_progressbar));

		progressBar.setVisibility(View.GONE);

		scrollView = (CustomScrollView) rootView
				.findViewById(R.id.scroll_home_container);

		layoutContainer = (LinearLayout) rootView
				.findViewById(R.id.lyt_container);

		rechargeSwipeLayout = (RelativeLayout) rootView
				.findViewById(R.id.img_swipe_for_recharge);

		progressLayout = (RelativeLayout) rootView
				.findViewById(R.id.lyt_progress_bar);

		progressLayout.setVisibility(View.GONE);

		resources = getResources();

		layoutInflater = getActivity().getLayoutInflater();

		homePage = ((CJRJarvisApplication) getActivity().getApplication())
				.getHomePage();

		// A page already held by the application renders at once; otherwise the cache loader fills
		// homePage in the background and renders when it finishes.
		if (homePage != null) {
			applyPlaceholderImage();
			renderLayouts();
		} else {
			// load the cached homepage
			CachedHomeLoader loader = new CachedHomeLoader();
			loader.execute();
		}

		return rootView;
	}

	/**
	 * Copies the page's placeholder image URL into its footer image URL so the footer shows that
	 * image; a null page or a null placeholder leaves the page unchanged.
	 */
	private void applyPlaceholderImage() {
		if (homePage != null) {
			if (homePage.getPlaceHolderImageUrl() != null) {
				homePage.setFooterImageUrl(homePage.getPlaceHolderImageUrl());
			}
		}
	}

	/**
	 * Used by onCreateView and the cache loader to draw whatever homePage currently holds.
	 */
	private void renderLayouts() {
		renderLayoutList();
		layoutsRendered = true;
	}

	/**
	 * Requests a fresh page for catalogItem. It does nothing once the fragment is gone, once a
	 * page with layouts has been loaded, or while catalogItem is null; an invalid URL shows an
	 * alert instead of sending anything.
	 */
	@Override
	public void onRefreshData() {

		if (getActivity() == null || isDetached()) {
			return;
		}

		if (hasLayouts) {
			return;
		}

		if (catalogItem != null) {
			String url = catalogItem.getURL();

			if (!URLUtil.isValidUrl(url)) {
				AppUtils.showAlert(getActivity(), "Invalid Url", "Url not supported");
				return;
			}

			// The URL is stored under "home_url" before the query parameters are appended, so the
			// preference holds the bare category URL.
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getActivity());

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("home_url", url);
			editor.commit();

			// The final URL is the category URL, then the default request parameters, then
			// "&device=android".
			url = new StringBuilder(url).append(
					RequestParams.getDefaultParams(getActivity(), true)).toString();
			url = new StringBuilder(url).append("&device=android").toString();

			categoryName = catalogItem.getName();

			// Offline, the request is built with this fragment as both listeners and handed to
			// retryRequestWhenOnline instead of being queued now.
			if (AppUtils.isNetworkAvailable(getActivity())) {

				buildRequest(url);
			} else {
				// no network: hand the request over to be retried later
				retryRequestWhenOnline(new PincodeCheckRequest(url, this,
						this, new CJRHomePage()));
			}
		}
	}

	/**
	 * Queues a PincodeCheckRequest on the default Volley queue. Its success listener handles the
	 * page inline in the same steps as onDataReceived and also publishes the page to the
	 * application. The error listener takes no action, so a failed request leaves the current
	 * views as they are.
	 */
	private void buildRequest(String url) {
		PincodeCheckRequest request = new PincodeCheckRequest(
				url,

				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						handleHomeResponse((IJRDataModel) response);
					}

					public void handleHomeResponse(IJRDataModel model) {

						// Null models, and responses that arrive after the fragment is detached or
						// while it is being removed, are dropped because the views may no longer
						// exist.
						if (model != null) {
							if (getActivity() == null || isDetached()
									|| isRemoving()) {
								return;
							}
							progressLayout.setVisibility(View.GONE);

							if (model instanceof CJRHomePage) {

								CJRHomePage homePage = (CJRHomePage) model;

								// An error message only raises an alert; the page is still stored
								// and rendered below.
								if (homePage.getErrorMsg() != null) {
									AppUtils.showAlert(
											getActivity(),
											getResources()
													.getString(
															R.string.network_error_heading),
											getResources()
													.getString(
															R.string.network_error_message));

								}

								HomeFragment.this.homePage = (CJRHomePage) model;
								// When both layout lists are empty, hasLayouts stays false, so the
								// next onRefreshData sends another request.
								if ((HomeFragment.this.homePage
										.getHomePageLayoutList().size() > 0)
										|| (HomeFragment.this.homePage
												.getMobileLayoutList().size() > 0)) {
									hasLayouts = true;
								}
								// Publishing the page lets a later onCreateView render it without
								// the cache. It also makes onDestroyView skip clearing its lists,
								// because that method compares homePage with the application's
								// page.
								if (HomeFragment.this.homePage != null) {
									((CJRJarvisApplication) getActivity()
											.getApplication())
											.setHomePage(HomeFragment.this.homePage);
								}

								dataLoaded = true;

								// Writes the new page under "homepage_layout", the name
								// CachedHomeLoader reads; both callbacks are empty because nothing
								// is read back here.
								FileReadWriteTask fileAssistant = new FileReadWriteTask(
										getActivity(),
										new FileAssistantCallback() {

											@Override
											public void onDataLoaded(
													IJRDataModel model,
													String path) {
											}

											@Override
											public void onFileHeader(
													String header) {

											}
										}, 112,
										HomeFragment.this.homePage,
										"homepage_layout");

								fileAssistant.execute();

								// Render exceptions are caught and printed so a malformed layout
								// model does not escape the Volley callback.
								try {
									renderLayoutList();
								} catch (Exception e) {

									e.printStackTrace();

								}

								return;

							}
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, new CJRHomePage());

		RequestQueue requestQueue = RequestQueues
				.getDefaultQueue(getActivity().getApplicationContext());
		requestQueue.add(request);

	}

	@Override
	public void onDataLoaded(IJRDataModel model, String path) {

	}

	@Override
	public void onEditViewClick(View view) {

	}

	/**
	 * Swipe-to-refresh clears hasLayouts first; otherwise onRefreshData would return before
	 * sending a request.
	 */
	@Override
	public void onRefresh() {
		hasLayouts = false;
		onRefreshData();
	}

	@Override
	public void refreshContent() {

	}

	/**
	 * When no view has focus, getCurrentFocus returns null. The resulting NullPointerException is
	 * caught and printed, and the keyboard is left as it is.
	 */
	public void hideKeyboard() {
		if (getActivity() != null) {
			try {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}

		}
	}

	/**
	 * Handles taps from both list kinds that renderLayoutList installs with this fragment as
	 * listener: horizontal product strips and vertical catalog lists.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long arg3) {
		if (adapterView instanceof CJRHorizontalListView) {
			CJRHorizontalListView listView = (CJRHorizontalListView) adapterView;
			CJRHomePageItem item = (CJRHomePageItem) listView
					.getItemAtPosition(position);

			trackProductClick(item);

			String itemType = item.getURLType();

			// Only items whose URL type equals "product", ignoring case, receive the sibling list
			// of their "row" layout from the page; every other type gets null.
			launchScreen(itemType, item, null, position,
					itemType.equalsIgnoreCase("product") ? homePage
							.getParentListForItem("row", item) : null, false,
					"homepage");

		}

		// Catalog list taps launch the item by its own URL type at the tapped position, without a
		// parent list.
		if (adapterView instanceof ExpandableHeightListView) {
			ExpandableHeightListView listView = (ExpandableHeightListView) adapterView;
			CJRHomePageItem item = (CJRHomePageItem) listView
					.getItemAtPosition(position);
			CJRCatalogItem catalogItem = new CJRCatalogItem();
			catalogItem.setName(item.getName());
			catalogItem.setUrl(item.getURL());
			catalogItem.setImageIconUrl(item.getImageUrl());
			catalogItem.setURLType(item.getURLType());
			catalogItem.setImageData(item.getURL());
			catalogItem.setBrand(item.getBrand());
			launchScreen(item.getURLType(), item, null, position, null, false,
					"homepage");
		}

	}

	/**
	 * Sends a generic product-image event first. When the item has a parent section, it also sends
	 * a section event named "Home" plus the section, so "Trending" gives "HomeTrending". A
	 * matching section name, compared ignoring case, adds one of five fixed events; unknown names
	 * add nothing more.
	 */
	private void trackProductClick(CJRHomePageItem item) {
		if (item == null) {
			return;
		}

		ApsalarTracker.trackEventWithArgs("EventClickHomepageProductImage", 1,
				"ProductId", item.getItemID());

		String parentItem = item.getParentItem();

		if (parentItem == null) {
			return;
		}

		String section = "Home" + parentItem;

		ApsalarTracker.trackEventWithArgs(section, 2, "ProductId",
				item.getItemID(), "ProductName", item.getName());

		if (parentItem.equalsIgnoreCase("FEATURED")) {
			ApsalarTracker.trackEventWithArgs(
					"EventClickHomePageProductFeatured", 1, "ProductId",
					item.getItemID());
		} else if (parentItem.equalsIgnoreCase("Collection")) {
			ApsalarTracker.trackEventWithArgs(
					"EventClickHomePageProductCollections", 1, "ProductId",
					item.getItemID());
		} else if (parentItem.equalsIgnoreCase("Trending")) {
			ApsalarTracker.trackEventWithArgs(
					"EventClickHomePageProductTrending", 1, "ProductId",
					item.getItemID());
		} else if (parentItem.equalsIgnoreCase("Best Sellers")) {
			ApsalarTracker.trackEventWithArgs(
					"EventClickHomePageProductBestSellers", 1, "ProductId",
					item.getItemID());
		} else if (parentItem.equalsIgnoreCase("Best Bargains")) {
			ApsalarTracker
					.trackEventWithArgs("EventClickHomePageProductBestBargains", 1, 
							"ProductId", item.getItemID());
		}

	}

	/**
	 * Banner and carousel taps are tracked as showcase clicks and launched with categoryName at
	 * position 0; models that are not CJRHomePageItem are ignored.
	 */
	@Override
	public void onCarouselItemClick(IJRDataModel model) {
		if (model instanceof CJRHomePageItem) {
			CJRHomePageItem item = (CJRHomePageItem) model;
			trackShowcaseClick(item);
			launchScreen(item.getURLType(), model, categoryName, 0, null,
					false, "homepage");
		}
	}

	private void trackShowcaseClick(CJRHomePageItem item) {
		if (getActivity() == null || isDetached()) {
			return;
		}

		// Items with no ID produce no events, and neither does a detached fragment.
		if (item == null || item.getItemID() == null) {
			return;
		}

		ApsalarTracker.trackEventWithArgs("EventClickShowcaseHomeProductImage",
				1, "BannerId", item.getItemID());

		ApsalarTracker.trackEventWithArgs("HomeShowcase", 2, "BannerId",
				item.getItemID(), "ProductName", item.getName());

	}

	/**
	 * Handles a page delivered through the fragment's own data callback. The steps match the
	 * inline handler in buildRequest, except that this path calls the base class and does not
	 * publish the page to the application. onDestroyView therefore clears this page's lists unless
	 * the application holds the same instance.
	 */
	@Override
	public void onDataReceived(IJRDataModel model) {

		if (model != null) {
			if (getActivity() == null || isDetached() || isRemoving()) {
				return;
			}

			progressLayout.setVisibility(View.GONE);

			super.onDataReceived(model);

			if (model instanceof CJRHomePage) {

				CJRHomePage homePage = (CJRHomePage) model;

				if (homePage.getErrorMsg() != null) {
					AppUtils.showAlert(
							getActivity(),
							getResources().getString(
									R.string.network_error_heading),
							getResources().getString(
									R.string.network_error_message));

				}
				
				this.homePage = null;
				this.homePage = (CJRHomePage) model;
				if ((HomeFragment.this.homePage.getHomePageLayoutList().size() > 0)
						|| (HomeFragment.this.homePage.getMobileLayoutList()
								.size() > 0)) {
					hasLayouts = true;
				}
				dataLoaded = true;

				FileReadWriteTask fileAssistant = new FileReadWriteTask(
						getActivity(), new FileAssistantCallback() {

							@Override
							public void onDataLoaded(IJRDataModel model,
									String path) {

							}

							@Override
							public void onFileHeader(String header) {

							}
						}, 112, this.homePage,
						"homepage_layout");

				fileAssistant.execute();

				renderLayoutList();

				return;

			}

		}

	}

	/**
	 * Rebuilds layoutContainer from scratch, so calling it again replaces views instead of
	 * appending. It needs homePage to be non-null.
	 */
	private void renderLayoutList() {

		if (getActivity() == null || isDetached() || isRemoving()) {
			return;
		}

		if (layoutContainer.getChildCount() > 0) {
			layoutContainer.removeAllViews();
		}

		// Grid sizes are recomputed before any view is built, because every add method below reads
		// gridUnit and gridMargin.
		gridUnit = AppUtils.getGridUnit(getActivity());
		gridMargin = gridUnit / 2;

		int layoutCounter = 0;

		// The page is written to the cache on every render, including renders of a page that
		// itself came from the cache.
		saveHomePage(homePage, "homepage_layout");
		

		// find the mobile layout
		ArrayList<CJRHomePageLayout> mobileLayouts = homePage
				.getMobileLayoutList();

		// Every "tabs" mobile layout with items goes to addRechargeLayout, which embeds a recharge
		// fragment for that layout's first item.
		if (mobileLayouts.size() > 0) {
			for (CJRHomePageLayout layout : mobileLayouts) {
				if (layout.getLayout().equalsIgnoreCase("tabs")) {
					if (layout.getHomePageItemList().size() > 0) {
						addRechargeLayout(layout);
					}
				}
			}
		}

		// now come back to home page layout list

		ArrayList<CJRHomePageLayout> layouts = homePage.getHomePageLayoutList();

		layoutContainer.setVisibility(View.VISIBLE);

		int layoutCount;

		// A layout count that cannot be read becomes -1, meaning no limit. A count of 0 drops all
		// home layouts, and a positive count stops the loop once that many layouts have been
		// counted.
		try {
			layoutCount = server.getLayoutCount();
		} catch (Exception ex) {
			layoutCount = -1;
		}


		if (layouts != null && layouts.size() > 0) {

			if (layoutCount == 0) {
				layouts.clear();
			}

			// With a count of 2 and layouts row, html, carousel_1, row, each with items, the first
			// row counts 1. The html layout is skipped without counting, carousel_1 counts 2 and
			// the loop breaks, so the last row is not shown. Unknown layout names add no view and
			// are not counted.
			for (CJRHomePageLayout layout : layouts) {
				if (layout.getLayout().equalsIgnoreCase("row")
						&& layout.getHomePageItemList().size() > 0) {
					layoutCounter++;
					addHorizontalRowLayout(layout);
				} else if ((layout.getLayout().equalsIgnoreCase("carousel_1") || layout
						.getLayout().equalsIgnoreCase("carousel-1"))
						&& layout.getHomePageItemList().size() > 0) {
					layoutCounter++;
					addBannerLayout(layout);
				} else if ((layout.getLayout().equalsIgnoreCase("carousel_2") || layout
						.getLayout().equalsIgnoreCase("carousel-2"))
						&& layout.getHomePageItemList().size() > 0) {
					layoutCounter++;
					addSmallCarouselLayout(layout);
				} else if (layout.getLayout().equalsIgnoreCase("html")
						|| layout.getLayout().equalsIgnoreCase("catalog")) {
					// html and catalog layouts are not rendered here
				} else if (layout.getLayout().equalsIgnoreCase("textlinks")) {

					// A textlinks layout is always added, even when empty, but only counts toward
					// the limit when it has items.
					if (layout.getHomePageItemList().size() > 0) {
						layoutCounter++;
					}

					addCatalogLayout(layout);
				}

				if (layoutCount > -1 && layoutCounter >= layoutCount) {
					break;
				}
			}

		}

		// The footer is added after the loop so it sits below every layout.
		addFooterImage();

		layoutsRendered = true;

	}

	/**
	 * Starts a FileReadWriteTask that writes the model under the given cache name; the callbacks
	 * are empty, so completion and failure are not reported here.
	 */
	private void saveHomePage(CJRHomePage homepage, String path) {
		FileReadWriteTask fileAssistant = new FileReadWriteTask(getActivity(),
				new FileAssistantCallback() {

					@Override
					public void onDataLoaded(IJRDataModel model, String path) {

					}

					@Override
					public void onFileHeader(String header) {

					}
				}, 112, homepage, path);

		fileAssistant.execute();
	}

	/**
	 * Adds a paging banner for a carousel_1 layout. bannerPager and bannerAdapter keep only the
	 * most recent banner when a page has several such layouts.
	 */
	private void addBannerLayout(CJRHomePageLayout layout) {

		if (getActivity() == null || isDetached()) {
			return;
		}

		LinearLayout layoutContainer = new LinearLayout(getActivity());
		View view = layoutInflater.inflate(R.layout.view_pager_layout, null);
		bannerPager = (ViewPager) view.findViewById(R.id.image_pager);
		bannerAdapter = new CarouselAdapter(this.getActivity(),
				layout.getHomePageItemList(), bannerPager);

		bannerAdapter.setCarouselClickListener(this);
		bannerPager.setAdapter(bannerAdapter);
		// The offscreen limit equals the page count, so every banner page stays created at once.
		bannerPager.setOffscreenPageLimit(bannerAdapter.getCount());

		// The pager is 16 grid units wide and 8.5 high; a unit of 40 gives 640 by 340 pixels, with
		// the height truncated to an int.
		int height = AppUtils.getGridUnit(getActivity());
		ViewGroup.LayoutParams paramsl = bannerPager.getLayoutParams();
		paramsl.height = (int) (height * 8.5);
		paramsl.width = height * 16;

		CirclePageIndicator indicator = (CirclePageIndicator) view
				.findViewById(R.id.page_indicator);
		indicator.setViewPager(bannerPager);

		// A carousel with fewer than two items hides its dot indicator.
		if (layout.getHomePageItemList().size() < 2) {
			indicator.setVisibility(View.GONE);
		}

		layoutContainer.addView(view, paramsl);
		layoutContainer.setPadding(0, gridMargin + 5, 0, 0);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		params.bottomMargin = gridMargin;
		this.layoutContainer.addView(layoutContainer);

		// During a drag, the pager stops the outer scroll view from intercepting the gesture;
		// returning false leaves the event to the pager's own handling.
		bannerPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of
				// child view
				if (event.getAction() == MotionEvent.ACTION_MOVE
						&& scrollView != null) {
					scrollView.requestDisallowInterceptTouchEvent(true);

				}
				return false;
			}
		});
	}

	/**
	 * Adds a titled horizontal strip for a carousel_2 layout. With a see-all URL, both the link
	 * and the title open the layout as a grid, but only the link tap is tracked.
	 */
	private void addSmallCarouselLayout(final CJRHomePageLayout layout) {

		if (getActivity() == null || isDetached()) {
			return;
		}

		String headerImage = layout.getHeaderImage();

		View view = null;
		LinearLayout container = new LinearLayout(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		view = layoutInflater.inflate(R.layout.small_carousel_layout, null);
		TextView titleView = (TextView) view.findViewById(R.id.txt_row_title);
		final String itemName = layout.getName();
		titleView.setText(itemName);

		AppUtils.applyFont(getActivity(), titleView, Typeface.NORMAL);

		if (layout.getSeeAllUrl() != null) {
			TextView seeAll = (TextView) view.findViewById(R.id.txt_see_all);
			seeAll.setVisibility(View.VISIBLE);

			AppUtils.applyFont(getActivity(), seeAll, Typeface.NORMAL);

			seeAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					trackRechargeEvent(itemName);
					launchScreen("grid", layout, categoryName, 0, null, false,
							"homepage");

				}
			});

			titleView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					launchScreen("grid", layout, categoryName, 0, null, false,
							"homepage");
				}
			});

		}

		CJRHorizontalListView listView = (CJRHorizontalListView) view
				.findViewById(R.id.row_product_list);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView
				.getLayoutParams();
		// Strip height is 4.5 grid units and item spacing a third of one; a unit of 40 gives 180
		// and 13 pixels after integer truncation.
		params.height = (int) (gridUnit * 4.5);
		listView.setDividerWidth(gridUnit / 3);
		HomeItemAdapter adapter = new HomeItemAdapter(this.getActivity(),
				layout.getHomePageItemList(), layout.getLayout(), itemName);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// left and right padding for view.
		view.setPadding(gridMargin, 0, gridMargin, 0);

		this.layoutContainer.addView(view);

	}

	/**
	 * Adds a centred title over a fully expanded vertical list of the layout's items, wrapped in a
	 * container padded by gridMargin at the sides and one grid unit on top.
	 */
	private void addCatalogLayout(CJRHomePageLayout layout) {

		if (getActivity() == null || isDetached()) {
			return;
		}

		LinearLayout container = new LinearLayout(getActivity());
		container.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		View view = layoutInflater.inflate(R.layout.home_catalog_layout, null);
		TextView titleView = (TextView) view.findViewById(R.id.home_catalog_title);

		titleView.setText(layout.getName());

		AppUtils.applyFont(getActivity(), titleView, Typeface.NORMAL);

		titleView.setGravity(Gravity.CENTER_HORIZONTAL);


		ExpandableHeightListView listView = (ExpandableHeightListView) view
				.findViewById(R.id.home_catalog_list);
		CatalogAdapter adapter = new CatalogAdapter(getActivity(),
				R.layout.home_list_item, layout.getHomePageItemList());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setExpanded(true);

		LayoutInflater inflater = layoutInflater;
		View vertSeperator = inflater.inflate(R.layout.separator_vertical_gray,
				null);
		View separator = vertSeperator.findViewById(R.id.separator);
		ViewGroup.LayoutParams sepParams = separator.getLayoutParams();
		sepParams.height = AppUtils.dpToPx(1, getActivity());

		container.addView(view, layoutParams);

		// left and right padding of layout
		container.setPadding(gridMargin, gridUnit, gridMargin, 0);

		this.layoutContainer.addView(container);

	}

	/**
	 * Appends the footer only when the page has a footer image URL; the image loads through the
	 * shared Volley image loader from ImageLoaderHolder.
	 */
	private void addFooterImage() {
		if (homePage == null) {
			return;
		}

		if (getActivity() == null || isDetached()) {
			return;
		}

		if (homePage.getFooterImage() != null) {

			View view = layoutInflater.inflate(R.layout.lyt_footer_image, null);
			NetworkImageView imageView = (NetworkImageView) view
					.findViewById(R.id.img_footer_image);

			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imageView
					.getLayoutParams();
			param.topMargin = AppUtils.dpToPx(20, getActivity());
			LinearLayout container = new LinearLayout(getActivity());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

			final String imageUrl = homePage.getFooterImage();

			container.addView(view, layoutParams);

			layoutContainer.addView(container);

			int width = AppUtils.getScreenWidth(getActivity()) - gridUnit;

			imageView.setImageUrl(imageUrl,
					ImageLoaderHolder.INSTANCE.getImageLoader());
		}

	}

	/**
	 * Builds a "row" layout the same way as addSmallCarouselLayout, but taller. It is 8.3 grid
	 * units high, with gaps of gridMargin / 2, so a unit of 40 gives 332 and 10 pixels.
	 */
	private void addHorizontalRowLayout(final CJRHomePageLayout layout) {

		if (getActivity() == null || isDetached()) {
			return;
		}

		String headerImage = layout.getHeaderImage();

		View view = null;
		LinearLayout container = new LinearLayout(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		view = layoutInflater.inflate(R.layout.horizontal_row_layout, null);

		TextView titleView = (TextView) view
				.findViewById(R.id.txt_row_title);
		final String itemName = layout.getName();
		titleView.setText(itemName);
		AppUtils.applyFont(getActivity(), titleView, Typeface.NORMAL);

		if (layout.getSeeAllUrl() != null) {
			TextView seeAll = (TextView) view
					.findViewById(R.id.txt_see_all);
			seeAll.setVisibility(View.VISIBLE);

			AppUtils.applyFont(
					getActivity().getApplicationContext(), seeAll,
					Typeface.NORMAL);

			seeAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					trackRechargeEvent(itemName);
					launchScreen("grid", layout, categoryName, 0, null,
							false, "homepage");

				}
			});

			titleView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					launchScreen("grid", layout, categoryName, 0, null,
							false, "homepage");

				}
			});
		}

		CJRHorizontalListView listView = (CJRHorizontalListView) view
				.findViewById(R.id.row_product_list);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView
				.getLayoutParams();
		params.height = (int) (gridUnit * 8.3);
		listView.setDividerWidth(gridMargin / 2);
		HomeItemAdapter adapter = new HomeItemAdapter(this.getActivity(),
				layout.getHomePageItemList(), layout.getLayout(), itemName);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// left and right padding for view.
		view.setPadding(gridMargin, 0, gridMargin, 0);

		this.layoutContainer.addView(view);

	}

	/**
	 * Records see-all taps as a shared event and as one named "HomeSeeAll" plus the section name,
	 * for example "HomeSeeAllTrending".
	 */
	private void trackRechargeEvent(String itemName) {
		ApsalarTracker.trackEvent("EventClickAllSectionSeeAll", 1);

		// label built from the section name
		ApsalarTracker.trackEvent("HomeSeeAll" + itemName, 2);

	}

	/**
	 * Embeds a MobileRechargeFragment for the first item of a tabs layout; renderLayoutList only
	 * calls it when that list is non-empty. Only the URL type, URL, label and related categories
	 * are copied into the item passed to the child.
	 */
	private void addRechargeLayout(CJRHomePageLayout layout) {


		// Once the recharge child has reported its height, later renders skip adding it again.
		if( rechargeHeightSet){
			return;
		}



		rechargeContainer = (FrameLayout) rootView
				.findViewById(R.id.recharge_fragment_container);

		ArrayList<CJRHomePageItem> modifiedList = new ArrayList<CJRHomePageItem>();

		CJRHomePageItem item = layout.getHomePageItemList().get(0);

		CJRHomePageItem copyItem = new CJRHomePageItem();
		copyItem.setUrlType(item.getURLType());
		copyItem.setUrl(item.getURL());
		copyItem.setLabel(item.getLabel());
		copyItem.setRelatedCategories(item.getRelatedCategories());

		modifiedList.add(copyItem);

		Bundle bundle = new Bundle();

		bundle.putString("Type", item.getURLType());
		bundle.putString("url", item.getURL());
		bundle.putBoolean("mobile_layout_in_home_screen", true);
		// passing only one at a time

		bundle.putSerializable("recharge_item", copyItem);

		// passing frequent orders
		bundle.putSerializable("frequent_orders", frequentOrders);

		rechargeFragment = new MobileRechargeFragment();
		rechargeFragment.setArguments(bundle);


		// The tag "Recharge_Fragment_Tag" is how onResultReceived, resumeRecharge,
		// setItemsClickable and onSetupComplete find this child later.
		getChildFragmentManager()
				.beginTransaction()
				.add(R.id.recharge_fragment_container, rechargeFragment,
						"Recharge_Fragment_Tag").commit();


	}

	/**
	 * Works on the rechargeFragment field rather than the tagged lookup, so it acts on the last
	 * recharge fragment this fragment created, if any.
	 */
	public void refreshRecharge() {

		if (rechargeFragment != null) {
			rechargeFragment.refreshLayoutHeight();
			rechargeFragment.clearFrequentAdapter();

		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Callback from the recharge child. It sets the container to the requested pixel height and
	 * redraws the surrounding views. It returns early if any view is gone or the activity is
	 * finishing.
	 */
	@Override
	public void onHeightRequested(final int height, boolean forceInvalidate) {

		if (getActivity() == null || rechargeContainer == null
				|| layoutContainer == null || scrollView == null) {
			return;
		}

		if (getActivity().isFinishing()) {
			return;
		}

		if (rechargeContainer.getLayoutParams() != null) {
			rechargeContainer.getLayoutParams().height = height;
		}

		layoutContainer.invalidate();
		scrollView.invalidate();

		// Marking the height as set stops addRechargeLayout from embedding another child on later
		// renders.
		rechargeHeightSet = true;

		progressLayout.setVisibility(View.GONE);

	}

	/**
	 * Tears down in order: child listeners and adapters, then the page lists, then the recharge
	 * fragment and view references, and only then the superclass.
	 */
	@Override
	public void onDestroyView() {

		if (layoutContainer != null) {
			// Only direct children of layoutContainer are checked. Their click listeners are
			// removed and their adapters emptied before the views themselves are dropped.
			if (layoutContainer.getChildCount() > 0) {
				
				int count = layoutContainer.getChildCount();
				
				for( int i =0; i < count; i++){
					View child = layoutContainer.getChildAt(i);
					
					if( child instanceof CJRHorizontalListView){
						CJRHorizontalListView listView = (CJRHorizontalListView) child;
						listView.setOnItemClickListener(null);
						
						HomeItemAdapter adapter = (HomeItemAdapter) listView.getAdapter();
						if( adapter != null) {
							adapter.clearItems();
						}
					}
					
					
					if( child instanceof TextView){
						child.setOnClickListener(null);
						child.removeCallbacks(null);
					}
					
					if( child instanceof ImageView){
						child.removeCallbacks(null);
					}
					
					if( child instanceof ViewPager){
						ViewPager pager = (ViewPager) child;
						PagerAdapter adapter  = pager.getAdapter();
						if( adapter != null && adapter instanceof CarouselAdapter){
							CarouselAdapter cadapter = (CarouselAdapter) adapter;
							cadapter.setCarouselClickListener(null);
							cadapter.clearItems();
						}
						
					}
				}

				layoutContainer.removeAllViews();
			}

		}

		// The lists are cleared in place, unless the application holds this page: it renders the
		// next view.
		if (homePage != null && homePage != ((CJRJarvisApplication) getActivity().getApplication()).getHomePage()) {
			ArrayList<CJRHomePageLayout> array = homePage
					.getHomePageLayoutList();
			for (CJRHomePageLayout layout : array) {
				layout.getHomePageItemList().clear();
			}

			array.clear();

			ArrayList<CJRHomePageLayout> mArray = homePage.getMobileLayoutList();
			for (CJRHomePageLayout layout : mArray) {
				layout.getHomePageItemList().clear();
			}

			mArray.clear();
			
			homePage = null;
			
		}

		// The recharge child's view and destroy callbacks are invoked directly before the
		// references below are cleared.
		if (rechargeFragment != null) {
			rechargeFragment.onDestroyView();
			rechargeFragment.onDestroy();
		}

		if( bannerPager != null){
			bannerPager.removeAllViews();
			bannerPager = null;
		}

		if( scrollView != null){
			scrollView.removeAllViews();
			scrollView = null;
		}

		if( rechargeContainer != null){
			rechargeContainer.removeAllViews();
			rechargeContainer = null;
		}

		// With homePage cleared, a recreated view takes its page from the application or the cache
		// again.
		homePage = null;
		layoutInflater = null;

		selectedLayout = null;
		titleView = null;
		separatorView = null;
		footerView = null;
		rechargeSwipeLayout = null;
		headerText = null;
		headerImage = null;
		progressLayout = null;
		layoutContainer = null;



		super.onDestroyView();
	}

	@Override
	public void attachFragment(Fragment fragment) {
	}

	/**
	 * Switching category resets hasLayouts so onRefreshData requests the new URL, and sets
	 * fromCategory so a later cache load keeps its home layouts.
	 */
	@Override
	public void onItemSelected(CJRItem item) {
		hasLayouts = false;
		fromCategory = true;
		catalogItem = (CJRCatalogItem) item;
		onRefreshData();

		// keep the selected item in the fragment arguments
		saveCategoryArgs(item);

	}

	/**
	 * Writing the item back into the arguments makes onCreate pick the same category if the
	 * fragment is created again. It also sets EXTRA_IS_CATALOG_UPDATED; with no arguments bundle,
	 * nothing is saved.
	 */
	private void saveCategoryArgs(CJRItem item) {

		Bundle data = getArguments();
		if (data != null) {
			data.putSerializable("bundle_extra_category_item",
					(CJRCatalogItem) item);
			data.putBoolean("EXTRA_IS_CATALOG_UPDATED", true);
		}
	}

	/**
	 * Forward activity results to mobile recharge,
	 */
	@Override
	public void onResultReceived(int requestCode, Intent data) {
		super.onResultReceived(requestCode, data);
		// The child is found by tag, so nothing is forwarded when no tabs layout was rendered.
		BaseRechargeFragment2 fragment = (BaseRechargeFragment2) getChildFragmentManager()
				.findFragmentByTag("Recharge_Fragment_Tag");

		if (fragment != null) {
			fragment.handleActivityResult(requestCode, data);
		}
	}

	/**
	 * Empties the recharge child's frequent-orders adapter when the child exists.
	 */
	public void resumeRecharge() {
		BaseRechargeFragment2 fragment = (BaseRechargeFragment2) getChildFragmentManager()
				.findFragmentByTag("Recharge_Fragment_Tag");

		if (fragment != null) {
			fragment.clearFrequentAdapter();
		}

	}

	/**
	 * After the base class applies clickability, the same flag is passed to the recharge child's
	 * operator controls.
	 */
	@Override
	public void setItemsClickable(boolean clickable) {
		super.setItemsClickable(clickable);
		BaseRechargeFragment2 fragment = (BaseRechargeFragment2) getChildFragmentManager()
				.findFragmentByTag("Recharge_Fragment_Tag");
		if (fragment != null) {
			fragment.setOperatorClickable(clickable);
		}

	}

	/**
	 * After setup completes, the recharge child's entered amount is cleared.
	 */
	@Override
	public void onSetupComplete() {
		super.onSetupComplete();
		BaseRechargeFragment2 fragment = (BaseRechargeFragment2) getChildFragmentManager()
				.findFragmentByTag("Recharge_Fragment_Tag");

		if (fragment != null) {
			fragment.clearAmount();
		}

	}

	public void onRechargeViewReady() {
	}

	/**
	 * Loads the cached page on a background thread and renders it on the main thread in
	 * onPostExecute.
	 */
	private class CachedHomeLoader extends AsyncTask<Void, Void, CJRHomePage> {

		@Override
		protected CJRHomePage doInBackground(Void... params) {
			return loadCachedHome(params);

		}

		@Override
		protected void onPostExecute(CJRHomePage result) {
			onCachedHomeLoaded(result);
		}

		protected CJRHomePage loadCachedHome(Void... params) {

			if (getActivity() == null) {
				return null;
			}

			// Runs on the background thread and writes the homePage field directly, reading the
			// model that the network handlers and renderLayoutList save under "homepage_layout".
			homePage = (CJRHomePage) FileCache.loadModel(getActivity(),
					"homepage_layout");

			// Without a selected category, the cached home layouts are dropped, so only the mobile
			// layouts, and with them the recharge block, render from the cache. The placeholder
			// image then replaces the footer image, as in applyPlaceholderImage.
			if (homePage != null) {

				// drop the cached layouts unless a category was selected
				if( !fromCategory){
					if( homePage.getHomePageLayoutList() != null){
						homePage.getHomePageLayoutList().clear();
					}

					
				}

				if (homePage.getPlaceHolderImageUrl() != null) {
					homePage.setFooterImageUrl(homePage
							.getPlaceHolderImageUrl());
				}
			}

			return homePage;
		}

		/**
		 * renderLayouts draws the homePage field written in the background; the _homePage argument
		 * only decides whether it runs.
		 */
		protected void onCachedHomeLoaded(CJRHomePage _homePage) {

			if (getActivity() == null || _homePage == null) {
				return;
			}

			renderLayouts();

		}
	}
}
