/*
 * Supplies a three-page pager for personal details, delivery address and saved cards, with page
 * titles kept in a fixed list whose size is the page count. When the pager asks for a page,
 * getItem either reuses a fragment the fragment manager already holds under that fragment's class
 * name, or builds a new one from a bundle of serialized user, server and catalog objects. Each
 * page fragment it returns is also stored in a field, so the three getters return null until
 * getItem has run for their position.
 */
package com.calnero.videocon.d2h.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calnero.videocon.d2h.fragment.AbstractDataFragment;
import com.calnero.videocon.d2h.fragment.AddressListFragment;
import com.calnero.videocon.d2h.fragment.ProfileFragment;
import com.calnero.videocon.d2h.fragment.SavedCardsFragment;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.CJRUserInfo;
import net.calnero.paytm.common.entity.shopping.CJRCatalog;

public class CheckoutPagerAdapter extends FragmentPagerAdapter {
	private FragmentManager fragmentManager;
	private Context context;
	/**
	 * Starts as an empty object but is replaced by the constructor argument, and it goes into the
	 * page-0 bundle only.
	 */
	private CJRUserInfo userInfo = new CJRUserInfo();
	private ProfileFragment detailsFragment;
	private AddressListFragment addressFragment;
	private SavedCardsFragment cardsFragment;

	/**
	 * Order matters: index 0, 1 and 2 must match the branches in getItem, and the list size is
	 * what getCount reports.
	 */
	private ArrayList<String> titles;

	CJRServer server;
	private CJRCatalog catalog;

	public CheckoutPagerAdapter(Context context, FragmentManager fm, CJRUserInfo userInfo, CJRServer server, CJRCatalog catalog) {
		super(fm);
		this.fragmentManager = fm;
		this.userInfo = userInfo;
		this.context = context;
		this.server = server;
		this.catalog = catalog;
		titles = new ArrayList<>();
		titles.add("Personal Details");
		titles.add("Delivery Address");
		titles.add("Saved Cards");
	}

	/**
	 * Any position other than 0 or 1 takes the saved-cards branch, so the three titles map to
	 * three fragment types. Each branch looks up an existing fragment by class-name tag before
	 * creating one, so a fragment already in the manager keeps its own arguments.
	 */
	@Override
	public Fragment getItem(int position) {
		AbstractDataFragment fragment;
		if (position == 0) {
			detailsFragment = (ProfileFragment) fragmentManager.findFragmentByTag(ProfileFragment.class.getName());
			if (detailsFragment == null) {
				Bundle extras = new Bundle();
				// Only the profile page receives the user info; the other two pages get only the
				// server and catalog.
				extras.putSerializable("extra_home_data", userInfo);
				extras.putSerializable("current_server", server);
				extras.putSerializable("current_catalog", catalog);
				detailsFragment = (ProfileFragment) Fragment.instantiate(context, ProfileFragment.class.getName(), extras);
			}
			fragment = detailsFragment;

		} else if (position == 1) {
			addressFragment = (AddressListFragment) fragmentManager.findFragmentByTag(AddressListFragment.class.getName());
			if (addressFragment == null) {
				Bundle extras = new Bundle();
				extras.putSerializable("current_server", server);
				extras.putSerializable("current_catalog", catalog);
				addressFragment = (AddressListFragment) Fragment.instantiate(context, AddressListFragment.class.getName(), extras);
				// The flag is set only on a newly created address fragment, not on one reused from
				// the manager.
				addressFragment.setFromProfile(true);
			}
			fragment = addressFragment;
		} else {
			cardsFragment = (SavedCardsFragment) fragmentManager.findFragmentByTag(SavedCardsFragment.class.getName());
			if (cardsFragment == null) {
				Bundle extras = new Bundle();
				extras.putSerializable("current_server", server);
				extras.putSerializable("current_catalog", catalog);
				cardsFragment = (SavedCardsFragment) Fragment.instantiate(context, SavedCardsFragment.class.getName(), extras);
			}
			fragment = cardsFragment;
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	/**
	 * Returns whichever address fragment getItem last produced, or null if page 1 has not been
	 * requested yet.
	 */
	public AddressListFragment getAddressFragment() {
		return addressFragment;
	}

	public ProfileFragment getDetailsFragment() {
		return detailsFragment;
	}

	public SavedCardsFragment getCardsFragment() {
		return cardsFragment;
	}
}
