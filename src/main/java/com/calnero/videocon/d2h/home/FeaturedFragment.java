/*
 * Fragment that shows the featured catalog categories as pages of a ViewPager with a sliding tab
 * strip. The category list and an is-catalog-updated flag arrive in the arguments Bundle. When the
 * list is non-empty, the progress bar is hidden and the pager, adapter and tabs are built. Page 0
 * is treated as the home page: item selection, activity results, clickability and setup completion
 * are all forwarded to it, and every page change refreshes it before the newly selected page
 * reloads its data.
 */
package com.calnero.videocon.d2h.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.adapter.CatalogPagerAdapter;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.CJRCustomViewPager;
import com.calnero.videocon.d2h.widget.CJRPagerSlidingTabStrip;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRCatalogItem;

public class FeaturedFragment extends BaseDataFragment {

	private View rootView;
	private CJRCustomViewPager viewPager;
	private CatalogPagerAdapter pagerAdapter;
	private ProgressBar progressBar;
	private ArrayList<CJRCatalogItem> featuredCategories;
	private boolean isCatalogUpdated;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// This read runs outside the try below, so missing arguments throw here before the guarded
		// second read is reached. Both reads give the same value, false when the key is absent.
		isCatalogUpdated=getArguments().getBoolean("EXTRA_IS_CATALOG_UPDATED");
		rootView = inflater.inflate(R.layout.fragment_featured, null);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.progress_bar_main);
		try{
		isCatalogUpdated=getArguments().getBoolean("EXTRA_IS_CATALOG_UPDATED");
		}catch(Exception e){
			e.printStackTrace();
		}
		// Must run after progressBar and rootView are assigned, since loadCategories and
		// setupViewPager use both.
		loadCategories();

		return rootView;
	}

	private void loadCategories() {

		Bundle items = getArguments();
		if (items != null) {
			featuredCategories = (ArrayList<CJRCatalogItem>) items
					.getSerializable("EXTRA_FEATURED_CATEGORY");
			// With a null or empty list nothing is built, and the progress bar stays visible.
			if (featuredCategories != null && featuredCategories.size() > 0) {
				progressBar.setVisibility(View.GONE);
				setupViewPager();
			}

		}
	}

	private void setupViewPager() {
		// getActivity is checked because the display metrics and resources below need an attached
		// activity.
		if (featuredCategories != null && featuredCategories.size() > 0
				&& getActivity() != null) {
			AppUtils.initDisplayMetrics(getActivity());
			DisplayMetrics dm = getResources().getDisplayMetrics();
			viewPager = (CJRCustomViewPager) rootView
					.findViewById(R.id.view_pager_featured);
			pagerAdapter = new CatalogPagerAdapter(getChildFragmentManager(),
					featuredCategories, isCatalogUpdated, catalog,server);
			viewPager.setAdapter(pagerAdapter);
			// ViewPager raises a limit below 1 to its default of 1, so neighbouring pages are
			// still kept alive.
			viewPager.setOffscreenPageLimit(0);
			AppUtils.log("FJRFeaturedFragment", "Initialize view pager");

			CJRPagerSlidingTabStrip pagerSlidingTabStrip = (CJRPagerSlidingTabStrip) rootView
					.findViewById(R.id.tabs_top_bar_featured);
			pagerSlidingTabStrip.setIndicatorColor(getResources().getColor(
					R.color.paytm_blue));
			// A colour of 0 is fully transparent ARGB, which hides the dividers.
			pagerSlidingTabStrip.setDividerColor(0);

			// Dimensions are converted from dp to pixels using the screen density. For example, at
			// density 2.0 the 6 dp indicator becomes 12 px and the 22 dp padding becomes 44 px.
			pagerSlidingTabStrip.setIndicatorHeight((int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm));
			pagerSlidingTabStrip.setTextColor(getResources().getColor(
					android.R.color.black));
			pagerSlidingTabStrip.setTabPaddingLeftRight((int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, dm));

			pagerSlidingTabStrip.setViewPager(viewPager);
			pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

				@Override
				public void onPageSelected(int position) {
					// Page 0 is refreshed first, then the selected page. Selecting page 0 itself
					// triggers both calls on the same fragment.
					refreshHomeFragment();
					notifyFragmentSelected(position);


				}
			});

		}

	}

	private void refreshHomeFragment() {
		try {
			// If page 0 is not a HomeFragment, the cast throws ClassCastException, which the catch
			// swallows.
			HomeFragment homeFragment = (HomeFragment) pagerAdapter
					.getFragment(0);


			if (homeFragment != null) {
				homeFragment.refreshRecharge();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void notifyFragmentSelected(int position) {
		// A null page fails the instanceof test, so no separate null check is needed.
		if (pagerAdapter.getFragment(position) instanceof BaseDataFragment) {
			((BaseDataFragment) pagerAdapter.getFragment(position))
					.onRefreshData();
		}

	}

	@Override
	public void onDataReceived(IJRDataModel dataModel) {
		super.onDataReceived(dataModel);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		if (error != null) {
			try {
				if (getActivity() != null) {
					// The message is the network error text, a space, then the failing request
					// URL.
					StringBuilder message = new StringBuilder();
					message.append(getResources().getString(
							R.string.network_error_message));
					message.append(" ");
					message.append(error.getUrl());

					AppUtils.showAlert(getActivity(), getResources()
							.getString(R.string.network_error_heading),
							message.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onDataLoaded(IJRDataModel dataModel, String tag) {

	}

	@Override
	public void onEditViewClick(View view) {

	}

	@Override
	public void onItemSelected(CJRItem item) {
		if (pagerAdapter != null) {
			BaseDataFragment homeFragment = (BaseDataFragment) pagerAdapter
					.getFragment(0);

			if (homeFragment != null) {
				// The flag is set only when page 0 exists, and the same value is pushed to the
				// adapter before the item is forwarded.
				isCatalogUpdated=true;
				pagerAdapter.setCatalogUpdated(true);
				homeFragment.onItemSelected(item);
			}

		}

	}

	@Override
	public void onResultReceived(int resultCode, Intent result) {

		if (pagerAdapter != null) {
			BaseDataFragment homeFragment = (BaseDataFragment) pagerAdapter
					.getFragment(0);
			if (homeFragment != null) {
				homeFragment.onResultReceived(resultCode, result);
			}
		}
	}

	public void reloadHomeFragment() {

		if (pagerAdapter != null) {
			// The cast to BaseDataFragment happens before the instanceof test, so a page of an
			// unrelated type throws ClassCastException here.
			BaseDataFragment fragment=(BaseDataFragment) pagerAdapter.getFragment(0);
			if(fragment!=null && fragment instanceof HomeFragment){
				HomeFragment homeFragment = (HomeFragment) fragment;
				homeFragment.resumeRecharge();
			}
		}

	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView is non-null here because onCreateView always returns rootView.
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getView().getWindowToken(),0);

	}

	@Override
	public void refreshContent() {

	}

	@Override
	public void setItemsClickable(boolean isClickable) {
		// Like onSetupComplete below, this does nothing until the adapter exists, that is, until a
		// non-empty category list has been shown.
		if (pagerAdapter != null) {
			BaseDataFragment homeFragment = (BaseDataFragment) pagerAdapter
					.getFragment(0);
			if (homeFragment != null) {
				homeFragment.setItemsClickable(isClickable);
			}
		}


	}

	@Override
	public void onSetupComplete() {
		if (pagerAdapter != null) {
			BaseDataFragment homeFragment = (BaseDataFragment) pagerAdapter
					.getFragment(0);
			if (homeFragment != null) {
				homeFragment.onSetupComplete();
			}
		}
	}

}
