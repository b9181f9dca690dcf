package com.calnero.videocon.d2h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnero.videocon.d2h.fragment.BaseRechargeFragment2;

import net.calnero.paytm.common.entity.recharge.CJRRechargePayment;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** DTH, mobile, datacard and toll recharge against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
        System.setProperty("d2h.customer.url", "http://" + System.getProperty("stubserver.ip", "127.0.0.1") + ":4459");
    }

    /** The DTH screen as a home row opens it (BaseDataFragment.launchScreen). */
    static AJRRechargeActivity openDth() {
        CJRHomePageItem item = new CJRHomePageItem();
        item.setName("DTH Recharge");
        item.setUrl("https://catalog.store.example/v1/mobile/DTH/18");
        item.setUrlType("dth");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AJRRechargeActivity.class)
                .putExtra("extra_home_data", item).putExtra("origin", "home");
        AJRRechargeActivity dth = Robolectric.buildActivity(AJRRechargeActivity.class, intent).setup().get();
        AppRun.settle(2000, () -> false);
        return dth;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dthLookupShowsCustomerAndTwelveMonthAmount() {
        AJRRechargeActivity dth = openDth();
        ((EditText) dth.findViewById(R.id.customer_id_no)).setText("1893417");
        dth.findViewById(R.id.proceed_btn_next).performClick();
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

        dth.findViewById(R.id.current_package_view_all).performClick();
        android.app.AlertDialog packages = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, packages.getListView().getAdapter().getCount());
        packages.dismiss();

        dth.findViewById(R.id.recharge_term_change).performClick();
        AJRBrowsePlanActivityNew terms = AppRun.follow(dth, AJRBrowsePlanActivityNew.class, 5000);
        android.widget.ListView list = (android.widget.ListView) terms.findViewById(R.id.browse_plan_list);
        Shadows.shadowOf(list).performItemClick(0);
        Intent term = Shadows.shadowOf(terms).getResultIntent();
        assertEquals("3 MONTHS", term.getStringExtra("plan_name"));
        Shadows.shadowOf(dth).receiveResult(new Intent(dth, AJRBrowsePlanActivityNew.class), android.app.Activity.RESULT_OK, term);
        assertEquals("990", text(dth, R.id.amount));

        dth.findViewById(R.id.proceed_btn).performClick();
        Intent signIn = Shadows.shadowOf(dth).getNextStartedActivity();
        assertEquals(AJRAuthActivity.class.getName(), signIn.getComponent().getClassName());
        AppRun.signIn(dth, "9811122233", "dth@mail.example", "secret1");
        Shadows.shadowOf(dth).receiveResult(signIn, android.app.Activity.RESULT_OK, null);

        Intent[] payment = new Intent[1];
        assertTrue(AppRun.settle(15000, () -> (payment[0] = Shadows.shadowOf(dth).getNextStartedActivity()) != null));
        assertEquals(AJRRechargePaymentActivity.class.getName(), payment[0].getComponent().getClassName());
        assertEquals("Recharge", payment[0].getStringExtra("From"));
        CJRRechargePayment info = (CJRRechargePayment) payment[0].getSerializableExtra("Recharge_Payment_info");
        assertEquals("SUCCESS", info.getStatus());
        assertEquals("990", info.getPGParams().get("TXN_AMOUNT"));
    }

    /** The main screen's recharge form, once the home page has placed it. */
    static BaseRechargeFragment2 homeForm(AJRMainActivty main) {
        BaseRechargeFragment2[] form = new BaseRechargeFragment2[1];
        AppRun.settle(20000, () -> (form[0] = find(main.getSupportFragmentManager())) != null && form[0].getView() != null);
        return form[0];
    }

    private static BaseRechargeFragment2 find(android.support.v4.app.FragmentManager manager) {
        for (android.support.v4.app.Fragment f : manager.getFragments()) {
            if (f instanceof BaseRechargeFragment2) {
                return (BaseRechargeFragment2) f;
            }
            BaseRechargeFragment2 inner = f == null || !f.isAdded() ? null : find(f.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void mobileRechargeFromHomeFormDetectsOperatorAndBrowsesPlans() {
        AJRMainActivty main = AppRun.follow(Robolectric.buildActivity(AJRJarvisSplash.class).setup().get(),
                AJRMainActivty.class, 10000);
        BaseRechargeFragment2 form = homeForm(main);
        View root = form.getView();
        ((EditText) root.findViewById(R.id.edit_no)).setText("9845012345");
        System.out.println("DBG op=[" + form.getOperatorText() + "] num=" + form.getNumberText() + " net=" + com.calnero.videocon.d2h.utils.AppUtils.isNetworkAvailable(main) + " count=" + form.getClass());
        assertTrue(AppRun.settle(10000, () -> "Nova Tel".equals(form.getOperatorText())
                && root.findViewById(R.id.pb_plan_detection).getVisibility() != View.VISIBLE));

        root.findViewById(R.id.txt_indicative_plan).performClick();
        Intent browse = Shadows.shadowOf(main).peekNextStartedActivity();
        assertEquals("Karnataka", browse.getStringExtra("circle"));
        AJRBrowsePlanActivity plans = AppRun.follow(main, AJRBrowsePlanActivity.class, 5000);
        android.widget.ListView list = (android.widget.ListView) plans.findViewById(R.id.indicative_plans_list_view);
        assertTrue(AppRun.settle(5000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        Shadows.shadowOf(list).performItemClick(0);
        Intent plan = Shadows.shadowOf(plans).getResultIntent();
        assertEquals("99", plan.getStringExtra("amount"));
        Shadows.shadowOf(main).receiveResult(browse, android.app.Activity.RESULT_OK, plan);
        assertEquals("99", ((EditText) root.findViewById(R.id.edit_amount)).getText().toString());

        root.findViewById(R.id.proceed_btn).performClick();
        Intent signIn = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AJRAuthActivity.class.getName(), signIn.getComponent().getClassName());
    }
}
