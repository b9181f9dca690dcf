/*
 * Shows indicative recharge plans in swipeable tabs, one tab per plan short description, and can
 * hand a chosen amount back to the activity that started it. The plans come either as a serialized
 * list in the launching intent or from a network request queued on the Volley request queue, whose
 * reply arrives in onDataModelResponse or onErrorResponse. Both paths end in showPlans, which
 * groups the plans and builds a fragment pager adapter with one fragment per group. The planList
 * field is the shared state, set in onCreate or by the response and emptied in onDestroy.
 */
package com.calnero.videocon.d2h;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.fragment.IndicativePlansFragment;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.TabPageIndicator;
import net.calnero.paytm.common.http.PincodeCheckRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.calnero.paytm.common.entity.CJRSearch;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRIndicativePlan;
import net.calnero.paytm.common.entity.recharge.CJRIndicativePlanList;

public class AJRIndicativePlans extends BaseActivity {

	private Resources resources;
	private String planType;
	private CJRIndicativePlanList planList;
	String operator = "", circle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		contentFrame.addView(getLayoutInflater().inflate(R.layout.indicative_plans_layout,
				null));

		setBackButtonEnabled(true);
		setHomeIconVisible(false);

		resources = getResources();

		// With no extras nothing is shown or loaded, and the title falls back to the generic
		// string because operator stays empty.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			circle = extras.getString("circle");
			operator = extras.getString("operator");
			planType = extras.getString("Type");

