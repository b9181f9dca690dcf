/*
 * Bridges the app's chat model and an XMPP connection. A worker thread with its own Looper owns
 * mHandler, which handles connecting, sending queued chats, read receipts, timed deletes and
 * disconnecting one at a time, in the order they were queued. PlusXMPP reports connection, roster,
 * presence, room and packet events through the PlusXMPPListener methods, and these update the
 * contact and conversation models and notify ApplicationModel. Incoming packets carrying a
 * delivered, deleted or read property move a stored message's state forward but never back to an
 * earlier state; a plusDelete packet removes a message; any other packet is stored as a new chat
 * and acknowledged. mHandler is null until the worker thread has created it, and each connect
 * attempt replaces mPlusXMPP with a new instance.
 */
package com.lanvanix.sdk.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.lanvanix.sdk.PTMessage;
import com.lanvanix.sdk.Lanvanix;
import com.lanvanix.sdk.internal.Constants;
import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.internal.PTContact;
import com.lanvanix.sdk.internal.PTMessageMultimedia;
import com.lanvanix.sdk.model.xmpp.PlusXMPP;
import com.lanvanix.sdk.model.xmpp.PlusXMPPListener;
import com.lanvanix.sdk.util.Utils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

public class XmppModel implements PlusXMPPListener {
    private final String TAG = getClass().getSimpleName();
    private PlusXMPP mPlusXMPP;
    private ApplicationModel mAppModel;
    
    private static final int MESSAGE_XMPP_CONNECT = 70;
    private static final int MESSAGE_XMPP_SEND_MSG = 71;
    private static final int MESSAGE_XMPP_PROCESS_PENDING_RECEIVED_MSGS = 72;
    private static final int MESSAGE_XMPP_DELETE_MSG = 73;
    private static final int MESSAGE_XMPP_PROCESS_PENDING_SENT_MSGS = 74;
    private static final int MESSAGE_XMPP_DISCONNECT = 75;
    private static final int MAX_RETRY_COUNT = 10;
    /**
     * Connect attempts left before retries stop; initPlusXmpp resets it to MAX_RETRY_COUNT and
     * each failed attempt in connectXMPP lowers it by one.
     */
    private int mRetryCount;
    /**
     * Wait between a failed connect and the next queued attempt, in milliseconds (20 seconds).
     */
    private final static int RETRY_DELAY = 20 * 1000;   // milli seconds
    /**
     * True while connectXMPP is running; a second connect request that arrives meanwhile returns
     * at once. The finally block in connectXMPP, connectionEstablished, connectionTerminated and
     * the disconnect case all reset it.
     */
    private AtomicBoolean initInProgress = new AtomicBoolean(false);
    /**
     * Wall-clock UTC time of the last incoming chat packet of any kind, or -1 until the first
     * packet arrives or a value is set from outside.
     */
    private long lastUTCTimestampMsgRecived = -1;
    
    /**
     * Created by WorkerThread.run on the worker thread, so it stays null for a short time after
     * construction; initPlusXmpp and disconnect check for this, the other queueing methods do not.
     */
    public Handler mHandler;
    
    public XmppModel(ApplicationModel aAppModel) {
		mAppModel = aAppModel;

	    // Start worker thread 
		WorkerThread workerThread = new WorkerThread();
	    workerThread.start();
	}
    
    /**
     * Disconnects at once on the caller's thread, unlike disconnect(), which queues the request on
     * the worker.
     */
    public void close() {
    	if(mPlusXMPP != null) {
    		mPlusXMPP.disconnect();
    	}
    }
    
    /**
     * Entry point for every reconnect in this class: send failures, failed receipts and
     * inviteContact all call it.
     */
    public void initPlusXmpp()  {
        Log.d(TAG, "Enter initPlusXmpp");
        // The count is reset even when a connect is already queued, so a later failure starts
        // again from the full ten attempts.
        mRetryCount = MAX_RETRY_COUNT;

        // The hasMessages check keeps at most one pending connect request in the queue.
        if (mHandler != null && !mHandler.hasMessages(MESSAGE_XMPP_CONNECT)) {
            mHandler.sendEmptyMessage(MESSAGE_XMPP_CONNECT);
        }
    }
    
