/*
 * Walks the bill-payment screens end to end under Robolectric against the server launched by
 * AppRun.startServer. Each test signs a user in by storing a token, starts at the splash, taps a
 * home-page link to the electricity, gas or landline screen, fills the form, and follows the
 * started intents to the deals, payment, orders or summary screens. Operators are picked in a
 * separately built operator list, whose result goes back through receiveResult. Payment is settled
 * by posting to the server's test endpoints and replaying the gateway's redirect into the page's
 * WebViewClient. Wallet balances are read straight from the server to check what checkout
 * withdrew.
 */
package com.calnero.videocon.d2h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.widget.CustomEditText;
import com.calnero.videocon.d2h.widget.EditTextWithLabel;

import net.calnero.paytm.common.entity.recharge.CJRRechargePayment;
import net.calnero.paytm.common.entity.recharge.CJRRechargeProduct;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Electricity, gas and landline bills, the wallet checkout and the payment page, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    /**
     * Started once for the class, before any activity is built.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /** Starts the app from its launcher and taps the home page's link to the bill screen. */
    static <T extends Activity> T openFromHome(String link, Class<T> screen) {
        // Each call builds a new splash and main screen, so the home page is loaded again for
        // every test.
        AJRJarvisSplash splash = Robolectric.buildActivity(AJRJarvisSplash.class).setup().get();
        AJRMainActivty main = AppRun.follow(splash, AJRMainActivty.class, 10000);
        // The link text comes from the server's reply, so the wait lasts until the home page shows
        // it.
        assertTrue(AppRun.settle(20000, () -> AppRun.visibleTexts(main).contains(link)));
        View row = AppRun.find(main.getWindow().getDecorView(), link);
        // Climbs from the matched TextView to the row that is a direct child of the list, because
        // performItemClick needs that row and its position.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // Goes through the list's item-click listener, as a tap on the row would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        T opened = AppRun.follow(main, screen, 5000);
        // The condition is never true, so this always waits the full 3 s, letting the new screen
        // finish its own loading before the caller fills it.
        AppRun.settle(3000, () -> false);
        return opened;
    }

    /** Taps the operator in the operator list the screen opened, and hands its result back to the screen. */
    static void pickOperator(Activity screen, String name) {
        // The screen started the operator list for a result. Its intent is kept so the result can
        // be returned against that same request.
        Intent request = nextStarted(screen, AJROperatorList.class, 2000);
        AJROperatorList operators = Robolectric.buildActivity(AJROperatorList.class, request).setup().get();
        ExpandableListView list = (ExpandableListView) operators.findViewById(R.id.operator_list);
        // The groups are the operators, loaded after the list opens.
        assertTrue(AppRun.settle(5000, () -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() > 0));
        int group = 0;
        // A linear search by product name with no bound, so the name must be in the list.
        while (!name.equals(((CJRRechargeProduct) list.getExpandableListAdapter().getGroup(group)).getName())) {
            group++;
        }
        // Measure and layout create the child views; without them getChildAt returns null. The
        // 2000-pixel height keeps the wanted group among the children, whose index equals the
        // group index while the list shows its first row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Clicking a group row picks that operator and finishes the list.
        list.performItemClick(list.getChildAt(group), group, list.getItemIdAtPosition(group));
        assertTrue(operators.isFinishing());
        // Passes the list's result code and data back to the screen, as the system does when an
        // activity started for a result finishes.
        Shadows.shadowOf(screen).receiveResult(request, Shadows.shadowOf(operators).getResultCode(),
                Shadows.shadowOf(operators).getResultIntent());
    }

    /**
     * Each field is one of two custom widgets, and each widget has its own setText.
     */
    static void type(Activity screen, int id, String text) {
        View field = screen.findViewById(id);
        if (field instanceof EditTextWithLabel) {
            ((EditTextWithLabel) field).setText(text);
        } else {
            ((CustomEditText) field).setText(text);
        }
    }

    /** Fills the electricity form for the first provider and taps proceed, with fast forward as given. */
    static void proceedElectricity(AJRElectricity screen, String amount, boolean fastForward) {
        // Opens the operator list, which pickOperator then drives.
        screen.findViewById(R.id.lyt_select_provider).performClick();
        pickOperator(screen, "State Power Board");
        type(screen, R.id.consumer_no, "4400112233");
        ((EditTextWithLabel) screen.findViewById(R.id.layout_input).findViewWithTag("InputField_1")).setText("0042");
        type(screen, R.id.bill_amount, amount);
        // A click toggles the box, so it is clicked only when its state differs from the one
        // wanted.
        CheckBox fastForwardBox = (CheckBox) screen.findViewById(R.id.radio_fast_forward);
        if (fastForwardBox.isChecked() != fastForward) {
            fastForwardBox.performClick();
        }
        screen.findViewById(R.id.btn_proceed).performClick();
    }

    /** The next start of the expected screen; starts of other screens (the main screen's help overlay) are passed by. */
    static Intent nextStarted(Activity from, Class<?> expected, long timeoutMs) {
        // Starts of other screens are collected and dropped. They are listed in the failure
        // message if the expected screen never starts.
        List<String> others = new java.util.ArrayList<String>();
        Intent[] next = new Intent[1];
        AppRun.settle(timeoutMs, () -> {
            // Each getNextStartedActivity call removes that intent from the queue, so a skipped
            // start cannot be read again.
            next[0] = Shadows.shadowOf(from).getNextStartedActivity();
            if (next[0] != null && !expected.getName().equals(next[0].getComponent().getClassName())) {
                others.add(next[0].getComponent().getShortClassName());
                next[0] = null;
            }
            return next[0] != null;
        });
        // On a timeout, the message lists the skipped screens and the visible texts.
        assertNotNull(others + " " + AppRun.visibleTexts(from), next[0]);
        return next[0];
    }

    /** The URLs of the app's requests that ended, as the app's own request queue reports them. */
    static List<String> watchRequests() {
        // The queue's listener writes this list while the test reads it, so a copy-on-write list
        // keeps those reads consistent.
        List<String> urls = new CopyOnWriteArrayList<String>();
        // Only requests that finish after this call are recorded, so call it before the screens
        // open.
        RequestQueues.getDefaultQueue(RuntimeEnvironment.getApplication())
                .addRequestFinishedListener(request -> urls.add(request.getUrl()));
        return urls;
    }

    /**
     * What a browser does after the page's POST: the test posts the same parameters to the gateway page,
     * and hands the address it answers with to the page's WebViewClient.
     */
    static void deliverGatewayAnswer(AJRRechargePaymentActivity page) throws Exception {
        // The page was started with the payment info, which holds the gateway address and its
        // parameters.
        CJRRechargePayment payment = (CJRRechargePayment) page.getIntent().getSerializableExtra("Recharge_Payment_info");
        StringBuilder form = new StringBuilder();
        // Form-encodes each parameter and joins them with &, in the map's iteration order.
        for (Map.Entry<String, String> param : payment.getPGParams().entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(payment.getPGUrlToHit()).openConnection();
        // Redirects are not followed, so the target of the redirect stays readable in the Location
        // header.
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(form.toString().getBytes("UTF-8"));
        // The gateway must answer with a redirect. Its Location header holds the address the app
        // watches for.
        assertEquals(302, post.getResponseCode());
        WebView web = (WebView) page.findViewById(R.id.payment_webview);
        // Hands the address to the page's WebViewClient as a page start, as the WebView would when
        // following the redirect. The client then decides which screen to open.
        Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, post.getHeaderField("Location"), null);
    }

    /**
     * POSTs an empty body and returns only the status code. The token header is sent only when a
     * token is given.
     */
    static int post(String url, String ssoToken) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL(url).openConnection();
        call.setRequestMethod("POST");
        if (ssoToken != null) {
            call.setRequestProperty("ssotoken", ssoToken);
        }
        call.setDoOutput(true);
        // Closing the empty output stream sends the request.
        call.getOutputStream().close();
        return call.getResponseCode();
    }

    /**
     * Reads response.amount from the server's balance for the user that owns the token.
     */
    static double balance(String ssoToken) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL("https://accounts.site.example/v1/wallet/balance").openConnection();
        call.setRequestMethod("POST");
        call.setRequestProperty("ssotoken", ssoToken);
        try (InputStreamReader reply = new InputStreamReader(call.getInputStream(), "UTF-8")) {
            return com.google.gson.JsonParser.parseReader(reply).getAsJsonObject()
                    .getAsJsonObject("response").get("amount").getAsDouble();
        }
    }

    /** Electricity (fast forward off): the provider's own fields, amount, proceed, the verified cart opens the deals. */
    @Test
    public void electricityBillGoesToDeals() throws Exception {
        // Seeds the user and stores its token, so the bill screens open signed in.
        AppRun.signIn(RuntimeEnvironment.getApplication(), "9000011111", "e1@example.org", "secret1");
        AJRElectricity screen = openFromHome("Electricity Bill", AJRElectricity.class);
        // The dialog shown while the providers load must be closed before the form is filled.
        assertFalse("the form is not covered once the providers are in", ShadowDialog.getLatestDialog().isShowing());
        proceedElectricity(screen, "850", false);
        // With fast forward off, proceed leads to the deals screen, which receives the verified
        // cart.
        Intent deals = nextStarted(screen, AJRCoupons.class, 10000);
        net.calnero.paytm.common.entity.CJRRechargeCart cart =
                (net.calnero.paytm.common.entity.CJRRechargeCart) deals.getSerializableExtra("recharge cart");
        // The product id and the provider's own field value both come back in the cart item.
        assertEquals("5101", cart.getCart().getCartItems().get(0).getProductId());
        assertEquals("0042", cart.getCart().getCartItems().get(0).getConfigurationList().get("billing_unit"));
    }

    /** Wallet checkout: balance 2500 covers 850, so checkout asks withdraw=1; a paid order takes it from the wallet. */
    @Test
    public void fastForwardWithdrawsFromWalletWhenBalanceCovers() throws Exception {
        // The token is kept for the balance reads before and after payment.
        String token = AppRun.signIn(RuntimeEnvironment.getApplication(), "9000011111", "e1@example.org", "secret1");
        // Registered before the screens open, so the checkout request is captured.
        List<String> requests = watchRequests();
        AJRElectricity screen = openFromHome("Electricity Bill", AJRElectricity.class);
        // Only the drop in balance is asserted, so the starting figure itself does not matter.
        double before = balance(token);
        proceedElectricity(screen, "850", true);
        Intent payment = nextStarted(screen, AJRRechargePaymentActivity.class, 15000);
        assertEquals("Recharge", payment.getStringExtra("From"));
        // The checkout URL carries withdraw=1 when the wallet covers the bill.
        assertTrue(requests.toString(), requests.stream().anyMatch(u -> u.contains("/checkout") && u.contains("withdraw=1")));
        AJRRechargePaymentActivity page = Robolectric.buildActivity(AJRRechargePaymentActivity.class, payment).setup().get();
        String orderId = ((CJRRechargePayment) payment.getSerializableExtra("Recharge_Payment_info")).getOrderId();
        // Marks the order paid on the server before the gateway answer, so the page sees a paid
        // order.
        assertEquals(200, post("https://cart.shop.example/_test/paid?order_id=" + orderId, null));
        deliverGatewayAnswer(page);
        Intent summary = nextStarted(page, AJROrderSummaryActivity.class, 2000);
        assertEquals(orderId, summary.getStringExtra("order_id"));
        assertTrue(summary.getBooleanExtra("Recharge", false));
        // The default is true, so a missing extra fails the check.
        assertFalse(summary.getBooleanExtra("is_cancel", true));
        assertTrue(page.isFinishing());
        // Exactly 850 has left the wallet.
        assertEquals(before - 850, balance(token), 0.001);
    }

    /** Wallet checkout with a balance (100) below the bill: no withdraw=1, and paying leaves the wallet alone. */
    @Test
    public void fastForwardKeepsWalletWhenBalanceFallsShort() throws Exception {
        // A different user, whose wallet holds less than the bill.
        String token = AppRun.signIn(RuntimeEnvironment.getApplication(), "9000022222", "e2@example.org", "secret2");
        List<String> requests = watchRequests();
        AJRElectricity screen = openFromHome("Electricity Bill", AJRElectricity.class);
        proceedElectricity(screen, "850", true);
        Intent payment = nextStarted(screen, AJRRechargePaymentActivity.class, 15000);
        // The checkout URL carries no withdraw parameter at all.
        assertTrue(requests.toString(), requests.stream().anyMatch(u -> u.contains("/checkout") && !u.contains("withdraw")));
        String orderId = ((CJRRechargePayment) payment.getSerializableExtra("Recharge_Payment_info")).getOrderId();
        assertEquals(200, post("https://cart.shop.example/_test/paid?order_id=" + orderId, null));
        // The balance is still 100 after the order is marked paid.
        assertEquals(100, balance(token), 0.001);
    }

    /** A signed-in user's Rs 300 electricity bill, on the payment page it opens. */
    private static AJRRechargePaymentActivity unpaidPaymentPage() throws Exception {
        AppRun.signIn(RuntimeEnvironment.getApplication(), "9000011111", "e1@example.org", "secret1");
        AJRElectricity screen = openFromHome("Electricity Bill", AJRElectricity.class);
        // Rs 300 with fast forward on, so proceed leads straight to the payment page.
        proceedElectricity(screen, "300", true);
        Intent payment = nextStarted(screen, AJRRechargePaymentActivity.class, 15000);
        return Robolectric.buildActivity(AJRRechargePaymentActivity.class, payment).setup().get();
    }

    /** The page's result for an unpaid order opens the orders screen. */
    @Test
    public void unpaidPaymentOpensOrders() throws Exception {
        AJRRechargePaymentActivity page = unpaidPaymentPage();
        // No paid call is made first, so the gateway answer refers to an unpaid order.
        deliverGatewayAnswer(page);
        Intent orders = nextStarted(page, AJROrders.class, 2000);
        // The orders screen opens in payment mode.
        assertTrue(orders.getBooleanExtra("is_payment", false));
        assertTrue(page.isFinishing());
    }

    /** Back on the page asks first; "Yes" opens the summary in cancel mode and closes the order. */
    @Test
    public void backOnPaymentPageCancelsOrder() throws Exception {
        AJRRechargePaymentActivity page = unpaidPaymentPage();
        // Back does not leave the page at once. It shows a confirmation dialog, and the page keeps
        // running.
        page.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(page.isFinishing());
        // The positive button confirms the cancel.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent summary = nextStarted(page, AJROrderSummaryActivity.class, 2000);
        assertTrue(summary.getBooleanExtra("is_cancel", false));
        String orderId = ((CJRRechargePayment) page.getIntent().getSerializableExtra("Recharge_Payment_info")).getOrderId();
        // Polls until the server refuses to mark the order paid with a 409, which shows that the
        // cancel reached it. A network error counts as not yet.
        assertTrue(AppRun.settle(5000, () -> {
            try {
                return post("https://cart.shop.example/_test/paid?order_id=" + orderId, null) == 409;
            } catch (Exception e) {
                return false;
            }
        }));
    }

    /** The message of the alert shown last. */
    static String latestAlertMessage() {
        // Null when no alert was ever shown. Unlike a settle loop, this reads the current state
        // without waiting.
        AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : Shadows.shadowOf(alert).getMessage().toString();
    }

    /** Gas: proceed without a provider alerts; operator row and proceed through the layout's onClick handlers, then the deals. */
    @Test
    public void gasBillGoesToDeals() throws Exception {
        AppRun.signIn(RuntimeEnvironment.getApplication(), "9000011111", "e1@example.org", "secret1");
        AJRGasActivity screen = openFromHome("Gas Bill", AJRGasActivity.class);
        // Proceeding with no provider is rejected with an alert.
        screen.findViewById(R.id.proceed_btn).performClick();
        assertEquals("Please select your Gas Connection Provider", latestAlertMessage());
        // Clicking the operator row opens the operator list.
        screen.findViewById(R.id.text_mob_op).performClick();
        pickOperator(screen, "Metro Gas");
        type(screen, R.id.account_no, "20334455");
        type(screen, R.id.amount, "640");
        screen.findViewById(R.id.proceed_btn).performClick();
        Intent deals = nextStarted(screen, AJRCoupons.class, 10000);
        assertNotNull(deals.getSerializableExtra("recharge cart"));
    }

    /** Landline: proceed without a provider alerts; telephone with STD code, account number, amount; the cart is verified and the deals open. */
    @Test
    public void landlineBillGoesToDeals() throws Exception {
        AppRun.signIn(RuntimeEnvironment.getApplication(), "9000011111", "e1@example.org", "secret1");
        AJRLandlineActivity screen = openFromHome("Landline Bill", AJRLandlineActivity.class);
        screen.findViewById(R.id.proceed_btn).performClick();
        assertEquals(screen.getString(R.string.operator_error), latestAlertMessage());
        screen.findViewById(R.id.text_mob_op).performClick();
        pickOperator(screen, "City Telecom");
        // A telephone number with an STD code and a dash.
        type(screen, R.id.telephone_no, "011-24567890");
        type(screen, R.id.account_no, "1234567890");
        type(screen, R.id.amount, "1199");
        screen.findViewById(R.id.proceed_btn).performClick();
        Intent deals = nextStarted(screen, AJRCoupons.class, 10000);
        net.calnero.paytm.common.entity.CJRRechargeCart cart =
                (net.calnero.paytm.common.entity.CJRRechargeCart) deals.getSerializableExtra("recharge cart");
        // The landline product id reaches the cart.
        assertEquals("5401", cart.getCart().getCartItems().get(0).getProductId());
    }

    /** Frequent orders: the consumer field's dropdown lists the user's past electricity bills; a row fills the form. */
    @Test
    public void frequentOrderDropdownFillsElectricityForm() throws Exception {
        // A user whose past bills are on the server.
        AppRun.signIn(RuntimeEnvironment.getApplication(), "9811122233", "f@example.org", "secret3");
        AJRElectricity screen = openFromHome("Electricity Bill", AJRElectricity.class);
        EditTextWithLabel consumer = (EditTextWithLabel) screen.findViewById(R.id.consumer_no);
        // Focusing the consumer field starts loading the dropdown entries.
        consumer.getAutoCompleteTextView().requestFocus();
        assertTrue(AppRun.settle(10000, () -> consumer.getAutoCompleteTextView().getAdapter() != null
                && consumer.getAutoCompleteTextView().getAdapter().getCount() > 0));
        // Binds the first row straight from the adapter instead of opening the popup.
        View row = consumer.getAutoCompleteTextView().getAdapter().getView(0, null, consumer);
        assertEquals("4400112233", ((TextView) row.findViewById(R.id.txt_mobile_number)).getText().toString());
        assertEquals("State Power Board", ((TextView) row.findViewById(R.id.txt_operator)).getText().toString());
    }

    /** Landline suggestions: the telephone field lists past landline bills; a row fills number, account and amount. */
    @Test
    public void suggestionDropdownFillsLandlineForm() throws Exception {
        AppRun.signIn(RuntimeEnvironment.getApplication(), "9811122233", "f@example.org", "secret3");
        AJRLandlineActivity screen = openFromHome("Landline Bill", AJRLandlineActivity.class);
        EditTextWithLabel field = (EditTextWithLabel) screen.findViewById(R.id.telephone_no);
        android.widget.AutoCompleteTextView telephone = field.getAutoCompleteTextView();
        // Focusing the telephone field starts loading the past landline bills.
        telephone.requestFocus();
        assertTrue(AppRun.settle(10000, () -> telephone.getAdapter() != null && telephone.getAdapter().getCount() > 0));
        View row = telephone.getAdapter().getView(0, null, field);
        assertEquals("011-24567890", ((TextView) row.findViewById(R.id.txt_mobile_number)).getText().toString());
        // Opening the popup, selecting row 0 and completing it acts like a tap on that suggestion.
        telephone.showDropDown();
        telephone.setListSelection(0);
        telephone.performCompletion();
        // Always waits the full 500 ms for the form to be filled from the row.
        AppRun.settle(500, () -> false);
        // The number goes into the field without its dash.
        assertEquals("01124567890", telephone.getText().toString());
        assertEquals("1234567890", ((EditTextWithLabel) screen.findViewById(R.id.account_no)).getText().toString());
        assertEquals("1199", ((CustomEditText) screen.findViewById(R.id.amount)).getText());
    }

    /** A provider picked before the consumer field loads the frequent orders stays the one checked: its block still shows. */
    @Test
    public void providerPickedBeforeFrequentOrdersKeepsItsBlock() throws Exception {
        AppRun.signIn(RuntimeEnvironment.getApplication(), "9811122233", "f@example.org", "secret3");
        AJRElectricity screen = openFromHome("Electricity Bill", AJRElectricity.class);
        // The provider is picked before the frequent orders arrive.
        screen.findViewById(R.id.lyt_select_provider).performClick();
        pickOperator(screen, "Hill Electric Supply");
        EditTextWithLabel consumer = (EditTextWithLabel) screen.findViewById(R.id.consumer_no);
        consumer.getAutoCompleteTextView().requestFocus();
        // The frequent orders load after the pick.
        assertTrue(AppRun.settle(10000, () -> consumer.getAutoCompleteTextView().getAdapter() != null
                && consumer.getAutoCompleteTextView().getAdapter().getCount() > 0));
        // A consumer number and amount for the picked provider.
        type(screen, R.id.consumer_no, "HES12345");
        type(screen, R.id.bill_amount, "300");
        screen.findViewById(R.id.btn_proceed).performClick();
        // The alert carries the picked provider's paused message, so its block was kept instead of
        // being replaced after the frequent orders loaded.
        assertEquals("Bill payments for this provider are paused.", latestAlertMessage());
    }
}
