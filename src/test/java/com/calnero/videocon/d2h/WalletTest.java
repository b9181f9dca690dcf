package com.calnero.videocon.d2h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnero.videocon.d2h.adapter.LedgerAdapter;
import com.calnero.videocon.d2h.widget.CustomEditText;

import net.calnero.paytm.common.entity.CJRRechargeCart;
import net.calnero.paytm.common.entity.shopping.CJRCartProduct;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Cash wallet, ledger, cash screen, order history and the bargain merchant picker, against the
 * stand-in. The signed-in user's past orders (wallet-history.json): nine paid add-money orders of
 * Rs 500 and one failed, twelve Videocon d2h recharges of Rs 300 paid from the wallet (balance Rs 900,
 * 22 ledger rows), a mobile recharge, a set-top box and an order without items.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Before
    public void signIn() throws Exception {
        AppRun.signIn(RuntimeEnvironment.getApplication(), "9000000013", "wallet13@mail.example", "secret13");
    }

    private static <T extends android.app.Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The launcher to the main screen, which also leaves the services list where the screens read it. */
    private static AJRMainActivty startApp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("home_first_launch", false).commit();
        AJRMainActivty main = AppRun.follow(open(AJRJarvisSplash.class), AJRMainActivty.class, 10000);
        assertTrue(AppRun.shows(main, "Wallet"));
        return main;
    }

    private static ListView rowsOf(android.app.Activity activity, int listId, int atLeast) {
        ListView list = (ListView) activity.findViewById(listId);
        assertTrue(AppRun.settle(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() >= atLeast));
        return list;
    }

    // The wallet tab and the wallet screen show the balance; add money -> cart -> deals -> payment page; history -> ledger.
    @Test
    public void walletShowsBalanceAddsMoneyThroughDealsToPaymentAndOpensLedger() {
        AJRMainActivty main = startApp();
        ((AdapterView<?>) main.findViewById(R.id.list_bottom_bar)).performItemClick(null, 1, 1);
        assertTrue(AppRun.visibleTexts(main).toString(), AppRun.shows(main, "Rs 900"));

        AJRCashWalletActivity wallet = open(AJRCashWalletActivity.class);
        assertTrue(AppRun.shows(wallet, "Rs 900"));
        wallet.findViewById(R.id.img_add_paytm_cash).performClick();
        AlertDialog amount = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CustomEditText) amount.findViewById(R.id.txt_amount)).setText("250");
        amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AJRCoupons deals = AppRun.follow(wallet, AJRCoupons.class, 10000);
        CJRRechargeCart cart = (CJRRechargeCart) deals.getIntent().getSerializableExtra("recharge cart");
        CJRCartProduct item = cart.getCart().getCartItems().get(0);
        assertEquals("1001", item.getProductId());
        assertEquals("250", item.getTotalPrice());
        assertTrue(deals.getIntent().getBooleanExtra("Add_to_paytm_cash", false));
        deals.findViewById(R.id.btn_pay_now).performClick();
        AJRRechargePaymentActivity payment = AppRun.follow(deals, AJRRechargePaymentActivity.class, 10000);
        assertEquals("Add_to_paytm_cash", payment.getIntent().getStringExtra("From"));

        wallet.findViewById(R.id.layout_transaction_history).performClick();
        AppRun.follow(wallet, AJRLedger.class, 3000);
    }

    // The ledger's first page and balance; paging on scroll up to the end; a row's button adds cash.
    @Test
    public void ledgerPagesToItsEndAndAddsCash() {
        AJRLedger ledger = open(AJRLedger.class);
        assertTrue(AppRun.shows(ledger, "Your Paytm Cash Balance is Rs. 900"));
        ListView list = rowsOf(ledger, R.id.ledger_list, 20);
        assertEquals(20, list.getAdapter().getCount());
        assertTrue(AppRun.visibleTexts(ledger).contains("Paid for Videocon d2h"));
        // A full page, then the rest (22 rows, more when another test added money), then an empty page,
        // after which scrolling asks for no further page.
        int[] rows = {0};
        while (rows[0] < list.getAdapter().getCount()) {
            rows[0] = list.getAdapter().getCount();
            AppRun.scrollToEnd(list);
            AppRun.settle(3000, () -> list.getAdapter().getCount() > rows[0]);
        }
        assertTrue(rows[0] >= 22);
        AppRun.scrollToEnd(list);
        AppRun.settle(2000, () -> false);
        assertEquals(rows[0], list.getAdapter().getCount());

        LedgerAdapter adapter = (LedgerAdapter) list.getAdapter();
        int added = 0;
        while (!"CR".equals(((net.calnero.paytm.common.entity.CJRTransaction) adapter.getItem(added)).getTxnType())) {
            added++;
        }
        list.setSelection(added);
        AppRun.scrollToEnd(list);
        list.setSelection(added);
        list.layout(0, 0, 480, 800);
        View addAgain = findText(list, "Add again");
        addAgain.performClick();
        AlertDialog amount = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("500", ((CustomEditText) amount.findViewById(R.id.txt_amount)).getText().toString());
        amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AJRCoupons deals = AppRun.follow(ledger, AJRCoupons.class, 10000);
        CJRRechargeCart cart = (CJRRechargeCart) deals.getIntent().getSerializableExtra("recharge cart");
        assertEquals("500", cart.getCart().getCartItems().get(0).getTotalPrice());
    }

    private static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // The cash screen (declared in the manifest, started by nothing in the app) shows the signed-in user's balance.
    @Test
    public void cashScreenShowsTheBalance() {
        startApp();
        PaytmCashActivity cash = open(PaytmCashActivity.class);
        assertTrue(AppRun.visibleTexts(cash).toString(), AppRun.settle(10000,
                () -> ((TextView) cash.findViewById(R.id.paytm_cash)).getText().toString().endsWith(" Rs 900")));
    }

    // Order history as the payment page opens it: first page, paging, search and back, an order's summary.
    @Test
    public void ordersPageSearchAndOpenSummary() {
        AJROrders orders = Robolectric.buildActivity(AJROrders.class,
                new Intent(RuntimeEnvironment.getApplication(), AJROrders.class).putExtra("is_payment", true)).setup().get();
        ListView list = rowsOf(orders, R.id.order_list_view, 10);
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(AppRun.visibleTexts(orders).contains("Videocon d2h"));
        AppRun.scrollToEnd(list);
        assertTrue(AppRun.settle(10000, () -> list.getAdapter().getCount() == 12));

        orders.searchView.setQuery("Nova", true);
        assertTrue(AppRun.settle(10000, () -> list.getAdapter().getCount() == 1));
        assertTrue(AppRun.visibleTexts(orders).contains("Nova Tel"));
        orders.onBackPressed();
        assertTrue(AppRun.settle(3000, () -> list.getAdapter().getCount() == 12));

        list.performItemClick(list.getChildAt(0), 0, 0);
        AJROrderSummaryActivity summary = AppRun.follow(orders, AJROrderSummaryActivity.class, 3000);
        assertTrue(AppRun.shows(summary, "Order #790022"));
        assertTrue(AppRun.visibleTexts(summary).toString(), AppRun.settle(10000,
                () -> AppRun.visibleTexts(summary).contains("Product 971   Qty 1   Rs 300")));
    }

    // Repeating a recharge checks it out again from the wallet to the payment page; a shop order's items go to the cart.
    @Test
    public void repeatingOrdersReachThePaymentPageOrTheCart() {
        startApp(); // the start gives the device its cart, which a repeated shop order goes into
        AJROrders orders = open(AJROrders.class);
        ListView list = rowsOf(orders, R.id.order_list_view, 10);
        findText(list.getChildAt(0), "Repeat").performClick();
        AJRRechargePaymentActivity payment = AppRun.follow(orders, AJRRechargePaymentActivity.class, 10000);
        assertEquals("Recharge", payment.getIntent().getStringExtra("From"));

        orders.searchView.setQuery("Set-Top", true);
        assertTrue(AppRun.settle(10000, () -> list.getAdapter().getCount() == 1));
        findText(list, "Repeat").performClick();
        AJRShoppingCart cart = AppRun.follow(orders, AJRShoppingCart.class, 10000);
        assertTrue(AppRun.visibleTexts(cart).toString(), AppRun.shows(cart, "HD Set-Top Box"));
    }

    // Repeating an order without items adds nothing, opens nothing, and leaves no progress dialog behind.
    @Test
    public void repeatingAnEmptyOrderEndsTheProgress() {
        AJROrders orders = open(AJROrders.class);
        ListView list = rowsOf(orders, R.id.order_list_view, 10);
        orders.searchView.setQuery("790025", true);
        assertTrue(AppRun.settle(10000, () -> list.getAdapter().getCount() == 1));
        findText(list, "Repeat").performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.settle(10000, () -> !progress.isShowing()));
        assertNull(Shadows.shadowOf(orders).getNextStartedActivity());
    }

    // A search that finds nothing, closed with the search's close button, then a search that finds one order: the list shows it.
    @Test
    public void aSearchAfterAClosedEmptySearchShowsItsOrder() {
        AJRMainActivty main = startApp();
        main.findViewById(R.id.lyt_your_order).performClick();
        AJROrders orders = AppRun.follow(main, AJROrders.class, 3000);
        ListView list = rowsOf(orders, R.id.order_list_view, 10);
        orders.searchView.setQuery("Zeta", true);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.settle(10000, () -> !progress.isShowing()));
        View close = orders.searchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
        close.performClick(); // clears the text
        close.performClick(); // closes the search
        orders.searchView.setQuery("Nova", true);
        assertTrue(AppRun.settle(10000, () -> list.getAdapter().getCount() == 1));
        assertTrue(AppRun.visibleTexts(orders).contains("Nova Tel"));
    }

    // The product page's bargain button opens the merchant picker; a merchant opens the chat with it.
    @Test
    public void merchantPickerOpensTheBargainChat() {
        Intent fromProduct = new Intent(RuntimeEnvironment.getApplication(), AJRMerchantList.class)
                .putExtra("product_id", "501").putExtra("product_name", "HD Set-Top Box")
                .putExtra("merchant_name", "Shopfront").putExtra("product_offer_price", "1499");
        AJRMerchantList merchants = Robolectric.buildActivity(AJRMerchantList.class, fromProduct).setup().get();
        ListView list = rowsOf(merchants, R.id.list_view_merchanr, 3);
        String second = (String) list.getAdapter().getItem(1);
        list.performItemClick(list.getChildAt(1), 1, 1);
        AJRBarginActivity chat = AppRun.follow(merchants, AJRBarginActivity.class, 3000);
        assertEquals(second, chat.getIntent().getStringExtra("agent_name"));
        assertEquals(merchants.getString(R.string.merchant_plustxtid_2), chat.getIntent().getStringExtra("merchant_id"));
        assertTrue(AppRun.visibleTexts(chat).contains("HD Set-Top Box   Rs 1499"));
    }

    // "Your orders" in the menu reloads the open order history from its first page, without repeating orders.
    @Test
    public void reloadingOrdersFromTheMenuShowsEachOrderOnce() {
        startApp();
        AJROrders orders = open(AJROrders.class);
        ListView list = rowsOf(orders, R.id.order_list_view, 10);
        orders.findViewById(R.id.lyt_your_order).performClick();
        AppRun.scrollToEnd(list);
        assertTrue(AppRun.settle(10000, () -> list.getAdapter().getCount() == 12));
    }

    // A ledger row whose button opens a modal with a plain cancel button (no request) is shown with its button.
    @Test
    public void ledgerShowsARowWhoseModalHasAPlainCancelButton() {
        startApp();
        AJRLedger ledger = open(AJRLedger.class);
        ListView list = rowsOf(ledger, R.id.ledger_list, 20);
        net.calnero.paytm.common.entity.CJRTransaction txn = new com.google.gson.Gson().fromJson("{\"txnDate\": \"2016-02-01 10:00:00\","
                + " \"narration\": \"Paid for Videocon d2h\", \"txnStatus\": \"Pending\", \"txnType\": \"DR\", \"txnAmount\": \"300\","
                + " \"buttonList\": [{\"buttonName\": \"Cancel payment\", \"action\": \"Modal\", \"modalButtonHeader\": \"Cancel payment?\","
                + " \"modalButtonList\": [{\"modalButtonName\": \"Keep it\"}]}]}", net.calnero.paytm.common.entity.CJRTransaction.class);
        ((LedgerAdapter) list.getAdapter()).addTransactions(new java.util.ArrayList<>(java.util.List.of(txn)));
        list.setSelection(list.getAdapter().getCount() - 1);
        list.layout(0, 0, 480, 800);
        assertTrue(findText(list, "Cancel payment") != null);
    }
}
