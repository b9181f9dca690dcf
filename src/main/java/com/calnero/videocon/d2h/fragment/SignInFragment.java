/*
 * Builds the sign-in screen on FJRAuthenticationFragment, using its passwordField, container,
 * handler, focus listeners, isValidPassword and hideKeyboard. onCreateView sizes views from the
 * AppUtils grid unit, turns two phrases of the terms text into styled link spans, and pre-fills
 * the username from the arguments. The sign-in button runs signIn and then hides the keyboard.
 * onAttach must run first because it supplies the handler that onCreateView and signIn consult,
 * and signIn also needs the activity and resources captured in onCreateView.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.widget.LoginButton;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.ValidationListener;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;

/**
 * Sign-in form with username, password, a show/hide toggle and linked terms text. Valid input goes
 * to the host through handler.onSignIn.
 */
public class SignInFragment extends FJRAuthenticationFragment {
	private Activity activity;
	private Resources resources;
	private TextView showPasswordText;
	private LoginButton facebookLoginButton;
	/**
	 * True while the password is masked and the toggle reads Show. The toggle handler flips it
	 * together with the transformation method and the label.
	 */
	private boolean passwordVisible = true;
	private EditText usernameEdit;
	private Button signInButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.container = inflater.inflate(R.layout.sign_in_view, null);
		activity = getActivity();
		resources = activity.getResources();
		usernameEdit = (EditText) this.container.findViewById(R.id.edit_username);
		usernameEdit.setOnFocusChangeListener(this.firstSeparatorFocusListener);
		passwordField = (EditText) this.container.findViewById(R.id.edit_password);
		passwordField.setOnFocusChangeListener(this.secondSeparatorFocusListener);
		signInButton = (Button) this.container.findViewById(R.id.sign_in_btn);
		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
				hideKeyboard();
			}
		});
		RelativeLayout lytButton = (RelativeLayout) this.container.findViewById(R.id.sign_in_button_lyt);
		Context context = getActivity();
		// Sizes scale with the grid unit: with a unit of 10, the button is 270 wide and 50 high
		// and sits 20 below the fields.
		int unit = AppUtils.getGridUnit(context);
		lytButton.setPadding(0, unit*2, 0, 0);
		signInButton.getLayoutParams().height = unit*5;
		signInButton.getLayoutParams().width = unit*27;
		RelativeLayout lytAllView = (RelativeLayout) this.container.findViewById(R.id.all_view);
		lytAllView.setPadding(unit, 0, unit, 0);
		usernameEdit.setPadding(unit, unit*3, unit/2, 0);
		passwordField.setPadding(unit, unit*3, unit/2, 0);
		showPasswordText = (TextView) this.container.findViewById(R.id.text_show);
		showPasswordText.setPadding(0, unit*3, unit*2, 0);
		showPasswordText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApsalarTracker.trackEvent("EventClickShowPWDLoginPage",1);
				ApsalarTracker.trackEvent("ShowPassword",2);
				// The selection is read before the transformation changes and restored afterwards,
				// so the cursor stays where the user left it.
				int selectionEnd = passwordField.getSelectionEnd();
				int selectionStart = passwordField.getSelectionStart();
				if (passwordVisible) {
					passwordField
							.setTransformationMethod(null);
					showPasswordText.setText("Hide");
					passwordVisible = false;
				} else {
					passwordField
							.setTransformationMethod(new PasswordTransformationMethod());
					showPasswordText.setText("Show");
					passwordVisible = true;
				}
				passwordField.setSelection(selectionStart, selectionEnd);

			}
		});
		TextView txtTrouble = (TextView) this.container
				.findViewById(R.id.text_having_trouble);
		TextView txtTermsConditions = (TextView) this.container
				.findViewById(R.id.text_terms_condition);
		// Both phrases used below must appear verbatim in this text. For a missing phrase, indexOf
		// returns -1 and setSpan rejects the negative range. Here Terms & Conditions starts at 32
		// and its spans end at 50.
		String text = "By Logging in, you agree to our Terms & Conditions and that you have read our Privacy Policy";
		txtTermsConditions.setText(text);
		RelativeLayout lytButtonForeground = (RelativeLayout) this.container.findViewById(R.id.foreground);
		lytButtonForeground.getLayoutParams().height = unit*5;
		lytButtonForeground.getLayoutParams().width = unit*27;
		TextView buttonText = (TextView) this.container.findViewById(R.id.button_text);
		AppUtils.applyFont(context, buttonText, 0);
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		String terms1 = "Terms & Conditions";
		int start = text.indexOf(terms1);
		txtTermsConditions.setMovementMethod(LinkMovementMethod.getInstance());
		// The cast holds because setMovementMethod above makes the TextView keep its text as a
		// Spannable. Reversing these two steps would throw ClassCastException.
		Spannable spans = (Spannable) txtTermsConditions.getText();
		URLSpan spanNoUnderline = new ExpandedURLSpanNoUnderline(terms1);
		spans.setSpan(spanNoUnderline, start, start + terms1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spans.setSpan(new ForegroundColorSpan(resources.getColor(R.color.videocon_color1)), start, start
				+ terms1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Each range needs its own StyleSpan instance, because setting an already attached span
		// again moves it instead of adding a copy. That is why the second phrase uses boldSpan1.
		spans.setSpan(boldSpan, start, start + terms1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		String terms2 = "Privacy Policy";
		int start1 = text.indexOf(terms2);
		txtTermsConditions.setMovementMethod(LinkMovementMethod.getInstance());
		Spannable spans1 = (Spannable) txtTermsConditions.getText();
		URLSpan spanNoUnderlinePrivacyPolicy = new ExpandedURLSpanNoUnderline(
				terms2);
		spans1.setSpan(spanNoUnderlinePrivacyPolicy, start1, start1
				+ terms2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spans1.setSpan(new ForegroundColorSpan(resources.getColor(R.color.videocon_color1)), start1, start1
				+ terms2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		StyleSpan boldSpan1 = new StyleSpan(Typeface.BOLD);
		spans1.setSpan(boldSpan1, start1, start1 + terms2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtTermsConditions.setPadding(unit*2, unit, unit/4, 0);
		AppUtils.applyFont(context, txtTrouble, 0);
		AppUtils.applyFont(context, usernameEdit, 0);
		AppUtils.applyFont(context, passwordField, 0);
		AppUtils.applyFont(context, signInButton, 0);
		AppUtils.applyFont(context, showPasswordText, 0);
		TextView textForgotPassword = (TextView) this.container.findViewById(R.id.text_forgot_password);
		AppUtils.applyFont(context, textForgotPassword, 0);
		textForgotPassword.setPadding(0, unit, unit*2, 0);
		
		// A value that is empty, or the text null in any letter case such as NULL, leaves the
		// field blank.
		if(getArguments()!= null && getArguments().containsKey("username")){
			String userName = getArguments().getString("username");
			if(!TextUtils.isEmpty(userName) && !userName.equalsIgnoreCase("null") ){
				usernameEdit.setText(userName);
			}
		}
		setRetainInstance(true);
		
		// When the handler asks for it, the form starts with the password revealed, so the first
		// tap on the toggle masks it.
		if (handler != null && handler.isShowPasswordEnabled()) {
			showPasswordText.setText("Hide");
			passwordVisible = false;
			passwordField
					.setTransformationMethod(null);
		}
		return this.container;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Rejects a host that cannot take sign-in calls at attach time, before any click can need
		// the handler.
		if (!(activity instanceof ValidationListener)) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet IJRAuthListner");
		}
		handler = (ValidationListener) activity;

	}

	/**
	 * Every rejection shows the same msg_sign_in_error alert and stops. Only a fully valid pair
	 * reaches handler.onSignIn.
	 */
	public void signIn() {
		ApsalarTracker.trackEvent("EventClickSigninLoginPage",1);
		ApsalarTracker.trackEvent("SignIn",2);
		String userId = usernameEdit.getText().toString();
		// The alert is shown only while the fragment is still attached to an activity.
		if(TextUtils.isEmpty(userId)){
			if( getActivity() != null){
				AppUtils.showAlert( activity,resources.getString(R.string.error), resources.getString(R.string.msg_sign_in_error));
			}
		}else{
			// numeric ids are checked as mobile numbers, anything else as e-mail
			if(userId.matches("[\\d.]+")){
				// An id of only digits and dots, such as 9876543210, takes the mobile check.
				// Anything containing another character, such as an @, takes the e-mail check.
				if(!AppUtils.isValidMobile( userId , getActivity(), false)){
					AppUtils.showAlert( activity,resources.getString(R.string.error), resources.getString(R.string.msg_sign_in_error));
					return;
				}
			}else{
				if(!AppUtils.isValidEmail( userId , getActivity(), false)){
					AppUtils.showAlert( activity,resources.getString(R.string.error), resources.getString(R.string.msg_sign_in_error));
					return;
				}
			}
			String password = passwordField.getText().toString();
			if (isValidPassword( password, false)) {

				// With no handler, a valid pair is dropped without an alert.
				if (handler != null) {
					// A whitespace-only password, such as three spaces, is refused here even if
					// isValidPassword accepted it.
					if (password.trim().length() == 0) {
						AppUtils.showAlert( activity,
								resources.getString(R.string.error), resources
										.getString(R.string.msg_sign_in_error));
					} else {
						Log.d(SignInFragment.class.getName(),
								"iside getAuthCode call");
						handler.onSignIn(userId, password);
					}
				}
			} else {
				AppUtils.showAlert( activity,
						resources.getString(R.string.error), resources
								.getString(R.string.msg_sign_in_error));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach the login button only when one is set. Any exception it throws is printed
		// and swallowed, so result delivery cannot crash the fragment.
		if (facebookLoginButton != null) {
			try {
				facebookLoginButton.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

}
