/*
 * Builds a form POST that submits a phone verification code for a session; both fields must be set
 * for the request to get a body.
 */
package com.lanvanix.sdk.model.http.request;

public class PlusHTTPPhoneVerifierRequest extends PlusHTTPRequest {
	
	public PlusHTTPPhoneVerifierRequest() {
		
	}
	
	public PlusHTTPPhoneVerifierRequest(String endPoint) {
		super(endPoint);
	}
	
	public void setSessionId(String sessionId) {
		setFormData("session_id", sessionId);
	}
	
	/**
	 * Sent under phone_verification_code, the key checked below.
	 */
	public void setPhoneVerificationCode(String phVerificationCode) {
		setFormData("phone_verification_code", phVerificationCode);
	}

	@Override
	protected boolean formDataComplete() {
		return isDataSet("session_id") & isDataSet("phone_verification_code");
	}

}
