/*
 * Provides one GridFragment page per sorting key of the grid and keeps, by position, the
 * FragmentManager tag of each live page. instantiateItem records tags and destroyItem drops them.
 * getFragmentAt uses the tags to return the fragment at a position, or creates that page when it
 * has no tag yet. setGrid changes the page count and refreshes the pager.
 */
package com.calnero.videocon.d2h.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.calnero.videocon.d2h.fragment.GridFragment;
import com.calnero.videocon.d2h.widget.SmartViewPager;

import java.util.HashMap;

import net.calnero.paytm.common.entity.shopping.CJRGrid;

public class ProductFragmentPagerAdapter extends FragmentPagerAdapter {

	private CJRGrid grid;
	private GridFragment.GridScrollCallback listener;
	private Context context;
	private int pageCount;
	private FragmentManager fragmentManager;

	private SmartViewPager pager;

	/**
	 * Position-to-tag map; it holds only pages that are between instantiateItem and destroyItem.
	 */
	private HashMap<Integer, String> fragmentTags;

	public ProductFragmentPagerAdapter(Context context,
			GridFragment.GridScrollCallback listener,
			FragmentManager fragmentManager, int pageCount,
			CJRGrid grid, SmartViewPager pager) {
		super(fragmentManager);
		this.pager = pager;
		this.listener = listener;
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.pageCount = pageCount;
		this.grid = grid;
		fragmentTags = new HashMap<Integer, String>();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object obj = super.instantiateItem(container, position);
		if (obj instanceof Fragment) {
			// record the fragment tag here.
			Fragment f = (Fragment) obj;
			String tag = f.getTag();
			// The tag is taken from the fragment the base class created or reattached.
			fragmentTags.put(position, tag);
		}
		return obj;
	}

	@Override
	public Fragment getItem(int position) {
		// Each page starts with no arguments; only the scroll callback is attached.
		GridFragment fragment = (GridFragment)Fragment.instantiate(
				context,
				GridFragment.class.getName(), null);
		if (listener != null) {
			fragment.setScrollCallback(listener);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (grid != null) {
			// One page per sorting key; with no grid the pager has zero pages.
			count = grid.getSortingKeys().size();
		} 
		return count;
	}

	public Fragment getFragmentAt(int position) {
		Fragment fragment = null;
		String tag = fragmentTags.get(position);
		// A page not created yet is created through instantiateItem, which also records its tag.
		// Before the grid gives the pager that page, there is none to create.
		if (tag == null && position < getCount()) {
			fragment = (Fragment)instantiateItem(pager, position);
		} else if (tag != null) {
			fragment = fragmentManager.findFragmentByTag(tag);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The tag is removed first, so getFragmentAt no longer finds a destroyed page.
		fragmentTags.remove(position);
		super.destroyItem(container, position, object);
	}

	public void setGrid(CJRGrid grid) {
		this.grid = grid;
		this.notifyDataSetChanged();
	}
}
