/*
 * Shows one product's detail screen for a host activity of type AJRProductDetail: an image pager
 * above a sliding panel that holds the name, prices, offer text, filters, rich description and a
 * pincode delivery check. showProduct takes the data model and, unless it carries an error, hands
 * off to bindProduct. bindProduct wires the pager, panel listeners and buttons, then
 * bindProductDetails fills texts and filters and ends in bindPincodeCheck. The panelExpanded flag
 * is shared by the toggle, the slide listener and the buy buttons, and it decides whether the
 * host's bottom bar shows. Cart, filter and seller actions go to the host activity, and bargaining
 * starts other activities with extras taken from the product.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.AJRAuthActivity;
import com.calnero.videocon.d2h.AJRBarginActivity;
import com.calnero.videocon.d2h.AJRMerchantList;
import com.calnero.videocon.d2h.AJRProductDetail;
import com.calnero.videocon.d2h.AJRProfileActivity;
import com.calnero.videocon.d2h.AJRWebViewActivity;
import com.calnero.videocon.d2h.ProductNavigationListener;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.adapter.FilterListAdapter;
import com.calnero.videocon.d2h.adapter.ProductImagePagerAdapter;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.utils.VerticalCirclePageIndicator;
import com.calnero.videocon.d2h.utils.VerticalViewPager;
import com.calnero.videocon.d2h.widget.CustomEditText;
import com.calnero.videocon.d2h.widget.ExpandableHeightListView;
import com.calnero.videocon.d2h.widget.ObservableScrollView;
import com.calnero.videocon.d2h.widget.SlidingUpPanelLayout;
import com.calnero.videocon.d2h.widget.VerticalViewPagerTricky;
import com.calnero.videocon.d2h.FilterListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calnero.paytm.common.entity.CJRFilterItem;
import net.calnero.paytm.common.entity.CJRFilterValue;
import net.calnero.paytm.common.entity.CJRFilters;
import net.calnero.paytm.common.entity.CJRSelectedFilter;
import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.CJRStatus;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRCatalog;
import net.calnero.paytm.common.entity.shopping.CJRDetailProduct;
import net.calnero.paytm.common.entity.shopping.CJROtherSellers;
import net.calnero.paytm.common.entity.shopping.CJRPincodeCheck;
import net.calnero.paytm.common.http.PincodeCheckRequest;

public class ProductDetailFragment extends AbstractDataFragment implements FilterListener{

    protected static final String TAG                  = ProductDetailFragment.class.getName();
    private ProductImagePagerAdapter imagePagerAdapter = null;
    private CJRDetailProduct product                   = null;
    /**
     * Rebuilt by buildImageUrls on each bind, with the main image first and then the other media.
     * It is null when the product has no main image, and in that case the pager is not set up.
     */
    private ArrayList<String> imageUrls                = null;;
    private VerticalViewPagerTricky imagePager         = null;
    private LayoutInflater inflater                    = null;
    private RelativeLayout viewPagerLayout             = null;
    private View imagePagerLayout                      = null;
    private VerticalCirclePageIndicator pageIndicator  = null;
    private View rootView                              = null;
    private LinearLayout headerLayout                  = null;
    private TextView productName                       = null;
    private CJRFilters filters                         = null;
    private FilterListAdapter filterAdapter            = null;
    private ListView filterListView                    = null;
    private TextView descriptionView                   = null;
    private TextView promoTextSub                      = null;
    private View actualPriceLayout                     = null;
    private ScrollView detailScrollView                = null;
    private Button addToCartButton                     = null;
    private Button bargainButton                       = null;
    private View addToCartLayout                       = null;
    private View pageIndicatorLayout                   = null;
    private Button buyButton                           = null;
    private Button otherSellerButton                   = null;
    private TextView soldByName                        = null;
    private View closeButton                               = null;
    private Button offerButton                             = null;
    private Spinner quantitySpinner                        = null;
    /**
     * Tracks whether the sliding panel is open. It is written by togglePanel, the slide listener,
     * the buy buttons, bindProduct and setPanelExpanded, and read by updatePanelState and
     * onPanelCollapsed, so it has to be kept in step with any code that moves the panel.
     */
    private boolean panelExpanded                      = false;
    private String promoText;
    private RelativeLayout dragger;
    private RelativeLayout draggerMain;
    private TextView productNameMain, promoTextMain;
    private View offerLayoutMain, offerLayout;
    private Button offerButtonMain;
    private View priceAndBargainLayout;
    private ProductNavigationListener host;
    private ObservableScrollView scrollView;
    /**
     * Size unit from AppUtils, used for paddings and button sizes. For example, with a unit of 20
     * the buy buttons are 76 pixels tall (20 × 3.8) and the offer buttons 60.
     */
    private int gridUnit;
    private View overlayView;

    private View actualPriceLayoutExpanded;
    private TextView soldByNameExpanded;
    private TextView expandedNameText,chatText;
    private Button buyButtonExpanded;
    private LinearLayout descriptionContainer;

    private CustomEditText pincodeInput;
    private TextView deliveryChargeText;
    /**
     * Set to true once a pincode check reports the product as deliverable.
     */
    private boolean pincodeVerified;
    /**
     * Index of the image last selected in the pager, updated by the page-change listener.
     */
    private int currentPage;

    /**
     * True while the detail scroll view is within two pixels of its top. The scroll callbacks use
     * it to decide when stopping at the top should collapse the panel.
     */
    private boolean atTop;
    /**
     * When true, swiping past the last image does not open the panel, and updatePanelState keeps
     * the bottom bar hidden.
     */
    private boolean fullScreen = false;
    private boolean zoomViewShown = false;

    /**
     * Usable width in pixels for one line of offer text. fitOfferText computes it and fitLineText
     * reads it, so fitOfferText has to set it before any line is fitted.
     */
    private int maxLineWidth;
    /**
     * Pixels of slack kept free at the end of each fitted offer line.
     */
    private int widthPaddingValue = 5;
    /**
     * Passed to launchBargain as the test-merchant flag, and saved to preferences when sign-in has
     * to come first.
     */
    private boolean useTestMerchant = true;
    private PopupMenu filterMenu;

    /**
     * Dialog from the last showOtherSellers call. The list's click handler dismisses it through
     * this field.
     */
    private AlertDialog sellerDialog = null;
    private SlidingUpPanelLayout slidingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, looks up every view, applies fonts and grid-based sizes, and leaves the
     * panel collapsed with zero height. The price bar and cart bar stay hidden until a product is
     * bound. The bargain texts come from the server configuration, and the scroll callbacks keep
     * atTop current for the panel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so the root element's layout attributes are not resolved
        // against a container here.
        rootView = inflater.inflate(R.layout.product_details, null);
        // The activity's inflater is kept for the description rows and the seller list items built
        // later.
        this.inflater = getActivity().getLayoutInflater();
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.product_detail_scrool_bar);

        viewPagerLayout = (RelativeLayout) rootView.findViewById(R.id.viewpager_layout);
        // With a non-null root the inflater attaches the pager layout to viewPagerLayout and
        // returns that container. imagePagerLayout therefore refers to viewPagerLayout itself, and
        // lookups on it search the whole container.
        imagePagerLayout = this.inflater.inflate(R.layout.product_images_viewpager,
                viewPagerLayout);
        imagePager = (VerticalViewPagerTricky) imagePagerLayout.findViewById(R.id.image_pager);
        slidingLayout = (SlidingUpPanelLayout) rootView
                .findViewById(R.id.sliding_layout);
        detailScrollView = (ScrollView) rootView
                .findViewById(R.id.product_detail_scrool_bar);
        addToCartLayout = rootView
                .findViewById(R.id.add_to_cart_button_layout);
        pageIndicatorLayout = rootView.findViewById(R.id.page_indicator_layout);
        filterListView = (ListView) rootView.findViewById(R.id.filter_layt);
        productName = (TextView) rootView.findViewById(R.id.product_name);
        productNameMain = (TextView) rootView.findViewById(R.id.product_name_main);
        descriptionView = (TextView) rootView.findViewById(R.id.product_description);
        actualPriceLayout = rootView.findViewById(R.id.actual_price_layout_main);
        actualPriceLayoutExpanded = rootView.findViewById(R.id.actual_price_layout_main_expand_state);
        priceAndBargainLayout = rootView.findViewById(R.id.price_and_bargain_lyt);
        addToCartButton = (Button) rootView.findViewById(R.id.add_to_cart);
        bargainButton   = (Button) rootView.findViewById(R.id.bargain_button);
        buyButton = (Button) rootView.findViewById(R.id.buy_button);
        buyButtonExpanded = (Button) rootView.findViewById(R.id.buy_button_expanded);
        otherSellerButton = (Button) rootView.findViewById(R.id.other_seller_button);
        soldByName = (TextView) rootView.findViewById(R.id.sold_by_name);
        soldByNameExpanded = (TextView) rootView.findViewById(R.id.sold_by_name_expanded);
        chatText   = (TextView)rootView.findViewById(R.id.chat_with_us_text);
        closeButton = rootView.findViewById(R.id.product_close);
        quantitySpinner = (Spinner) rootView.findViewById(R.id.quantity_spinner);
        dragger = (RelativeLayout) rootView.findViewById(R.id.dragger);
        draggerMain = (RelativeLayout) rootView.findViewById(R.id.dragger_main);
        offerLayoutMain = rootView.findViewById(R.id.offer_layt_main);
        offerLayout = rootView.findViewById(R.id.offer_layt);
        promoTextSub = (TextView) rootView.findViewById(R.id.promo_text);
        promoTextMain = (TextView) rootView.findViewById(R.id.promo_text_main);
        offerButton = (Button) rootView.findViewById(R.id.offer_button);
        offerButtonMain = (Button) rootView.findViewById(R.id.offer_button_main);
        overlayView = rootView.findViewById(R.id.overlay_for_product_image);
        pincodeInput = (CustomEditText) rootView.findViewById(R.id.edit_pincode);
        AppUtils.applyFont(getActivity(), promoTextSub, 0);
        AppUtils.applyFont(getActivity(), promoTextMain, 0);
        AppUtils.applyBoldFont(getActivity(), descriptionView, 0);
        descriptionView.setTextSize(16);
        gridUnit = AppUtils.getGridUnit(getActivity());
        AppUtils.applyLightFont(getActivity(), addToCartButton, 0);
        AppUtils.applyBoldFont(getActivity(), buyButton, 0);
        AppUtils.applyBoldFont(getActivity(), buyButtonExpanded, 0);
        AppUtils.applyBoldFont(getActivity(), offerButton, 0);
        AppUtils.applyBoldFont(getActivity(), offerButtonMain, 0);
        AppUtils.applyBoldFont(getActivity(), otherSellerButton, 0);
        // The buy and add-to-cart buttons are 3.8 grid units tall and the offer buttons 3. The
        // cast truncates, so a unit of 17 gives 64.6, which is stored as 64 pixels.
        addToCartButton.getLayoutParams().height = (int)(gridUnit * 3.8);
        buyButton.getLayoutParams().height = (int)(gridUnit * 3.8);
        buyButtonExpanded.getLayoutParams().height = (int)(gridUnit * 3.8);
        offerButton.getLayoutParams().height = gridUnit * 3;
        offerButtonMain.getLayoutParams().height = gridUnit * 3;
        offerButtonMain.getLayoutParams().width = gridUnit * 6;
        quantitySpinner.getLayoutParams().width = gridUnit * 3;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bargainButton.getLayoutParams();
         // The bargain button's label and sub-text come from the shared server configuration, not
         // from the product.
         bargainButton.setText(ServerConfig.getInstance()
                .getBargainButtonText());
         chatText.setText(ServerConfig.getInstance().
                 getBargainSubText());
        addToCartLayout.setPadding(gridUnit, gridUnit, gridUnit, gridUnit);
        dragger.setPadding(0, gridUnit, gridUnit, gridUnit * 2);
        draggerMain.setPadding(gridUnit, gridUnit, gridUnit, gridUnit);
        promoTextMain.setPadding(gridUnit, 0, 0, 0);
        // A zero panel height means no part of the panel shows while it is collapsed. bindProduct
        // sets the height again when a product is bound.
        slidingLayout.setPanelHeight(0);
        slidingLayout.collapsePanel();
        // Both bars stay hidden until bindProduct shows them, so an error product or an unbound
        // screen has no price bar and no cart bar.
        priceAndBargainLayout.setVisibility(View.GONE);
        addToCartLayout.setVisibility(View.GONE);
        atTop = true;
        // A scroll offset below two pixels counts as the top. The result is stored in atTop and
        // also passed to the sliding layout through setOntopReached.
        scrollView.setScrollViewCallbacks(new ObservableScrollView.ScrollViewCallbacks() {
            int topThreshold = 3;
            @Override
            public void onUpOrCancelMotion() {
            }

            @Override
            public void onScrollStopped(boolean top) {
                // The panel collapses only when both the tracked flag and the stop event report
                // the top.
                if (atTop && top) {
                    slidingLayout.collapsePanel();
                }
            }

            @Override
            public void onScrollChanged(ObservableScrollView scrollView,
                                        int x, int scrollY, int oldX, int oldY) {
                // For example, a scrollY of 1 marks the top and a scrollY of 2 does not.
                if (scrollY < 2) {
                    atTop = true;
                    slidingLayout.setOntopReached(true);
                } else {
                    atTop = false;
                    slidingLayout.setOntopReached(false);
                }

            }

            @Override
            public void onDownMotion() {

            }

        });
        // The fragment instance survives configuration changes, so fields such as product and
        // panelExpanded are kept while the views are inflated again.
        setRetainInstance(true);
        return rootView;

    }

    /**
     * Entry point for new data. The model must be a CJRDetailProduct or the cast throws, and
     * onCreateView must already have run because rootView is used. A non-empty error string is
     * shown in the no-data text and nothing else is bound. Otherwise the message is hidden and
     * bindProduct fills the screen.
     */
    public void showProduct(IJRDataModel datamodel) {
        product = (CJRDetailProduct) datamodel;
        TextView mNoVarientExistMsg = (TextView) rootView.findViewById(R.id.no_cart_data);
        if (product.getError() != null && !TextUtils.isEmpty(product.getError())) {
            mNoVarientExistMsg.setVisibility(View.VISIBLE);
            mNoVarientExistMsg.setText(product.getError());
        } else {
            mNoVarientExistMsg.setVisibility(View.GONE);
            bindProduct();
        }
    }

    /**
     * Applied when the panel closes. If the product ships, the flag says the panel is closed and a
     * pincode is typed in, the delivery check runs again, so an edited pincode is checked without
     * pressing the button. The bargain controls come back only for bargainable, in-stock products,
     * and the in-panel handle and price layout are hidden.
     */
    private void onPanelCollapsed() {
        if (!panelExpanded && product.isShippingNeeded() && pincodeInput.getText().trim().length() > 0) {
            checkPincode();
        }
        if(product != null && product.getIsBargainable() && product.isInStock()) {
            bargainButton.setVisibility(View.VISIBLE);
            chatText.setVisibility(View.VISIBLE);
        }
        draggerMain.setVisibility(View.GONE);
        actualPriceLayout.setVisibility(View.GONE);
    }

    /**
     * The expanded state shows the in-panel handle and strike price and hides the bargain button.
     * chatText keeps whatever visibility it already had.
     */
    private void onPanelExpanded() {
        actualPriceLayout.setVisibility(View.VISIBLE);
        draggerMain.setVisibility(View.VISIBLE);
        bargainButton.setVisibility(View.GONE);
    }


    /**
     * Wires everything that depends on the product: the image pager, panel listeners, click
     * handlers and the bargain button. It then calls bindProductDetails for the text content. With
     * no product it returns at once and the screen is left as it is. Handlers are set again on
     * each call and replace the earlier ones.
     */
    private void bindProduct() {
        if (product == null || !(product instanceof CJRDetailProduct))
            return;
        this.product = product;
        // Rebuilt on every bind so that a new product's images replace the old list.
        imageUrls = buildImageUrls();
        slidingLayout.setVisibility(View.VISIBLE);
        priceAndBargainLayout.setVisibility(View.VISIBLE);
        // Copies the panel's real state into the shared flag before the bottom bar and state views
        // are chosen.
        if (slidingLayout.isPanelExpanded()) {
            panelExpanded = true;
        } else {
            panelExpanded = false;
        }
        if (panelExpanded) {
            if (((AJRProductDetail)getActivity()).isBottomBarVisible()) {
                ((AJRProductDetail)getActivity()).setBottomBarVisible(false);
            }

            onPanelCollapsed();
        } else {
            if (!((AJRProductDetail)getActivity()).isBottomBarVisible()) {
                ((AJRProductDetail)getActivity()).setBottomBarVisible(true);
            }

            onPanelExpanded();
        }
        if (panelExpanded) {
            actualPriceLayout.setVisibility(View.GONE);
        } else {
            actualPriceLayout.setVisibility(View.VISIBLE);
        }
        // With one image the page dots are hidden, and with two or more they are shown. For
        // example, a main image plus two other media gives three pages and a visible indicator.
        // Without a main image this whole block is skipped and the pager keeps its previous
        // adapter.
        if (imageUrls != null) {
            if (imageUrls.size() > 1) {
                pageIndicatorLayout.setVisibility(View.VISIBLE);
            } else {
                pageIndicatorLayout.setVisibility(View.GONE);
            }
            // A new adapter each time starts the pager again at the first image. The adapter also
            // receives the pager itself.
            imagePagerAdapter = new ProductImagePagerAdapter(getActivity(), imageUrls, imagePager);
            imagePager.setPageMargin(0);
            imagePager.setCurrentItem(0);
            imagePager.setOffscreenPageLimit(1);
            imagePager.setPagingEnabled(true);
            imagePager.setAdapter(imagePagerAdapter);
            pageIndicator = (VerticalCirclePageIndicator) imagePagerLayout
                    .findViewById(R.id.page_indicator);
            pageIndicator.setOrientation(1);
            pageIndicator.setViewPager(imagePager);
            // The page listener records currentPage and forwards each selection to the indicator,
            // so the dots follow the pager.
            imagePager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
                float startOffset = 0;

                @Override
                public void onPageSelected(int position) {

                    currentPage = position;
                    pageIndicator.onPageSelected(position);
                    AppUtils.log(TAG, "seelcted page" + position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Swiping beyond the last image opens the panel, except in full-screen image mode.
            imagePager.setOnSwipeOutListener(new VerticalViewPagerTricky.OnSwipeOutListener() {
                @Override
                public void onSwipeOut() {
                    if (!fullScreen) {
                        AppUtils.log("tag", "reached last position ");
                        slidingLayout.expandPanel();
                    }
                }
            });
        }
        // The panel gets a shadow and zero height again, and the dragger view becomes its drag
        // handle.
        slidingLayout.setShadowDrawable(getResources().getDrawable(
                R.drawable.above_shadow));
        slidingLayout.setPanelHeight(0);
        slidingLayout.setDragView(dragger);
        slidingLayout.setEnableDragViewTouchEvents(true);
        // Offsets below 0.2 count as expanded, so in this layout a small offset means the panel is
        // nearly open. In that case the bottom bar is hidden and the flag is set. Below 0.8 the
        // in-panel handle and price layout are hidden, and a tracking event is sent on every slide
        // callback. For example, at 0.5 the flag becomes false and the bar shows; the price layout
        // is made visible, then hidden again, and the handle is hidden.
        slidingLayout
                .setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {
                        if (slideOffset < 0.2) {
                            if (((AJRProductDetail)getActivity()).isBottomBarVisible()) {
                                ((AJRProductDetail)getActivity()).setBottomBarVisible(false);
                            }
                            panelExpanded = true;
                        } else {
                            if (!((AJRProductDetail)getActivity()).isBottomBarVisible()) {
                                ((AJRProductDetail)getActivity()).setBottomBarVisible(true);
                            }

                            actualPriceLayout.setVisibility(View.VISIBLE);
                            panelExpanded = false;
                        }

                        if (slideOffset < 0.8) {
                            ApsalarTracker.trackEvent("Description", 2);
                            draggerMain.setVisibility(View.GONE);
                            actualPriceLayout.setVisibility(View.GONE);
                        } else {
                            draggerMain.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPanelExpanded(View panel) {

                        ProductDetailFragment.this.onPanelExpanded();
                    }

                    @Override
                    public void onPanelCollapsed(View panel) {
                        if (addToCartLayout.getVisibility() == View.VISIBLE) {
                            addToCartLayout.setVisibility(View.GONE);
                        }
                        ProductDetailFragment.this.onPanelCollapsed();
                    }

                    @Override
                    public void onPanelAnchored(View panel) {

                    }
                });

        // The handle, the price bar, the description and the close button all toggle the panel in
        // the same way.
        dragger.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel();
            }
        });

        priceAndBargainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel();
            }
        });
        descriptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel();
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel();
            }
        });
        // The first tap on buy closes the panel if it is open and shows the add-to-cart bar.
        // Further taps do nothing while the bar is visible. The cart button's label is reset each
        // time the bar is shown.
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addToCartLayout.getVisibility() == View.GONE) {
                    addToCartButton.setText("Add to cart");
                    if (panelExpanded) {
                        slidingLayout.collapsePanel();
                        panelExpanded = false;
                    }
                    addToCartLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same behaviour as buyButton, for the copy of the button shown inside the expanded panel.
        buyButtonExpanded.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addToCartLayout.getVisibility() == View.GONE) {
                    addToCartButton.setText("Add to cart");
                    if (panelExpanded) {
                        slidingLayout.collapsePanel();
                        panelExpanded = false;
                    }
                    addToCartLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Two tracking events with different second arguments are sent before the product is
        // handed to the host's cart.
        addToCartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ApsalarTracker.trackEvent("EventClickAddToCart", 1);
                ApsalarTracker.trackEvent("EventClickAddToCart", 2);
                addToCart();
            }
        });

        // Bargaining is offered only when the product is bargainable and in stock. Otherwise the
        // button is disabled and hidden together with its sub-text.
        if (product != null && product.getIsBargainable() && product.isInStock()) {
            bargainButton.setEnabled(true);
            bargainButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // With a non-empty stored token the bargain flow starts directly. Without
                        // one, the test-merchant flag is saved and the sign-in screen is started
                        // with the product, its URL, the server and the catalog. Server and
                        // catalog are null when the host activity does not implement
                        // ProductNavigationListener.
                        SharedPreferences preference = PreferenceManager
                                .getDefaultSharedPreferences(getActivity());
                        String ssoToken = preference.getString("sso_token=", "");
                        if (!TextUtils.isEmpty(ssoToken)) {
                            Log.d("AJRProductDetail",
                                    "onClick Launch Target Bargain screen ssotoken is present");
                            launchBargain(product, product.getmUrl(), useTestMerchant);
                        } else {
                            Log.d("AJRProductDetail",
                                    "onClick ssotoken is NULL And need to launch Sign In activity:");
                            Editor editor = preference.edit();
                            editor.putBoolean("is_customer_test_merchantid_used", useTestMerchant);
                            editor.commit();
                            Intent intent = new Intent(getActivity(), AJRAuthActivity.class);
                            intent.putExtra("product_details_bargin", product);
                            intent.putExtra("product_url",
                                    product.getmUrl());
                            CJRServer server = null;
                            CJRCatalog catalog = null;
                            if (host != null) {
                                server = host.getCurrentServer();
                                catalog = host.getCurrentCatalog();
                            }
                            intent.putExtra("current_server",
                                    server);
                            intent.putExtra("current_catalog",
                                    catalog);
                            // Started through the activity, so the result for request code 3
                            // arrives at the activity's onActivityResult, not at this fragment's.
                            getActivity()
                                    .startActivityForResult(
                                            intent,
                                            3);
                            ApsalarTracker.trackEvent("PageNavigation", 2);
                        }
                    } catch (Exception e) {
                        // Any exception in this handler is printed, and the tap is otherwise
                        // ignored.
                        e.printStackTrace();
                    }
                }
            });
            bargainButton.setVisibility(View.VISIBLE);
            chatText.setVisibility(View.VISIBLE);
        } else {
            bargainButton.setEnabled(false);
            bargainButton.setVisibility(View.GONE);
            chatText.setVisibility(View.GONE);
        }
        // The other-seller dialog expects a non-empty seller list, and bindProductDetails hides
        // this button when there is none.
        otherSellerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showOtherSellers();
            }
        });
        bindProductDetails();
    }

    /**
     * Flips the panel and the shared flag together. The keyboard is hidden before the panel
     * closes, because the pincode field may still have focus.
     */
    private void togglePanel() {
        if (panelExpanded) {
            hideKeyboard();
            slidingLayout.collapsePanel();
            panelExpanded = false;
        } else {
            slidingLayout.expandPanel();
            panelExpanded = true;
        }
    }

    /**
     * Builds a dialog that lists the other sellers under a custom centered title. The product's
     * other-seller list must be non-null, which is checked before the button is shown. Tapping a
     * row passes that seller's URL to the host's applyUrlFilter and closes the dialog.
     */
    private void showOtherSellers() {
        final ArrayList<CJROtherSellers> sellerList = product.getmOtherSellers()
                .getmOtherSellers();
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView lv = new ListView(getActivity());
        layout.addView(lv);
        OtherSellersAdapter adapter = new OtherSellersAdapter(sellerList);
        lv.setAdapter(adapter);
        dialog.setCancelable(true);
        TextView myView = new TextView(getActivity());
        myView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        myView.setPadding(gridUnit, gridUnit, gridUnit, gridUnit);
        myView.setTextSize(17);
        myView.setGravity(Gravity.CENTER);
        AppUtils.applyFont(getActivity(), myView, 0);
        // The title uses singular or plural: one seller gives "1 seller" and three give "3
        // sellers".
        if (product.getmOtherSellers().getmOtherSellers().size() == 1) {
            myView.setText(Html.fromHtml("Also available from <b>"
                    + product.getmOtherSellers().getmOtherSellers().size()
                    + " seller</b>"));
        } else {
            myView.setText(Html.fromHtml("Also available from <b>"
                    + product.getmOtherSellers().getmOtherSellers().size()
                    + " sellers</b>"));
        }
        dialog.setCustomTitle(myView);
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The row position indexes straight into sellerList, because the adapter shows the list in
        // the same order. The dialog is reached through sellerDialog, which show() assigns before
        // any row can be tapped.
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                ((AJRProductDetail)getActivity()).applyUrlFilter(
                        sellerList.get(position).getUrl());
                sellerDialog.dismiss();
            }
        });
        dialog.setView(layout);
        sellerDialog = dialog.show();
    }

    /**
     * Fills the panel from the product: stock state, filters and the bottom size and color
     * selectors, configuration caption, name, offer text, prices, seller, other sellers and rich
     * description, and finally the pincode section. Many fields are optional, and their views are
     * hidden when a field is absent.
     */
    private void bindProductDetails() {
        // Out-of-stock products show the marker, hide the filter selection bar and disable both
        // buy buttons. The filter branch below shows that bar again only for in-stock products.
        if (product.isInStock()) {
            rootView.findViewById(R.id.out_of_stock).setVisibility(View.GONE);
            buyButton.setEnabled(true);
            buyButtonExpanded.setEnabled(true);
        } else {
            rootView.findViewById(R.id.out_of_stock).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.filter_selection_bottom_lyt).setVisibility(View.GONE);
            buyButton.setEnabled(false);
            buyButtonExpanded.setEnabled(false);
        }
        // Each filter whose param matches an attribute chart key, ignoring case, is marked as a
        // chart filter and given the chart's URL and label. For example, a param "Size" matches
        // the key "size". The items are changed in place in the product's own list.
        if (product.getFilterList() != null
                && product.getFilterList().size() > 0) {
            filters = new CJRFilters();
            ArrayList<CJRFilterItem> filterList = product.getFilterList();
            Map<String,CJRFilterValue> attrchart = product.getAttributeChart();
            for(int i = 0; i < filterList.size(); i++) {
                for(String key: attrchart.keySet()) {
                    if(filterList.get(i).getFilterParam().equalsIgnoreCase(key)) {

                        filterList.get(i).setFilterChart(true);
                        filterList.get(i).setmFilterUrl(attrchart.get(key).getUrl().toString());
                        filterList.get(i).setmFilterChartlabel(attrchart.get(key).getLabel());
                    }
                }
            }

            filters.setFilterList(filterList);
            filterAdapter = new FilterListAdapter(getActivity(),
                    filters.getFilterList(), this, false);
            ((ExpandableHeightListView)filterListView).setExpanded(true);
            filterListView.setAdapter(filterAdapter);
            filterListView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.filter_divider).setVisibility(View.VISIBLE);
            ArrayList<CJRFilterItem> list = product.getFilterList();
            AppUtils.log("tag", "filter size" + product.getFilterList().size());
            View sizeSelectorLyt = rootView.findViewById(R.id.size_selector_bottom_lyt);
            View colorSelectorLyt = rootView.findViewById(R.id.color_selector_bottom_lyt);
            TextView sizeFilterlabel = (TextView)rootView.findViewById(R.id.size_selector_bottom_label);
            TextView colorFilterlabel = (TextView)rootView.findViewById(R.id.color_selector_bottom_label);
            Button sizeSelector = (Button) rootView.findViewById(R.id.size_selector_bottom);
            Button colorSelector = (Button) rootView.findViewById(R.id.color_selector_bottom);
            sizeSelector.getLayoutParams().height = (int)(gridUnit * 3.8);
            AppUtils.applyLightFont(getActivity(), sizeSelector, 0);
            AppUtils.applyLightFont(getActivity(), colorSelector, 0);
            // Only the first two filters feed the bottom selectors: the first goes to the size
            // button and the second to the color button. Each button shows the name of the last
            // applied value, or an empty label when no value is applied.
            if (list.size() > 1) {
                String filterName1 = "",filterName2 = "";
                ArrayList<CJRFilterValue> values = list.get(0).getFilterValues();
                if (values != null) {
                    for(CJRFilterValue cjrFilterValue : values) {
                        if (cjrFilterValue.isApplied()) {
                            filterName1 = cjrFilterValue.getName();
                        }
                    }
                }

                ArrayList<CJRFilterValue> values1 = list.get(1).getFilterValues();
                if (values1 != null) {
                    for(CJRFilterValue cjrFilterValue : values1) {
                        if (cjrFilterValue.isApplied()) {
                            filterName2 = cjrFilterValue.getName();
                        }
                    }
                }

                sizeSelector.setText(filterName1);
                sizeFilterlabel.setText(list.get(0).getDisplayValue());
                colorSelector.setText(filterName2);
                colorFilterlabel.setText(list.get(1).getDisplayValue());
                colorSelector.getLayoutParams().height = (int)(gridUnit * 3.8);
                sizeSelectorLyt.setVisibility(View.VISIBLE);
                colorSelectorLyt.setVisibility(View.VISIBLE);
                // The color handler is set only when a second filter exists, which matches
                // filterClickListener reading index 1 for that button.
                colorSelector.setOnClickListener(filterClickListener);
            } else {
                String filterName = "";
                // A single filter uses only the size button and hides the color one.
                ArrayList<CJRFilterValue> values = list.get(0).getFilterValues();
                if (values != null) {
                    for(CJRFilterValue cjrFilterValue : values) {
                        if (cjrFilterValue.isApplied()) {
                            filterName = cjrFilterValue.getName();
                        }
                    }
                }
                sizeSelector.setText(filterName);
                sizeFilterlabel.setText(list.get(0).getDisplayValue());
                colorSelectorLyt.setVisibility(View.GONE);
            }
            if (product.isInStock()) {
                rootView.findViewById(R.id.filter_selection_bottom_lyt).setVisibility(View.VISIBLE);
            }
            sizeSelector.setOnClickListener(filterClickListener);
            // With selectors shown the cart button wraps its text. Without filters, an in-stock
            // product's cart button fills the row.
            addToCartButton.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            filterListView.setVisibility(View.GONE);
            rootView.findViewById(R.id.filter_divider).setVisibility(View.GONE);
            rootView.findViewById(R.id.filter_selection_bottom_lyt).setVisibility(View.GONE);
            if (product.isInStock()) {
                addToCartButton.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
        }
        if (product.getConfigurations() != null) {
            ((TextView) rootView
                    .findViewById(R.id.configuration_caption))
                    .setText(product.getConfigurations().getCaption() == null ? ""
                            : product.getConfigurations().getCaption());
            AppUtils.applyLightFont(getActivity(),
                    (TextView) rootView.findViewById(R.id.configuration_caption), 1);
        }
        productName
                .setText(product.getName() == null ? "" : product.getName());
        AppUtils.applyLightFont(getActivity(), productName, 0);
        productNameMain.setText(product.getName() == null ? "" : product.getName());
        AppUtils.applyLightFont(getActivity(), productNameMain, 0);
        // A non-blank promo text shows both offer layouts. With terms and conditions the text is
        // fitted into two lines with a T&C link; otherwise it is shown as it is.
        if (product.getmPromoText() != null
                && !product.getmPromoText().trim().equalsIgnoreCase("")) {
            promoText = product.getmPromoText();
            if (product.getTermsAndConditions() != null) {
                setOfferTexts(product.getTermsAndConditions(), promoTextMain,
                        product.getmPromoText(), promoTextSub);
            } else {
                promoTextMain.setText(product.getmPromoText());
                promoTextSub.setText(product.getmPromoText());
            }
            offerLayout.setVisibility(View.VISIBLE);
            offerLayoutMain.setVisibility(View.VISIBLE);
        } else {
            offerLayout.setVisibility(View.GONE);
            offerLayoutMain.setVisibility(View.GONE);
        }
        // Both buy buttons show the discounted price as formatted by AppUtils.formatPrice.
        buyButton.setText("Rs "
                + AppUtils.formatPrice(product.getmDiscountedPrice()));
        buyButtonExpanded.setText("Rs "
                + AppUtils.formatPrice(product.getmDiscountedPrice()));
        // The "Sold by" lines appear only when a merchant name exists.
        if (product.getmMerchant() != null && product.getmMerchant().getMerchantName() != null) {
            soldByName.setText("Sold by " + product.getmMerchant().getMerchantName());
            soldByNameExpanded.setText("Sold by " + product.getmMerchant().getMerchantName());
            soldByName.setVisibility(View.VISIBLE);
            soldByNameExpanded.setVisibility(View.VISIBLE);
        } else {
            soldByName.setVisibility(View.GONE);
            soldByNameExpanded.setVisibility(View.GONE);
        }

        TextView strikePrice = (TextView) rootView
                .findViewById(R.id.actual_price);
        TextView strikePriceExpanded = (TextView) rootView
                .findViewById(R.id.actual_price_expanded);
        strikePrice.setText("Rs "
                + AppUtils.formatPrice(product.getmActualPrice()));
        strikePriceExpanded.setText("Rs "
                + AppUtils.formatPrice(product.getmActualPrice()));
        // The other-seller button shows the count, such as "1 other seller" or "4 other sellers".
        // It is hidden when the list is missing or empty.
        if (product.getmOtherSellers() != null
                && product.getmOtherSellers().getmOtherSellers() != null
                && product.getmOtherSellers().getmOtherSellers().size() > 0) {

            if (product.getmOtherSellers().getmOtherSellers().size() == 1) {
                otherSellerButton.setText(Html.fromHtml("Also available from <b>"
                        + product.getmOtherSellers().getmOtherSellers().size()
                        + " other seller</b>"));
            } else {
                otherSellerButton.setText(Html.fromHtml("Also available from <b>"
                        + product.getmOtherSellers().getmOtherSellers().size()
                        + " other sellers</b>"));
            }
            otherSellerButton.setVisibility(View.VISIBLE);
        } else {
            otherSellerButton.setVisibility(View.GONE);
        }
        // The strike price is hidden when it equals the discounted price as text, ignoring case,
        // or when its label is longer than eight characters. For example, "Rs 12345" has eight
        // characters and is shown, while "Rs 123456" has nine and is hidden. Both copies follow
        // the same rule.
        if (product.getmActualPrice().equalsIgnoreCase(
                product.getmDiscountedPrice())
                || strikePrice.getText().length() > 8) {
            rootView.findViewById(R.id.actual_price_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.actual_price_layout_expanded).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.actual_price_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.actual_price_layout_expanded).setVisibility(View.VISIBLE);
        }
        // The rich description sections are rebuilt from scratch. Removing the old views first
        // stops a rebind from adding duplicates.
        if (product.getmLongRichDesc() != null
                && product.getmLongRichDesc().size() > 0) {
            descriptionContainer = (LinearLayout) rootView
                    .findViewById(R.id.product_detail_desc_lyt);
            descriptionContainer.removeAllViews();
            // Each section gets a title, one header-and-value row per attribute in the map's
            // iteration order, and an optional HTML description.
            for (int i = 0; i < product.getmLongRichDesc().size(); i++) {
                View view = inflater.inflate(R.layout.product_desc_detail_,
                        null);
                // adding attribute to linearlayout
                LinearLayout mProductDetailAttr = (LinearLayout) view
                        .findViewById(R.id.product_detail_attributes_layout);
                Map<String, String> productData = product
                        .getmLongRichDesc().get(i).getmAttributes();
                for (String key : productData.keySet()) {
                    View views = inflater.inflate(R.layout.attribute_ayout,
                            null);
                    TextView header = (TextView) views
                            .findViewById(R.id.header);
                    TextView value = (TextView) views.findViewById(R.id.value);
                    header.setText(key);
                    value.setText(productData.get(key).toString());
                    header.setTextSize(12);
                    value.setTextSize(12);
                    header.setTextColor(Color.BLACK);
                    value.setTextColor(Color.BLACK);
                    // setTextIsSelectable exists from API level 11. Older versions make the value
                    // focusable and long-clickable instead.
                    if (AppUtils.getSdkVersion() >= 11) {
                        value.setTextIsSelectable(true);
                    } else {
                        value.setFocusable(true);
                        value.setFocusableInTouchMode(true);
                        value.setClickable(true);
                        value.setLongClickable(true);
                    }
                    AppUtils.applyBoldFont(getActivity(), header, 0);
                    AppUtils.applyFont(getActivity(), value, 0);
                    mProductDetailAttr.addView(views);
                }
                TextView productTitle = (TextView) view
                        .findViewById(R.id.product_detail_title);
                productTitle.setText(product.getmLongRichDesc().get(i)
                        .getmTitle());
                productTitle.setPadding(0, gridUnit, 0, 0);
                TextView productdetailDesc = (TextView) view
                        .findViewById(R.id.detail_desc);
                if (product.getmLongRichDesc().get(i).getmDescription() != null) {
                    productdetailDesc.setText(Html.fromHtml(product
                            .getmLongRichDesc().get(i).getmDescription()));
                    // LinkMovementMethod makes links in the HTML description respond to taps.
                    productdetailDesc.setMovementMethod(LinkMovementMethod
                            .getInstance());
                }
                descriptionContainer.addView(view);
            }
            descriptionContainer.invalidate();
        }
        bindPincodeCheck();
    }

    /**
     * Writes the fitted text with a T&C link into the main view and the full text with a link into
     * the sub view. Both offer layouts then open the terms alert when tapped.
     */
    private void setOfferTexts(final CJRStatus messageOb, TextView OfferTextViewMain, String offerText, TextView OfferTextViewSub) {
        fitOfferText(messageOb, OfferTextViewMain, offerText);
        setOfferTermsText(messageOb, offerText, OfferTextViewSub);
    }

    private void setOfferTermsText(final CJRStatus messageOb, String offerText, TextView offerTextViewSub) {
        // The sub view shows the whole offer followed by a colored T&C marker. The offer layout's
        // click shows the terms title and message from the status object.
        offerTextViewSub.setText(Html.fromHtml(offerText +
                "  <font color='#00baf2'>T&C</font>"));
        offerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.showAlert(getActivity(), messageOb.getTitle(), messageOb.getMessage());
            }

        });
    }

    // Fits the offer text into two lines beside the offer button and appends a T&C link
    private void fitOfferText(final CJRStatus messageOb, TextView OfferTextView, String offerText) {
        // The available width is the screen width minus the offer button, the outer padding and
        // twice the left padding. For example, a 1080-pixel screen with a grid unit of 30 leaves
        // 1080 - 180 - 60 - 60 = 780 pixels.
        maxLineWidth = AppUtils.getScreenWidth(getActivity());
        int offerButtonWidth = gridUnit * 6;
        int mainLytPadding = gridUnit * 2;
        int offerLytleftPadding = gridUnit;
        AppUtils.log("PVN", "screen width:"+ maxLineWidth);
        maxLineWidth = maxLineWidth - offerButtonWidth - mainLytPadding - (offerLytleftPadding * 2);
        AppUtils.log("PVN", "mMaxLayoutWidth:"+ maxLineWidth);
        String remainingText = offerText;
        int lastLineWidth = 0;
        OfferTextView.setText("");
        // Each of the two passes takes the words that fit one line from the text that is left.
        // After the loop, lastLineWidth is the width of the second line.
        for(int loop = 0; loop < 2; loop++) {
            String lineText = fitLineText(remainingText, OfferTextView);
            OfferTextView.setText(OfferTextView.getText() + lineText);
            remainingText = remainingText.substring(lineText.length());
            remainingText.trim();
            lastLineWidth = measureTextWidth(lineText, OfferTextView);
        }
        AppUtils.log("PVN", "lastLineWidth:"+ lastLineWidth);
        TextView testTxt = new TextView(getActivity());
        testTxt.setText("...T&C");
        AppUtils.log("PVN", "tc text witdth:"+ measureTextWidth("...T&C", testTxt));

        String text;
        // If "...T&C" fits after the second line, the text is kept whole, followed by "..." when
        // words remain or by a space when everything fitted. Otherwise the last eight characters
        // are dropped to make room before "...". The colored T&C marker is then appended in either
        // case.
        if(measureTextWidth("...T&C", testTxt) + lastLineWidth < maxLineWidth) {
            if(remainingText.length()> 0) {
                text = OfferTextView.getText().subSequence(0, OfferTextView.getText().length()) + "...";
            } else {
                text = OfferTextView.getText().subSequence(0, OfferTextView.getText().length()) + " ";
            }
            AppUtils.log("PVN", "small last line ");
        } else  {
            text = OfferTextView.getText().subSequence(0, OfferTextView.getText().length() - 8) + "...";
            AppUtils.log("PVN", "big last line ");
        }
        OfferTextView.setText(Html.fromHtml(text +
                "<font color='#00baf2'>T&C</font>"));
        // Tapping the main offer layout shows the terms title and message.
        offerLayoutMain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showAlert(getActivity(), messageOb.getTitle(), messageOb.getMessage());
            }
        });

    }


    // Returns the leading words of the text that fit into one line of the text view
    private String fitLineText(String text, TextView textView) {
        String firstLineText = "";
        // If the whole text fits within the line width minus the slack, it is returned as it is.
        // Otherwise words are added one at a time, each with a trailing space, and the first word
        // that would overflow ends the line. A first word too wide for the line therefore yields
        // an empty string.
        int width = measureTextWidth(text, textView);
        if(width <= maxLineWidth - widthPaddingValue) {
            AppUtils.log("PVN", "Complete sentence in 1 line");
            firstLineText = text;
        } else {
            AppUtils.log("PVN", "Partial sentence in 1 line");
            int currentIndex = 0;
            boolean flag = true;
            while(flag) {
                String remainingText = text.substring(firstLineText.length());
                String word;
                int end = remainingText.indexOf(" ");
                if(end < 0) {
                     end = remainingText.length();
                }
                word = remainingText.substring(0, end);
                word = word + " ";
                int lineWidth = measureTextWidth(firstLineText+word, textView);
                if(lineWidth <= maxLineWidth - widthPaddingValue) {
                    firstLineText += word;
                    currentIndex += word.length();
                } else {
                    flag = false;
                }
            }
        }
        return firstLineText;
    }

    /**
     * Measures with the text view's own paint, so the font and size match the view. getTextBounds
     * gives the box around the drawn glyphs, which can be narrower than the advance width, for
     * example for trailing spaces.
     */
    private int  measureTextWidth(String txt, TextView textView) {

        Rect bounds = new Rect();
        Paint textPaint = textView.getPaint();
        textPaint.getTextBounds(txt, 0, txt.length(), bounds);
        return bounds.width();

    }

    /**
     * For products that need shipping, shows the pincode section, wires the check and change
     * buttons, and fills the field with the saved pincode if there is one. For other products the
     * section is hidden. The change button shows the input again and hides the delivery result.
     */
    private void bindPincodeCheck() {
        if (product.isShippingNeeded()) {
            Button checkPincode = (Button) rootView.findViewById(R.id.check_btn);
            TextView picodeCheckTxtheading = (TextView) rootView.findViewById(R.id.check_pincode_heading);
            deliveryChargeText = (TextView) rootView.findViewById(R.id.delivery_charge);
            AppUtils.applyLightFont(getActivity(), deliveryChargeText, 0);
            AppUtils.applyLightFont(getActivity(), picodeCheckTxtheading, 0);

            rootView.findViewById(R.id.pincode_check_lyt).setVisibility(View.VISIBLE);
            checkPincode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPincode();
                }
            });
            View changePincode = rootView.findViewById(R.id.change_btn);
            changePincode.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    rootView.findViewById(R.id.edit_text_lyt).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.delivery_charge_lyt).setVisibility(View.GONE);

                }
            });

            if (CartPrefs.getSavedPincode(getActivity()) != null) {
                pincodeInput.setText(CartPrefs.getSavedPincode(getActivity()));
            }

        } else {
            rootView.findViewById(R.id.pincode_check_lyt).setVisibility(View.GONE);
        }

    }


    private void hideKeyboard() {
        try {
            // "input_method" is the system service name of the input method manager. The window
            // token comes from the pincode field, and any exception is printed and ignored.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService("input_method");
            imm.hideSoftInputFromWindow(pincodeInput.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkPincode() {
        // Only exactly six digits are sent; anything else, including spaces or letters, shows an
        // input error. For example, "560001" is sent and "56000" is rejected. If no check URL is
        // configured, nothing happens at all.
        String pincode = pincodeInput.getText().toString();
        if (TextUtils.isDigitsOnly(pincode) && pincode.trim().length() == 6) {
            hideKeyboard();
            String url = ServerConfig.getInstance().getCheckAvailabilityUrl();

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            AppUtils.log("tag", "url "+url);
            if (url != null) {
                // The URL carries the pincode and the product id as query parameters, for example
                // "?code=560001&product_id=42", and then gets the default app parameters.
                url = url + "?code=" + pincode + "&product_id=" + product.getmProductID();
                url = AppUtils.addDefaultParams(getActivity(), url);
                AppUtils.log("tag", url);
                AppUtils.log("PVN", "--------------> URL ::" + url);

                // The progress bar is hidden again in both the response and the error handler, and
                // both handlers drop the callback when the activity is gone or finishing.
                rootView.findViewById(R.id.progress_bar_item_detail).setVisibility(View.VISIBLE);
                RequestQueues.getDefaultQueue(getActivity()).add(new PincodeCheckRequest(
                        url, new Response.Listener() {
                    @Override
                    public void onResponse(Object responseObject) {
                        handleResponse((IJRDataModel) responseObject);
                    }

                    public void handleResponse(IJRDataModel response) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            try {
                                rootView.findViewById(R.id.progress_bar_item_detail).setVisibility(View.GONE);
                                if (response != null && response instanceof CJRPincodeCheck) {
                                    CJRPincodeCheck data = (CJRPincodeCheck) response;
                                    AppUtils.log("tag", data.toString());

                                    // A status result of "failure" shows the server's message.
                                    // Otherwise the delivery text is built: an enabled check with
                                    // a charge of 40 gives "Delivers to 560001 for Rs. 40", and a
                                    // charge of 0 gives "... for free". In both enabled cases the
                                    // pincode is saved for next time. A disabled check says the
                                    // product cannot be delivered there.
                                    if (data.getStatus() != null && data.getStatus().getResult().equalsIgnoreCase("failure")) {
                                        AppUtils.showAlert(getActivity(), data.getStatus().getMessage().getTitle(),
                                                data.getStatus().getMessage().getMessage());
                                    } else {
                                        String deliveryCharge = "";
                                        if (data.isEnabled()) {
                                            if (data.getmShippingCharges() != 0) {
                                                deliveryCharge = "Delivers to " + pincodeInput.getText() + " for Rs. "
                                                        + data.getmShippingCharges();
                                            } else {
                                                deliveryCharge = "Delivers to " + pincodeInput.getText() + " for free";
                                            }
                                            pincodeVerified = true;
                                            CartPrefs.savePincode(getActivity(), pincodeInput.getText());
                                        } else {
                                            deliveryCharge = "Sorry, this product is not available for delivery to " + pincodeInput.getText();
                                        }
                                        // The result replaces the input row and heading until the
                                        // change button brings the input back.
                                        deliveryChargeText.setText(deliveryCharge);
                                        rootView.findViewById(R.id.edit_text_lyt).setVisibility(View.GONE);
                                        rootView.findViewById(R.id.check_pincode_heading).setVisibility(View.GONE);
                                        rootView.findViewById(R.id.delivery_charge_lyt).setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            rootView.findViewById(R.id.progress_bar_item_detail).setVisibility(View.GONE);
                            AppUtils.log("tag", "onErrorResponse");
                            // An error message of "410" or "401" goes to the shared Volley error
                            // handler. Other messages are passed to handleVolleyError first, and
                            // a dialog is shown only if that returns false. A null message shows
                            // nothing.
                            if (!TextUtils.isEmpty((error.getMessage()))
                                    && (error.getMessage()
                                    .equalsIgnoreCase("410")
                                    || error.getMessage()
                                    .equalsIgnoreCase(
                                            "401"))) {
                                AppUtils.handleAuthError(getActivity(), error, null, null, false);
                            } else if (error.getMessage() != null && !AppUtils.handleVolleyError(getActivity(), error)) {
                                /** Handling parsing error */
                                if ((error.getMessage() != null && error.getMessage()
                                        .equalsIgnoreCase(
                                                "parsing_error"))) {
                                    // A parsing error gets the data-display message. Any other
                                    // message gets the network error text followed by the request
                                    // URL.
                                    String message = getResources()
                                            .getString(
                                                    R.string.message_error_data_display);
                                    String title = getResources().getString(
                                            R.string.error_data_display);
                                    AppUtils.showAlert(getActivity(), title,
                                            message);
                                } else {
                                    String msg = getResources()
                                            .getString(
                                                    R.string.network_error_message)
                                            + " " + error.getUrl();
                                    AppUtils.showAlert(
                                            getActivity(),
                                            getResources().getString(
                                                    R.string.network_error_heading), msg);
                                }
                            }

                        }
                    }

                }, new CJRPincodeCheck(), headers));
            }
        } else {
            AppUtils.showAlert(getActivity(), "Input Error", "Please enter a valid pincode");
        }

    }


    /**
     * Maps the bottom size button to the first filter and the color button to the second, and
     * opens a menu of that filter's values.
     */
    View.OnClickListener filterClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.size_selector_bottom:
                    showFilterMenu(product.getFilterList().get(0), v);
                    break;

                case R.id.color_selector_bottom:
                    showFilterMenu(product.getFilterList().get(1), v);
                    break;
            }
        }
    };

    /**
     * Shows a PopupMenu with the values of the given filter, anchored to the given view.
     */
    private void showFilterMenu(final CJRFilterItem cjrFilterItem, View anchorView) {

        // Each menu item's id is its index in the value list, so a click maps straight back to the
        // value and its URL. For both buttons that URL is sent to the host's applySizeFilter.
        filterMenu = new PopupMenu(getActivity(), anchorView);

        /** Adding menu items to the PopupMenu */
        for (int i = 0; i < cjrFilterItem.getFilterValues().size(); i++) {
            CJRFilterValue value = cjrFilterItem.getFilterValues().get(i);
            filterMenu.getMenu().add(0, i, 0, value.getName());
        }

        filterMenu.show();

        filterMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                String url = cjrFilterItem.getFilterValues().get(item.getItemId()).getUrl();
                ((AJRProductDetail)getActivity()).applySizeFilter(url);
                filterMenu.dismiss();


                return true;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // host is set only when the activity implements ProductNavigationListener. Otherwise it
        // stays null, and the sign-in intent gets a null server and catalog.
        if (activity instanceof ProductNavigationListener) {
            host = (ProductNavigationListener) activity;
        }
    }

    /**
     * Returns the main image URL first, then each non-null other-media link, all trimmed. It
     * returns null when there is no product or no main image. For example, " a.jpg " with [b.jpg,
     * null, c.jpg] gives [a.jpg, b.jpg, c.jpg].
     */
    private ArrayList<String> buildImageUrls() {
        if (product != null) {
            String imageurl = product.getImageUrl();
            if (imageurl != null) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(imageurl.trim());
                ArrayList<String> otherMedia = product.getmOtherMedia();
                if (otherMedia != null) {
                    for (String link : otherMedia) {
                        if (link != null) {
                            list.add(link.trim());
                        }
                    }
                    return list;
                } else {
                    return list;
                }

            }
        }
        return null;
    }

    private void putBargainExtras(
                                  CJRDetailProduct inProductDetailData,
                                  String productURL, Intent bagainIntent,
                                  boolean bIsCustomerMerchantIDUsed) {

        // Fills the intent with product and merchant extras, then starts it with request code 101
        // on this fragment, so the result comes back to the fragment. A null product still starts
        // the intent, just without these extras.
        if (inProductDetailData != null) {
            // Tracking events are sent only when both the product id and the merchant id are
            // present.
            if (inProductDetailData.getmProductID() != null
                    && inProductDetailData.getmMerchant() != null
                    && inProductDetailData.getmMerchant().getMerchantID() != null) {
                ApsalarTracker
                        .trackEventWithArgs(
                                "EventClickBargainButton",
                                1,
                                "ProductId",
                                inProductDetailData.getmProductID(),
                                "CustomerId",
                                inProductDetailData.getmMerchant()
                                        .getMerchantID());
                ApsalarTracker
                        .trackEventWithArgs(
                                "Bargain",
                                2,
                                "CustomerId",
                                AppUtils.getCustomerId(getActivity()));
            }

            // The merchant name falls back to the brand when the name is null, empty or the text
            // "null".
            if (inProductDetailData.getmMerchant() != null
                    && inProductDetailData.getmMerchant().getMerchantName() != null
                    && !inProductDetailData.getmMerchant().getMerchantName()
                    .equalsIgnoreCase("null")
                    && !inProductDetailData.getmMerchant().getMerchantName()
                    .equalsIgnoreCase("")) {
                bagainIntent.putExtra("merchant_name",
                        inProductDetailData.getmMerchant().getMerchantName());

            } else {
                bagainIntent.putExtra("merchant_name",
                        inProductDetailData.getBrand());

            }
            if (inProductDetailData.getmMerchant() != null
                    && inProductDetailData.getmMerchant().getMerchantID() != null
                    && !inProductDetailData.getmMerchant().getMerchantID()
                    .equalsIgnoreCase("null")
                    && !inProductDetailData.getmMerchant().getMerchantID()
                    .equalsIgnoreCase("")) {
                bagainIntent.putExtra("merchant_id",
                        inProductDetailData.getmMerchant().getMerchantID());
            }

            // This runs after the merchant id was put above, so for the test merchant the same key
            // is overwritten with "1" and the test flag is set.
            if (bIsCustomerMerchantIDUsed) {
                AppUtils.log(
                        TAG,
                        "AJRProductDetail launchBargaining() Direct Launch bargain screen using"
                                + "customer provided merchant id : "
                                + "1");

                bagainIntent.putExtra("merchant_id", "1");
                bagainIntent.putExtra(
                        "is_customer_test_merchant_id", true);
            } else {
                AppUtils.log(
                        TAG,
                        "AJRProductDetail launchBargaining()"
                                + "Launch our logic of merchant selction screen : ");
                bagainIntent.putExtra(
                        "is_customer_test_merchant_id", false);
            }

            if (inProductDetailData.getmProductID() != null) {
                bagainIntent.putExtra("product_id",
                        inProductDetailData.getmProductID());
            }
            if (inProductDetailData.getBargainName() != null
                    && !inProductDetailData.getBargainName().trim()
                    .equalsIgnoreCase("")) {
                bagainIntent.putExtra("product_name",
                        inProductDetailData.getBargainName());
            }
            if (inProductDetailData.getmShortDesc() != null
                    && !inProductDetailData.getmShortDesc().trim()
                    .equalsIgnoreCase("")) {
                bagainIntent
                        .putExtra("product_description",
                                inProductDetailData.getmShortDesc());
            }
            if (inProductDetailData.getImageUrl() != null
                    && !inProductDetailData.getImageUrl().trim()
                    .equalsIgnoreCase("")) {
                bagainIntent.putExtra("product_image_url",
                        inProductDetailData.getImageUrl());
            }
            if (inProductDetailData.getmDiscountedPrice() != null
                    && !inProductDetailData.getmDiscountedPrice().trim()
                    .equalsIgnoreCase("")) {
                bagainIntent.putExtra("product_offer_price",
                        inProductDetailData.getmDiscountedPrice());
            }

            if (productURL != null && !productURL.trim().equalsIgnoreCase("")) {
                bagainIntent.putExtra("product_url", productURL);
            }
            /**
             * start:Pass merchant id to bargaining screen to get the merchant
             * specific message
             */
            if (inProductDetailData.getmMerchant() != null
                    && inProductDetailData.getmMerchant().getMerchantID() != null
                    && !inProductDetailData.getmMerchant().getMerchantID()
                    .equalsIgnoreCase("null")
                    && !inProductDetailData.getmMerchant().getMerchantID()
                    .equalsIgnoreCase("")) {
                bagainIntent
                        .putExtra(
                                "merchant_id_for_product_details_message",
                                inProductDetailData.getmMerchant()
                                        .getMerchantID());
            }
            /** end:Pass merchant id to bargaining screen to get the merchant specific message */
            bagainIntent.putExtra("is_from_slide_menu", false);
        }// if data exists
        startActivityForResult(bagainIntent, 101);
        ApsalarTracker.trackEvent("PageNavigation", 2);
    }

    /**
     * Called on click of the bargain button. Launches either the merchant
     * selection screen or the bargain screen with the customer test merchant,
     * or asks for the missing profile details.
     */
    public void launchBargain(CJRDetailProduct inProductDetailData, String productURL, boolean mbIsCustomerTestMechantIdUsed) {

        // Both email and mobile must be stored in preferences; if either is empty, the user is
        // asked to complete the profile instead. Otherwise a false flag opens the merchant list,
        // and a true flag opens the bargain screen with a fixed agent name. Both paths go through
        // putBargainExtras.
        SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        String userEmail = preference.getString(
                "email", "");
        String userPhoneNo = preference.getString(
                "mobile", "");

        if (!TextUtils.isEmpty(userEmail) && !TextUtils.isEmpty(userPhoneNo)) {
            if (!mbIsCustomerTestMechantIdUsed) {
                /**
                 * We are launching the merchant selection screen
                 */
                AppUtils.log(TAG,
                        "AJRProductDetail onClick() Launch our logic of merchant selction screen");
                Intent merchantListIntent = new Intent(getActivity(),
                        AJRMerchantList.class);

                putBargainExtras(inProductDetailData, productURL,
                        merchantListIntent, false);

            } else {
                /**
                 * We are launching the bargain screen from
                 * here directly
                 */
                AppUtils.log(TAG,
                        "AJRProductDetail onClick() Direct Launch bargain screen using"
                                + "customer provided merchant id ");

                Intent bargainIntent = new Intent(getActivity(),
                        AJRBarginActivity.class);
                bargainIntent.putExtra("agent_name", "demo_agent");
                putBargainExtras(inProductDetailData, productURL,
                        bargainIntent, true);
            }
        } else {
            showUserInfoDialog();
        }
    }

    private void showUserInfoDialog() {
        try {

            // The dialog cannot be cancelled by touching outside it. The positive button opens the
            // profile screen and sends a navigation event, and the negative button just closes it.
            // Failures while building or showing the dialog are printed.
            Builder builder = new Builder(getActivity());
            builder.setTitle(getActivity().getResources().getString(
                    R.string.bargain_insufficient_user_info_title));
            builder.setMessage(getActivity().getResources()
                    .getString(R.string.bargain_insufficient_user_info_description));
            builder.setPositiveButton(
                    getActivity().getResources().getString(
                            R.string.bargain_insufficient_user_info_positive_btn),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                            getActivity().startActivity(
                                    new Intent(getActivity(),
                                            AJRProfileActivity.class));

                            ApsalarTracker.trackEvent("PageNavigation", 2);
                            return;
                        }
                    });
            builder.setNegativeButton(
                    getActivity().getResources().getString(
                            R.string.bargain_insufficient_user_info_negative_btn),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                            return;
                        }
                    });

            builder.setCancelable(false);
            builder.show();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void addToCart() {
        // Hides the cart bar before handing the product id to the host's cart logic.
        addToCartLayout.setVisibility(View.GONE);
        ((AJRProductDetail)getActivity()).addToCart(product.getmProductID());
    }

    /**
     * Filter choices from the filter list go straight to the host activity.
     */
    @Override
    public void onFilterSelected2(CJRFilterItem filter) {
        ((AJRProductDetail)getActivity()).onFilterSelected2(filter);
    }

    @Override
    public void onSelectionChanged(CJRSelectedFilter filter) {
    }

    public boolean isPanelExpanded() {
        return panelExpanded;
    }

    public void setPanelExpanded(boolean value) {
        // Only sets the flag; it does not move the panel.
        panelExpanded = value;
    }

    public SlidingUpPanelLayout getSlidingLayout() {
        return slidingLayout;
    }

    public ScrollView getScrollView() {
        return detailScrollView;
    }

    public View getAddToCartLayout() {
        return addToCartLayout;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean isFullScreen) {
        fullScreen = isFullScreen;
    }

    public CJRFilters getFilters() {
        return filters;
    }

    public FilterListAdapter getFilterAdapter() {
        return filterAdapter;
    }

    public View getPriceLayout() {
        return priceAndBargainLayout;
    }

    public VerticalViewPagerTricky getImagePager() {
        return imagePager;
    }

    public void updatePanelState() {
        // Hides the host's bottom bar while the panel is open or the images are full screen, and
        // shows it otherwise. The host is called only when its current state differs.
        if (panelExpanded || fullScreen) {
            if (((AJRProductDetail)getActivity()).isBottomBarVisible()) {
                ((AJRProductDetail)getActivity()).setBottomBarVisible(false);
            }
        } else {
            if (!((AJRProductDetail)getActivity()).isBottomBarVisible()) {
                ((AJRProductDetail)getActivity()).setBottomBarVisible(true);
            }
        }
    }

    @Override
    public void onFilterChanged(String url, String title) {

        // A chart link from the filter list opens in the web view screen under the given title.
        Intent intent = new Intent(getActivity(), AJRWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
        ApsalarTracker.trackEvent("PageNavigation", 2);
    }

    public View getOverlayView() {
        return overlayView;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public VerticalCirclePageIndicator getPageIndicator() {
        return pageIndicator;
    }

    public View getHeaderLayout() {
        // Returns the drag handle view of the panel.
        return dragger;
    }

    public boolean isZoomViewShown() {
        return zoomViewShown;
    }

    public void setZoomViewShown(boolean shown) {
        zoomViewShown = shown;
    }

    /** Binds the image adapter again, so every image is redrawn at its fitted size. */
    public void refreshImagePager() {
        if (imagePagerAdapter != null) {
            imagePager.setAdapter(imagePagerAdapter);
        }
    }

    @Override
    public void onClear() {
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void onDetach() {
        // Removes listeners and drops most view references. The panel is collapsed, and the scroll
        // callbacks and host are cleared, only when the activity is not finishing. After this,
        // methods that touch views must not run until onCreateView has run again.
        if (imagePager != null) {
            imagePager.setOnSwipeOutListener(null);
        }
        if (!getActivity().isFinishing()) {
            if (slidingLayout != null) {
                slidingLayout.collapsePanel();
                slidingLayout = null;
            }
        }
        filterMenu = null;
        if (imagePagerAdapter != null) {
            // The adapter is detached from the pager before both references are nulled.
            imagePager.setAdapter(null);
        }
        if (offerLayout != null) {
            offerLayout.setOnClickListener(null);
        }

        if (offerLayoutMain != null) {
            offerLayoutMain.setOnClickListener(null);
        }
        imagePagerAdapter = null;
        product = null;
        imageUrls = null;
        imagePager = null;
        inflater = null;
        viewPagerLayout = null;
        imagePagerLayout = null;
        pageIndicator = null;
        rootView = null;
        headerLayout = null;
        productName = null;
        filters = null;
        filterAdapter = null;
        filterListView = null;
        descriptionView = null;
        promoTextSub = null;
        actualPriceLayout = null;
        detailScrollView = null;
        addToCartButton = null;
        bargainButton   = null;
        addToCartLayout = null;
        pageIndicatorLayout = null;
        buyButton = null;
        otherSellerButton = null;
        soldByName = null;
        closeButton = null;
        offerButton = null;
        quantitySpinner = null;
        promoText = null;
        dragger = null;
        draggerMain = null;
        productNameMain = null;
        offerLayoutMain = null;
        promoTextMain = null;
        offerLayout = null;
        offerButtonMain = null;
        priceAndBargainLayout = null;
        sellerDialog = null;
        overlayView = null;
        actualPriceLayoutExpanded = null;
        soldByNameExpanded = null;
        expandedNameText = null;
        buyButtonExpanded= null;
        if (!getActivity().isFinishing()) {
            if (scrollView != null) {
                scrollView.setScrollViewCallbacks(null);
                host = null;
                scrollView = null;
            }
        }
        super.onDetach();
    }

    /**
     * Adapter over the list given by showOtherSellers. Rows reuse views through a SellerViewHolder
     * stored as the view's tag. getItem and getItemId return fixed values, so callers index the
     * list by position.
     */
    class OtherSellersAdapter extends BaseAdapter {

        private ArrayList<CJROtherSellers> sellers = null;

        public OtherSellersAdapter(ArrayList<CJROtherSellers> sellerList) {
            this.sellers = sellerList;
        }

        @Override
        public int getCount() {
            return sellers.size();

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflated with the fragment's inflater field, which is null after onDetach.
                view = inflater.inflate(R.layout.other_seller_list_item, null);
                SellerViewHolder holder = new SellerViewHolder();
                holder.offerPrice = (TextView) view
                        .findViewById(R.id.offer_price);
                holder.sellerName = (TextView) view
                        .findViewById(R.id.seller_name);

                holder.offerText = (TextView)view.findViewById(R.id.offer_text);
                view.setTag(holder);
            }
            SellerViewHolder holder = (SellerViewHolder) view.getTag();
            CJROtherSellers sellerInfo = sellers.get(position);
            holder.offerPrice.setText("Rs " + sellerInfo.getOfferPrice());
            holder.sellerName.setText(sellerInfo.getName());
            // The offer text is shown only when it is non-blank. Otherwise the view is hidden,
            // which also clears text left over from a reused row.
            if (sellerInfo.getOfferText() != null && !sellerInfo.getOfferText().trim().equalsIgnoreCase("")) {
                holder.offerText.setText(sellers.get(position).getOfferText());
                holder.offerText.setVisibility(View.VISIBLE);
            } else {
                holder.offerText.setVisibility(View.GONE);
            }
            view.setPadding(gridUnit, gridUnit, gridUnit, gridUnit);
            return view;
        }

    }

    /**
     * Holds the three text views of one seller row, so getView looks them up only when a row is
     * first inflated.
     */
    static class SellerViewHolder {
        TextView offerPrice;
        TextView sellerName;
        TextView offerText;

    }

}
