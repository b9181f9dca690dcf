/*
 * Supplies one recharge fragment per home page item to a view pager, choosing the fragment class
 * from the item's URL type and passing item data in a Bundle. instantiateItem records each
 * fragment's tag by position and destroyItem removes it. This lets getFragment find a live
 * fragment through the FragmentManager, or create and commit one on demand. refreshFragments goes
 * through getFragment to clear the frequent-orders adapter on every page.
 */
package com.calnero.videocon.d2h.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.calnero.videocon.d2h.fragment.BaseRechargeFragment2;
import com.calnero.videocon.d2h.fragment.CustomerRechargeFragment;
import com.calnero.videocon.d2h.fragment.DatacardRechargeFragment;
import com.calnero.videocon.d2h.fragment.MobileRechargeFragment;
import com.calnero.videocon.d2h.fragment.RechargeFragment;
import com.calnero.videocon.d2h.widget.SmartViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import net.calnero.paytm.common.entity.recharge.CJRFrequentOrderList;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;

public class HomePagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private ArrayList<CJRHomePageItem> homePageItems;
    private boolean fromHome;
    /**
     * Taken from the list size at construction, so later changes to the list do not change the
     * page count.
     */
    private int itemCount;
    /**
     * Maps page position to fragment tag; it covers only pages currently instantiated.
     */
    private HashMap<Integer, String> fragmentTags;
    private FragmentManager fragmentManager;
    private SmartViewPager viewPager;
    private CJRFrequentOrderList frequentOrders;

    public HomePagerAdapter(Context context, FragmentManager fm, ArrayList<CJRHomePageItem> homePageItems, boolean fromHome, SmartViewPager viewPager, CJRFrequentOrderList frequentOrders) {
        super(fm);
        this.fragmentManager = fm;
        itemCount = homePageItems.size();
        fragmentTags = new HashMap<Integer, String>();
        this.context = context;
        this.homePageItems = homePageItems;
        this.fromHome = fromHome;
        this.viewPager = viewPager;
        this.frequentOrders = frequentOrders;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either restores an existing fragment or calls getItem, and only then is
        // the fragment's tag read.
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            Fragment f = (Fragment) obj;
            String tag = f.getTag();
            fragmentTags.put(position, tag);
        }
        return obj;
    }

    @Override
    public Fragment getItem(int position) {
        CJRHomePageItem homePageItem = homePageItems.get(position);
        String urlType = homePageItem.getURLType();

        // These keys are how each recharge fragment receives its item, URL, home-screen flag and
        // frequent orders.
        Bundle bundle = new Bundle();
        bundle.putString("Type", urlType);
        bundle.putString("url", homePageItem.getURL());
        bundle.putBoolean("mobile_layout_in_home_screen", fromHome);
        bundle.putSerializable("recharge_item", homePageItem);
        bundle.putSerializable("frequent_orders", frequentOrders);
        BaseRechargeFragment2 fragment = null;

        // Matching ignores case and accepts "_" or "-". Prepaid and postpaid mobile both use
        // MobileRechargeFragment, and both datacard types use DatacardRechargeFragment. "dth" and
        // "tollcard" have their own classes, and any other type yields null.
        if (urlType.equalsIgnoreCase("mobile_prepaid") || urlType.equalsIgnoreCase("mobile-prepaid")) {
            fragment = (MobileRechargeFragment) Fragment.instantiate(context, MobileRechargeFragment.class.getName(), bundle);
        } else if (urlType.equalsIgnoreCase("datacard_prepaid") || urlType.equalsIgnoreCase("datacard-prepaid")) {
            fragment = (DatacardRechargeFragment) Fragment.instantiate(context, DatacardRechargeFragment.class.getName(), bundle);
        } else if (urlType.equalsIgnoreCase("dth")) {
            fragment = (CustomerRechargeFragment) Fragment.instantiate(context, CustomerRechargeFragment.class.getName(), bundle);
        } else if (urlType.equalsIgnoreCase("tollcard")) {
            fragment = (RechargeFragment) Fragment.instantiate(context, RechargeFragment.class.getName(), bundle);
        } else if (urlType.equalsIgnoreCase("datacard_postpaid") || urlType.equalsIgnoreCase("datacard-postpaid")) {
            fragment = (DatacardRechargeFragment) Fragment.instantiate(context, DatacardRechargeFragment.class.getName(), bundle);
        } else if (urlType.equalsIgnoreCase("mobile_postpaid") || urlType.equalsIgnoreCase("mobile-postpaid")) {
            fragment = (MobileRechargeFragment) Fragment.instantiate(context, MobileRechargeFragment.class.getName(), bundle);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    /**
     * Returns the page fragment at index, creating it if needed; index must be below getCount().
     */
    public Fragment getFragment(int index) {
        Fragment f = null;
        String tag = fragmentTags.get(index);
        if (tag == null) {
            // not created yet: create it now and commit the pending transaction
            f = (Fragment) instantiateItem(viewPager, (index));
            this.finishUpdate(viewPager);
        } else {
            // With a tag on record, the fragment is looked up from the FragmentManager instead of
            // being recreated.
            f = fragmentManager.findFragmentByTag(tag);
        }
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment f = ((Fragment) object);
        f.getView();
        // The key is boxed the same way as in instantiateItem so the entry is found and removed.
        fragmentTags.remove(Integer.valueOf(position));
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return homePageItems.get(position).getName();
    }

    public void refreshFragments() {
        // Every page from 0 to count-1 is reached through getFragment, so pages not yet created
        // are created here. Each must be a BaseRechargeFragment2.
        int c = getCount();
        for (int i = 0; i < c; i++) {
            BaseRechargeFragment2 fragment = ((BaseRechargeFragment2) getFragment(i));
            fragment.clearFrequentAdapter();
        }
    }
}
