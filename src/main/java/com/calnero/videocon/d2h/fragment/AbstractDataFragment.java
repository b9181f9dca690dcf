/*
 * A base fragment on top of BaseDataFragment that gives empty bodies for the item-select,
 * edit-click and data-loaded callbacks, so subclasses override only the ones they need.
 * onCreateView passes straight to the superclass.
 */
package com.calnero.videocon.d2h.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnero.videocon.d2h.home.BaseDataFragment;

import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.IJRDataModel;

public abstract class AbstractDataFragment extends BaseDataFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);

	}

	@Override
	public void onItemSelected(CJRItem item) {
		
	}

	@Override
	public void onEditViewClick(View v) {
		
	}

	@Override
	public void onDataLoaded(IJRDataModel model, String header) {

		
	}

	/**
	 * Callback interfaces that other code implements. This class never calls them itself.
	 */
	public interface DataReceivedListener {
		void onDataReceived(IJRDataModel model);
	}

	public interface FragmentReadyListener {
		void onFragmentReady(AbstractDataFragment fragment);
	}
}
