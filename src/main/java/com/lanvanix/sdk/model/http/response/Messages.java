package com.lanvanix.sdk.model.http.response;

import java.util.ArrayList;

/*
 * Model class for chat response messages from server
 */
class Messages {
	/**
	 * Either list may be null; getPTMessages checks both before use.
	 */
	public ArrayList<ConversationMessage> messages;
	public ArrayList<ConversationMultimedia> multimedias;
	public String agent;
}
