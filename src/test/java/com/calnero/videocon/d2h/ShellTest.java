/*
 * Drives the app's shell under Robolectric from the splash screen against a local test server. It
 * covers secondary home pages, featured pager tabs, the catalog drawer, the slide menu, bottom
 * tabs, URL-type routing, deep links and push targets, maintenance and web mode, and the update
 * prompt. startMain goes through the splash to a main screen whose home rows show, and
 * startMainWithServerTabs starts twice so the server's three featured tabs are in place. Tests
 * that change server behaviour post to its test endpoints with send and delete them in a finally
 * block, so later tests get the default replies. pass and settleDrawn advance the main looper in
 * 16 ms frames and draw each one, which pagers, drawers and lists need before they lay out or
 * animate.
 */
package com.calnero.videocon.d2h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.calnero.videocon.d2h.home.BaseDataFragment;
import com.calnero.videocon.d2h.home.FeaturedFragment;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.urbanairship.push.PushManager;

import net.calnero.paytm.common.entity.CJRSearch;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/** The shell's jobs: secondary home, featured tabs, drawer, slide menu, routing, deep links, maintenance, update prompt, tabs. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * The default preferences, which the app reads too; tests use them for home_first_launch and
     * remind_date.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The launcher with the given intent, through the splash, to the main screen with its home rows. */
    private static AJRMainActivty startMain(Intent launch) {
        // Marks the first launch as done so the first-launch path is not taken; commit writes
        // synchronously, so the value is there before the splash reads it.
        prefs().edit().putBoolean("home_first_launch", false).commit();
        AJRJarvisSplash splash = Robolectric.buildActivity(AJRJarvisSplash.class, launch).setup().get();
        AJRMainActivty main = AppRun.follow(splash, AJRMainActivty.class, 10000);
        // "Top Channel Packs" is a home-row title, so seeing it within 20 seconds shows the home
        // page has loaded; a timeout prints everything visible.
        assertTrue(AppRun.visibleTexts(main).toString(),
                AppRun.settle(20000, () -> AppRun.visibleTexts(main).contains("Top Channel Packs")));
        return main;
    }

    private static AJRMainActivty startMain() {
        return startMain(new Intent(RuntimeEnvironment.getApplication(), AJRJarvisSplash.class));
    }

    /** A second start, which shows the featured tabs the first one fetched from the server and cached. */
    private static AJRMainActivty startMainWithServerTabs() {
        // The first start fetches the featured tabs, and the wait lets caching finish.
        startMain();
        AppRun.settle(3000, () -> false);
        com.calnero.videocon.d2h.app.CJRJarvisApplication app =
                (com.calnero.videocon.d2h.app.CJRJarvisApplication) RuntimeEnvironment.getApplication();
        // Clearing the application's in-memory tab menu and catalog makes the second start build
        // them again, and the assertion then expects three featured pages.
        app.setTabMenu(null);
        app.setCatalog(null);
        AJRMainActivty main = startMain();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager_featured)).getAdapter().getCount());
        return main;
    }

    /** Lets app time pass frame by frame, drawing each frame, so animations and drawer slides run. */
    private static void pass(Activity activity, long ms) {
        View root = activity.getWindow().getDecorView();
        // Views draw into an offscreen 480 by 800 bitmap; only the draw calls matter, not the
        // pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Each step advances 16 ms, about one frame: for ms = 1000 the loop runs for t = 0, 16, …,
        // 992, which is 63 steps and 1008 ms of app time.
        for (long t = 0; t < ms; t += 16) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** Like AppRun.settle, with app time passing and frames drawn, as pagers and lists need to lay out. */
    private static boolean settleDrawn(Activity activity, long timeoutMs, java.util.function.BooleanSupplier done) {
        // Each poll first advances two frames (32 ms), so the condition sees fresh layout, while
        // settle still applies its own timeout.
        return AppRun.settle(timeoutMs, () -> {
            pass(activity, 32);
            return done.getAsBoolean();
        });
    }

    /**
     * getNextStartedActivity removes what it returns, so repeated calls give successive launches;
     * the test fails here if none appears in time.
     */
    private static Intent nextStarted(Activity activity, long timeoutMs) {
        Intent[] next = new Intent[1];
        AppRun.settle(timeoutMs, () -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("nothing started", next[0]);
        return next[0];
    }

    private static String className(Intent intent) {
        // Intents with no component, such as the browser's VIEW intent, are identified by their
        // action.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // The view passed is the on-screen child at that index, which matches the adapter position
        // while the list shows its first row at the top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /**
     * A plain HTTP call that switches the test server's behaviour; a body is written as UTF-8 only
     * when given, and reading the response code completes the exchange.
     */
    private static int send(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        return connection.getResponseCode();
    }

    // A home item of type "homepage" opens the secondary home; refresh; "see all"; the tab form.
    @Test
    public void homepageItemOpensSecondaryHomeAndItsTabFormLoads() {
        AJRMainActivty main = startMainWithServerTabs();
        assertTrue(AppRun.settle(10000, () -> AppRun.visibleTexts(main).contains("Channel Packs")));
        ListView links = (ListView) main.findViewById(R.id.home_catalog_list);
        // Row 2 of the home list is the "homepage" item that opens a secondary home.
        clickItem(links, 2);
        Intent open = nextStarted(main, 5000);
        assertEquals(AJRSecondaryHome.class.getName(), className(open));
        // Built from the started intent, so the secondary home gets the same item.
        AJRSecondaryHome home = Robolectric.buildActivity(AJRSecondaryHome.class, open).setup().get();
        assertTrue(AppRun.visibleTexts(home).toString(),
                AppRun.settle(10000, () -> AppRun.visibleTexts(home).containsAll(
                        java.util.Arrays.asList("Channel Packs", "Regional Packs", "HD Packs", "South Pack"))));

        android.support.v4.widget.SwipeRefreshLayout refresh =
                (android.support.v4.widget.SwipeRefreshLayout) home.findViewById(R.id.ptr_layout);
        // The refreshing flag is set first, as a pull gesture would; the wait passes once the
        // reload turns it off.
        refresh.setRefreshing(true);
        home.onRefresh();
        assertTrue(AppRun.settle(10000, () -> !refresh.isRefreshing()));

        // "See all" on the "Regional Packs" row opens the grid container with that row as its
        // item.
        home.findViewById(R.id.txt_see_all).performClick();
        Intent grid = nextStarted(home, 2000);
        assertEquals(AJRGridPageContainer.class.getName(), className(grid));
        assertEquals("Regional Packs", ((net.calnero.paytm.common.entity.CJRDataModelItem)
                grid.getSerializableExtra("extra_home_data")).getName());

        // The featured pager's "Offers" tab is the fragment form of the same page.
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager_featured);
        // Featured page 1 is the "Offers" tab.
        swipeTo(main, pager, 1);
        assertTrue(AppRun.visibleTexts(main).toString(),
                settleDrawn(main, 10000, () -> AppRun.visibleTexts(main).contains("Festive Offers")));
    }

    // A person swipes a pager that is on screen: wait for its first layout, then choose the page.
    private static void swipeTo(AJRMainActivty main, ViewPager pager, int page) {
        // Before its first layout the pager has no width, so the page changes only after it has a
        // width and no layout is pending.
        assertTrue(settleDrawn(main, 5000, () -> pager.getWidth() > 0 && !pager.isLayoutRequested()));
        pager.setCurrentItem(page);
    }

    // Swiping from the home tab to a far tab drops the home page; swiping back, offline, shows its rows again.
    @Test
    public void homeTabShowsItsRowsAfterSwipingAwayAndBackOffline() {
        AJRMainActivty main = startMainWithServerTabs();
        ViewPager featured = (ViewPager) main.findViewById(R.id.view_pager_featured);
        // Page 2 is far enough from page 0 that the home page is dropped, which shows when "Top
        // Channel Packs" disappears.
        swipeTo(main, featured, 2);
        assertTrue(settleDrawn(main, 10000, () -> !AppRun.visibleTexts(main).contains("Top Channel Packs")));
        // From here the connectivity service reports no active network, and the home page built on
        // the way back must still show its rows.
        Shadows.shadowOf((android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        swipeTo(main, featured, 0);
        assertTrue(AppRun.visibleTexts(main).toString(),
                settleDrawn(main, 10000, () -> AppRun.visibleTexts(main).contains("Top Channel Packs")));
    }

    // A featured tab of type "grid" shows the server's products; its sort pages survive swiping away and back.
    @Test
    public void gridTabShowsProductsAndSwipingBackToADroppedPageWorks() {
        AJRMainActivty main = startMainWithServerTabs();
        ViewPager featured = (ViewPager) main.findViewById(R.id.view_pager_featured);
        // Page 2 is the grid tab; its header and the first sort page's products must all show.
        swipeTo(main, featured, 2);
        boolean shown = settleDrawn(main, 10000,
                () -> AppRun.visibleTexts(main).containsAll(java.util.Arrays.asList("Save up to 17% on annual packs",
                        "Popular", "Discount", "Family Pack", "Sports Pack")));
        assertTrue("page " + featured.getCurrentItem() + ": " + AppRun.visibleTexts(main), shown);
        ViewPager sorts = (ViewPager) main.findViewById(R.id.pager);
        // Four sort pages; page 3 shows "18% off" and not "Family Pack", so it holds different
        // products from page 0.
        assertEquals(4, sorts.getAdapter().getCount());
        sorts.setCurrentItem(3);
        assertTrue(settleDrawn(main, 10000, () -> AppRun.visibleTexts(main).contains("18% off")
                && !AppRun.visibleTexts(main).contains("Family Pack")));
        // Page 0 was dropped (two pages are kept each side); coming back to it must not crash.
        sorts.setCurrentItem(0);
        // A plain wait, after which the pager must be on page 0 without a crash.
        settleDrawn(main, 2000, () -> false);
        assertEquals(0, sorts.getCurrentItem());
        // Back on the featured home tab, its rows must show again.
        featured.setCurrentItem(0);
        assertTrue(settleDrawn(main, 10000, () -> AppRun.visibleTexts(main).contains("Top Channel Packs")));
    }

    // The drawer expands the server's catalog, opens the chosen item and keeps the choice.
    @Test
    public void drawerOpensTheChosenCatalogItemAndKeepsTheSelection() {
        AJRMainActivty main = startMain();
        // showCatalog(true) opens the drawer, and a second of frames lets the slide finish.
        main.showCatalog(true);
        pass(main, 1000);
        ExpandableListView catalog = (ExpandableListView) main.findViewById(R.id.catalog_list_view);
        // The server's catalog has four top-level groups.
        assertTrue(AppRun.settle(5000, () -> catalog.getExpandableListAdapter().getGroupCount() == 4));
        // A group click with no view at position 1 expands the second group.
        catalog.performItemClick(null, 1, 1);
        pass(main, 1000);
        assertTrue(catalog.isGroupExpanded(1));
        // With group 1 expanded, child 2 of the drawer list is that group's content, itself an
        // ExpandableListView whose row 0 opens the DTH recharge.
        ExpandableListView recharge = (ExpandableListView) catalog.getChildAt(2);
        recharge.performItemClick(null, 0, 0);
        pass(main, 1000);
        Intent open = nextStarted(main, 2000);
        assertEquals(AJRRechargeActivity.class.getName(), className(open));
        // The intent is flagged as launched from the catalog, and the application keeps the
        // selected item with its parent path "Recharge".
        assertTrue(open.getBooleanExtra("launched_from_catalog", false));
        net.calnero.paytm.common.entity.CJRCatalogSavedState kept =
                ((com.calnero.videocon.d2h.app.CJRJarvisApplication) main.getApplication()).getSavedState();
        assertEquals("DTH Recharge", kept.getSelectedItem().getName());
        assertEquals(java.util.Arrays.asList("Recharge"), kept.getSelectedItem().getParentName());
        // Opening another screen from the drawer leaves main running.
        assertFalse(main.isFinishing());

        // The catalog's home item is the main home page: it comes back to main, not a secondary home.
        main.showCatalog(true);
        pass(main, 1000);
        // Group 0 is the main home page, so it brings back main and not a secondary home.
        catalog.performItemClick(null, 0, 0);
        pass(main, 1000);
        assertEquals(AJRMainActivty.class.getName(), className(nextStarted(main, 2000)));
    }

    // On other screens the drawer's fixed items sign in, open the account and sign out.
    @Test
    public void drawerFixedItemsOnOtherScreensOpenTheAccountAndSignInOrOut() throws Exception {
        startMain();
        // Drawer positions of the fixed "My account" and log in/out items on screens other than
        // main.
        int myAccount = 1;
        int logInOut = 3;
        AJRCashWalletActivity screen = drawerItem(myAccount);
        // Signed out, "My account" goes to sign-in, with the profile screen named as the next
        // screen.
        Intent signIn = nextStarted(screen, 2000);
        assertEquals(AJRAuthActivity.class.getName(), className(signIn));
        assertEquals(AJRProfileActivity.class.getName(), signIn.getStringExtra("resultant activity"));

        AppRun.signIn(screen, "9800000074", "shell74@mail.example", "secret74");
        // Each drawerItem call builds a fresh screen; once signed in, "My account" opens the
        // profile directly, and log in/out signs out, returns to main and clears the SSO token, so
        // a second tap goes to sign-in.
        assertEquals(AJRProfileActivity.class.getName(), className(nextStarted(drawerItem(myAccount), 2000)));
        Intent home = nextStarted(drawerItem(logInOut), 2000);
        assertEquals(AJRMainActivty.class.getName(), className(home));
        assertNull(CartPrefs.getSsoToken(screen));
        assertEquals(AJRAuthActivity.class.getName(), className(nextStarted(drawerItem(logInOut), 2000)));
    }

    /** A screen other than main, whose drawer item at the given position is tapped. */
    private static AJRCashWalletActivity drawerItem(int position) {
        // The cash wallet screen serves as any non-main screen that has the drawer.
        AJRCashWalletActivity screen = Robolectric.buildActivity(AJRCashWalletActivity.class).setup().get();
        screen.showCatalog(true);
        pass(screen, 1000);
        ((ExpandableListView) screen.findViewById(R.id.catalog_list_view)).performItemClick(null, position, position);
        pass(screen, 1000);
        return screen;
    }

    // The slide menu, signed out and signed in; a row opens its screen; sign out clears the session and cart.
    @Test
    public void slideMenuShowsUserAndCartOpensRowsAndSignsOut() throws Exception {
        AJRMainActivty main = startMain();
        // Signed out, the slide menu shows an empty cart and the login prompt.
        main.findViewById(R.id.img_menu_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_menu_root).getVisibility());
        assertTrue(AppRun.visibleTexts(main).contains("0 items in Cart"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_login).getVisibility());
        main.findViewById(R.id.btn_your_order).performClick();
        pass(main, 1000);
        // Orders need sign-in, so sign-in starts with the orders screen named as the next screen.
        Intent signIn = nextStarted(main, 2000);
        assertEquals(AJRAuthActivity.class.getName(), className(signIn));
        assertEquals(AJROrders.class.getName(), signIn.getStringExtra("resultant activity"));

        AppRun.signIn(main, "9800000071", "shell71@mail.example", "secret71");
        // With the stored e-mail and mobile removed, the e-mail the menu shows must come from
        // somewhere other than these preferences; the cart count and price are set directly so the
        // cart line reads "2 items in cart, Rs 598".
        prefs().edit().remove("email").remove("mobile").commit();
        CartPrefs.saveCartItemCount(main, 2);
        CartPrefs.saveCartPrice(main, "598");
        // Read before sign-out, so the end can prove a cart id existed and was then cleared.
        String cartId = CartPrefs.getCartId(main);
        main.findViewById(R.id.img_menu_button).performClick();
        assertTrue(AppRun.visibleTexts(main).toString(),
                AppRun.settle(10000, () -> AppRun.visibleTexts(main).contains("shell71@mail.example")));
        assertTrue(AppRun.visibleTexts(main).contains("2 items in cart, Rs 598"));
        main.findViewById(R.id.btn_notifications).performClick();
        pass(main, 1000);
        assertEquals(AJRMessageInbox.class.getName(), className(nextStarted(main, 2000)));

        main.findViewById(R.id.img_menu_button).performClick();
        main.findViewById(R.id.btn_help_center).performClick();
        pass(main, 1000);
        Intent help = nextStarted(main, 2000);
        assertEquals(AJRHelpActivity.class.getName(), className(help));
        // The help screen is built from its intent, and its web view's last URL must answer 200
        // from the test server.
        String helpUrl = Shadows.shadowOf((WebView) Robolectric.buildActivity(AJRHelpActivity.class, help).setup().get()
                .findViewById(R.id.order_datails_webiew)).getLastLoadedUrl();
        assertEquals(200, send("GET", helpUrl, null));

        main.findViewById(R.id.img_menu_button).performClick();
        // Sign-out returns to main with CLEAR_TOP, so screens above main close, and it clears the
        // SSO token, cart id and cart count.
        main.findViewById(R.id.btn_sign_in_out).performClick();
        pass(main, 1000);
        Intent home = nextStarted(main, 2000);
        assertEquals(AJRMainActivty.class.getName(), className(home));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(CartPrefs.getSsoToken(main));
        assertNull(CartPrefs.getCartId(main));
        assertEquals(0, CartPrefs.getCartItemCount(main));
        assertNotNull(cartId);
    }

    // The routing map: each url type opens its screen; an unknown type the update page.
    @Test
    public void urlTypesOpenTheirScreensAndUnknownTypesTheUpdatePage() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // LinkedHashMap keeps insertion order, so types are tried as listed; both hyphen and
        // underscore spellings, and both cases of "dth", route to recharge.
        Map<String, Class<?>> map = new LinkedHashMap<String, Class<?>>();
        map.put("homepage_secondary", AJRSecondaryHome.class);
        map.put("product", AJRProductDetail.class);
        map.put("grid", AJRGridPageContainer.class);
        map.put("smart_list", AJRGridPageContainer.class);
        for (String type : new String[] {"mobile_prepaid", "mobile_postpaid", "datacard_prepaid", "datacard_postpaid",
                "mobile-prepaid", "mobile-postpaid", "datacard-prepaid", "datacard-postpaid", "dth", "DTH",
                "tollcard", "recharges"}) {
            map.put(type, AJRRechargeActivity.class);
        }
        map.put("embed", AJREmbedWebView.class);
        map.put("electricity", AJRElectricity.class);
        map.put("gas", AJRGasActivity.class);
        map.put("landline", AJRLandlineActivity.class);
        map.put("order_summary", AJROrderSummaryActivity.class);
        map.put("my_orders", AJROrders.class);
        map.put("cart", AJRShoppingCart.class);
        map.put("cash_ledger", AJRLedger.class);
        map.put("cash_wallet", AJRCashWalletActivity.class);
        map.put("profile", AJRUpdateMessage.class);
        for (Map.Entry<String, Class<?>> route : map.entrySet()) {
            // Each type goes through launchScreen with origin "homepage"; the type is the
            // assertion message, so a failure names it.
            BaseDataFragment.launchScreen(from, null, route.getKey(), item("Item", route.getKey()), null, 0, null,
                    false, "homepage");
            assertEquals(route.getKey(), route.getValue().getName(), className(nextStarted(from, 0)));
        }
        // "homepage" opens the main screen only for the main home page; any other one is secondary.
        BaseDataFragment.launchScreen(from, null, "homepage", item("Paytm Home", "homepage"), null, 0, null, false, "x");
        assertEquals(AJRMainActivty.class.getName(), className(nextStarted(from, 0)));
        BaseDataFragment.launchScreen(from, null, "homepage", item("Offers", "homepage"), null, 0, null, false, "x");
        assertEquals(AJRSecondaryHome.class.getName(), className(nextStarted(from, 0)));
        // "external" opens a VIEW intent for the item's own URL.
        BaseDataFragment.launchScreen(from, null, "external", item("Help", "external"), null, 0, null, false, "x");
        Intent browser = nextStarted(from, 0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.site.example/page", browser.getDataString());
        // A search item carries its search URL, and the screen it starts gets is_from_search set.
        CJRSearch search = new CJRSearch();
        search.setSearcKey("hd");
        search.setSearchUrl("https://catalog.store.example/v1/search?q=hd");
        BaseDataFragment.launchScreen(from, null, "search", search, null, 0, null, false, "search");
        assertTrue(nextStarted(from, 0).getBooleanExtra("is_from_search", false));

        // "video" has no route, so the update page opens; its button opens a market link for the
        // app's own package.
        BaseDataFragment.launchScreen(from, null, "video", item("Trailer", "video"), null, 0, null, false, "x");
        Intent update = nextStarted(from, 0);
        assertEquals(AJRUpdateMessage.class.getName(), className(update));
        AJRUpdateMessage page = Robolectric.buildActivity(AJRUpdateMessage.class, update).setup().get();
        page.findViewById(R.id.update_app_btn).performClick();
        assertEquals("market://details?id=com.calnero.videocon.d2h", nextStarted(page, 0).getDataString());
    }

    /**
     * Every item gets the same URL, which the "external" route passes to the browser.
     */
    private static CJRHomePageItem item(String name, String type) {
        CJRHomePageItem item = new CJRHomePageItem();
        item.setName(name);
        item.setUrlType(type);
        item.setUrl("https://www.site.example/page");
        return item;
    }

    // A VIEW link on the launcher opens its screen; an auth-only push target goes through sign-in.
    @Test
    public void deepLinkAndPushOpenTheirTargets() {
        // The url parameter carries the quantity after "$"; the product screen gets the URL
        // without it, quantity "2" separately, and origin "deeplinking".
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("app://product?url=https://catalog.store.example/v1/products/201$quantity=2"));
        link.setClass(RuntimeEnvironment.getApplication(), AJRJarvisSplash.class);
        AJRMainActivty main = startMain(link);
        Intent product = nextStarted(main, 5000);
        assertEquals(AJRProductDetail.class.getName(), className(product));
        CJRHomePageItem item = (CJRHomePageItem) product.getSerializableExtra("extra_home_data");
        assertEquals("https://catalog.store.example/v1/products/201", item.getURL());
        assertEquals("2", item.getPushQuantity());
        assertEquals("deeplinking", product.getStringExtra("origin"));

        // A push for my_orders: orders need sign-in, so sign-in opens first with orders named as
        // the next screen, started for a result with request code 111.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), AJRJarvisSplash.class)
                .putExtra("push_notification", true).putExtra("url_type", "my_orders")
                .putExtra("url", "https://cart.shop.example/v1/myOrders");
        AJRMainActivty second = startMain(push);
        Intent signIn = nextStarted(second, 5000);
        assertEquals(AJRAuthActivity.class.getName(), className(signIn));
        assertEquals(AJROrders.class.getName(), signIn.getStringExtra("resultant activity"));
        assertEquals(111, Shadows.shadowOf(second).getNextStartedActivityForResult().requestCode);
    }

    // A running maintenance replaces the main screen with its page, which back does not close.
    @Test
    public void maintenanceLeadOpensTheMaintenancePageAndClosesMain() throws Exception {
        // Turns maintenance on at the server; the finally block turns it off even when an
        // assertion fails, so later tests are unaffected.
        assertEquals(200, send("POST", "https://catalog.store.example/_test/maintenance",
                "{\"message\":\"Back at 6 pm\",\"close\":false}"));
        try {
            prefs().edit().putBoolean("home_first_launch", false).commit();
            AJRJarvisSplash splash = Robolectric.buildActivity(AJRJarvisSplash.class).setup().get();
            AJRMainActivty main = AppRun.follow(splash, AJRMainActivty.class, 10000);
            // Main starts the maintenance page and finishes itself.
            Intent page = nextStarted(main, 10000);
            assertEquals(AJRWebViewActivity.class.getName(), className(page));
            assertTrue(main.isFinishing());
            AJRWebViewActivity web = Robolectric.buildActivity(AJRWebViewActivity.class, page).setup().get();
            // The page loads the maintenance URL and shows the server's message; back is
            // swallowed, so the page stays open.
            assertEquals("https://www.site.example/maintenance", Shadows.shadowOf(
                    (WebView) web.findViewById(R.id.order_datails_webiew)).getLastLoadedUrl());
            assertTrue(AppRun.visibleTexts(web).contains("Back at 6 pm"));
            web.onBackPressed();
            assertFalse(web.isFinishing());
        } finally {
            send("DELETE", "https://catalog.store.example/_test/maintenance", null);
        }
    }

    // The services list can turn on web mode (the splash opens its page) and ask for an update.
    @Test
    public void servicesListOpensWebModeAndAsksForTheNewerVersion() throws Exception {
        try {
            // The server now reports version 9.0, so installed version 1.0 gets the prompt.
            assertEquals(200, send("POST", "https://catalog.store.example/_test/server", "{\"androidUpdatedVersion\":\"9.0\"}"));
            startMain();
            assertNotNull(updatePromptFor("1.0"));

            // Next the services list carries a web view URL, which turns on web mode.
            assertEquals(200, send("POST", "https://catalog.store.example/_test/server",
                    "{\"webViewUrl\":\"https://www.site.example/help\"}"));
            // The splash asks for the services list on low-density screens only.
            RuntimeEnvironment.setQualifiers("ldpi");
            AJRJarvisSplash splash = Robolectric.buildActivity(AJRJarvisSplash.class).setup().get();
            Intent web = nextStarted(splash, 10000);
            assertEquals(AJRAppWebView.class.getName(), className(web));
            assertEquals("https://www.site.example/help", web.getStringExtra("url"));
            // The splash opens the app web view with the server's URL and finishes, so main never
            // starts.
            assertTrue(splash.isFinishing());
        } finally {
            send("DELETE", "https://catalog.store.example/_test/server", null);
        }
    }

    // When the services list fails, the splash says so and goes on with the cached data to the main screen.
    @Test
    public void aFailedServicesListFallsBackToTheCachedData() throws Exception {
        try {
            // A first start leaves cached data; only then is the services list made to fail.
            startMain();
            assertEquals(200, send("POST", "https://catalog.store.example/_test/server", "{\"fail\":true}"));
            RuntimeEnvironment.setQualifiers("ldpi");
            AJRJarvisSplash splash = Robolectric.buildActivity(AJRJarvisSplash.class).setup().get();
            // The splash still reaches main, and the home rows come from the cached data.
            AJRMainActivty main = AppRun.follow(splash, AJRMainActivty.class, 10000);
            assertTrue(AppRun.settle(10000, () -> AppRun.visibleTexts(main).contains("Channel Packs")));
        } finally {
            send("DELETE", "https://catalog.store.example/_test/server", null);
        }
    }

    /** The update prompt the main screen shows when the installed version is the given one (the server says 1.0). */
    private static AlertDialog updatePromptFor(String installed) {
        // Sets the versionName the app reads as its installed version.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .versionName = installed;
        // Reset, so the latest dialog can only come from this start; only a showing dialog counts.
        ShadowDialog.reset();
        // A fresh main screen on every call, which checks for an update during setup.
        Robolectric.buildActivity(AJRMainActivty.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    // The update prompt shows for a newer server version; "No thanks" snoozes it.
    @Test
    public void updatePromptShowsForANewerVersionAndNoThanksSnoozes() {
        startMain();
        // 0.9 is older than the server's version, so the prompt shows.
        AlertDialog prompt = updatePromptFor("0.9");
        assertNotNull(prompt);
        // "No thanks" is the negative button; idling the looper runs its handler, which stores
        // remind_date in milliseconds.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        long remind = Long.parseLong(prefs().getString("remind_date", "0"));
        // No prompt right after snoozing, nor with the stored time moved 23 hours back; moved 24
        // hours back, it returns.
        assertNull(updatePromptFor("0.9"));
        prefs().edit().putString("remind_date", String.valueOf(remind - Duration.ofHours(23).toMillis())).commit();
        assertNull(updatePromptFor("0.9"));
        prefs().edit().putString("remind_date", String.valueOf(remind - Duration.ofHours(24).toMillis())).commit();
        assertNotNull(updatePromptFor("0.9"));
    }

    // The version rule: versions compare by their digits padded to one length.
    @Test
    public void updateVersionsCompareByPaddedDigits() {
        startMain();
        // With 1.0 as the server's version, padding with zeros on the right reads 1.0.1 as 101
        // against 100 and 0.9.9 as 099 against 100, so only the 0.9 versions count as older.
        assertNull(updatePromptFor("1.0"));
        assertNull(updatePromptFor("1.0.1"));
        assertNotNull(updatePromptFor("0.9.9"));
        assertNotNull(updatePromptFor("0.9.9.9"));
    }

    // The notification settings page loads the preference URL with the push token.
    @Test
    public void notificationSettingsLoadWithThePushToken() throws Exception {
        // The push token is set before start so the settings URL can carry it.
        PushManager.shared().setAPID("apid-shell-7");
        AJRMainActivty main = startMain();
        AppRun.signIn(main, "9800000072", "shell72@mail.example", "secret72");
        // Bottom-bar item 2 is the account tab, tagged "account".
        clickItem((AdapterView<?>) main.findViewById(R.id.list_bottom_bar), 2);
        AppRun.settle(2000, () -> main.getSupportFragmentManager().findFragmentByTag("account") != null);
        main.findViewById(R.id.lyt_notification_settings).performClick();
        Intent open = nextStarted(main, 2000);
        assertEquals(AJRNotificationSettingsWebview.class.getName(), className(open));
        AJRNotificationSettingsWebview settings =
                Robolectric.buildActivity(AJRNotificationSettingsWebview.class, open).setup().get();
        String url = Shadows.shadowOf((WebView) settings.findViewById(R.id.order_datails_webiew)).getLastLoadedUrl();
        // The URL starts with the settings page and its device identifier parameter, and ends with
        // the token set above.
        assertTrue(url, url.startsWith("https://www.site.example/notification-settings?deviceIdentifier="));
        assertTrue(url, url.endsWith("&token=apid-shell-7"));
    }

    // Refer & win has no caller in the app; it opens by its manifest entry.
    @Test
    public void referAndWinOpens() {
        // Built directly from its manifest entry; the title shows it set itself up.
        AJRReferNowActivity refer = Robolectric.buildActivity(AJRReferNowActivity.class).setup().get();
        assertEquals("Refer and win", refer.getSupportActionBar().getTitle().toString());
    }

    // The bottom tabs open their fragments; back closes the drawer, then the tab, then asks again.
    @Test
    public void bottomTabsOpenTheirFragmentsAndBackStepsOut() throws Exception {
        AJRMainActivty main = startMain();
        // Featured: no edit button; "See all" only on the one home row with a see-all link.
        assertFalse(AppRun.visibleTexts(main).contains("Clear All"));
        // The featured tab has no edit button, and only one home row has a see-all link.
        assertEquals(1, java.util.Collections.frequency(AppRun.visibleTexts(main), "See all"));
        AdapterView<?> tabs = (AdapterView<?>) main.findViewById(R.id.list_bottom_bar);
        // Tab 1 while signed out goes to sign-in, with the wallet fragment named as the next
        // target.
        clickItem(tabs, 1);
        Intent signIn = nextStarted(main, 2000);
        assertEquals(AJRAuthActivity.class.getName(), className(signIn));
        assertEquals("wallet", signIn.getStringExtra("resultant fragment type"));

        AppRun.signIn(main, "9800000073", "shell73@mail.example", "secret73");
        String[] tags = {"wallet", "account", "updates"};
        // Signed in, tabs 1 to 3 show the fragments tagged wallet, account and updates in turn,
        // while featured stays hidden underneath.
        for (int i = 0; i < tags.length; i++) {
            clickItem(tabs, i + 1);
            String tag = tags[i];
            assertTrue(tag, AppRun.settle(3000, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                    && main.getSupportFragmentManager().findFragmentByTag(tag).isVisible()));
        }
        Fragment featured = main.getSupportFragmentManager().findFragmentByTag("featured");
        assertTrue(featured instanceof FeaturedFragment && featured.isHidden());

        // Back steps out in order: the first press closes the drawer and keeps "updates", the
        // second removes it and shows featured, the third only shows a toast and the fourth
        // finishes main.
        main.showCatalog(true);
        pass(main, 1000);
        main.onBackPressed();
        pass(main, 1000);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("updates"));
        main.onBackPressed();
        AppRun.settle(2000, () -> !featured.isHidden());
        assertFalse(featured.isHidden());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("updates"));
        main.onBackPressed();
        assertEquals("Press again to close Shopfront", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // A featured grid tab: a sort page's reply that comes after the person went back to another sort page stays off it.
    @Test
    public void aSortPagesLateReplyDoesNotReplaceThePageShown() {
        AJRMainActivty main = startMainWithServerTabs();
        ViewPager featured = (ViewPager) main.findViewById(R.id.view_pager_featured);
        swipeTo(main, featured, 2);
        assertTrue(settleDrawn(main, 10000,
                () -> AppRun.visibleTexts(main).containsAll(java.util.Arrays.asList("Popular", "Price", "Family Pack"))));
        // The featured adapter's page 2 is the grid tab; its progress layout shows while a sort
        // page's request is outstanding.
        Fragment grid = ((com.calnero.videocon.d2h.adapter.CatalogPagerAdapter) featured.getAdapter()).getFragment(2);
        View progress = grid.getView().findViewById(R.id.lyt_progress_bar);
        ViewPager sorts = (ViewPager) grid.getView().findViewById(R.id.pager);
        // "Price" asks for its page; before the reply the person is back on "Popular".
        sorts.setCurrentItem(1);
        sorts.setCurrentItem(0);
        // Waits for the progress layout to hide, then half a second more so any late reply can
        // arrive.
        assertTrue(settleDrawn(main, 10000, () -> progress.getVisibility() == View.GONE));
        settleDrawn(main, 500, () -> false);
        com.calnero.videocon.d2h.fragment.GridFragment popular = (com.calnero.videocon.d2h.fragment.GridFragment)
                ((com.calnero.videocon.d2h.home.GridFragment.GridPagerAdapter) sorts.getAdapter()).getFragmentAt(0);
        ListView list = (ListView) popular.getView().findViewById(R.id.grid_view);
        // The list wraps its adapter for header views; the first product must still be "Family
        // Pack", not an item from the "Price" reply.
        android.widget.ListAdapter products = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("Family Pack",
                ((net.calnero.paytm.common.entity.shopping.CJRGridProduct) products.getItem(0)).getName());
    }
}
