/*
 * Builds a form POST naming a session and a converser; both must be set for the request to get a
 * body.
 */
package com.lanvanix.sdk.model.http.request;

public class PlusHTTPEmailConversationRequest extends PlusHTTPRequest {

	public PlusHTTPEmailConversationRequest() {

	}

	public PlusHTTPEmailConversationRequest(String endPoint) {
		super(endPoint);
	}

	public void setSessionId(String sessionId) {
		setFormData("session_id", sessionId);
	}
	
	public void setConverser(String converser) {
		setFormData("converser", converser);
	}

	@Override
	protected boolean formDataComplete() {
		// Only presence is checked, so a null converser still passes.
		return isDataSet("session_id") & isDataSet("converser");
	}

}
