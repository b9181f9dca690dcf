/*
 * Builds a form POST that names a session and a set of messages to delete, with the message ids
 * joined into one field.
 */
package com.lanvanix.sdk.model.http.request;

import java.util.List;

public class PlusHTTPDeleteMessageRequest extends PlusHTTPRequest {

	public PlusHTTPDeleteMessageRequest() {

	}

	public PlusHTTPDeleteMessageRequest(String endPoint) {
		super(endPoint);
	}

	public void setSessionId(String sessionId) {
		setFormData("session_id", sessionId);
	}
	
	public void setMessages(List<String> messages) {
		
		// Joins the ids with commas and no trailing comma, so [a, b, c] becomes "a,b,c". An empty
		// list gives an empty string, which still counts as set.
		StringBuffer strBuff = new StringBuffer();
		for (int i = 0; i < messages.size(); i++) {

			strBuff.append(messages.get(i));
			if(i < messages.size() - 1) {
				strBuff.append(",");
			}
		}
		setFormData("messages", strBuff.toString());
	}

	@Override
	protected boolean formDataComplete() {
		return isDataSet("session_id") & isDataSet("messages");
	}

}
