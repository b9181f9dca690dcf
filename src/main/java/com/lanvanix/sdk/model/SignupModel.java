/*
 * Holds signup form data and runs three network operations on background threads: email signup,
 * token-based connect and account-info update. signup and authConnect first save the user's
 * details in the session model, set an AtomicBoolean guard so a repeat call while one runs is
 * ignored, and start a thread. Each thread clears the stored server session values, posts its
 * request, parses the JSON into PlusHTTPResponse and routes status 0 to handleSignupSuccess and
 * anything else, or an exception, to handleSignupFailure, clearing its guard in finally. Success
 * stores the response in the session model, reports the Lanvanix id and triggers the login model.
 * updateAccountInfo has no guard and reports through a UI event.
 */
package com.lanvanix.sdk.model;

import android.content.Context;

import com.google.gson.Gson;
import com.lanvanix.sdk.internal.Constants;
import com.lanvanix.sdk.internal.Events;
import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.model.http.request.PlusHTTPFBConnectRequest;
import com.lanvanix.sdk.model.http.request.PlusHTTPSignupRequest;
import com.lanvanix.sdk.model.http.request.PlusHTTPUpdateAcInfoRequest;
import com.lanvanix.sdk.model.http.response.PlusHTTPResponse;
import com.lanvanix.sdk.util.AnalyticsHandler;
import com.lanvanix.sdk.util.StringUtils;
import com.lanvanix.sdk.util.Utils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;

/**
 * This class holds all signup related data. It also provide functions such as
 * validate() and signup.
 * 
 */
public class SignupModel {

  /**
   * The class holds the logic for executing the logic for signup that needs to
   * be carried out in a non-ui thread.
   * 
   */
  private class SignupThread extends Thread {

    /**
     * Form values are read through this reference, while the app model is reached through the
     * outer instance.
     */
    private SignupModel mModel;

    public SignupThread(SignupModel aModel) {
      mModel = aModel;
    }

    @Override
    public void run() {

      // Everything in this block, including clearing the session, reports failure with code 1 and
      // the exception message if it throws.
      try {
        Context context = mAppModel.getApplicationContext();

        // Removing session value for the signup request and starts a new one.
        mAppModel.getSessionModel().saveResponse(null);

        PlusHTTPSignupRequest signup = new PlusHTTPSignupRequest(
            "https://chat.example/accounts/signup/");
        // Country code is sent with any text before the plus sign removed; see getOnlyCountryCode.
        signup.setCountryCode(mModel.getOnlyCountryCode());
        signup.setDeviceDetail(Utils.getDeviceUserAgent());
        signup.setDeviceID(Utils.getDeviceId(context));
        signup.setDeviceToken(Utils.getDeviceToken(context));
        signup.setDeviceType("Android");
        signup.setEmail(mModel.getUserName());
        signup.setFirstName(mModel.getFirstName());
        signup.setLastName(mModel.getLastName());
        // Both password fields get the same value, so any server-side match check always passes.
        signup.setPassWord1(mModel.getPassword());
        signup.setPassWord2(mModel.getPassword());
        signup.setPhoneNumber(mModel.getPhone());
        signup.setUserType("Normal");
        
        // The register analytics event carries only the email and is sent before the request, so
        // it is recorded even when signup then fails.
        HashMap<String, String> map=new HashMap<String, String>();
        map.put("email", mModel.getUserName());
        AnalyticsHandler.captureAnalytics(mAppModel.getApplicationContext(),"register",map);
        
        HttpResponse signupResponse = mAppModel.getHttpClient().execute(
            signup.getPostRequest());

        // parse the response
        Gson jsonParser = new Gson();
        PlusHTTPResponse response = jsonParser.fromJson(
            Utils.getInputStreamFromHTTP(signupResponse), PlusHTTPResponse.class);
        Log.d(TAG, "signup response: " + response.toString());

        // check the status and inform app
        if (response.getStatus() == 0) {
          handleSignupSuccess(response);
        } else {
          handleSignupFailure(response.getStatus(), response.getMessage());
        }
      } catch (Exception e) {
        Log.e(TAG, "Signup returned exception: ", e);

        handleSignupFailure(1, e.getMessage());
      } finally {
        // Cleared whether the signup succeeds, fails or throws; if it stayed set, every later
        // signup call would return without doing anything.
        isSignupInProgress.set(false);
      }

    }

  }

