/*
 * Builds the frame shared by most screens and the plumbing behind it. onCreate inflates the base
 * layout, takes the server and catalog from the intent, and wires the toolbar views and buttons.
 * Server, catalog and frequent orders are looked for in the application first, then in a file
 * cache read by FileReadWriteTask whose result returns in onDataLoaded; frequent orders fall back
 * to a server fetch. Requests are queued only when online, and otherwise a retry dialog repeats
 * the attempt. Subclasses fill in empty hooks such as onDataModelResponse, onConfigLoaded and
 * onNetworkRetry.
 */
package com.calnero.videocon.d2h;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.CJRJarvisApplication;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.home.BaseDataFragment;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.utils.FileReadWriteTask;
import com.calnero.videocon.d2h.widget.EditView;
import com.calnero.videocon.d2h.widget.NotificationView;
import com.calnero.videocon.d2h.widget.SignInMenuView;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.CJRProfile;
import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRFrequentOrderList;
import net.calnero.paytm.common.entity.shopping.CJRCatalog;
import net.calnero.paytm.common.entity.shopping.CJRShoppingCart;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

/**
 * Shell of every screen: toolbar, category drawer, slide menu and a content_frame the subclass
 * fills. Volley replies arrive in onResponse and are handed to onDataModelResponse.
 */
