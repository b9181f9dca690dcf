/*
 * Sends and receives SMS for the SDK and turns them into PTMessage updates on a shared
 * ApplicationModel. getInstance returns one lazily created instance. setApplicationModel must be
 * called before receiveSMS, fetchSMSFromInbox, isValidSession or the send callbacks, because all
 * of them read mAppModel. The tracked sendSMS registers one-shot receivers for the sent and
 * delivered broadcasts, and these move the message state through setMessageState. Inbox import
 * feeds each selected row into receiveSMS.
 */
package com.lanvanix.sdk.model.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

import com.lanvanix.sdk.PTMessage;
import com.lanvanix.sdk.internal.Constants;
import com.lanvanix.sdk.internal.Events;
import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.model.ApplicationModel;
import com.lanvanix.sdk.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SMSModel {

	private final String TAG = this.getClass().getSimpleName();
	private static SMSModel instance;
	private ApplicationModel mAppModel;
	
	private SMSModel() {}

	/**
	 * Synchronized, so that two concurrent first calls cannot create two instances.
	 */
	public static synchronized SMSModel getInstance() {
		if(instance == null) {
			instance = new SMSModel();
		}
		return instance;
	}
	
	/*
	 * Set application model to send the messages
	 */
	public void setApplicationModel(ApplicationModel appModel) {
		mAppModel = appModel;
	}
	
	/*
	 * This method is to send message to the recipient
	 * This is without using the response delegate to send notification
	 */
	public void sendSMS(Activity activity, String identifier, String msg) {
		// No sent or delivery intents are passed, so no state update or UI event follows this
		// send.
		SmsManager sms = SmsManager.getDefault(); 
		sms.sendTextMessage(identifier, null, msg, null, null);
	}
	
	/*
	 * This is sending message using the activity which will
	 * give the information to response delegate how the message is sent.
	 */
	public void sendSMS(final Activity activity, final PTMessage ptMessage) {
		try {
			// A random tag makes the action strings unique to each send, such as SMS_SENT_
			// followed by the UUID, so each message's receivers react only to its own broadcasts.
			final String smsTag = UUID.randomUUID().toString();
			final String SENT = "SMS_SENT_" + smsTag;
	        final String DELIVERED = "SMS_DELIVERED_" + smsTag;

	        // These intents carry the tagged actions that the receivers below filter on. Both
	        // receivers are registered before sendTextMessage, so that no broadcast arrives before
	        // a receiver is listening.
	        PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0,
	            new Intent(SENT), 0);

	        PendingIntent deliveredPI = PendingIntent.getBroadcast(activity, 0,
	            new Intent(DELIVERED), 0);

	        //---when the SMS has been sent---
	        activity.registerReceiver(new BroadcastReceiver(){
	            @Override
	            public void onReceive(Context context, Intent intent) {
	                // The result code holds the outcome that the SMS framework set on the sent
	                // broadcast. Only RESULT_OK changes the message state, and the error codes are
	                // only logged.
	                switch (getResultCode())
	                {
	                    case Activity.RESULT_OK:
	                    	handleSentMessage(ptMessage);
	                        Log.d(TAG, "SMS sent");
	                        break;
	                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	                        Log.d(TAG, "Generic failure");
	                        break;
	                    case SmsManager.RESULT_ERROR_NO_SERVICE:
	                        Log.d(TAG, "No service");
	                        break;
	                    case SmsManager.RESULT_ERROR_NULL_PDU:
	                        Log.d(TAG, "Null PDU");
	                        break;
	                    case SmsManager.RESULT_ERROR_RADIO_OFF:
	                        Log.d(TAG, "Radio off");
	                        break;
	                }
	               // Each receiver unregisters itself after its first broadcast, and any exception
	               // from unregistering is ignored.
	               try {
	                activity.unregisterReceiver(this);
	               } catch (Exception e) {
	               }
	            }
	        }, new IntentFilter(SENT));

	        //---when the SMS has been delivered---
	        activity.registerReceiver(new BroadcastReceiver(){
	            @Override
	            public void onReceive(Context context, Intent intent) {
	                // Only RESULT_OK marks the message DELIVERED, and any other code leaves the
	                // state unchanged.
	                switch (getResultCode())
	                {
	                    case Activity.RESULT_OK:
	                        handleDeliveredMessage(ptMessage);
	                        Log.d(TAG, "SMS delivered");
	                        break;
	                    case Activity.RESULT_CANCELED:
	                        Log.d(TAG, "SMS not delivered");
	                        break;                        
	                }
	                try {
	                activity.unregisterReceiver(this);
	                } catch (Exception e) {
		               }
	            }
	        }, new IntentFilter(DELIVERED));        

	        SmsManager sms = SmsManager.getDefault();
	        // The destination number is the message identifier. The two intents make the framework
	        // fire the sent and delivered broadcasts handled above.
	        sms.sendTextMessage(ptMessage.getIdentifier(), null, ptMessage.getMessage(), sentPI, deliveredPI);
			Log.d(TAG, "sending sms complete");
		} catch(Exception e) {
			// A failure while registering or sending is logged, and the message state is left
			// unchanged.
			Log.e(TAG, "Error in sending sms", e);
		}
	}
	
	/*
	 * This method is called when the sms is received.
	 */
	public void receiveSMS(String identifier, String msg, PTMessage.State state, long timeStamp) {
		Log.i(TAG, "===>> NEW incoming SMS alert!!");
		try {
			// Builds an incoming message whose sender and identifier are the number and whose
			// receiver is "Me", with an id drawn for the "sms" kind under this user's id.
			PTMessage ptMessage = new PTMessage();
			ptMessage.setMessageId(Utils.getNextMessageID(mAppModel.getSessionModel().getLanvanixId(), "sms"));
			ptMessage.setSender(identifier);
			ptMessage.setReceiver("Me");
			ptMessage.setIdentifier(identifier);
			ptMessage.setMessage(msg);
			// A null state means a live message: it is received now and is unread, with a read
			// time of 0. Any non-null state is treated as already read, and the given timestamp is
			// used for both times, as inbox import does.
			if (state == null) {
				ptMessage.setReceivedOn(System.currentTimeMillis());
				ptMessage.setReadOn(0);
			} else {
				ptMessage.setState(PTMessage.State.READ);
				ptMessage.setReceivedOn(timeStamp);
				ptMessage.setReadOn(timeStamp);
			}
			ptMessage.setChatEvent(Constants.CHAT_SMS_RECEIVED_MESSAGE);
			// A failure here, for example when no application model has been set, is only logged,
			// and the message is lost.
			mAppModel.notifyNewMessage(ptMessage);
		} catch(Exception e) {
			Log.e(TAG, "Error, this should not happen!!", e);
		}
	}
	
	public void getNotification() {}
	
	/*
	 * Handle the message state when sent
	 */
	private void handleSentMessage(PTMessage ptMessage) {
		setMessageState(ptMessage,PTMessage.State.SENT);
	}
	
	/*
	 * Handle the message state when delivered
	 */
	private void handleDeliveredMessage(PTMessage ptMessage) {
		setMessageState(ptMessage, PTMessage.State.DELIVERED);
	}
	
	/*
	 * This function is to set the message state
	 */ 
	private void setMessageState(PTMessage ptMessage, PTMessage.State newState) {
		if (ptMessage != null) {
			PTMessage.State currentState = ptMessage.getState();
			// Repeats are skipped, and the state never moves from DELIVERED back to SENT, which
			// matters when the delivered broadcast arrives before the sent one.
			if ((newState != currentState) && !(newState == PTMessage.State.SENT && currentState == PTMessage.State.DELIVERED)) {
				ptMessage.setState(newState);
				// sentOn is overwritten on both SENT and DELIVERED, so after delivery it holds the
				// time the delivery was seen. The change is then stored through the conversation
				// model and the UI is told.
				ptMessage.setSentOn(System.currentTimeMillis());
				mAppModel.getConversationModel().updateMessageStatus(ptMessage);
				mAppModel.notifyEventToUi(Events.EVT_UPDATE_MESSAGE_STATUS, ptMessage);
			}
		}
	}
	
	/*
	 * Function to return the validation status of user
	 * If he is validated
	 */
	public boolean isValidSession() {
		// Defaults to false, which is also the result when the session lookup throws.
		boolean valid = false;
		try {
			valid = mAppModel.getSessionModel().isValidSession();
		}
		catch(Exception e) {}
		return valid;
	}
	
	/*
	 * This is for extraction of SMS from inbox.
	 */
	public void fetchSMSFromInbox(int count) {
			Cursor cur = null;
			try{	
				Log.i(TAG, "fetchSMSFromInbox");	
				// Reads the device inbox through the SMS content provider, asking only for the
				// person, address, body and date columns, in the provider's default order.
				Uri uriSMSURI = Uri.parse("content://sms/inbox");
			    String[] columns = { "person", "address",  "body", "date"};
			    ContentResolver cr = mAppModel.getApplicationContext().getContentResolver();
			    cur = cr.query(uriSMSURI, columns, null, null, null);
			    String sms = "";
			    Log.d(TAG, "SMS count: "+cur.getCount());		    
			    int i=0;
			    List<String> addedList = new ArrayList<String>();
			    // cursor starts before the first row, so moveToNext visits every row
			    while(cur.moveToNext() && i < count) {
			    	// count limits distinct senders, not rows. Only the first row seen for each
			    	// address is imported, so count 2 with rows from A, A and B yields A's first
			    	// row and B's. Rows with a null address are skipped.
			    	if(cur.getString(1) != null && !addedList.contains(cur.getString(1))) {
			    		sms += "From :" + cur.getString(0) + " : " + cur.getString(1) + " : " + cur.getString(2) + " : " +cur.getString(3)+ "\n";
			    		// The date column is parsed as the timestamp and passed with state READ,
			    		// so every imported message arrives already read.
			    		receiveSMS(cur.getString(1), cur.getString(2), PTMessage.State.READ, Long.parseLong(cur.getString(3)));
			    		addedList.add(cur.getString(1));
			    		i++;
			    	}
			    }
			    Log.d(TAG, "SMS from inbox: " +sms);
		} catch(Exception e) {
			Log.e(TAG, "Error in fetching SMS", e);
		} finally {
			// The cursor is closed on every path, including when the query or a row parse threw.
			if (cur != null) {
				cur.close();
			}
		}
	}
}
