/*
 * Builds a form POST holding a user's name, email, device details, user type and external auth
 * identifiers. The setters only fill the shared field map. The body is produced later, when
 * getPostRequest asks formDataComplete whether the required keys are present.
 */
package com.lanvanix.sdk.model.http.request;

public class PlusHTTPFBConnectRequest extends PlusHTTPRequest {

	public PlusHTTPFBConnectRequest() {

	}

	public PlusHTTPFBConnectRequest(String endPoint) {
		super(endPoint);
	}

	public void setFirstName(String firstName) {
		setFormData("first_name", firstName);
	}

	public void setLastName(String lastName) {
		setFormData("last_name", lastName);
	}

	public void setEmail(String email) {
		setFormData("email", email);
	}

	public void setDeviceID(String deviceID) {
		setFormData("device_id", deviceID);
	}

	public void setDeviceType(String deviceType) {
		setFormData("device_type", deviceType);
	}

	public void setDeviceDetail(String deviceDetail) {
		setFormData("device_detail", deviceDetail);
	}

	public void setDeviceToken(String deviceToken) {
		setFormData("device_token", deviceToken);
	}

	/**
	 * Stored under the shorter key utype, which the completeness check below uses.
	 */
	public void setUserType(String userType) {
		setFormData("utype", userType);
	}

	public void setAuthId(String authId) {
		setFormData("auth_id", authId);
	}
	
	public void setAccessToken(String accessToken) {
		setFormData("access_token", accessToken);
	}

	@Override
	protected boolean formDataComplete() {
		// Requires nine keys. auth_id can be set but is not among them, so a request without it
		// still gets a body. The final && skips the access_token check once an earlier check has
		// failed, which gives the same result.
		return isDataSet("first_name") & isDataSet("last_name")
				& isDataSet("email") & isDataSet("device_id")
				& isDataSet("device_type") & isDataSet("device_detail")
				& isDataSet("device_token") & isDataSet("utype")
				&& isDataSet("access_token");
	}

}
