package com.calnero.videocon.d2h;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.adapter.CouponGridAdapter;
import com.calnero.videocon.d2h.adapter.CouponImagePagerAdapter;
import com.calnero.videocon.d2h.adapter.PaytmCashCartAdapter;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.fragment.CouponGridFragment;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.widget.CirclePageIndicator;
import com.calnero.videocon.d2h.widget.CustomEditText;
import com.calnero.videocon.d2h.widget.RoboTextView;
import com.calnero.videocon.d2h.widget.SmartViewPager;
import com.calnero.videocon.d2h.widget.TabPageIndicator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.calnero.paytm.common.cache.RequestCounter;
import net.calnero.paytm.common.entity.CJRCouponGrid;
import net.calnero.paytm.common.entity.CJRCouponHeader;
import net.calnero.paytm.common.entity.CJRCouponHeaderItem;
import net.calnero.paytm.common.entity.CJRError;
import net.calnero.paytm.common.entity.CJRPGTokenList;
import net.calnero.paytm.common.entity.CJRRechargeCart;
import net.calnero.paytm.common.entity.CJRSearch;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRRechargePayment;
import net.calnero.paytm.common.entity.shopping.CJRCart;
import net.calnero.paytm.common.entity.shopping.CJRCartProduct;
import net.calnero.paytm.common.entity.shopping.CJRDetailProduct;
import net.calnero.paytm.common.entity.shopping.CJRGridProduct;
import net.calnero.paytm.common.http.CartAddRequest;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click, tab-change, coupon-selection, deal-action and promo-text listener for its
 * own views, and is passed as the response and error listener to the requests it queues, so their
 * answers arrive in onDataModelResponse and onErrorResponse.
 */
