/*
 * Builds a form POST carrying just an email address, which must be set for the request to get a
 * body.
 */
package com.lanvanix.sdk.model.http.request;

public class PlusHTTPForgotPWRequest extends PlusHTTPRequest {

	public PlusHTTPForgotPWRequest() {

	}

	public PlusHTTPForgotPWRequest(String endPoint) {
		super(endPoint);
	}

	public void setEmail(String email) {
		setFormData("email", email);
	}

	@Override
	protected boolean formDataComplete() {
		return isDataSet("email");
	}

}
