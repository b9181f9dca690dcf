/*
 * Runs on its own thread to fetch one user's details from the server by id, then builds a contact
 * from the reply and stores it through the contacts model. On a status 0 reply, the Base64 name is
 * decoded and phone and email are added only when present. A contact notification is raised first
 * when the flag is set. After the request, a success or failure event is sent to the UI together
 * with an error string.
 */
package com.lanvanix.sdk.model;

import android.util.Base64;

import com.google.gson.Gson;
import com.lanvanix.sdk.internal.Events;
import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.internal.PTContact;
import com.lanvanix.sdk.model.http.request.PlusHTTPGeneralRequest;
import com.lanvanix.sdk.model.http.response.PlusHTTPResponse;
import com.lanvanix.sdk.util.Utils;

import org.apache.http.HttpResponse;

/**
 * Fetches a user's details from the server, stores them as a contact and notifies the UI.
 *
 */
public class GetDisplayNameFromWeb extends Thread {

	private final String TAG = getClass().getSimpleName();
	private ApplicationModel mAppModel;
	private String mLanvanixId;
    private boolean mShowNotification;

    public GetDisplayNameFromWeb(ApplicationModel aAppModel, String aTegoId, boolean showNotification){
		mAppModel = aAppModel;
		mLanvanixId = aTegoId;
        mShowNotification = showNotification;
	}

    public GetDisplayNameFromWeb(ApplicationModel aAppModel, String aTegoId){
        this(aAppModel, aTegoId, false);
    }

	@Override
	public void run(){
		// These start as failure with an empty error, so a non-200 status code or any path that
		// never reaches success reports failure; a non-200 code sends an empty error.
		int event = Events.EVT_GET_USER_DETAILS_FAILURE;
		String error = "";
		
		String mLanvanixId = this.mLanvanixId;
		PlusHTTPGeneralRequest httpGenRequest = new PlusHTTPGeneralRequest("https://chat.example/cm/get-details/"
				+ this.mLanvanixId + "/" );
		String sessionId = mAppModel.getSessionModel().getSessionID();
		httpGenRequest.setSessionId(sessionId);

		Log.d(TAG, "GetDisplayNameFromWeb : ["
				+ this.mLanvanixId + "]");

		try {
			HttpResponse httpResponse = mAppModel.getHttpClient().execute(httpGenRequest.getPostRequest());
			Log.d(TAG, "HTTP response code: " + httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// convert json response into java class object
				Gson jsonParser = new Gson();
				PlusHTTPResponse response = jsonParser.fromJson(Utils.getInputStreamFromHTTP(httpResponse), PlusHTTPResponse.class);

				if (response.getStatus() == 0) {
					event = Events.EVT_GET_USER_DETAILS_SUCCESS;

					// The server sends the display name Base64-encoded; the decoded bytes become a
					// String in the platform default charset.
					byte[] b = Base64.decode(response.getData().getName(), Base64.DEFAULT);
					String displayName = new String(b);

					Log.i(TAG, "SUCCESS - Get user details successful! Display name - " + displayName);

					PTContact contact = new PTContact();
					
					contact.setLanvanixId(response.getData().getTegoID());
					contact.setName(displayName);
					
					if(response.getData().getPhone() != null) {
						contact.addPhoneNumber(response.getData().getPhone());
					}
					if(response.getData().getEmail() != null) {
						contact.addEmail(response.getData().getEmail());
					}
                    // This runs before notifyContact and addPTContact, so both receive the contact
                    // after this call has run on it.
                    Utils.setNativeIdFromAddressBook(mAppModel.getApplicationContext(), contact);
                    if(mShowNotification){
                        mAppModel.notifyContact(contact);
                    }
					mAppModel.getPTContactsModel().addPTContact(contact, true);
				} else {
					error = response.getMessage();
					Log.e(TAG, "FAILURE - Get user details failed! " + response.getMessage());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "FAILURE - Response exception: ", e);
			// Any exception, including a JSON parse or Base64 decoding failure, is reported with
			// this same connectivity message.
			error = "Unable to connect to Internet!";
		}
		
		// notify the UI
		mAppModel.notifyEventToUi(event, error);
	}
}
