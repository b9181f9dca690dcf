/*
 * Shows a dialog that asks the user to re-enter the password for a social-login account, with the
 * account's user name in bold inside the description. A Show/Hide toggle switches the field
 * between masked and plain text. The verify button sends any non-blank entry to the
 * ConfirmPasswordListener. The forgot-password link is passed on to that same listener. The
 * confirm listener is read at click time, so it may be set before or after the dialog is shown.
 */
package com.calnero.videocon.d2h;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.utils.AppUtils;

import net.calnero.paytm.common.entity.CJRSocialAuth;

public class PasswordConfirmDialog extends Dialog
{

    private EditText passwordField;

    /**
     * True means the field is masked. Both the toggle handler and the authListener check at the
     * end of onCreate keep this flag in step with the toggle's "Show"/"Hide" text.
     */
    private boolean passwordHidden = true;

    private TextView showToggle;

    protected ValidationListener authListener;

    private ConfirmPasswordListener confirmListener;

    /**
     * One grid unit from AppUtils. Halves of it give the smaller insets around the password field
     * and the text rows.
     */
    private int padding;

    private TextView invalidPwdText;

    private CJRSocialAuth socialAuth;

    private Resources resources;

    /**
     * auth may be null, or may have no user name. In either case the description shows an empty
     * bold section.
     */
    public PasswordConfirmDialog(Context context, CJRSocialAuth auth) {
        super(context);
        socialAuth = auth;

        padding = AppUtils.getGridUnit(context);

        resources = context.getResources();
    }

    public void setAuthListener(ValidationListener authListner) {
        authListener = authListner;
    }

    public void setConfirmListener(ConfirmPasswordListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lyt_social_confirm_password);

        TextView txtDescription = (TextView) findViewById(R.id.txt_description);
        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        TextView txtVerifyPwd = (TextView)findViewById(R.id.txt_verify_pwd);
        invalidPwdText = (TextView)findViewById(R.id.text_invalid_pwd);
        invalidPwdText.setPadding(0,padding/2,0,padding/2);

        String title = resources.getString(R.string.social_confirm_mail_heading);
        txtTitle.setText(Html.fromHtml("<b>"+title+"</b>"));

        String descriptionFirstPart = resources.getString(R.string.social_confirm_mail_description_first_part);

        String descriptionSecondPart = resources.getString(R.string.social_confirm_mail_description_second_part);

        String emailId = "";
        if(socialAuth != null && socialAuth.getUserName() != null)
            emailId = socialAuth.getUserName();

        // Html.fromHtml renders the user name in bold between the two description strings from
        // resources.
        String description = descriptionFirstPart+"<b>"+emailId+"</b>"+descriptionSecondPart;
        txtDescription.setText(Html.fromHtml(description));
        AppUtils.applyFont(getContext(), txtDescription, 0);
        AppUtils.applyFont(getContext(), txtTitle, 0);
        AppUtils.applyFont(getContext(), txtVerifyPwd, 0);
        passwordField = (EditText)findViewById(R.id.edit_password);
        passwordField.setOnFocusChangeListener(focusListener);
        passwordField.setPadding(padding/2,0,padding/2,0);
        showToggle = (TextView) findViewById(R.id.text_show);
        AppUtils.applyFont(getContext(), passwordField, 0);
        AppUtils.applyFont(getContext(), showToggle, 0);
        showToggle.setPadding(padding,0,padding/2,0);
        showToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selection is captured before the transformation method changes and restored
                // afterwards, so the cursor stays where it was when the user toggles visibility.
                int selectionEnds = passwordField.getSelectionEnd();
                int selectionStarts = passwordField.getSelectionStart();

                if(passwordHidden) {
                    // A null transformation method shows the password as plain text. Setting a
                    // PasswordTransformationMethod masks it again.
                    passwordField.setTransformationMethod(null);
                    showToggle.setText("Hide");
                    passwordHidden = false;
                }else {
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                    showToggle.setText("Show");
                    passwordHidden = true;
                }
                passwordField.setSelection(selectionStarts, selectionEnds);
            }
        });

        LinearLayout lytVerifyPwdBtn = (LinearLayout)findViewById(R.id.lyt_verify_pwd_btn);
        lytVerifyPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPassword();
            }
        });

        TextView textForgotPwd = (TextView)findViewById(R.id.text_forgot_password);
        textForgotPwd.setPadding(0,padding/2,0,padding/2);
        textForgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no confirm listener set, taps on the link do nothing.
                if(confirmListener != null)
                    confirmListener.onForgotPasswordClicked();
            }
        });

        // The listener is read only here, so setAuthListener must be called before the dialog is
        // first shown; isShowPasswordEnabled true opens with the password visible.
        if(authListener != null)
        {
            boolean show = authListener.isShowPasswordEnabled();
            if(show)
            {
                showToggle.setText("Hide");
                passwordHidden = false;
                passwordField.setTransformationMethod(null);
            }
        }

    }

    /**
     * Verify Password.
     */
    private void verifyPassword(){
        String password = passwordField.getText().toString();
        // An empty or whitespace-only entry such as "   " shows the invalid-password message and
        // goes no further. Any other entry is handed on exactly as typed, without trimming.
        if(TextUtils.isEmpty(password) || !(password.trim().length()>0)){
            invalidPwdText.setVisibility(View.VISIBLE);
        }else {
            if(confirmListener != null)
                confirmListener.onPasswordConfirmed(socialAuth, password);
        }

    }

    /**
     * Highlights the divider under the password field while the field has focus. It does nothing
     * if the layout has no sep_pwd view.
     */
    protected View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener(){

        public void onFocusChange(View v, boolean hasFocus) {
            View view = findViewById(R.id.sep_pwd);
            if(view != null) {
                if(hasFocus)
                    view.setBackgroundResource(R.drawable.confirm_pwd_divider_selected);
                else
                    view.setBackgroundResource(R.drawable.confirm_pwd_divider);

            }
        }
    };

    /**
     * Interface to handle user action for password confirmation.
     */
    public interface ConfirmPasswordListener{

        /**
         * socialResponse is the auth object given to the constructor, and password is the
         * untrimmed, non-blank text from the field.
         */
        void onPasswordConfirmed(CJRSocialAuth socialResponse, String password);

        /**
         * Called each time the forgot-password text is tapped. The dialog does not dismiss itself.
         */
        void onForgotPasswordClicked();
    }
}
