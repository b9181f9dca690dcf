package com.lanvanix.sdk.model.http.response;

/*
 * Model for conversation messages
 */
class ConversationMessage {
	String id;
	
	String mid;
	String muc;
	/**
	 * sent_on holds epoch seconds as text; getPTMessages parses it and multiplies it by 1000.
	 */
	String txt;
	String sent_on;
	String read_on;
	
	boolean can_download;
	
	/* If message forwarding is allowed */
	boolean can_forward;
	
	/* Time to delete message */
	int delete_after;
	
	String sender;
	String receiver;
	boolean deleted_on_receiver;
	boolean deleted_on_sender;
	String received_on;
}
