/*
 * Builds a login form POST from email, password, and device id, type, token and detail. All six
 * keys must be present, or getFormData yields no body.
 */
package com.lanvanix.sdk.model.http.request;

public class PlusHTTPLoginRequest extends PlusHTTPRequest {

	public PlusHTTPLoginRequest() {

	}

	public PlusHTTPLoginRequest(String endPoint) {
		super(endPoint);
	}

	public void setEmail(String email) {
		setFormData("email", email);
	}

	/**
	 * Stored under the key password, the same name the completeness check looks for.
	 */
	public void setPassWord(String passWord) {
		setFormData("password", passWord);
	}

	public void setDeviceID(String deviceID) {
		setFormData("device_id", deviceID);
	}

	public void setDeviceType(String deviceType) {
		setFormData("device_type", deviceType);
	}

	public void setDeviceToken(String deviceToken) {
		setFormData("device_token", deviceToken);
	}

	public void setDeviceDetail(String deviceDetail) {
		setFormData("device_detail", deviceDetail);
	}

	@Override
	protected boolean formDataComplete() {
		// Only presence is checked, so an empty or null value still passes. Every check runs
		// because & does not short-circuit.
		return isDataSet("email") & isDataSet("password")
				& isDataSet("device_id") & isDataSet("device_type")
				& isDataSet("device_token") & isDataSet("device_detail");
	}
}
