/*
 * Shows a single-choice list of saved addresses and reports the picked one to the host activity.
 * onAttach wires the host in as listener and reads the server and catalog from the arguments.
 * onCreateView builds the list, with an add-new footer only on the profile and delivery-address
 * screens. Once the view exists the host gets onFragmentReady and then pushes addresses through
 * setData, which checks and clicks the first row so the host receives a default address. Editing
 * and adding both go through openAddressForm.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.AJRAddNewAddress;
import com.calnero.videocon.d2h.AJRProfileActivity;
import com.calnero.videocon.d2h.AJRShoppingCart;
import com.calnero.videocon.d2h.AddressListener;
import com.calnero.videocon.d2h.DeliveryAddressActivity;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.adapter.AddressAdapter;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.ExpandableHeightListView;

import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRAddress;
import net.calnero.paytm.common.entity.shopping.CJRAddressList;
import net.calnero.paytm.common.entity.shopping.CJRCatalog;

public class AddressListFragment extends AbstractDataFragment implements
		View.OnClickListener, AddressAdapter.AddressActionListener {

	private ListView addressList;

	private DataReceivedListener clickListener;

	private AddressAdapter addressAdapter;

	/**
	 * Starts as an empty list, so showAddFormIfEmpty and setData have a list to test before any
	 * data arrives.
	 */
	private CJRAddressList addresses = new CJRAddressList();
	private FragmentReadyListener viewListener;

	private TextView selectText;

	private RelativeLayout selectLayout;
	private boolean isBusy = false;

	private Resources resources;

	private AddressListener addressHost;

	private AddressSelectionListener selectListener;

	/**
	 * Set through setFromProfile; when true, openAddressForm passes the save-delivery-address
	 * label to the form.
	 */
	private boolean fromProfile = false;

	public void setSelectListener(AddressSelectionListener selectListener) {
		this.selectListener = selectListener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// AddressListener is optional, but the three casts below are unchecked, so the host must
		// implement DataReceivedListener, FragmentReadyListener and AddressSelectionListener.
		if (activity instanceof AddressListener)
			addressHost = (AddressListener) activity;

		setClickListener((DataReceivedListener) activity);
		setViewListener((FragmentReadyListener) activity);
		setSelectListener((AddressSelectionListener) activity);

		// The arguments must be present; the server and catalog are only passed on to the address
		// form in openAddressForm.
		server2 = (CJRServer) getArguments().getSerializable("current_server");

		catalog2 = (CJRCatalog) getArguments().getSerializable(
				"current_catalog");
	}

	CJRServer server2;
	private CJRCatalog catalog2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.lyt_fragment_address, null);

		final int gridUnit = AppUtils.getGridUnit(getActivity());

		final int buffer = AppUtils.getGridUnit(getActivity());

		resources = getActivity().getResources();

		addressList = (ListView) view.findViewById(R.id.list_view_address);
		// The cart shows the list inside its ScrollView, so there it takes the height of all rows.
		((ExpandableHeightListView) addressList).setExpanded(getActivity() instanceof AJRShoppingCart);
		selectLayout = (RelativeLayout) view
				.findViewById(R.id.lyt_text_select_address);

		selectText = (TextView) view.findViewById(R.id.text_select_address);

		// Paddings are fractions of the grid unit; with a unit of 16 the layout gets 8 above and
		// below, and the text gets 4 on the left and 8 on the right.
		selectLayout.setPadding(0, gridUnit / 2, 0, gridUnit / 2);

		selectText.setPadding(gridUnit / 4, 0, gridUnit / 2, 0);

		AppUtils
				.applyFont(getActivity(), selectText, 0);

		if (getActivity() instanceof AJRProfileActivity) {
			selectText.setText(resources.getString(R.string.saved_addresses));
		}

		addressList.setItemsCanFocus(false);
		// Single choice keeps one checked row, which setData and selectAddress set before they
		// simulate a click.
		addressList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		if ((getActivity() instanceof AJRProfileActivity)
				|| (getActivity() instanceof DeliveryAddressActivity)) {
			View footerView = getActivity().getLayoutInflater().inflate(
					R.layout.layout_address_list_footer, null);
			// The footer is added before setAdapter, as older platform versions require, and it
			// sits after the rows, so row positions still match indexes in addresses.
			addressList.addFooterView(footerView);
			((LinearLayout) (footerView.findViewById(R.id.lyt_add_new_address_bottom)))
					.setOnClickListener(this);

		}

		addressAdapter = new AddressAdapter(getActivity(), addresses, this);
		addressList.setAdapter(addressAdapter);
		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 0) {
					CJRAddress address = (CJRAddress) addressList
							.getItemAtPosition(position);
					notifyClickListener(address);
				}

			}
		});

		// The instance is kept across configuration changes, so addresses and the listeners
		// survive a rotation.
		setRetainInstance(true);
		return view;
	}

	/**
	 * The form's result goes to the host activity under request code 7, not to this fragment.
	 * isUpdate and update tell the form whether it is editing an existing address.
	 */
	public void openAddressForm(boolean isUpdate, CJRAddress update) {
		Intent intent = new Intent(getActivity(), AJRAddNewAddress.class);
		intent.putExtra("edit address", isUpdate);
		intent.putExtra("address to update", update);

		if (fromProfile)
			intent.putExtra("text", resources.getString(
					R.string.save_delivery_address).toString());

		if (getActivity() instanceof DeliveryAddressActivity) {
			intent.putExtra("text", resources.getString(
					R.string.save_delivery_address).toString());
		}

		intent.putExtra("current_server", server2);

		intent.putExtra("current_catalog", catalog2);

		getActivity().startActivityForResult(intent, 7);
	}

	public void clearSelection() {
		addressList.clearChoices();
	}

	private void notifyClickListener(CJRAddress address) {

		if (clickListener != null) {
			clickListener.onDataReceived(address);
		}
	}

	protected void setClickListener(DataReceivedListener clickListener) {
		this.clickListener = clickListener;
	}

	protected void setViewListener(FragmentReadyListener viewListener) {
		this.viewListener = viewListener;
	}

	/**
	 * The data is replaced only once the adapter exists, which is after onCreateView. The first
	 * address is then checked and clicked. The click runs the item listener, and onDataReceived is
	 * called directly below only when no item listener ran.
	 */
	public void setData(IJRDataModel datamodel) {

		if (addressAdapter != null) {

			// The model must be a CJRAddressList, or the cast throws.
			addresses = (CJRAddressList) datamodel;
			if (addresses.size() > 0
					&& getActivity() instanceof AJRProfileActivity) {

				selectLayout.setVisibility(View.GONE);

			} else {

				selectLayout.setVisibility(View.GONE);
			}

			addressAdapter.setAddresses(addresses);

		}

		try {
			// Before onCreateView, addresses is still the initial empty list, so nothing is
			// checked.
			if (addresses.size() >= 1) {
				addressList.setItemChecked(0, true);
				// performItemClick returns true only when an item click listener ran; onCreateView
				// sets one, so the fallback below covers a list without it.
				boolean clicked = addressList.performItemClick(addressList, 0,
						addressList.getItemIdAtPosition(0));

				if (!clicked && clickListener != null) {
					CJRAddress address = (CJRAddress) addressList
							.getItemAtPosition(0);
					clickListener.onDataReceived(address);
				}
				addressList.smoothScrollToPosition(0);
			}
		} catch (IndexOutOfBoundsException e) {

		} catch (NullPointerException e) {
		} catch (Exception ex) {
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (viewListener != null) {
			viewListener.onFragmentReady(this);
		}
	}

	@Override
	public void onAddressUpdate(CJRAddress update) {
		openAddressForm(true, update);
	}

	@Override
	public void onAddressDelete(CJRAddress address) {
		// A delete only reports the address with isToDelete set to true; removing it and
		// refreshing the list is left to the host.
		selectListener.onAddressSelected(address, true);
	}

	public void resetAdapter() {
		addressAdapter.setRadioVisible(false);
	}

	public void setFromProfile(boolean fromProfile) {
		this.fromProfile = fromProfile;
	}

	public void selectAddress(CJRAddress address) {
		if (addresses.contains(address)) {
			try {
				// Matching uses CJRAddress.equals; the index is also the list position because the
				// footer comes after all rows.
				int position = addresses.indexOf(address);
				addressList.setItemChecked(position, true);
				addressList.performItemClick(addressList, position,
						addressList.getItemIdAtPosition(position));
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	public void showAddFormIfEmpty() {
		// With no saved addresses, this opens the form in add mode with no address.
		if (addresses == null || addresses.size() == 0) {
			openAddressForm(false, null);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.lyt_add_new_address_bottom:
			openAddressForm(false, null);
			break;
		default:
			break;
		}
	}

	public interface AddressSelectionListener {
		/**
		 * isToDelete tells the host whether the address is to be removed or picked;
		 * onAddressDelete is the caller here that passes true.
		 */
		public void onAddressSelected(CJRAddress address, boolean isToDelete);
	}

	@Override
	public void refreshContent() {
	}

}
