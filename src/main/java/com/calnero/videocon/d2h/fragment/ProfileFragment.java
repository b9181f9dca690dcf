/*
 * Shows a user's profile from a CJRUserInfo and switches one screen between a read-only view and
 * an edit form, passing user actions to the host activity through ProfileActionListener. onAttach
 * stores the activity as the listener. onCreateView inflates the layout and reads the user info
 * from the "extra_home_data" argument. bindViews then finds the views, sizes them from a grid
 * unit, applies fonts, puts the screen in read mode and fills the fields. enterEditMode and
 * exitEditMode swap paired read and edit views, and saveUserInfo checks the edit fields before
 * handing a new CJRUserInfo to the listener. The isEmailVerify and isMobileVerify flags, set by
 * populateUserInfo, decide what taps on the email and mobile rows do.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;
import com.calnero.videocon.d2h.widget.CustomEditText;
import com.calnero.videocon.d2h.widget.EditTextWithLabel;

import net.calnero.paytm.common.entity.CJRUserInfo;

/**
 * Serves as the click listener for every tappable view wired in bindViews; onClick picks the
 * action by view id.
 */
public class ProfileFragment extends com.calnero.videocon.d2h.fragment.AbstractDataFragment implements
        View.OnClickListener {

    /**
     * Host activity, cast in onAttach; save, verify, password, sign-out and saved-card actions all
     * go through it, so it must be set before any click arrives.
     */
    private ProfileActionListener mOnSaveClickListener;
    /**
     * Profile currently shown, taken from the arguments in onCreateView and replaced by
     * populateUserInfo; enterEditMode reads it to prefill the form, so it must be set before edit
     * mode starts.
     */
    private CJRUserInfo cjrUserInfo;
    private RadioGroup mGenderGroup;
    private RelativeLayout mRowTable3;
    /**
     * True between enterEditMode and exitEditMode; returned by isEditMode.
     */
    private boolean mEditMode;
    private NetworkImageView mUserImg;
    private RelativeLayout mUserDetailLytEdit;
    private RelativeLayout mUserDeitailLytNormal;
    private RelativeLayout mRowTable1;
    private RelativeLayout mRowTable2;
    private Button mButtonEdit;
    private Button mButtonSave;
    private LinearLayout mLytVerifyEmail;
    private LinearLayout mLytVerifyMobile;
    private TextView mTextViewMobile;
    private TextView mTextViewMobilecode;
    private TextView mTextViewLabel;
    private CustomEditText mEditTextFirstName;
    private Resources mResources;
    private CustomEditText mEditTextLastName;
    private TextView mTextViewEmail;
    private EditTextWithLabel mEditTextNumber;
    private CustomEditText mEditTextEmail;
    private TextView mFullName;
    private TextView mTextGender;
    private TextView mChangePassword;
    /**
     * Set by populateUserInfo to true when the profile has a non-blank mobile number, whatever its
     * verified flag; it drives the plus icon, the mobile code label and the mobile row taps.
     */
    private boolean isMobileVerify;
    /**
     * Set by populateUserInfo to true when the profile has a non-blank email, whatever its
     * verified flag; it drives the plus icon and the email row taps.
     */
    private boolean isEmailVerify;
    private ImageView mImgEmail;
    private ImageView mImgMobile;
    private TextView mVerifyMail;
    private TextView mVerifyMob;

    private RelativeLayout mSignOut;
    private RelativeLayout mLytDeliveryAddress;
    private RelativeLayout mLytSavedCards;
    private RelativeLayout mLytChangePassword;
    private View mSeparator1;
    private View mSeparator2;
    private View mSeparator3;
    private View mSeparator4;
    private View mSeparatorDelivery;
    private View mSeparatorSavedCards;
    private View mSeparatorChangePassword;
    /**
     * Holds the gender radio group; shown only in edit mode, where it takes the place of the
     * mTextGender label.
     */
    private RelativeLayout mLytGenderEdit;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time if the host lacks the callbacks, so later calls on
        // mOnSaveClickListener need no type check.
        if (!(activity instanceof ProfileActionListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet FJRProfileFragment.mOnSaveClickListener");
        }
        this.mOnSaveClickListener = (ProfileActionListener) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.fragment_profile2, null);

        // Cached for the string and colour lookups in populateUserInfo and saveUserInfo, which run
        // after this point.
        mResources = getActivity().getResources();

        Bundle bundle = getArguments();

        // Testing cjrUserInfo first keeps info that a retained instance or populateUserInfo
        // already holds when the view is rebuilt, instead of reverting to the original argument.
        if (cjrUserInfo == null && bundle.containsKey("extra_home_data")) {
            cjrUserInfo = (CJRUserInfo) bundle.getSerializable("extra_home_data");
        }

        bindViews(view);
        // With the instance retained, cjrUserInfo and the two flags survive configuration changes,
        // while onCreateView still builds a fresh view each time.
        this.setRetainInstance(true);

        return view;
    }

    /**
     * Order matters: fields must be assigned before applyLayoutSizes reads mFullName and the
     * separators, and populateUserInfo needs mResources, which onCreateView sets before calling
     * this.
     */
    private void bindViews(View view) {

        mUserImg = (NetworkImageView) view.findViewById(R.id.img_user);
        mLytVerifyMobile = (LinearLayout) view.findViewById(R.id.lyt_verify_mobile);
        mLytVerifyEmail = (LinearLayout) view.findViewById(R.id.lyt_verify_email);

        mLytVerifyMobile.setOnClickListener(this);
        mLytVerifyEmail.setOnClickListener(this);


        mImgEmail = (ImageView) view.findViewById(R.id.img_verify_email);
        mImgMobile = (ImageView) view.findViewById(R.id.img_verify_mobile);

        mVerifyMail = (TextView) view.findViewById(R.id.text_verify_email);
        mVerifyMob = (TextView) view.findViewById(R.id.text_verify_mobile);
        mChangePassword = (TextView) view.findViewById(R.id.text_change_password);
        mRowTable1 = (RelativeLayout) view.findViewById(R.id.table_row_1);

        mRowTable2 = (RelativeLayout) view.findViewById(R.id.table_row_2);

        mSeparator1 = view.findViewById(R.id.row_1_separator);
        mSeparator2 = view.findViewById(R.id.row_2_separator);
        mSeparator3 = view.findViewById(R.id.row_3_separator);
        mSeparator4 = view.findViewById(R.id.row_4_separator);
        mSeparatorDelivery = view.findViewById(R.id.separator_delivery_address);
        // The delivery separator starts hidden. enterEditMode hides it again and exitEditMode
        // never shows it, so the mode methods only move its margin.
        mSeparatorDelivery.setVisibility(View.GONE);
        mSeparatorSavedCards = view.findViewById(R.id.separator_saved_cards);
        mSeparatorChangePassword = view.findViewById(R.id.separator_change_pwd);

        mButtonEdit = (Button) view.findViewById(R.id.btn_edit);
        mButtonEdit.setOnClickListener(this);

        mButtonSave = (Button) view.findViewById(R.id.btn_save);
        mButtonSave.setOnClickListener(this);

        mLytChangePassword = (RelativeLayout) view.findViewById(R.id.lyt_change_password);
        mLytChangePassword.setOnClickListener(this);

        mLytDeliveryAddress = (RelativeLayout) view.findViewById(R.id.lyt_delivery_address);
        mLytDeliveryAddress.setOnClickListener(this);

        mLytSavedCards = (RelativeLayout) view.findViewById(R.id.lyt_saved_cards);
        mLytSavedCards.setOnClickListener(this);

        mSignOut = (RelativeLayout) view.findViewById(R.id.lyt_sign_out);
        mSignOut.setOnClickListener(this);

        mGenderGroup = (RadioGroup) view.findViewById(R.id.radio_group_gender);
        mRowTable3 = (RelativeLayout) view.findViewById(R.id.table_row_3);
        mLytGenderEdit = (RelativeLayout) view.findViewById(R.id.lyt_edit_gender);
        mTextGender = (TextView) view.findViewById(R.id.label_gender);
        mUserDeitailLytNormal = (RelativeLayout) view.findViewById(R.id.layout_user_info_read);
        mUserDetailLytEdit = (RelativeLayout) view.findViewById(R.id.layout_user_info_edit);
        mFullName = (TextView) view.findViewById(R.id.full_name);
        mEditTextFirstName = (CustomEditText) view.findViewById(R.id.first_name);
        mEditTextLastName = (CustomEditText) view.findViewById(R.id.last_name);
        mEditTextNumber = (EditTextWithLabel) view.findViewById(R.id.mobile);
        mEditTextEmail = (CustomEditText) view.findViewById(R.id.email);
        mTextViewMobile = (TextView) view.findViewById(R.id.label_mobile);
        mTextViewMobilecode = (TextView) view.findViewById(R.id.label_mobile_code);
        mTextViewEmail = (TextView) view.findViewById(R.id.label_email);

        // Row 1 holds the email entry and row 2 the mobile entry; onClick reports a tap on either
        // as unverified only when that value is blank.
        mRowTable1 = (RelativeLayout) view.findViewById(R.id.table_row_1);
        mRowTable1.setOnClickListener(this);

        mRowTable2 = (RelativeLayout) view.findViewById(R.id.table_row_2);
        mRowTable2.setOnClickListener(this);
        applyLayoutSizes(view);
        applyFonts(view);
        // Runs before populateUserInfo so the read layout is in place. It reads isMobileVerify
        // before populateUserInfo updates it, so the mobile code label follows the earlier value,
        // which is false on first creation.
        exitEditMode();

        handleUserInfo(cjrUserInfo);
        populateUserInfo(cjrUserInfo);

    }

    /**
     * Every size is a multiple of one grid unit from AppUtils.getGridUnit, used directly as pixels
     * in layout params and padding; with a 40 px unit the image is 120×120, each row is 100 tall
     * and side padding is 20.
     */
    private void applyLayoutSizes(View view) {
        // Values come in DP
        float gridUnit = AppUtils.getGridUnit(getActivity());

        RelativeLayout mLytUserInfo = (RelativeLayout) view.findViewById(R.id.layout_user_info);
        // The cast binds before the division, so the fraction is dropped first: a unit of 41.7
        // becomes 41, and 41 / 2 gives 20.
        mLytUserInfo.setPadding((int) gridUnit / 2, (int) gridUnit, (int) gridUnit / 2, (int) gridUnit / 2);

        // Set user image size
        ImageView img = (ImageView) view.findViewById(R.id.img_user);
        img.getLayoutParams().width = (int) (gridUnit * 3);
        img.getLayoutParams().height = (int) (gridUnit * 3);

        //Set Corner image size
        RelativeLayout mlytRoundCorner = (RelativeLayout) view.findViewById(R.id.lyt_round_corner);
        mlytRoundCorner.getLayoutParams().width = (int) (gridUnit * 3);
        mlytRoundCorner.getLayoutParams().height = (int) (gridUnit * 3);

        // This cast, like the separator casts below, depends on the parent type in the layout; if
        // a view moves into another kind of parent, the cast throws ClassCastException.
        RelativeLayout.LayoutParams mlayoutParams = (RelativeLayout.LayoutParams) mFullName.getLayoutParams();
        mlayoutParams.setMargins((int) gridUnit / 2, 0, 0, 0);

        RelativeLayout row1 = (RelativeLayout) view.findViewById(R.id.table_row_1);
        row1.getLayoutParams().height = (int) (gridUnit * 2.5);
        row1.setPadding((int) gridUnit / 2, 0, (int) gridUnit / 2, 0);

        RelativeLayout row2 = (RelativeLayout) view.findViewById(R.id.table_row_2);
        row2.getLayoutParams().height = (int) (gridUnit * 2.5);
        row2.setPadding((int) gridUnit / 2, 0, (int) gridUnit / 2, 0);

        RelativeLayout row3 = (RelativeLayout) view.findViewById(R.id.table_row_3);
        row3.getLayoutParams().height = (int) (gridUnit * 2.5);
        row3.setPadding((int) gridUnit / 2, 0, (int) gridUnit / 2, 0);

        RelativeLayout mLytchangepass = (RelativeLayout) view.findViewById(R.id.lyt_change_password);
        mLytchangepass.getLayoutParams().height = (int) (gridUnit * 2.5);
        mLytchangepass.setPadding((int) gridUnit / 2, 0, (int) gridUnit / 2, 0);

        RelativeLayout mLytsignout = (RelativeLayout) view.findViewById(R.id.lyt_sign_out);
        mLytsignout.getLayoutParams().height = (int) (gridUnit * 2.5);
        mLytsignout.setPadding((int) gridUnit / 2, 0, (int) gridUnit / 2, 0);

        RelativeLayout mLytDelivery = (RelativeLayout) view.findViewById(R.id.lyt_delivery_address);
        mLytDelivery.getLayoutParams().height = (int) (gridUnit * 2.5);
        mLytDelivery.setPadding((int) gridUnit / 2, 0, (int) gridUnit / 2, 0);

        RelativeLayout mLytCards = (RelativeLayout) view.findViewById(R.id.lyt_saved_cards);
        mLytCards.getLayoutParams().height = (int) (gridUnit * 2.5);
        mLytCards.setPadding((int) gridUnit / 2, 0, (int) gridUnit / 2, 0);


        // A top margin of one row height (2.5 units) puts this separator under the delivery row;
        // enterEditMode and exitEditMode later overwrite this margin.
        RelativeLayout.LayoutParams mlayoutParamDelivery = (RelativeLayout.LayoutParams) mSeparatorDelivery.getLayoutParams();
        mlayoutParamDelivery.setMargins(0, (int) (gridUnit * 2.5), 0, 0);

        //Line Separator alignment

        LinearLayout.LayoutParams mlayoutParam1 = (LinearLayout.LayoutParams) mSeparator1.getLayoutParams();
        // Separators 1 to 4 must sit in a LinearLayout, and the delivery, saved-card and password
        // separators in a RelativeLayout, for these casts to hold.
        mlayoutParam1.setMargins((int) gridUnit / 2, 0, 0, 0);

        LinearLayout.LayoutParams mlayoutParam2 = (LinearLayout.LayoutParams) mSeparator2.getLayoutParams();
        mlayoutParam2.setMargins((int) gridUnit / 2, 0, 0, 0);

        LinearLayout.LayoutParams mlayoutParam3 = (LinearLayout.LayoutParams) mSeparator3.getLayoutParams();
        mlayoutParam3.setMargins((int) gridUnit / 2, 0, 0, 0);

        LinearLayout.LayoutParams mlayoutParam4 = (LinearLayout.LayoutParams) mSeparator4.getLayoutParams();
        mlayoutParam4.setMargins((int) gridUnit / 2, 0, 0, 0);

        // The saved-card and change-password separators get the same half-unit left inset as the
        // rows' padding, so the lines start where the row content does.
        RelativeLayout.LayoutParams mlayoutParamChangePass = (RelativeLayout.LayoutParams) mSeparatorSavedCards.getLayoutParams();
        mlayoutParamChangePass.setMargins((int) gridUnit / 2, 0, 0, 0);

        RelativeLayout.LayoutParams mlayoutParamPass = (RelativeLayout.LayoutParams) mSeparatorChangePassword.getLayoutParams();
        mlayoutParamPass.setMargins((int) gridUnit / 2, 0, 0, 0);
    }

    /**
     * The last argument picks a style inside AppUtils.applyFont: the labels use 0 and the two
     * verify captions use 2.
     */
    private void applyFonts(View view) {
        AppUtils.applyFont(getActivity(), mFullName, 0);
        AppUtils.applyFont(getActivity(), mTextViewMobile, 0);
        AppUtils.applyFont(getActivity(), mTextViewMobilecode, 0);
        AppUtils.applyFont(getActivity(), mTextViewLabel, 0);
        AppUtils.applyFont(getActivity(), mTextViewEmail, 0);
        AppUtils.applyFont(getActivity(), mTextGender, 0);
        AppUtils.applyFont(getActivity(), mChangePassword, 0);

        AppUtils.applyFont(getActivity(), mVerifyMail, 2);
        AppUtils.applyFont(getActivity(), mVerifyMob, 2);
    }

    private void handleUserInfo(CJRUserInfo userInfo) {
    }

    /**
     * Enters edit mode
     */
    public void enterEditMode() {
        // Prefills the form from cjrUserInfo rather than from the current field text, so edits
        // left over from an earlier edit session are dropped.
        mEditMode = true;

        mUserDetailLytEdit.setVisibility(View.VISIBLE);
        mUserDeitailLytNormal.setVisibility(View.GONE);

        mRowTable1.setVisibility(View.VISIBLE);
        mRowTable2.setVisibility(View.VISIBLE);
        mFullName.setVisibility(View.GONE);
        mEditTextFirstName.setVisibility(View.VISIBLE);
        mEditTextFirstName.setText(cjrUserInfo.getFirstName());
        mEditTextLastName.setVisibility(View.VISIBLE);
        mEditTextLastName.setText(cjrUserInfo.getLastName());

        // exitEditMode undoes setEditable and setEnabled, but it does not undo setClickable.
        mEditTextNumber.setClickable(true);
        mEditTextEmail.setClickable(true);
        mTextViewMobile.setVisibility(View.GONE);
        mTextViewMobilecode.setVisibility(View.GONE);

        mTextViewEmail.setVisibility(View.GONE);
        mEditTextEmail.setVisibility(View.VISIBLE);
        mEditTextNumber.setVisibility(View.VISIBLE);

        mEditTextNumber.setText(cjrUserInfo.getMobile());
        mEditTextEmail.setText(cjrUserInfo.getEmail());

        mEditTextEmail.setEditable(true);
        mEditTextNumber.setEnabled(true);
        // Hides the verify rows and the saved-card, delivery and password rows so only the
        // editable fields remain; exitEditMode shows them again.
        mLytVerifyEmail.setVisibility(View.GONE);
        mLytVerifyMobile.setVisibility(View.GONE);

        mTextGender.setVisibility(View.GONE);
        mLytGenderEdit.setVisibility(View.VISIBLE);
        mSeparatorSavedCards.setVisibility(View.GONE);
        mLytSavedCards.setVisibility(View.GONE);
        mSeparatorDelivery.setVisibility(View.GONE);
        mLytDeliveryAddress.setVisibility(View.GONE);
        mLytChangePassword.setVisibility(View.GONE);
        mSeparatorChangePassword.setVisibility(View.GONE);

        String gender = cjrUserInfo.getGender();

        // The check ignores case, so "FEMALE" selects radio1 and "male" selects radio0. Null or
        // any other value clears both, and saveUserInfo then sends no gender unless the user picks
        // one.
        if (gender != null && gender.equalsIgnoreCase("female")) {
            RadioButton radioButton = (RadioButton) mGenderGroup.findViewById(R.id.radio0);
            radioButton.setChecked(false);
            RadioButton radioButton1 = (RadioButton) mGenderGroup.findViewById(R.id.radio1);
            radioButton1.setChecked(true);
        } else if (gender != null && gender.equalsIgnoreCase("male")) {

            RadioButton radioButton = (RadioButton) mGenderGroup.findViewById(R.id.radio0);
            radioButton.setChecked(true);
            RadioButton radioButton1 = (RadioButton) mGenderGroup.findViewById(R.id.radio1);
            radioButton1.setChecked(false);
        } else {
            RadioButton radioButton = (RadioButton) mGenderGroup.findViewById(R.id.radio0);
            radioButton.setChecked(false);
            RadioButton radioButton1 = (RadioButton) mGenderGroup.findViewById(R.id.radio1);
            radioButton1.setChecked(false);
        }


        //Get Dimen value in DP
        float gridUnit = AppUtils.getGridUnit(getActivity());

        // Change margin
        RelativeLayout.LayoutParams mlayoutParams = (RelativeLayout.LayoutParams) mSeparatorDelivery.getLayoutParams();
        // Edit mode uses a 1.25-unit top margin (50 px for a 40 px unit), where exitEditMode uses
        // 2.5 units (100 px).
        mlayoutParams.setMargins((int) gridUnit / 2, (int) (gridUnit * 1.25), 0, 0);

        // Hides separators 2 and 3; rows 1 and 2 were already made visible above.
        setSectionsVisible(false);


    }

    /**
     * Exits edit mode
     */
    public void exitEditMode() {
        // The keyboard hide is wrapped so that a failure, such as getCurrentFocus returning null
        // when no view has focus, is logged and the mode switch still completes.
        try {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                InputMethodManager im = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (im != null)
                    im.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mEditMode = false;
        mUserDeitailLytNormal.setVisibility(View.VISIBLE);
        mUserDetailLytEdit.setVisibility(View.GONE);

        mTextViewEmail.setVisibility(View.VISIBLE);
        mTextViewMobile.setVisibility(View.VISIBLE);
        mTextViewMobilecode.setVisibility(View.VISIBLE);
        mEditTextNumber.setVisibility(View.GONE);
        mEditTextFirstName.setVisibility(View.GONE);
        mEditTextLastName.setVisibility(View.GONE);

        mFullName.setVisibility(View.VISIBLE);
        mEditTextEmail.setVisibility(View.GONE);
        mEditTextFirstName.setVisibility(View.GONE);
        mEditTextLastName.setVisibility(View.GONE);
        mEditTextEmail.setEditable(false);
        mEditTextNumber.setEnabled(false);
        // The verify rows are always shown in read mode; populateUserInfo chooses their icon and
        // caption.
        mLytVerifyEmail.setVisibility(View.VISIBLE);
        mLytVerifyMobile.setVisibility(View.VISIBLE);
        mLytDeliveryAddress.setVisibility(View.VISIBLE);
        mLytChangePassword.setVisibility(View.VISIBLE);
        mSeparatorChangePassword.setVisibility(View.VISIBLE);
        mSeparatorSavedCards.setVisibility(View.VISIBLE);
        mLytSavedCards.setVisibility(View.VISIBLE);

        // Overrides the VISIBLE set above: the mobile code label shows only when the last
        // populated profile had a non-blank mobile number.
        if (isMobileVerify) {
            mTextViewMobilecode.setVisibility(View.VISIBLE);
        } else {
            mTextViewMobilecode.setVisibility(View.GONE);
        }
        mTextGender.setVisibility(View.VISIBLE);
        mLytGenderEdit.setVisibility(View.GONE);

        //Get Dimen value in DP
        float gridUnit = AppUtils.getGridUnit(getActivity());

        // Change margin
        RelativeLayout.LayoutParams mlayoutParams = (RelativeLayout.LayoutParams) mSeparatorDelivery.getLayoutParams();
        // Read mode restores the 2.5-unit top margin first set in applyLayoutSizes.
        mlayoutParams.setMargins((int) gridUnit / 2, (int) (gridUnit * 2.5), 0, 0);

        setSectionsVisible(true);
    }

    /**
     * Passing true shows rows 1 and 2 and separators 2 and 3. Passing false hides only separators
     * 2 and 3 and leaves the rows unchanged. Separators 1 and 4 end up hidden either way.
     */
    private void setSectionsVisible(boolean visiblity) {

        if (visiblity) {
            mRowTable1.setVisibility(View.VISIBLE);
            mRowTable2.setVisibility(View.VISIBLE);

            mSeparator2.setVisibility(View.VISIBLE);
            mSeparator3.setVisibility(View.VISIBLE);
        } else {
            mSeparator2.setVisibility(View.GONE);
            mSeparator3.setVisibility(View.GONE);
        }

        mSeparator1.setVisibility(View.GONE);
        mSeparator4.setVisibility(View.GONE);
    }

    /**
     * Public so the host can push fresh data. It replaces cjrUserInfo and updates texts, icons and
     * flags, but leaves the current mode alone. The views must already be bound, so call it only
     * after onCreateView.
     */
    public void populateUserInfo(CJRUserInfo userInfo) {
        this.cjrUserInfo = userInfo;

        String firstName = userInfo.getFirstName();

        // Null parts become empty so the joined name never contains the word "null".
        if (firstName == null)
            firstName = "";

        String lastName = userInfo.getLastName();

        if (lastName == null)
            lastName = "";

        // First "Ann" with last null gives "Ann ", which is shown. Both null give " ", which trims
        // to empty, so name_not_available is shown.
        String fullName = firstName + " " + lastName;

        if (fullName.trim().length() > 0) {
            mFullName.setText(fullName);
        } else {
            mFullName.setText(mResources.getString(R.string.name_not_available));
        }

        mEditTextFirstName.setText(firstName);
        mEditTextLastName.setText(lastName);

        // A null or whitespace-only email shows the placeholder "Email" in gray and clears
        // isEmailVerify; a real email is shown in black.
        if (userInfo.getEmail() != null && userInfo.getEmail().trim().length() != 0) {
            mEditTextEmail.setText(userInfo.getEmail());
            mTextViewEmail.setText(userInfo.getEmail());
            isEmailVerify = true;
            mTextViewEmail.setTextColor(Color.parseColor("#000000"));

        } else {
            mEditTextEmail.setText("");
            mTextViewEmail.setText("Email");
            isEmailVerify = false;
            mTextViewEmail.setTextColor(mResources.getColor(R.color.gray));

        }

        if (userInfo.getMobile() != null && userInfo.getMobile().trim().length() != 0) {
            mEditTextNumber.setText(userInfo.getMobile());
            mTextViewMobile.setText(userInfo.getMobile());
            mTextViewMobile.setTextColor(Color.parseColor("#000000"));
            isMobileVerify = true;
        } else {
            mEditTextNumber.setText("");
            mTextViewMobile.setText("Mobile Number");
            mTextViewMobile.setTextColor(mResources.getColor(R.color.gray));
            isMobileVerify = false;
        }


        // The icon is chosen in two steps: first from the verified flag, where only 1 counts as
        // verified, then replaced by the plus icon with no caption when the email is blank. For
        // example, a flag of 1 with a blank email still shows the plus icon.
        if (userInfo.getIsVerifiedEmail() == 1) {
            mImgEmail.setImageResource(R.drawable.user_verified);
            mVerifyMail.setText(mResources.getString(R.string.verified));

        } else {
            mImgEmail.setImageResource(R.drawable.user_not_verified);
            mVerifyMail.setText(mResources.getString(R.string.verify_now));

        }
        if (!isEmailVerify) {

            mImgEmail.setImageResource(R.drawable.plus);
            mVerifyMail.setText("");
        }

        // The mobile icon follows the same two steps: the verified flag first, then the plus icon
        // with no caption when isMobileVerify is false.
        if (userInfo.getIsVerifiedMobile() == 1) {
            mImgMobile.setImageResource(R.drawable.user_verified);
            mVerifyMob.setText(mResources.getString(R.string.verified));
        } else {
            userInfo.getMobile();

            mVerifyMob.setText(mResources.getString(R.string.verify_now));
            mImgMobile.setImageResource(R.drawable.user_not_verified);


        }
        if (!isMobileVerify) {
            mVerifyMob.setText("");
            mImgMobile.setImageResource(R.drawable.plus);

        }
        // Only male and female values change the label; any other value leaves the text from the
        // layout or from an earlier call.
        String gender = userInfo.getGender();

        if (gender != null && gender.equalsIgnoreCase("female")) {
            mTextGender.setText("Female");
        } else if (gender != null && gender.equalsIgnoreCase("male")) {
            mTextGender.setText(mResources.getString(R.string.male));
        }

        // Default and error images are set before the URL, so the placeholder shows while the
        // image loads or if it fails. Only the first social entry's image is used.
        mUserImg.setDefaultImageResId(R.drawable.ic_default_user);
        mUserImg.setErrorImageResId(R.drawable.ic_default_user);

        if (userInfo.getUserSocialInfoList() != null) {
            if (userInfo.getUserSocialInfoList().size() > 0) {
                if (userInfo.getUserSocialInfoList().get(0).getImageUrl() != null) {

                    AppUtils.log("PVN", "ImageUrl :: " + userInfo.getUserSocialInfoList().get(0).getImageUrl());
                    mUserImg.setImageUrl(userInfo.getUserSocialInfoList().get(0).getImageUrl(), ImageLoaderHolder.INSTANCE.getImageLoader());
                }
            }
        }
    }

    /**
     * Builds a new CJRUserInfo holding only the form fields, so fields not on the form, such as
     * the verified flags and social list, are not carried over. Checks run in order: mobile, first
     * name, last name, allowed characters. The first failure shows an alert and leaves edit mode
     * on.
     */
    public void saveUserInfo() {
        CJRUserInfo editedUserInfo = new CJRUserInfo();
        editedUserInfo.setFirstName(mEditTextFirstName.getText().toString());
        editedUserInfo.setLastName(mEditTextLastName.getText().toString());
        editedUserInfo.setMobile(mEditTextNumber.getText().toString());
        editedUserInfo.setEmail(mEditTextEmail.getText().toString());
        mGenderGroup.getCheckedRadioButtonId();
        RadioButton radioButtonMale = (RadioButton) mGenderGroup.findViewById(R.id.radio0);
        RadioButton radioButtonFemale = (RadioButton) mGenderGroup.findViewById(R.id.radio1);


        // Gender is set only when a radio button is checked; with neither checked the new object
        // keeps its default gender.
        if (radioButtonMale.isChecked()) {
            editedUserInfo.setGender("Male");
        } else if (radioButtonFemale.isChecked()) {

            editedUserInfo.setGender("Female");
        }


        // The mobile text must be exactly 10 characters long; 9 or 11 characters show the
        // invalid-mobile alert and return.
        if (editedUserInfo.getMobile() == null || editedUserInfo.getMobile().length() != 10) {
            AppUtils.showAlert(getActivity(), "", mResources.getString(R.string.invalid_mobile_message));
            return;
        }

        if (editedUserInfo.getFirstName() == null || editedUserInfo.getFirstName().trim().length() <= 0) {
            AppUtils.showAlert(getActivity(), "", mResources.getString(R.string.first_name_empty_message));
            return;
        }

        if (editedUserInfo.getLastName() == null || editedUserInfo.getLastName().trim().length() <= 0) {
            AppUtils.showAlert(getActivity(), "", mResources.getString(R.string.last_name_empty_message));
            return;
        }
        // Allows only letters, digits, underscore, space and period: "J. Smith" passes, "O'Neil"
        // fails because of the apostrophe. Names made only of whitespace were already rejected
        // above.
        if (!editedUserInfo.getFirstName().matches("^[a-zA-Z0-9_ \\.]*$")) {
            AppUtils.showAlert(getActivity(), mResources.getString(R.string.special_characters_title), mResources.getString(R.string.special_characters_msg));

        } else if (!editedUserInfo.getLastName().matches("^[a-zA-Z0-9_ \\.]*$")) {
            AppUtils.showAlert(getActivity(), mResources.getString(R.string.special_characters_title), mResources.getString(R.string.special_characters_msg));
        } else {
            // Returns to read mode before the callback. The read views still show the old values
            // until the host calls populateUserInfo with the saved data.
            exitEditMode();
            mOnSaveClickListener.onSaveUserInfo(editedUserInfo);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed below are ignored.
        switch (v.getId()) {

            case R.id.lyt_change_password:
                mOnSaveClickListener.onChangePassword();
                break;

            case R.id.btn_save:
                saveUserInfo();
                break;

            case R.id.lyt_sign_out:
                mOnSaveClickListener.onSignOut();
                break;

            case R.id.btn_edit:
                enterEditMode();
                break;

            // A tap on the email row does something only when the email is blank; with an email
            // present it does nothing.
            case R.id.table_row_1:
                if (!isEmailVerify) {
                    mOnSaveClickListener.onUnverifiedClick();
                }
                break;
            case R.id.lyt_verify_email:
                if (!isEmailVerify) {
                    mOnSaveClickListener.onUnverifiedClick();
                } else {
                    // Verification is requested only while the caption reads verify_now, meaning
                    // an email is present but not verified. A Verified caption ignores the tap.
                    // The address sent is the edit field's text, which populateUserInfo set to the
                    // stored email.
                    if (mVerifyMail.getText().toString().equalsIgnoreCase(mResources.getString(R.string.verify_now))) {
                        mOnSaveClickListener.onVerifyEmail(mEditTextEmail.getText().toString());
                    }
                }
                break;
            case R.id.table_row_2:
                if (!isMobileVerify) {
                    mOnSaveClickListener.onUnverifiedClick();
                }
                break;
            case R.id.lyt_verify_mobile:
                if (!isMobileVerify) {
                    mOnSaveClickListener.onUnverifiedClick();
                } else {
                    // As with email, the mobile verification callback fires only while the caption
                    // reads verify_now.
                    if (mVerifyMob.getText().toString().equalsIgnoreCase(mResources.getString(R.string.verify_now))) {
                        mOnSaveClickListener.onVerifyMobile();
                    }
                }
                break;
            case R.id.lyt_saved_cards:
                mOnSaveClickListener.onSavedCards();
                break;

        }
    }

    /**
     * True only between a call to enterEditMode and the next call to exitEditMode.
     */
    public boolean isEditMode() {
        return mEditMode;
    }

    @Override
    public void refreshContent() {
    }

    /**
     * Callbacks the host activity must implement; onAttach enforces this by throwing
     * ClassCastException otherwise.
     */
    public interface ProfileActionListener {
        /**
         * Receives the new object built by saveUserInfo after all checks pass.
         */
        public void onSaveUserInfo(CJRUserInfo userInfo);

        /**
         * Receives the current text of the email field.
         */
        public void onVerifyEmail(String enteredEmail);

        public void onChangePassword();

        public void onVerifyMobile();

        public void onSignOut();

        public void onSavedCards();

        public void onUnverifiedClick();

    }

}
