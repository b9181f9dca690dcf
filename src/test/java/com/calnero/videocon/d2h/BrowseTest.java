/*
 * Drives the product browse screens end to end under Robolectric, against a server that AppRun
 * starts once for the class. Each test boots the app from the splash screen to the main screen and
 * reaches the grid page through the home row's "See all" or the search box. It then taps views
 * found by their exact visible text and polls the result with AppRun.settle. The open() helper
 * pauses the shared Volley queue while the next screen is built, so that screen's first reply
 * arrives only after it exists. products() reads names from the adapter of the pager's current
 * page, and the refine-panel tests build the panel alone from fixed filter JSON and record the
 * queries it emits.
 */
package com.calnero.videocon.d2h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.calnero.videocon.d2h.adapter.ProductFragmentPagerAdapter;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.fragment.GridFragment;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.widget.CustomEditText;

import com.google.gson.Gson;

import net.calnero.paytm.common.entity.CJRFilters;
import net.calnero.paytm.common.entity.shopping.CJRGridProduct;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Product browse: grid and search, refine panel, product detail, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test in the class, so every test talks to the same server instance.
        AppRun.startServer();
    }

    /**
     * Follows the splash to the main screen within 10 s, then waits up to 20 s for the home row
     * heading, so callers get a main screen whose home content is already on screen.
     */
    private static AJRMainActivty main() {
        AJRJarvisSplash splash = Robolectric.buildActivity(AJRJarvisSplash.class).setup().get();
        AJRMainActivty main = AppRun.follow(splash, AJRMainActivty.class, 10000);
        // The heading is the sign that the home reply has been applied; without this wait, "See
        // all" may not exist yet when seeAllGrid() looks for it.
        assertTrue(AppRun.settle(20000, () -> AppRun.visibleTexts(main).contains("Top Channel Packs")));
        return main;
    }

    /** The home row's "See all": the grid page, its first product shown. */
    private static AJRGridPageContainer seeAllGrid() {
        AJRMainActivty main = main();
        click(main, "See all");
        AJRGridPageContainer grid = open(main, AJRGridPageContainer.class);
        // Waiting for the default page's first product ensures the first sort page has received
        // and shown its reply before a test starts switching tabs.
        assertTrue(first(grid, "Family Pack"));
        return grid;
    }

    private static AJRGridPageContainer search(String query) {
        AJRMainActivty main = main();
        ((SearchView) main.findViewById(R.id.search_view)).setQuery(query, true);
        return open(main, AJRGridPageContainer.class);
    }

    /**
     * Starts the screen {@code from} started; its first reply waits until it is shown, as on a device,
     * where the first frame comes before the network.
     */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // This is the app's default queue, shared by every screen, so stopping it holds back all
        // requests, not only the new screen's.
        RequestQueue network = RequestQueues.getDefaultQueue(from.getApplicationContext());
        // The queue must stop before follow() builds the screen and restart only after it returns,
        // so requests made during creation wait in the queue; restarting first could let a reply
        // land before the screen is shown.
        stop(network);
        T opened = AppRun.follow(from, screen, 5000);
        network.start();
        return opened;
    }

    /**
     * Stops the queue's network threads. A thread stopped inside a request ends that request and then
     * takes the next one as if never stopped, so it is stopped again until every thread has ended.
     */
    private static void stop(RequestQueue network) {
        try {
            // Reads the queue's private dispatcher threads by reflection, because
            // RequestQueue.stop() only signals them and gives no way to wait for them to end.
            java.lang.reflect.Field field = RequestQueue.class.getDeclaredField("mDispatchers");
            field.setAccessible(true);
            for (Thread dispatcher : (Thread[]) field.get(network)) {
                // A dispatcher that is busy when stop() is called finishes its request and loops
                // back. Each pass therefore calls stop() again and joins for 50 ms, until
                // isAlive() reports false.
                while (dispatcher.isAlive()) {
                    network.stop();
                    dispatcher.join(50);
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            // A reflection or interrupt failure fails the test with its cause, rather than
            // carrying on with the queue in an unknown state.
            throw new AssertionError(e);
        }
    }

    /** The first shown view (depth first) whose text is the given one. */
    private static View find(View view, String text) {
        // A view that is not VISIBLE ends the search of its whole subtree, so text on a hidden
        // tab, panel or page is never matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must be equal, so "Price" does not match "Price " or "Price: low to
        // high".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are tried in index order and the first hit is returned, so when several
                // views show the same text, the earliest in the tree wins.
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text, or its nearest clickable parent. */
    private static void click(View root, String text) {
        View view = find(root, text);
        // A missing text fails here with the text itself as the message, not with a
        // NullPointerException further on.
        assertNotNull(text, view);
        // Climbs from the TextView to the first clickable ancestor, because tabs and rows usually
        // hold the click handler on a container.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // The condition is always false, so settle spends the full 200 ms; this gives the tap's
        // posted work a fixed pause to run before the caller asserts.
        AppRun.settle(200, () -> false);
    }

    private static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** The products of the grid page shown. */
    private static List<String> products(AJRGridPageContainer grid) {
        ViewPager pager = (ViewPager) grid.findViewById(R.id.pager);
        // Asks the pager's adapter for the fragment of the current sort tab. This is null when the
        // pager has dropped that page, and the empty list then makes first() keep polling.
        GridFragment page = (GridFragment) ((ProductFragmentPagerAdapter) pager.getAdapter())
                .getFragmentAt(pager.getCurrentItem());
        List<String> names = new ArrayList<>();
        if (page == null) {
            return names;
        }
        ListView list = (ListView) page.getView().findViewById(R.id.grid_view);
        // The list carries header views, so its adapter is a HeaderViewListAdapter; the wrapped
        // adapter indexes only products, and index 0 is the first product rather than a header.
        android.widget.ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Reads items until getItem throws, with twice getCount() as the upper bound. For example,
        // with getCount() of 3, i may run to 5, but the catch ends the loop at the first index
        // past the data.
        for (int i = 0; i < adapter.getCount() * 2; i++) {
            try {
                names.add(((CJRGridProduct) adapter.getItem(i)).getName());
            } catch (IndexOutOfBoundsException e) {
                break;
            }
        }
        return names;
    }

    private static boolean first(AJRGridPageContainer grid, String name) {
        // Polls for up to 10 s until the shown page is non-empty and its first product has the
        // given name. It returns false on timeout, which every caller asserts.
        return AppRun.settle(10000, () -> {
            List<String> names = products(grid);
            return !names.isEmpty() && names.get(0).equals(name);
        });
    }

    private static String alertTitle() {
        // Takes the latest dialog Robolectric recorded and casts it, so it must be an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A dismissed dialog yields null, so a stale alert from an earlier step is not read as the
        // current one.
        return dialog == null || !dialog.isShowing() ? null
                : Shadows.shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void homeRowSeeAllOpensGridWithHeaderSortTabsAndTerms() {
        AJRGridPageContainer grid = seeAllGrid();
        // The header line, the four sort tabs and the Refine button must all be on screen
        // together.
        assertTrue(AppRun.visibleTexts(grid).containsAll(List.of("Channel packs for every home",
                "Popular", "Price", "New", "Discount", "Refine")));
        // Sort tabs: a new tab sorts by its key, the price tab flips its direction when tapped again.
        click(grid, "Price");
        assertTrue(first(grid, "Annual Family Pack"));
        // Tapping the already selected Price tab reverses its order, so a different product comes
        // first.
        click(grid, "Price");
        assertTrue(first(grid, "Kids Pack"));
        click(grid, "Discount");
        assertTrue(first(grid, "Kids Pack"));
        // The first page was dropped by the pager; coming back to it shows its products again.
        click(grid, "Popular");
        assertTrue(first(grid, "Family Pack"));
        // The offer line and "T&C" sit in one TextView, so the whole string is the text matched;
        // tapping it opens a dialog whose title is checked.
        click(grid, "Save up to 17% on annual packs T&C");
        assertEquals("Annual pack offer", alertTitle());
    }

    // A sort page's reply that comes after the person swiped back to another sort page stays off it.
    @Test
    public void aSortPagesLateReplyDoesNotReplaceThePageShown() {
        AJRGridPageContainer grid = seeAllGrid();
        ViewPager sorts = (ViewPager) grid.findViewById(R.id.pager);
        View progress = grid.findViewById(R.id.lyt_progress_bar);
        // "Price" asks for its page; before the reply the person is back on "Popular".
        sorts.setCurrentItem(1);
        sorts.setCurrentItem(0);
        // The progress bar going away marks the late reply as handled.
        assertTrue(AppRun.settle(10000, () -> progress.getVisibility() == View.GONE));
        // A further fixed 500 ms lets any work posted by that reply run before the check.
        AppRun.settle(500, () -> false);
        // Page 0 must still lead with its own first product; if the late reply had replaced it, a
        // price-ordered list would show here.
        assertEquals("Family Pack", products(grid).get(0));
    }

    @Test
    public void searchWithoutResultsSaysSo() {
        AJRGridPageContainer grid = search("satellite phone");
        // A search with no results reports itself twice: through a dialog titled "No items" and
        // through the empty-state view below.
        assertTrue(AppRun.settle(10000, () -> "No items".equals(alertTitle())));
        assertTrue(grid.findViewById(R.id.text_no_product).isShown());
    }

    /** Taps a list row (the one showing the text) as the list would. */
    private static void clickRow(View root, String text) {
        View row = find(root, text);
        // Climbs to the direct child of the ListView, which is the row itself.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        // performItemClick with the row's adapter position runs the list's OnItemClickListener, as
        // a real tap would; performClick on a non-clickable row would not reach it.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** The compound button (switch, toggle) in the row titled so. */
    private static View toggleOf(View root, String title) {
        View row = find(root, title);
        // findViewById searches a view and its descendants, so the first ancestor that holds a
        // btn_toggle is the row that owns this title.
        while (row.findViewById(R.id.btn_toggle) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.btn_toggle);
    }

    @Test
    public void refinePanelFiltersTheGridAndClears() {
        AJRGridPageContainer grid = seeAllGrid();
        click(grid, "Refine");
        View panel = grid.findViewById(R.id.lyt_filter_main);
        // The panel opens with no filter chosen.
        assertTrue(AppRun.shows(grid, "No filter selected"));
        // Picks a genre row, switches on HD and picks a validity. Each choice then appears as a
        // chip label with its trailing text, as checked on the next line.
        clickRow(panel, "Family");
        toggleOf(panel, "HD channels").performClick();
        click(panel, "1 Month");
        assertTrue(AppRun.visibleTexts(grid).containsAll(List.of("Validity : ", "HD channels ", "Genre : ")));
        click(panel, "Show");
        // Applying narrows the grid to exactly the one product that matches all three filters.
        assertTrue(AppRun.settle(10000, () -> products(grid).equals(List.of("HD Family Pack"))));
        grid.findViewById(R.id.lyt_close_filter).performClick();
        // Closing the filter bar drops every filter, and the grid returns to its full six
        // products.
        assertTrue(AppRun.settle(10000, () -> products(grid).size() == 6));
    }

    /**
     * Set by panel() so a test can search the inflated layout. The field is static, so each call
     * replaces the root left by the previous one.
     */
    private static View panelRoot;

    /** A refine panel over the filters of a grid reply, on a screen, telling its queries to the list. */
    private static FilterPanel panel(List<String> queries) {
        // A plain BaseActivity hosts the panel, so it runs without any grid screen or network.
        BaseActivity page = Robolectric.buildActivity(BaseActivity.class).setup().get();
        View root = page.getLayoutInflater().inflate(R.layout.lyt_filter_panel, null);
        panelRoot = root;
        // Adding the layout as content attaches it to the screen's window, where its lists can lay
        // out their rows.
        page.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FilterPanel panel = new FilterPanel(root, page);
        // onApply appends each query string it receives, so a test can compare the exact sequence
        // of queries; onShow does nothing.
        panel.setListener(new FilterPanel.FilterPanelListener() {
            @Override
            public void onApply(String query) {
                queries.add(query);
            }

            @Override
            public void onShow() {
            }
        });
        // Three filters of three types: a list (genre with two values), a boolean (hd) and a range
        // slider (price, 99 to 3499, with 1000 to 2500 already applied). Gson's lenient parsing
        // accepts the unquoted names and values.
        panel.loadFilters(new Gson().fromJson("{filterList: ["
                + "{title: Genre, type: list, filterParam: genre, filterValues: [{id: family, name: Family}, {id: kids, name: Kids}]},"
                + "{title: 'HD channels', type: boolean, filterParam: hd},"
                + "{title: Price, type: range-slider, filterParam: price, filterValues: [{absoluteMin: 99, absoluteMax: 3499}],"
                + " filterAppliedRange: {absoluteMin: 1000, absoluteMax: 2500}}]}", CJRFilters.class), false);
        panel.show();
        // Gives the shown panel a fixed 300 ms to lay out its rows before tests search them.
        AppRun.settle(300, () -> false);
        return panel;
    }

    @Test
    public void rangeIsSentAsMinCommaMax() {
        List<String> queries = new ArrayList<>();
        // With nothing picked, applying still sends the range already applied: filterAppliedRange
        // 1000 and 2500 become "price=1000,2500", minimum first and then maximum, joined by a
        // comma.
        panel(queries).applyFilters();
        assertEquals(List.of("price=1000,2500"), queries);
    }

    @Test
    public void eachFilterKeepsItsOwnSelection() {
        List<String> queries = new ArrayList<>();
        FilterPanel panel = panel(queries);
        View root = panelRoot;
        // Picks Family, switches on HD and then picks Kids. The first query joins both genre ids
        // in pick order ("family,kids"), sends the switch as hd=1, keeps the price range, and
        // joins filters with "&" in the order they are listed.
        clickRow(root, "Family");
        toggleOf(root, "HD channels").performClick();
        clickRow(root, "Kids");
        panel.applyFilters();
        // The chip's remove button drops one value of its filter only.
        View chip = find(root.findViewById(R.id.list_filter_by), "Family");
        ((View) chip.getParent()).findViewById(R.id.remove).performClick();
        panel.applyFilters();
        // After removing Family, only genre changes, to "kids"; hd and price stay as they were.
        assertEquals(List.of("genre=family,kids&hd=1&price=1000,2500", "genre=kids&hd=1&price=1000,2500"), queries);
    }

    /**
     * Searches, waits for the product, taps it, and opens the detail screen with the network
     * paused, so the detail's first reply comes after it is shown.
     */
    private static AJRProductDetail product(String query, String name) {
        AJRGridPageContainer grid = search(query);
        assertTrue(AppRun.shows(grid, name));
        click(grid, name);
        AJRProductDetail detail = open(grid, AJRProductDetail.class);
        assertTrue(AppRun.shows(detail, name));
        return detail;
    }

    private static Intent started(Activity activity) {
        // Pops the next recorded started intent, so each call consumes it, and returns null when
        // none is left.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    private static void checkPincode(AJRProductDetail detail, String pincode) {
        ((CustomEditText) detail.findViewById(R.id.edit_pincode)).setText(pincode);
        // Sets the pincode first and only then taps the check button, which reads the field.
        detail.findViewById(R.id.check_btn).performClick();
    }

    @Test
    public void productFromSearchOpensHelpChartAddsToCartAndSwitchesVariant() {
        AJRProductDetail detail = product("pack", "Family Pack");
        // The first open of a detail screen starts the help overlay; consuming that intent here
        // lets the next started() return the chart's intent.
        assertEquals(AJRHelpOverlay.class.getName(), started(detail).getComponent().getClassName());
        assertTrue(AppRun.visibleTexts(detail).containsAll(List.of("Rs 299", "Sold by d2h Store", "180 channels for the whole family")));
        click(detail, "Compare validity");
        Intent chart = started(detail);
        assertEquals(AJRWebViewActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals("https://catalog.store.example/v1/products/chart/validity", chart.getStringExtra("url"));
        click(detail, "Rs 299");
        click(detail, "Add to cart");
        // The cart count kept in prefs reaches 1 only after the add request's reply has been
        // handled.
        assertTrue(AppRun.settle(10000, () -> CartPrefs.getCartItemCount(detail) == 1));
        // Picking another validity switches the variant, replacing both the shown name and the
        // price.
        click(detail, "12 Months");
        assertTrue(AppRun.shows(detail, "Annual Family Pack"));
        assertTrue(AppRun.shows(detail, "Rs 3499"));
    }

    @Test
    public void boxFromAnotherSellerDeliversToPincodeAndOpensBargain() throws Exception {
        AJRProductDetail detail = product("box", "HD Set-Top Box");
        assertTrue(AppRun.visibleTexts(detail).contains("Sold by d2h Devices"));
        click(detail, "Also available from 2 other sellers");
        // The seller list opens in a dialog, so its row is searched in the dialog's own window
        // rather than the screen's.
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "City Electronics");
        assertTrue(AppRun.shows(detail, "Sold by City Electronics"));
        checkPincode(detail, "110001");
        assertTrue(AppRun.shows(detail, "Delivers to 110001 for Rs. 50"));
        // Signing in is needed before the Bargain button starts its screen.
        AppRun.signIn(detail, "9876543210", "buyer@example.com", "secret1");
        // The empty loop drains every recorded intent, including the first-launch help, so the
        // next started() returns only the intent started by the tap.
        while (started(detail) != null) {
            // the first-launch help
        }
        click(detail, "Bargain");
        Intent bargain = started(detail);
        assertEquals(AJRBarginActivity.class.getName(), bargain.getComponent().getClassName());
        assertEquals("501", bargain.getStringExtra("product_id"));
    }

    @Test
    public void pincodeMustBeSixDigitsAndValid() {
        AJRProductDetail detail = product("box", "HD Set-Top Box");
        // Five digits fail the length check and show an input error at once, with no wait.
        checkPincode(detail, "11000");
        assertEquals("Input Error", alertTitle());
        checkPincode(detail, "011000");
        // Six digits pass the length check, so this rejection arrives only after a reply, hence
        // the wait.
        assertTrue(AppRun.settle(10000, () -> "Invalid pincode".equals(alertTitle())));
        checkPincode(detail, "700001");
        // A well-formed pincode can still be refused for delivery, and the refusal names the
        // pincode.
        assertTrue(AppRun.shows(detail, "Sorry, this product is not available for delivery to 700001"));
    }
}