  /**
   * Reads the user details from the session model, where authConnect saved them, rather than from
   * this model's fields.
   */
  private class AuthConnectThread extends Thread {

    public AuthConnectThread() {
    }

    @Override
    public void run() {

      Context context = mAppModel.getApplicationContext();

      SessionModel sessionModel = mAppModel.getSessionModel();
      // Removing session value for the signup request and starts a new one.
      sessionModel.saveResponse(null);

      PlusHTTPFBConnectRequest signup = new PlusHTTPFBConnectRequest(
          "https://chat.example/accounts/connect/");
      signup.setDeviceDetail(Utils.getDeviceUserAgent());
      signup.setDeviceID(Utils.getDeviceId(context));
      signup.setDeviceToken(Utils.getDeviceToken(context));
      signup.setDeviceType("Android");

      signup.setEmail(sessionModel.getUsername());
      signup.setFirstName(sessionModel.getFirstName());
      signup.setLastName(sessionModel.getLastName());
      signup.setUserType("Normal");
      // The access token is the auth token that authConnect passed to saveUsernamePassword.
      signup.setAccessToken(sessionModel.getmAuthToken());
      Log.d("SignupModel", "the signup values set" + signup.toString());
      
      HashMap<String, String> map=new HashMap<String, String>();
      map.put("email", sessionModel.getUsername());
      AnalyticsHandler.captureAnalytics(mAppModel.getApplicationContext(),"fbconnect",map);
      
      try {
        HttpResponse signupResponse = mAppModel.getHttpClient().execute(
            signup.getPostRequest());

        // parse the response
        Gson jsonParser = new Gson();
        PlusHTTPResponse response = jsonParser.fromJson(
            Utils.getInputStreamFromHTTP(signupResponse),
            PlusHTTPResponse.class);
        Log.d("SignupModel", "signup response: " + response.toString());

        // check the status and inform app

        if (response.getStatus() == 0) {
          handleSignupSuccess(response);
        } else {
          handleSignupFailure(response.getStatus(), response.getMessage());
        }
      } catch (Exception e) {
        Log.e(TAG, "Signup returned exception: ", e);
        handleSignupFailure(1, e.getMessage());
      } finally {
        // Clears the connect guard on every outcome of the request so authConnect can run again.
        isAuthConnectInProgress.set(false);
      }
    }
  }

  /**
   * Sends the current form names, country code and phone with the stored session id, then posts
   * one success or failure event to the UI.
   */
  private class UpdateAccountInfoThread extends Thread {

    private SignupModel mModel;

    public UpdateAccountInfoThread(SignupModel aModel) {
      mModel = aModel;
    }

