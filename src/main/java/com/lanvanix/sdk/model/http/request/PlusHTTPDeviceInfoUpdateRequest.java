/*
 * Builds a form POST carrying account credentials with device id, type, token and detail. All six
 * fields must be set before getFormData will produce a body; otherwise the post goes out with no
 * entity.
 */
package com.lanvanix.sdk.model.http.request;

public class PlusHTTPDeviceInfoUpdateRequest extends PlusHTTPRequest {

	public PlusHTTPDeviceInfoUpdateRequest() {

	}

	public PlusHTTPDeviceInfoUpdateRequest(String endPoint) {
		super(endPoint);
	}

	public void setEmail(String email) {
		setFormData("email", email);
	}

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
		// The single & evaluates every check even after one is false. The result is true only if
		// all six keys are present, whatever their values.
		return isDataSet("email") & isDataSet("password")
				& isDataSet("device_id") & isDataSet("device_type")
				& isDataSet("device_token") & isDataSet("device_detail");
	}
}
