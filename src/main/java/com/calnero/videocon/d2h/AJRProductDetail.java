/*
 * Shows one product, or a swipeable run of products, as pages of ProductDetailFragment, and adds
 * the shown product to the shopping cart. onCreate builds the product URL from the intent extras
 * and setupPager picks the page count, then fetchProductAt sends a PincodeCheckRequest whose
 * answer comes back through onDataModelResponse or onErrorResponse. Each loaded product is cached
 * by pager position until its page is destroyed. currentUrl is shared by the page fetches and the
 * filter callbacks, which replace it before refetching. Adding to the cart first fetches or
 * creates a cart when no cart id is stored, and only then posts the item.
 */
package com.calnero.videocon.d2h;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.adapter.ProductImagePagerAdapter;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.fragment.ProductDetailFragment;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.widget.SmartViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.calnero.paytm.common.entity.CJRFilterItem;
import net.calnero.paytm.common.entity.CJRFilterValue;
import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.CJRSelectedFilter;
import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRCatalog;
import net.calnero.paytm.common.entity.shopping.CJRDetailProduct;
import net.calnero.paytm.common.entity.shopping.CJRGridProduct;
import net.calnero.paytm.common.entity.shopping.CJRShoppingCart;
import net.calnero.paytm.common.http.CartAddRequest;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

import org.json.JSONObject;

/**
 * Activity host for the product pages; it also answers the image pager's tap and zoom callbacks
 * and the filter callbacks raised from the product fragments.
 */
