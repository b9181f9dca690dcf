/*
 * Abstract base for activities that page recharge fragments in a SmartViewPager. Activity results,
 * error responses and URL loads are routed to whichever page is showing, and only when that page
 * is a BaseRechargeFragment2; searches open a separate search screen.
 */
package com.calnero.videocon.d2h;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.adapter.HomePagerAdapter;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.fragment.BaseRechargeFragment2;
import com.calnero.videocon.d2h.widget.SmartViewPager;

import net.calnero.paytm.common.entity.CJRSearch;
import net.calnero.paytm.common.entity.IJRDataModel;

public abstract class RechargePagerActivity extends BaseActivity implements ActivityCallbacks, BaseRechargeFragment2.FragmentHost {

    private static String TAG = RechargePagerActivity.class.getName();
    public String currentUrl;
    public String catalogName;
    protected String catalogId;
    protected SmartViewPager viewPager;
    protected BannerHelper pageController;
    protected HomePagerAdapter pagerAdapter;
    protected int currentPage = 1;
    protected boolean isLoading;
    protected int selectedPosition = -1;

    @Override
    public void onDataModelResponse(IJRDataModel response) {
        super.onDataModelResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The progress dialog is dismissed only when the current page is a recharge fragment;
        // otherwise the error is ignored here.
        BaseRechargeFragment2 rechargeBaseFragment = getCurrentRechargeFragment();
        if (rechargeBaseFragment != null) {
            dismissProgressDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK reach neither the superclass nor the fragment.
        if (resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            BaseRechargeFragment2 rechargeBaseFragment = getCurrentRechargeFragment();
            if (rechargeBaseFragment != null) {
                rechargeBaseFragment.handleActivityResult(requestCode, data);
            }
        }
    }

    @Override
    public void onDataLoaded(IJRDataModel response, String fileHeader) {
        // Frequent order data is ignored, catalog data goes to the superclass, and any other
        // header is dropped.
        if ("frequent_order_list".equals(fileHeader)) {
        } else if ("catalog_list".equals(fileHeader)) {
            super.onDataLoaded(response, fileHeader);
        }
    }

    @Override
    public void onSearchQuery(String searchText) {
        String searchUrl = ServerConfig.getInstance().getSearchUrl();
        // The encoded search text is appended to the search URL.
        searchUrl = searchUrl + Uri.encode(searchText);
        CJRSearch searchItem = new CJRSearch();
        searchItem.setSearchUrl(searchUrl);
        searchItem.setSearcKey(searchText);
        launchScreen("search", searchItem, "Recharge", 0, null, false, "search");
    }

    public void releaseFragments() {
        // pendingItems is inherited; it is cleared and set to null after the adapter refreshes, so
        // a second call does nothing until it is set again.
        if (pagerAdapter != null && pendingItems != null) {
            pagerAdapter.refreshFragments();
            pendingItems.clear();
            pendingItems = null;
        }
    }

    public void sendUrlToFragment(String url, String title) {
        BaseRechargeFragment2 rechargeBaseFragment = getCurrentRechargeFragment();
        if (rechargeBaseFragment != null) {
            rechargeBaseFragment.loadProductsByUrl(url, title);
        }
    }


    /**
     * Returns null when there is no adapter yet or the current page is not a recharge fragment;
     * viewPager must be set whenever pagerAdapter is.
     */
    public BaseRechargeFragment2 getCurrentRechargeFragment() {
        if (pagerAdapter == null) {
            return null;
        }
        Fragment frag = pagerAdapter.getFragment(viewPager.getCurrentItem());
        return (frag instanceof BaseRechargeFragment2 ? (BaseRechargeFragment2) frag : null);
    }

    @Override
    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    @Override
    public void setAutoRefresh(boolean isAutoRefresh) {
        this.autoRefresh = isAutoRefresh;
    }
}
