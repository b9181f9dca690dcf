/*
 * Shows one tab of recharge plans as a list; tapping a row hands that plan's amount back to the
 * AJRIndicativePlans host through returnAmount. newInstance sets the fields directly on the
 * instance, and onSaveInstanceState and onCreate carry them across recreation in the saved-state
 * bundle. onCreateView wraps the plans in the inner PlansAdapter, which inflates one row layout.
 * createViewHolder looks up and pads each new row's views once, and bindPlan fills them for the
 * current position every time a row is shown. Talktime appears only for mobile plans.
 */
package com.calnero.videocon.d2h.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.AJRIndicativePlans;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.recharge.CJRIndicativePlan;

public class IndicativePlansFragment extends Fragment {

    private String content;
    private boolean showPlans;
    private boolean isMobileType;
    private ArrayList<CJRIndicativePlan> plans;
    /**
     * Both are computed in onCreate, before onCreateView builds the adapter, because
     * createViewHolder reads halfGridUnit for row padding; a unit of 16 gives a half unit of 8.
     */
    private int gridUnit;
    private int halfGridUnit;

    /**
     * Plans and isMobileType are stored only in fields, not in arguments. After the system
     * recreates the fragment, content, plans and isMobileType are restored from saved state;
     * getCount returns 0 for null plans.
     */
    public static IndicativePlansFragment newInstance(String content, ArrayList<CJRIndicativePlan> plans, boolean isMobileType) {
        IndicativePlansFragment fragment = new IndicativePlansFragment();
        fragment.content = content;
        fragment.plans = plans;
        fragment.isMobileType = isMobileType;
        fragment.showPlans = true;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gridUnit = AppUtils.getGridUnit(getActivity());
        halfGridUnit = gridUnit/2;
        if ((savedInstanceState != null) && savedInstanceState.containsKey(
                "CJRIndicativePlansFragments:Content")) {
            content = savedInstanceState
                    .getString("CJRIndicativePlansFragments:Content");
        }
        if ((savedInstanceState != null) && savedInstanceState.containsKey(
                "CJRIndicativePlansFragments:Plans")) {
            // Writing the list into the bundle needs every CJRIndicativePlan to be serializable,
            // as Java serialization writes each element.
            plans = (ArrayList<CJRIndicativePlan>) savedInstanceState
                    .getSerializable("CJRIndicativePlansFragments:Plans");
            // Read only under the plans check, which holds because onSaveInstanceState always
            // writes plans and the flag together.
            isMobileType = savedInstanceState
                    .getBoolean("CJRIndicativePlansFragments:IsMobileType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the content in case we need to recreate the fragment
        outState.putString("CJRIndicativePlansFragments:Content", content);
        outState.putSerializable("CJRIndicativePlansFragments:Plans", plans);
        outState.putBoolean("CJRIndicativePlansFragments:IsMobileType", isMobileType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.indicative_plans_item_layout, container, false);
        ListView list = (ListView)view.findViewById(R.id.indicative_plans_list_view);
        // The adapter keeps its own references to the list and the flag, so later changes to these
        // fields do not reach an existing adapter.
        list.setAdapter(new PlansAdapter(getActivity(), R.layout.indicative_plan_list_item_new, plans,isMobileType));
        int unit = AppUtils.getGridUnit(getActivity());
        // Only the left side is padded, by two grid units; a unit of 16 gives 32.
        list.setPadding(2*unit,0,0,0);
        return view;
    }

    /**
     * Serves each plan as one row of the given layout. createViewHolder and bindPlan switch on
     * that layout id and act only for indicative_plan_list_item_new.
     */
    private class PlansAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private int layoutId;
        private boolean isMobileType;
        private ArrayList<CJRIndicativePlan> plans;

        public PlansAdapter(Context context, int holderLayoutId,
                            ArrayList<CJRIndicativePlan> plans,boolean isMobileType) {
            super();
            this.inflater = LayoutInflater.from(context);
            this.layoutId = holderLayoutId;
            this.isMobileType = isMobileType;
            this.plans = plans;
        }

        @Override
        public int getCount() {
            return (plans != null) ? plans.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the list is empty; otherwise returns the plan at that position.
            return plans.size() > 0 ? plans.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position, since plans have no id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A holder is created only for freshly inflated rows; recycled rows reuse their tag,
            // and bindPlan runs in both cases so a recycled row shows its new position.
            if (view == null) {

                view = inflater.inflate(layoutId, null);
                PlanViewHolder viewHolder = createViewHolder(layoutId, view,
                        position);
                view.setTag(viewHolder);
            }
            bindPlan(layoutId, view, position);
            return view;
        }

        private class PlanViewHolder {

            private TextView talktimeValue;
            private TextView validityValue;
            private TextView priceText;
            private TextView descriptionText;
            private LinearLayout talktimeLayout;
            private LinearLayout descLayout;
            private LinearLayout validityLayout;
            private RelativeLayout rowContainer;
            private CheckBox checkBox;
            private TextView talktimeLabel;
            private TextView validityLabel;
            private TextView descHeading;
        }

        private PlanViewHolder createViewHolder(int holderLayoutId, View view,
                                                int position) {
            PlanViewHolder holder = null;

            switch (holderLayoutId) {

                case R.layout.indicative_plan_list_item_new:
                    holder = new PlanViewHolder();
                    holder.talktimeLayout = (LinearLayout)view.findViewById(R.id.talktime_text_layout);
                    holder.talktimeValue = (TextView)view.findViewById(R.id.talktime_value);
                    holder.validityLayout = (LinearLayout)view.findViewById(R.id.validity_text_layout);
                    holder.descLayout = (LinearLayout)view.findViewById(R.id.desc_lyt);
                    holder.validityValue = (TextView)view.findViewById(R.id.validity_value);
                    holder.priceText = (TextView)view.findViewById(R.id.price_text);
                    holder.descriptionText = (TextView)view.findViewById(R.id.description_text);
                    holder.rowContainer = (RelativeLayout)view.findViewById(R.id.row_container);
                    holder.talktimeLabel = (TextView)view.findViewById(R.id.talktime_text);
                    holder.validityLabel = (TextView)view.findViewById(R.id.validity_text);
                    holder.descHeading = (TextView)view.findViewById(R.id.desc_heading);
                    holder.talktimeLayout.setPadding(halfGridUnit,0,halfGridUnit,0);
                    holder.validityLayout.setPadding(halfGridUnit,0,halfGridUnit,0);
                    holder.descLayout.setPadding(halfGridUnit,0,halfGridUnit,0);
                    // With a half unit of 8, the price gets 13 on each side and 4 above and below,
                    // and the row below gets 16 top and bottom and 8 on the right.
                    holder.priceText.setPadding((halfGridUnit)+5,halfGridUnit/2,(halfGridUnit)+5,halfGridUnit/2);
                    view.setPadding(0,halfGridUnit*2,halfGridUnit,halfGridUnit*2);
                    break;
            }
            return holder;
        }

        private void bindPlan(int layoutId, View view, final int position) {

            switch (layoutId) {

                case R.layout.indicative_plan_list_item_new:
                    PlanViewHolder holder = (PlanViewHolder) view.getTag();
                    final CJRIndicativePlan plans = this.plans.get(position);
                    if(isMobileType) {
                        // An empty talktime or the literal text "null" shows as "Rs 0".
                        if(!TextUtils.isEmpty(plans.getTalktime()) && !plans.getTalktime().equalsIgnoreCase("null"))
                            holder.talktimeValue.setText("Rs " + plans.getTalktime());
                        else
                            holder.talktimeValue.setText("Rs 0");
                        holder.talktimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.talktimeLayout.setVisibility(View.GONE);
                    }
                    // Validity is hidden when the plan has none, so rows without it take less
                    // height.
                    if(!TextUtils.isEmpty(plans.getValidity())) {
                        holder.validityValue.setText(plans.getValidity());
                        holder.validityLayout.setVisibility(View.VISIBLE);
                    }else {
                        holder.validityLayout.setVisibility(View.GONE);
                    }
                    holder.priceText.setText("Rs " + plans.getValue());
                    String desc = plans.getFullDescription();
                    // Bullet characters are stripped from the description before it is shown.
                    if(!TextUtils.isEmpty(desc) && desc.contains("•")) {
                        desc = desc.replaceAll("•", "");
                    }
                    holder.descriptionText.setText(desc);
                    // The amount is captured per bind, and the row's click listener is replaced on
                    // each bind, so a recycled row reports the plan it currently shows.
                    final String amount = plans.getValue();

                    CheckBox box = holder.checkBox;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getActivity is null once the fragment is detached, so late clicks do
                            // nothing; the cast assumes the host is AJRIndicativePlans.
                            if(getActivity() != null) {
                                ((AJRIndicativePlans) getActivity()).returnAmount(amount);
                            }
                        }
                    });

                    break;
            }
        }
    }
}
