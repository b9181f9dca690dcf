/*
 * Builds a form POST updating account details for a session: first and last name, country code and
 * phone number.
 */
package com.lanvanix.sdk.model.http.request;

public class PlusHTTPUpdateAcInfoRequest extends PlusHTTPRequest {

	public PlusHTTPUpdateAcInfoRequest() {

	}

	public PlusHTTPUpdateAcInfoRequest(String endPoint) {
		super(endPoint);
	}

	public void setFirstName(String firstName) {
		setFormData("first_name", firstName);
	}

	public void setLastName(String lastName) {
		setFormData("last_name", lastName);
	}

	public void setCountryCode(String countryCode) {

		setFormData("country_code", countryCode);
	}

	public void setPhoneNumber(String phoneNumber) {

		setFormData("phone", phoneNumber);
	}

	public void setSessionId(String sessionId) {
		setFormData("session_id", sessionId);
	}

	@Override
	protected boolean formDataComplete() {
		// Only country code, phone and session id are required, so the names may be left out and
		// the request still gets a body.
		return isDataSet("country_code") & isDataSet("phone")
				& isDataSet("session_id");
	}
}
