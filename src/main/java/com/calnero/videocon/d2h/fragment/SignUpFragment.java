/*
 * Builds the sign-up screen on FJRAuthenticationFragment with the same grid-unit sizing, show/hide
 * toggle and linked terms text as the sign-in form, but with mobile, e-mail and password fields.
 * handleSignUpClick validates the mobile, then the e-mail, then the password. It stops at the
 * first failure with the msg_signup_error alert and otherwise passes the values to the handler set
 * in onAttach. It uses the activity and resources captured in onCreateView, so it can only run
 * after the view exists.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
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
 * Sign-up form with mobile, email and password. Valid input goes to the host through
 * handler.onSignUp.
 */
public class SignUpFragment extends FJRAuthenticationFragment {
	private LoginButton facebookLoginButton;
	private TextView showPasswordText;
	/**
	 * True while the password is masked and the toggle reads Show; each tap on the toggle flips
	 * it.
	 */
	private boolean passwordVisible = true;
	private Resources resources;
	private Activity activity;
	private EditText mobileEdit, emailEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.container = inflater.inflate(R.layout.sign_up_view, null);
		activity = getActivity();
		resources = activity.getResources();
		Button btnSignUp = (Button) this.container.findViewById(R.id.sign_up_btn);
		btnSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleSignUpClick();
				hideKeyboard() ;
			}
		});
		mobileEdit = (EditText) this.container.findViewById(R.id.edit_mob_number);
		// Mobile, e-mail and password take the first, second and third separator focus listeners
		// respectively.
		mobileEdit.setOnFocusChangeListener(this.firstSeparatorFocusListener);
		passwordField = (EditText) this.container.findViewById(R.id.edit_password);
		passwordField.setOnFocusChangeListener(this.thirdSeparatorFocusListener);
		emailEdit = (EditText) this.container.findViewById(R.id.edit_email_id);
		emailEdit.setOnFocusChangeListener(this.secondSeparatorFocusListener);
		Context context = getActivity();
		int unit = AppUtils.getGridUnit(context);
		RelativeLayout lytButton = (RelativeLayout) this.container.findViewById(R.id.sign_up_button_lyt);
		RelativeLayout lytEditBox = (RelativeLayout) this.container.findViewById(R.id.lyt_edit_box);
		lytEditBox.setPadding(unit,0,unit,0);
		// The mobile field's left pad is a quarter unit, while the code label's is a full unit;
		// with a unit of 12 they are 3 and 12.
		mobileEdit.setPadding(unit/4,unit*3,unit/2,0);
		TextView mobileCode = (TextView) this.container.findViewById(R.id.mobile_code);
		mobileCode.setPadding(unit,unit*3,unit/2,0);
		emailEdit.setPadding(unit,unit*3,unit/2,0);
		passwordField.setPadding(unit,unit*3,unit/2,0);
		btnSignUp.getLayoutParams().height = unit*5;
		btnSignUp.getLayoutParams().width = unit*27;
		lytButton.setPadding(0,unit*2,0,0);
		TextView txtTrouble = (TextView) this.container
				.findViewById(R.id.text_having_trouble);
		View lytCarePaytm = this.container
				.findViewById(R.id.lyt_care_paytm);
		lytCarePaytm.setPadding(unit,unit*2,unit,unit);

		showPasswordText = (TextView) this.container.findViewById(R.id.text_show);
		showPasswordText.setPadding(0,unit*3,unit*2,0);
		showPasswordText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApsalarTracker.trackEvent("EventClickShowPWDLoginPage",1);
				ApsalarTracker.trackEvent("ShowPassword",2);
				// The selection is saved and restored around the transformation change so the
				// cursor keeps its place.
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
		TextView txtTermsConditions = (TextView) this.container
				.findViewById(R.id.text_terms_condition);
		// Both phrases must appear verbatim, or indexOf gives -1 and setSpan rejects the range.
		// Here Terms & Conditions spans 38 to 56.
		String text = "By clicking Sign Up, you agree to our Terms & Conditions and that you have read our Privacy Policy";
		txtTermsConditions.setText(text);
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		// Two separate bold spans are needed, because one span object set on a second range would
		// be moved rather than duplicated.
		StyleSpan boldSpan1 = new StyleSpan(Typeface.BOLD);
		String terms1 = "Terms & Conditions";
		
		int start =text.indexOf(terms1);
		txtTermsConditions.setMovementMethod(LinkMovementMethod.getInstance());
		// The cast is valid only because setMovementMethod just above makes the TextView store its
		// text as a Spannable.
		Spannable spans = (Spannable) txtTermsConditions.getText();
		URLSpan spanNoUnderline = new ExpandedURLSpanNoUnderline(terms1);
		spans.setSpan(spanNoUnderline, start, start + terms1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spans.setSpan(new ForegroundColorSpan(resources.getColor(R.color.videocon_color1)), start, start
				+ terms1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
		spans1.setSpan(boldSpan1, start1, start1 + terms2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The cast truncates the fractional unit: a unit of 10 gives 25, and a unit of 7 gives 17.
		txtTermsConditions.setPadding((int)(unit*2.5),unit,unit/4,0);
		AppUtils.applyFont(context, txtTrouble, 0);
		AppUtils.applyFont(context, mobileEdit, 0);
		AppUtils.applyFont(context, emailEdit, 0);
		AppUtils.applyFont(context, passwordField, 0);
		AppUtils.applyFont(context, btnSignUp, 0);
		AppUtils.applyFont(context, showPasswordText, 0);
		setRetainInstance(true);
		// The handler can start the form with the password revealed, so the first tap on the
		// toggle masks it.
		if (handler != null && handler.isShowPasswordEnabled()) {
			showPasswordText.setText("Hide");
			passwordVisible = false;
			passwordField
					.setTransformationMethod(null);
		}

		return this.container;
	}

	public void handleSignUpClick() {
		ApsalarTracker.trackEvent("EventClickAccountLoginPage",1);
		ApsalarTracker.trackEvent("CreateAccountLogin",2);
		// With an invalid mobile, the e-mail and password are never checked.
		if (!AppUtils.isValidMobile( mobileEdit.getText().toString(), getActivity(), false)) {
			AppUtils.showAlert( activity, resources
					.getString(R.string.error), resources
					.getString(R.string.msg_signup_error));
			return;
		}

		if (!AppUtils.isValidEmail( emailEdit.getText().toString(), getActivity(), false)) {
			AppUtils.showAlert( activity, resources
					.getString(R.string.error), resources
					.getString(R.string.msg_signup_error));
			return;
		}

		String password = passwordField.getText().toString();
		if (isValidPassword( password, true)) {

			// A password of only spaces is refused even if isValidPassword accepted it.
			if (password.trim().length() == 0) {
				AppUtils.showAlert( activity, resources
						.getString(R.string.error), resources
						.getString(R.string.msg_signup_error));
			} else {
				// With no handler, a fully valid form is dropped without an alert.
				if (handler != null) {
					// The arguments go e-mail first, then mobile, then password, unlike the
					// mobile-first order used for validation.
					handler.onSignUp(emailEdit.getText()
							.toString(), mobileEdit.getText().toString(),
							password);
				}
			}
		} else {
			AppUtils.showAlert( activity,
					resources.getString(R.string.error), resources
							.getString(R.string.msg_signup_error));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that cannot take sign-up calls fails at attach time.
		if (!(activity instanceof ValidationListener)) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet IJRAuthListner");
		}
		handler = (ValidationListener) activity;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only when a login button is set, and its exceptions are printed
		// and swallowed.
		if (facebookLoginButton != null) {
			try {
				facebookLoginButton.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