public class BaseActivity extends ActionBarActivity implements Response.Listener<IJRDataModel>,
        Response.ErrorListener, FileAssistantCallback, EditView.OnEditActionListener,
        SearchBar.SearchTextListener, SignInMenuView.OnSignInMenuViewClickListener, ActivityCallbacks {

    /**
     * Passed to FileReadWriteTask for every cache read; the write after a frequent-order fetch
     * passes 112 instead, and onDataLoaded tells reads apart by file header.
     */
    private static final int FILE_READ = 111;

    /** Told when loadFrequentOrders has a list. */
    public interface FrequentOrderListener {
        /**
         * Called each time setFrequentOrders stores a list, whether it came from application
         * memory, the cache or the server.
         */
        void onFrequentOrdersUpdated();
    }

    /**
     * Holder that each subclass adds its own layout to; setContentPadding and setContentEnabled
     * act on it.
     */
    protected FrameLayout contentFrame;
    protected ProgressBar progressBar;
    protected ProgressDialog progressDialog;
    protected TextView titleText;
    protected SearchView searchView;
    protected DrawerLayout drawerLayout;
    /**
     * Passed on in every intent built by startScreen and handleSessionExpired, so the next screen
     * receives it as an extra.
     */
    protected CJRServer currentServer;
    protected CJRCatalog currentCatalog;
    protected CJRFrequentOrderList frequentOrderList;
    /**
     * Replaced by restoreCachedCatalog whenever a non-null catalog is known, superseding the one
     * made in onCreate.
     */
    protected ExpandableCatalogHelper catalogHelper;
    protected SlideMenuHelper slideMenuHelper;
    protected ArrayList<IJRDataModel> pendingItems;
    protected IJRDataModel sessionData;
    protected boolean autoRefresh;

    /**
     * Holds the search, sign-in, edit and notification views; the edit and sign-in texts are read
     * and written only through it.
     */
    private final ToolbarController toolbarController = new ToolbarController();
    private Toolbar toolbar;
    private View contentLayout;
    private View bottomBar;
    private Button bottomButton;
    private View menuButton;
    private View drawerButton;
    private ImageView cartIcon;
    private TextView cartCount;
    private FrequentOrderListener frequentOrderListener;
    /**
     * Together with the toolbar's visibility, decides the content's top margin in applyContentTop.
     */
    private boolean actionBarOverlay;
    /**
     * Kept for fragments through ActivityCallbacks; this class only stores and returns it.
     */
    private boolean frequentOrderLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // Either extra may be missing; a null server is filled in later by loadServerConfig.
        currentServer = (CJRServer) getIntent().getSerializableExtra("current_server");
        currentCatalog = (CJRCatalog) getIntent().getSerializableExtra("current_catalog");
        if (currentCatalog == null) {
            currentCatalog = ((CJRJarvisApplication) getApplication()).getCatalog();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden; onTitleChanged writes titles into titleText instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        contentLayout = findViewById(R.id.lyt_content);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        titleText = (TextView) findViewById(R.id.txt_title);
        bottomBar = findViewById(R.id.lyt_bottom_bar);
        bottomButton = (Button) findViewById(R.id.btn_bottom);
        menuButton = findViewById(R.id.img_menu_button);
        drawerButton = findViewById(R.id.img_drawer_button);
        cartIcon = (ImageView) findViewById(R.id.img_cart);
        cartCount = (TextView) findViewById(R.id.txt_cart_count);
        searchView = (SearchView) findViewById(R.id.search_view);

        toolbarController.setupSearchView(this, this, searchView);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchOpened();
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                onSearchCleared();
                // Returning false leaves the SearchView to do its default close handling after
                // onSearchCleared.
                return false;
            }
        });
        toolbarController.setupSignInMenu(this, (SignInMenuView) findViewById(R.id.sign_in_menu_view));
        toolbarController.setupEditView((EditView) findViewById(R.id.edit_view));
        NotificationView notificationView = (NotificationView) findViewById(R.id.notification_view);
        toolbarController.setupNotificationView(notificationView);
        slideMenuHelper = new SlideMenuHelper(this);
        slideMenuHelper.setCatalog(currentCatalog);
        // Built with whatever catalog is held now, which may still be null until loadServerConfig
        // or a cache read supplies one.
        catalogHelper = new ExpandableCatalogHelper(this, currentCatalog, drawerLayout);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                // An item chosen in the drawer opens once the drawer has closed.
                catalogHelper.navigateToSelectedItem();
                // The selection is reset after every close, whether or not an item was opened.
                catalogHelper.resetNavigationState();
            }
        });

        // One listener serves all seven toolbar and bar views and branches on the clicked view's
        // id.
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.img_back_button) {
                    onBackPressed();
                } else if (id == R.id.img_drawer_button) {
                    showCatalog(true);
                } else if (id == R.id.img_menu_button) {
                    openSlideMenu();
                } else if (id == R.id.img_home) {
                    // FLAG_ACTIVITY_CLEAR_TOP goes back to a main screen already in the task and
                    // closes the screens above it, instead of stacking another copy.
                    startScreen(new Intent(BaseActivity.this, AJRMainActivty.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else if (id == R.id.lyt_cart_icon) {
                    startScreen(new Intent(BaseActivity.this, AJRShoppingCart.class));
                } else if (id == R.id.notification_view) {
                    setNotificationViewClick(v);
                } else if (id == R.id.btn_bottom) {
                    // The bottom button goes to the same hook as the toolbar edit view, so a
                    // subclass handles both in onEditViewClick.
                    onEditViewClick(v);
                }
            }
        };
        int[] clickable = {R.id.img_back_button, R.id.img_drawer_button, R.id.img_menu_button,
                R.id.img_home, R.id.lyt_cart_icon, R.id.notification_view, R.id.btn_bottom};
        // Each of these ids must exist in activity_base, since a null from findViewById would
        // throw here.
        for (int id : clickable) {
            findViewById(id).setOnClickListener(clicks);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Run on every resume so the badge shows cart changes made on other screens.
        refreshActionBar();
    }

    /**
     * Every screen opened through here gets the current server and catalog as extras.
     */
    private void startScreen(Intent intent) {
        intent.putExtra("current_server", currentServer);
        intent.putExtra("current_catalog", currentCatalog);
        startActivity(intent);
    }

    protected void openSlideMenu() {
        findViewById(R.id.lyt_menu_root).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_layout).startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
        // The menu button and the content frame stay disabled until they are set again through
        // setMenuButtonEnabled and setContentEnabled.
        setMenuButtonEnabled(false);
        setContentEnabled(false);
        slideMenuHelper.fetchUserInfo();
    }

    // ---- Volley and file replies

    @Override
    public void onResponse(IJRDataModel response) {
        // Every success of a request with this activity as listener arrives here; subclasses
        // override onDataModelResponse instead of this method.
        onDataModelResponse(response);
    }

    /** Every reply of a request that has this activity as its listener. */
    public void onDataModelResponse(IJRDataModel response) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Here an error only closes the progress dialog; screens needing more override it, as the
        // order summary does.
        dismissProgressDialog();
    }

    @Override
    public void onFileHeader(String fileHeader) {
    }

    @Override
    public void onDataLoaded(IJRDataModel model, String fileHeader) {
        // A catalog is taken only when the model really is a CJRCatalog; it then goes to the
        // application, ServerConfig, the drawer and the slide menu before onConfigLoaded runs.
        if ("catalog_list".equals(fileHeader) && model instanceof CJRCatalog) {
            currentCatalog = (CJRCatalog) model;
            ((CJRJarvisApplication) getApplication()).setCatalog(currentCatalog);
            restoreCachedCatalog();
            onConfigLoaded();
        } else if ("frequent_order_list".equals(fileHeader)) {
            // Anything other than a CJRFrequentOrderList, null included, falls back to a server
            // fetch.
            if (model instanceof CJRFrequentOrderList) {
                setFrequentOrders((CJRFrequentOrderList) model);
            } else {
                fetchFrequentOrders();
            }
        }
    }

    // ---- server config and catalog

    /** Takes server and catalog from the application or the file cache, then onConfigLoaded. */
    public void loadServerConfig() {
        // The server is looked up in order: intent extra, then the application, then
        // ServerConfig.loadServer.
        CJRJarvisApplication app = (CJRJarvisApplication) getApplication();
        if (currentServer == null) {
            currentServer = app.getServer() != null ? app.getServer() : ServerConfig.getInstance().loadServer();
        }
        if (currentCatalog == null) {
            currentCatalog = app.getCatalog();
        }
        // Without a catalog the cache is read in the background and this method returns;
        // onDataLoaded then finishes the setup and calls onConfigLoaded.
        if (currentCatalog == null) {
            new FileReadWriteTask(this, this, FILE_READ, null, "catalog_list").execute();
            return;
        }
        // restoreCachedCatalog runs first so ServerConfig, the drawer and the slide menu have the
        // data before the hook runs.
        restoreCachedCatalog();
        onConfigLoaded();
    }

    /** Hands the held server and catalog to ServerConfig, the drawer and the slide menu. */
    public void restoreCachedCatalog() {
        if (currentServer != null) {
            // A null server leaves ServerConfig's current server in place.
            ServerConfig.getInstance().setServer(currentServer);
        }
        // The slide menu is given the catalog even when it is null, while the drawer is rebuilt
        // only for a non-null one.
        slideMenuHelper.setCatalog(currentCatalog);
        if (currentCatalog != null) {
            // The drawer sets up its list only when it is built with a catalog.
            catalogHelper = new ExpandableCatalogHelper(this, currentCatalog, drawerLayout);
        }
    }

    /** Runs once loadServerConfig has the server and catalog. */
    public void onConfigLoaded() {
    }

    // ---- loading the screen when online

    /** Runs onNetworkRetry now when online, otherwise after a retry in the no-connection dialog. */
    public void setUpActivity() {
        // Retries go through the dialog: each Retry tap checks connectivity again and opens a
        // fresh dialog while the device is still offline.
        if (AppUtils.isNetworkAvailable(this)) {
            onNetworkRetry();
        } else {
            showNoConnectionDialog(new Runnable() {
                @Override
                public void run() {
                    setUpActivity();
                }
            });
        }
    }

    /** Loads (or reloads) the screen's data. */
    @Override
    public void onNetworkRetry() {
    }

    /** Queues the request when online; otherwise offers a retry until the device is online. */
    public void retryRequestWhenOnline(final Request<IJRDataModel> request) {
        // The same retry loop as setUpActivity, but for one request, and the same request object
        // is queued once the device is online.
        if (AppUtils.isNetworkAvailable(this)) {
            RequestQueues.getDefaultQueue(getApplicationContext()).add(request);
        } else {
            showNoConnectionDialog(new Runnable() {
                @Override
                public void run() {
                    retryRequestWhenOnline(request);
                }
            });
        }
    }

    private void showNoConnectionDialog(final Runnable retry) {
        // No dialog is built for a finishing activity, so the retry chain stops there.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.no_connection))
                .setMessage(getResources().getString(R.string.no_internet))
                .setPositiveButton(getResources().getString(R.string.network_retry_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is closed before retry runs, so a further offline
                                // check can open a new one.
                                dialog.cancel();
                                retry.run();
                            }
                        })
                .show();
    }

    // ---- progress, navigation, session

    @Override
    public void showProgressDialog(Context context, String message) {
        // Only one progress dialog is held at a time; any earlier one is closed before the new one
        // is shown.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Not cancelable, so it stays until dismissProgressDialog runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next call starts with none held.
        progressDialog = null;
    }

    /**
     * Opens the screen for urlType, as the home fragments do. The drawer's fixed items open the
     * profile ("profile") or sign out ("logout"), as the slide menu does; signed out, both sign in.
     */
    public void launchScreen(String urlType, IJRDataModel model, String callingActivity, int position,
                             ArrayList<? extends CJRItem> itemList, boolean isFromCatalogue, String origin) {
        // Signed in means a stored SSO token exists, and urlType must not be null. "Profile" with
        // a token opens the profile, because matching ignores case. "profile" without a token
        // opens sign-in with the profile screen as target, "logout" without a token opens sign-in
        // with a null target, and every other type goes to BaseDataFragment.launchScreen.
        boolean signedIn = CartPrefs.getSsoToken(this) != null;
        if (urlType.equalsIgnoreCase("profile") && signedIn) {
            startActivity(new Intent(this, AJRProfileActivity.class).putExtra("current_server", currentServer));
        } else if (urlType.equalsIgnoreCase("logout") && signedIn) {
            slideMenuHelper.signOut2();
        } else if (urlType.equalsIgnoreCase("profile") || urlType.equalsIgnoreCase("logout")) {
            slideMenuHelper.startAuthActivity(urlType.equalsIgnoreCase("profile")
                    ? AJRProfileActivity.class.getName() : null, false);
        } else {
            BaseDataFragment.launchScreen(this, null, urlType, model, callingActivity, position, itemList,
                    isFromCatalogue, origin);
        }
    }

    /** Sends the user to sign in; the result comes back with request code 111. */
    @Override
    public void handleSessionExpired() {
        Intent intent = new Intent(this, AJRAuthActivity.class);
        intent.putExtra("resultant activity", getClass().getName());
        intent.putExtra("current_server", currentServer);
        intent.putExtra("current_catalog", currentCatalog);
        // The current class name goes under "resultant activity", and the server and catalog
        // travel with it.
        startActivityForResult(intent, 111);
    }

    /** After sign-in the cart is fetched, so its reply reaches onResponse. */
    public void onTokenSaved(Activity activity) {
        String url = ServerConfig.getInstance().getCartUrl();
        String cartId = CartPrefs.getCartId(activity);
        // With a stored cart id the id is appended after a slash, e.g. cart URL ".../cart" and id
        // "9" give ".../cart/9"; without one the plain cart URL is used.
        if (cartId != null) {
            url = url + "/" + cartId;
        }
        // This activity is both listener and error listener, so the cart reply reaches
        // onDataModelResponse through onResponse.
        retryRequestWhenOnline(new PincodeCheckRequest(url + RequestParams.getDefaultParams(activity, false),
                this, this, new CJRShoppingCart()));
    }

    /** Hooks for a recharge page's browse-plans and proceed taps. */
    @Override
    public void onBrowsePlanClicked(String urlType) {
    }

    @Override
    public void onProceedClicked(String urlType) {
    }

    @Override
    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    @Override
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /** Hook for screens that show the profile the slide menu fetched. */
    public void onProfileReceived(CJRProfile profile) {
    }

    // ---- frequent orders

    public void setFrequentOrderListener(FrequentOrderListener listener) {
        // Replaces any earlier listener; null stops notifications.
        frequentOrderListener = listener;
    }

    /** Takes the list from the application, the file cache or the server, in that order. */
    public void loadFrequentOrders() {
        // Memory first; otherwise the cache is read, its result comes to onDataLoaded, and a cache
        // miss there leads to fetchFrequentOrders.
        CJRFrequentOrderList held = ((CJRJarvisApplication) getApplication()).getFrequentOrder();
        if (held != null) {
            setFrequentOrders(held);
        } else {
            new FileReadWriteTask(this, this, FILE_READ, null, "frequent_order_list").execute();
        }
    }

    @Override
    public boolean isFrequentOrderLoading() {
        return frequentOrderLoading;
    }

    @Override
    public void setFrequentOrderLoading(boolean loading) {
        frequentOrderLoading = loading;
    }

    private void fetchFrequentOrders() {
        String url = ServerConfig.getInstance().getFrequentOrderUrl();
        // Without a configured URL nothing is fetched and the listener is not told.
        if (url == null) {
            return;
        }
        retryRequestWhenOnline(new PincodeCheckRequest(url + RequestParams.getDefaultParams(this, true),
                new Response.Listener<IJRDataModel>() {
                    @Override
                    public void onResponse(IJRDataModel response) {
                        // The fresh list is written to the cache under the same header (code 112,
                        // no callback) before it is stored and announced.
                        new FileReadWriteTask(BaseActivity.this, null, 112, response, "frequent_order_list").execute();
                        setFrequentOrders((CJRFrequentOrderList) response);
                    }
                }, this, new CJRFrequentOrderList()));
    }

    private void setFrequentOrders(CJRFrequentOrderList list) {
        // Kept both here and in the application, so later screens find it in memory without a
        // cache read.
        frequentOrderList = list;
        ((CJRJarvisApplication) getApplication()).setFrequentOrder(list);
        // The listener is optional; without one the list is only stored.
        if (frequentOrderListener != null) {
            frequentOrderListener.onFrequentOrdersUpdated();
        }
    }

    // ---- toolbar callbacks

    @Override
    public void onSearchQuery(String query) {
    }

    public void onSearchOpened() {
    }

    @Override
    public void onSearchCleared() {
    }

    @Override
    public void onEditViewClick(View view) {
    }

    @Override
    public void onSignInMenuClick(View view) {
    }

    /** The toolbar bell opens the notification inbox. */
    public void setNotificationViewClick(View view) {
        startScreen(new Intent(this, AJRMessageInbox.class));
    }

    // ---- toolbar, drawer and bars

    private void setVisible(int id, boolean visible) {
        // GONE rather than INVISIBLE, so hidden views give up their space.
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Redraws the cart badge from the stored cart count. */
    public void refreshActionBar() {
        // A count of zero or less hides the badge: 3 shows "3", while 0 passes null and the badge
        // disappears.
        int count = CartPrefs.getCartItemCount(this);
        updateCartBadge(count > 0 ? String.valueOf(count) : null);
    }

    public void updateCartBadge(String count) {
        cartCount.setText(count);
        // Null is the hide signal; an empty string would still show an empty badge.
        cartCount.setVisibility(count != null ? View.VISIBLE : View.GONE);
    }

    public void setCartIcon(int resId) {
        cartIcon.setImageResource(resId);
    }

    public void setSearchIconVisible(boolean visible) {
        setVisible(R.id.search_view, visible);
    }

    public void setCartIconVisible(boolean visible) {
        setVisible(R.id.lyt_cart_icon, visible);
    }

    public void setNotificationIconVisible(boolean visible) {
        setVisible(R.id.notification_view, visible);
    }

    public void setHomeIconVisible(boolean visible) {
        setVisible(R.id.img_home, visible);
    }

    public void setWalletVisible(boolean visible) {
        setVisible(R.id.img_wallet, visible);
    }

    public void setTitleVisible(boolean visible) {
        setVisible(R.id.txt_title, visible);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Skips the write while onCreate has not yet found titleText.
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setBackButtonEnabled(boolean enabled) {
        setVisible(R.id.img_back_button, enabled);
    }

    /** The overflow button that opens the slide menu. */
    public void setMenuItemsVisible(boolean visible) {
        setVisible(R.id.img_menu_button, visible);
    }

    public void setMenuButtonEnabled(boolean enabled) {
        // Only the button changes; the drawer and the content are left alone.
        menuButton.setEnabled(enabled);
    }

    public void setContentEnabled(boolean enabled) {
        // setEnabled on the frame leaves its children's own enabled state unchanged.
        contentFrame.setEnabled(enabled);
    }

    /** Locks the category drawer closed, or unlocks it, with its toolbar button. */
    public void setDrawerEnabled(boolean enabled) {
        // Locked closed also blocks the edge swipe; the toolbar button is hidden along with it so
        // the two stay in step.
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void showCatalog(boolean show) {
        if (show) {
            // Opens the drawer at the start edge, the left in left-to-right layouts.
            drawerLayout.openDrawer(GravityCompat.START);
        } else {
            drawerLayout.closeDrawers();
        }
    }

    /** Hook run after the drawer opened a catalog item. */
    public void onCatalogItemOpened() {
    }

    public void setEditVisible(boolean visible) {
        setVisible(R.id.edit_view, visible);
    }

    public void setEditButtonLabel(String label) {
        // Unlike setEditLabel, this also makes the edit view visible.
        setEditVisible(true);
        setEditLabel(label);
    }

    /** Sets the edit button's text only. */
    public void setEditLabel(String label) {
        toolbarController.setEditText(label);
    }

    public String getEditText() {
        return toolbarController.getEditText();
    }

    public void setSignInVisible(boolean visible) {
        setVisible(R.id.sign_in_menu_view, visible);
    }

    public void setSignInText(String text) {
        toolbarController.setSignInText(text);
    }

    public String getSignInText() {
        return toolbarController.getSignInText();
    }

    public void setToolbarVisible(boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The top margin is recomputed because it depends on whether the toolbar shows.
        applyContentTop();
    }

    public boolean isActionBarShown() {
        return toolbar.getVisibility() == View.VISIBLE;
    }

    /** With overlay the content starts at the top of the screen, under the toolbar. */
    public void setActionBarOverlay(boolean overlay) {
        actionBarOverlay = overlay;
        applyContentTop();
    }

    private void applyContentTop() {
        TypedValue size = new TypedValue();
        // Toolbar shown and no overlay gives a margin of actionBarSize in pixels, e.g. 56dp at
        // density 2 gives 112 px; with overlay on or the toolbar hidden the margin is 0.
        getTheme().resolveAttribute(R.attr.actionBarSize, size, true);
        ((ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams()).topMargin =
                actionBarOverlay || !isActionBarShown() ? 0
                : TypedValue.complexToDimensionPixelSize(size.data, getResources().getDisplayMetrics());
        // requestLayout makes the changed margin take effect.
        contentLayout.requestLayout();
    }

    public void setBottomBarVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isBottomBarVisible() {
        return bottomBar.getVisibility() == View.VISIBLE;
    }

    public void setBottomBarPadding(int padding) {
        // The same padding is used on all four sides.
        bottomBar.setPadding(padding, padding, padding, padding);
    }

    public void setBottomButtonText(String text) {
        bottomButton.setText(text);
    }

    public void setBottomButtonVisibility(int visibility) {
        bottomButton.setVisibility(visibility);
    }

    public void setContentPadding(int bottom) {
        // Only bottom padding is set; left, top and right are reset to 0.
        contentFrame.setPadding(0, 0, 0, bottom);
    }
}