    @Override
    public void run() {
      Log.i(TAG, "**UPDATE-ACCOUNT-INFO**");
      // UI event for a failed update, replaced by the success event below
      int event = Events.EVT_UPDATE_ACCOUNT_INFO_FAILURE;
      String statusMsg = "";
      PlusHTTPUpdateAcInfoRequest updateAcInfoRequest = new PlusHTTPUpdateAcInfoRequest(
          "https://chat.example/accounts/update-account-info/");
      // Names are sent only when set, while country code and phone are always passed, even when
      // null.
      if (mModel.getFirstName() != null) {
        updateAcInfoRequest.setFirstName(mModel.getFirstName());
      }
      if (mModel.getLastName() != null){
        updateAcInfoRequest.setLastName(mModel.getLastName());
      }
      updateAcInfoRequest.setCountryCode(mModel.getOnlyCountryCode());
      updateAcInfoRequest.setPhoneNumber(mModel.getPhone());
      // Uses the session id stored at this moment, so a session must already exist for the update
      // to be accepted.
      updateAcInfoRequest.setSessionId(mAppModel.getSessionModel()
          .getSessionID());
      try {
        HttpResponse updateResponse = mAppModel.getHttpClient().execute(
            updateAcInfoRequest.getPostRequest());
        Gson jsonParser = new Gson();
        PlusHTTPResponse response = jsonParser.fromJson(
            Utils.getInputStreamFromHTTP(updateResponse),
            PlusHTTPResponse.class);

        if (response.getStatus() == 0) {
          Log.i(TAG, "SUCCESS - updateAcInfoRequest");
          event = Events.EVT_UPDATE_ACCOUNT_INFO_SUCCESS;
          // saveResponse keeps existing values for any field the update response leaves null.
          mAppModel.getSessionModel().saveResponse(response);
        } else {
          Log.e(TAG, "FAILURE - updateAcInfoRequest failed - "
              + response.getMessage());
          statusMsg = response.getMessage();
        }

      } catch (Exception e) {
        Log.e(TAG, "FAILURE - updateAcInfoRequest", e);
        // statusMsg is prefixed with "Network error! " for exceptions but is the raw server
        // message for failure statuses.
        statusMsg = "Network error! " + e.getMessage();
      }
      // Exactly one event is sent per run, with the failure event unless status 0 was received.
      mAppModel.notifyEventToUi(event, statusMsg);
    }
  }

  private final String TAG = getClass().getSimpleName();

  /**
   * Stored and returned only; nothing in this class changes behaviour on it.
   */
  private boolean isOnlyPhoneUpdate = false;
  private AtomicBoolean isFBSignupInProgress = new AtomicBoolean(false);
  private AtomicBoolean isGoogleSignupInProgress = new AtomicBoolean(false);
  private AtomicBoolean isSignupInProgress = new AtomicBoolean(false);
  private AtomicBoolean isAuthConnectInProgress = new AtomicBoolean(false);

  private String mEmail;
  private String mPassword;
  private String mFirstName;
  private String mLastName;
  private String mPhone;
  private String mCountryCode;
  private String facebookId;
  private String accessToken;

  private ApplicationModel mAppModel;

  public SignupModel(ApplicationModel model) {
    mAppModel = model;
  }

  public void close() {

  }

  public String getUserName() {
    return mEmail;
  }

  public void setUserName(String userName) {
    this.mEmail = userName;
  }

  public String getPassword() {
    return mPassword;
  }

  public void setPassword(String password) {
    this.mPassword = password;
  }

  public String getFirstName() {
    return mFirstName;
  }

  public void setFirstName(String aFirstName) {
    mFirstName = aFirstName;
  }

  public String getLastName() {
    return mLastName;
  }

  public void setLastName(String aLastName) {
    mLastName = aLastName;
  }

  public String getPhone() {
    return mPhone;
  }

  public void setPhone(String aPhone) {
    mPhone = aPhone;
  }

  public String getCountryCode() {
    return mCountryCode;
  }

  public void setCountryCode(String aCountryCode) {
    mCountryCode = aCountryCode;
  }

  /**
   * Drops everything before the first plus sign: "IN +91" has "+" at index 3 and gives "+91",
   * while "91" has none, so indexOf returns -1, max gives 0 and the whole string is kept.
   */
  public String getOnlyCountryCode() {
    return mCountryCode != null ? mCountryCode.substring(Math.max(0,
        mCountryCode.indexOf("+"))) : null;
  }

  public boolean isOnlyPhoneUpdate() {
    return isOnlyPhoneUpdate;
  }

  public void setOnlyPhoneUpdate(boolean isOnlyPhoneUpdate) {
    this.isOnlyPhoneUpdate = isOnlyPhoneUpdate;
  }

