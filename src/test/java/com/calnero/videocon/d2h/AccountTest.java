/*
 * Drives the app's account screens end to end under Robolectric, against the server that
 * AppRun.startServer launches once per class. Each test starts at the splash, reaches the main
 * screen, then reaches the sign-in, one-time-code, sign-up, wallet or profile screens by clicks or
 * intents. Steps share state in two places: the default SharedPreferences, where the token,
 * mobile, email and names are written and checked, and Robolectric's queue of started activities,
 * which AppRun.follow turns into the next live activity. Asynchronous replies are awaited with
 * AppRun.settle, which idles the main looper until a condition holds or time runs out.
 */
package com.calnero.videocon.d2h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnero.videocon.d2h.widget.CustomEditText;
import com.calnero.videocon.d2h.widget.EditTextWithLabel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, one-time code, sign-up, social sign-in, links, create wallet and profile against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs once for the class and must come before any activity is built, because the splash built
     * in start() begins loading from the server as soon as it is set up.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * The main screen that start() reaches. Tests click its menu and tabs, and some use it as the
     * context for sign-up intents.
     */
    private AJRMainActivty main;

    /** The app's start: the splash loads the services list and opens the main screen. */
    @Before
    public void start() {
        // Written before the splash is built so that the splash reads false. commit() writes
        // synchronously, so the value is in place when setup() runs.
        prefs().edit().putBoolean("home_first_launch", false).commit();
        // setup() drives the splash through create, start, resume and visible, so its loading
        // begins at once.
        AJRJarvisSplash splash = Robolectric.buildActivity(AJRJarvisSplash.class).setup().get();
        // Waits up to 10 s for the splash to start the main screen, then builds that screen.
        // follow throws an AssertionError if nothing starts or a different screen starts.
        main = AppRun.follow(splash, AJRMainActivty.class, 10000);
    }

    /**
     * Every preference these tests read or clear lives in the application's default store, the
     * same one AppRun.signIn writes.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** An account on the stand-in, signed out on this device. */
    private static void account(String mobile, String email, String password) throws Exception {
        // The server creates the user, or takes the existing one, and the token, mobile and email
        // are stored locally.
        AppRun.signIn(RuntimeEnvironment.getApplication(), mobile, email, password);
        // Only the token is removed, so the mobile and email stay stored. The key string must
        // match the one AppRun.signIn writes, character for character.
        prefs().edit().remove("sso_token=").commit();
    }

    /** The sign-in screen as the slide menu's settings row starts it when signed out. */
    private static AJRAuthActivity authFor(Class<?> target) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AJRAuthActivity.class);
        // A null target leaves the extra out. The tests that pass null stop on an alert or a
        // started link, before any sign-in succeeds.
        if (target != null) {
            // The target travels as a fully qualified class name under this key.
            intent.putExtra("resultant activity", target.getName());
        }
        return Robolectric.buildActivity(AJRAuthActivity.class, intent).setup().get();
    }

    /**
     * The click handler validates the fields and sends the request. The caller must still wait for
     * the reply, because the answer comes back through the main looper.
     */
    private static void signIn(AJRAuthActivity auth, String user, String password) {
        ((EditText) auth.findViewById(R.id.edit_username)).setText(user);
        ((EditText) auth.findViewById(R.id.edit_password)).setText(password);
        auth.findViewById(R.id.sign_in_btn).performClick();
    }

    /** The message of the alert that shows next (progress dialogs aside). */
    private static String alertText(long timeoutMs) {
        // ProgressDialog is a subclass of AlertDialog. Without this check, the spinner shown
        // during a request would be taken as the answer.
        AppRun.settle(timeoutMs, () -> {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            return alert != null && alert.isShowing() && !(alert instanceof ProgressDialog);
        });
        // The result of settle is ignored. On a timeout this reads whatever alert is latest, so a
        // missed wait shows up as a wrong or null message in the caller's assertEquals.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into the text "null" instead of throwing.
        return alert == null ? null : String.valueOf(Shadows.shadowOf(alert).getMessage());
    }

    @Test
    public void rightPasswordStoresTokenFetchesProfileAndOpensTheTarget() throws Exception {
        account("9810000001", "one@mail.example", "secret1");
        // With no token stored, the settings row in the slide menu starts the sign-in screen,
        // which follow picks up next.
        main.findViewById(R.id.img_menu_button).performClick();
        main.findViewById(R.id.btn_settings).performClick();
        AJRAuthActivity auth = AppRun.follow(main, AJRAuthActivity.class, 5000);
        signIn(auth, "9810000001", "secret1");
        // 15 s covers the sign-in reply and the start of the profile target named by the menu
        // path.
        AJRProfileActivity profile = AppRun.follow(auth, AJRProfileActivity.class, 15000);
        // account() removed the token, so a non-null value can only come from this sign-in.
        assertNotNull(prefs().getString("sso_token=", null));
        assertEquals("one@mail.example", prefs().getString("email", null));
        // The sign-in screen finishes itself once it hands over to the target.
        assertTrue(auth.isFinishing());
        // The profile's texts fill in after their own request, so the check is polled instead of
        // made once.
        assertTrue(AppRun.settle(10000, () -> AppRun.visibleTexts(profile).contains("9810000001")));
    }

    // Signing in from the wallet tab returns to that tab of the one main screen (a single-task activity).
    @Test
    public void signInFromTheWalletTabReturnsToTheWalletTab() throws Exception {
        // The account is seeded before the tab is tapped, so the password entered below is
        // accepted.
        account("9810000012", "twelve@mail.example", "secret12");
        // Waits until the bottom bar exists and holds all four tabs. Before that, getChildAt(1)
        // would be null.
        assertTrue(AppRun.settle(20000, () -> main.findViewById(R.id.list_bottom_bar) != null
                && ((android.widget.AdapterView<?>) main.findViewById(R.id.list_bottom_bar)).getChildCount() == 4));
        android.widget.AdapterView<?> tabs = (android.widget.AdapterView<?>) main.findViewById(R.id.list_bottom_bar);
        // Tapping the tab at position 1 while signed out starts the sign-in screen.
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        AJRAuthActivity auth = AppRun.follow(main, AJRAuthActivity.class, 5000);
        signIn(auth, "9810000012", "secret12");
        // A one-element array lets the lambda store the intent it polls for.
        Intent[] back = new Intent[1];
        // Polls for the intent directly instead of calling follow, because the existing main
        // screen must receive it; no new main screen is built.
        assertTrue(AppRun.settle(15000, () -> (back[0] = Shadows.shadowOf(auth).getNextStartedActivity()) != null));
        assertEquals(AJRMainActivty.class.getName(), back[0].getComponent().getClassName());
        // Reads the manifest launch mode. A single-task launch mode is what makes the system route
        // this intent to the running main screen.
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK,
                main.getPackageManager().getActivityInfo(back[0].getComponent(), 0).launchMode);
        // Robolectric does not route a started intent to a live activity, so the test delivers it
        // through onNewIntent, as the system would for a single-task activity.
        main.onNewIntent(back[0]);
        // The wallet fragment, found by its tag, must be both added and visible.
        assertTrue(AppRun.settle(3000, () -> main.getSupportFragmentManager().findFragmentByTag("wallet") != null
                && main.getSupportFragmentManager().findFragmentByTag("wallet").isVisible()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        account("9810000002", "two@mail.example", "secret2");
        AJRAuthActivity auth = authFor(AJRProfileActivity.class);
        // Signs in by email with a wrong password. The server's own error text is expected word
        // for word.
        signIn(auth, "two@mail.example", "wrong");
        assertEquals("The mobile number, email or password is not correct", alertText(10000));
        // No token and no started screen show that the failed attempt left the user signed out, on
        // the same screen.
        assertNull(prefs().getString("sso_token=", null));
        assertNull(Shadows.shadowOf(auth).getNextStartedActivity());
    }

    /** The last one-time code the stand-in sent to the mobile (a test's own read). */
    private static String sentCode(String mobile) throws Exception {
        // The server keeps the last code it sent for each mobile. Reading right after a resend
        // returns the new code only once the resend reply is back.
        java.net.URLConnection connection = new java.net.URL(
                "https://accounts.site.example/_test/otp?mobile=" + mobile).openConnection();
        try (java.io.InputStreamReader in = new java.io.InputStreamReader(connection.getInputStream(), "UTF-8")) {
            // Expects a JSON object with a string "otp" field. Any other shape throws.
            return com.google.gson.JsonParser.parseReader(in).getAsJsonObject().get("otp").getAsString();
        }
    }

    /** An SMS-DELIVER PDU from a numeric sender with a 7-bit text, as the radio hands it over. */
    private static void receiveSms(String text) throws Exception {
        // Packs the text into GSM 7-bit form with the platform's internal alphabet helper.
        byte[] body = com.android.internal.telephony.GsmAlphabet.stringToGsm7BitPacked(text);
        byte[] head = {0x00, 0x04, 0x07, (byte) 0x81, 0x55, 0x05, 0x01, (byte) 0xF0, 0x00, 0x00,
                0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00};
        // copyOf pads the header with zeros to the full length. arraycopy then overwrites that
        // tail with the body, leaving header followed by body.
        byte[] pdu = java.util.Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, pdu, head.length, body.length);
        // The pdus array and the "3gpp" format are the extras that
        // Telephony.Sms.Intents.getMessagesFromIntent reads. A receiver in the app therefore
        // parses this broadcast as an incoming SMS.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu});
        sms.putExtra("format", "3gpp");
        // The broadcast is sent through the application, so it reaches receivers registered for
        // this action.
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
    }

    @Test
    public void afterAWrongPasswordTheCodeStepTakesTheResentCodeFromAnSms() throws Exception {
        AJRAuthActivity auth = codeStepAfterAWrongPassword("9810000003", "three@mail.example", "secret3");
        // codeStepAfterAWrongPassword has just confirmed that the latest dialog is the
        // one-time-code dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first code is read before the resend, so the test can show that the SMS below
        // carries a different one.
        String first = sentCode("9810000003");
        dialog.findViewById(R.id.txt_resend_otp).performClick();
        TextView status = (TextView) dialog.findViewById(R.id.txt_status_msg);
        // Waits for the resend status text before reading the code. Reading earlier could still
        // return the first code.
        assertTrue(AppRun.settle(10000, () -> status.getText().toString().startsWith("A new one-time password")));
        String second = sentCode("9810000003");
        assertTrue(!second.equals(first));
        // Only the SMS text holds the code. The dialog is expected to put it into its code field
        // without any typing.
        receiveSms("Your one-time password is " + second);
        EditText code = (EditText) dialog.findViewById(R.id.edit_otp);
        // Polled because the broadcast is handled on the main looper, which settle idles.
        assertTrue(AppRun.settle(5000, () -> second.equals(code.getText().toString())));
        dialog.findViewById(R.id.btn_verify).performClick();
        // A verified code completes the sign-in the way a password does: the profile target is
        // started and a token is stored.
        AppRun.follow(auth, AJRProfileActivity.class, 15000);
        assertNotNull(prefs().getString("sso_token=", null));
    }

    // A wrong password, then the right one: the sign-in (for the profile) asks for the one-time code in its dialog.
    private static AJRAuthActivity codeStepAfterAWrongPassword(String mobile, String email, String password)
            throws Exception {
        // Seeds the user on the server and drops the local token, so the sign-ins below start
        // signed out.
        account(mobile, email, password);
        AJRAuthActivity auth = authFor(AJRProfileActivity.class);
        // The wrong password comes first. The right password after it leads to the code dialog
        // instead of straight to the target.
        signIn(auth, mobile, "wrong");
        // Waits for the error alert so the second attempt starts only after the first has
        // answered. The alert text is not checked here.
        alertText(10000);
        signIn(auth, mobile, password);
        // The dialog is matched by its type, LoginOtpDialog.
        assertTrue(AppRun.settle(10000, () -> ShadowDialog.getLatestDialog() instanceof LoginOtpDialog));
        return auth;
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The sign-up form, from the toolbar's sign-up item of the sign-in screen. */
    private static AJRAuthActivity signUpScreen(Intent intent) {
        // The activity opens on the sign-in form. The toolbar item then switches it to the sign-up
        // form inside the same activity.
        AJRAuthActivity auth = Robolectric.buildActivity(AJRAuthActivity.class, intent).setup().get();
        auth.findViewById(R.id.sign_in_menu_view).performClick();
        // The sign-up button exists only after the switch. The wait result is not checked; a
        // missing button fails at the later click.
        AppRun.settle(2000, () -> auth.findViewById(R.id.sign_up_btn) != null);
        return auth;
    }

    /**
     * Fills the three fields and submits. A local check answers at once, while a server check
     * answers after a network round trip.
     */
    private static void signUp(AJRAuthActivity auth, String mobile, String email, String password) {
        fill(auth, R.id.edit_mob_number, mobile);
        fill(auth, R.id.edit_email_id, email);
        fill(auth, R.id.edit_password, password);
        auth.findViewById(R.id.sign_up_btn).performClick();
    }

    @Test
    public void signUpMakesTheAccountAndSignsIn() throws Exception {
        // Built with the main screen as context and the profile as target, so a successful sign-up
        // continues to the profile.
        AJRAuthActivity auth = signUpScreen(new Intent(main, AJRAuthActivity.class)
                .putExtra("resultant activity", AJRProfileActivity.class.getName()));
        signUp(auth, "9810000004", "four@mail.example", "secret4");
        AJRProfileActivity profile = AppRun.follow(auth, AJRProfileActivity.class, 15000);
        // No account was seeded for this number, so the stored mobile can only come from the
        // sign-up.
        assertEquals("9810000004", prefs().getString("mobile", null));
        assertTrue(AppRun.settle(10000, () -> AppRun.visibleTexts(profile).contains("four@mail.example")));
    }

    @Test
    public void signUpRejectsABadMobileEmailOrShortPasswordAndShowsTheServersFieldError() throws Exception {
        // An existing account with this mobile makes the last attempt hit the server's
        // duplicate-mobile error.
        account("9810000005", "five@mail.example", "secret5");
        AJRAuthActivity auth = signUpScreen(new Intent(main, AJRAuthActivity.class));
        // The same resource string is the expected answer for each of the three local checks. Each
        // case changes one field only, so that field is the cause.
        String rule = auth.getString(R.string.msg_signup_error);
        // Mobile too short: five digits, with a valid email and password. The short wait fits
        // answers given before any server call.
        signUp(auth, "98100", "new@mail.example", "secret");
        assertEquals(rule, alertText(2000));
        // An email without an @ sign.
        signUp(auth, "9810000015", "new-at-mail", "secret");
        assertEquals(rule, alertText(2000));
        // A three-character password, while the six-character "secret" passes the length check.
        signUp(auth, "9810000015", "new@mail.example", "abc");
        assertEquals(rule, alertText(2000));
        // Every field is valid, so the request reaches the server, which reports the duplicate
        // mobile.
        signUp(auth, "9810000005", "new@mail.example", "secret");
        assertEquals("An account with this mobile number already exists", alertText(10000));
        // None of the four attempts stored a token.
        assertNull(prefs().getString("sso_token=", null));
    }

    @Test
    public void googleSignInGoesFromTheAccountPickerThroughTheTokenToTheSocialCall() {
        // A Google-type account with a stored OAuth2 token lets the account manager hand out a
        // token without showing any UI.
        android.accounts.Account google = new android.accounts.Account("seven@mail.example", "com.google");
        android.accounts.AccountManager accounts = android.accounts.AccountManager.get(main);
        Shadows.shadowOf(accounts).addAccount(google);
        accounts.setAuthToken(google, "oauth2:profile email", "google-token-7");
        AJRAuthActivity auth = authFor(null);
        // Calls the layout's click handler directly, passing a null view.
        auth.onGoogleConnectClick(null);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker =
                Shadows.shadowOf(auth).getNextStartedActivityForResult();
        // The expected component comes from the platform's own account chooser intent, limited to
        // Google accounts.
        assertEquals(android.accounts.AccountManager.newChooseAccountIntent(null, null,
                new String[] {"com.google"}, true, null, null, null, null).getComponent(), picker.intent.getComponent());
        // Returns the picked account name as the chooser would. The screen then fetches the token
        // and calls the server with it.
        Shadows.shadowOf(auth).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, google.name));
        // The server has no account linked to this Google sign-in, so the outcome is its message,
        // not a sign-in.
        assertEquals("No account here is linked to this google sign-in; please sign in with your mobile number or email",
                alertText(10000));
    }

    @Test
    public void termsPrivacyAndForgotPasswordLinksOpenTheirScreens() throws Exception {
        account("9810000008", "eight@mail.example", "secret8");
        AJRAuthActivity auth = authFor(null);
        TextView terms = (TextView) auth.findViewById(R.id.text_terms_condition);
        // The terms text carries clickable spans. In span order, the first opens the terms and the
        // second the privacy page.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        // onClick is called directly, because a click on the TextView would need a touch position
        // over the span.
        links[0].onClick(terms);
        Intent web = Shadows.shadowOf(auth).getNextStartedActivity();
        assertEquals(AJRWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.site.example/terms", web.getStringExtra("url"));
        links[1].onClick(terms);
        assertEquals("https://www.site.example/privacy", Shadows.shadowOf(auth).getNextStartedActivity().getStringExtra("url"));
        auth.findViewById(R.id.text_forgot_password).performClick();
        // The forgot-password link opens its own screen, where the email is submitted.
        AJRForgotPasswardAcitivity forgot = AppRun.follow(auth, AJRForgotPasswardAcitivity.class, 5000);
        fill(forgot, R.id.edit_forgot_email, "eight@mail.example");
        forgot.findViewById(R.id.btn_forgot_submit).performClick();
        assertEquals("A link to reset your password has been sent to eight@mail.example", alertText(10000));
    }

    @Test
    public void signUpWithStepTwoOpensCreateWalletWhichVerifiesTheMobile() throws Exception {
        // The step-2 extra makes a successful sign-up continue to the create-wallet screen.
        AJRAuthActivity auth = signUpScreen(new Intent(main, AJRAuthActivity.class)
                .putExtra("sign_in_sign_up_with_step_2", true));
        signUp(auth, "9810000009", "nine@mail.example", "secret9");
        AJRCreateWallet wallet = AppRun.follow(auth, AJRCreateWallet.class, 15000);
        // The wallet screen shows the mobile that was just signed up.
        assertEquals("9810000009", ((TextView) wallet.findViewById(R.id.text_mobile)).getText().toString());
        // The code is read from the server, so this step needs no SMS.
        fill(wallet, R.id.edit_otp, sentCode("9810000009"));
        wallet.findViewById(R.id.btn_verify_otp).performClick();
        // A verified mobile moves on to the recharge screen, and the wallet screen finishes.
        AppRun.follow(wallet, AJRRechargeActivity.class, 10000);
        assertTrue(wallet.isFinishing());
    }

    /** The profile as the slide menu's settings row opens it for a signed-in user. */
    private AJRProfileActivity profileOf(String mobile, String email, String password) throws Exception {
        // Stores a token first, so the settings row opens the profile instead of the sign-in
        // screen.
        AppRun.signIn(main, mobile, email, password);
        main.findViewById(R.id.img_menu_button).performClick();
        main.findViewById(R.id.btn_settings).performClick();
        AJRProfileActivity profile = AppRun.follow(main, AJRProfileActivity.class, 5000);
        // Waits for the fetched profile to show the mobile before a test edits anything.
        assertTrue(AppRun.settle(10000, () -> AppRun.visibleTexts(profile).contains(mobile)));
        return profile;
    }

    @Test
    public void profileShowsTheAccountAndSavesAnEditedName() throws Exception {
        AJRProfileActivity profile = profileOf("9810000010", "ten@mail.example", "secret10");
        // Clicks edit before typing into the name fields, as a user would.
        profile.findViewById(R.id.btn_edit).performClick();
        ((CustomEditText) profile.findViewById(R.id.first_name)).setText("Tara");
        ((CustomEditText) profile.findViewById(R.id.last_name)).setText("Singh");
        profile.findViewById(R.id.btn_save).performClick();
        assertEquals(profile.getString(R.string.profile_info_updated_message), alertText(10000));
        // Saving also writes the first name to the preferences under this key.
        assertEquals("Tara", prefs().getString("first name", null));
    }

    @Test
    public void profileChangesThePasswordAndSignsOut() throws Exception {
        AJRProfileActivity profile = profileOf("9810000011", "eleven@mail.example", "secret11");
        profile.findViewById(R.id.lyt_change_password).performClick();
        AJRChangePassword change = AppRun.follow(profile, AJRChangePassword.class, 5000);
        fill(change, R.id.edit_old_password, "secret11");
        fill(change, R.id.edit_new_password, "newsecret11");
        fill(change, R.id.edit_confirm_password, "newsecret11");
        change.findViewById(R.id.btn_change_password).performClick();
        // The change screen finishing is the only sign of success checked here.
        assertTrue(AppRun.settle(10000, change::isFinishing));
        // Signing out finishes the profile, drops the token and starts the sign-in screen.
        profile.findViewById(R.id.lyt_sign_out).performClick();
        AJRAuthActivity auth = AppRun.follow(profile, AJRAuthActivity.class, 5000);
        assertTrue(profile.isFinishing());
        assertNull(prefs().getString("sso_token=", null));
        // Signing in with the new password shows that the server took the change.
        signIn(auth, "9810000011", "newsecret11");
        AppRun.settle(10000, () -> prefs().getString("sso_token=", null) != null);
        assertNotNull(prefs().getString("sso_token=", null));
    }

    /** The latest alert once it is a new one holding the view with that id. */
    private static AlertDialog dialogWith(int id, AlertDialog previous) {
        // Compares by reference with the previous dialog, because that dialog can still be the
        // latest and can hold the same id. A null previous accepts the first alert with the view.
        // On a timeout, the latest alert is returned anyway.
        AppRun.settle(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(id) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void profileChangesTheMobileWithItsCodeAndTheEmailWithALink() throws Exception {
        AJRProfileActivity profile = profileOf("9810000012", "twelve@mail.example", "secret12");
        profile.findViewById(R.id.btn_edit).performClick();
        ((CustomEditText) profile.findViewById(R.id.first_name)).setText("Ravi");
        ((CustomEditText) profile.findViewById(R.id.last_name)).setText("Das");
        ((EditTextWithLabel) profile.findViewById(R.id.mobile)).setText("9810000112");
        ((CustomEditText) profile.findViewById(R.id.email)).setText("twelve.new@mail.example");
        profile.findViewById(R.id.btn_save).performClick();
        // Saving with a changed mobile and email opens three alerts in turn: confirm the mobile,
        // enter its code, confirm the email. Each one is awaited as new relative to the one
        // before.
        AlertDialog mobile = dialogWith(R.id.mobile, null);
        mobile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog code = dialogWith(R.id.otp, mobile);
        ((CustomEditText) code.findViewById(R.id.otp)).setText(sentCode("9810000112"));
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog email = dialogWith(R.id.email, code);
        email.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both toasts must appear: one for the verified mobile and one for the sent email link.
        assertTrue(AppRun.settle(15000, () -> ShadowToast.showedToast(profile.getString(R.string.msg_mobile_verified))
                && ShadowToast.showedToast(profile.getString(R.string.msg_verification_link_sent))));
        // The usual updated-profile alert follows the three dialogs.
        assertEquals(profile.getString(R.string.profile_info_updated_message), alertText(10000));
        assertTrue(AppRun.settle(10000, () -> AppRun.visibleTexts(profile).containsAll(
                java.util.Arrays.asList("9810000112", "twelve.new@mail.example"))));
    }

    @Test
    public void theCodeStepShowsTheCallCountdownAndThenTheCallOption() throws Exception {
        // The returned activity is not needed. The dialog is read as the latest dialog.
        codeStepAfterAWrongPassword("9810000021", "twentyone@mail.example", "secret21");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View callMe = dialog.findViewById(R.id.txt_call_me);
        View countDown = dialog.findViewById(R.id.txt_call_me_count_down_timer);
        // While the countdown runs, the call option stays hidden.
        assertEquals(View.GONE, callMe.getVisibility());
        assertEquals(View.VISIBLE, countDown.getVisibility());
        // Advances the main looper's clock by 16 s without real waiting, running every timer due
        // by then. The asserts below require the countdown to have finished within that span.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16));
        assertEquals(View.VISIBLE, callMe.getVisibility());
        assertEquals(View.GONE, countDown.getVisibility());
    }
}
