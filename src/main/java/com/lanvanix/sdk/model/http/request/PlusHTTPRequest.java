/*
 * Base for the form POST requests. Subclass setters put named values into one shared map, and
 * subclasses override formDataComplete to name the required keys. getPostRequest then turns the
 * map into a URL-encoded body on an HttpPost. When the map is empty, required keys are missing or
 * encoding fails, the body is null and the post carries no entity.
 */
package com.lanvanix.sdk.model.http.request;

import com.google.gson.Gson;
import com.lanvanix.sdk.internal.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public abstract class PlusHTTPRequest {

	private final String TAG = getClass().getSimpleName();
	private String endPoint = null;
	private Gson jsonParser;
	protected HashMap<String, Object> formData;

	/**
	 * Leaves endPoint null; the subclasses' no-argument constructors reach this through the
	 * implicit super call.
	 */
	public PlusHTTPRequest() {
		formData = new HashMap<String, Object>();
		jsonParser = new Gson();
	}

	public PlusHTTPRequest(String endPoint) {
		this.endPoint = endPoint;
		formData = new HashMap<String, Object>();
		jsonParser = new Gson();
	}

	/**
	 * A later call with the same name replaces the earlier value.
	 */
	protected void setFormData(String fieldName, Object fieldValue) {
		formData.put(fieldName, fieldValue);
	}

	protected void resetFormData(String fieldName) {
		formData.remove(fieldName);
	}

	/**
	 * Tests the key only, so a field set to null still counts as set.
	 */
	public boolean isDataSet(String fieldName) {
		return formData.containsKey(fieldName);
	}

	protected boolean formDataComplete() {
		return true;
	}

	/**
	 * Hook run just before the completeness check, which lets a subclass fill in fields it always
	 * sends.
	 */
	protected void setDefaultData(){
		
	}

	public HttpPost getPostRequest() throws ParseException, IOException {

		HttpPost postReq = new HttpPost(this.endPoint);
		postReq.setHeader("user-agent", "Lanvanix-A-IN-P-0.2.0");
		postReq.addHeader("Accept-Encoding", "gzip");
		UrlEncodedFormEntity formEntity = getFormData();
		
		// Only field names are logged; values may hold passwords or tokens
		Log.d(TAG,
				"Post request fields: " + formData.keySet());
		postReq.setEntity(formEntity);
		return postReq;
	}

	private UrlEncodedFormEntity getFormData() {

		// An empty map returns before setDefaultData runs, so defaults alone never produce a body.
		if (formData.size() == 0) {
			return null;
		}
		
		setDefaultData();
		
		if (formDataComplete()) {

			List<NameValuePair> postParams = new ArrayList<NameValuePair>();

			Set<String> keys = formData.keySet();		
			Iterator<String> keyIterator = keys.iterator();
			String key = null;
			while (keyIterator.hasNext()) {

				key = keyIterator.next();				
				
				// Strings go out unchanged. Anything else, including null, is rendered through
				// Gson, which writes null as the text null. HashMap gives the parameters no fixed
				// order.
				if (formData.get(key) instanceof String) {
					postParams.add(new BasicNameValuePair(key, (String) formData
							.get(key)));
				} else {
					//Convert to JSON string and add
					postParams.add(new BasicNameValuePair(key, jsonParser.toJson(formData
							.get(key))));
				}
			}
			
			try{
				return new UrlEncodedFormEntity(postParams);	
			}catch(Exception ex){
				return null;
			}
		}
		return null;
	}
}
