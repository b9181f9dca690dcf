/*
 * Drives the cart, checkout, address and deal screens under Robolectric, against a server that
 * AppRun starts once for the class. Before each test, the first-launch flag is cleared and the
 * stored cart id is reset. Each test then boots the app to the main screen, which stores a new
 * cart id, and fills that cart over plain HTTP with addToCart. It then builds the screen under
 * test directly. Helpers find list rows and alerts by text, answer dialogs, and hand activity
 * results back with receiveResult so the opening screen can react. Because replies arrive
 * asynchronously, totals and texts are polled with AppRun.settle, and the checkout test uses
 * BillsTest helpers to mark an order paid.
 */
package com.calnero.videocon.d2h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.widget.CustomEditText;
import com.google.gson.Gson;

import net.calnero.paytm.common.entity.CJRRechargeCart;
import net.calnero.paytm.common.entity.recharge.CJRRechargePayment;
import net.calnero.paytm.common.entity.shopping.CJRAddress;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

/** Cart, checkout, addresses and recharge deals against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the class, so every test shares one server instance.
        AppRun.startServer();
    }

    /** No help overlay; and no cart id left by an earlier test in the prefs CartPrefs holds (the first test's application's). */
    @Before
    public void freshStart() {
        // commit() writes synchronously, so the flag is stored before any splash screen built
        // afterwards reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("home_first_launch", false).commit();
        CartPrefs.resetCart(RuntimeEnvironment.getApplication());
    }

    /** The app from its launcher to the main screen, which leaves the stand-in's cart id where the app keeps it. */
    private static AJRMainActivty startApp() {
        AJRJarvisSplash splash = Robolectric.buildActivity(AJRJarvisSplash.class).setup().get();
        AJRMainActivty main = AppRun.follow(splash, AJRMainActivty.class, 10000);
        // Waits until the main screen has stored a cart id, because addToCart builds its URL from
        // that id.
        assertTrue(AppRun.settle(20000, () -> CartPrefs.getCartId(main) != null));
        return main;
    }

    /** Puts the products (id, quantity pairs) into the app's cart through the cart API. */
    private static void addToCart(String... lines) throws Exception {
        // Arguments come in pairs of product id and quantity, and one POST is sent per pair. An
        // odd count throws on the last, missing quantity.
        for (int i = 0; i < lines.length; i += 2) {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://cart.shop.example/v1/cart/"
                    + CartPrefs.getCartId(RuntimeEnvironment.getApplication())).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Both id and quantity are sent as JSON strings inside an "update" action on the cart.
            connection.getOutputStream().write(("{\"action\":\"update\",\"object\":{\"product_id\":\"" + lines[i]
                    + "\",\"quantity\":\"" + lines[i + 1] + "\"}}").getBytes(StandardCharsets.UTF_8));
            // getResponseCode() sends the request and reads the status; anything other than 200
            // fails the test here.
            assertEquals(200, connection.getResponseCode());
        }
    }

    /** The list row showing the text. */
    private static View row(Activity activity, String text) {
        // A one-element array lets the lambda hand the found view out, because a lambda may only
        // capture effectively final locals.
        View[] found = new View[1];
        assertTrue(text, AppRun.settle(10000, () -> {
            // Each poll idles the main looper for 20 ms, so posted layout and adapter work can
            // create the rows being looked for.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return (found[0] = AppRun.find(activity.getWindow().getDecorView(), text)) != null;
        }));
        View row = found[0];
        // Climbs to the direct child of an AdapterView (list, grid or spinner), which is the row.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static void click(Activity activity, String text) {
        // Clicks the matched view itself, with no climb to a clickable parent, so the text must
        // sit on a view that handles the click.
        AppRun.find(activity.getWindow().getDecorView(), text).performClick();
    }

    /** The message of the alert shown last, after the replies have come. */
    private static String alert() {
        // Waits until the latest alert is showing and is not a ProgressDialog. ProgressDialog is
        // an AlertDialog, so without this check a request's spinner would be read. The result is
        // ignored, and after a timeout whatever dialog came last is read.
        AppRun.settle(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // String.valueOf turns a dialog without a message into the text "null" rather than
        // throwing.
        return String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Clearing the shadow's record makes the next alert() wait for a new dialog instead of
        // reading this one again.
        ShadowAlertDialog.reset();
    }

    private static boolean total(Activity activity, String total) {
        TextView price = (TextView) activity.findViewById(R.id.total_price);
        // Polls until the total is shown and its text equals the expected one exactly.
        return AppRun.settle(10000, () -> price.isShown() && total.contentEquals(price.getText()));
    }

    private static void enter(Activity activity, int field, String text) {
        ((CustomEditText) activity.findViewById(field)).setText(text);
    }

    // Items with prices and total, quantity, remove, open a product, promo refused / applied / removed.
    @Test
    public void cartShowsItemsChangesQuantityRemovesAndTakesPromoCodes() throws Exception {
        AJRMainActivty main = startApp();
        addToCart("201", "2", "302", "1");
        AJRShoppingCart cart = Robolectric.buildActivity(AJRShoppingCart.class,
                new Intent(main, AJRShoppingCart.class)).setup().get();
        assertTrue(AppRun.shows(cart, "Music Add-on"));
        // Family Pack's line shows Rs 598 for quantity 2, which is 299 each. With the add-on the
        // total is 623, so the add-on costs 25.
        assertTrue(AppRun.visibleTexts(cart).contains("Rs 598"));
        assertTrue(total(cart, "Rs 623"));

        Spinner quantity = (Spinner) row(cart, "Family Pack").findViewById(R.id.quantity_spinner);
        // Calls the spinner's listener directly at position 2. The next total of 922 shows this
        // means quantity 3: 3 × 299 = 897, plus 25 = 922.
        quantity.getOnItemSelectedListener().onItemSelected(quantity, null, 2, 2);
        assertTrue(total(cart, "Rs 922"));

        // The row's remove button opens a popup menu, whose first item is clicked through its
        // listener. A confirming alert that names the product follows.
        row(cart, "Music Add-on").findViewById(R.id.remove_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertTrue(alert().contains("Music Add-on"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.settle(10000, () -> !AppRun.visibleTexts(cart).contains("Music Add-on")));
        // With the add-on gone, the total is just 3 × 299 = 897.
        assertTrue(total(cart, "Rs 897"));

        click(cart, "Family Pack");
        Intent product = Shadows.shadowOf(cart).getNextStartedActivity();
        assertEquals(AJRProductDetail.class.getName(), product.getComponent().getClassName());
        // Tapping an item starts the detail screen, with that product's catalog URL in the
        // cart_item_url extra.
        assertEquals("https://catalog.store.example/v1/products/201", product.getStringExtra("cart_item_url"));

        enter(cart, R.id.edit_promo_code, "FESTIVE10");
        click(cart, "Apply");
        assertEquals("FESTIVE10 has expired.", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The code is entered in lower case, but the success line shows SAVE50, and the total
        // drops by 50, from 897 to 847.
        enter(cart, R.id.edit_promo_code, "save50");
        click(cart, "Apply");
        assertTrue(total(cart, "Rs 847"));
        assertTrue(AppRun.visibleTexts(cart).contains("Your code SAVE50 is applied successfully"));

        // Removing the code asks for confirmation. Once confirmed, the total returns to 897 and
        // the entry field comes back.
        cart.findViewById(R.id.promo_code_layout_close_button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(total(cart, "Rs 897"));
        assertTrue(cart.findViewById(R.id.promo_code_apply_layout).isShown());
    }

    /** Fills the address form as a user types it; the pincode fills city and state from the lookup. */
    private static void fillAddress(AJRAddNewAddress form, String name, String line1, String pin, String mobile) {
        enter(form, R.id.edit_txt_name, name);
        enter(form, R.id.edit_txt_address_1, line1);
        enter(form, R.id.edit_txt_address_2, "Near the park");
        enter(form, R.id.edit_txt_pin, pin);
        ((EditText) form.findViewById(R.id.edit_txt_mobile_number)).setText(mobile);
    }

    /** Proceeds on the form and hands its result back to the screen that opened it, as the system does. */
    private static CJRAddress submit(Activity from, AJRAddNewAddress form) {
        // Proceeding sends the address, and the form finishes only after the reply; the wait below
        // covers that.
        form.findViewById(R.id.btn_proceed).performClick();
        assertTrue(AppRun.settle(10000, form::isFinishing));
        Intent result = Shadows.shadowOf(form).getResultIntent();
        // Passes the form's own intent as the request, so the opening screen matches the result to
        // the request it made.
        Shadows.shadowOf(from).receiveResult(form.getIntent(), Shadows.shadowOf(form).getResultCode(), result);
        return (CJRAddress) result.getSerializableExtra("new_address");
    }

    private static void rowMenu(Activity activity, String name, int item) {
        row(activity, name).findViewById(R.id.remove_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Picks the menu entry by its id rather than its position.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    // Checkout asks to sign in; then addresses (add with pincode lookup, add, delete, edit), place order, payment
    // page; once the order is paid, the cart is empty.
    @Test
    public void checkoutSignsInChoosesAddressPlacesOrderAndOpensPayment() throws Exception {
        AJRMainActivty main = startApp();
        addToCart("501", "1");
        AJRShoppingCart cart = Robolectric.buildActivity(AJRShoppingCart.class,
                new Intent(main, AJRShoppingCart.class)).setup().get();
        // Product 501 at quantity 1 totals Rs 1549.50.
        assertTrue(total(cart, "Rs 1549.50"));
        click(cart, "Sign in to select a shipping address");
        Intent signIn = Shadows.shadowOf(cart).getNextStartedActivity();
        assertEquals(AJRAuthActivity.class.getName(), signIn.getComponent().getClassName());
        AppRun.signIn(cart, "9800000092", "checkout92@mail.example", "secret92");
        // Returns RESULT_OK from the sign-in screen, so the cart treats the user as signed in and
        // offers address selection.
        Shadows.shadowOf(cart).receiveResult(signIn, Activity.RESULT_OK, new Intent());

        click(cart, "Select shipping address");
        AJRAddNewAddress form = AppRun.follow(cart, AJRAddNewAddress.class, 10000);
        fillAddress(form, "Asha Rao", "12 Lake Road", "560034", "9800000092");
        // The city appears only after the pincode lookup reply; the state comes from that same
        // lookup.
        assertTrue(AppRun.settle(10000, () -> "Bengaluru".equals(((CustomEditText) form.findViewById(R.id.edit_txt_city)).getText())));
        assertEquals("Karnataka", ((TextView) form.findViewById(R.id.state)).getText().toString());
        submit(cart, form);
        assertTrue(AppRun.shows(cart, "Asha Rao"));
        assertTrue(total(cart, "Rs 1549.50"));
        assertTrue(AppRun.shows(cart, "Rs 50"));

        cart.findViewById(R.id.lyt_add_new_address).performClick();
        AJRAddNewAddress second = AppRun.follow(cart, AJRAddNewAddress.class, 10000);
        fillAddress(second, "Ravi Rao", "4 Hill Street", "400001", "9800000093");
        assertTrue(AppRun.settle(10000, () -> "Mumbai".equals(((CustomEditText) second.findViewById(R.id.edit_txt_city)).getText())));
        submit(cart, second);
        assertTrue(AppRun.shows(cart, "Ravi Rao"));
        assertTrue(AppRun.visibleTexts(cart).contains("Asha Rao"));
        // Deleting through the row menu removes the address from the list without opening any
        // screen.
        rowMenu(cart, "Ravi Rao", R.id.menu_item_delete);
        assertTrue(AppRun.settle(10000, () -> !AppRun.visibleTexts(cart).contains("Ravi Rao")));

        rowMenu(cart, "Asha Rao", R.id.menu_item_update);
        AJRAddNewAddress edit = AppRun.follow(cart, AJRAddNewAddress.class, 10000);
        // The update form opens with the saved address already filled in.
        assertEquals("12 Lake Road", ((CustomEditText) edit.findViewById(R.id.edit_txt_address_1)).getText());
        enter(edit, R.id.edit_txt_address_1, "14 Lake Road");
        assertEquals("14 Lake Road", submit(cart, edit).getAddress1());
        assertTrue(AppRun.shows(cart, "14 Lake Road,"));

        click(cart, "Proceed to payment");
        Intent[] payment = new Intent[1];
        // Placing the order needs a reply before the payment screen starts, so the started intent
        // is polled for.
        assertTrue(AppRun.settle(10000, () -> (payment[0] = Shadows.shadowOf(cart).getNextStartedActivity()) != null));
        assertEquals(AJRRechargePaymentActivity.class.getName(), payment[0].getComponent().getClassName());
        assertEquals("Shopping_cart", payment[0].getStringExtra("From"));
        CJRRechargePayment order = (CJRRechargePayment) payment[0].getSerializableExtra("Recharge_Payment_info");
        // The gateway amount is 1549.5, without the trailing zero that the cart shows.
        assertEquals("1549.5", order.getPGParams().get("TXN_AMOUNT"));

        // The cart still holds its item after the order is placed; it empties only once payment is
        // confirmed.
        assertEquals(1, CartPrefs.getCartItemCount(cart));
        assertEquals(200, BillsTest.post("https://cart.shop.example/_test/paid?order_id=" + order.getOrderId(), null));
        // Builds the payment screen from the very intent the cart sent and feeds it the gateway's
        // answer, as after a real payment.
        BillsTest.deliverGatewayAnswer(Robolectric.buildActivity(AJRRechargePaymentActivity.class, payment[0]).setup().get());
        AJRShoppingCart after = Robolectric.buildActivity(AJRShoppingCart.class, new Intent(main, AJRShoppingCart.class)).setup().get();
        // A fresh cart screen rereads the cart and finds no items.
        assertTrue(AppRun.settle(10000, () -> CartPrefs.getCartItemCount(after) == 0));
    }

    // A deep link naming a product, its quantity and a promo code opens the cart with the product added and the code applied.
    @Test
    public void deepLinkedProductIsAddedToTheCartOnOpen() throws Exception {
        // Signing in on the application context before launch makes the deep link run for a
        // signed-in user.
        AppRun.signIn(RuntimeEnvironment.getApplication(), "9800000093", "push93@mail.example", "secret93");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("app://cart?product_id=502&quantity=2&promo_code=SAVE50"));
        AJRJarvisSplash splash = Robolectric.buildActivity(AJRJarvisSplash.class, link).setup().get();
        AJRMainActivty main = AppRun.follow(splash, AJRMainActivty.class, 10000);
        // The splash passes the link through the main screen, which then opens the cart with the
        // product and code applied.
        AJRShoppingCart cart = AppRun.follow(main, AJRShoppingCart.class, 20000);
        assertTrue(AppRun.shows(cart, "Universal Remote"));
        assertTrue(total(cart, "Rs 448"));
        assertTrue(AppRun.visibleTexts(cart).contains("Your code SAVE50 is applied successfully"));
    }

    /** The verified cart of a bill (product 5101), as the bill screen gets it and hands it to the deals screen. */
    private static CJRRechargeCart billCart(String ssoToken) throws Exception {
        // Verifies a one-item bill cart (product 5101, price 500) with the user's token and parses
        // the reply with Gson. The reader is closed by try-with-resources.
        HttpURLConnection connection = (HttpURLConnection)
                new URL("https://cart.shop.example/v1/cart/verify?sso_token=" + ssoToken).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(("{\"cart_items\":[{\"product_id\":\"5101\",\"qty\":1,"
                + "\"configuration\":{\"recharge_number\":\"1234567\",\"price\":500.0}}]}").getBytes(StandardCharsets.UTF_8));
        try (InputStreamReader reply = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reply, CJRRechargeCart.class);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        // Unlike an immediate read, this polls up to 10 s for a started intent, because the starts
        // here follow a reply.
        assertTrue(AppRun.settle(10000, () -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null));
        return next[0];
    }

    // Deals grid, pick/unpick (verified), deal popup, promo apply/remove, pay; a shipped deal goes through the address screen.
    @Test
    @Config(qualifiers = "h900dp")
    public void dealsArePickedPromoAppliedAndPaidDirectlyOrThroughDeliveryAddress() throws Exception {
        // The h900dp qualifier gives a taller screen, so the deal lists lay out more rows at once.
        // The sign-in token returned below is what billCart verifies with.
        AJRMainActivty main = startApp();
        String token = AppRun.signIn(main, "9800000094", "deals94@mail.example", "secret94");
        Intent intent = new Intent(main, AJRCoupons.class).putExtra("recharge cart", billCart(token));
        AJRCoupons deals = Robolectric.buildActivity(AJRCoupons.class, intent).setup().get();
        assertTrue(AppRun.shows(deals, "Free movie ticket"));
        assertTrue(AppRun.visibleTexts(deals).containsAll(Arrays.asList("Free Deals", "Paid Deals", "Rs 100 off on pizza")));

        // Tapping the price area picks the free deal and shows the summary; tapping it again
        // unpicks it, and the summary bar hides.
        row(deals, "Free movie ticket").findViewById(R.id.lyt_price).performClick();
        assertTrue(AppRun.shows(deals, "1 Free Deal"));
        row(deals, "Free movie ticket").findViewById(R.id.lyt_price).performClick();
        assertTrue(AppRun.settle(10000, () -> !deals.findViewById(R.id.lyt_coupons_added).isShown()));

        // Tapping the coupon body opens its detail popup instead of picking it. The popup's own
        // price button then picks the deal.
        row(deals, "Rs 100 off on pizza").findViewById(R.id.lyt_coupon).performClick();
        assertTrue(AppRun.settle(10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        View popup = ShadowDialog.getLatestDialog().findViewById(R.id.lyt_pop_up_root);
        assertTrue(AppRun.find(popup, "How to use") != null);
        popup.findViewById(R.id.lyt_price).performClick();
        assertTrue(AppRun.shows(deals, "1 Free Deal"));

        enter(deals, R.id.edit_promo_code, "FESTIVE10");
        click(deals, "Apply");
        assertEquals("FESTIVE10 has expired.", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        enter(deals, R.id.edit_promo_code, "SAVE50");
        click(deals, "Apply");
        assertTrue(AppRun.shows(deals, "-Rs 50"));
        assertEquals("SAVE50", text(deals, R.id.promocode));
        // Removing the promo asks for confirmation, then shows a second alert; both are answered
        // before the entry field returns.
        deals.findViewById(R.id.img_close_button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert().startsWith("You can now enter a different"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.settle(10000, () -> !deals.findViewById(R.id.lyt_promo_added).isShown()
                && deals.findViewById(R.id.promo_code_apply_layout).isShown()));

        // With the code removed and only a free deal picked, the amount is the bill's 500.
        assertTrue(AppRun.shows(deals, "Proceed to pay Rs 500"));
        click(deals, "Proceed to pay Rs 500");
        Intent payment = started(deals);
        assertEquals(AJRRechargePaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("Recharge", payment.getStringExtra("From"));

        ((ViewPager) deals.findViewById(R.id.coupons_pager)).setCurrentItem(1);
        assertTrue(AppRun.shows(deals, "Sports cap"));
        row(deals, "Sports cap").findViewById(R.id.lyt_price).performClick();
        assertTrue(AppRun.shows(deals, "1 Free Deal & 1 Paid Deal"));
        // The paid deal adds 49.50 to the bill's 500, which gives 549.50.
        click(deals, "Proceed to pay Rs 549.50");
        // A deal that must be shipped sends the user to the address screen. With no saved address,
        // that screen opens the form at once.
        AJRRechargeAddressActivity address = AppRun.follow(deals, AJRRechargeAddressActivity.class, 10000);
        AJRAddNewAddress form = AppRun.follow(address, AJRAddNewAddress.class, 10000);
        fillAddress(form, "Meera Das", "7 River Lane", "700001", "9800000094");
        assertTrue(AppRun.settle(10000, () -> "Kolkata".equals(((CustomEditText) form.findViewById(R.id.edit_txt_city)).getText())));
        submit(address, form);
        assertTrue(AppRun.shows(address, "Meera Das"));
        // Checkout becomes enabled only after the new address has been returned and selected.
        assertTrue(AppRun.settle(10000, () -> address.findViewById(R.id.btn_check_out).isEnabled()));
        click(address, "Proceed to payment");
        Intent paid = started(address);
        assertEquals(AJRRechargePaymentActivity.class.getName(), paid.getComponent().getClassName());
        assertEquals("Recharge", paid.getStringExtra("From"));
    }

    // The account tab's delivery addresses (list, footer add) and the profile's saved cards (opened as the slide menu does).
    @Test
    @Config(qualifiers = "h900dp")
    public void accountTabShowsDeliveryAddressesAndSavedCards() throws Exception {
        // Signing in before launch lets the account tab show the signed-in user's data.
        AppRun.signIn(RuntimeEnvironment.getApplication(), "9800000009", "cards09@mail.example", "secret09");
        AJRMainActivty main = startApp();
        ((AdapterView<?>) main.findViewById(R.id.list_bottom_bar)).performItemClick(null, 2, 2);
        assertTrue(AppRun.shows(main, "Delivery addresses"));
        main.findViewById(R.id.lyt_delivery_address).performClick();
        DeliveryAddressActivity addresses = AppRun.follow(main, DeliveryAddressActivity.class, 10000);
        // The list has loaded once its progress view is no longer shown.
        assertTrue(AppRun.settle(10000, () -> !addresses.findViewById(R.id.progress_delivery_address).isShown()));
        addresses.findViewById(R.id.lyt_add_new_address_bottom).performClick();
        AJRAddNewAddress form = AppRun.follow(addresses, AJRAddNewAddress.class, 10000);
        // Opened from this screen, the form's proceed button carries the save-address label
        // instead of the checkout one.
        assertEquals(addresses.getString(R.string.save_delivery_address), text(form, R.id.btn_proceed));
        fillAddress(form, "Kiran Shah", "9 Palm Avenue", "411001", "9800000009");
        assertTrue(AppRun.settle(10000, () -> "Pune".equals(((CustomEditText) form.findViewById(R.id.edit_txt_city)).getText())));
        submit(addresses, form);
        assertTrue(AppRun.shows(addresses, "Kiran Shah"));
        // The saved row shows city and pincode joined as "Pune - 411001".
        assertTrue(AppRun.visibleTexts(addresses).contains("Pune - 411001"));

        Intent profileIntent = new Intent(main, AJRProfileActivity.class)
                .putExtra("current_server", ServerConfig.getInstance().loadServer());
        AJRProfileActivity profile = Robolectric.buildActivity(AJRProfileActivity.class, profileIntent).setup().get();
        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(2);
        // The pager creates its third page lazily, so this polls, idling the looper, until the
        // saved-cards list view exists.
        assertTrue(AppRun.settle(10000, () -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return profile.findViewById(R.id.list_view_saved_cards) != null;
        }));
        // Cards that arrive before the pager has made its third page are dropped: load them again now that it exists.
        profile.loadSavedCards();
        assertTrue(AppRun.shows(profile, "4561 98XX XXXX 4242"));
        assertTrue(AppRun.visibleTexts(profile).containsAll(Arrays.asList("Credit Card", "State Bank", "Debit Card")));
    }

    // The cart's promo error path: an empty code is stopped before any request; a refused code leaves the cart as it was.
    @Test
    public void emptyOrRefusedPromoCodeLeavesTheCartAsItWas() throws Exception {
        AJRMainActivty main = startApp();
        addToCart("203", "1");
        AJRShoppingCart cart = Robolectric.buildActivity(AJRShoppingCart.class,
                new Intent(main, AJRShoppingCart.class)).setup().get();
        // Product 203 alone totals Rs 99, which is below the 200 minimum that SAVE50 needs.
        assertTrue(total(cart, "Rs 99"));
        // With the field empty, Apply shows the missing-code message before any request is made.
        click(cart, "Apply");
        assertEquals(cart.getString(R.string.msg_promo_code_missing_message), alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        enter(cart, R.id.edit_promo_code, "SAVE50");
        click(cart, "Apply");
        assertEquals("SAVE50 needs an order of Rs 200 or more.", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(total(cart, "Rs 99"));
        assertTrue(cart.findViewById(R.id.promo_code_apply_layout).isShown());
        // indexOf returning -1 confirms the success line is nowhere on screen.
        assertEquals(-1, AppRun.visibleTexts(cart).indexOf("Your code SAVE50 is applied successfully"));
    }

    // The address form's rules, in order: name, both address lines, city, state, a 6-character pin, a 10-character mobile.
    @Test
    public void addressFormRejectsIncompleteAddressesWithoutSending() {
        // The null is cast to CJRAddress so that putExtra resolves to its Serializable overload; a
        // bare null would be ambiguous.
        Intent intent = new Intent(startApp(), AJRAddNewAddress.class)
                .putExtra("edit address", false).putExtra("address to update", (CJRAddress) null);
        AJRAddNewAddress form = Robolectric.buildActivity(AJRAddNewAddress.class, intent).setup().get();
        form.findViewById(R.id.btn_proceed).performClick();
        // Proceeding with an empty form fails first on the name.
        assertEquals(form.getString(R.string.msg_invalid_name), alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        enter(form, R.id.edit_txt_name, "Asha Rao");
        enter(form, R.id.edit_txt_address_1, "12 Lake Road");
        form.findViewById(R.id.btn_proceed).performClick();
        // With name and first line set, the next failure is the second address line.
        assertEquals(form.getString(R.string.msg_invalid_address_2), alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        enter(form, R.id.edit_txt_address_2, "Near the park");
        enter(form, R.id.edit_txt_city, "Bengaluru");
        ((TextView) form.findViewById(R.id.state)).setText("Karnataka");
        enter(form, R.id.edit_txt_pin, "56003");
        form.findViewById(R.id.btn_proceed).performClick();
        // A five-digit pin is refused even with every other address field filled.
        assertEquals(form.getString(R.string.msg_invalid_pin), alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        enter(form, R.id.edit_txt_pin, "560034");
        ((EditText) form.findViewById(R.id.edit_txt_mobile_number)).setText("98000");
        form.findViewById(R.id.btn_proceed).performClick();
        // A five-digit mobile is refused as well.
        assertEquals(form.getString(R.string.msg_invalid_mobile_number), alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        // After all four refusals the form is still open, so nothing was submitted.
        assertTrue(!form.isFinishing());
    }
}
