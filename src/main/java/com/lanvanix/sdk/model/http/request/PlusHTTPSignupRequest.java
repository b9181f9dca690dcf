/*
 * Builds a signup form POST from name, email, two password fields, country code, phone number,
 * device id, type, detail and token, and a user type. All twelve keys must be present before
 * getFormData produces a body. The setters only fill the shared map and do not check values.
 */
package com.lanvanix.sdk.model.http.request;

public class PlusHTTPSignupRequest extends PlusHTTPRequest {
	public PlusHTTPSignupRequest() {

	}

	public PlusHTTPSignupRequest(String endPoint) {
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

	/**
	 * The two passwords are stored separately under password1 and password2, and no comparison is
	 * made here.
	 */
	public void setPassWord1(String passWord) {
		setFormData("password1", passWord);
	}
	
	public void setPassWord2(String password) {
		setFormData("password2", password);
	}
	
	public void setCountryCode(String countryCode){
		setFormData("country_code", countryCode);
	}
	
	public void setPhoneNumber(String phoneNumber){
		// Stored under the key phone, which the completeness check uses.
		setFormData("phone", phoneNumber);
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

	public void setUserType(String userType) {
		setFormData("utype", userType);
	}

	@Override
	protected boolean formDataComplete() {
		// Only presence is tested, so a null or empty value passes; the non-short-circuit & runs
		// all twelve checks.
		return isDataSet("first_name") & isDataSet("last_name")
				& isDataSet("email") & isDataSet("password1") & isDataSet("password2")
				& isDataSet("country_code") & isDataSet("phone")
				& isDataSet("device_id")
				& isDataSet("device_type") & isDataSet("device_detail")
				& isDataSet("device_token") & isDataSet("utype");
	}

}
