/*
 * Builds a form POST for fetching a message attachment, carrying the session, attachment and
 * message identifiers. The request only gets a body once all three are set.
 */
package com.lanvanix.sdk.model.http.request;

public class PlusHTTPAttachmentDownloadRequest extends PlusHTTPRequest {

	public PlusHTTPAttachmentDownloadRequest() {

	}

	public PlusHTTPAttachmentDownloadRequest(String endPoint) {
		super(endPoint);
	}

	public void setSessionId(String sessionId) {
		setFormData("session_id", sessionId);
	}

	public void setAttachmentId(String attachmentId) {
		setFormData("multimedia_id", attachmentId);
	}

	public void setMessageId(String mid) {
		setFormData("mid", mid);
	}

	@Override
	protected boolean formDataComplete() {
		// The attachment id travels under the field name multimedia_id, so that is the key checked
		// here.
		return isDataSet("session_id") & isDataSet("multimedia_id")
				& isDataSet("mid");
	}
}
