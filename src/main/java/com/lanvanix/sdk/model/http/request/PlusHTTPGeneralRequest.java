/*
 * Builds a form POST around a session id, optionally with a merchant id, a last-sync timestamp and
 * a user string. Only the session id is required.
 */
package com.lanvanix.sdk.model.http.request;

public class PlusHTTPGeneralRequest extends PlusHTTPRequest {
	
	public PlusHTTPGeneralRequest() {
		
	}
	
	public PlusHTTPGeneralRequest(String endPoint) {
		super(endPoint);
	}
	
	public void setSessionId(String sessionId) {
		setFormData("session_id", sessionId);
	}
	
	public void setMerchantId(String merchantId) {
		setFormData("merchant_id", merchantId);
	}

	@Override
	protected boolean formDataComplete() {
		return isDataSet("session_id");
	}
	
	public void setLasySyncUTCTimestamp(long timestamp) {
		
		// The long is boxed and stored as a non-String value, so getFormData sends it through
		// Gson; for example, 42 goes out as the text 42.
		setFormData("last_ts", timestamp);
	}
	
	public void setUserString(String userList) {
		
		setFormData("user_strs", userList);
	}
}
