/*
 * Builds a form POST that sends a session id and a list of contacts serialized to one JSON string.
 * Only the session id is required for a body.
 */
package com.lanvanix.sdk.model.http.request;

import com.google.gson.Gson;
import com.lanvanix.sdk.internal.PTContactServer;

import java.util.ArrayList;

public class PlusHTTPContactSyncRequest extends PlusHTTPRequest {
	
	private final String TAG = getClass().getSimpleName();
	public PlusHTTPContactSyncRequest() {

	}

	public PlusHTTPContactSyncRequest(String endPoint) {
		super(endPoint);
	}

	public void setSessionID(String sessionID) {

		setFormData("session_id", sessionID);
	}
	
	public void setContacts(ArrayList<PTContactServer> contacts) {
		
		Gson gson = new Gson();
		// The JSON is stored as a String, so getFormData sends it as it is rather than encoding it
		// again; cdata is not needed for completeness.
		String gsonStr = gson.toJson(contacts);
		formData.put("cdata", gsonStr);
	}

	@Override
	protected boolean formDataComplete() {
		return isDataSet("session_id");
	}

}
