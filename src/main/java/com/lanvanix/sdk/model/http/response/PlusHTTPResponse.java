/*
 * Holds a server reply's status code, message text, data payload and extra block, and exposes them
 * through getters and a multi-line toString. The class has no setters, so the two-argument
 * constructor is the only code here that fills fields.
 */
package com.lanvanix.sdk.model.http.response;

/*
 * Class for HTTP server response
 */
public class PlusHTTPResponse {
	private int status;
	private String message;
	private PlusHTTPResponseData data;
	private PlusHTTPResponseExtra extra;
	
	
	/**
	 * Leaves every field at its default: status is 0 and message, data and extra are null, so
	 * getData and getExtraData return null.
	 */
	public PlusHTTPResponse(){
		
	}
	
	/**
	 * Creates empty data and extra objects so that their getters return objects and not null.
	 */
	public PlusHTTPResponse(int status, String message){
		this.status = status;
		this.message = message;
		this.data = new PlusHTTPResponseData();
		this.extra = new PlusHTTPResponseExtra();
	}
	
	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public PlusHTTPResponseData getData() {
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
