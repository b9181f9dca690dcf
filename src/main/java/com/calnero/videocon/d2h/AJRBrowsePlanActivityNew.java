/*
 * Lets the user pick a DTH recharge term from the packages cached by BaseRechargeFragment2:
 * getPlanList merges the terms of all cached packages by name, summing their prices, and a fixed
 * "Custom" row is added after them. A tap returns that row's duration and amount to the caller
 * with RESULT_OK.
 */
package com.calnero.videocon.d2h;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calnero.videocon.customer.BrowsePlanBean;
import com.calnero.videocon.customer.CategoryDetail;
import com.calnero.videocon.customer.PackageDetail;
import com.calnero.videocon.d2h.adapter.BrowsePlanAdapter;
import com.calnero.videocon.d2h.fragment.BaseRechargeFragment2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * DTH recharge term picker: one row per term of the looked-up customer's packages, plus a
 * "Custom" row. Returns the term as "plan_name" and its price as "amount".
 */
public class AJRBrowsePlanActivityNew extends BaseActivity {

    /**
     * Terms from getPlanList followed by the Custom row; the clicked row position indexes this
     * list.
     */
    private ArrayList<BrowsePlanBean> plans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFrame.addView(getLayoutInflater().inflate(R.layout.activity_browse_plan_new, null));
        setTitle("Select Recharge Term");

        plans = getPlanList();
        // Added after the merged terms, so it is always the last row, also when there are no
        // terms.
        plans.add(new BrowsePlanBean("Custom", "", "Custom"));

        ListView listView = (ListView) findViewById(R.id.browse_plan_list);
        listView.setAdapter(new BrowsePlanAdapter(this, plans));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("plan_name", plans.get(position).getDuration());
                intent.putExtra("amount", plans.get(position).getAmount());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * The terms of BaseRechargeFragment2.cachedPackages in the order they first appear, each
     * priced at the sum of that term over all packages. Empty, never null, before a lookup.
     */
    public static ArrayList<BrowsePlanBean> getPlanList() {
        // Both maps are keyed by term name and keep insertion order, so rows follow the first
        // appearance of each name.
        LinkedHashMap<String, CategoryDetail> firstByName = new LinkedHashMap<String, CategoryDetail>();
        LinkedHashMap<String, Integer> priceByName = new LinkedHashMap<String, Integer>();
        if (BaseRechargeFragment2.cachedPackages != null && BaseRechargeFragment2.cachedPackages.getPackages() != null) {
            for (PackageDetail pack : BaseRechargeFragment2.cachedPackages.getPackages()) {
                for (CategoryDetail term : pack.getLtrList()) {
                    Integer sum = priceByName.get(term.getName());
                    // Prices are parsed as int and summed. Example: package A has "1 Month" at
                    // "100" and "3 Months" at "280", package B has "1 Month" at "50", giving rows
                    // "1 Month" 150 then "3 Months" 280. A price that is not an integer throws
                    // NumberFormatException.
                    priceByName.put(term.getName(), (sum == null ? 0 : sum) + Integer.parseInt(term.getPrice()));
                    if (!firstByName.containsKey(term.getName())) {
                        // Later terms with the same name only add to the sum; free days come from
                        // the first one.
                        firstByName.put(term.getName(), term);
                    }
                }
            }
        }
        ArrayList<BrowsePlanBean> list = new ArrayList<BrowsePlanBean>();
        for (CategoryDetail term : firstByName.values()) {
            list.add(new BrowsePlanBean(term.getName(), term.getFreeDays(), String.valueOf(priceByName.get(term.getName()))));
        }
        return list;
    }
}
