/*
 * Holds two process-wide Volley request queues: a default queue built over OkHttpStack and an
 * image queue on Volley's own stack.
 */
package com.calnero.videocon.d2h.app;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;

import net.calnero.paytm.common.http.OkHttpStack;

public class RequestQueues {

	private static RequestQueue defaultQueue;

	private static RequestQueue imageQueue;

	public static void init(Context context) {
		defaultQueue = Volley.newRequestQueue(context, new OkHttpStack());
		imageQueue = Volley.newRequestQueue(context);
		ImageLoaderHolder.INSTANCE.init();
	}

	/**
	 * Builds the default queue lazily if init has not run, so unlike getImageQueue it never fails.
	 */
	public static RequestQueue getDefaultQueue(Context appContext) {
		if (defaultQueue != null) {
			return defaultQueue;
		}
		defaultQueue = Volley.newRequestQueue(appContext,new OkHttpStack());
		return defaultQueue;
	}

	/**
	 * Has no lazy fallback and throws IllegalStateException until init has been called.
	 */
	public static RequestQueue getImageQueue() {
		if (imageQueue != null) {
			return imageQueue;
		}
		throw new IllegalStateException("Image RequestQueue not initialized");
	}
}
