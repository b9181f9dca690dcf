/*
 * A fragment that lists recharge plans in a ListView and reports the chosen plan's offer price to
 * the host activity. onCreateView builds the list with an empty adapter and shows a spinner.
 * showPlans swaps in the first page and switches between the list and the empty view, and
 * appendPlans adds later pages. PlansScrollListener asks the activity's CouponActionListener for
 * more pages near the end of the list, and a row tap sends the price through
 * MessageListener.onMessage.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.CouponActionListener;
import com.calnero.videocon.d2h.MessageListener;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRBrowsePlanDescription;
import net.calnero.paytm.common.entity.recharge.CJRBrowsePlanDescriptions;
import net.calnero.paytm.common.entity.recharge.CJRBrowsePlansDescAttributes;
import net.calnero.paytm.common.entity.recharge.CJRBrowsePlansRichDesc;

public class IndicativePlansFragment2 extends Fragment {

	private ListView plansListView;
	private PlansScrollListener scrollListener;
	private CouponActionListener loadMoreListener;
	private MessageListener planSelectionListener;
	/**
	 * The last onScroll values, kept so onScrollStateChanged can tell whether scrolling stopped at
	 * the bottom.
	 */
	public int firstVisibleIndex;
	public int visibleCount;
	public int totalCount;

	/**
	 * Half of AppUtils' grid unit, set in onCreateView and used to pad every row as it is created.
	 */
	private int padding;

	private PlanListAdapter planAdapter;
	private RelativeLayout progressLayout;
	private ProgressBar progressBar;
	private TextView emptyText;
	private String savedContent;
	private boolean isMobile;
	private ArrayList<CJRBrowsePlanDescription> plans ;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Both listeners are set only for a MessageListener host. The CouponActionListener cast
		// then throws if the activity does not also implement that interface.
		if (activity instanceof MessageListener) {
			loadMoreListener = (CouponActionListener) activity;
			planSelectionListener = (MessageListener) activity;
		}
	}

	public void showPlans(IJRDataModel datamodel, boolean isMobile) {

		// Uses views built in onCreateView, so it must come after view creation. The cast throws
		// for any other model type.
		if (getActivity() != null) {
			CJRBrowsePlanDescriptions mPlans = (CJRBrowsePlanDescriptions) datamodel;

			plans = mPlans.getDescription();

			if (plans != null && plans.size() >0) {
				plansListView.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				// The adapter gets this same list object, so later addPlans calls grow this list
				// too.
				PlanListAdapter listAdapter = ((PlanListAdapter)plansListView.getAdapter());
				if(listAdapter != null) {
					listAdapter.setPlans(plans,isMobile);

				}
			} else {
				plansListView.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
				// With no plans, the empty text and progress layout are shown, and the spinner
				// inside is hidden below.
				progressLayout.setVisibility(View.VISIBLE);
			}

			progressBar.setVisibility(View.GONE);
		}
	}

	public void appendPlans(IJRDataModel datamodel, boolean isMobile) {
		CJRBrowsePlanDescriptions mPlans = (CJRBrowsePlanDescriptions) datamodel;
		// Goes through planAdapter, which is set in onCreateView, so calls made before the view
		// exists are ignored.
		if (planAdapter != null && mPlans.getDescription() != null) {
			planAdapter.addPlans(mPlans.getDescription(),isMobile);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("CJRIndicativePlansFragments:Content", savedContent);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.indicative_plans_item_layout,container, false);

		plansListView = (ListView) view.findViewById(R.id.indicative_plans_list_view);

		// A fresh listener for each view, so load tracking restarts with loading true and
		// previousTotal 0.
		scrollListener = new PlansScrollListener();
		plansListView.setOnScrollListener(scrollListener);

		// Display metrics must be set up before getGridUnit reads them for the padding.
		AppUtils.initDisplayMetrics(getActivity());
		padding = AppUtils.getGridUnit(getActivity()) / 2;

		progressBar = (ProgressBar)view.findViewById(R.id.loading);
		progressLayout = (RelativeLayout) view.findViewById(R.id.layout_progress_bar);
		// Starts in a loading state, with the spinner on and the list hidden until showPlans runs.
		progressBar.setVisibility(View.VISIBLE);
		plansListView.setVisibility(View.GONE);
		// The adapter starts with an empty mutable list, so addPlans can add to it even before
		// setPlans.
		plansListView.setAdapter(new PlanListAdapter(getActivity(), R.layout.indicative_plan_list_item_new, new ArrayList<CJRBrowsePlanDescription>(),isMobile));
		emptyText = (TextView) view.findViewById(R.id.plans_not_available);
		planAdapter = (PlanListAdapter)plansListView.getAdapter();

		return view;
	}

	private class PlansScrollListener implements AbsListView.OnScrollListener {

		private int threshold = 10;
		private int previousTotal = 0;
		private boolean loading = true;

		public PlansScrollListener(){
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// previousTotal only ever rises here. After a shorter list is set, loading stays true
			// until the count passes the old total.
			if (loading) { 
				if (totalItemCount > previousTotal) { 
					loading = false; 
					previousTotal = totalItemCount; 
				}    	
			}    		

			// For example, total 40, visible 6 and first 24 gives 34 <= 34, so a page is requested
			// and loading blocks repeats until the count passes 40.
			if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + threshold)) { 
				if(loadMoreListener != null) {
					loadMoreListener.onScrollEnd2(true);
					loading = true;
				}
			}   

			firstVisibleIndex = firstVisibleItem;
			visibleCount = visibleItemCount;
			totalCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Fires whenever scrolling stops with the last row in view, whatever the loading flag
			// says.
			if (scrollState == SCROLL_STATE_IDLE) {
				if ((firstVisibleIndex+visibleCount) >=  totalCount) {
					if(loadMoreListener != null) {
						loadMoreListener.onScrollEnd2(true);
					}
				}
			}	
		}	
	}

	private class PlanListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int layoutId;
		private boolean isMobile;

		private ArrayList<CJRBrowsePlanDescription> plans;

		/**
		 * Replaces the list reference rather than copying it.
		 */
		public void setPlans(ArrayList<CJRBrowsePlanDescription> plans, boolean isMobile) {
			this.plans = plans;
			this.isMobile = isMobile;
			notifyDataSetChanged();
		}

		/**
		 * Adds into the list the adapter already holds. isMobile is also updated, which changes
		 * talktime display for every row.
		 */
		public void addPlans(ArrayList<CJRBrowsePlanDescription> plans, boolean isMobile) {
			for (CJRBrowsePlanDescription planDesc : plans)
			{
				this.plans.add(planDesc);
			}
			this.isMobile = isMobile;
			notifyDataSetChanged();
		}

		public PlanListAdapter(Context context,int holderLayoutId, ArrayList<CJRBrowsePlanDescription> plans, boolean isMobile) {
			inflater = LayoutInflater.from(context);
			this.layoutId = holderLayoutId;
			this.isMobile = isMobile;
			this.plans = plans;
		}

		@Override
		public int getCount() {
			return plans != null ? plans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null only when the list is empty. A position past the end still throws from
			// get.
			return plans.size() > 0 ? plans.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The holder is built only when a row is first inflated. Recycled rows keep their
			// tagged holder and are only rebound.
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, null);
				ViewHolder holder = createHolder(layoutId, convertView, position);
				convertView.setTag(holder);

			}

			bindView(layoutId, convertView, position);

			return convertView;
		}

		private ViewHolder createHolder(int layoutId, View view, int position) {
			ViewHolder holder = null;
			// Only the plan item layout is handled. Any other layout id gives a null holder and
			// bindView does nothing.
			switch (layoutId) {

			case R.layout.indicative_plan_list_item_new:
				holder = new ViewHolder();
				holder.talktimeLayout = (LinearLayout) view.findViewById(R.id.talktime_text_layout);
				holder.talktimeValue = (TextView) view.findViewById(R.id.talktime_value);

				holder.validityLayout = (LinearLayout) view.findViewById(R.id.validity_text_layout);

				holder.descLayout = (LinearLayout) view.findViewById(R.id.desc_lyt);
				holder.validityValue = (TextView) view.findViewById(R.id.validity_value);
				holder.priceText = (TextView) view.findViewById(R.id.price_text);
				holder.descriptionText = (TextView) view.findViewById(R.id.description_text);
				holder.rowContainer = (RelativeLayout) view.findViewById(R.id.row_container);
				holder.talktimeLabel = (TextView) view.findViewById(R.id.talktime_text);
				holder.validityLabel = (TextView) view.findViewById(R.id.validity_text);
				holder.descHeading = (TextView) view.findViewById(R.id.desc_heading);

				holder.talktimeLayout.setPadding(padding, 0, padding, 0);
				holder.validityLayout.setPadding(padding, 0, padding, 0);
				holder.descLayout.setPadding(padding, 0, padding, 0);
				// The price gets 5 more pixels on each side, and half the padding above and below.
				holder.priceText.setPadding(padding + 5, padding / 2, padding + 5, padding / 2);
				view.setPadding(0, padding * 2, padding, padding * 2);
				break;
			}
			return holder;
		}
		
		private void bindView(int layoutId, View view, final int position) {
			switch (layoutId) {
			case R.layout.indicative_plan_list_item_new:
				ViewHolder holder = (ViewHolder) view.getTag();
				// position indexes the adapter's list directly, so it must be below getCount().
				CJRBrowsePlanDescription plan = plans.get(position);

				//Setting validity and talktime

				if (plan.getLongRichDesc() != null && plan.getLongRichDesc().size() > 0 && plan.getLongRichDesc().get(0) != null)  {
					// Only the first rich description entry is shown. Rows with none hide
					// talktime, validity and description.
					CJRBrowsePlansRichDesc richDesc = plan.getLongRichDesc().get(0);
					CJRBrowsePlansDescAttributes attribute = richDesc.getAttributes();
					if(attribute != null)
					{
						if (isMobile) {
							//Talk time
							if (!TextUtils.isEmpty(attribute.getTalktime()) && !attribute.getTalktime().equalsIgnoreCase("null")) {
								// Talktime is shown only for mobile plans.
								holder.talktimeValue.setText("Rs " + attribute.getTalktime());
							} else {
								// An empty value, or the literal text "null", shows as Rs 0.
								holder.talktimeValue.setText("Rs 0");
							}
							holder.talktimeLayout.setVisibility(View.VISIBLE);
						} else {
							holder.talktimeLayout.setVisibility(View.GONE);
						}

						// validity
						if (!TextUtils.isEmpty(attribute.getValidity())) {
							holder.validityValue.setText(attribute.getValidity());
							holder.validityLayout.setVisibility(View.VISIBLE);
						} else {
							holder.validityLayout.setVisibility(View.GONE);
						}

					}
					else
					{
						holder.validityLayout.setVisibility(View.GONE);
						holder.talktimeLayout.setVisibility(View.GONE);
					}

					//desc

					String desc =  richDesc.getDescription();

					// Removes bullet characters from the description before display.
					if (!TextUtils.isEmpty(desc) && desc.contains("•")) {
						desc = desc.replaceAll("•", "");
					}

					holder.descriptionText.setText(desc);
					holder.descriptionText.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.validityLayout.setVisibility(View.GONE);
					holder.talktimeLayout.setVisibility(View.GONE);
					holder.descriptionText.setVisibility(View.GONE);
				}

				//Setting price
				holder.priceText.setText("Rs " + plan.getOfferPrice());
				// Captured as final so the click listener reports the price of the plan bound at
				// this moment.
				final String amount = plan.getOfferPrice();
				final CheckBox box = holder.checkBox;
				// The listener is reset on every bind, so a recycled row reports its current plan
				// rather than the one it first showed.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Skips the callback once the fragment has left its activity, or when the
						// host is not a MessageListener.
						if (getActivity() != null && planSelectionListener != null) {
							planSelectionListener.onMessage(amount);
						}
					}
				});
				break;
			}
		}

		/**
		 * Caches the row's child views, found once in createHolder, so bindView avoids repeated
		 * findViewById calls.
		 */
		private class ViewHolder {
			private TextView talktimeValue;
			private TextView validityValue;
			private TextView priceText;
			private TextView descriptionText;
			private LinearLayout talktimeLayout;
			private LinearLayout validityLayout;
			private LinearLayout descLayout;
			private RelativeLayout rowContainer;
			private CheckBox checkBox;
			private TextView talktimeLabel;
			private TextView validityLabel;
			private TextView descHeading;
		}
	}	
}
