/*
 * Drives the recharge screens end to end under Robolectric against a local test server started
 * once for the class. It covers DTH customer lookup and term change through sign-in to the payment
 * page, the home screen's mobile form with operator detection and plan browsing, presenter
 * validation messages, datacard and toll forms, and the frequent-orders drop-down. Helpers open
 * the DTH screen, find the home form's fragment and feed input to the presenter, and each test
 * waits on AppRun.settle for asynchronous replies. Activity results are not passed between
 * separately built activities, so tests read a result intent from the opened screen and hand it
 * back with receiveResult.
 */
package com.calnero.videocon.d2h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnero.videocon.d2h.fragment.BaseRechargeFragment2;

import net.calnero.paytm.common.entity.recharge.CJRRechargeData;
import net.calnero.paytm.common.entity.recharge.CJRRechargePayment;
import net.calnero.paytm.common.entity.recharge.CJRRechargeProduct;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** DTH, mobile, datacard and toll recharge against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /**
     * Runs before any test in the class; lookups such as customer 1893417 depend on this server's
     * fixed replies.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /** Each test is a fresh app process: no customer looked up yet. */
    @org.junit.Before
    public void freshProcess() {
        // The field is static, so it outlives each activity; left set, a package list fetched in
        // an earlier test would still be there for the next one.
        BaseRechargeFragment2.cachedPackages = null;
    }

    /** The DTH screen as a home row opens it (BaseDataFragment.launchScreen). */
    static AJRRechargeActivity openDth() {
        // The URL type "dth" selects the DTH form; the extras carry the item and mark the launch
        // as coming from home.
        CJRHomePageItem item = new CJRHomePageItem();
        item.setName("DTH Recharge");
        item.setUrl("https://catalog.store.example/v1/mobile/DTH/18");
        item.setUrlType("dth");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AJRRechargeActivity.class)
                .putExtra("extra_home_data", item).putExtra("origin", "home");
        // setup() runs create, start, resume and makes the window visible, so the views exist when
        // this returns.
        AJRRechargeActivity dth = Robolectric.buildActivity(AJRRechargeActivity.class, intent).setup().get();
        // The condition is never true, so the call serves only as a wait for the screen's start-up
        // requests and its result is ignored.
        AppRun.settle(2000, () -> false);
        return dth;
    }

    /**
     * Goes through the window's decor view so the same lookup works for an activity and for a
     * fragment's root view.
     */
    static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Fails the test with a cast or null error if the id is missing or not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dthLookupShowsCustomerAndTwelveMonthAmount() {
        // Customer 1893417 has a fixed server reply; before any term is chosen, the amount field
        // shows 1980.
        AJRRechargeActivity dth = openDth();
        ((EditText) dth.findViewById(R.id.customer_id_no)).setText("1893417");
        dth.findViewById(R.id.proceed_btn_next).performClick();
        // The message argument lists every visible text, so a timeout shows what the screen held
        // instead of the detail panel.
        assertTrue(AppRun.visibleTexts(dth).toString(), AppRun.settle(10000,
                () -> dth.findViewById(R.id.customer_detail).getVisibility() == View.VISIBLE));
        assertEquals("1893417", text(dth, R.id.customer_id));
        assertEquals("Rs. 25.26", text(dth, R.id.balance));
        assertEquals("06-Feb-2026", text(dth, R.id.recharge_due_on));
        assertEquals("SOUTH SILVER", text(dth, R.id.current_package));
        assertEquals("1980", text(dth, R.id.amount));
    }

    /** The customer is looked up, then the term, sign-in hand-back and checkout lead to the payment page. */
    @Test
    public void dthRechargeFromLookupToPaymentPage() throws Exception {
        AJRRechargeActivity dth = openDth();
        ((EditText) dth.findViewById(R.id.customer_id_no)).setText("1893417");
        dth.findViewById(R.id.proceed_btn_next).performClick();
        AppRun.settle(10000, () -> dth.findViewById(R.id.customer_detail).getVisibility() == View.VISIBLE);

        // "View all" opens an alert listing the customer's packages, and this customer has two.
        dth.findViewById(R.id.current_package_view_all).performClick();
        android.app.AlertDialog packages = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, packages.getListView().getAdapter().getCount());
        packages.dismiss();

        dth.findViewById(R.id.recharge_term_change).performClick();
        AJRBrowsePlanActivityNew terms = AppRun.follow(dth, AJRBrowsePlanActivityNew.class, 5000);
        android.widget.ListView list = (android.widget.ListView) terms.findViewById(R.id.browse_plan_list);
        // Row 0 is "3 MONTHS"; once its result is handed back to the DTH screen, the amount
        // changes from 1980 to 990.
        Shadows.shadowOf(list).performItemClick(0);
        Intent term = Shadows.shadowOf(terms).getResultIntent();
        assertEquals("3 MONTHS", term.getStringExtra("plan_name"));
        Shadows.shadowOf(dth).receiveResult(new Intent(dth, AJRBrowsePlanActivityNew.class), android.app.Activity.RESULT_OK, term);
        assertEquals("990", text(dth, R.id.amount));

        dth.findViewById(R.id.proceed_btn).performClick();
        // Proceeding while signed out starts sign-in first; getNextStartedActivity takes the
        // intent off the queue, so the next read returns the payment page.
        Intent signIn = Shadows.shadowOf(dth).getNextStartedActivity();
        assertEquals(AJRAuthActivity.class.getName(), signIn.getComponent().getClassName());
        // Signing in alone does not resume the flow: the DTH screen continues only when it
        // receives RESULT_OK for the sign-in request, sent here with no data.
        AppRun.signIn(dth, "9811122233", "dth@mail.example", "secret1");
        Shadows.shadowOf(dth).receiveResult(signIn, android.app.Activity.RESULT_OK, null);

        // A one-element array, because a lambda can capture only effectively final locals; each
        // poll stores the intent it read there.
        Intent[] payment = new Intent[1];
        assertTrue(AppRun.settle(15000, () -> (payment[0] = Shadows.shadowOf(dth).getNextStartedActivity()) != null));
        assertEquals(AJRRechargePaymentActivity.class.getName(), payment[0].getComponent().getClassName());
        assertEquals("Recharge", payment[0].getStringExtra("From"));
        CJRRechargePayment info = (CJRRechargePayment) payment[0].getSerializableExtra("Recharge_Payment_info");
        assertEquals("SUCCESS", info.getStatus());
        // TXN_AMOUNT in the gateway parameters is the chosen term's 990, not the earlier 1980.
        assertEquals("990", info.getPGParams().get("TXN_AMOUNT"));
    }

    /** The main screen's recharge form, once the home page has placed it. */
    static BaseRechargeFragment2 homeForm(AJRMainActivty main) {
        BaseRechargeFragment2[] form = new BaseRechargeFragment2[1];
        // The home page places the form only after its own data arrives, so the wait needs the
        // fragment and its view; on timeout whatever was last found, possibly null or viewless, is
        // returned.
        AppRun.settle(20000, () -> (form[0] = find(main.getSupportFragmentManager())) != null && form[0].getView() != null);
        return form[0];
    }

    /**
     * Depth-first: each fragment is checked, then its child fragments, and the first match in list
     * order wins.
     */
    private static BaseRechargeFragment2 find(android.support.v4.app.FragmentManager manager) {
        for (android.support.v4.app.Fragment f : manager.getFragments()) {
            if (f instanceof BaseRechargeFragment2) {
                return (BaseRechargeFragment2) f;
            }
            // Null entries and fragments that are not added are skipped, so only live child
            // managers are searched.
            BaseRechargeFragment2 inner = f == null || !f.isAdded() ? null : find(f.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        // No BaseRechargeFragment2 anywhere in this manager or below it.
        return null;
    }

    @Test
    public void mobileRechargeFromHomeFormDetectsOperatorAndBrowsesPlans() {
        // Starting from the splash lets the main screen load its home page as on a real start.
        AJRMainActivty main = AppRun.follow(Robolectric.buildActivity(AJRJarvisSplash.class).setup().get(),
                AJRMainActivty.class, 10000);
        BaseRechargeFragment2 form = homeForm(main);
        View root = form.getView();
        ((EditText) root.findViewById(R.id.edit_no)).setText("9845012345");
        // Typing the number starts operator and circle detection; the wait ends once both the
        // operator label and the plan hint name the detected operator and circle.
        assertTrue(AppRun.settle(10000, () -> "Nova Tel".equals(form.getOperatorText())
                && "of Nova Tel Karnataka".equals(text(root, R.id.txt_indicative_plan_latest_plan))));

        root.findViewById(R.id.txt_indicative_plan).performClick();
        // peek reads the started intent without taking it off the queue, so the follow call below
        // can still use it.
        Intent browse = Shadows.shadowOf(main).peekNextStartedActivity();
        assertEquals("Karnataka", browse.getStringExtra("circle"));
        AJRBrowsePlanActivity plans = AppRun.follow(main, AJRBrowsePlanActivity.class, 5000);
        android.widget.ListView list = (android.widget.ListView) plans.findViewById(R.id.indicative_plans_list_view);
        assertTrue(AppRun.settle(5000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // Row 0 is built straight from the adapter and clicked, so the row's own click listener
        // sets the plan screen's result.
        list.getAdapter().getView(0, null, list).performClick();
        Intent plan = Shadows.shadowOf(plans).getResultIntent();
        assertEquals("99", plan.getStringExtra("amount"));
        // The peeked browse intent is reused as the request, so the result goes to the form and
        // the amount field becomes 99.
        Shadows.shadowOf(main).receiveResult(browse, android.app.Activity.RESULT_OK, plan);
        assertEquals("99", ((EditText) root.findViewById(R.id.edit_amount)).getText().toString());

        // With a number and an amount set but no one signed in, proceed goes to sign-in.
        root.findViewById(R.id.proceed_btn).performClick();
        Intent signIn = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AJRAuthActivity.class.getName(), signIn.getComponent().getClassName());
    }

    @Test
    public void dthLookupOfUnknownCustomerShowsServerMessageAndKeepsEntryPanel() {
        AJRRechargeActivity dth = openDth();
        ((EditText) dth.findViewById(R.id.customer_id_no)).setText("5550001");
        dth.findViewById(R.id.proceed_btn_next).performClick();
        // The progress spinner is itself an alert dialog, so the wait skips it and ends when a
        // non-progress dialog is the latest one.
        assertTrue(AppRun.settle(10000, () -> !(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                instanceof android.app.ProgressDialog) && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("No customer with id 5550001.",
                Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The entry panel stays visible and the detail panel stays hidden, so the id can be
        // corrected.
        assertEquals(View.VISIBLE, dth.findViewById(R.id.customer_home).getVisibility());
        assertEquals(View.GONE, dth.findViewById(R.id.customer_detail).getVisibility());
    }

    /** The alert the presenter shows for this input (the operator is always set). */
    static String rejection(RechargePresenter presenter, String type, CJRRechargeProduct product, String no, String amount) {
        // Reset first, so a null result means the presenter showed no alert for this input, not
        // that an older alert was read.
        org.robolectric.shadows.ShadowAlertDialog.reset();
        CJRRechargeData data = new CJRRechargeData();
        data.setOperatorUrlType(type);
        data.setOperator("Videocon d2h");
        data.setRechargeProduct(product);
        data.setNo(no);
        data.setAmount(amount);
        // Setting the data runs validation; a rejection shows an alert that the next line reads
        // back.
        presenter.setRechargeData(data);
        android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The alert's message, or null when the input was accepted.
        return alert == null ? null : Shadows.shadowOf(alert).getMessage().toString();
    }

    @Test
    public void validationRulesRejectBadNumbersAmountsAndDthIds() {
        AJRRechargeActivity host = openDth();
        // The DTH screen only hosts the presenter here; its own form plays no part.
        RechargePresenter presenter = new RechargePresenter(host, null);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Products are built from JSON with just the fields validation reads: the name and amount
        // limits, plus the label and pattern for DTH.
        CJRRechargeProduct mobile = gson.fromJson("{\"name\":\"Nova Tel\",\"minAmount\":10,\"maxAmount\":5000}", CJRRechargeProduct.class);
        CJRRechargeProduct dth = gson.fromJson("{\"name\":\"Videocon d2h\",\"shortDesc\":\"Customer ID\","
                + "\"regExp\":\"^[1-9][0-9]{2,9}$\",\"minAmount\":100,\"maxAmount\":20000}", CJRRechargeProduct.class);
        String badNumber = host.getString(R.string.mob_no_error);
        // A ten-digit number starting with 6 and a nine-digit number both get the number message.
        assertEquals(badNumber, rejection(presenter, "mobile_prepaid", mobile, "6845012345", "99"));
        assertEquals(badNumber, rejection(presenter, "mobile_prepaid", mobile, "984501234", "99"));
        // An amount with a leading zero, or six digits long, gets the general amount message; 5
        // and 5001 fall outside 10–5000 and get the range message built from the product's limits.
        assertEquals(host.getString(R.string.amount_error), rejection(presenter, "mobile_prepaid", mobile, "9845012345", "099"));
        assertEquals(host.getString(R.string.amount_error), rejection(presenter, "mobile_prepaid", mobile, "9845012345", "123456"));
        assertEquals("Invalid Recharge Amount.\n Please enter an Amount between 10-5000",
                rejection(presenter, "mobile_prepaid", mobile, "9845012345", "5"));
        assertEquals("Invalid Recharge Amount.\n Please enter an Amount between 10-5000",
                rejection(presenter, "mobile_prepaid", mobile, "9845012345", "5001"));
        // The DTH message ends with the product's shortDesc; ^[1-9][0-9]{2,9}$ allows 3 to 10
        // digits with no leading zero, so 0189341 fails on its first digit, 12 is too short and
        // 12345678901 has 11 digits.
        String badId = host.getString(R.string.dth_id_error) + " Customer ID.";
        assertEquals(badId, rejection(presenter, "dth", dth, "0189341", "500"));
        assertEquals(badId, rejection(presenter, "dth", dth, "12", "500"));
        assertEquals(badId, rejection(presenter, "dth", dth, "12345678901", "500"));
        // 1893417 matches the pattern, so 99 reaches the amount check against 100–20000.
        assertEquals("Invalid Recharge Amount.\n Please enter an Amount between 100-20000",
                rejection(presenter, "dth", dth, "1893417", "99"));
    }

    /**
     * Pager items for the datacard and toll pages; the URL type chooses each page's form.
     */
    static CJRHomePageItem item(String name, String url, String type) {
        CJRHomePageItem item = new CJRHomePageItem();
        item.setName(name);
        item.setUrl(url);
        item.setUrlType(type);
        return item;
    }

    @Test
    public void datacardAndTollFormsWithOperatorAndIndicativePlanPickers() {
        // The DTH screen serves as host; its pager gets a new adapter holding a datacard page and
        // a toll page, in list order.
        AJRRechargeActivity host = openDth();
        java.util.ArrayList<CJRHomePageItem> items = new java.util.ArrayList<>();
        items.add(item("Data Card", "https://catalog.store.example/v1/datacard/prepaid", "datacard_prepaid"));
        items.add(item("Toll Card", "https://catalog.store.example/v1/tollcard", "tollcard"));
        com.calnero.videocon.d2h.widget.SmartViewPager pager = (com.calnero.videocon.d2h.widget.SmartViewPager) host.findViewById(R.id.view_pager);
        host.pagerAdapter = new com.calnero.videocon.d2h.adapter.HomePagerAdapter(host, host.getSupportFragmentManager(),
                items, false, pager, null);
        pager.setAdapter(host.pagerAdapter);
        BaseRechargeFragment2 datacard = (BaseRechargeFragment2) host.pagerAdapter.getFragment(0);
        BaseRechargeFragment2 toll = (BaseRechargeFragment2) host.pagerAdapter.getFragment(1);
        // A plain wait so both pages can create their views.
        AppRun.settle(3000, () -> false);

        // Tapping the operator row opens the operator list; its intent is peeked so it can serve
        // as the request when the result is handed back.
        datacard.getView().findViewById(R.id.lyt_mob_op).performClick();
        Intent pick = Shadows.shadowOf(host).peekNextStartedActivity();
        AJROperatorList operators = AppRun.follow(host, AJROperatorList.class, 5000);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) operators.findViewById(R.id.operator_list);
        // The server offers one datacard operator group.
        assertTrue(AppRun.settle(10000, () -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() == 1));
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("Nova Net", text(adapter.getGroupView(0, false, null, list), R.id.operator_items));
        adapter.getChildView(0, 0, false, null, list).findViewById(R.id.row_container).performClick();
        Intent chosen = Shadows.shadowOf(operators).getResultIntent();
        // Choosing the only circle under that operator returns index 0.
        assertEquals(0, chosen.getIntExtra("Circle_index", -1));
        Shadows.shadowOf(host).receiveResult(pick, android.app.Activity.RESULT_OK, chosen);
        assertEquals("Nova Net", datacard.getOperatorText());

        // Proceeding with an empty toll tag number shows the empty-tag message.
        toll.getView().findViewById(R.id.proceed_btn).performClick();
        assertEquals(host.getString(R.string.toll_tag_no_empty_error),
                Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The plan screen is opened directly with operator, circle and type extras; the chosen
        // plan returns amount 99 and echoes the circle.
        Intent ask = new Intent(host, AJRIndicativePlans.class).putExtra("operator", "Nova Tel")
                .putExtra("circle", "Karnataka").putExtra("Type", "mobile");
        AJRIndicativePlans plans = Robolectric.buildActivity(AJRIndicativePlans.class, ask).setup().get();
        android.widget.ListView[] rows = new android.widget.ListView[1];
        // The list is looked up on every poll, since it may be absent or empty until the plans
        // load.
        assertTrue(AppRun.settle(10000, () -> (rows[0] = (android.widget.ListView) plans.findViewById(R.id.indicative_plans_list_view)) != null
                && rows[0].getAdapter() != null && rows[0].getAdapter().getCount() > 0));
        rows[0].getAdapter().getView(0, null, rows[0]).performClick();
        Intent plan = Shadows.shadowOf(plans).getResultIntent();
        assertEquals("99", plan.getStringExtra("amount"));
        assertEquals("Karnataka", plan.getStringExtra("circle"));
    }

    @Test
    public void frequentOrdersDropDownFillsTheHomeFormForASignedInUser() throws Exception {
        // Signing in on the application context before the splash means the home form starts with
        // a signed-in user.
        AppRun.signIn(RuntimeEnvironment.getApplication(), "9811122233", "often@mail.example", "secret2");
        AJRMainActivty main = AppRun.follow(Robolectric.buildActivity(AJRJarvisSplash.class).setup().get(),
                AJRMainActivty.class, 10000);
        View root = homeForm(main).getView();
        android.widget.AutoCompleteTextView number = (android.widget.AutoCompleteTextView) root.findViewById(R.id.edit_no);
        // Setting text does not move focus, so the focus listener is called directly; gaining
        // focus loads the user's frequent orders, and the wait expects two.
        number.getOnFocusChangeListener().onFocusChange(number, true);
        assertTrue(AppRun.settle(10000, () -> number.getAdapter() != null && number.getAdapter().getCount() == 2));
        // The item listener gets a ListView holding the drop-down's adapter as its parent, in
        // place of the popup list; position and id 1 pick the second order, which fills number
        // 9845000111 and amount 99.
        android.widget.ListView dropDown = new android.widget.ListView(main);
        dropDown.setAdapter(number.getAdapter());
        number.getOnItemClickListener().onItemClick(dropDown, null, 1, 1);
        assertEquals("9845000111", number.getText().toString());
        assertEquals("99", ((EditText) root.findViewById(R.id.edit_amount)).getText().toString());
    }
}