public class AJRProductDetail extends BaseActivity implements View.OnClickListener,
        ProductImagePagerAdapter.ImagePagerHost, ProductImagePagerAdapter.OnImageTapListener,
        ProductImagePagerAdapter.OnZoomChangeListener, ProductNavigationListener, SlideMenuHelper.Refreshable,
        FilterListener {

    private String logTag = AJRProductDetail.class.getName();
    private ArrayList<? extends CJRItem> productList = new ArrayList<CJRItem>();
    /**
     * Loaded products keyed by pager position. onPageSelected reads it to skip refetching, and
     * destroyItem drops the entry when its page goes away.
     */
    private HashMap<Integer, CJRDetailProduct> productCache = new HashMap<Integer, CJRDetailProduct>();
    private int initialPosition;
    /**
     * Position to load on the first fetch, used once by fetchProductAt and then reset to 0.
     */
    private int pendingPosition = 0;
    private String ancestorId;
    private SmartViewPager productPager;
    private ProductPagerAdapter pagerAdapter;
    /**
     * Pager position to fragment tag. It is created by the adapter constructor and filled in
     * instantiateItem, so getFragmentAt can find live fragments.
     */
    private HashMap<Integer, String> fragmentTags;
    private String currentUrl;
    private String origin;
    /**
     * Sizes the filterKeys and touch-start arrays below.
     */
    final int pageCount = 2;
    private CJRItem homeData;
    int maxItems = 30;
    boolean isFetching = false;
    String[] filterKeys = new String[pageCount];
    float touchStartX[] = new float[pageCount];
    float touchStartY[] = new float[pageCount];
    private String resolutionParams;
    private String cartUrl;
    private View progressBar;
    /**
     * The product or cart URL before the resolution and common params are appended; passed back in
     * the bundle for auth-error handling.
     */
    private String cartItemUrl;
    private View noCartDataView;
    private CJRDetailProduct productDetail;
    boolean isFilterApplied = false;

    /**
     * The layout is inflated into the base activity's content frame, and the action bar is
     * overlaid and transparent so the product images show beneath it.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        contentFrame.addView(getLayoutInflater().inflate(R.layout.product_detail_new, null));

        setActionBarOverlay(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setHomeIconVisible(false);
        setTitleVisible(false);
        // A title of spaces rather than an empty one, with the title itself hidden just above.
        setTitle("                  ");

        // With a 1080x1920 screen this gives "resolution=1080x1920&quality=high", which
        // appendQueryParams and the filter fetch path add to product URLs.
        resolutionParams = "resolution=" + AppUtils.getScreenWidth(this) + "x" + AppUtils.getScreenHeight(this)
                + "&quality=high";

        // The incoming list is filtered in place: every item whose URL type is not "product",
        // ignoring case, is removed, so pager positions count only products.
        if (getIntent().getSerializableExtra("extra_intent_item_list") != null) {
            ArrayList<? extends CJRItem> ProductList = (ArrayList<? extends CJRItem>) getIntent().getSerializableExtra(
                    "extra_intent_item_list");

            Iterator<? extends CJRItem> iterator = ProductList.iterator();
            while (iterator.hasNext()) {
                CJRItem mItems = iterator.next();
                if (!mItems.getURLType().equalsIgnoreCase("product")) {
                    iterator.remove();
                }
            }

            productList = ProductList;
        }

        // Without this extra initialPosition stays 0, so the pager opens on the first product.
        if (getIntent().hasExtra("extra_intent_item_position")) {
            initialPosition = getIntent().getIntExtra("extra_intent_item_position", 0);
        }

        if (getIntent().getSerializableExtra("extra_home_data") != null) {
            homeData = (CJRItem) getIntent().getSerializableExtra("extra_home_data");
            currentUrl = homeData.getURL();
            // Only a CJRGridProduct has an ancestor id; for any other item type the cast throws,
            // the exception is swallowed and ancestorId stays null, so no category param is added
            // later.
            try {
                ancestorId = ((CJRGridProduct) homeData).getAncestorID();
            } catch (Exception e) {
            }
        }

        // A cart item URL, when given, takes precedence over the home data URL.
        if (getIntent().getStringExtra("cart_item_url") != null) {
            currentUrl = getIntent().getStringExtra("cart_item_url");
        }

        // Saved before the query params are added, so an auth retry gets the plain URL.
        cartItemUrl = currentUrl;
        origin = getIntent().getStringExtra("origin");
        // Gives the single-product case its full URL; in the list case fetchProductAt rebuilds
        // currentUrl from the list entry.
        currentUrl = appendQueryParams(currentUrl, origin);
        progressBar = findViewById(R.id.product_progress_bar);
        noCartDataView = findViewById(R.id.no_cart_data);
        productPager = (SmartViewPager) findViewById(R.id.horozontal_view_pager);
        refreshActionBar();
        setupPager();

    }

    /**
     * Adds the resolution params and, when present, the origin to a URL, choosing '&' if it
     * already has a query and '?' if not. Example: "path/item?id=5" with origin "home" becomes
     * "path/item?id=5&resolution=1080x1920&quality=high&origin=home", and "path/item" becomes
     * "path/item?resolution=1080x1920&quality=high".
     */
    public String appendQueryParams(String currentUrl, String origin) {
        try {

            Uri mURI = Uri.parse(currentUrl);

            String mAppendCharacter;

            if (mURI != null) {
                // getQuery returns null only when the URL has no query part, which decides the
                // separator.
                if (mURI.getQuery() != null) {
                    mAppendCharacter = currentUrl + "&";
                } else {
                    mAppendCharacter = currentUrl + "?";
                }
            } else {
                mAppendCharacter = currentUrl + "&";
            }

            // The resolution params are always added; origin is optional.
            mAppendCharacter += resolutionParams;

            // An empty or null origin adds nothing.
            if (!TextUtils.isEmpty(origin)) {
                mAppendCharacter += "&" + "origin=" + origin;
            }

            return mAppendCharacter;

        } catch (Exception e) {
            // When parsing or building throws, the trace is printed and null is returned, which
            // makes later fetches skip the request.
            e.printStackTrace();
            try {
                return null;

            } catch (Exception e1) {

            }
            return null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Keeps the toolbar in step with the current page: it is shown when the fragment is neither
     * zoomed nor full screen, and hidden otherwise.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshActionBar();
        // Before setupPager creates an adapter, or when it never does, this is null and the page
        // checks are skipped.
        ProductDetailFragment mFragmntDta = pagerAdapter == null ? null : (ProductDetailFragment) pagerAdapter
                .getFragmentAt(productPager.getCurrentItem());
        if (mFragmntDta != null) {
            if (!mFragmntDta.isZoomViewShown() && !mFragmntDta.isFullScreen()) {
                if (!isActionBarShown()) {
                    setToolbarVisible(true);
                }
            } else if (isActionBarShown()) {
                setToolbarVisible(false);
            }
        }

        // An open slide menu overrides the page state and keeps the toolbar hidden.
        if (slideMenuHelper.isMenuVisible()) {
            if (isActionBarShown()) {
                setToolbarVisible(false);
            }
        }

    }

    /**
     * Chooses one of three layouts: a page per listed product opened at initialPosition, a no-data
     * view when there is neither home data nor a URL, or a single page for the URL from onCreate.
     * It then loads the current page.
     */
    private void setupPager() {

        // setCurrentItem runs after setAdapter because the pager needs its page count before it
        // can move to a position.
        if (productList != null && productList.size() > 0) {
            pagerAdapter = new ProductPagerAdapter(getSupportFragmentManager(), productList, productList.size());
            productPager.setAdapter(pagerAdapter);
            pendingPosition = initialPosition;
            productPager.setCurrentItem(pendingPosition);
        } else if (homeData == null && currentUrl == null) {

            // pagerAdapter stays null here, and the fetch below does nothing because currentUrl is
            // null.
            noCartDataView.setVisibility(View.VISIBLE);
        } else {
            // A null list with a count of 1 gives one page, which shows the product from
            // currentUrl.
            pagerAdapter = new ProductPagerAdapter(getSupportFragmentManager(), null, 1);
            ViewPager productViewpager = (ViewPager) findViewById(R.id.horozontal_view_pager);
            productViewpager.setAdapter(pagerAdapter);
        }

        // Keeps one neighbouring page on each side alive in the list case only.
        if (productList != null && productList.size() > 0) {
            if (pagerAdapter != null) {
                productPager.setOffscreenPageLimit(1);
            }
        }

        // Loads the page the pager now shows, which is initialPosition in the list case.
        fetchProductAt(productPager.getCurrentItem(), false);
    }

    /**
     * Builds currentUrl for a page or a filter and sends the product request; the response is
     * handled in onDataModelResponse or onErrorResponse. With isFilter the position argument is
     * ignored and currentUrl, already replaced by the caller, gets only the resolution params, not
     * the origin.
     */
    private void fetchProductAt(int position, boolean isFilter) {
        AppUtils.log(logTag, "First url : " + currentUrl);

        // Example: a filter URL "path/item?size=9" becomes
        // "path/item?size=9&resolution=1080x1920&quality=high".
        if (isFilter) {
            String urlToAppend = "";

            Uri mURI = Uri.parse(currentUrl);

            if (mURI != null) {
                if (mURI.getQuery() != null) {
                    urlToAppend = "&resolution=" + AppUtils.getScreenWidth(this) + "x"
                            + AppUtils.getScreenHeight(this) + "&quality=high";
                } else {
                    urlToAppend = "?resolution=" + AppUtils.getScreenWidth(this) + "x"
                            + AppUtils.getScreenHeight(this) + "&quality=high";
                }
            }

            currentUrl = currentUrl + urlToAppend;
        } else if (productList != null && position < productList.size() && position >= 0) {
            // On the first fetch after setupPager, pendingPosition holds initialPosition, for
            // example 4, so list entry 4 is loaded and the field is reset to 0; later fetches use
            // the position passed in. When the list is empty, as in the single-page case, the
            // bounds check fails and currentUrl from onCreate is used as it is.
            if (pendingPosition != 0) {
                currentUrl = productList.get(pendingPosition).getURL();
                currentUrl = appendQueryParams(currentUrl, origin);
                pendingPosition = 0;
            } else {
                currentUrl = productList.get(position).getURL();
                currentUrl = appendQueryParams(currentUrl, origin);
            }

        }

        // A null URL, from a failed appendQueryParams or from the no-data case, sends nothing.
        if (currentUrl != null) {
            if (AppUtils.isNetworkAvailable(this)) {
                noCartDataView.setVisibility(View.GONE);
                showProgressBar();

                // The common request params and the category are added only on the online path;
                // the offline request below carries the URL without them.
                currentUrl = RequestParams.appendParams(currentUrl, this);

                // ancestorId is appended with '&', which relies on the URL already having a query
                // from the steps above.
                if (ancestorId != null) {
                    currentUrl += "&current_category=" + ancestorId;
                }

                AppUtils.log(logTag, "PRODUCT_URL : " + currentUrl);
                // The activity is both success and error listener, and a new CJRDetailProduct is
                // the model the response is parsed into.
                RequestQueues.getDefaultQueue(getApplicationContext()).add(
                        new PincodeCheckRequest(currentUrl, this, this, new CJRDetailProduct()));

                // Paging stays off while a product request is in flight, so the user can't swipe
                // away from the page the response will be stored under. It is turned back on in
                // showProductDetail, when a non-null product arrives, or in onErrorResponse.
                productPager.setPagingEnabled(false);

            } else {
                // Offline, the progress bar is not shown and paging stays as it was; the request
                // is handed to the base activity's retryRequestWhenOnline.
                retryRequestWhenOnline(new PincodeCheckRequest(currentUrl, this, this, new CJRDetailProduct()));

            }
        }
    }

    /**
     * Stores a product response and shows it on the current page. The progress bar is hidden even
     * for null data, but caching, display and re-enabling paging happen only for a non-null
     * product while the activity is not finishing.
     */
    private void showProductDetail(CJRDetailProduct data) {
        hideProgressBar();
        this.productDetail = data;
        if (data != null && !isFinishing()) {
            // Keyed by the pager's current item, which is still the requested page because paging
            // was turned off during the request.
            productCache.put(productPager.getCurrentItem(), data);

            ProductDetailFragment productFragment = (ProductDetailFragment) pagerAdapter.getFragmentAt(productPager
                    .getCurrentItem());
            productFragment.showProduct(data);

            productPager.setPagingEnabled(true);
        }
    }

    /**
     * Error path shared by the product requests. Messages "410" and "401" go to auth handling with
     * cartItemUrl in the bundle. Other non-null messages are offered to handleVolleyError first;
     * when it returns false, "parsing_error" gets the parsing dialog and anything else the network
     * alert with the failing URL.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        ApsalarTracker.reportVolleyError(volleyError);
        // TextUtils.isEmpty covers a null message, so the comparisons below never run on null.
        if (!TextUtils.isEmpty(volleyError.getMessage())
                && (volleyError.getMessage().equalsIgnoreCase("410") || volleyError.getMessage().equalsIgnoreCase(
                "401"))) {
            Bundle bundle = new Bundle();
            bundle.putString("cart_item_url", cartItemUrl);
            AppUtils.handleAuthError(AJRProductDetail.this, volleyError, AJRProductDetail.class.getName(), bundle,
                    false);
        } else if (volleyError.getMessage() != null && !AppUtils.handleVolleyError(AJRProductDetail.this, volleyError)) {
            if (volleyError.getMessage() != null
                    && volleyError.getMessage().equalsIgnoreCase("parsing_error")) {
                AppUtils.showParsingError(AJRProductDetail.this, volleyError.getUrl());
            } else {
                String errorMessage = getResources().getString(R.string.network_error_message) + " "
                        + volleyError.getUrl();
                AppUtils.showAlert(AJRProductDetail.this,
                        getResources().getString(R.string.network_error_heading),
                        errorMessage);
            }
        }
        // Runs for every error, whichever branch ran above: it hides the progress bar, shows the
        // no-data view and lets the user swipe again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                AppUtils.log(logTag, "Error " + volleyError.getMessage());
                noCartDataView.setVisibility(View.VISIBLE);
                productPager.setPagingEnabled(true);
                volleyError.getMessage();
            }
        });
    }

    /**
     * Only product responses are shown, and each one also checks for the one-time help overlay;
     * every response, of any type, is passed on to the base activity.
     */
    @Override
    public void onDataModelResponse(IJRDataModel data) {
        if (data instanceof CJRDetailProduct) {
            showProductDetail((CJRDetailProduct) data);
            showFirstLaunchHelp();
        }
        super.onDataModelResponse(data);
    }

    @Override
    public void onBackPressed() {
        // Back undoes the current page's states one at a time, most recent first: zoom, then full
        // screen, then a hidden scroll view, then an open add-to-cart panel. Only when none
        // applies, or when there is no adapter or fragment, does the activity go back and record a
        // navigation event.
        if (pagerAdapter != null && productPager != null) {

            ProductDetailFragment mFragmntDta = (ProductDetailFragment) pagerAdapter.getFragmentAt(productPager
                    .getCurrentItem());

            if (mFragmntDta != null) {
                if (mFragmntDta.isZoomViewShown()) {
                    mFragmntDta.refreshImagePager();
                    mFragmntDta.setZoomViewShown(false);
                } else if (mFragmntDta.isFullScreen()) {
                    exitFullScreen(mFragmntDta);
                } else if (mFragmntDta.getScrollView().getVisibility() == View.GONE) {
                    setToolbarVisible(true);
                    mFragmntDta.getScrollView().setVisibility(View.VISIBLE);
                    if (mFragmntDta.getImageUrls().size() >= 1) {
                        mFragmntDta.getPageIndicator().setVisibility(View.VISIBLE);
                    } else {
                        mFragmntDta.getPageIndicator().setVisibility(View.GONE);
                    }
                    mFragmntDta.setFullScreen(false);
                } else if (mFragmntDta.getAddToCartLayout().getVisibility() == View.VISIBLE) {
                    mFragmntDta.getAddToCartLayout().setVisibility(View.GONE);
                } else {
                    super.onBackPressed();
                    ApsalarTracker.trackEvent("PageNavigation", 2);
                }
            } else {
                super.onBackPressed();
                ApsalarTracker.trackEvent("PageNavigation", 2);
            }

        } else {
            super.onBackPressed();
            ApsalarTracker.trackEvent("PageNavigation", 2);
        }

    }

    /**
     * The confirmation toast is shown straight away, before the server answers. With no stored
     * cart id the cart is fetched or created first, and the item is posted after that.
     */
    public void addToCart(String productId) {
        String cartId = CartPrefs.getCartId(AJRProductDetail.this);
        progressBar.setVisibility(View.VISIBLE);
        if (cartId == null) {
            ensureCartThenAdd(productId);
            showAddToCartToast();
        } else {
            postAddToCart(productId);
            showAddToCartToast();
        }
    }

    /**
     * Posts {"action":"add","object":{"product_id":id,"quantity":"1"}} to the cart URL for the
     * stored cart id. On success it saves the item count and final price, refreshes the action bar
     * and opens the slide menu; otherwise it shows the server's status message.
     */
    private void postAddToCart(final String productId) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        // put only throws for invalid values, in which case the trace is printed and a partly
        // filled body is still sent.
        JSONObject jsonmain = new JSONObject();
        try {

            jsonmain.put("action", "add");
            JSONObject jsonsub = new JSONObject();
            jsonsub.put("product_id", productId);
            jsonsub.put("quantity", "1");
            jsonmain.put("object", jsonsub);

        } catch (Exception e) {
            e.printStackTrace();
        }

        AppUtils.log(logTag, "input params " + jsonmain.toString());
        // The cart id is read again here, so when called from ensureCartThenAdd it picks up the id
        // that was just saved.
        cartUrl = ServerConfig.getInstance().getCartUrl();
        String cartId = CartPrefs.getCartId(AJRProductDetail.this);
        cartUrl = cartUrl + "/" + cartId;
        AppUtils.log(logTag, "before adding url " + cartUrl);
        // Example: cart URL "cart" with id "77" becomes "cart/77" followed directly by the default
        // params string.
        cartUrl = appendCommonParams(cartUrl);
        AppUtils.log(logTag, "after adding url " + cartUrl);
        // A POST with a JSON content-type header, parsed into a CJRShoppingCart. The progress bar
        // is hidden on both success and error.
        RequestQueues.getDefaultQueue(getApplicationContext()).add(
                new CartAddRequest(cartUrl, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        IJRDataModel data = (IJRDataModel) response;
                        progressBar.setVisibility(View.GONE);
                        // A response of any other type only hides the progress bar.
                        if (data != null && data instanceof CJRShoppingCart) {
                            try {
                                if (data != null) {
                                    // The result text is compared ignoring case against "success".
                                    // A null status skips to the alert branch, where the resulting
                                    // exception is caught below.
                                    if (((CJRShoppingCart) data).getStatus() != null && ((CJRShoppingCart) data).getStatus().getResult().equalsIgnoreCase("success")) {

                                        Intent cartActivity = new Intent(AJRProductDetail.this, AJRShoppingCart.class);
                                        cartActivity.putExtra("extra_home_data", (CJRShoppingCart) data);
                                        // Count and price are saved only when the cart has at
                                        // least one item; an empty list leaves the stored values
                                        // as they were.
                                        if (((CJRShoppingCart) data).getCart().getCartItems() != null && ((CJRShoppingCart) data).getCart().getCartItems().size() > 0) {
                                            CartPrefs.saveCartItemCount(AJRProductDetail.this, ((CJRShoppingCart) data).getCart().getCartItems().size());
                                            CartPrefs.saveCartPrice(AJRProductDetail.this, ((CJRShoppingCart) data).getCart().getFinalPrice());
                                        }
                                        refreshActionBar();
                                        openSlideMenu();
                                    } else {
                                        // The alert title and body come from the server's status
                                        // message.
                                        AppUtils.showAlert(AJRProductDetail.this, ((CJRShoppingCart) data).getStatus().getMessage().getTitle(), ((CJRShoppingCart) data)
                                                .getStatus().getMessage().getMessage());

                                    }
                                }
                            } catch (Exception e) {
                                // Any exception while handling the response, such as a missing
                                // cart or status message, ends in the generic network alert.
                                AppUtils.showAlert(AJRProductDetail.this, getResources().getString(R.string.network_error_heading),
                                        getResources().getString(R.string.network_error_message));
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        ApsalarTracker.reportVolleyError(volleyError);
                        progressBar.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(volleyError.getMessage())
                                && (volleyError.getMessage().equalsIgnoreCase("410") || volleyError.getMessage()
                                .equalsIgnoreCase("401"))) {
                            Bundle bundle = new Bundle();
                            bundle.putString("cart_item_url", cartItemUrl);
                            AppUtils.handleAuthError(AJRProductDetail.this, volleyError, AJRProductDetail.class.getName(),
                                    bundle, false);
                        } else if (volleyError.getMessage() != null
                                && !AppUtils.handleVolleyError(AJRProductDetail.this, volleyError)) {

                            AppUtils.log(logTag, "post ad to cart ErrorListener");

                            if (volleyError.getMessage() != null
                                    && volleyError.getMessage().equalsIgnoreCase("parsing_error")) {
                                AppUtils.showParsingError(AJRProductDetail.this, volleyError.getUrl());
                            } else {
                                String errorMessage = getResources().getString(R.string.network_error_message) + " "
                                        + volleyError.getUrl();
                                AppUtils.showAlert(AJRProductDetail.this,
                                        getResources().getString(R.string.network_error_heading),
                                        errorMessage);
                            }

                        }
                    }
                }, new CJRShoppingCart(), null, headers, jsonmain.toString(), Request.Method.POST));

    }

    /**
     * Loads the cart, using the stored id when there is one, saves the returned count, badge and
     * cart id, and then calls postAddToCart. The add is posted only when the cart response has a
     * non-null item list; otherwise the progress bar is just hidden.
     */
    private void ensureCartThenAdd(final String productId) {
        String shoppingUrl = ServerConfig.getInstance().getCartUrl();
        CartPrefs.getCartId(AJRProductDetail.this);
        String cartId = CartPrefs.getCartId(AJRProductDetail.this);

        if (cartId != null) {
            shoppingUrl = shoppingUrl + "/" + cartId;
        }

        // The default params are appended directly after the path, with no separator added here.
        String commonParams = RequestParams.getDefaultParams(getBaseContext(), false);
        shoppingUrl = shoppingUrl + commonParams;

        AppUtils.log(logTag, "after adding url " + shoppingUrl);

        if (AppUtils.isNetworkAvailable(this)) {
            RequestQueue requestQue = RequestQueues.getDefaultQueue(getApplicationContext());

            // A PincodeCheckRequest parsed into a CJRShoppingCart, with inline listeners, so the
            // answer does not reach onDataModelResponse.
            requestQue.add(new PincodeCheckRequest(shoppingUrl, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    IJRDataModel data = (IJRDataModel) response;
                    if (!isFinishing()) {
                        if (data instanceof CJRShoppingCart) {
                            // A null item list stops the chain here, so no add request is sent.
                            if (((CJRShoppingCart) data).getCart().getCartItems() != null) {
                                CartPrefs.saveCartItemCount(AJRProductDetail.this, ((CJRShoppingCart) data).getCart().getCount());
                                updateCartBadge(String.valueOf(((CJRShoppingCart) data).getCart().getCount()));

                                // The id is saved before postAddToCart runs, because that method
                                // reads it from CartPrefs to build its URL.
                                if (((CJRShoppingCart) data).getCart().getmCartId() != null) {
                                    CartPrefs.saveCartId(AJRProductDetail.this,
                                            ((CJRShoppingCart) data).getCart().getmCartId());
                                }
                                // Runs only while the activity is not finishing, as checked above.
                                postAddToCart(productId);
                            } else {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Auth errors are handled as in the other handlers; other errors with a
                    // message go to handleVolleyError, and nothing is posted to the cart.
                    ApsalarTracker.reportVolleyError(volleyError);
                    progressBar.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(volleyError.getMessage())
                            && (volleyError.getMessage().equalsIgnoreCase("410") || volleyError.getMessage()
                            .equalsIgnoreCase("401"))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("cart_item_url", cartItemUrl);
                        AppUtils.handleAuthError(AJRProductDetail.this, volleyError, AJRProductDetail.class.getName(),
                                bundle, false);
                    } else if (volleyError.getMessage() != null) {
                        AppUtils.handleVolleyError(AJRProductDetail.this, volleyError);
                    }
                }
            }, new CJRShoppingCart()));

        } else {
            // Offline, the request uses this activity as its listener. Its cart response reaches
            // onDataModelResponse, which shows detail only for product responses.
            retryRequestWhenOnline(new PincodeCheckRequest(shoppingUrl, this, this, new CJRShoppingCart()));
        }
    }

    /**
     * Request code 3 with RESULT_OK and a non-empty sso token makes the current page launch the
     * bargain flow with the product and URL from the result intent. Any other request code with
     * RESULT_OK closes this activity. Exceptions, such as a null result intent, are printed and
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A request code 3 result without a token does nothing; it does not fall through to
            // finish.
            if (requestCode == 3 && resultCode == RESULT_OK) {
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
                String ssoToken = preference.getString("sso_token=", "");
                if (ssoToken != null && !TextUtils.isEmpty(ssoToken)) {
                    ProductDetailFragment mFragmntDta = (ProductDetailFragment) pagerAdapter
                            .getFragmentAt(productPager.getCurrentItem());

                    // Defaults to true when the preference has never been written.
                    Boolean bIsCustomerTestMerchantIDUsed = preference.getBoolean("is_customer_test_merchantid_used",
                            true);

                    CJRDetailProduct mProductDetailData = (CJRDetailProduct) data
                            .getSerializableExtra("product_details_bargin");
                    String productURL = data.getStringExtra("product_url");
                    mFragmntDta.launchBargain(mProductDetailData, productURL, bIsCustomerTestMerchantIDUsed);
                }
            } else if (resultCode == RESULT_OK) {
                // Runs for every OK result except request code 3.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates a custom layout into a long toast pinned to the top edge.
     */
    private void showAddToCartToast() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.add_to_cart_toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Returns the base URL with RequestParams' default params appended directly; the sso token
     * read from preferences is not added to the URL.
     */
    private String appendCommonParams(String baseUrl) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String ssoToken = preference.getString("sso_token=", "");
        String commonParams = RequestParams.getDefaultParams(getBaseContext(), false);
        baseUrl = baseUrl + commonParams;
        return baseUrl;
    }

    /**
     * Page adapter that destroys off-screen fragments, which is why fragments are found again
     * through fragmentTags and why productCache entries are dropped in destroyItem.
     */
    private class ProductPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<? extends CJRItem> products;
        private FragmentManager fragmentManager;
        private int count;

        public ProductPagerAdapter(FragmentManager fragmentManager,
                                   ArrayList<? extends CJRItem> productList, int size) {
            super(fragmentManager);
            products = productList;
            this.fragmentManager = fragmentManager;
            // Replaces the activity's tag map, so any tags from an earlier adapter are discarded.
            fragmentTags = new HashMap<Integer, String>();
            count = size;
        }

        /**
         * Records the tag of each fragment the base class creates or restores, so getFragmentAt
         * can look it up later.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);

            if (obj instanceof Fragment) {
                // record the fragment tag here.
                Fragment f = (Fragment) obj;
                String tag = f.getTag();
                fragmentTags.put(position, tag);
            }
            return obj;
        }

        /**
         * Each page gets a new ProductDetailFragment with no arguments; the product is pushed into
         * it later through showProduct. The page-change listener is set again on every call, each
         * time replacing the previous one.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment prodCountFragment;

            Bundle bundle = null;

            prodCountFragment = Fragment.instantiate(AJRProductDetail.this, ProductDetailFragment.class.getName(),
                    bundle);

            // The listener is set here rather than in setupPager, so it exists only once the pager
            // has created a page.
            productPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int position) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                              int positionOffsetPixels) {

                }

                // A page with no cached product is fetched, but only when the network is up;
                // offline, nothing is requested. A cached page only has its image pager refreshed.
                @Override
                public void onPageSelected(int position) {
                    ProductDetailFragment mFragmntDta = (ProductDetailFragment) pagerAdapter
                            .getFragmentAt(productPager.getCurrentItem());

                    // The check uses the selected position, while fetchProductAt and the fragment
                    // lookup use getCurrentItem.
                    if (!productCache.containsKey(position)) {
                        if (AppUtils.isNetworkAvailable(AJRProductDetail.this)) {
                            fetchProductAt(position, false);
                        }
                    } else {
                        hideProgressBar();
                        mFragmntDta.refreshImagePager();
                    }
                }
            });
            return prodCountFragment;
        }

        /**
         * Finds the live fragment for a position through its recorded tag. With no tag it calls
         * instantiateItem, which creates the fragment if needed and records its tag.
         */
        public Fragment getFragmentAt(int position) {
            Fragment f;
            String tag = fragmentTags.get(position);
            if (tag == null) {
                f = (Fragment) instantiateItem(productPager, position);
            } else {
                f = fragmentManager.findFragmentByTag(tag);
            }
            return f;

        }

        /**
         * Removes the page's view and forgets its cached product and tag, so coming back to that
         * position fetches the product again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Object is a reference to the Fragment being destroyed.
            ProductDetailFragment f = (ProductDetailFragment) object;
            View v = f.getView();
            ((ViewPager) container).removeView(v);
            // Dropping the cache entry means onPageSelected will refetch this position.
            productCache.remove(position);
            fragmentTags.remove(position);

            super.destroyItem(container, position, object);
            // free memory now.
            System.gc();
        }

        /**
         * The list size in the list case, or 1 for a single product.
         */
        @Override
        public int getCount() {
            return count;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSearchQuery(String query) {
    }

    /**
     * Replaces the product URL and refetches through the filter path, which adds the resolution
     * params.
     */
    public void applyUrlFilter(String filterUrl) {
        currentUrl = filterUrl;
        fetchProductAt(0, true);
    }

    /**
     * Same as applyUrlFilter, and also records a "ChangeSize" event.
     */
    public void applySizeFilter(String mUrl) {
        currentUrl = mUrl;
        AppUtils.log("tag", "filter url : " + currentUrl);
        fetchProductAt(0, true);
        ApsalarTracker.trackEvent("ChangeSize", 2);
    }

    /**
     * Copies the chosen values into the matching filter of the current page, refreshes that page's
     * filter adapter, and refetches using the URL of the first checked value.
     */
    @Override
    public void onFilterSelected2(CJRFilterItem filter) {

        ProductDetailFragment mFragmntDta = (ProductDetailFragment) pagerAdapter.getFragmentAt(productPager
                .getCurrentItem());
        filter.getSelectedValues();

        CJRFilterItem filterItem = null;
        // Matching uses CJRFilterItem.equals, and only the first match is updated.
        for (CJRFilterItem item : mFragmntDta.getFilters().getFilterList()) {
            if (item.equals(filter)) {
                filterItem = item;
                item.setFilterValues(item.getFilterValues());
                item.setValues(filter.getSelectedValues());
                break;
            }
        }

        // The adapter is refreshed even when no filter matched.
        mFragmntDta.getFilterAdapter().setFilters(mFragmntDta.getFilters().getFilterList());

        // the first checked value's url becomes the new product url; otherwise it stays as it was
        if (filterItem != null) {
            for (CJRFilterValue value : filterItem.getFilterValues()) {
                if (value.isChecked()) {
                    currentUrl = value.getUrl();
                    break;
                }
            }
        }
        AppUtils.log("tag", "filter url : " + currentUrl);
        // The fetch runs even when no value is checked, in which case currentUrl is left as it
        // was.
        fetchProductAt(0, true);
        ApsalarTracker.trackEvent("ChangeSize", 2);
    }

    @Override
    public void onSelectionChanged(CJRSelectedFilter filter) {
    }

    @Override
    public void onClear() {
    }

    /**
     * Checks visibility first, so calling it when the bar is already hidden changes nothing.
     */
    private void hideProgressBar() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only a bar that is GONE.
     */
    private void showProgressBar() {
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
    public CJRCatalog getCurrentCatalog() {
        return currentCatalog;
    }

    @Override
    public CJRServer getCurrentServer() {
        return currentServer;
    }

    /**
     * zoomChanged false means zoom is now shown: the image pager, the product pager and the page
     * indicator stop paging or hide, so swipes go to the zoomed image. true restores all three.
     * Nothing happens if the fragment, image pager or indicator is null.
     */
    @Override
    public void onZoomChanged(boolean zoomChanged) {
        ProductDetailFragment mFragmntDta = (ProductDetailFragment) pagerAdapter.getFragmentAt(productPager
                .getCurrentItem());

        if ((mFragmntDta != null) && (mFragmntDta.getImagePager() != null) && mFragmntDta.getPageIndicator() != null) {

            // The zoom flag is the inverse of the argument, which onBackPressed and onResume read.
            mFragmntDta.setZoomViewShown(!zoomChanged);
            if (zoomChanged) {
                mFragmntDta.getImagePager().setPagingEnabled(true);
                mFragmntDta.getPageIndicator().setVisibility(View.VISIBLE);
                productPager.setPagingEnabled(true);
            } else {
                mFragmntDta.getImagePager().setPagingEnabled(false);
                mFragmntDta.getPageIndicator().setVisibility(View.GONE);
                productPager.setPagingEnabled(false);
            }
        }
    }

    /**
     * Toggles full screen for the current page's images.
     */
    @Override
    public void onImageTap() {
        ProductDetailFragment mFragmntDta = (ProductDetailFragment) pagerAdapter.getFragmentAt(productPager
                .getCurrentItem());

        if (!mFragmntDta.isFullScreen()) {
            // Enter fullscreen mode
            AppUtils.log(logTag, "in full screen ");
            mFragmntDta.setFullScreen(true);
            mFragmntDta.refreshImagePager();
            mFragmntDta.getScrollView().setVisibility(View.GONE);
            mFragmntDta.getHeaderLayout().setVisibility(View.GONE);
            // Entering full screen hides the add-to-cart panel too, but exitFullScreen does not
            // show it again.
            mFragmntDta.getAddToCartLayout().setVisibility(View.GONE);
            mFragmntDta.getPriceLayout().setVisibility(View.GONE);
        } else {
            // Come out of fullscreen mode
            exitFullScreen(mFragmntDta);
        }
    }

    /**
     * Used by both onImageTap and onBackPressed: restores the scroll view, header and price,
     * refreshes the images and lets the image pager swipe again.
     */
    private void exitFullScreen(ProductDetailFragment mFragmntDta) {
        // Come out of fullscreen mode
        mFragmntDta.setFullScreen(false);
        mFragmntDta.refreshImagePager();
        mFragmntDta.getScrollView().setVisibility(View.VISIBLE);
        mFragmntDta.getHeaderLayout().setVisibility(View.VISIBLE);
        mFragmntDta.getPriceLayout().setVisibility(View.VISIBLE);
        mFragmntDta.getImagePager().setPagingEnabled(true);
    }

    public void onDetailsToggled() {
    }

    /**
     * The toolbar is hidden while the slide menu is open and shown when it closes.
     */
    @Override
    public void setNotificationViewClick(View view) {
        super.setNotificationViewClick(view);
        if (slideMenuHelper.isMenuVisible()) {
            setToolbarVisible(false);
        } else {
            setToolbarVisible(true);
        }
    }

    /**
     * The product screen hides search and notifications and uses the light cart icon; returning
     * true keeps the menu shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setSearchIconVisible(false);
        setNotificationIconVisible(false);
        setCartIcon(R.drawable.ic_cart_light);
        return true;
    }

    @Override
    public void onFilterChanged(String url, String parentName) {

    }
    /**
     * Opens the help overlay only the first time a product loads. The flag defaults to true and is
     * written false before the overlay starts, so it is not shown again.
     */
    private void showFirstLaunchHelp() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        boolean isFirstLaunch = prefs.getBoolean("isFirstProductDetailLaunch", true);
        // commit writes the flag to storage at once, so a product arriving right after this one
        // will not open the overlay a second time.
        if (isFirstLaunch) {
            editor.putBoolean("isFirstProductDetailLaunch", false);
            editor.commit();
            Intent intent = new Intent(this, AJRHelpOverlay.class);
            intent.putExtra("parent_activity", AJRProductDetail.class.getName());
            intent.putExtra("current_server", currentServer);
            intent.putExtra("current_catalog", currentCatalog);
            startActivity(intent);
        }
    }

}
