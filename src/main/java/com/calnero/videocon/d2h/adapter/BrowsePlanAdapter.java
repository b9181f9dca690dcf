/*
 * ArrayAdapter that shows each BrowsePlanBean as a list_browse_plan row with its duration, free
 * days and price.
 */
package com.calnero.videocon.d2h.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calnero.videocon.customer.BrowsePlanBean;
import com.calnero.videocon.d2h.R;

import java.util.ArrayList;

public class BrowsePlanAdapter extends ArrayAdapter<BrowsePlanBean> {

    private final Context context;
    private final ArrayList<BrowsePlanBean> plans;

    public BrowsePlanAdapter(Context context, ArrayList<BrowsePlanBean> itemsArrayList) {

        super(context, R.layout.list_browse_plan, itemsArrayList);

        this.context = context;
        this.plans = (itemsArrayList);

    }


    /**
     * A new row is inflated on every call and convertView is ignored, which is why the view-holder
     * lint warning is suppressed.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it, leaving the attach to the adapter view.
        View rowView = inflater.inflate(R.layout.list_browse_plan, parent, false);

        TextView duration = (TextView) rowView.findViewById(R.id.lbl_duration_value);
        TextView freeDays = (TextView) rowView.findViewById(R.id.freedays_label_value);
        TextView amount = (TextView) rowView.findViewById(R.id.plan_price);
        duration.setText(plans.get(position).getDuration());
        freeDays.setText(plans.get(position).getFreeDays());
        // An amount of custom, in any letter case, is shown as is; anything else gets a Rs.
        // prefix, so 299 shows Rs. 299 and a null amount shows Rs. null.
        if (!TextUtils.isEmpty(plans.get(position).getAmount()) && plans.get(position).getAmount().equalsIgnoreCase("custom")) {
            amount.setText(plans.get(position).getAmount());
        } else {
            amount.setText("Rs. " + plans.get(position).getAmount());

        }

        return rowView;
    }

}
