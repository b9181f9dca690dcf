/*
 * Collects a delivery address in a form fragment, pre-fills it and hands the finished address to
 * the hosting activity, which must implement IJRAddNewAddress. onAttach stores the host as
 * listener, onCreateView inflates and wires the views through initViews, and onActivityCreated
 * then calls listener.populateFragment() once every view exists. readArguments and the other
 * public methods touch views, so they only work after onCreateView. readArguments also installs a
 * pincode watcher that reports each six-character entry to the host. Tapping proceed builds a new
 * CJRAddress from the current field text and passes it to listener.onAddressSelected.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.calnero.videocon.d2h.IJRAddNewAddress;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.AutoCompleteField;
import com.calnero.videocon.d2h.widget.CustomEditText;

import net.calnero.paytm.common.data.StateData;
import net.calnero.paytm.common.entity.CJRPincode;
import net.calnero.paytm.common.entity.shopping.CJRAddress;

public class FJRAddNewAddress extends Fragment implements View.OnClickListener {
	private CustomEditText nameInput, pinInput, cityInput, address1Input,
			address2Input;
	private EditText mobileInput;
	private CheckBox saveAddressCheckBox;
	private Button proceedButton;
	private View mobileUnderline;
	private RelativeLayout mobileLayout;
	private AutoCompleteField stateField;
	/**
	 * Host activity set in onAttach; every callback (populateFragment, onError, onAddressSelected)
	 * goes through it, so it is usable only after attach.
	 */
	private IJRAddNewAddress listener;
	private int gridUnit;
	private Resources resources;

	/**
	 * Set only by readArguments from the "edit address" key; when true, fillFields copies
	 * addressToUpdate into the inputs, so that address must be supplied as well.
	 */
	private boolean editMode;
	/**
	 * An address passed in the arguments, so that fields of this fragment can
	 * be pre-filled with that address
	 */
	private CJRAddress addressToUpdate;
	private ScrollView scrollView;

	@Override
	public void onAttach(Activity activity) {
		// Attach fails at once with a ClassCastException naming the activity, rather than at the
		// first callback.
		if (activity instanceof IJRAddNewAddress) {
			listener = (IJRAddNewAddress) activity;
		} else {
			throw new ClassCastException(activity.toString()
					+ " must implement IJRAddNewAddress");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With a null root the framework attaches the returned view itself; the XML root's layout
		// params are not resolved against container.
		View view = inflater.inflate(R.layout.fragment_add_new_address, null);
		initViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listener.populateFragment();
	}

	/**
	 * Private methods ---------------------------------------------------------
	 */

	private void initViews(View view) {
		// Cached for the proceed button label set at the end of initViews.
		resources = getActivity().getResources();

		nameInput = (CustomEditText) view.findViewById(R.id.edit_txt_name);
		address1Input = (CustomEditText) view
				.findViewById(R.id.edit_txt_address_1);
		address2Input = (CustomEditText) view
				.findViewById(R.id.edit_txt_address_2);
		cityInput = (CustomEditText) view.findViewById(R.id.edit_txt_city);
		stateField = (AutoCompleteField) view.findViewById(R.id.state);
		// State suggestions come from StateData.STATES, each shown with the platform's
		// simple_spinner_item row layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_spinner_item,
				StateData.STATES);
		stateField.setAdapter(adapter);
		pinInput = (CustomEditText) view.findViewById(R.id.edit_txt_pin);
		mobileLayout = (RelativeLayout) view
				.findViewById(R.id.lyt_mobile_number);
		mobileInput = (EditText) view.findViewById(R.id.edit_txt_mobile_number);
		saveAddressCheckBox = (CheckBox) view
				.findViewById(R.id.check_box_save_address);
		proceedButton = (Button) view.findViewById(R.id.btn_proceed);
		gridUnit = AppUtils.getGridUnit(getActivity());

		// Button height is fixed at two grid units before layout, e.g. a grid unit of 48 px gives
		// a 96 px button.
		proceedButton.getLayoutParams().height = gridUnit * 2;
		proceedButton.setOnClickListener(this);

		scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
		mobileUnderline = view.findViewById(R.id.mobile_underline);

		mobileInput.setFocusable(true);
		// Swaps the underline drawable as the mobile field gains or loses focus, giving it a
		// separate focus highlight.
		mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mobileUnderline
							.setBackgroundResource(R.drawable.edit_view_divider_selected);
				} else {
					mobileUnderline
							.setBackgroundResource(R.drawable.edit_view_divider);
					mobileUnderline.invalidate();
				}
			}
		});

		AppUtils.applyFont(getActivity(), proceedButton, 0);
		applyPadding();

		// Lets fill the name
		String name = "";
		String facebookFirstName = AppUtils.getFirstName(getActivity());
		String facebookLastName = AppUtils.getLastName(getActivity());

		// First and last name are joined with a space: first "X" and last "Y" gives "X Y"; first
		// null and last "Y" gives " Y", which passes the trim check and is set with its leading
		// space; both null gives "" and the field is left untouched.
		if (facebookFirstName != null) {
			name += facebookFirstName;
		}
		if (facebookLastName != null) {
			name += " " + facebookLastName;
		}
		if (name.trim().length() > 0) {
			nameInput.setText(name);
		}

		// editMode only becomes true through readArguments, so this branch fills fields only when
		// the view is rebuilt after arguments were read; it then overwrites the name just filled.
		if (editMode) {
			fillFields();
		}

		// Runs after fillFields, so a stored mobile number replaces the edited address's mobile
		// when both exist.
		String mobile = AppUtils.getMobile(getActivity());
		if (mobile != null) {
			mobileInput.setText(mobile);
		}

		// Default label; readArguments replaces it when the bundle has a "text" entry.
		proceedButton.setText(resources
				.getString(R.string.delivery_to_this_address));

	}

	/**
	 * Needs every view found in initViews. With a grid unit of 48 px the scroll view gets 24 px on
	 * each side, each input row 48 px of top padding and the button a 72 px top margin; the cast
	 * requires the button's parent to be a LinearLayout.
	 */
	private void applyPadding() {
		int gridUnit = AppUtils.getGridUnit(getActivity());
		int gridUnitBy32 = AppUtils.getGridUnit(getActivity());

		scrollView.setPadding(gridUnit / 2, gridUnit / 2, gridUnit / 2,
				gridUnit / 2);

		int topSpacing = gridUnitBy32;
		nameInput.setPadding(0, topSpacing, 0, 0);
		address1Input.setPadding(0, topSpacing, 0, 0);
		address2Input.setPadding(0, topSpacing, 0, 0);
		cityInput.setPadding(0, topSpacing, 0, 0);
		stateField.setPadding(0, topSpacing, 0, 0);
		pinInput.setPadding(0, topSpacing, 0, 0);
		mobileLayout.setPadding(0, topSpacing, 0, 0);

		((LinearLayout.LayoutParams) proceedButton.getLayoutParams())
				.setMargins(0, (int) (gridUnitBy32 * 1.5), 0, 0);
	}

	/**
	 * Public methods ---------------------------------------------------------
	 */

	/**
	 * Fills the state and city fields from the given pincode details
	 * 
	 * @param pincodeObj
	 */
	public void applyPincode(CJRPincode pincodeObj) {

		String addressCity = null;
		String addressState = null;

		// Only non-null state and city overwrite their fields, so a partial pincode result leaves
		// the other field as typed; pincodeObj itself must be non-null.
		addressState = pincodeObj.getState();
		addressCity = pincodeObj.getCity();
		pincodeObj.getPincode();

		if (addressState != null) {
			stateField.setText(addressState);
		}

		if (addressCity != null) {
			cityInput.setText(addressCity);
		}

	}

	/**
	 * Requires a non-null bundle and built views, because it writes to proceedButton and pinInput.
	 * Keys are matched as literal strings.
	 */
	public void readArguments(Bundle args) {

		// Has this fragment been invoked for editing a specific address?
		if (args.containsKey("edit address")) {
			editMode = args.getBoolean("edit address");
		}

		if (args.containsKey("address to update")) {
			addressToUpdate = (CJRAddress) args
					.getSerializable("address to update");
		}

		if (args.containsKey("text")) {
			proceedButton.setText(args.getString("text"));
		}

		// Edit mode dereferences addressToUpdate, so "address to update" must be in this bundle or
		// have been read earlier.
		if (editMode) {
			fillFields();
		}

		pinInput.setTextChangeListener(new CustomEditText.OnEditActionListener() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A complete 6-digit pincode has been entered
				if (s != null && s.length() == 6) {
					listener.onError(s.toString());
				}
			}
		});
	}

	/**
	 * Overwrites all seven inputs, including any pre-filled name and mobile; addressToUpdate must
	 * be non-null.
	 */
	private void fillFields() {
		nameInput.setText(addressToUpdate.getName());
		address1Input.setText(addressToUpdate.getAddress1());
		address2Input.setText(addressToUpdate.getAddress2());
		cityInput.setText(addressToUpdate.getCity());
		stateField.setText(addressToUpdate.getState());
		pinInput.setText(addressToUpdate.getPin());
		mobileInput.setText(addressToUpdate.getMobile());
	}

	/**
	 * Listeners ---------------------------------------------------------
	 */

	@Override
	public void onClick(View v) {
		// Prepare the CJRAddress Object from filled fields
		CJRAddress addressObj = new CJRAddress();
		// Text is taken raw, with no trimming or validation, so empty fields become empty strings;
		// a new object is built on each tap rather than changing addressToUpdate.
		addressObj.setName(nameInput.getText().toString());
		addressObj.setAddress1(address1Input.getText().toString());
		addressObj.setAddress2(address2Input.getText().toString());
		addressObj.setCity(cityInput.getText().toString());
		addressObj.setState(stateField.getText().toString());
		addressObj.setPin(pinInput.getText().toString());
		addressObj.setMobile(mobileInput.getText().toString());

		listener.onAddressSelected(addressObj);

	}

	public void setProceedEnabled(boolean enabled) {
		// Lets the host block submission, for example while the entered data is being checked.
		proceedButton.setEnabled(enabled);
	}

	public void focusNameField() {
		nameInput.requestFocus();
		// Focus is requested first so the implicit keyboard request targets the name field; it
		// needs an attached activity.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
	}

}
