package com.lanvanix.sdk.model.http.response;

import com.lanvanix.sdk.internal.PTContact;

/*
 * Class for user details response from http server
 */
public class PlusHTTPResponseUserDetails {
	private PTContact mContactTegoId;
	
	public PTContact getUserDetails() {
		return mContactTegoId;
	}
	
	@Override 
	public String toString(){
		// A null contact prints as empty text, not "null".
		return (mContactTegoId == null)? "" : mContactTegoId.toString();
	}
}
