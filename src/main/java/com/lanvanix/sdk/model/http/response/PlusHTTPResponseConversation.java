/*
 * Holds a chat-history reply and turns it into PTMessage objects. getPTMessages first converts
 * each server message, setting its direction by comparing the sender with the session's own id. It
 * then attaches each multimedia record to the message whose id matches the record's mid. The
 * constructor creates an empty Messages payload, so getAgent and toString work before any messages
 * are present.
 */
package com.lanvanix.sdk.model.http.response;

import com.lanvanix.sdk.PTMessage;
import com.lanvanix.sdk.internal.Constants;
import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.internal.PTMessageMultimedia;
import com.lanvanix.sdk.model.ApplicationModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.util.Base64;

/*
 * Class for chat response from server
 */
public class PlusHTTPResponseConversation {
	private final String TAG = this.getClass().getSimpleName();
	private int status;
	private String message;
	private Messages data;
	private PlusHTTPResponseExtra extra;
	
	public PlusHTTPResponseConversation(){
		super();
		this.data = new Messages();
		this.extra = new PlusHTTPResponseExtra();
	}

	/*
	 * Get Response status
	 */
	public int getStatus() {
		return status;
	}


	/*
	 * GetMessage from response
	 */
	public String getMessage() {
		return message;
	}
	
	/*
	 * GetExtra data from response
	 */
	public PlusHTTPResponseExtra getExtraData() {
		return extra;
	}
	
	/*
	 * Get agent from response
	 */
	public String getAgent() {
		return data.agent;
	}
	
	/*
	 * Get string of response object
	 */
	@Override 
	public String toString(){
		// A missing messages list counts as zero messages, as in getPTMessages.
		return "Status : " + status + "\nMessage : " + message + "\ndata : " + (data.messages == null ? 0 : data.messages.size()) + "\nextra : " + extra;
	}
	
	/*
	 * Get all the available chat messages with its attachments
	 */
	public ArrayList<PTMessage> getPTMessages(ApplicationModel appModel) {
		// The list keeps the server's order, and the map indexes the same objects by message id
		// for the attachment pass. If two messages share a mid, both stay in the list but only the
		// later one stays in the map.
		ArrayList<PTMessage> ptMessages = new ArrayList<PTMessage>();
		HashMap<String, PTMessage> mapPTMessage = new HashMap<String, PTMessage>();
		// With no messages the method returns an empty list and skips the multimedia pass
		// entirely.
		if(data.messages == null) {
			return ptMessages;
		}
		for(ConversationMessage convMsg: data.messages) {
			try {
				PTMessage ptMessage = new PTMessage();
				ptMessage.setSender(convMsg.sender);
				ptMessage.setReceiver(convMsg.receiver);
				// A message sent by this user gets sender "Me" and is keyed by its receiver, while
				// any other message gets receiver "Me" and is keyed by its sender, so both
				// directions group under the other party.
				if(appModel.getSessionModel().getLanvanixId().equals(convMsg.sender))
				{
					ptMessage.setSender("Me");
					ptMessage.setReceiver(convMsg.receiver);
					ptMessage.setChatEvent(Constants.CHAT_SEND_MESSAGE);
					ptMessage.setIdentifier(convMsg.receiver);
					// sent_on holds seconds, and multiplying by 1000 gives milliseconds, so "12"
					// becomes 12000. The read time reuses the sent time, and a value that is not
					// numeric throws and skips this message.
					ptMessage.setSentOn(Long.parseLong(convMsg.sent_on) * 1000);
					ptMessage.setReadOn(Long.parseLong(convMsg.sent_on) * 1000);
				}
				else
				{
					ptMessage.setSender(convMsg.sender);
					ptMessage.setReceiver("Me");
					ptMessage.setReceivedOn(Long.parseLong(convMsg.sent_on) * 1000);
					ptMessage.setReadOn(Long.parseLong(convMsg.sent_on) * 1000);
					ptMessage.setChatEvent(Constants.CHAT_RECEIVED_MESSAGE);
					ptMessage.setIdentifier(convMsg.sender);
				}
				// Every history entry is marked READ, whichever way it went.
				ptMessage.setState(PTMessage.State.READ);
				ptMessage.setMessageId(convMsg.mid);
				// The text arrives Base64 encoded and is decoded into the message body.
				ptMessage.setMessage(new String(Base64.decode(convMsg.txt)));
				ptMessage.setCanDownload(convMsg.can_download);
				ptMessage.setCanForward(convMsg.can_forward);
				ptMessage.setDeleteAfter(convMsg.delete_after);
				ptMessages.add(ptMessage);
				mapPTMessage.put(ptMessage.getMessageId(), ptMessage);
			} catch (Exception e) {
				// A message that fails to parse is logged and skipped, and the rest of the batch
				// still goes on. Because it never reaches the map, its multimedia records are
				// ignored too.
				Log.w(TAG, "Error while parsing message: ", e);
			}
			
		}
		
		if(data.multimedias != null) {
			 for(ConversationMultimedia convMultimedia: data.multimedias) {
				// A multimedia record whose mid matches no parsed message is dropped.
				PTMessage ptMessage = mapPTMessage.get(convMultimedia.mid);
				if(ptMessage != null) {
					PTMessageMultimedia msgMultimedia = new PTMessageMultimedia();
					msgMultimedia.setMimeType(convMultimedia.mimetype);
					msgMultimedia.setMultimediaId(convMultimedia.id);
					msgMultimedia.setThumbUrl(convMultimedia.thumbnail);
					ptMessage.setPTMessageMultimedia(msgMultimedia);
					System.out.println("Setting the multimedia msgs - "+convMultimedia.id);
				}
			}
		}
		return ptMessages;
	}
	
}
