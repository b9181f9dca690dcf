/*
 * Carries the reply to an attachment upload: a status, a message, the uploaded item's multimedia
 * details and the extra block, all read only through getters.
 */
package com.lanvanix.sdk.model.http.response;

import com.lanvanix.sdk.internal.PTMessageMultimedia;

/*
 * Class for Attachment Upload for HTTP response
 */
public class PlusHTTPResponseAttachment {
	private int status;
	private String message;
	private PTMessageMultimedia data;
	private PlusHTTPResponseExtra extra;
	
	/**
	 * Starts with empty data and extra objects, so both getters return objects right after
	 * construction, while status stays 0 and message stays null.
	 */
	public PlusHTTPResponseAttachment(){
		super();
		this.data = new PTMessageMultimedia();
		this.extra = new PlusHTTPResponseExtra();
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public PTMessageMultimedia getData() {
		return data;
	}
	
	public PlusHTTPResponseExtra getExtraData() {
		return extra;
	}
	
	@Override 
	public String toString(){
		return "Status : " + status + "\nMessage : " + message + "\ndata : " + data + "\nextra : " + extra;
	}

}
