package com.calnero.videocon.d2h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.widget.CustomEditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Cart, checkout, addresses and recharge deals against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /** The app from its launcher to the main screen, which leaves the stand-in's cart id where the app keeps it. */
    private static AJRMainActivty startApp() {
        AJRJarvisSplash splash = Robolectric.buildActivity(AJRJarvisSplash.class).setup().get();
        AJRMainActivty main = AppRun.follow(splash, AJRMainActivty.class, 10000);
        assertTrue(AppRun.settle(20000, () -> CartPrefs.getCartId(main) != null));
        return main;
    }

    /** Puts the products (id, quantity pairs) into the app's cart through the cart API. */
    private static void addToCart(String... lines) throws Exception {
        for (int i = 0; i < lines.length; i += 2) {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://cart.shop.example/v1/cart/"
                    + CartPrefs.getCartId(RuntimeEnvironment.getApplication())).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().write(("{\"action\":\"update\",\"object\":{\"product_id\":\"" + lines[i]
                    + "\",\"quantity\":\"" + lines[i + 1] + "\"}}").getBytes(StandardCharsets.UTF_8));
            assertEquals(200, connection.getResponseCode());
        }
    }

    static TextView find(View view, String text) {
        return BillsTest.find(view, text);
    }

    /** The list row showing the text. */
    private static View row(Activity activity, String text) {
        View row = find(activity.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static void click(Activity activity, String text) {
        find(activity.getWindow().getDecorView(), text).performClick();
    }

    private static boolean shows(Activity activity, String text) {
        return AppRun.settle(10000, () -> AppRun.visibleTexts(activity).contains(text));
    }

    /** The message of the alert shown last, after the replies have come. */
    private static String alert() {
        AppRun.settle(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowAlertDialog.reset();
    }

    private static void enter(Activity activity, int field, String text) {
        ((CustomEditText) activity.findViewById(field)).setText(text);
    }

    // Job 1: items with prices and total, quantity, remove, open a product, promo refused / applied / removed.
    @Test
    public void cartShowsItemsChangesQuantityRemovesAndTakesPromoCodes() throws Exception {
        AJRMainActivty main = startApp();
        addToCart("201", "2", "302", "1");
        AJRShoppingCart cart = Robolectric.buildActivity(AJRShoppingCart.class,
                new Intent(main, AJRShoppingCart.class)).setup().get();
        assertTrue(shows(cart, "Music Add-on"));
        assertTrue(AppRun.visibleTexts(cart).containsAll(Arrays.asList("Rs 598", "Rs 623")));

        Spinner quantity = (Spinner) row(cart, "Family Pack").findViewById(R.id.quantity_spinner);
        quantity.getOnItemSelectedListener().onItemSelected(quantity, null, 2, 2);
        assertTrue(shows(cart, "Rs 922"));

        row(cart, "Music Add-on").findViewById(R.id.remove_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertTrue(alert().contains("Music Add-on"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.settle(10000, () -> !AppRun.visibleTexts(cart).contains("Music Add-on")));
        assertTrue(AppRun.visibleTexts(cart).contains("Rs 897"));

        click(cart, "Family Pack");
        Intent product = Shadows.shadowOf(cart).getNextStartedActivity();
        assertEquals(AJRProductDetail.class.getName(), product.getComponent().getClassName());
        assertEquals("https://catalog.store.example/v1/products/201", product.getStringExtra("cart_item_url"));

        enter(cart, R.id.edit_promo_code, "FESTIVE10");
        click(cart, "Apply");
        assertEquals("FESTIVE10 has expired.", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        enter(cart, R.id.edit_promo_code, "save50");
        click(cart, "Apply");
        assertTrue(shows(cart, "Rs 847"));
        assertTrue(AppRun.visibleTexts(cart).contains("Your code SAVE50 is applied successfully"));

        cart.findViewById(R.id.promo_code_layout_close_button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shows(cart, "Rs 897"));
        assertTrue(cart.findViewById(R.id.promo_code_apply_layout).isShown());
    }
}
