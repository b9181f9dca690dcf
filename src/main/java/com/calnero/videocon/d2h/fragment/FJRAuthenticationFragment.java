/*
 * Base fragment holding shared helpers for password screens: a password rule check, keyboard
 * hiding, a show/hide-password toggle listener, three focus listeners that color separators sep_1
 * to sep_3, and a link span that routes clicks to a handler. Subclasses assign passwordField,
 * container and handler. The listeners read these fields when each event fires, so a null
 * container or handler makes them do nothing.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.ValidationListener;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.ApsalarTracker;

public class FJRAuthenticationFragment extends Fragment {
	
	protected EditText passwordField;
	protected View container;
	protected ValidationListener handler;
	

	
	/**
	 * Null or empty always fails; with the length check "abc" fails and "abcd" passes, and without
	 * it any non-empty string passes.
	 */
	protected boolean isValidPassword(String password, boolean useMinLengthCheck) {
		return (!TextUtils.isEmpty(password) && (!useMinLengthCheck || password.length() >= 4));
	}
	
	protected void hideKeyboard() {
		// A detached fragment (null activity) or a null passwordField throws here, and the catch
		// turns that into a silent no-op.
		try {
	        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
		} catch(Exception e) {
			// Do nothing
		}
	}
	
	protected CompoundButton.OnCheckedChangeListener passwordToggleListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean checked) {
			
			String eventName	=	"Event";
			
			// Both events are sent on every toggle, whether the password is being shown or hidden.
			ApsalarTracker.trackEvent(eventName + "ClickShowPWDLoginPage", 1);
	        ApsalarTracker.trackEvent("ShowPassword", 2);
			
			// The selection is saved before the transformation changes, so the caret is put back
			// where it was once the text is redrawn.
			int end = passwordField.getSelectionEnd();
			int start = passwordField.getSelectionStart();
			
		    if(checked) {
		    	// A null transformation method displays the characters as typed.
		    	passwordField.setTransformationMethod(null);
		    } else {
		        passwordField.setTransformationMethod(new PasswordTransformationMethod());
		    }
		    passwordField.setSelection(start, end);
		}
    };
    
    
	/**
	 * Each listener looks its separator up in container at every focus change instead of caching
	 * the view.
	 */
	protected View.OnFocusChangeListener firstSeparatorFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(container != null) {
				View imageview = container.findViewById(R.id.sep_1);
				if(imageview != null) {
					if(hasFocus) {
						imageview.setBackgroundResource(R.drawable.edit_view_divider_selected);
					} else {
						imageview.setBackgroundResource(R.drawable.edit_view_divider);
					}
				}
			}
		}
	};

	protected View.OnFocusChangeListener secondSeparatorFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(container != null) {
				View imageview = container.findViewById(R.id.sep_2);
				if(imageview != null) {
					if(hasFocus) {
						imageview.setBackgroundResource(R.drawable.edit_view_divider_selected);
					} else {
						imageview.setBackgroundResource(R.drawable.edit_view_divider);
					}
				}
			}
		}
	};

	protected View.OnFocusChangeListener thirdSeparatorFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(container != null) {
				View imageview = container.findViewById(R.id.sep_3);
				if(imageview != null) {
					if(hasFocus) {
						imageview.setBackgroundResource(R.drawable.edit_view_divider_selected);
					} else {
						imageview.setBackgroundResource(R.drawable.edit_view_divider);
					}
				}
			}
		}
	};
	
	/**
	 * Link span drawn without an underline; its stored URL is treated as a link label, not a web
	 * address.
	 */
	protected class ExpandedURLSpanNoUnderline extends URLSpan {

        public ExpandedURLSpanNoUnderline(String url) {
            super(url);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            String clickedText = this.getURL();
            if (TextUtils.isEmpty(clickedText)) {
                return;
            } else {
            	String url;
	            // Only "Terms & Conditions" (ignoring case) maps to the terms URL; any other
	            // non-empty label opens the privacy policy URL.
	            if(clickedText.equalsIgnoreCase("Terms & Conditions")) {
	                url = ServerConfig.getInstance().getTermsAndConditionsUrl();
	            } else {
	                url = ServerConfig.getInstance().getPrivacyPolicyUrl();
	            }
	            // Without a handler the click is dropped.
	            if (handler != null) {
	                handler.openWebPage(clickedText, url);
	            }
            }
        }
    }
}
