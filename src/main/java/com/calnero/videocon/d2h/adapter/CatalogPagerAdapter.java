/*
 * Turns a list of catalog items into the pages of a fragment pager. getItem builds each page with
 * a Bundle that holds the shared catalog and server objects plus that page's own item. Position 0
 * always becomes a HomeFragment that is told to load its data and whether the catalog was updated.
 * Other positions pick a fragment from the item's URL type and fall back to UpdateMessageFragment.
 * Each built fragment is recorded by position so getFragment can reach live pages, and destroyItem
 * drops that record when the pager tears the page down.
 */
package com.calnero.videocon.d2h.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.calnero.videocon.d2h.widget.CJRPagerSlidingTabStrip;
import com.calnero.videocon.d2h.home.BaseDataFragment;
import com.calnero.videocon.d2h.home.GridFragment;
import com.calnero.videocon.d2h.home.HomeFragment;
import com.calnero.videocon.d2h.home.SecondaryHomeFragment;
import com.calnero.videocon.d2h.home.UpdateMessageFragment;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.shopping.CJRCatalog;
import net.calnero.paytm.common.entity.shopping.CJRCatalogItem;

public class CatalogPagerAdapter extends FragmentStatePagerAdapter implements
		CJRPagerSlidingTabStrip.TabTagProvider {

	/**
	 * Held by reference from the constructor. Its size sets the page count, and each entry
	 * supplies a page's title and the item placed in that page's bundle.
	 */
	private ArrayList<CJRCatalogItem> featuredItems;
	/**
	 * Fragments built by getItem, keyed by pager position. An entry exists only between getItem
	 * and destroyItem for that position.
	 */
	private final SparseArray<Fragment> fragments;
	/**
	 * Read only when getItem builds the position 0 page, so setCatalogUpdated affects home pages
	 * created afterwards, not one already built.
	 */
	private boolean catalogUpdated;
	private CJRCatalog catalogData;
	private CJRServer serverData;

	public CatalogPagerAdapter(FragmentManager fm,
			ArrayList<CJRCatalogItem> mFeaturedCategory, boolean isCatalogupdated ,CJRCatalog catalogData, CJRServer server) {
		super(fm);
		this.featuredItems = mFeaturedCategory;
		fragments = new SparseArray<Fragment>();
		this.catalogUpdated = isCatalogupdated;
		this.catalogData = catalogData;
		this.serverData= server;

	}

	@Override
	public int getCount() {
		return featuredItems.size();
	}

	@Override
	public String getTabTag(int position) {
		// Every tab gets the same empty tag.
		return "";
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return (featuredItems.get(position).getName());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The record is removed first so that getFragment returns null for a page that is being
		// torn down.
		fragments.remove(position);
		Fragment fObject = (Fragment) object;
		
		// The fragment's view is detached from the pager before the superclass saves the
		// fragment's state and removes the fragment.
		View v = fObject.getView();
		((ViewPager) container).removeView(v);		
		super.destroyItem(container, position, object);
	}

	@Override
	public Fragment getItem(int mPosition) {

		// Each page gets a fresh Bundle, but the same catalog and server objects go into every
		// page's bundle.
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("CACHED_CATALOG_DATA", catalogData);
		mBundle.putSerializable("CACHED_SERVER_DATA", serverData);
		mBundle.putSerializable("bundle_extra_category_item",
				featuredItems.get(mPosition));
		// Only the first page is asked to load its data when created; every other page gets false.
		if (mPosition == 0) {
			mBundle.putBoolean("bundle_extra_load_data", true);
		} else {
			mBundle.putBoolean("bundle_extra_load_data", false);
		}
		CJRCatalogItem item = featuredItems.get(mPosition);

		BaseDataFragment myFragment;

		if (item != null) {
			// Position 0 is tested before the URL type, so the first item becomes a HomeFragment
			// whatever its type.
			if (mPosition == 0) {
				HomeFragment mHomeFragment = new HomeFragment();
				// Only the home page receives the catalog-updated flag.
				mBundle.putBoolean("EXTRA_IS_CATALOG_UPDATED", catalogUpdated);
				mHomeFragment.setArguments(mBundle);
				fragments.put(mPosition, mHomeFragment);
				myFragment = mHomeFragment;
			} else if (item.getURLType() != null
					&& item.getURLType().equalsIgnoreCase("grid")) {
				GridFragment gridFragment = new GridFragment();
				gridFragment.setArguments(mBundle);
				fragments.put(mPosition, gridFragment);
				myFragment = gridFragment;
			} else if (item.getURLType() != null && (item
					.getURLType().equalsIgnoreCase("homepage")
					|| item.getURLType()
					.equalsIgnoreCase("homepage_secondary"))) {
				SecondaryHomeFragment secondaryHomeFragment = new SecondaryHomeFragment();
				secondaryHomeFragment.setArguments(mBundle);
				fragments.put(mPosition, secondaryHomeFragment);
				myFragment = secondaryHomeFragment;
			} else {
				// Any other URL type, or a null one, falls back to UpdateMessageFragment, and the
				// bundle is not attached to it.
				myFragment = new UpdateMessageFragment();
				fragments.put(mPosition, myFragment);
			}

		} else {
			// A null item also gets an UpdateMessageFragment with no arguments.
			myFragment = new UpdateMessageFragment();
			fragments.put(mPosition, myFragment);
		}

		return myFragment;
	}

	/**
	 * Returns null when getItem has not yet built the page at this index, or when destroyItem has
	 * since removed it.
	 */
	public Fragment getFragment(int index) {
		return this.fragments.get(index);
	}
	
	/**
	 * Affects only home fragments that getItem builds after this call.
	 */
	public void setCatalogUpdated(boolean catalogUpdated){
		this.catalogUpdated = catalogUpdated;
	}
}
