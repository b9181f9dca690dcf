package com.lanvanix.sdk;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the Lanvanix Factory class used to create the lanvanix object instances.
 *
 */
public class LanvanixFactory {
	/**
	 * Entries are never removed here, so each instance lives as long as this class.
	 */
	private static Map<String,Lanvanix> mapPlustxts = Collections.synchronizedMap(new HashMap<String, Lanvanix>());
	/**
	 * This API is used as an entry point to the Lanvanix library.
	 * Instantiates and returns an object of {@link Lanvanix} class.
	 * <br><br>
	 * Must provide a valid application context and an Application Id
	 * to instantiate an object of this class.
	 *<br><br>
	 * Example :<br>
	 * Lanvanix lanvanixObj = LanvanixFactory.createInstance(mServiceContext, "YOUR_APP_ID");<br><br>
	 *
	 * If an object already is instantiated for the given application ID, then same object is
	 * returned from the API to the caller.
	 *<br><br>
	 * Multiple objects of this class can be instantiated for different applications, by passing different application ID's.
	 *
	 * @param appContext the application context. Service context
	 * @param appId the application Id. Unique Id associated to the application.
	 * @return Returns a {@link Lanvanix} object. Use this object for further API calls.
	 */
	public static synchronized Lanvanix createInstance(Context appContext, String appId){

		Lanvanix lanvanix;
		// The class lock makes lookup and insert one step, so concurrent calls for one app ID get
		// the same object. A cached instance keeps its first context, and later appContext
		// arguments are ignored.
		if(mapPlustxts.containsKey(appId)) {
			lanvanix = mapPlustxts.get(appId);
		}else {
			// If the constructor throws, nothing is stored, so a later call can try again.
			lanvanix = new Lanvanix(appContext, appId);
			mapPlustxts.put(appId, lanvanix);
		}
		return lanvanix;
	}
}
