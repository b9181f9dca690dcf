/*
 * Keeps the signed-in user's profile, credentials and server session values in memory and mirrors
 * them to the private "LanvaNix" shared preferences file. The constructor loads every stored
 * value, with an empty string for any missing key, so a new instance resumes the last saved
 * session. Server values (session id, Lanvanix id, XMPP password, verification code, coupon) are
 * written by saveResponse, and profile values (username, password, names, phone, auth token) by
 * saveUsernamePassword; both write the names and phone keys of the same file. isValidSession
 * checks only the local session id, while isValidServerSession pings the server, passes returned
 * messages to the conversation model and advances the XMPP model's sync timestamp.
 */
package com.lanvanix.sdk.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lanvanix.sdk.PTMessage;
import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.model.http.request.PlusHTTPGeneralRequest;
import com.lanvanix.sdk.model.http.response.PlusHTTPResponse;
import com.lanvanix.sdk.model.http.response.PlusHTTPResponseConversation;
import com.lanvanix.sdk.util.AsyncSharedPrefs;
import com.lanvanix.sdk.util.Utils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

public class SessionModel {
	private final String TAG = getClass().getSimpleName();
	private String mUsername;
	private String mPassword;
	/**
	 * Session id sent with the ping request; an empty or blank value makes isValidSession return
	 * false.
	 */
	private String mSessionID;
    /**
     * Loaded from preferences, but saveUsernamePassword always resets it to an empty string.
     */
    private String mAuthId;
    private String mAuthToken;
	private String mFirstName;
	private String mLastName;
	private String mPhNo;
	/**
	 * Coupon value taken from the response's extra data; the value ASK, in any case, makes
	 * askCoupon return true.
	 */
	private String mCouponCode;
	private String mLanvanixId;
	private String mXMPPPassword;
	private String mPhoneVerificationCode;

	/**
	 * Supplies the application context, HTTP client and sibling models; it must be set before
	 * loadFromSharedPref runs, because loading needs its context.
	 */
	private ApplicationModel mAppModel;

	public SessionModel(ApplicationModel aAppModel) {
		mAppModel = aAppModel;

		// After this call every field loaded from preferences holds a string, an empty one when
		// the key was never written.
		loadFromSharedPref();

	}

	public void close() {
	}

