/*
 * Holds a single private auto-connect flag, false by default, with no accessors.
 */
package com.lanvanix.sdk;

public class ConnectionConfiguration {

	private boolean autoConnect=false;
	
	
}
