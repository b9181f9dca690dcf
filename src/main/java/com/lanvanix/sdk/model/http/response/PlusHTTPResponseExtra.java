package com.lanvanix.sdk.model.http.response;

import com.lanvanix.sdk.internal.PTContactServer;

import java.util.ArrayList;

/*
 * Class for Extra response for HTTP server
 * This class handles Coupon code and contact suggestions
 */
public class PlusHTTPResponseExtra {
	private ArrayList<PTContactServer> suggestions;
	private String cc;
	
	@Override 
	public String toString(){
		// Prints only the suggestions, one per line; cc is left out, and a null list gives empty
		// text.
		if (suggestions != null) {
			StringBuilder sb = new StringBuilder("");
			for (int i=0; i<suggestions.size(); i++) {
				sb.append("=> " + suggestions.get(i) + "\n");
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	
	/*
	 * Get the contact suggestions
	 */
	public ArrayList<PTContactServer> getSuggestions() {
		return suggestions;
	}
	
	/*
	 * Get the coupon code
	 */
	public String getCouponCode() {
		return cc;
	}
}
