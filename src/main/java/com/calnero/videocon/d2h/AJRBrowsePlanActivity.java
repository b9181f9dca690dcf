/*
 * Shows the plans of one operator, circle and plan type in a tabbed pager, one
 * IndicativePlansFragment2 page per entry of the header's plan list. The header either comes in
 * the intent or is fetched from the browse-plans URL; onDataModelResponse stores it in plansHeader
 * and on the intent, then builds the pager. Pages carry only their index, and a fragment lifecycle
 * callback hands each page its plans when its view is created. Tapping a plan reaches onMessage,
 * which returns the amount with the operator and circle as the result.
 */
package com.calnero.videocon.d2h;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.fragment.IndicativePlansFragment2;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.TabPageIndicator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRBrowsePlansHeader;
import net.calnero.paytm.common.http.PincodeCheckRequest;

/**
 * Browse plans of one operator and circle, one tab per plan page of the CJRBrowsePlansHeader
 * given in "indicative_paln_list" (fetched when none is given). A tapped plan returns its
 * amount with the operator and circle.
 */
public class AJRBrowsePlanActivity extends BaseActivity implements MessageListener, CouponActionListener {

    /**
     * Read once from the extras "operator", "circle" and "Type"; loadPlans needs all three
     * non-empty, and the result reuses operator and circle.
     */
    private String operator, circle, planType;
    /**
     * Null until it is given or fetched; PlanPagerAdapter.getCount reads it, so the pager is only
     * built once it is set.
     */
    private CJRBrowsePlansHeader plansHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFrame.addView(getLayoutInflater().inflate(R.layout.indicative_plans_layout, null));

        operator = getIntent().getStringExtra("operator");
        circle = getIntent().getStringExtra("circle");
        planType = getIntent().getStringExtra("Type");
        plansHeader = (CJRBrowsePlansHeader) getIntent().getSerializableExtra("indicative_paln_list");
        if (!TextUtils.isEmpty(operator)) {
            setTitle(operator + " Plans");
        }

        // A page gets its plans once its view exists, also when the pager restores it.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof IndicativePlansFragment2 && plansHeader != null) {
                    // Index put into the arguments by PlanPagerAdapter.getItem; it picks this
                    // page's entry of getBrowsePlans, and the flag passed along is true only when
                    // the plan type is exactly "mobile".
                    int page = f.getArguments().getInt("page");
                    ((IndicativePlansFragment2) f).showPlans(plansHeader.getBrowsePlans().get(page), "mobile".equals(planType));
                }
            }
        }, false);

        if (plansHeader != null) {
            showPlans();
        } else {
            // With no header in the intent the list is fetched, and the progress view stays up
            // until a response or an error.
            loadPlans();
        }
    }

    private void loadPlans() {
        // Any missing value ends in the no-plans alert without a request.
        if (TextUtils.isEmpty(operator) || TextUtils.isEmpty(circle) || TextUtils.isEmpty(planType)) {
            showNoPlans();
            return;
        }
        String url = ServerConfig.getInstance().getBrowsePlansUrl();
        try {
            // Example: type "dth", operator "Op X", circle "all" gives the base URL plus
            // "/dth?operator=Op+X", since URLEncoder turns the space into "+".
            url += "/" + URLEncoder.encode(planType, "UTF-8") + "?operator=" + URLEncoder.encode(operator, "UTF-8");
            // "all" in any letter case means no circle filter.
            if (!circle.equalsIgnoreCase("all")) {
                url += "&circle=" + URLEncoder.encode(circle, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this catch is not reached in practice.
            e.printStackTrace();
        }
        // Type, operator and circle are set on the model that goes with the request.
        CJRBrowsePlansHeader header = new CJRBrowsePlansHeader();
        header.setType(planType);
        header.setOperator(operator);
        header.setCircle(circle);
        // This activity gets both outcomes, through onDataModelResponse and onErrorResponse.
        RequestQueues.getDefaultQueue(getApplicationContext()).add(new PincodeCheckRequest(url, this, this, header));
    }

    private void showPlans() {
        findViewById(R.id.lyt_progress_bar).setVisibility(View.GONE);
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        // A new adapter on each call; its page count is the size of the plan list.
        pager.setAdapter(new PlanPagerAdapter(getSupportFragmentManager()));
        ((TabPageIndicator) findViewById(R.id.tab_page_indicator)).setViewPager(pager);
    }

    private void showNoPlans() {
        findViewById(R.id.lyt_progress_bar).setVisibility(View.GONE);
        AppUtils.showAlert(this, "Plans data not available!", getString(R.string.no_indicative_plan));
    }

    @Override
    public void onDataModelResponse(IJRDataModel dataModel) {
        super.onDataModelResponse(dataModel);
        // Responses that arrive after finish() has started are ignored.
        if (dataModel instanceof CJRBrowsePlansHeader && !isFinishing()) {
            CJRBrowsePlansHeader header = (CJRBrowsePlansHeader) dataModel;
            // A null or empty plan list counts as no plans.
            if (header.getBrowsePlans() != null && header.getBrowsePlans().size() > 0) {
                plansHeader = header;
                // Kept on the intent so a recreated screen shows them without a new request.
                getIntent().putExtra("indicative_paln_list", header);
                showPlans();
            } else {
                showNoPlans();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        if (isFinishing()) {
            return;
        }
        findViewById(R.id.lyt_progress_bar).setVisibility(View.GONE);
        // When handleVolleyError returns false, the parsing error for the failed request's URL is
        // shown instead.
        if (error != null && !AppUtils.handleVolleyError(this, error)) {
            AppUtils.showParsingError(this, error.getUrl());
        }
    }

    @Override
    public void onMessage(String amount) {
        Intent intent = new Intent();
        intent.putExtra("amount", amount);
        intent.putExtra("operator", operator);
        intent.putExtra("circle", circle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Every page of the header is already shown, so there is nothing more to load.
     */
    @Override
    public void onScrollEnd2(boolean loadMore) {
    }

    private class PlanPagerAdapter extends FragmentPagerAdapter {

        PlanPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only the index goes into the arguments; the plans are attached by the lifecycle
            // callback in onCreate once the page's view exists.
            Fragment fragment = new IndicativePlansFragment2();
            Bundle args = new Bundle();
            args.putInt("page", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // One-based: position 0 is titled "Plans 1".
            return "Plans " + (position + 1);
        }

        @Override
        public int getCount() {
            // Needs plansHeader to be set, which the callers of showPlans ensure.
            return plansHeader.getBrowsePlans().size();
        }
    }
}
