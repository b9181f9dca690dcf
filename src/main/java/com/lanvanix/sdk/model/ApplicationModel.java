/*
 * Builds one instance of each SDK sub-model at construction and hands out those same instances
 * through getters. Each model receives this object in its constructor, so the models reach the
 * database helper, session, XMPP, contacts and one another through it rather than holding their
 * own copies. The notify methods that loop over listeners relay SDK events synchronously to the
 * message, auth, connection and roster listeners that the Lanvanix object returns.
 */
package com.lanvanix.sdk.model;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;

import com.lanvanix.sdk.PTMessage;
import com.lanvanix.sdk.Lanvanix;
import com.lanvanix.sdk.internal.PTContact;
import com.lanvanix.sdk.model.db.DbHelper;
import com.lanvanix.sdk.model.sms.SMSModel;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApplicationModel { 
	private final String TAG = getClass().getSimpleName();	
	/**
	 * Kept as given; getContentResolver and the models reach Android services through it.
	 */
	private Context mAppContext;	
	private SessionModel mSessionModel;
	private LoginModel loginModel;
	private SignupModel signupModel;
	private DbHelper mDbHelper;
	private PTContactsModel mPTContactsModel;
	private ConversationModel mConversationModel;
	private MessageSummaryModel mMessagingModel;
	private StatusModel mStatusModel;
	private AttachmentModel mAttachmentModel;
	private MerchantModel mMerchantModel;
	private XmppModel xmppModel;
	private SMSModel mSMSModel;
	private int mPrevState;
	private Lanvanix mLanvanix;

	/**
	 * init runs inside the constructor, so every model field is assigned once construction
	 * finishes.
	 */
	public ApplicationModel(Context aAppContext, Lanvanix lanvanix) {
		mAppContext = aAppContext;
		mLanvanix = lanvanix;
		init();
	}

	/**
	 * Models are created in this order, and each getter returns null until its field is assigned.
	 * A constructor that calls back into this object can therefore reach only the models created
	 * before it, and the DbHelper comes first. The return value is always true and the constructor
	 * ignores it.
	 */
	private boolean init() {
		mDbHelper = new DbHelper(mAppContext, this);
		mSessionModel = new SessionModel(this);
		loginModel = new LoginModel(this);
		xmppModel = new XmppModel(this);
		signupModel = new SignupModel(this);
		mPTContactsModel = new PTContactsModel(this);
		mConversationModel = new ConversationModel(this);
		mMessagingModel = new MessageSummaryModel(this);
		mStatusModel = new StatusModel(this);
		mAttachmentModel = new AttachmentModel(this);
		mMerchantModel = new MerchantModel(this);
		// The SMS model is obtained through getInstance rather than constructed with this object,
		// so it is linked back afterwards through setApplicationModel.
		mSMSModel = SMSModel.getInstance();
		mSMSModel.setApplicationModel(this);
		return true;
	}
	
	Lanvanix getLanvanix() {
		return mLanvanix;
	}

	public void close() {

	}

	public Context getApplicationContext() {
		return mAppContext;
	}
	
	public ContentResolver getContentResolver(){
		return mAppContext.getContentResolver();
	} 

	public XmppModel getXmppModel() {
		return xmppModel;
	}
	
	public LoginModel getLoginModel() {
		return loginModel;
	}

	public SignupModel getSignupModel() {
		return signupModel;
	}
	
	public PTContactsModel getPTContactsModel(){
		return mPTContactsModel;
	}
	
	/**
	 * Each call builds a new DefaultHttpClient, so callers get their own client and share no
	 * connections or cookies between requests.
	 */
	public HttpClient getHttpClient(){
		return new DefaultHttpClient();
	}

	public DbHelper getDbHelper() {
		return mDbHelper;
	}
	
	public SMSModel getSMSModel() {
		return mSMSModel;
	}
	
	public SessionModel getSessionModel() {
		return mSessionModel;
	}

	public ConversationModel getConversationModel(){
		return mConversationModel;
	}

	public  MerchantModel getMerchantModel(){
		return mMerchantModel;
	}
	
	public MessageSummaryModel getMessagingModel(){
		return mMessagingModel;
	}

	public  StatusModel getStatusModel(){
		return mStatusModel;
	}
	public  AttachmentModel getAttachmentModel(){
		return mAttachmentModel;
	}
	/**
	 * The value is only stored and returned; nothing in this class interprets it.
	 */
	public void setPrevState(int aPrevState) {
		mPrevState = aPrevState;
	}

	public int getPrevState() {
		return mPrevState;
	}
		
	public void notifyEventToUi(int aEvent, Object object) {
		
	}
	
	public Activity getActivity() {
		return null;
	}
	
	/**
	 * Listeners run synchronously on the caller's thread, in the order the Lanvanix list returns
	 * them; a listener that throws stops delivery to the rest. The other notify methods that loop
	 * over listeners behave the same way.
	 */
	public void notifyNewMessage(PTMessage ptMessage) {
		for (Lanvanix.MessageListener listener : mLanvanix.getAllMessageListeners()) {
			listener.onMessageRecieved(ptMessage);
		}
	}
	
	public void notifyMessageSentStatusChange(PTMessage ptMessage) {
		for (Lanvanix.MessageListener listener : mLanvanix.getAllMessageListeners()) {
			listener.onMessageSentStatusChanged(ptMessage);
		}
	}

	void notifyContact(PTContact contact) {
		
	}
	
	public void notifyMUCMessageReceived(String packetID, String roomName, String senderPid, String message) {
		
	}

	void nofityUserJoinedRoom(String remoteRoomId, String userId) {
		
	}

	void notifyUserLeftRoom(String remoteRoomId, String userId) {
		
	}

	void notifyMUCRemoteRoomCreated(String remoteRoomId, String roomName, String muid) {
		
	}

	/**
	 * The error code and message reach each auth listener unchanged; notifyAuthSuccess below
	 * passes the pid the same way.
	 */
	void notifyAuthFailure(int errorCode, String errorMsg) {
		for (Lanvanix.AuthListener listener : mLanvanix.getAllAuthListeners()) {
			listener.onAuthFailure(errorCode, errorMsg);
		}
	}

	void notifyAuthSuccess(String pid) {
		for (Lanvanix.AuthListener listener : mLanvanix.getAllAuthListeners()) {
			listener.onAuthSuccessful(pid);
		}
	}

	public void notifyConnectionTerminated(String reason) {
		for (Lanvanix.ConnectionListener listener : mLanvanix.getAllConnectionListeners()) {
			listener.onConnectionTerminated(reason);
		}
	}

	public void notifyConnectionEstablished() {
		for (Lanvanix.ConnectionListener listener : mLanvanix.getAllConnectionListeners()) {
			listener.onConnectionEstablished();
		}
	}
	
	/**
	 * Roster events go to the roster listeners only, and the pid is passed through without checks.
	 */
	public void notifyPresenceChanged(String pid, Lanvanix.PresenceType type, Lanvanix.PresenceMode mode, String statusMsg) {
		for (Lanvanix.RosterListener listener : mLanvanix.getAllRosterListeners()) {
			listener.onPresenceChanged(pid, type, mode, statusMsg);
		}
	}
	
	public void notifyContactAdded(String pid, String name) {
		for (Lanvanix.RosterListener listener : mLanvanix.getAllRosterListeners()) {
			listener.onContactAdded(pid, name);
		}
	}
	
	public void notifyContactDeleted(String pid) {
		for (Lanvanix.RosterListener listener : mLanvanix.getAllRosterListeners()) {
			listener.onContactDeleted(pid);
		}
	}

	public void notifyContactUpdated(String pid, String name) {
		for (Lanvanix.RosterListener listener : mLanvanix.getAllRosterListeners()) {
			listener.onContactUpdated(pid, name);
		}
	}
}