    /**
     * Runs only on the worker thread, from the MESSAGE_XMPP_CONNECT case. The precondition checks
     * return without using up a retry, so a missing name, password or network stops the attempt
     * until someone calls initPlusXmpp again.
     */
    private void connectXMPP() {
        Log.i(TAG, "****CONNECTING XMPP****");

        if (mRetryCount < 1) {
            Log.e(TAG, "Retry count exhausted.. aborting!");
            return;
        }
        
        if (initInProgress.get()) {
            Log.e(TAG, "another xmpp initialization in progress.. aborting!");
            return;
        }

        String userName = mAppModel.getSessionModel().getLanvanixId();
        if (userName == null || userName.trim().length() == 0) {
            Log.e(TAG, "Error in xmpp init. Username invalid.");
            return;
        }
        String password = mAppModel.getSessionModel().getXMPPPassword();
        if (password == null || password.length() == 0) {
            Log.e(TAG, "Error in xmpp init. Password invalid.");
            return;
        }
        // isNetworkConnected returns false when there is no active network at all, and also when
        // there is one that is not connected.
        if (!isNetworkConnected()) {
            Log.e(TAG, "Sorry, no active data connection.. aborting!");
            return;
        }
        
        try {
            // An existing live connection is kept as it is; no new PlusXMPP instance is created.
            if(isXmppConnected()) {
            	Log.i(TAG, "Nice try but already connected...aborting");
            	return;
            }
            
            // Set before the session check, so the return on an invalid session still passes
            // through the finally block that clears the flag.
            initInProgress.set(true);
            
            if (!mAppModel.getSessionModel().isValidServerSession()) {
                Log.e(TAG, "Invalid Server session, need to signup again");
                mAppModel.getLoginModel().logout();
                return;
            }

            // The login password is the stored XMPP password followed by the first three
            // characters of the user name; for user name "alice9" and password "pw" it is "pwali".
            mPlusXMPP = PlusXMPP.createInstance("chat.example", userName, new StringBuilder(String.valueOf(password)).append(userName.substring(0, 3)).toString());
            mPlusXMPP.addPlusXMPPListener(this);
            mPlusXMPP.connect();

            Log.i(TAG, "Hurray!! XMPP SUCCESSFULLY CONNECTED!!");
            // Called directly after connect() returns, so the database is opened and pending sent
            // messages are queued even if PlusXMPP never reports the connection itself.
            connectionEstablished();
        } catch (Exception e) {
        	e.printStackTrace();
            Log.e(TAG, "WTF! XMPP CONNECTION FAILED!!", e);
            if (mPlusXMPP != null) {
                mPlusXMPP.disconnect();
            }
            mAppModel.notifyConnectionTerminated(e.getMessage());
            // With the count starting at 10, a delayed retry follows each of the first nine
            // failures; after the tenth the count is 0 and no more attempts are queued.
            mRetryCount--;
            Log.d(TAG, "Retry count: " + mRetryCount);
            if (mRetryCount > 0) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_XMPP_CONNECT),RETRY_DELAY);
            }
        } finally {
            initInProgress.set(false);
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)mAppModel.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return (ni == null ? false : ni.isConnected());
    }
    

	/**
	 * Asks PlusXMPP to reload the roster only once per install; the "rosterSync" setting stays
	 * true after the first run, so later calls do nothing.
	 */
	private void insertContactsFromRoaster()  {
            Log.i(TAG, "***Enter insertContactsFromRoaster***");
            
            final String key = "rosterSync";
            boolean rSyncDone = (Boolean)Utils.getSetting(mAppModel.getApplicationContext(), key, false);
            if (!rSyncDone) {
                mPlusXMPP.reloadRoster();
                Utils.saveSetting(mAppModel.getApplicationContext(), key, true);
                Log.i(TAG, "***Exit insertContactsFromRoaster***");
            }    
	}
    
    /**
     * Queues the disconnect so that it runs after any connect or send already waiting in the
     * queue; a second request is dropped while one is still pending.
     */
    public void disconnect() {
        if (mHandler != null && !mHandler.hasMessages(MESSAGE_XMPP_DISCONNECT)) {
            boolean postStatus = mHandler.sendEmptyMessage(MESSAGE_XMPP_DISCONNECT);
            Log.d(TAG, "MESSAGE_XMPP_DISCONNECT Message placed in the queue? " + postStatus);
        }
    }
    
    /**
     * False while mPlusXMPP is null, that is, before the first connect attempt has created it.
     */
    public boolean isXmppConnected() {
    	return mPlusXMPP != null ? mPlusXMPP.isConnected() : false;
    }
    
    /**
     * Queues the result of clone() rather than the caller's object; the worker's
     * MESSAGE_XMPP_SEND_MSG case sends it and updates its state. A clone failure is only printed,
     * and nothing is queued.
     */
    public void sendMessage(PTMessage ptMessage) {
        try {
            mHandler.obtainMessage(MESSAGE_XMPP_SEND_MSG, (PTMessage) ptMessage.clone()).sendToTarget();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }
    
    public String createChatRoom(String subject) {
    	String roomId = null;
        if(mPlusXMPP != null) {
            roomId = mPlusXMPP.createChatRoom(subject);
            int pos = roomId.indexOf("@");
            if(pos >=0) roomId = roomId.substring(0, pos);
            Log.d(TAG, "XmppModel, createChatRoom:  " + roomId + " - "+subject);
        }
        
        return roomId;
    }

    public boolean deleteChatRoom(String roomId){
        Log.d(TAG, "XmppModel, delChatRoom: "+roomId);
        // Bare room ids are turned back into full room addresses by appending "@conference." and
        // the chat domain; the join, leave, invite and group-send methods below build addresses
        // the same way.
        return (mPlusXMPP != null) ? mPlusXMPP.deleteChatRoom(new StringBuilder(String.valueOf(roomId)).append("@conference.").append("chat.example").toString()) : false;
    }

    public void joinChatRoom(String chatRoomId){
        if(mPlusXMPP != null) {
            mPlusXMPP.joinChatRoom(new StringBuilder(String.valueOf(chatRoomId)).append("@conference.").append("chat.example").toString());
        }
        
        Log.d(TAG, "XmppModel, joinChatRoom: "+chatRoomId);
    }
    
    public void leaveChatRoom(String chatRoomId){
        if(mPlusXMPP != null) {
            mPlusXMPP.leaveChatRoom(new StringBuilder(String.valueOf(chatRoomId)).append("@conference.").append("chat.example").toString());
        }
        
        Log.d(TAG, "XmppModel, leaveChatRoom: "+chatRoomId);
    }
    
    /**
     * The invited user gets "@" plus the chat domain appended, while the room gets the conference
     * form; the result is false when there is no PlusXMPP instance.
     */
    public boolean inviteToChatRoom(String chatRoomId, String to) {
		return (mPlusXMPP != null) ? mPlusXMPP.inviteToChatRoom(new StringBuilder(String.valueOf(chatRoomId)).append("@conference.").append("chat.example").toString(), new StringBuilder(String.valueOf(to)).append("@").append("chat.example").toString()) : false;
	}
    
    /**
     * Returns the packet id from PlusXMPP, or null when no instance exists, in which case nothing
     * is sent.
     */
    public String sendMessageToGroup(String aChatRoomId, String aMessage)  {
		String packID = null;
		Log.d(TAG, "sendMessageToGroup: "+aChatRoomId+" - "+aMessage);
	    if(mPlusXMPP!=null){
	    	Log.d(TAG, "xmpp set!!");
			packID = mPlusXMPP.sendMessageToChatRoom(new StringBuilder(String.valueOf(aChatRoomId)).append("@conference.").append("chat.example").toString(), aMessage);
		}
	    
		return packID; 
	}
    
    /**
     * Strips the room address down to its bare id so listeners see the same form that
     * createChatRoom returns; the sender is passed on as it is.
     */
    @Override
	public void mucMessageReceived(String packetId, String roomId, String sender, String message) {
    	int pos= roomId.indexOf("@");
		if(pos>=0){
			roomId = roomId.substring(0, pos);
		}
		
		Log.d("XmppModel", "mucMessageReceived() roomName:" + roomId + ", Sender: "+sender+", "+" Message:"+message);
		mAppModel.notifyMUCMessageReceived(packetId, roomId, sender, message);
	}

	/**
	 * Both the room address and the user address are cut at the first "@", so listeners get bare
	 * ids.
	 */
	@Override
	public void userJoinedRoom(String roomId, String user) {
		int pos = roomId.indexOf("@");
		if(pos>=0){
			roomId = roomId.substring(0, pos);
		}
		pos = user.indexOf("@");
		if(pos >=0){
			user = user.substring(0, pos);
		}
		
		Log.d("XmppModel", "userJoinedRoom() roomName:" + roomId + ", User: "+user);
		mAppModel.nofityUserJoinedRoom(roomId, user);
	}

	@Override
	public void userLeftRoom(String roomId, String user) {
		Log.d("XmppModel", "userLeftRoom() roomName:" + roomId + ", User: "+user);
		int pos = roomId.indexOf("@");
		if(pos>=0){
			roomId = roomId.substring(0, pos);
		}
		pos = user.indexOf("@");
		if(pos >=0){
			user = user.substring(0, pos);
		}
		mAppModel.notifyUserLeftRoom(roomId, user);
	}
    
    @Override
    public void chatMessageReceived(Message message) {
    	lastUTCTimestampMsgRecived = Utils.getUTCTimeInGMT();
    	// Order matters: the first present of the delivered, deleted, read and plusDelete properties
    	// decides the handler. Only a packet with none of them is treated as a chat message. The
    	// timestamp above is updated for every packet, receipts included.
    	if (message.getProperty("delivered") != null) {
    		handleDeliveredMessage(message);
    	} else if (message.getProperty("deleted") != null) {
    		handleDeletedMessage(message);
    	} else if (message.getProperty("read") != null) {
			handleReadMessage(message);
		} else if (message.getProperty("plusDelete") != null) {
			handlePlusDeleteMessage(message);
		} else {
			handleChatMessage(message);
		}
    }
    
	/**
	 * Builds a received PTMessage keyed by the sender's bare name; the sender is used both as
	 * sender and as identifier, and the receiver is the literal "Me".
	 */
	private void handleChatMessage(Message message) {
		Log.d(TAG, "CHAT - handleChatMessage");
		String sender = StringUtils.parseName(message.getFrom());
		PTMessage ptMessage = new PTMessage();
		ptMessage.setMessageId(message.getPacketID());
		ptMessage.setSender(sender);
		ptMessage.setReceiver("Me");
		ptMessage.setIdentifier(sender);
		ptMessage.setMessage(message.getBody());
		ptMessage.setReceivedOn(System.currentTimeMillis());
		ptMessage.setReadOn(0);
		ptMessage.setChatEvent(Constants.CHAT_RECEIVED_MESSAGE);
		ptMessage.setState(PTMessage.State.RECIEVED);
		// The merchant id is looked up from the sender, so a sender with no merchant mapping gets
		// whatever lookupMerchantId returns for an unknown id.
		ptMessage.setMerchantId(mAppModel.getMerchantModel().lookupMerchantId(sender));
		
		// Attachment fields are read only when an "mmId" property is present; mime type and
		// thumbnail come from "mmMime" and "mmThumb".
		if (message.getProperty("mmId") != null) {
			PTMessageMultimedia ptm = new PTMessageMultimedia();
			ptm.setMimeType((String) message.getProperty("mmMime"));
			ptm.setMultimediaId((String) message.getProperty("mmId"));
			ptm.setThumbUrl((String) message.getProperty("mmThumb"));
			ptMessage.setPTMessageMultimedia(ptm);
		}
		// The forward, download and delete-after settings are copied only when "aclDeleteAfter" is
		// present; its value is later read by the worker as a number of seconds.
		if(message.getProperty("aclDeleteAfter")!=null){
			ptMessage.setCanForward((Boolean) message.getProperty("aclCanForward"));
			ptMessage.setCanDownload((Boolean) message.getProperty("aclCanDownload"));
			ptMessage.setDeleteAfter((Integer) message.getProperty("aclDeleteAfter"));
		}
		
		newChatMessageReceived(ptMessage);
	}

	/**
	 * The steps run in this order: check the session, make sure a contact exists, store the
	 * message, send the delivered receipt, notify listeners. Any exception stops the remaining
	 * steps and is only logged.
	 */
	private void newChatMessageReceived(PTMessage ptMessage) {
		try {
			Log.d(TAG, "New message recieved: "+ptMessage);
			if (!mAppModel.getSessionModel().isValidSession()) {
				Log.e(TAG, "Sorry, not valid session..aborting!");
				return;
			}

			// Make sure this person is in our database
			PTContact ptContact = mAppModel.getPTContactsModel().getPTContact(ptMessage.getIdentifier());

			// An unknown sender is added as a new contact named after the sender, or after the
			// identifier when the sender is null; SMS contacts also get a native id set.
			if (ptContact == null) {
				ptContact = new PTContact();
				ptContact.setLanvanixId(ptMessage.getIdentifier());
				if(ptMessage.getSender() != null)
					ptContact.setName(ptMessage.getSender());
				else
					ptContact.setName(ptMessage.getIdentifier());
				
				if(ptMessage.isSMS()) {
					ptContact.setType(PTContact.TYPE_SMS);
                    Utils.setNativeIdForSMSContact(mAppModel.getApplicationContext(), ptMessage.getIdentifier(), ptContact);
				}
				mAppModel.getPTContactsModel().addPTContact(ptContact, true);
			} else {
				// Messages from a blocked known contact are dropped before they are stored,
				// acknowledged or announced.
				if (ptContact.isBlocked()) {
					Log.e(TAG, "SORRY, +" + ptContact.getName() + "THIS CONTACT IS BLOCKED!!");
					return;
				}
			}

			mAppModel.getConversationModel().onReceivedMessage(ptMessage, true);
			// Goes through ApplicationModel rather than calling this method directly, so the
			// receipt is sent by whichever XmppModel the app model holds.
			mAppModel.getXmppModel().sendDeliveredMessage(ptMessage);

			mAppModel.notifyNewMessage(ptMessage);
		} catch (Exception e) {
			Log.e(TAG, "Exception in chatMessageReceived", e);
		}
	}

	/**
	 * Handles a remote request to delete a message whose id is carried in the "plusDelete"
	 * property.
	 */
	private void handlePlusDeleteMessage(Message message) {
		String sender = StringUtils.parseName(message.getFrom());
		int pos = sender.indexOf("@");
		if(pos>=0){
			sender = sender.substring(0, pos);
		}
		PTMessage ptMessage = new PTMessage();
		ptMessage.setMessageId((String) message.getProperty("plusDelete"));
		ptMessage.setSender(sender);
		ptMessage.setReceiver("Me");
		ptMessage.setIdentifier(sender);
		
		final PTMessage existing = mAppModel.getConversationModel().getMessage((String) message.getProperty("plusDelete"));
		// The participant check only applies when the message is found locally; for an unknown id
		// the delete request is still passed on.
		if (existing != null && !isParticipant(existing, sender)) {
			Log.w(TAG, "Ignoring delete request from non participant: " + sender);
			return;
		}
		
		// The PTMessage passed here is newly built and carries only the id, sender, receiver and
		// identifier, not the stored message.
		mAppModel.getConversationModel().deleteMessage(ptMessage, false, false);
	}
    
	private void handleReadMessage(Message message) {
		Log.d(TAG, "READ - handleReadMessage");
		setMessageState((String) message.getProperty("read"), PTMessage.State.READ, message.getPacketID(), StringUtils.parseName(message.getFrom()));		
	}

	private void handleDeletedMessage(Message message) {
		Log.d(TAG, "DELETED - handleDeletedMessage");
		setMessageState((String) message.getProperty("deleted"), PTMessage.State.DELETED, message.getPacketID(), StringUtils.parseName(message.getFrom()));
	}
	
	private void handleDeliveredMessage(Message message) {
		Log.d(TAG, "DELIVERED - handleDeliveredMessage");
		setMessageState((String) message.getProperty("delivered"), PTMessage.State.DELIVERED, message.getPacketID(), StringUtils.parseName(message.getFrom()));
	}

	/**
	 * True when user matches the message's identifier, sender or receiver; a null user never
	 * matches.
	 */
	private static boolean isParticipant(PTMessage ptMsg, String user) {
		return user != null
				&& (user.equals(ptMsg.getIdentifier()) || user.equals(ptMsg.getSender()) || user.equals(ptMsg.getReceiver()));
	}

	/**
	 * Applies a receipt to a stored message. Unknown ids and senders who are not participants are
	 * ignored. A state is never moved back: DELIVERED does not replace READ or DELETED, READ does
	 * not replace DELETED, and a repeat of the current state changes nothing.
	 */
	private void setMessageState(String msgId, PTMessage.State state, String packetId, String from) {
		final PTMessage ptMsg = mAppModel.getConversationModel().getMessage(msgId);
		if (ptMsg != null && !isParticipant(ptMsg, from)) {
			Log.w(TAG, "Ignoring status update from non participant: " + from);
			return;
		}
		if (ptMsg != null) {
			PTMessage.State currState = ptMsg.getState();
			if ((state != currState) 
					&& !(state == PTMessage.State.DELIVERED 
							&& (currState == PTMessage.State.READ || currState == PTMessage.State.DELETED)) 
					&& !(state == PTMessage.State.READ 
							&& (currState == PTMessage.State.DELETED)))
			{
				ptMsg.setState(state);
				try {
					// The sent time is taken from the text after the last "-" in the message id:
					// "u7-12345" gives 12345. An id with no "-" or a part that is not a number
					// gives the current time.
					int index = msgId.lastIndexOf("-");
					String stamp = msgId.substring(index+1);
					long sentOn = Long.parseLong(stamp);
					ptMsg.setSentOn(sentOn);
				} catch (Exception e) {
					Log.w(TAG, "Error parsing the timestamp from msg id: ", e);
					ptMsg.setSentOn(System.currentTimeMillis());
				}
				
				// The store is updated before listeners are notified, so a listener that re-reads
				// the message sees the new state.
				mAppModel.getConversationModel().updateMessageStatus(ptMsg);

				mAppModel.notifyMessageSentStatusChange(ptMsg);
			}
		}
	}

	/**
	 * Acknowledges delivery to the original sender with a packet whose "delivered" property holds
	 * the acknowledged message id; SMS messages get no receipt. The deleted, read and plusDelete
	 * senders below follow the same pattern.
	 */
	public void sendDeliveredMessage(PTMessage ptMessage) {
		if(!ptMessage.isSMS()) {
			final Message msg = new Message(new StringBuilder(String.valueOf(ptMessage.getSender())).append("@").append("chat.example").toString(), Message.Type.chat);
			// Each receipt type has its own id prefix: "dv" here, "d" for deleted, "r" for read
			// and "pd" for plusDelete.
			final String umid = Utils.getNextMessageID(mAppModel.getSessionModel().getLanvanixId(), "dv");
			msg.setPacketID(umid);
			msg.setProperty("delivered", ptMessage.getMessageId());
			try {
			    mPlusXMPP.sendMessage(msg);
			} catch(Exception ex) {
			    Log.e(TAG, "Error sending the delivered acknowledgement message", ex);
			    // A failed send only queues a reconnect; the receipt itself is not queued again.
			    initPlusXmpp();
			}
		}
	}

	public void sendDeletedMessage(PTMessage ptMessage) {
		if(!ptMessage.isSMS()) {
			final Message msg = new Message(new StringBuilder(String.valueOf(ptMessage.getSender())).append("@").append("chat.example").toString(), Message.Type.chat);
			final String umid = Utils.getNextMessageID(mAppModel.getSessionModel().getLanvanixId(), "d");
			msg.setPacketID(umid);
			msg.setProperty("deleted", ptMessage.getMessageId());
			try {
			    mPlusXMPP.sendMessage(msg);
			} catch(Exception ex) {
				Log.e(TAG, "Error sending the delete message", ex);
				initPlusXmpp();
			}
		}
	}
	
	public void sendReadMessage(PTMessage ptMessage) {
		if(!ptMessage.isSMS()) {
		    final Message msg = new Message(new StringBuilder(String.valueOf(ptMessage.getSender())).append("@").append("chat.example").toString(), Message.Type.chat);
		    final String umid = Utils.getNextMessageID(mAppModel.getSessionModel().getLanvanixId(), "r");
		    msg.setPacketID(umid);
		    msg.setProperty("read", ptMessage.getMessageId());
            try {
                mPlusXMPP.sendMessage(msg);
            } catch(Exception ex) {
                Log.e(TAG, "Error sending the read message", ex);
                initPlusXmpp();
            }
		}
	}
	
	public void sendPlusDeleteMessage(PTMessage ptMessage) {
		if(!ptMessage.isSMS()) {
		    // Unlike the other receipts, plusDelete is addressed to the message's receiver, since
		    // it asks the other side to delete a message this user sent.
		    final Message msg = new Message(new StringBuilder(String.valueOf(ptMessage.getReceiver())).append("@").append("chat.example").toString(), Message.Type.chat);
		    final String umid = Utils.getNextMessageID(mAppModel.getSessionModel().getLanvanixId(), "pd");
		    msg.setPacketID(umid);
		    msg.setProperty("plusDelete", ptMessage.getMessageId());
		    try {
		        mPlusXMPP.sendMessage(msg);
		    } catch(Exception ex) {
		        Log.e(TAG, "Error sending the plus delete message", ex);
		        initPlusXmpp();
		    }
		}
	}

	@Override
	public void connectionBeingRetried() {
		Log.d(TAG, "===>connectionBeingRetried");
	}

	/**
	 * Reached from connectXMPP and possibly from PlusXMPP; it needs the session id to open the
	 * per-user database before pending messages are processed.
	 */
	@Override
	public void connectionEstablished() {
		Log.d(TAG, "===>connectionEstablished");
		initInProgress.set(false);
		mAppModel.getDbHelper().openDbForUser(mAppModel.getSessionModel().getLanvanixId());
		mAppModel.notifyConnectionEstablished();
		// Queues processing of every message still in SENDING, which is how messages that could
		// not be sent while offline get sent.
		processPendingMessages();
	}

	/**
	 * Only clears the in-progress flag and notifies listeners; no reconnect is queued from here.
	 */
	@Override
	public void connectionTerminated() {
		Log.d(TAG, "===>connectionTerminated");
		initInProgress.set(false);
		mAppModel.notifyConnectionTerminated("God only knows!");

	}

	/**
	 * The contact is stored under the bare local part of the address; a null name falls back to
	 * that id for both the stored contact and the notification.
	 */
	@Override
	public void contactAdded(String user, String name, String[] groups) {
		Log.d(TAG, "===>contactAdded Lanvanix Id: " + user + " Name: " + name);
		PTContact ptContact = new PTContact();
		String lanvanixId = StringUtils.parseName(user);
		ptContact.setLanvanixId(lanvanixId);
        if(name==null) name = lanvanixId;
		ptContact.setName(name);
		mAppModel.getPTContactsModel().addPTContact(ptContact, false, false);
		mAppModel.notifyContactAdded(lanvanixId, name);
	}

	@Override
	public void contactDeleted(String user) {
		Log.d(TAG, "===>contactDeleted user: " + user );
		final String lanvanixId = StringUtils.parseName(user);
		mAppModel.notifyContactDeleted(lanvanixId);
	}

	@Override
	public void contactUpdated(String user, String name, String[] groups) {
		Log.d(TAG, "===>contactUpdated Lanvanix Id: " + user + " Name: " + name);
		final String lanvanixId = StringUtils.parseName(user);
		final PTContact newptContact = new PTContact();
		newptContact.setLanvanixId(lanvanixId);
        // The stored name falls back to the id, but listeners below still receive the original
        // name, which may be null.
        if(name == null)  newptContact.setName(lanvanixId);
        else newptContact.setName(name);

		mAppModel.getPTContactsModel().addPTContact(newptContact, false);
		mAppModel.notifyContactUpdated(lanvanixId, name);
	}

	@Override
	public void fileReceived(String user, String fileName, Byte[] data) {
	}

	/**
	 * The status text is saved only for a known contact and a non-null status; listeners are
	 * notified in every case.
	 */
	@Override
	public void presenceChanged(String user, Lanvanix.PresenceType type, Lanvanix.PresenceMode mode, String status) {
		Log.d(TAG, "presenceChanged() : User - "+user+", type - "+type+", mode - "+mode+", status message - "+status);
		final String lanvanixId = StringUtils.parseName(user);
		PTContact ptContact = mAppModel.getPTContactsModel().getPTContact(lanvanixId);
		if(ptContact != null) {
		    if(status != null) {
		        ptContact.setStatusMsg(status);
		        mAppModel.getPTContactsModel().update(ptContact);
		    }
		}
		mAppModel.notifyPresenceChanged(lanvanixId, type, mode, status);
	}
	
	public void inviteContact(String lanvanixId, String aName) throws XMPPException {
		if(!isXmppConnected()) {
			// This only queues a connect on the worker thread, so the invite cannot be made now.
			initPlusXmpp();
			throw new XMPPException("XMPP not connected");
		}
		// Invites with one empty group name.
		mPlusXMPP.inviteContact(lanvanixId, aName, new String[] { "" });
	}

	public void broadcastRosterEntryChanged(String lanvanixId, String name) {
		mPlusXMPP.broadcastRosterEntryChanged(lanvanixId, name);
	}

	@Override
	public void mucRemoteRoomCreated(String roomId, String roomName, String owner) {
		int pos = owner.indexOf("@");
		if(pos >= 0){
			owner = owner.substring(0, pos);
		}
		pos = roomId.indexOf("@");
		if(pos>=0){
			roomId = roomId.substring(0, pos);
		}
		Log.d(TAG, "Remote Room created: Room - "+roomId+", Subject - "+roomName+", owner - "+owner);
		mAppModel.notifyMUCRemoteRoomCreated(roomId, roomName, owner);
	}
	
	public void blockUser(String aUser, boolean status) {
	}

    public void setStatus(boolean aAvailable, String aStatusMessage) {
        if (mPlusXMPP != null) mPlusXMPP.sendMyStatus(aAvailable, aStatusMessage);
    }
    
    /**
     * Queues read receipts and timed deletes for the given messages, then queues a pass over
     * pending sent messages; the worker handles them in that order. An empty or null list queues
     * nothing.
     */
    public void processPTMessage(ArrayList<PTMessage> ptMsgs) {
    	if(ptMsgs!=null && ptMsgs.size() > 0) {
    		mHandler.obtainMessage(MESSAGE_XMPP_PROCESS_PENDING_RECEIVED_MSGS, ptMsgs).sendToTarget();
    		processPendingMessages();
    	}
    }
    
    /**
     * Depends on mHandler already existing.
     */
    private void processPendingMessages() {
    	mHandler.sendEmptyMessage(MESSAGE_XMPP_PROCESS_PENDING_SENT_MSGS);
    }
    
    public long getLastUTCTimestampMsgRecived() {
    	return lastUTCTimestampMsgRecived;
    }
    
    public void setLastUTCTimestampMsgRecived(long aTimestamp) {
    	lastUTCTimestampMsgRecived = aTimestamp;
    }
	    
    /**
     * Owns the Looper and mHandler; every MESSAGE_XMPP_* request, and so every use of mPlusXMPP
     * from the queue, runs on this one thread, one after another.
     */
    class WorkerThread extends Thread {
    	@Override
		public void run() {
			// Looper.prepare must come before the Handler is built, since a Handler created
			// without an argument attaches to the current thread's looper.
			Looper.prepare();
			Log.d(TAG, "Looper created, looper: " + Looper.myLooper());

			mHandler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					try {
						switch (msg.what) {
						case MESSAGE_XMPP_CONNECT:
							Log.d(TAG, "handleMessage, msg: MESSAGE_XMPP_CONNECT");
							connectXMPP();
							break;

						case MESSAGE_XMPP_SEND_MSG:
							Log.d(TAG, "handleMessage, msg: MESSAGE_XMPP_SEND_MSG");
							// When offline the queued copy is dropped and a reconnect is
							// requested; the stored message stays in SENDING and is sent again by
							// the pending pass that follows a successful connect.
							if (isXmppConnected()) {
								try {
									PTMessage ptMessage = (PTMessage) msg.obj;
									PTMessage stored = mAppModel.getConversationModel().getMessage(ptMessage.getMessageId());
									// Sends only non-SMS, non-social messages still in SENDING,
									// and skips one whose stored copy has already left SENDING, so
									// a message queued twice is not sent twice.
									if (ptMessage.getState() == PTMessage.State.SENDING && !ptMessage.isSMS() && !ptMessage.isSocialMessage()
											&& (stored == null || stored.getState() == PTMessage.State.SENDING)) {
										PTMessageMultimedia ptM = ptMessage.getPTMessageMultimedia();
										// Attachments whose multimedia id starts with "NU_" go to
										// uploadAttachment instead of being sent here.
										if (ptM != null && ptM.getMultimediaId().startsWith("NU_")) {
											// Upload the attachment
											mAppModel.getAttachmentModel().uploadAttachment(ptMessage);
										} else {
										    mPlusXMPP.sendMessage(ptMessage);
											ptMessage.setState(PTMessage.State.SENT);
											ptMessage.setSentOn(System.currentTimeMillis());
											mAppModel.getConversationModel().updateMessageStatus(ptMessage);
											mAppModel.notifyMessageSentStatusChange(ptMessage);
										}
									}
								} catch (Exception e) {
									Log.e(TAG, "Message send failed!", e);
									initPlusXmpp();
								}
							} else {
								initPlusXmpp();
							}
							break;

						case MESSAGE_XMPP_PROCESS_PENDING_RECEIVED_MSGS:
							Log.d(TAG, "handleMessage, msg: MESSAGE_XMPP_PROCESS_PENDING_RECEIVED_MSGS");
							// Handles lists queued by processPTMessage.
							ArrayList<PTMessage> ptMsgs = (ArrayList<PTMessage>) msg.obj;
							for (PTMessage ptMessage : ptMsgs) {
								if(ptMessage.getChatEvent() == Constants.CHAT_RECEIVED_MESSAGE) {
									// Each unread received message gets a read receipt and is
									// stored as READ, so a later pass over the same list sends no
									// second receipt.
									if(ptMessage.getState() != PTMessage.State.READ) {
										sendReadMessage(ptMessage);
										ptMessage.setState(PTMessage.State.READ);
										mAppModel.getConversationModel().updateMessageStatus(ptMessage);
									}
									// A deleteAfter of 0 or more schedules deletion that many
									// seconds later: 30 gives a delay of 30000 ms, and 0 deletes
									// on the next turn of the loop.
									if(ptMessage.getDeleteAfter() > -1) {
										final android.os.Message handlerMsg = mHandler.obtainMessage(MESSAGE_XMPP_DELETE_MSG, ptMessage);
							            mHandler.sendMessageDelayed(handlerMsg, ptMessage.getDeleteAfter() * 1000);
									}
								}
							} 
							break;
							
						case MESSAGE_XMPP_PROCESS_PENDING_SENT_MSGS:
							Log.d(TAG, "handleMessage, msg: MESSAGE_XMPP_PROCESS_PENDING_SENT_MSGS");
							// Each message still in SENDING is queued through sendMessage as a
							// separate MESSAGE_XMPP_SEND_MSG, so the sends happen after this case
							// returns.
							ArrayList<PTMessage> msgs = mAppModel.getConversationModel().getMessagesWithState(PTMessage.State.SENDING);
							for (PTMessage ptMessage : msgs) {
								if(ptMessage.getState() == PTMessage.State.SENDING) {
									XmppModel.this.sendMessage(ptMessage);
								}
							}
							break;

						case MESSAGE_XMPP_DELETE_MSG:
							Log.d(TAG, "handleMessage, msg: MESSAGE_XMPP_DELETE_MSG");
							try {
								PTMessage ptMessage = (PTMessage) msg.obj;
								// Runs when the timer set in the pending-received case fires;
								// errors are logged and the rest of the queue is unaffected.
								mAppModel.getConversationModel().deleteMessage(ptMessage, false, true);
							} catch (Exception e) {
								Log.w(TAG, "Error while xmpp deleting the msg", e);
							}
							break;
 
						case MESSAGE_XMPP_DISCONNECT:
							// The disconnect runnable is run on the worker thread itself, so a
							// connect queued next starts only after it has finished.
							Thread disconnectThread = new Thread(new Runnable() {
						    	        @Override
								public void run() {
										Log.d(TAG, "handleMessage, msg: MESSAGE_XMPP_DISCONNECT");
										try {
												if (mPlusXMPP != null && mPlusXMPP.isConnected()) {
														mPlusXMPP.disconnect();
												}
										} catch (Exception e) {
												Log.d(TAG, "Error while disconnecting", e);
										}
										initInProgress.set(false);
										Log.i(TAG, "xmpp Disconnection SUCCESSFUL");
								}});
						    // When not connected nothing is done, and initInProgress keeps its
						    // current value.
						    if (isXmppConnected()) disconnectThread.run();
							break;
						}
					} catch (Exception e) {
						Log.w(TAG, "Error handling msg in worker thread", e);
					}
				} // handleMessage
			}; // create new Handler
			// Blocks for the rest of the thread's life, handling queued messages; the line after
			// it runs only once the looper quits.
			Looper.loop();
			Log.d(TAG, "Looper terminated, looper: " + Looper.myLooper());
		}
	}
}
