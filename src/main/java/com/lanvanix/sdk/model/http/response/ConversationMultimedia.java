package com.lanvanix.sdk.model.http.response;

/*
 * Model for conversation multimedia
 */
class ConversationMultimedia {
	/**
	 * An attachment is used only when its mid matches a message parsed from the same response.
	 */
	String id;
	String timestamp;
	String mimetype;
	String thumbnail;
	
	/* Id of the message this multimedia belongs to */
	String mid;
}
