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

import com.calnero.videocon.d2h.adapter.ProductFragmentPagerAdapter;
import com.calnero.videocon.d2h.fragment.GridFragment;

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
        AppRun.startServer();
    }

    private static AJRMainActivty main() {
        AJRJarvisSplash splash = Robolectric.buildActivity(AJRJarvisSplash.class).setup().get();
        AJRMainActivty main = AppRun.follow(splash, AJRMainActivty.class, 10000);
        assertTrue(AppRun.settle(20000, () -> AppRun.visibleTexts(main).contains("Top Channel Packs")));
        return main;
    }

    private static AJRGridPageContainer search(String query) {
        AJRMainActivty main = main();
        ((SearchView) main.findViewById(R.id.search_view)).setQuery(query, true);
        return AppRun.follow(main, AJRGridPageContainer.class, 5000);
    }

    /** The first shown view (depth first) whose text is the given one. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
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
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRun.settle(200, () -> false);
    }

    private static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(Activity activity, String text) {
        return AppRun.settle(10000, () -> AppRun.visibleTexts(activity).contains(text));
    }

    /** The products of the grid page shown. */
    private static List<String> products(AJRGridPageContainer grid) {
        ViewPager pager = (ViewPager) grid.findViewById(R.id.pager);
        GridFragment page = (GridFragment) ((ProductFragmentPagerAdapter) pager.getAdapter())
                .getFragmentAt(pager.getCurrentItem());
        List<String> names = new ArrayList<>();
        ListView list = (ListView) page.getView().findViewById(R.id.grid_view);
        android.widget.ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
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
        return AppRun.settle(10000, () -> {
            List<String> names = products(grid);
            return !names.isEmpty() && names.get(0).equals(name);
        });
    }

    private static String alertTitle() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : Shadows.shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void homeRowSeeAllOpensGridWithHeaderSortTabsAndTerms() {
        AJRMainActivty main = main();
        click(main, "See all");
        AJRGridPageContainer grid = AppRun.follow(main, AJRGridPageContainer.class, 5000);
        assertTrue(first(grid, "Family Pack"));
        ViewPager pager0 = (ViewPager) grid.findViewById(R.id.pager);
        Object frag0 = ((ProductFragmentPagerAdapter) pager0.getAdapter()).getFragmentAt(0);
        System.out.println("DEBUG0 " + frag0);
        assertTrue(AppRun.visibleTexts(grid).containsAll(List.of("Channel packs for every home",
                "Popular", "Price", "New", "Discount", "Refine")));
        // Sort tabs: a new tab sorts by its key, the price tab flips its direction when tapped again.
        click(grid, "Price");
        assertTrue(first(grid, "Annual Family Pack"));
        click(grid, "Price");
        assertTrue(first(grid, "Kids Pack"));
        click(grid, "Discount");
        assertTrue(first(grid, "Kids Pack"));
        // The first page was dropped by the pager; coming back to it shows its products again.
        click(grid, "Popular");
        boolean ok = first(grid, "Family Pack");
        ViewPager pager = (ViewPager) grid.findViewById(R.id.pager);
        System.out.println("DEBUG " + pager.getCurrentItem() + " " + products(grid) + ((ProductFragmentPagerAdapter) pager.getAdapter()).getFragmentAt(0));
        assertTrue(ok);
        click(grid, "Save up to 17% on annual packs T&C");
        assertEquals("Annual pack offer", alertTitle());
    }

    @Test
    public void searchWithoutResultsSaysSo() {
        AJRGridPageContainer grid = search("satellite phone");
        assertTrue(AppRun.settle(10000, () -> "No items".equals(alertTitle())));
        assertTrue(grid.findViewById(R.id.text_no_product).isShown());
    }
}