  public String getFacebookId() {
    return facebookId;
  }

  public void setFacebookId(String facebookId) {
    this.facebookId = facebookId;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  /**
   * Whitespace-only values fail at once, and null goes on to the field checks. Passwords must be 4
   * to 10 characters: "abc" fails, "abcd" passes. Fields other than phone, email and password
   * always pass.
   */
  public boolean validate(String value, int field) {
    boolean res = false;

    if (value != null && value.trim().length() == 0) {
      return false;
    }

    // field 6: phone, 7: email, 3: password (4 to 10 characters)
    if (field == Constants.FIELD_PHONE) {
      res = Utils.validatePhoneWithoutCountryCode(value);
    } else if (field == Constants.FIELD_EMAIL) {
      res = Utils.validateEmail(value);
    } else if (field == Constants.FIELD_PASSWORD
        && (value.length() < 4 || value.length() > 10)) {
      return false;
    } else {
      res = true; // These fields are not validated as per the UI
    }
    return res;
  }

  /**
   * Starts signup process with server as a separate thread. Any UI related
   * progress updates are send to controller directly in form of a callback.
   * 
   * @param emailId
   * @param phoneNo
   * @param firstName
   * @param lastName
   * @param password
   */
  public synchronized void signup(String emailId, String phoneNo,
      String firstName, String lastName, String password) {

    // At least one of email or phone is required; the check runs before the in-progress test, so
    // it throws even while a signup is running.
    if (StringUtils.isEmpty(emailId) && StringUtils.isEmpty(phoneNo)) {
      throw new IllegalArgumentException(
          "Either a valid emailId or phoneNo should be provided.");
    }

    // Testing and setting the guard inside this synchronized method lets only one caller start a
    // thread; the thread clears the guard when it ends.
    if (isSignupInProgress.get()) {
      Log.d(TAG, "Signup in progress !!");
      return;
    }

    // An empty auth token is saved, so the session's auth id and token are both cleared for an
    // email signup.
    mAppModel.getSessionModel().saveUsernamePassword(emailId, password,
        firstName, lastName, phoneNo, "");
    // Fields are set before the thread starts because the thread reads them through its model
    // reference.
    mEmail = emailId; mPhone = phoneNo; mFirstName = firstName; mLastName = lastName; mPassword = password;

    isSignupInProgress.set(true);
    new SignupModel.SignupThread(this).start();

  }
  
  /**
   * Unlike signup, no argument check is made and an empty password is saved; the thread takes the
   * email, names and token back from the session model.
   */
  public synchronized void authConnect(String emailId, String phoneNo,
      String firstName, String lastName, String authToken) {
    if (isAuthConnectInProgress.get()) {
      Log.d(TAG, "Auth Connect in progress");
      return;
    }
    mAppModel.getSessionModel().saveUsernamePassword(emailId, "",
        firstName, lastName, phoneNo, authToken);
    isAuthConnectInProgress.set(true);
    new SignupModel.AuthConnectThread().start();
  }

  /**
   * The response is saved first so the session id and Lanvanix id are stored before listeners and
   * the login model react.
   */
  private void handleSignupSuccess(PlusHTTPResponse response) {
    mAppModel.getSessionModel().saveResponse(response);
    mAppModel.notifyAuthSuccess(response.getData().getTegoID());
    mAppModel.getLoginModel().onLogin();
  }

  /**
   * errorCode is the server status, or 1 when the request threw an exception.
   */
  private void handleSignupFailure(int errorCode, String errorMsg) {

    mAppModel.notifyAuthFailure(errorCode, errorMsg);
  }

  /**
   * Called by SessionModel on logout; only email and password are cleared, and the other form
   * fields keep their values.
   */
  public void reset() {
    mPassword = "";
    mEmail = "";
  }

  /**
   * No in-progress guard, so each call starts another thread and another request.
   */
  public void updateAccountInfo() {
    new UpdateAccountInfoThread(this).start();
  }

}
