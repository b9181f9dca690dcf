/*
 * An Activity screen where the user chooses to identify by customer ID or registered mobile
 * number, types the value and proceeds to AJRRechargeActivity, closing itself. The radio choice
 * sets selectedInputLabel and the input hint, and inputWatcher shows that label above the field at
 * the first typed character and then detaches itself. The watcher is attached again on each radio
 * change or tap on the field. A remember-me value is kept in default shared preferences under
 * "customer_id" and written both when the checkbox is tapped and on proceed.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnero.videocon.d2h.AJRRechargeActivity;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;

public class FJRDTHHomeFragment extends Activity implements View.OnClickListener {
	
	private RadioGroup customerRadioGroup;
	private RadioButton customerIdRadio;
	private Button proceedButton;
	private EditText customerIdInput;
	private TextView customerIdLabel;
	private RadioButton registeredNoRadio;
	private Context context;
	private String customerId;
	private CheckBox rememberMeCheckBox;
	
	
	private String customerDetailUrl = "http://203.0.113.10:4459/MMS/venderApi?action=customerdetailbyid&parameterlist=";
	private String dthDetailsUrl = "http://203.0.113.10:4459/MMS/dthDetails?parameterlist=";
	/**
	 * Starts empty, so if no radio button has been chosen the floating label appears with no text.
	 */
	private String selectedInputLabel = "";
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.recharge_view_customer);
			// Kept for the preference helpers, which need a Context.
			context = this;
			
			customerRadioGroup = (RadioGroup)findViewById(R.id.customer_radio_button);
			customerIdRadio = (RadioButton)findViewById(R.id.customerid_radio_button);
			registeredNoRadio = (RadioButton)findViewById(R.id.registerdno_radio_button);
			customerIdLabel = (TextView)findViewById(R.id.customer_id_no_label);
			proceedButton = (Button)findViewById(R.id.proceed_btn_next);
			customerIdInput = (EditText)findViewById(R.id.customer_id_no);
			rememberMeCheckBox = (CheckBox)findViewById(R.id.checkbox_remember_me);
			
			
			proceedButton.setOnClickListener(this);
			
			customerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					
					if (checkedId == R.id.customerid_radio_button) {
						selectedInputLabel ="Customer ID";
						customerIdInput.setText("");
						customerIdInput.setHint(selectedInputLabel);
						customerIdLabel.setVisibility(View.GONE);
						
					} else if (checkedId == R.id.registerdno_radio_button) {
						selectedInputLabel ="Registered Mobile No.";
						customerIdInput.setText("");
						customerIdInput.setHint(selectedInputLabel);
						customerIdLabel.setVisibility(View.GONE);
					}
					// Removing before adding keeps a single registration across repeated radio
					// changes and re-arms the watcher after it removed itself.
					customerIdInput.removeTextChangedListener(inputWatcher);
					customerIdInput.addTextChangedListener(inputWatcher);
				}
			});
			
			customerIdInput.addTextChangedListener(inputWatcher);
			customerIdInput.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					customerIdInput.addTextChangedListener(inputWatcher);
				}
			});
			
			// Saving on each tap means unchecking clears the stored ID at once, while checking
			// stores whatever text is in the field at that moment.
			rememberMeCheckBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (rememberMeCheckBox.isChecked()) {
						savePreference("customer_id",customerIdInput.getText().toString());
					}else{
						savePreference("customer_id","");
					}
				}
			});
			
			// loadPreference returns "" for a missing key. The box is pre-checked only when a
			// saved ID exists and the user is logged in, and the saved ID is then written back into
			// the input.
			customerId = loadPreference("customer_id");
			Log.i("devuser", "mCustomerId value form prefrence "+customerId);
			if(!TextUtils.isEmpty(customerId) && AppUtils.isLoggedIn(context)){
				rememberMeCheckBox.setChecked(true);
				customerIdInput.setText(customerId);
			}
			
			
		}
		
		protected TextWatcher inputWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				Log.d("devuser ", "afterTextChanged s.length() " );
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.d("devuser ", "beforeTextChanged s.length() " );
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("devuser ", "onTextChanged s.length() "+s.length() );
				// Show the floating label once the first character is typed
				if(TextUtils.isEmpty(s)) {
					return;
				} else if(s.length() == 1) {
					customerIdLabel.setVisibility(View.VISIBLE);
					customerIdLabel.setText(selectedInputLabel);
					customerIdInput.removeTextChangedListener(inputWatcher);
				}
			}
		};
		

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.proceed_btn_next:
				
				// Saved again here so the stored ID matches the final text rather than the text
				// present when the box was checked.
				if (rememberMeCheckBox.isChecked()) {
					savePreference("customer_id",customerIdInput.getText().toString());
				}else{
					savePreference("customer_id","");
				}
				
				openRechargeScreen();
				break;
			default:
				break;
			}
			
		}
		
	
		protected void openRechargeScreen(){
			Intent intent = new Intent(getApplication(),AJRRechargeActivity.class);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so back from the recharge screen
			// does not return here.
			finish();
		}
		
		private String loadPreference(String key) {
			SharedPreferences setting = null;
			setting = PreferenceManager.getDefaultSharedPreferences(context);
			// A missing key yields "", which onCreate treats as no saved ID.
			return setting.getString(key, "");	
		}
		
		private void savePreference(String key , String value) {
			SharedPreferences setting = null;
			setting = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = setting.edit();
			editor.putString(key,value);
			// commit writes synchronously on the calling thread; its success result is not
			// checked.
			editor.commit();
		}
}