public class AJRCoupons extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, CouponGridAdapter.SelectionListener,
        CouponActionListener, CustomEditText.OnEditActionListener {
    private Button payNowButton;
    private RelativeLayout couponsAddedLayout, promoAddedLayout;
    private LinearLayout promoApplyLayout;
    private CustomEditText promoCodeEdit;
    /**
     * rechargeCart is replaced by each successful verify response, while originalRechargeCart
     * keeps the cart from the intent and is what the payment screen receives.
     */
    private CJRRechargeCart rechargeCart,originalRechargeCart;
    private CouponPagerAdapter pagerAdapter;
    /**
     * Keyed by tab position and holding only the first page of each tab's grid; a tab with an
     * entry is not fetched again when selected, only its selection is refreshed.
     */
    private HashMap<Integer, CJRCouponGrid> couponGridCache = new HashMap<Integer, CJRCouponGrid>();
    private CJRCouponHeader couponHeader;
    private Resources resources;
    private ListView cartListView;
    /**
     * Add-cash mode, from the intent; with it set, or with isConfirmOrder set, no deals are shown
     * and the bottom bar is cleared.
     */
    private boolean isAddToPaytmCash;
    /**
     * A single dialog created on the first deal click and reused for later ones.
     */
    private Dialog mPopUpDeal;
    /**
     * Both flags are overwritten by each requestCart call and read when that request's response or
     * error arrives, so a newer request changes how an older, still pending response is handled.
     */
    private boolean isFromCouponChange;
    private boolean isFromPayClick;
    /**
     * Set when a promo is removed so that the failed promo status on the next cart response clears
     * it instead of showing an error.
     */
    private boolean promoCodeRemoved = false;
    private String operator;
    private String circle;
    /**
     * Kept in step with selections in onSelectionChanged and rebuilt from the cart items in
     * refreshCouponSelection.
     */
    private int freeCount, paidCount;
    private float selectedCouponsTotal;
    /**
     * Product ids of the picked coupons; each is sent with quantity 1 after the recharge item in
     * every cart request body.
     */
    private ArrayList<String> selectedProducts;
    /**
     * pageNos and hasMore hold one entry per tab, indexed by tab position, and are filled when the
     * coupon header arrives; pageNos is the last page requested for that tab.
     */
    private ArrayList<Integer> pageNos;
    private ArrayList<Boolean> hasMore;
    /**
     * True while a next-page request is out; it routes the grid response to appendCoupons2 instead
     * of replacing the list, and blocks further scroll-end loads.
     */
    private boolean isLoadingMore;
    private boolean isLoadingCouponsTab;
    private String catalog;
    /**
     * The deal last clicked in a grid; the popup's pick action selects this one.
     */
    private CJRGridProduct selectedCoupon;
    /**
     * Stops a second checkout while one is pending; it is cleared on error, on a JSON failure and
     * in onResume, but not by a successful payment response.
     */
    private boolean isRequestInFlight;
    /**
     * Comes from the server config's shouldSkipDeals in onConfigLoaded, so it is still false while
     * setupViews runs.
     */
    private boolean isConfirmOrder;
    private SmartViewPager pager;
    /**
     * Set by the out-of-stock dialog so that the next successful cart response rebuilds the
     * selection from the server cart.
     */
    private boolean reloadCouponsOnResponse;
    /**
     * Keeps the out-of-stock dialog from being shown again until its OK button has been pressed.
     */
    private boolean alertShown;
    private TabPageIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        // contentFrame is inherited; the coupons layout must be inflated into it before any of its
        // child views can be found.
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        contentFrame.addView(getLayoutInflater().inflate(R.layout.activity_coupons, null));
        cartListView = (ListView) findViewById(R.id.paytm_cash_cart_list);
        Intent intent = getIntent();
        // Operator and circle are optional; when present they are added to the coupon header and
        // grid URLs by appendQueryParams.
        if (intent.hasExtra("operator")) {
            operator = intent.getStringExtra("operator");
        }
        if (intent.hasExtra("cirlce")) {
            circle = intent.getStringExtra("cirlce");
        }
        isAddToPaytmCash = intent.getBooleanExtra("Add_to_paytm_cash", false);
        setupViews();
        setProgressVisibility(View.VISIBLE);
        // The page progress bar shown just above stays visible until onConfigLoaded hides it.
        loadServerConfig();
    }

    /**
     * Used when deals are skipped, hiding the coupon pager, its tab indicator and the separator
     * between them.
     */
    private void hideCouponViews() {
        findViewById(R.id.coupons_pager).setVisibility(View.GONE);
        findViewById(R.id.tab_sep).setVisibility(View.GONE);
        findViewById(R.id.indicator).setVisibility(View.GONE);
    }

    /**
     * Writes the cart's recharge line, pay button text, deal summary and promo discount into the
     * views, and returns false when the cart has no first item or its total price cannot be
     * formatted, so the caller can show an error and close the screen. Item 0 is the recharge
     * itself and items from index 1 on are the chosen coupons.
     */
    private boolean renderCart(CJRRechargeCart rechargeCart) {
        CJRCart cart = rechargeCart.getCart();
        CJRCartProduct freebiesInfo = null;
        // The first cart item is the recharge line; an empty item list throws here and makes the
        // method return false before any view is touched.
        try {
            freebiesInfo = rechargeCart.getCart().getCartItems().get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        String rechargeAmount = cart.getFinalPriceExclShipping();
        String totalRechargePrice = cart.getCartItems().get(0).getTotalPrice();
        String totalPrice = cart.getOrderTotal();
        String promoDiscount = cart.getPaytmDiscount();
        String specialDiscont = freebiesInfo.getDiscountedPrice();
        rechargeAmount = AppUtils.formatPrice(rechargeAmount);
        try {
            totalRechargePrice = AppUtils.formatPrice(totalRechargePrice);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        totalPrice = AppUtils.formatPrice(totalPrice);
        promoDiscount = AppUtils.formatPrice(promoDiscount);
        if (!TextUtils.isEmpty(specialDiscont))
            specialDiscont = AppUtils.formatPrice(specialDiscont);

        // show recharge details
        ((TextView) findViewById(R.id.recharge_price)).setText("Rs " + totalRechargePrice);
        ((TextView) findViewById(R.id.label_recharge_price)).setText(freebiesInfo.getTitle());

        freebiesInfo.getImageUrl();

        payNowButton = (Button) findViewById(R.id.btn_pay_now);
        payNowButton.setOnClickListener(this);

        // The pay button amount is the final price excluding shipping; for example "120" gives
        // "proceed to pay" text followed by " Rs " and the formatted 120, while 0 switches to the
        // recharge-now text.
        float cartTotal = Float.parseFloat(cart.getFinalPriceExclShipping());

        if (cartTotal == 0) {
            payNowButton.setText(resources.getString(R.string.recharge_now));
        } else {
            payNowButton.setText(String.valueOf(resources.getString(R
                    .string.proceed_to_pay) + " Rs "+AppUtils.formatPrice(String.valueOf(cartTotal)))) ;
        }

        // The summary is built only when coupons are picked; for example 3 free and 1 paid gives
        // "3 Free Deals & 1 Paid Deal", and 0 free with 2 paid gives "2 Paid Deals" with no
        // ampersand.
        if (selectedProducts != null && selectedProducts.size() > 0) {
            String text = "";
            if (freeCount == 1) {
                text = "1 Free Deal";
            } else if (freeCount > 1) {
                text = freeCount + " Free Deals";
            }
            if (paidCount > 0) {
                if (freeCount > 0) {
                    text += " & ";
                }
                if (paidCount == 1) {
                    text += "1 Paid Deal";
                } else {
                    text += paidCount + " Paid Deals";
                }
            }
            ((TextView) findViewById(R.id.coupon_count)).setText(text);
            // A selection made up only of free deals has a total of 0 and shows "Free" instead of
            // a price.
            if (selectedCouponsTotal == 0) {
                ((TextView) findViewById(R.id.coupon_price)).setText("Free");
            } else {
                ((TextView) findViewById(R.id.coupon_price)).setText("Rs " + AppUtils.formatPrice
                        (String.valueOf(selectedCouponsTotal)));
            }

            couponsAddedLayout.setVisibility(View.VISIBLE);
        } else {
            couponsAddedLayout.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.promo_discount)).setText("-Rs " + promoDiscount);
        return true;
    }

    /**
     * Sets up the title, lists and listeners, takes the cart from the "recharge cart" extra and
     * renders it, and ends by sizing the paddings.
     */
    private void setupViews() {
        setBottomBarVisible(true);

        setDrawerEnabled(false);

        // The title is chosen before the server config is read, so the confirm-order title is set
        // again in onConfigLoaded.
        if (isAddToPaytmCash) {
            setTitle("Add to Paytm Cash");
        } else if (isConfirmOrder) {
            setTitle("Confirm Your Order");
        } else {
            setTitle("Care for a Few Deals?");
        }
        pageNos = new ArrayList<Integer>();
        hasMore = new ArrayList<Boolean>();
        selectedProducts = new ArrayList<String>();

        promoApplyLayout = (LinearLayout) findViewById(R.id.promo_code_apply_layout);
        promoCodeEdit = (CustomEditText) findViewById(R.id.edit_promo_code);
        promoCodeEdit.setTextChangeListener(this);
        couponsAddedLayout = (RelativeLayout) findViewById(R.id.lyt_coupons_added);
        promoAddedLayout = (RelativeLayout) findViewById(R.id.lyt_promo_added);
        payNowButton = (Button) findViewById(R.id.btn_pay_now);
        payNowButton.setOnClickListener(this);
        Button applyButton = (Button) findViewById(R.id.apply_btn);
        applyButton.setOnClickListener(this);
        ((ImageView) findViewById(R.id.img_close_button)).setOnClickListener(this);

        pager = (SmartViewPager) findViewById(R.id.coupons_pager);
        Intent intent = getIntent();
        // Both cart fields start as the same object; only rechargeCart is later swapped for server
        // responses.
        if (intent.hasExtra("recharge cart")) {
            rechargeCart = (CJRRechargeCart) intent.getSerializableExtra("recharge cart");
            originalRechargeCart = rechargeCart;
        }

        // The cart list adapter is attached here only in add-cash mode, since isConfirmOrder is
        // not known yet; onConfigLoaded attaches it for confirm-order mode.
        if (rechargeCart != null) {
            if (isAddToPaytmCash || isConfirmOrder) {
                if (rechargeCart.getCart() != null) {
                    cartListView.setAdapter(new PaytmCashCartAdapter(this, rechargeCart.getCart()
                            .getCartItems()));
                }
            }

            // If the cart cannot be rendered, a non-cancelable dialog's OK button finishes the
            // activity.
            boolean status = renderCart(rechargeCart);
            if (!status) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.network_error_message))
                        .setTitle(resources.getString(R.string.network_error_heading));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface
                        .OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }

                });
                builder.show();
            }
        }
        setupPaddings();
    }

    /**
     * Sizes the padding and the apply button from the grid unit: with a grid unit of 40 px the
     * padding is 20 px and the apply button is 70 px high and 148 px wide.
     */
    private void setupPaddings() {
        int gridUnit = AppUtils.getGridUnit(this);
        AppUtils.initDisplayMetrics(this);

        int padding = gridUnit / 2;
        ((RelativeLayout) findViewById(R.id.lyt_discount_added)).setPadding(padding, padding,
                padding, padding);
        ((RelativeLayout) findViewById(R.id.lyt_payment_details)).setPadding(padding,
                padding, padding,
                padding);
        promoApplyLayout.setPadding(padding, padding, padding, padding);
        Button applyBtn = (Button) findViewById(R.id.apply_btn);
        applyBtn.getLayoutParams().height = (int) (((double) gridUnit) * 1.75d);
        applyBtn.getLayoutParams().width = (int) (((double) gridUnit) * 3.7d);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Responses for a finishing activity are ignored, here and in onDataModelResponse, so no dialogs
        // open on a closing window.
        if (isFinishing()) {
            return;
        }
        ApsalarTracker.reportVolleyError(error);

        // Resetting these flags lets a new checkout, a new next-page load and tab swiping happen
        // again after a failure.
        isRequestInFlight = false;
        reloadCouponsOnResponse = false;
        isLoadingMore = false;
        pager.setPagingEnabled(true);
        dismissProgressDialog();
        // Rebuilds the selection from the last good cart, which undoes a pick or unpick whose
        // verify request failed.
        refreshCouponSelection();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((RelativeLayout) findViewById(R.id.lyt_pager_progress)).setVisibility(View.GONE);
                // Hide cart progress bar
                ((RelativeLayout) findViewById(R.id.layout_progress_bar)).setVisibility(View.GONE);
                // Mirrors setCouponProgressVisible(false): the coupons bar hides once the pending
                // count drops below 1, and the count is clamped at 0.
                pendindRequestCount--;
                if (pendindRequestCount < 1) {
                    // Hide coupons progress bar
                    ((RelativeLayout) findViewById(R.id.layout_coupons_progress_bar))
                            .setVisibility(View.GONE);
                    pendindRequestCount = 0;
                }
                // When a coupon change failed, the dialog's OK re-sends the cart without a promo
                // code as another coupon change.
                if (isFromCouponChange) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AJRCoupons.this);
                    builder.setTitle(resources.getString(R.string.coupons_no_response_title))
                            .setMessage(resources.getString(R.string.some_went_wrong))
                            .setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface
                            .OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestCart("", false, true);
                        }
                    }).show();
                }

            }
        });
        // Messages "410" and "401" go to the auth handler. Other messages with text are shown only
        // when handleVolleyError returns false: "parsing_error" gets the parsing dialog and
        // anything else gets the network error alert with the URL. A null message shows nothing
        // beyond the coupon-change dialog.
        if (error != null) {
            if (!TextUtils.isEmpty(error.getMessage()) && (error.getMessage().equalsIgnoreCase
                    ("410") || error.getMessage().equalsIgnoreCase("401"))) {
                AppUtils.handleAuthError(this, error, null, null,
                        false);
            } else if (error.getMessage() != null && !AppUtils.handleVolleyError(this, error)) {
                if (error.getMessage() != null && error.getMessage().equalsIgnoreCase("parsing_error")) {
                    AppUtils.showParsingError(this, error.getUrl());
                } else {
                    String str = getResources()
                            .getString(R.string.network_error_message) + " " + error.getUrl();
                    AppUtils.showAlert(this, getResources()
                            .getString(R.string.network_error_heading), str);
                }
            }
        }
    }

    /**
     * Sets selectedProducts, the counters and the total from the coupon items of rechargeCart,
     * then pushes the result to the current grid and the bottom bar. It returns early before the
     * coupon header has built the pager adapter.
     */
    private void refreshCouponSelection() {
        if (pagerAdapter == null
                || pager == null) {
            return;
        }
        CouponGridFragment fragment = (CouponGridFragment) pagerAdapter
                .getFragmentAt(pager.getCurrentItem());

        if (fragment != null) {
            selectedProducts.clear();
            freeCount = 0;
            paidCount = 0;
            selectedCouponsTotal = 0.0f;
            // Starts at index 1 to skip the recharge item; for example items [recharge, A at 0, B
            // at 49.5] give freeCount 1, paidCount 1, a total of 49.5 and the ids [A, B].
            for (int position = 1; position < rechargeCart.getCart().getCartItems().size();
                 position++) {
                CJRCartProduct cartProduct = rechargeCart.getCart()
                        .getCartItems().get
                                (position);
                if (Float.parseFloat(cartProduct.getDiscountedPrice()) == 0) {
                    freeCount++;
                } else {
                    selectedCouponsTotal = selectedCouponsTotal + Float.parseFloat(cartProduct
                            .getDiscountedPrice());
                    paidCount++;
                }
                selectedProducts.add(cartProduct.getProductId());
            }
            fragment.updateSelection(selectedProducts);
            updateBottomButtons();
        }

    }

    /**
     * Appends the search key to the configured search URL as it stands and opens the search screen
     * with it.
     */
    @Override
    public void onSearchQuery(String searchKey) {
        String url = ServerConfig.getInstance().getSearchUrl();
        url = url + searchKey;
        CJRSearch search = new CJRSearch();
        search.setSearchUrl(url);
        search.setSearcKey(searchKey);
        launchScreen("search", search, null, 0, null, false, "search");
    }

    /**
     * In add-cash and confirm-order modes the bottom button is hidden; otherwise it starts as
     * "Skip" until a coupon or promo text makes it "Proceed".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setCartIconVisible(true);
        if (isAddToPaytmCash || isConfirmOrder) {
            resetBottomBar();
            setBottomButtonVisibility(View.GONE);
        } else {
            setBottomButtonText("Skip");
        }
        setSignInVisible(false);
        setSearchIconVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The close icon asks to remove the applied promo, pay runs the verify-then-pay path, and
     * apply sends the typed code as a plain promo request whose result is handled by
     * handlePromoResult.
     */
    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.img_close_button:
                showRemovePromoDialog();
                break;
            case R.id.btn_pay_now:
                applyPromoAndPay();
                break;
            case R.id.apply_btn:
                // Request to apply promo code
                ApsalarTracker.trackEvent("RechargeApplyPromo", 2);
                String promoCode = promoCodeEdit.getText().toString();
                imm.hideSoftInputFromWindow(promoCodeEdit.getWindowToken(), 0);
                // A blank or all-space code is not sent; an alert asks for one instead.
                if (promoCode.trim().length() > 0) {
                    requestCart(promoCode, false, false);
                } else {
                    AppUtils.showAlert(this, "Error!",
                            "Please enter promotion or voucher code.");
                }
                break;
        }

    }

    /**
     * Yes removes the promo; No closes the dialog and leaves everything as it is.
     */
    private void showRemovePromoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(resources.getString(R.string.remove_code_title))
                .setMessage(resources.getString(R.string.remove_code_msg))
                .setCancelable(false);
        builder.setPositiveButton(resources.getString(R.string.yes), new DialogInterface
                .OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                removePromo();
            }
        });
        builder.setNegativeButton(resources.getString(R.string.no), new DialogInterface
                .OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();

    }

    /**
     * Hides the applied-promo row and the special discount row, and re-verifies the cart with an
     * empty promo while showing a cleared code field again.
     */
    private void removePromo() {
        setPromoAddedVisible(false);
        AppUtils.showAlert(this, "Code Removed", "You can now enter a different promo/discount/voucher code");
        // Set before resetPromo sends its request, so the failed promo status in that response
        // clears the flag instead of raising a wrong-code dialog.
        promoCodeRemoved = true;
        resetPromo();
        ((RelativeLayout) findViewById(R.id.lyt_discount_added)).setVisibility(View.GONE);
    }

    /**
     * Showing the entry row also clears its text, so a removed code is not sent again by the next
     * pay click.
     */
    private void setPromoLayoutVisible(boolean visible) {
        if (visible) {
            promoCodeEdit.setText("");
            promoApplyLayout.setVisibility(View.VISIBLE);
        } else {
            promoApplyLayout.setVisibility(View.GONE);
        }
    }

    private void resetPromo() {
        requestCart("", false, false);
        setPromoLayoutVisible(true);
    }

    /**
     * Runs for each cart response that is not a coupon change, whether or not the cart status was
     * SUCCESS, and either shows the applied code or the error, and continues to payment when the
     * request came from a pay click.
     */
    private void handlePromoResult(CJRRechargeCart rechargeCart) {
        CJRCart cart = rechargeCart.getCart();
        if (cart == null || cart.getPromoStatus() == null || !cart.getPromoStatus().equalsIgnoreCase("SUCCESS")) {
            setPromoAddedVisible(false);
            // The error dialog is skipped once after a removal and on pay clicks, where the next
            // block decides instead.
            if (promoCodeRemoved || isFromPayClick) {
                promoCodeRemoved = false;
            } else {
                showPromoError(rechargeCart);
            }
            // A pay click with an empty code field continues to payment even though the promo
            // status is not SUCCESS, while a typed code that failed stops on the error dialog.
            if (isFromPayClick) {
                String promoCode = promoCodeEdit.getText().toString();
                if (promoCode.trim().length() > 0) {
                    showPromoError(rechargeCart);
                } else {
                    proceedToNextStep();
                }
            }
        } else {
            // The applied code comes from the first cart item and falls back to the text in the
            // field when the item has none.
            String code = cart.getCartItems().get(0).getPromoCode();
            if (code == null) {
                code = promoCodeEdit.getText().toString();
            }
            ((TextView) findViewById(R.id.promocode)).setText(code);
            setPromoAddedVisible(true);
            setPromoLayoutVisible(false);
            if (isFromPayClick) {
                proceedToNextStep();
            }
        }
    }

    /**
     * Shows a fixed "wrong code" title, using the cart's promo failure text as the message when it
     * is non-blank and the default invalid-code string otherwise; nothing is shown while the
     * activity is finishing.
     */
    private void showPromoError(CJRRechargeCart rechargeCart) {
        if (!isFinishing()) {
            final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            CJRError error = rechargeCart.getCartStatus().getMessage();
            String title = error.getTitle();

            title = rechargeCart.getCart() != null ? rechargeCart.getCart().getPromoFailureText() : null;

            builder1.setTitle("Error! Wrong Code");
            if (title != null && title.trim().length() > 0) {
                builder1.setMessage(title);
            } else {
                builder1.setMessage(resources.getString(R.string.msg_invalid_recharge_promo_code));
            }

            AlertDialog alert11 = builder1.create();
            alert11.show();
        }
    }

    private void setPromoAddedVisible(boolean visible) {
        if (visible) {
            promoAddedLayout.setVisibility(View.VISIBLE);
        } else {
            promoAddedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the cart to the checkout URL with the wallet token and client id added to the query,
     * expecting a CJRRechargePayment in onDataModelResponse. The body has the same shape as in
     * requestCart, but its promo code is taken from the field.
     */
    private void submitWalletPayment(String walletToken) {
        if (isRequestInFlight) {
            return;
        }
        isRequestInFlight = true;
        CJRCart cart = rechargeCart.getCart();
        CJRCartProduct cartProduct = rechargeCart.getCart().getCartItems()
                .get(0);
        JSONObject jsonCart = new JSONObject();
        JSONArray jsonCartItemList = new JSONArray();

        String promoCode = promoCodeEdit.getText().toString();

        JSONObject jsonCartItem = new JSONObject();
        try {
            jsonCartItem.put("product_id", cartProduct.getProductId());
            jsonCartItem.put("qty", cartProduct.getQuantity());
            Map<String, String> configMap = cartProduct.getConfigurationList();
            JSONObject jsonConfig = new JSONObject();
            if (configMap != null) {
                Set<String> keySet = configMap.keySet();
                for (String key : keySet) {
                    jsonConfig.put(key, configMap.get(key).toString());
                }
            }
            jsonCartItem.put("configuration", jsonConfig);
            jsonCartItemList.put(jsonCartItem);
            // Body example with one coupon:
            // {"cart_items":[{"product_id":R,"qty":1,"configuration":{...}},{"product_id":"P1","qty":1}],"promocode":"CODE"}.
            if (selectedProducts != null && selectedProducts.size() > 0) {
                for (int index = 0; index < selectedProducts.size(); index++) {

                    JSONObject cartItem = new JSONObject();

                    cartItem.put("product_id", selectedProducts.get(index));
                    cartItem.put("qty", 1);
                    jsonCartItemList.put(cartItem);
                }
            }
            jsonCart.put("cart_items", jsonCartItemList);
            jsonCart.put("promocode", promoCodeEdit.getText().toString());

        } catch (Exception e) {
            e.printStackTrace();
            isRequestInFlight = false;
            dismissProgressDialog();
            return;
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        String url = ServerConfig.getInstance().getCartCheckoutUrl();

        url = AppUtils.addDefaultParams(this, url);
        String clientId = AppUtils.getClientId(this);
        // The wallet token and client id are joined with '&' when the checkout URL already has a
        // query after addDefaultParams, and with '?' otherwise.
        if (Uri.parse(url).getQuery() != null) {
            url = url + "&wallet_token=" + walletToken + "&client_id=" + clientId;
        } else {
            url = url + "?wallet_token=" + walletToken + "&client_id=" + clientId;
        }
        // Offline, the request is handed to retryRequestWhenOnline with this activity as the error
        // listener, not the inline listener below.
        if (AppUtils.isNetworkAvailable(this)) {
            RequestQueues.getDefaultQueue(getApplicationContext()).add(new CartAddRequest(url, this, new Response.ErrorListener() {

                // Same handling as onErrorResponse, except that auth errors are reported with the flag set
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (isFinishing()) {
                        return;
                    }
                    ApsalarTracker.reportVolleyError(error);

                    // Unlike onErrorResponse, isLoadingMore and pager paging are left unchanged
                    // here.
                    isRequestInFlight = false;
                    reloadCouponsOnResponse = false;
                    dismissProgressDialog();
                    refreshCouponSelection();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ((RelativeLayout) findViewById(R.id.lyt_pager_progress)).setVisibility(View.GONE);
                            // Hide cart progress bar
                            ((RelativeLayout) findViewById(R.id.layout_progress_bar)).setVisibility(View.GONE);
                            pendindRequestCount--;
                            if (pendindRequestCount < 1) {
                                // Hide coupons progress bar
                                ((RelativeLayout) findViewById(R.id.layout_coupons_progress_bar))
                                        .setVisibility(View.GONE);
                                pendindRequestCount = 0;
                            }
                            if (isFromCouponChange) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(AJRCoupons.this);
                                builder.setTitle(resources.getString(R.string.coupons_no_response_title))
                                        .setMessage(resources.getString(R.string.some_went_wrong))
                                        .setCancelable(false);
                                builder.setPositiveButton(android.R.string.ok, new DialogInterface
                                        .OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestCart("", false, true);
                                    }
                                }).show();
                            }
                        }
                    });
                    if (error != null) {
                        if (!TextUtils.isEmpty(error.getMessage()) && (error.getMessage().equalsIgnoreCase
                                ("410") || error.getMessage().equalsIgnoreCase("401"))) {
                            AppUtils.handleAuthError(AJRCoupons.this, error, null, null,
                                    true);
                        } else if (error.getMessage() != null && !AppUtils.handleVolleyError(AJRCoupons.this, error)) {
                            if (error.getMessage() != null && error.getMessage().equalsIgnoreCase("parsing_error")) {
                                AppUtils.showParsingError(AJRCoupons.this, error.getUrl());
                            } else {
                                String str = getResources()
                                        .getString(R.string.network_error_message) + " " + error.getUrl();
                                AppUtils.showAlert(AJRCoupons.this, getResources()
                                        .getString(R.string.network_error_heading), str);
                            }
                        }
                    }
                }
            }, new CJRRechargePayment(), null, headers
                    , jsonCart.toString()
                    , Request.Method.POST
            ));
        } else {
            retryRequestWhenOnline(new CartAddRequest(url, this,
                    this, new CJRRechargePayment(),
                    null, headers
                    , jsonCart.toString()
                    , Request.Method.POST
            ));
        }
    }

    /**
     * Builds the same cart body as submitWalletPayment for the address screen. A failure before
     * cart_items is added returns an empty JSON object.
     */
    private String buildCartJson() {
        CJRCart cart = rechargeCart.getCart();
        CJRCartProduct cartProduct = rechargeCart.getCart().getCartItems()
                .get(0);
        JSONObject jsonCart = new JSONObject();
        JSONArray jsonCartItemList = new JSONArray();

        String promoCode = promoCodeEdit.getText().toString();

        JSONObject jsonCartItem = new JSONObject();
        try {
            jsonCartItem.put("product_id", cartProduct.getProductId());
            jsonCartItem.put("qty", cartProduct.getQuantity());
            Map<String, String> configMap = cartProduct.getConfigurationList();
            JSONObject jsonConfig = new JSONObject();
            if (configMap != null) {
                Set<String> keySet = configMap.keySet();
                for (String key : keySet) {
                    jsonConfig.put(key, configMap.get(key).toString());
                }
            }
            jsonCartItem.put("configuration", jsonConfig);
            jsonCartItemList.put(jsonCartItem);
            if (selectedProducts != null && selectedProducts.size() > 0) {
                for (int index = 0; index < selectedProducts.size(); index++) {

                    JSONObject cartItem = new JSONObject();

                    cartItem.put("product_id", selectedProducts.get(index));
                    cartItem.put("qty", 1);
                    jsonCartItemList.put(cartItem);
                }
            }
            jsonCart.put("cart_items", jsonCartItemList);
            jsonCart.put("promocode", promoCodeEdit.getText().toString());

        } catch (Exception e) {
            e.printStackTrace();
        }


        return jsonCart.toString();
    }

    /**
     * Carts that need shipping go to the address screen, carrying the cart and the same JSON body
     * the checkout uses. Otherwise payment starts by fetching a wallet token with the stored SSO
     * token, and the answer arrives in onDataModelResponse as a CJRPGTokenList. With no stored token the
     * progress dialog is hidden and nothing else happens.
     */
    private void proceedToNextStep() {
        if (rechargeCart != null && rechargeCart.getCart() != null && rechargeCart.getCart().getNeedShipping
                ()) {
            dismissProgressDialog();
            Intent intent = new Intent(this, AJRRechargeAddressActivity.class);
            intent.putExtra("recharge cart", rechargeCart);
            intent.putExtra("extra_value", buildCartJson());
            intent.putExtra("Add_to_paytm_cash", isAddToPaytmCash);
            startActivity(intent);
        } else {
            // To Wallet
            String ssoToken = PreferenceManager.getDefaultSharedPreferences(this).getString("sso_token=", "");
            if (!TextUtils.isEmpty(ssoToken)) {
                showProgressDialog(this, "Please wait...");
                CartPrefs.requestWalletToken(ssoToken, this, this, this);
            } else {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Posts the recharge item, each selected coupon id with quantity 1, and the given promo code
     * to the cart verify URL; the CJRRechargeCart answer is handled in onDataModelResponse. The
     * two flags describe why the cart is being verified and are read by the response handler.
     */
    private void requestCart(String promocode, boolean isFromPayClick, boolean isFromCouponChange) {
        // The flags are stored before any check, so they hold even when the request is never sent
        // because of a JSON failure.
        this.isFromPayClick = isFromPayClick;
        this.isFromCouponChange = isFromCouponChange;
        // A cart without items cannot be verified; the dialog's OK button finishes the activity.
        if (rechargeCart.getCart() != null
                && rechargeCart.getCart().getCartItems() != null) {

            CJRCartProduct cartProduct = rechargeCart.getCart().getCartItems()
                    .get(0);
            JSONObject jsonCart = new JSONObject();
            JSONArray jsonCartItemList = new JSONArray();

            JSONObject jsonCartItem = new JSONObject();
            try {
                jsonCartItem.put("product_id", cartProduct.getProductId());
                jsonCartItem.put("qty", cartProduct.getQuantity());
                Map<String, String> configMap = cartProduct.getConfigurationList();
                JSONObject jsonConfig = new JSONObject();
                if (configMap != null) {
                    Set<String> keySet = configMap.keySet();
                    for (String key : keySet) {
                        jsonConfig.put(key, configMap.get(key).toString());
                    }
                }
                jsonCartItem.put("configuration", jsonConfig);
                jsonCartItemList.put(jsonCartItem);
                if (selectedProducts != null && selectedProducts.size() > 0) {
                    for (int index = 0; index < selectedProducts.size(); index++) {

                        JSONObject cartItem = new JSONObject();

                        cartItem.put("product_id", selectedProducts.get(index));
                        cartItem.put("qty", 1);
                        jsonCartItemList.put(cartItem);
                    }

                }
                jsonCart.put("cart_items", jsonCartItemList);
                // Unlike the checkout body, the promo code here is the argument, which is empty on
                // removals, coupon-change retries and out-of-stock reloads.
                jsonCart.put("promocode", promocode);

            } catch (Exception e) {
                // A JSON failure shows a dismissable error and sends nothing.
                e.printStackTrace();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(resources.getString(R.string.network_error_heading))
                        .setMessage(getResources().getString(R.string.network_error_message));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface
                        .OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return;
            }

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");

            String url = ServerConfig.getInstance().getCartVerifyUrl();

            url = AppUtils.addDefaultParams(this, url);
            String jsonBody = jsonCart.toString();

            AppUtils.log("TAG", "jsonCart.toString() ::         " + jsonBody);

            if (AppUtils.isNetworkAvailable(this)) {
                AppUtils.log("TAG", "postVerify() json :: " + jsonCart.toString());
                // Coupon changes use the counted coupons progress bar, so overlapping picks keep
                // it visible; other requests use the cart progress bar.
                if (isFromCouponChange) {
                    setCouponProgressVisible(true);
                } else {
                    setProgressBarVisible(true);
                }
                RequestQueues.getDefaultQueue(getApplicationContext()).add(new CartAddRequest(url, this, AJRCoupons.this, new CJRRechargeCart(), null, headers
                        , jsonCart.toString()
                        , Request.Method.POST
                ));
            } else {
                // Offline, the request goes to retryRequestWhenOnline and no progress indicator is
                // shown.
                retryRequestWhenOnline(new CartAddRequest(url, this,
                        this, new CJRRechargeCart(), null, headers
                        , jsonCart.toString()
                        , Request.Method.POST
                ));
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(resources.getString(R.string.network_error_heading))
                    .setMessage(getResources().getString(R.string.network_error_message))
                    .setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface
                    .OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }
    }

    /**
     * Clears the checkout guard when the user returns from the address or payment screen, since a
     * successful payment response does not clear it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isRequestInFlight = false;
    }

    /**
     * Hides the progress indicators and then handles the response by its type; responses for a
     * finishing activity are dropped.
     */
    @Override
    public void onDataModelResponse(IJRDataModel jrDataModel) {

        if (isFinishing()) {
            return;
        }
        setPagerProgressVisible(false);

        setProgressBarVisible(false);
        // This decrements the pending coupon count for each response of any type, and the clamp at
        // 0 in setCouponProgressVisible keeps it from going negative.
        setCouponProgressVisible(false);
        ((RelativeLayout) findViewById(R.id.layout_progress_bar)).setVisibility(View.GONE);
        AppUtils.log("PVN", "onResponse() ");
        if (jrDataModel instanceof CJRRechargeCart) {
            CJRRechargeCart cjrRechargeCart = (CJRRechargeCart) jrDataModel;
            // A cart is accepted only when its status is SUCCESS and hasCartError returns false;
            // otherwise rechargeCart keeps the previous cart.
            if (cjrRechargeCart.getCartStatus().getResult().equalsIgnoreCase("SUCCESS")) {
                boolean isOutOfStock = AppUtils.hasCartError(cjrRechargeCart, this);
                if (!isOutOfStock) {
                    rechargeCart = cjrRechargeCart;
                    // Set by the out-of-stock dialog; the selection is rebuilt from this new cart
                    // before it is rendered.
                    if (reloadCouponsOnResponse) {
                        refreshCouponSelection();
                        reloadCouponsOnResponse = false;
                    }
                    renderCart(cjrRechargeCart);


                    // The special discount row appears when the first item has non-blank promo
                    // text; it is not hidden again here when the text goes away.
                    CJRCart tempCJRCart = cjrRechargeCart.getCart();
                    if (tempCJRCart != null && tempCJRCart.getCartItems() != null && tempCJRCart.getCartItems().get(0)!= null && (tempCJRCart.getCartItems().get(0).getPromoText()!= null) && (tempCJRCart.getCartItems().get(0).getPromoText().trim().length() > 0)) {
                        ((RelativeLayout) findViewById(R.id.lyt_discount_added)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.special_discount)).setText(tempCJRCart.getCartItems().get(0).getPromoText());
                    }


                    // Only coupon changes look for out-of-stock coupons in the returned cart.
                    if (isFromCouponChange) {
                        checkOutOfStockItems();
                    }
                }
            }
            // Runs even when the cart was rejected above, so promo errors and the pay path still
            // respond to a failed verify.
            if (!isFromCouponChange) {
                handlePromoResult(cjrRechargeCart);
            }


        } else if (jrDataModel instanceof CJRRechargePayment) {
            CJRRechargePayment rechargePaymentInfo = (CJRRechargePayment) jrDataModel;
            dismissProgressDialog();
            if (rechargePaymentInfo.getStatus() != null
                    && rechargePaymentInfo.getStatus().equalsIgnoreCase("SUCCESS")) {
                // On success the payment screen receives the payment info, the cart from the
                // intent, the mode tag ("Recharge" or "Add_to_paytm_cash") and the inherited
                // server and catalog values.
                Intent intent = new Intent(this, AJRRechargePaymentActivity
                        .class);
                intent.putExtra("Recharge_Payment_info", rechargePaymentInfo);
                intent.putExtra("recharge cart", originalRechargeCart);
                if (!isAddToPaytmCash) {
                    intent.putExtra("From", "Recharge");
                } else {
                    intent.putExtra("From", "Add_to_paytm_cash");
                }
                intent.putExtra("current_server", currentServer);
                intent.putExtra("current_catalog", currentCatalog);
                dismissProgressDialog();
                startActivity(intent);
            } else {
                dismissProgressDialog();
                // Code 401 is treated as an expired session; other failures with an error object
                // show its title and message.
                if (rechargePaymentInfo != null && rechargePaymentInfo.getCode() == 401) {
                    handleSessionExpired();
                } else if (rechargePaymentInfo != null && rechargePaymentInfo.getError() != null) {
                    AppUtils.showAlert(this, rechargePaymentInfo.getError().getTitle(),
                            rechargePaymentInfo
                                    .getError().getMessage());
                }
            }
        } else if (jrDataModel instanceof CJRPGTokenList) {
            CJRPGTokenList cjrPgTokenList = (CJRPGTokenList) jrDataModel;
            // An empty token means the session could not produce one and is handled as expired.
            String walletToken = CartPrefs.getWalletToken(cjrPgTokenList);
            if (!TextUtils.isEmpty(walletToken)) {
                // To Wallet
                submitWalletPayment(walletToken);
            } else {
                dismissProgressDialog();
                handleSessionExpired();
            }
        } else if (jrDataModel instanceof CJRCouponGrid) {
            isLoadingCouponsTab = false;
            CJRCouponGrid couponGrid = (CJRCouponGrid) jrDataModel;
            // The tab is the one shown when the response arrives; an empty or missing grid layout
            // marks that tab as having no more pages even if the server says otherwise.
            hasMore.set(pager.getCurrentItem(), couponGrid.hasMore());
            if (couponGrid != null && (couponGrid.getGridLayout() == null
                    || couponGrid.getGridLayout().size() == 0)) {
                hasMore.set(pager.getCurrentItem(), false);
            }
            if (isLoadingMore) {
                isLoadingMore = false;
                appendCoupons2(couponGrid);
            } else {
                updateCouponList2(couponGrid);
            }
            // Paging was turned off by loadCouponPage so that the response lands on the tab that
            // asked for it.
            pager.setPagingEnabled(true);

        } else if (jrDataModel instanceof CJRCouponHeader) {
            couponHeader = (CJRCouponHeader) jrDataModel;
            if (couponHeader != null) {
                // Each tab starts at page 1 with more pages assumed until its first grid says
                // otherwise.
                for (int index = 0; index < couponHeader.getCouponHeaderItemList().size(); index++) {
                    pageNos.add(1);
                    hasMore.add(true);
                }
                pagerAdapter = new CouponPagerAdapter(this, getSupportFragmentManager(), couponHeader);
                pager.setAdapter(pagerAdapter);
                indicator = (TabPageIndicator) findViewById(R.id.indicator);
                indicator.setViewPager(pager);
                indicator.getLayoutParams().height = 2 * AppUtils.getGridUnit(this);
                indicator.setOnPageChangeListener(this);
                // Tab 0 is marked as selected on the indicator after this activity has been set as
                // its page-change listener.
                indicator.onPageSelected(0);

            }
        } else if (jrDataModel instanceof CJRDetailProduct) {
            AppUtils.log("TAG", "onResponse of CJRDetailProduct");
            showDealPopup((CJRDetailProduct) jrDataModel);
        }
    }

    /**
     * Caches the first page of the current tab's grid and shows it with the current selection
     * marked.
     */
    private void updateCouponList2(CJRCouponGrid couponGrid) {
        AppUtils.log("PVN", "updateCouponList() entered");
        if (couponGrid != null) {
            couponGridCache.put(pager.getCurrentItem(), couponGrid);

            CouponGridFragment fragment = (CouponGridFragment) pagerAdapter
                    .getFragmentAt(pager.getCurrentItem());
            if (fragment != null) {
                fragment.showCoupons(couponGrid, selectedProducts);
            }
        }
    }

    /**
     * Adds a further page to the current tab's grid; appended pages are not put in
     * couponGridCache.
     */
    private void appendCoupons2(CJRCouponGrid couponGrid) {
        AppUtils.log("PVN", "appendCoupons() entered");
        if (couponGrid != null) {
            CouponGridFragment fragment = (CouponGridFragment) pagerAdapter
                    .getFragmentAt(pager.getCurrentItem());
            if (fragment != null) {
                fragment.appendCoupons(couponGrid, selectedProducts);
            }
        }
    }

    /**
     * Adds the operator and, unless it is "All", the circle as URL-encoded parameters, joining
     * with '&' when a query exists and '?' otherwise. For example "base?a=1" with operator "A B"
     * and circle "All" becomes "base?a=1&operator=A+B".
     */
    private String appendQueryParams(String url) {
        if (operator != null && operator.trim().length() > 0) {
            if (Uri.parse(url).getQuery() != null) {
                url = url + "&operator=";
            } else {
                url = url + "?operator=";
            }
            try {
                url = url + URLEncoder.encode(operator, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (circle != null && circle.trim().length() > 0 && !circle.equalsIgnoreCase("All")) {
            if (Uri.parse(url).getQuery() != null) {
                url = url + "&circle=";
            } else {
                url = url + "?circle=";
            }
            try {
                url = url + URLEncoder.encode(circle, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * Fetches the tab list for the coupon pager; an empty URL sends nothing and offline the
     * request goes to retryRequestWhenOnline.
     */
    private void loadCouponHeader2() {
        String url = ServerConfig.getInstance().getCouponUrl();

        url = appendQueryParams(url);


        if (!TextUtils.isEmpty(url)) {
            if (AppUtils.isNetworkAvailable(this)) {
                setPagerProgressVisible(true);
                AppUtils.log("TAG", "loadCouponHeader() ::URL --------------------> " + url);

                RequestQueues.getDefaultQueue(getApplicationContext()).add(new PincodeCheckRequest(AppUtils.addDefaultParams
                        (this, url), this, this, new CJRCouponHeader()));
            } else {
                retryRequestWhenOnline(new PincodeCheckRequest(AppUtils.addDefaultParams
                        (this, url), this, this, new CJRCouponHeader()));
            }
        }
    }

    /**
     * Requests one page of 20 coupons for a tab, and turns off tab paging until the grid response
     * or an error re-enables it.
     */
    private void loadCouponPage(String url, int page) {
        // For page 3 on "base" this gives "base?description=1&page_count=3&items_per_page=20",
        // followed by the operator and circle parameters.
        url = appendQueryParams((Uri.parse(url).getQuery() != null ? (url + "&description=1&page_count=" + page + "&" + "items_per_page" + "=" + 20) :
                (url + "?description=1&page_count=" + page + "&" + "items_per_page" + "=" + 20)));

        // The pager progress overlay is shown for a tab's first load but not for next-page loads.
        if (!isLoadingMore) {

            setPagerProgressVisible(true);
        }

        pager.setPagingEnabled(false);
        if (AppUtils.isNetworkAvailable(this)) {
            AppUtils.log("PVN", "loadCouponList ::URL --------------------> " + url);
            RequestQueues.getDefaultQueue(getApplicationContext()).add(new PincodeCheckRequest(AppUtils.addDefaultParams
                    (this, url), this, this, new CJRCouponGrid()));
        } else {

            retryRequestWhenOnline(new PincodeCheckRequest(AppUtils.addDefaultParams
                    (this, url), this, this, new CJRCouponGrid()));
        }
    }

    /**
     * Creates one CouponGridFragment per coupon header item, and records each fragment's
     * fragment-manager tag by position so that the activity can reach the live fragment for a tab.
     * The fragments are created empty and get their content from the activity through showCoupons,
     * appendCoupons and updateSelection.
     */
    public class CouponPagerAdapter extends FragmentPagerAdapter {

        private Context mContext;
        private FragmentManager fragmentManager;
        /**
         * Tab position to fragment tag, filled in instantiateItem and cleared in destroyItem.
         */
        private HashMap<Integer, String> fragments = new HashMap<Integer,
                String>();
        private CJRCouponHeader couponHeader;

        public CouponPagerAdapter(Context context, FragmentManager fm, CJRCouponHeader couponHeader) {
            super(fm);
            mContext = context;
            fragmentManager = fm;
            this.couponHeader = couponHeader;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return couponHeader.getCouponHeaderItemList().get(position).getName();
        }

        /**
         * Records the tag of the fragment placed at this position so getFragmentAt can look it up
         * later.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if (object instanceof Fragment) {
                Fragment f = (Fragment) object;
                String tag = f.getTag();
                fragments.put(position, tag);
            }
            return object;
        }

        /**
         * The fragment gets no arguments; which tab it shows is known only by its position.
         */
        @Override
        public Fragment getItem(int pos) {
            CouponGridFragment fragment = (CouponGridFragment) Fragment.instantiate(mContext, CouponGridFragment.class.getName(), null);
            return fragment;
        }

        @Override
        public int getCount() {
            if (couponHeader != null) {
                ArrayList<CJRCouponHeaderItem> headerItems = couponHeader.getCouponHeaderItemList();
                if (headerItems != null) {
                    return headerItems.size();
                }
            }
            return 0;
        }

        /**
         * A position with no recorded tag is instantiated on the coupon pager; a recorded tag is
         * looked up in the fragment manager, which returns null if that fragment is gone.
         */
        public Fragment getFragmentAt(
                int position) {
            Fragment fragment;
            String tag = fragments.get(position);
            if (tag == null) {
                fragment = (Fragment) instantiateItem(pager, position);
            } else {
                fragment = fragmentManager.findFragmentByTag(tag);
            }

            return fragment;
        }

        /**
         * Removes the page view and forgets its tag, so the next getFragmentAt call for this
         * position instantiates it again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            CouponGridFragment fragment = (CouponGridFragment) object;
            View view = fragment.getView();
            ((ViewPager) container).removeView(view);
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

    }

    /**
     * Any result for request code 3 finishes this screen, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            finish();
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

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Reports the tab change to the tracker, then loads page 1 of a tab that has not been cached
     * and has a URL; for a cached tab it marks the current picks, which may have changed on
     * another tab.
     */
    @Override
    public void onPageSelected(int pos) {
        ApsalarTracker.trackEventWithArgs("CouponsTabChange", 2, "Tab", couponHeader.getCouponHeaderItemList().get(pos)
                .getName());
        if (!couponGridCache.containsKey(pos)) {
            String url = couponHeader.getCouponHeaderItemList().get(pos).getUrl();
            if (url != null && url.trim().length() > 0) {
                isLoadingCouponsTab = true;
                loadCouponPage(url, 1);
            }
        } else {
            CouponGridFragment fragment = (CouponGridFragment) pagerAdapter
                    .getFragmentAt(pos);
            fragment.updateSelection(selectedProducts);
        }
    }

    /**
     * Updates the counters and the id list at once, then re-verifies the cart as a coupon change;
     * the response, or an error through refreshCouponSelection, brings the selection in line with
     * the server. For example picking a deal priced "49" adds 49 to the total and 1 to paidCount,
     * and unpicking it takes them away again.
     */
    @Override
    public void onSelectionChanged(CJRGridProduct gridProduct, boolean isCouponSelected) {
        if (isCouponSelected) {
            selectedCouponsTotal = selectedCouponsTotal + Float.parseFloat(gridProduct
                    .getDiscountedPrice());
            if (Float.parseFloat(gridProduct.getDiscountedPrice()) == 0) {
                freeCount++;
                ApsalarTracker.trackEvent("SelectFreeCoupon", 2);
            } else {
                paidCount++;
                ApsalarTracker.trackEvent("SelectPaidCoupon", 2);
            }
            showProceedButton();
            // An id is added only once even if the same product is reported as selected twice.
            if (!selectedProducts.contains(gridProduct.getProductID())) {
                selectedProducts.add(gridProduct.getProductID());
            }
        } else {
            // Unpicking reverses the amounts that were added when the coupon was picked.
            selectedCouponsTotal = selectedCouponsTotal - Float.parseFloat(gridProduct
                    .getDiscountedPrice());
            if (Float.parseFloat(gridProduct.getDiscountedPrice()) == 0) {
                freeCount--;
            } else {
                paidCount--;
            }
            int index = selectedProducts.indexOf(gridProduct.getProductID());
            if (index != -1) {
                selectedProducts.remove(index);
            }
            updateBottomButtons();
        }
        // The promo code is resent only if the last cart reported the promo as SUCCESS; otherwise
        // the coupon change is verified with no code.
        String promoCode = "";
        if (rechargeCart == null
                || rechargeCart.getCart().getPromoStatus() == null
                || !rechargeCart.getCart()
                .getPromoStatus().equalsIgnoreCase("SUCCESS")) {
        } else {
            promoCode = promoCodeEdit.getText().toString();
        }
        requestCart(promoCode, false, true);

    }

    /**
     * Number of coupon-change requests waiting on the coupons progress bar, kept from going below
     * 0.
     */
    private int pendindRequestCount;

    private void setProgressBarVisible(boolean visible) {
        if (visible) {
            ((RelativeLayout) findViewById(R.id.layout_progress_bar)).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) findViewById(R.id.layout_progress_bar)).setVisibility(View.GONE);
        }
    }

    /**
     * Counts overlapping coupon requests: with two pending the count is 2, the first response
     * lowers it to 1 and the bar stays visible, and the second lowers it to 0 and hides the bar.
     */
    private void setCouponProgressVisible(boolean visible) {

        if (visible) {
            pendindRequestCount++;
            ((RelativeLayout) findViewById(R.id.layout_coupons_progress_bar))
                    .setVisibility(View.VISIBLE);
        } else {
            pendindRequestCount--;
            if (pendindRequestCount < 1) {
                ((RelativeLayout) findViewById(R.id.layout_coupons_progress_bar))
                        .setVisibility(View.GONE);
                pendindRequestCount = 0;
            }
        }
    }

    /**
     * Skipped when the overlay view is missing or the activity is finishing.
     */
    private void setPagerProgressVisible(boolean visible) {
        RelativeLayout progress = (RelativeLayout) findViewById(R.id.lyt_pager_progress);
        if (progress != null && !isFinishing()) {
            if (visible) {
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works only in deals mode; it records a skip event when no coupon is picked and the promo
     * field is empty, then runs the same verify-then-pay path as the pay button.
     */
    @Override
    public void onEditViewClick(View view) {
        if (!(isAddToPaytmCash || isConfirmOrder)) {
            // Nothing is tracked when coupons or promo text are present.
            if (selectedProducts.size() > 0 || promoCodeEdit.getText().toString().length() > 0) {
            } else {
                ApsalarTracker.trackEvent("RechargeSkipCoupon", 2);
            }
            applyPromoAndPay();
        }
    }

    /**
     * "Proceed" is shown when a coupon is picked or promo text is present, and "Skip" otherwise.
     */
    private void updateBottomButtons() {
        if (selectedProducts.size() > 0 || promoCodeEdit.getText().toString().length() > 0) {
            showProceedButton();
        } else {
            showSkipButton();
        }
    }

    private void resetBottomBar() {
        setBottomButtonText("");
        setBottomBarPadding(0);
    }

    /**
     * In deals mode the bar becomes "Skip" with padding of 2 grid units, which is 80 px for a 40
     * px unit; other modes clear the bar.
     */
    private void showSkipButton() {
        if (!isAddToPaytmCash && !isConfirmOrder) {
            setBottomButtonText("Skip");
            setBottomBarPadding(2 * AppUtils.getGridUnit(this));
        } else {
            resetBottomBar();
        }
    }

    /**
     * In deals mode the bar becomes "Proceed" with padding of 3.5 grid units, which is 140 px for
     * a 40 px unit; other modes clear the bar.
     */
    private void showProceedButton() {
        if (!isAddToPaytmCash && !isConfirmOrder) {
            setBottomButtonText("Proceed");
            setBottomBarPadding((int) (3.5 * AppUtils.getGridUnit(this)));
        } else {
            resetBottomBar();
        }
    }

    /**
     * Sends the field's text, which may be empty, as a pay-click verify, so handlePromoResult
     * decides whether payment goes ahead.
     */
    private void applyPromoAndPay() {
        String promocode = promoCodeEdit.getText().toString();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(promoCodeEdit.getWindowToken(), 0);
        requestCart(promocode, true, false);
    }

    /**
     * Drops coupon items marked "Out of stock" (ignoring case) from selectedProducts and asks the
     * user to confirm; OK re-verifies without a promo code and sets reloadCouponsOnResponse so the
     * next cart rebuilds the selection.
     */
    private void checkOutOfStockItems() {
        ArrayList<String> outofStockItems = new ArrayList<String>();
        // Index 0 is the recharge item and is never checked.
        for (int position = 1; position < rechargeCart.getCart().getCartItems().size(); position++) {
            String error = rechargeCart.getCart()
                    .getCartItems().get
                            (position).getError();
            if (error != null && error.equalsIgnoreCase("Out of stock")) {
                outofStockItems.add(rechargeCart.getCart().getCartItems().get
                        (position).getProductId());
            }
        }
        if (outofStockItems.size() != 0) {
            for (int index = 0; index < outofStockItems.size(); index++) {
                selectedProducts.remove(outofStockItems.get(index));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(resources.getString(R.string.coupons_out_of_stock_title))
                    .setMessage(resources.getString(R.string.coupons_out_of_stock_msg))
                    .setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface
                    .OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertShown = false;
                    reloadCouponsOnResponse = true;
                    requestCart("", false, true);
                }
            });

            // While the dialog is pending, a later out-of-stock result does not open a second one.
            if (!alertShown) {
                builder.show();
            }
            alertShown = true;
        }
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    /**
     * Typing the first character switches to "Proceed" and clearing the field re-evaluates the
     * bar; other lengths leave it as it is. For example typing "AB" changes the bar at "A" only.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        int length = editable.toString().length();
        if (length == 1) {
            showProceedButton();
        } else if (length == 0) {
            updateBottomButtons();
        }
    }

    /**
     * Loads the next page of the current tab when no page load is pending and the tab still has
     * more; the page number is advanced before the request is sent.
     */
    @Override
    public void onScrollEnd2(boolean flag) {
        AppUtils.log("PVN", "AJRCoupons :: onScrollEnd() entered");
        if (!isLoadingMore) {
            int pos = pager.getCurrentItem();

            if (!hasMore.get(pos)) {
                AppUtils.log("PVN", "Doesnt have more items");
                return;
            }

            String url = couponHeader.getCouponHeaderItemList().get(pos).getUrl();
            if (url != null && url.trim().length() > 0) {
                isLoadingMore = true;
                AppUtils.log("PVN", "scroll end reached :: mIsLoadingMoreCoupons : " + isLoadingMore);
                // For example a tab at page 1 is set to 2, and page 2 is then requested.
                pageNos.set(pos, pageNos.get(pos) + 1);
                AppUtils.log("PVN", "Loading page no :" + String.valueOf(pageNos.get(pos)) + " in fragment No :" + pos);
                loadCouponPage(url, pageNos.get(pos));
            }
        }

    }

    /**
     * Remembers the clicked deal for the popup's pick action and requests its detail with a
     * 280x360 high-quality image. The response opens the popup through onDataModelResponse.
     */
    public void onDealClicked(int pos, CJRGridProduct cjrGridProduct) {
        selectedCoupon = cjrGridProduct;
        AppUtils.log("PVN", "dealClicked()");
        String url = cjrGridProduct.getURL();
        Uri uri = Uri.parse(url);
        if (uri != null) {
            if (uri.getQuery() != null) {
                url += "&resolution=280x360&quality=high";
            } else {
                url += "?resolution=280x360&quality=high";
            }
        }
        url = RequestParams.appendParams(url, this);

        if (AppUtils.isNetworkAvailable(this)) {
            AppUtils.log("PVN", "load CJRDetailProduct ");
            RequestQueues.getDefaultQueue(getApplicationContext()).add(new PincodeCheckRequest(url, this, this, new CJRDetailProduct()));
        } else {
            retryRequestWhenOnline(new PincodeCheckRequest(url, this, this, new CJRDetailProduct()));
        }
    }

    /**
     * Fills the deal popup with images, description sections and a price button whose click picks
     * the remembered deal in the current tab and closes the popup.
     */
    private void bindPopupDetail(final Dialog mPopUpdealdialog, View rootView, final CJRDetailProduct
            detailProduct) {

        AppUtils.getGridUnit(this);

        RoboTextView mPrice = ((RoboTextView) rootView.findViewById(R.id.text_price));
        LinearLayout mPriceLayout = (LinearLayout) rootView
                .findViewById(R.id.lyt_price);
        LinearLayout mPriceLayoutInner = (LinearLayout) rootView.findViewById(R.id.lyt_price_inner);
        ImageView mPriceImage = (ImageView) rootView.findViewById(R.id.price_image);

        //Resize layout
        RelativeLayout mPopUpRootlyt = (RelativeLayout) rootView.findViewById(R.id.lyt_pop_up_root);
        // The popup takes 80% of the screen height and 90% of the width: on a 1920x1080 screen it
        // is 1536 px high and 972 px wide.
        mPopUpRootlyt.getLayoutParams().height = (int) (0.8 * AppUtils.getScreenHeight(this));
        mPopUpRootlyt.getLayoutParams().width = (int) (0.9 * AppUtils.getScreenWidth(this));

        // The main image comes first; with no image data the pager gets an empty list, and the dot
        // indicator appears only when there is more than one image.
        ArrayList<String> imagesList = collectImageUrls(detailProduct);
        if (imagesList == null) {
            imagesList = new ArrayList<String>();
        }
        SmartViewPager pager = (SmartViewPager) rootView.findViewById(R.id.pager);

        CouponImagePagerAdapter pagerAdapter = new CouponImagePagerAdapter(this, imagesList);
        pager.setAdapter(pagerAdapter);
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) rootView.findViewById(R
                .id.page_indicator);
        circlePageIndicator.setViewPager(pager);
        if (imagesList.size() > 1) {
            circlePageIndicator.setVisibility(View.VISIBLE);
        } else {
            circlePageIndicator.setVisibility(View.GONE);
        }
        bindProductDescriptions(rootView, detailProduct);

        mPriceLayout.setBackgroundResource(0);
        mPrice.setTextColor(resources.getColor(R.color.paytm_blue));
        // An already picked deal shows the "nice" string instead of a price.
        boolean isSelected = selectedProducts.contains(detailProduct.getmProductID());

        if (isSelected) {
            mPrice.setText(resources.getString(R.string.nice));
        } else {
            // The price is cut to a whole number: "49.99" shows "Pick for Rs 49", and a value that
            // fails to parse stays 0 and shows "Pick for" with the free string.
            int discountedPrice = 0;
            try {
                discountedPrice = (int) Float
                        .parseFloat(detailProduct.getmDiscountedPrice());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (discountedPrice == 0) {
                mPrice.setText("Pick for " + resources.getString(R.string.free));
            } else {
                mPrice.setText("Pick for " + "Rs " + AppUtils.formatPrice(String.valueOf
                        (discountedPrice)));
            }
        }

        // Uses the outer activity's pager and adapter, not the popup's image pager, to find the
        // grid for the current tab.
        mPriceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CouponGridFragment fragment = (CouponGridFragment) AJRCoupons.this.pagerAdapter
                        .getFragmentAt(AJRCoupons.this.pager.getCurrentItem());
                fragment.selectCoupon(AJRCoupons.this.selectedCoupon);

                mPopUpdealdialog.cancel();


            }
        });
    }

    /**
     * Returns the trimmed main image URL followed by the non-null other images, or null when the
     * product or its main image is missing.
     */
    private ArrayList<String> collectImageUrls(CJRDetailProduct detailProduct) {
        if (detailProduct != null) {
            String mainUrl = detailProduct.getImageUrl();
            if (mainUrl != null) {
                ArrayList<String> imagesList = new ArrayList<String>();
                imagesList.add(mainUrl.trim());
                ArrayList<String> otherImages = detailProduct.getmOtherMedia();
                if (otherImages != null) {
                    for (String url : otherImages) {
                        if (url != null) {
                            imagesList.add(url.trim());
                        }
                    }
                    return imagesList;
                } else {
                    return imagesList;
                }
            }
        }

        return null;
    }

    /**
     * Builds a new content view for each response and shows the single dialog only if it is not
     * already open, so a second detail replaces the contents of an open popup.
     */
    private void showDealPopup(CJRDetailProduct detailProduct) {
        AppUtils.log("PVN", "showPopDeal()");
        View rootView = getLayoutInflater().inflate(R.layout.layout_pop_up_pdt_detail, null);
        if (mPopUpDeal == null) {
            mPopUpDeal = new Dialog(this);
            mPopUpDeal.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        mPopUpDeal.setContentView(rootView);
        mPopUpDeal.setCanceledOnTouchOutside(true);
        bindPopupDetail(mPopUpDeal, rootView, detailProduct);
        if (!mPopUpDeal.isShowing()) {
            mPopUpDeal.show();
        }

    }

    /**
     * Adds one block per rich description section, each with key/value rows and optional HTML
     * text. The base size is 35 dp in pixels: at density 2.0 it is 70, giving title padding of 23
     * left, 17 top, 35 right and 17 bottom, and 35 px padding around the description.
     */
    private void bindProductDescriptions(View rootView, CJRDetailProduct detailProduct) {
        int mDensity = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources()
                .getDisplayMetrics());
        if (detailProduct.getmLongRichDesc() != null && detailProduct
                .getmLongRichDesc().size() > 0) {
            LinearLayout mProductDetailMain = (LinearLayout) rootView.findViewById(R.id
                    .product_detail_desc_lyt);
            // Clears any sections already in the container before adding the new ones.
            mProductDetailMain.removeAllViews();
            for (int i = 0; i < detailProduct.getmLongRichDesc().size(); i++) {
                View attribView = getLayoutInflater().inflate(R.layout.lyt_product_desc_detail, null);
                LinearLayout mProductDetailAttr = (LinearLayout) attribView.findViewById(R.id
                        .product_detail_attributes_layout);

                int k = i + 500;
                Map<String, String> mapData = detailProduct.getmLongRichDesc().get(i)
                        .getmAttributes();

                String valueData;
                for (String key : mapData.keySet()) {
                    valueData = mapData.get(key).toString();
                    View v = getLayoutInflater().inflate(R.layout.lyt_pdt_desc, null);
                    TextView tv = (TextView) v.findViewById(R.id.header);
                    tv.setPadding(mDensity / 2, 0, 0, 0);
                    TextView vtv = (TextView) v.findViewById(R.id.value_for_map);
                    // Each value view gets a fresh id from RequestCounter's decrement, so the many
                    // rows do not share the layout's id.
                    vtv.setId(RequestCounter.getInstance().decrement());
                    tv.setText(key);

                    vtv.setText(valueData);
                    tv.setTextSize(12);
                    vtv.setTextSize(12);
                    tv.setTextColor(Color.BLACK);
                    vtv.setTextColor(Color.BLACK);
                    // From API 11 values can be selected to copy; older versions fall back to
                    // focusable, clickable and long-clickable views.
                    if (AppUtils.getSdkVersion() >= 11) {

                        vtv.setTextIsSelectable(true);
                    } else {
                        vtv.setFocusable(true);
                        vtv.setFocusableInTouchMode(true);
                        vtv.setClickable(true);
                        vtv.setLongClickable(true);
                    }
                    AppUtils.applyFont(this, tv, 0);
                    AppUtils.applyFont(this, vtv, 0);

                    mProductDetailAttr.addView(v);

                }
                // The first section has no separator above it.
                if (i == 0) {
                    View topSep = attribView.findViewById(R.id.top_separator);
                    topSep.setVisibility(View.GONE);
                }

                TextView productTitle = (TextView) attribView.findViewById(R.id
                        .product_detail_title);
                int paddingL = mDensity / 3;
                int paddingT = mDensity / 4;
                int paddingBot = mDensity / 4;
                int paddingR = mDensity / 2;
                productTitle.setPadding(paddingL, paddingT, paddingR, paddingBot);

                productTitle.setText(detailProduct.getmLongRichDesc().get(i)
                        .getmTitle());

                TextView productdetailDesc = (TextView) attribView.findViewById(R.id
                        .detail_desc);
                productdetailDesc.setPadding(mDensity / 2, mDensity / 2, mDensity / 2, mDensity / 2);

                // The description is shown as HTML with links that can be tapped; a null
                // description leaves the view empty.
                if (detailProduct.getmLongRichDesc().get(i).getmDescription() != null) {
                    Spanned sp = Html.fromHtml(detailProduct.getmLongRichDesc().get(i)
                            .getmDescription());
                    productdetailDesc.setText(sp);
                    productdetailDesc.setMovementMethod(LinkMovementMethod.getInstance());
                }
                mProductDetailMain.addView(attribView);
            }
            mProductDetailMain.invalidate();
        }
    }

    /**
     * Runs once the server configuration is available, setting confirm-order mode, adjusting the
     * views for the mode, hiding the page progress bar and loading the coupon header in deals mode
     * only.
     */
    @Override
    public void onConfigLoaded() {

        isConfirmOrder = ServerConfig.getInstance().shouldSkipDeals();
        // Deal-free modes hide the coupon pager and clear the bottom bar, while deals mode hides
        // the cart list and its separator.
        if (isAddToPaytmCash || isConfirmOrder) {
            hideCouponViews();
            resetBottomBar();
        } else {
            findViewById(R.id.paytm_cash_cart_list).setVisibility(View.GONE);
            findViewById(R.id.list_sep).setVisibility(View.GONE);
        }
        // Confirm-order mode shows the cart tab view and, outside add-cash mode, sets its title
        // and attaches the cart list adapter, which setupViews could not do because the mode was
        // unknown then.
        if (isConfirmOrder) {
            findViewById(R.id.recharge_cart_tab_view).setVisibility(View.VISIBLE);
            if (!isAddToPaytmCash) {
                setTitle("Confirm Your Order");
                if (rechargeCart != null && rechargeCart.getCart() != null) {
                    cartListView.setAdapter(new PaytmCashCartAdapter(this, rechargeCart.getCart()
                            .getCartItems()));
                }
            }
        } else {
            findViewById(R.id.recharge_cart_tab_view).setVisibility(View.GONE);
        }

        setProgressVisibility(View.GONE);
        catalog = ServerConfig.getInstance().getExpressCartUrl();
        if (!(isAddToPaytmCash || isConfirmOrder)) {
            loadCouponHeader2();
        }

    }

    /**
     * The page-level progress bar shown from onCreate until onConfigLoaded.
     */
    private void setProgressVisibility(int visibility) {
        ((RelativeLayout) findViewById(R.id.lyt_page_progress_bar)).setVisibility(visibility);
    }

}