	/**
	 * A null response clears the five server fields, which the signup threads do before a new
	 * request. Otherwise each field is replaced only when the response carries a non-null value,
	 * so a response without a session id keeps the old one. Either way the five values, plus the
	 * current names and phone, are persisted.
	 */
	public void saveResponse(PlusHTTPResponse aHttpResponse) {
    if (aHttpResponse == null) {
      mSessionID = "";
      mLanvanixId = "";
      mXMPPPassword = "";
      mPhoneVerificationCode = "";
      mCouponCode = "";
    } else {
			if (aHttpResponse.getData().getSessionID() != null) {
				mSessionID = aHttpResponse.getData().getSessionID();
			}
			if (aHttpResponse.getData().getTegoID() != null) {
				mLanvanixId = aHttpResponse.getData().getTegoID();
			}
			if (aHttpResponse.getData().getPassword() != null) {
				mXMPPPassword = aHttpResponse.getData().getPassword();
			}
			if (aHttpResponse.getData().getPhoneVerificationCode() != null) {
        mPhoneVerificationCode = aHttpResponse.getData()
            .getPhoneVerificationCode();
			}
			// The coupon is read from the extra data object, not from the data object that holds
			// the other four values.
			if (aHttpResponse.getExtraData().getCouponCode() != null) {
        Log.i(TAG, "Coupon code got: "
            + aHttpResponse.getExtraData().getCouponCode());
        mCouponCode = aHttpResponse.getExtraData().getCouponCode();
			}
		}
    saveToSharedPref(mSessionID, mLanvanixId, mXMPPPassword,
        mPhoneVerificationCode, mCouponCode);

	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		this.mUsername = username;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	public String getSessionID() {
		return mSessionID;
	}

	public void setSessionID(String sessionID) {
		this.mSessionID = sessionID;
	}

	public String getLanvanixId() {
		return mLanvanixId;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setFirstName(String aFirstName) {
		mFirstName = aFirstName;
	}

	public void setLastName(String aLastName) {
		mLastName = aLastName;
	}

	public String getPhNo() {
		return mPhNo;
	}

	public String getCouponCode() {
		return mCouponCode;
	}

	public void setCouponCode(String cc) {
		mCouponCode = cc;

	}
	
	public String getAuthId() {
    return mAuthId;
  }

  public void setAuthId(String authId) {
    this.mAuthId = authId;
  }
  
  /**
   * Token stored by saveUsernamePassword; the connect thread in SignupModel sends it as the access
   * token.
   */
  public String getmAuthToken() {
    return mAuthToken;
  }

  public void setmAuthToken(String authToken) {
    this.mAuthToken = authToken;
  }

	/**
	 * Changes only the in-memory Lanvanix id; it reaches preferences on the next saveResponse or
	 * logout.
	 */
	public void setTegoID(String tegoID) {
		mLanvanixId = tegoID;
	}

	public String getXMPPPassword() {
		return mXMPPPassword;
	}

	public void setXMPPPassword(String aXMPPPassword) {
		this.mXMPPPassword = aXMPPPassword;
	}

	public String getPhoneVerificationCode() {
		return mPhoneVerificationCode;
	}

	public void setPhoneVerificationCode(String aPhoneVerificationCode) {
		this.mPhoneVerificationCode = aPhoneVerificationCode;
	}

	public void onLogout() {
		resetValues();
	}

	// Upon logout call...we need to remove user specific information
	private void resetValues() {
		// Logout also clears the signup model's email and password before the session values here
		// are emptied.
		Log.d(TAG, "resetValues() ");

		// Sanitizing user credentials..
		mAppModel.getSignupModel().reset();
		mPassword = "";
		mSessionID = "";
		mLanvanixId = "";
		mXMPPPassword = "";
		mPhoneVerificationCode = "";
		mFirstName = "";
		mLastName = "";
		mPhNo = "";
		mCouponCode = "";

		// Username is passed back unchanged while password, names, phone and auth token are
		// written as empty strings, so only the username survives logout and is reloaded on the
		// next start.
		saveToSharedPref(mSessionID, mLanvanixId, mXMPPPassword,
				mPhoneVerificationCode, mCouponCode);
		saveUsernamePassword(mUsername, "", "", "", "", "");

	}

	/**
	 * Overwrites the in-memory profile and writes it to the shared preference file in one editor
	 * commit; the auth id is always emptied and the token replaced by the argument.
	 */
	public void saveUsernamePassword(String username, String password,
			String firstName, String lastName, String phNo, String authToken) {

		this.mUsername = username;
		this.mPassword = password;
		this.mFirstName = firstName;
		this.mLastName = lastName;
		this.mPhNo = phNo;
		mAuthId="";
		mAuthToken=authToken;
		// Writes go through the AsyncSharedPrefs wrapper, while loadFromSharedPref reads the plain
		// preferences object for the same file name.
		SharedPreferences loginPref = AsyncSharedPrefs
				.async(mAppModel.getApplicationContext().getSharedPreferences(
						"LanvaNix", Context.MODE_PRIVATE));
		SharedPreferences.Editor editor = loginPref.edit();

		editor.putString("username", username);
		editor.putString("pwd", password);

		editor.putString("firstName", firstName);
		editor.putString("lastName", lastName);
		editor.putString("phNo", phNo);
		editor.putString("authId", mAuthId);
		editor.putString("authToken", authToken);
		editor.commit();

	}

	/**
	 * Names and phone are written from the fields, not from parameters, so those fields must
	 * already hold the intended values; resetValues empties them before calling this.
	 */
	private void saveToSharedPref(String sessionID, String tegoID,
			String xmppPwd, String phVerificationCode, String couponCode) {
		SharedPreferences loginPref = AsyncSharedPrefs
				.async(mAppModel.getApplicationContext().getSharedPreferences(
						"LanvaNix", Context.MODE_PRIVATE));
		SharedPreferences.Editor editor = loginPref.edit();

		editor.putString("session", sessionID);
		editor.putString("tego", tegoID);
		editor.putString("xmppPwd", xmppPwd);
		editor.putString("phoneVerCode",
				phVerificationCode);
		editor.putString("firstName", mFirstName);
		editor.putString("lastName", mLastName);
		editor.putString("phNo", mPhNo);
		editor.putString("couponCode", couponCode);

		editor.commit();

	}

	/**
	 * Missing keys default to empty strings.
	 */
	private void loadFromSharedPref() {
		SharedPreferences loginPref = mAppModel.getApplicationContext()
				.getSharedPreferences("LanvaNix",
						Context.MODE_PRIVATE);

		mUsername = loginPref.getString("username", "");
		mPassword = loginPref.getString("pwd", "");
		mSessionID = loginPref.getString("session", "");
		mLanvanixId = loginPref.getString("tego", "");
		mXMPPPassword = loginPref.getString("xmppPwd",
				"");
		mPhoneVerificationCode = loginPref.getString(
				"phoneVerCode", "");
		mFirstName = loginPref.getString("firstName", "");
		mLastName = loginPref.getString("lastName", "");
		mPhNo = loginPref.getString("phNo", "");
		mCouponCode = loginPref
				.getString("couponCode", "");
		mAuthId=loginPref.getString("authId", "");
		mAuthToken=loginPref.getString("authToken", "");

		Log.d(TAG, "Loading from the persistent memory: ");
		Log.d(TAG, "\tUsername: " + mUsername);
		Log.d(TAG, "\tTegoID: " + mLanvanixId);

	}

	/**
	 * Local check only: "  " trims to "" and counts as invalid; the server is not asked.
	 */
	public boolean isValidSession() {
		return (mSessionID != null && !mSessionID.trim().equals(""));
	}

	/**
	 * Try sending an empty ping request to server to check for the
	 * authenticity of current session. If the server returns that the
	 * user has been logged out we can consider the session invalid.
	 * Messages returned with the ping response are tagged with the merchant
	 * of their agent and handed to the conversation model.
	 * 
	 * @return <code>true</code> if the session id in the internal memory seems
	 *         to be correct.
	 * @throws Exception
	 */
	public boolean isValidServerSession() throws Exception {
		// Starts true, and only the exact logout message flips it, so other non-zero statuses
		// still report a valid session and network or parse errors throw to the caller.
		boolean isSessionOk = true;
		PlusHTTPGeneralRequest genRequest = new PlusHTTPGeneralRequest(
				"https://chat.example/cm/ping/");
		genRequest.setSessionId(mSessionID);
		long lastUTCTimestampMsgRecieved = mAppModel.getXmppModel()
				.getLastUTCTimestampMsgRecived();
		// -1 means no message timestamp is known; the request then carries no last-sync value.
		if (lastUTCTimestampMsgRecieved != -1) {
			genRequest.setLasySyncUTCTimestamp(lastUTCTimestampMsgRecieved);
		}
		
		HttpResponse genResponse = mAppModel.getHttpClient().execute(
				genRequest.getPostRequest());

		// parse the response
		Gson jsonParser = new Gson();
		PlusHTTPResponseConversation rConversation = jsonParser.fromJson(
				Utils.getInputStreamFromHTTP(genResponse),
				PlusHTTPResponseConversation.class);
		if (rConversation.getStatus() == 0) {
			Log.d(TAG, "SUCCESSFULL -  Ping response good. Session valid!!");
			ArrayList<PTMessage> ptMsgs = rConversation
					.getPTMessages(mAppModel);
			for (PTMessage ptMessage : ptMsgs) {
				// Each message is handled in its own try, so one failing lookup or insert is
				// logged and the rest are still delivered.
				try {
					ptMessage.setMerchantId(mAppModel.getMerchantModel().lookupMerchantId(ptMessage.getIdentifier()));
					mAppModel.getConversationModel().onReceivedMessage(
							ptMessage, true);
				} catch (Exception e) {
					Log.w(TAG, "Error inserting the msg: " + ptMessage, e);
				}
			}
			// Sync time moves to the current UTC time only after a successful ping, so the next
			// ping's sync value starts from here.
			mAppModel.getXmppModel().setLastUTCTimestampMsgRecived(Utils.getUTCTimeInGMT());
		} else {
			// Matched against the server message text ignoring case; any other failure text leaves
			// the session treated as valid.
			if ("You have been logged out. Try logging in again."
					.equalsIgnoreCase(rConversation.getMessage())) {
				isSessionOk = false;
			}
		}

		return isSessionOk;
	}

	/**
	 * True only when the stored coupon code is ASK in any case; null or other values give false.
	 */
	public boolean askCoupon() {
		return (mCouponCode != null && mCouponCode.equalsIgnoreCase("ASK"));
	}
}