			// A list passed in the intent skips the network call entirely; only when it is absent
			// are plans fetched using the operator, circle and type extras.
			CJRIndicativePlanList indicativePlanList = (CJRIndicativePlanList) extras
					.getSerializable("indicative_paln_list");
			if (indicativePlanList != null) {
				planList = indicativePlanList;
				showPlans();
			} else {
				/*
				 * else load plans
				 */
				loadPlans(operator, circle, planType);
			}
		}

		/*
		 * Title is "<operator> <circle> Plans", the circle left out when it is "all"
		 */
		String title = "";
		// Example: operator "X" with circle "Delhi" gives "X Delhi Plans", while circle "ALL"
		// gives "X Plans" because the check ignores case.
		if (!TextUtils.isEmpty(operator)) {
			title = title + operator + " ";
			if (!TextUtils.isEmpty(circle) && !circle.equalsIgnoreCase("all")) {
				title = title + circle + " ";
			}
			title = title + "Plans";
			setTitle(title);
		} else {
			setTitle(resources.getString(R.string.indicative_plans));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Without a network connection it only shows an alert. With a connection, any empty argument
	 * makes it return without a request, so the progress view is never hidden on that path.
	 */
	private void loadPlans(String inOperator, String inCircle,
			String inType) {

		planType = inType;
		if (AppUtils.isNetworkAvailable(this)) {

			if (TextUtils.isEmpty(inOperator) || TextUtils.isEmpty(inCircle)
					|| TextUtils.isEmpty(inType)) {
				return;
			}

			// The request URL is the configured base URL plus a path built from type, operator and
			// circle.
			String url = ServerConfig.getInstance().getIndicativePlanUrl()+ AppUtils.getIndicativePlansPath(inType, inOperator, inCircle);

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("X_PAYTMAPP_KEY", "YOUR_APP_KEY");
			headers.put("X_PAYTMAPP_USERNAME", "YOUR_APP_USERNAME");

			IJRDataModel cjrProductList = new CJRIndicativePlanList();

			// This activity is the listener, so the reply arrives in onDataModelResponse or
			// onErrorResponse.
			PincodeCheckRequest pincodeCheckRequest = new PincodeCheckRequest(
					url, this, this, cjrProductList, headers);

			RequestQueues.getDefaultQueue(getApplicationContext()).add(pincodeCheckRequest);
		} else {

			AppUtils.showAlert(this, resources
					.getString(R.string.title_connection_problem), resources
					.getString(R.string.msg_connection_problem));

		}

	}

	private void hideProgressBar() {
		View view1 = findViewById(R.id.lyt_progress_bar);
		// Only a visible progress view is changed, so calling this more than once is harmless.
		if (view1.getVisibility() == View.VISIBLE) {
			view1.setVisibility(View.GONE);
		}
	}

	private void showPlans() {
		hideProgressBar();

		// Plans must already be in planList; both callers set it before calling this.
		ArrayList<CJRIndicativePlan> productList = planList.getPlans();

		LinkedHashMap<String, ArrayList<CJRIndicativePlan>> groupedPlans = groupByDescription(productList);

		// Fragments are told the plans are mobile plans only when the type is exactly "mobile",
		// matched case-sensitively.
		PlanPagerAdapter planAdapter = new PlanPagerAdapter(
				getSupportFragmentManager(), groupedPlans, "mobile"
						.equals(planType));
		ViewPager mPager = (ViewPager) findViewById(R.id.view_pager);
		mPager.setAdapter(planAdapter);

		TabPageIndicator titleIndicator = (TabPageIndicator) findViewById(R.id.tab_page_indicator);
		titleIndicator.setViewPager(mPager);
		int unit = AppUtils.getGridUnit(this);
		// The tab strip is two grid units tall, so with a unit of 24 px it is 48 px high.
		titleIndicator.getLayoutParams().height = unit * 2;

		TextView disclaimerTextview = (TextView) findViewById(R.id.disclaimer_textview);
		AppUtils.setupDisclaimer(this, disclaimerTextview, 0);
	}

	@Override
	public void onDataModelResponse(IJRDataModel dataModel) {
		if (dataModel instanceof CJRIndicativePlanList) {
			planList = (CJRIndicativePlanList) dataModel;
			// An empty list, a status other than "SUCCESS", or missing plans all lead to the same
			// no-plans alert instead of empty tabs.
			if (planList == null
					|| !"SUCCESS".equals(planList.getStatus())
					|| planList.getPlans() == null
					|| planList.getPlans().size() <= 0) {
				hideProgressBar();
				String message = getResources().getString(
						R.string.no_indicative_plan);
				AppUtils.showAlert(this, "Plans data not available!", message);
			} else {
				showPlans();
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {

		ApsalarTracker.reportVolleyError(error);
		hideProgressBar();
		// An alert is shown only when the error has a message and the shared Volley handler has
		// not already dealt with it; otherwise the error is reported and the progress view hidden
		// silently.
		if (error != null && error.getMessage() != null
				&& !AppUtils.handleVolleyError(this, error)) {
			if ((error.getMessage() != null)
					&& (error.getMessage().equalsIgnoreCase("parsing_error"))) {
				String message = getResources().getString(
						R.string.message_error_data_display);
				String title = getResources().getString(
						R.string.error_data_display);
				AppUtils.showAlert(this, title, message);
			} else {

				String message = getResources().getString(
						R.string.network_error_message)
						+ " " + error.getUrl();
				String title = getResources().getString(
						R.string.network_error_heading);
				AppUtils.showAlert(this, title, message);
			}
		}

	}

	/*
	 * Groups the plans by short description, keeping the order in which the
	 * descriptions first appear.
	 */
	private LinkedHashMap<String, ArrayList<CJRIndicativePlan>> groupByDescription(
			ArrayList<CJRIndicativePlan> inputList) {

		// Re-putting an existing key leaves its position unchanged in a LinkedHashMap, so tab
		// order follows first appearance. Example: plans p1 "Topup", p2 "Data", p3 "Topup" give
		// Topup [p1, p3] then Data [p2].
		LinkedHashMap<String, ArrayList<CJRIndicativePlan>> groupedPlans = new LinkedHashMap<String, ArrayList<CJRIndicativePlan>>();
		for (int index = 0; index < inputList.size(); index++) {
			CJRIndicativePlan tempItem = inputList.get(index);
			ArrayList<CJRIndicativePlan> oldItems = groupedPlans.get(tempItem
					.getShortDescription());
			if (oldItems != null) {
				oldItems.add(tempItem);
			} else {
				oldItems = new ArrayList<CJRIndicativePlan>();
				oldItems.add(tempItem);
			}
			groupedPlans.put(tempItem.getShortDescription(), oldItems);
		}
		return groupedPlans;
	}

	/**
	 * Adapts the grouped plans to the pager, with each description as a tab title and its plans as
	 * the page contents.
	 */
	private class PlanPagerAdapter extends FragmentPagerAdapter {
		private LinkedHashMap<String, ArrayList<CJRIndicativePlan>> plansByDescription;
		private boolean mobileType;

		private ArrayList<String> descriptions;

		public PlanPagerAdapter(FragmentManager fm,
				LinkedHashMap<String, ArrayList<CJRIndicativePlan>> groupedPlans,
				boolean mobileType) {
			super(fm);
			plansByDescription = groupedPlans;
			this.mobileType = mobileType;
			// The keys are copied once into a list so a position maps to a description in the
			// map's insertion order.
			descriptions = new ArrayList<String>(groupedPlans.keySet());
		}

		@Override
		public Fragment getItem(int position) {
			return IndicativePlansFragment.newInstance(
					descriptions.get(position), plansByDescription
							.get(descriptions.get(position)), mobileType);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return descriptions.get(position);
		}

		@Override
		public int getCount() {
			return descriptions.size();
		}
	}

	/**
	 * Sends the amount back with the operator and circle that came in the intent, marks the result
	 * OK and closes the screen.
	 */
	public void returnAmount(String amount) {

		Intent intent = new Intent();
		intent.putExtra("amount", amount);
		intent.putExtra("operator", operator);
		intent.putExtra("circle", circle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onSearchQuery(String text) {
		// The typed text is appended unchanged to the configured search URL and also kept as the
		// search key.
		String searchUrl = ServerConfig.getInstance().getSearchUrl();
		searchUrl = searchUrl + text;
		CJRSearch search = new CJRSearch();
		search.setSearchUrl(searchUrl);
		search.setSearcKey(text);
		launchScreen("search", search, "Indicative Plan", 0, null, false,"search");
	}

	@Override
	public void onSearchCleared() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The search, cart and notification icons are hidden on this screen before the base class
		// prepares the menu.
		setSearchIconVisible(false);
		setCartIconVisible(false);
		setNotificationIconVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Any exception while clearing is printed and swallowed so super.onDestroy still runs.
		try {
			if (planList != null && planList.getPlans() != null) {
				// Empties the plan list and drops references to it, the resources and the inflated
				// views.
				planList.getPlans().clear();
				planList = null;
			}

			resources = null;

			if (contentFrame != null) {
				contentFrame.removeAllViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

}
