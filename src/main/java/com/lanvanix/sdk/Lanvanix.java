package com.lanvanix.sdk;

import android.content.Context;
import android.webkit.WebView;

import com.lanvanix.sdk.internal.Constants;
import com.lanvanix.sdk.model.ApplicationModel;
import com.lanvanix.sdk.util.StringUtils;
import com.lanvanix.sdk.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This is the main class of the library. Must provide a valid application context and an Application Id
 * to instantiate an object of this class.
 *<br><br>
 * Example :<br>
 * Lanvanix lanvanixObj = LanvanixFactory.createInstance(mServiceContext, "YOUR_APP_ID");<br><br>
 *
 * The returned object {@code lanvanixObj} is used to make calls to all APIs of the library.
 * Multiple objects of this class can be instantiated for different applications.
 * If you instantiate multiple objects for the same application ID, then same object is returned with
 * every call.
 *<br><br>
 * The APIs are segregated into various categories viz. Authentication, Connection handling, roster management,
 * sending and receiving messages.
 *<br><br>
 * Appropriate listeners has to be registered for listening various events occuring in the library.
 *
 */
public class Lanvanix{

	private Context mAppContext;
	private String mAppId;

	private ApplicationModel mAppModel;

	/**
	 * Synchronized sets: single adds and removes are thread-safe, a listener registered twice is
	 * kept once, and callbacks come in no set order. Code iterating any of them must hold that
	 * set's lock.
	 */
	private Set<AuthListener> authListeners = Collections.synchronizedSet(new HashSet<AuthListener>());
	private Set<ConnectionListener> connectionListeners = Collections.synchronizedSet(new HashSet<ConnectionListener>());
	private Set<MessageListener> messageListeners = Collections.synchronizedSet(new HashSet<MessageListener>());
	private Set<RosterListener> rosterListeners = Collections.synchronizedSet(new HashSet<RosterListener>());

	/**
	 * Package-private: apps get instances through LanvanixFactory, which keeps one per app ID.
	 * Throws IllegalArgumentException for a null context or for an app ID that StringUtils.isEmpty
	 * rejects.
	 */
	Lanvanix (Context appContext, String appId) {
		if(appContext==null) {
			throw new IllegalArgumentException ("You must provide a valid application context.");
		}

		if(StringUtils.isEmpty(appId)){
			throw new IllegalArgumentException ("You must specify your application ID when instantiating " +
					"a Lanvanix object.");
		}

		// Both fields must be set before init(), which reads mAppContext.
		mAppId = appId;
		mAppContext = appContext;
		init();
	}

	private void init () {
		// Hands out this before the constructor returns. The listener sets already exist at this
		// point, because field initializers run before the constructor body.
		mAppModel = new ApplicationModel (mAppContext , this);

		try{
			// The WebView is created only to read its user agent, and only while Utils holds none.
			// Creating it can throw, for instance off the main thread. The catch keeps
			// construction from failing and leaves the user agent unset, so the next instance
			// built tries again.
			if(Utils.getDeviceUserAgent()==null) {
				WebView webView = new WebView(mAppContext);
				String userAgent = webView.getSettings().getUserAgentString();
				Utils.setDeviceUserAgent(userAgent);
			}
		}catch (Exception e) {
		}

	}

	/******************************** Authentication APIs  *******************************/
	/**
	 * Sign up for lanvanix.<BR><BR>
	 *
	 * This method will take the following parameters as input.<BR>
	 * If this method is called, the user will be registered to lanvanix.
	 * @param emailId the email id of the lanvanix user.
	 * @param phoneNo the phone number of the lanvanix user.
	 * @param firstName the first name of the lanvanix user.
	 * @param lastName the last name of the lanvanix user.
	 * @param password ignored; a password generated for this device is used instead.
	 */
	public void register(String emailId, String phoneNo, String firstName,
			String lastName, String password) {
		mAppModel.getSignupModel().signup(emailId, phoneNo, firstName, lastName, Utils.getPwd(mAppContext));
	}

	/**
	 * This method is used to authenticate a lanvanix user with the given auth token.
	 *
	 * @param emailId the email id of the lanvanix user.
	 * @param phoneNo the phone number of the lanvanix user.
	 * @param firstName the first name of the lanvanix user.
	 * @param lastName the last name of the lanvanix user.
	 * @param authToken the authentication token.
	 */
	public void authenticate(String emailId, String phoneNo, String firstName,
			String lastName, String authToken) {
		mAppModel.getSignupModel().authConnect(emailId, phoneNo, firstName, lastName, authToken);
	}

	/**
	 * Login to lanvanix.
	 *
	 * This method is used for login in to lanvanix. This API can be used by users registered with lanvanix before.
	 *
	 * @param emailId the email id of the lanvanix user.
	 * @param password
	 */
	public void login(String emailId, String password) {
		mAppModel.getLoginModel().login(emailId, password);
	}

	/**
	 * Logout from lanvanix and stop.
	 */
	public void logout() {
		mAppModel.getLoginModel().logout();
		stop ();
	}

	public boolean isSessionValid() {
		return mAppModel.getSessionModel().isValidSession();
	}

	/**
	 * Connect the user to the xmpp server, if not already connected.
	 */
	public void connect() {
		// Does nothing when already connected, so repeated calls do not start another connection.
		if(!isConnected()) {
			mAppModel.getXmppModel().initPlusXmpp();
		}

	}

	public void disconnect () {
		if(isConnected()) {
			mAppModel.getXmppModel().disconnect();
		}
	}

	public boolean isConnected() {
		return mAppModel.getXmppModel().isXmppConnected();
	}

	public boolean isAuthenticated() {
		return false;
	}

	/**
	 * Get the lanvanix id of the user.
	 * @return always null.
	 */
	public String getLanvanixId() {
		return null;
	}

	public void stop(){
	}

	/***************************** Roster management APIs ***********************************/


	public boolean isMerchantAgentAvailable(String merchantId) {
		return mAppModel.getMerchantModel().isMerchantAgentAvailable(merchantId);
	}

	public String getMerchantAgentId(String merchantId) {
		return mAppModel.getMerchantModel().getMerchantAgentId(merchantId);
	}

	/***************************** Messaging related APIs *************************************/

	public List<PTMessage> getMerchantConversation(String merchantId) {
		return mAppModel.getConversationModel().getMerchantConversation(merchantId);
	}

	public List<PTMessage> getMerchantConversation(String merchantId, int offset,
			int limit) {
		return mAppModel.getConversationModel().getMerchantConversation(merchantId, offset, limit);
	}



	public List<PTMessage> getLocalMerchantConversation(String merchantId) {
		return mAppModel.getConversationModel().getLocalMerchantConversation(merchantId);
	}

	public List<PTMessage> getLocalMerchantConversation(String merchantId,
			int offset, int limit) {
		return mAppModel.getConversationModel().getLocalMerchantConversation(merchantId, offset, limit);
	}

	public void sendMessage (String recepientPID, String message) {
		mAppModel.getConversationModel().sendMessage(recepientPID,message);
	}

	public List<PTMessage> getAllMessages(String lanvanixId) {
		return mAppModel.getConversationModel().getConversation(lanvanixId);
	}

	public void sendReadAck(PTMessage ptMessage) {
		mAppModel.getConversationModel().sendReadAck(ptMessage);
	}

	/**
	 * Process all the read / delivery receipts, chat accepted messages and other such pending messages and
	 * mark them as read, delivered or accepted etc.
	 *
	 * @param ptMsgs
	 */
	public void processPendingMessages (ArrayList<PTMessage> ptMsgs) {
		mAppModel.getXmppModel().processPTMessage(ptMsgs);
	}

	/**
	 * Application APIs may register their listeners to get the callback for various events
	 * occuring in the library.
	 * All listener types has to be registered explicitly for respective callback to happen.
	 * For multiple listeners of the same type, callback will be geiven to all the listeners.
	 *
	 * @param listeners one or comma seperated multiple instances of {@link AuthListener}
	 */
	public void registerAuthListener (AuthListener ... listeners) {
		// A null array registers nothing. A null element inside it is stored, since HashSet
		// permits null. Adding a listener that is already present has no effect.
		if(listeners!=null) {
			for (AuthListener authListener : listeners) {
				authListeners.add(authListener);
			}
			return;
		}
	}

	/**
	 * Unregisters therespective registered {@link AuthListener}s.
	 *
	 * @param listeners
	 */
	public void unregisterAuthListener (AuthListener ... listeners) {
		// Removal matches by equals. Listeners that are not registered are ignored, and a null
		// array removes nothing.
		if(listeners!=null) {
			for (AuthListener authListener : listeners) {
				authListeners.remove(authListener);
			}
			return;
		}
	}

	public void unregisterAllAuthListeners () {
		AuthListener [] listeners;
		// size() and toArray() run under one lock, so no other thread can change the set in
		// between and the array is filled exactly. The removal itself then runs outside the lock.
		synchronized (authListeners) {
			listeners = new AuthListener[authListeners.size()];
			authListeners.toArray(listeners);
		}
		unregisterAuthListener(listeners);
	}

	/**
	 * Returns the set of registered {@link AuthListener}s.
	 * @return
	 */
	public Set<AuthListener> getAllAuthListeners() {
		// Returns the live set, not a copy. Changes made through it alter registrations, and code
		// iterating it must synchronize on it.
		return authListeners;
	}

	/**
	 * Application APIs may register their listeners to get the callback for various connection
	 * status events.
	 *
	 * @param listeners one or comma seperated multiple instances of {@link ConnectionListener}
	 */
	public void registerConnectionListener (ConnectionListener ... listeners) {
		// Same null and duplicate handling as registerAuthListener.
		if(listeners!=null) {
			for (ConnectionListener connListener : listeners) {
				connectionListeners.add(connListener);
			}
			return;
		}
	}

	/**
	 * Unregisters the respective registered {@link ConnectionListener}s.
	 * @param listeners
	 */
	public void unregisterConnectionListener (ConnectionListener ... listeners) {
		// Same matching by equals as unregisterAuthListener.
		if(listeners!=null) {
			for (ConnectionListener connListener : listeners) {
				connectionListeners.remove(connListener);
			}
			return;
		}
	}

	public void unregisterConnectionListeners() {
		ConnectionListener [] listeners;
		// Snapshot taken under the set's lock, as in unregisterAllAuthListeners.
		synchronized (connectionListeners) {
			listeners = new ConnectionListener[connectionListeners.size()];
			connectionListeners.toArray(listeners);
		}
		unregisterConnectionListener(listeners);
	}

	/**
	 * Returns the set of registered {@link ConnectionListener}s.
	 * @return
	 */
	public Set<ConnectionListener> getAllConnectionListeners() {
		// Live set, not a copy; synchronize on it while iterating.
		return connectionListeners;
	}

	/**
	 * Application APIs may register their listeners to get the callback for various events
	 * like roster management, presence change etc.
	 *
	 * @param listeners one or comma seperated multiple instances of {@link RosterListener}
	 */
	public void registerRosterListener(RosterListener... listeners) {
		// Same null and duplicate handling as registerAuthListener.
		if(listeners!=null) {
			for (RosterListener rosterListener : listeners) {
				rosterListeners.add(rosterListener);
			}
			return;
		}
	}

	/**
	 * Unregisters the respective registered {@link RosterListener}s.
	 * @param listeners
	 */
	public void unregisterRosterListener (RosterListener ... listeners) {
		// Same matching by equals as unregisterAuthListener.
		if(listeners!=null) {
			for (RosterListener rosterListener : listeners) {
				rosterListeners.remove(rosterListener);
			}
			return;
		}
	}

	public void unregisterAllRosterListeners () {
		RosterListener [] listeners;
		// Snapshot taken under the set's lock, as in unregisterAllAuthListeners.
		synchronized (rosterListeners) {
			listeners = new RosterListener[rosterListeners.size()];
			rosterListeners.toArray(listeners);
		}
		unregisterRosterListener(listeners);
	}

	/**
	 * Returns the set of registered {@link RosterListener}s.
	 * @return
	 */
	public Set<RosterListener> getAllRosterListeners() {
		// Live set, not a copy; synchronize on it while iterating.
		return rosterListeners;
	}

	/**
	 * Application APIs may register their listeners to get the callback for various events
	 * like inbound message events, outbound message status event etc.
	 *
	 * @param listeners one or comma seperated multiple instances of {@link MessageListener}
	 */
	public void registerMessageListener (MessageListener ... listeners) {
		// Same null and duplicate handling as registerAuthListener.
		if(listeners!=null) {
			for (MessageListener msgListener : listeners) {
				messageListeners.add(msgListener);
			}
			return;
		}
	}

	/**
	 * Unregisters the respective registered {@link MessageListener}s.
	 * @param listeners
	 */
	public void unregisterMessageListener (MessageListener ... listeners) {
		// Same matching by equals as unregisterAuthListener.
		if(listeners!=null) {
			for (MessageListener msgListener : listeners) {
				messageListeners.remove(msgListener);
			}
			return;
		}
	}

	public void unregisterAllMessageListeners() {
		MessageListener [] listeners;
		// Snapshot taken under the set's lock, as in unregisterAllAuthListeners.
		synchronized (messageListeners) {
			listeners = new MessageListener[messageListeners.size()];
			messageListeners.toArray(listeners);
		}
		unregisterMessageListener(listeners);
	}

	/**
	 * Returns the set of registered {@link MessageListener}s.
	 * @return
	 */
	public Set<MessageListener> getAllMessageListeners() {
		// Live set, not a copy; synchronize on it while iterating.
		return messageListeners;
	}

	/**
	 * Enable or disable debug mode for raising debug level logs.
	 * @param isEnabled
	 */
	public void enableDebugLogging (boolean isEnabled) {
		// This is a static flag, so it turns debug logging on or off for every Lanvanix instance in
		// the process, not only this one.
		Constants.DEBUG_LOGGING = isEnabled;
	}

	public enum PresenceType { available, unavailable};
	public enum PresenceMode { chat, available, away, xa, dnd };

	/**
	 *
	 * This is the listener for checking user registered with lanvanix. Has to be
	 * registered using {@link Lanvanix#registerAuthListener(AuthListener...)} on
	 * {@link Lanvanix} object returned by {@link LanvanixFactory#createInstance(Context, String)}.
	 *
	 */
	public interface AuthListener {
		/**
		 * Callback on successful authentication and registration of user with lanvanix.
		 *
		 * @param lanvanixId the PID of the authenticated / registered user.
		 */
		public void onAuthSuccessful (String lanvanixId);

		/**
		 * Call back on failed authentication or registration of user with lanvanix.
		 *
		 * @param errorCode
		 * @param reason
		 */
		public void onAuthFailure(int errorCode, String reason);

	}

	/**
	 *
	 * This interface is used for listening to the various events occuring to the connection handling.
	 * Eg. Connection established, Connection Terminated.
	 * Has to be registered using {@link Lanvanix#registerConnectionListener(ConnectionListener...)} on
	 * {@link Lanvanix} object returned by {@link LanvanixFactory#createInstance(Context, String)}.
	 *
	 */
	public interface ConnectionListener {
		public void onConnectionEstablished ();

		public void onConnectionTerminated (String reason);
	}

	/**
	 *
	 * This interface is used for listening to the various events occuring to the roster management.
	 * Eg. contact added, contact updated, presence changed etc.
	 * Has to be registered using {@link Lanvanix#registerRosterListener(RosterListener...)} on
	 * {@link Lanvanix} object returned by {@link LanvanixFactory#createInstance(Context, String)}.
	 *
	 */
	public interface RosterListener {
		/**
		 * Call back for notifying roster update event for a contact, whose user details has been
		 * added to the local roster list.
		 *
		 * @param lanvanixId LanvanixId of the contact whose contact details has been updated.
		 * @param name name of the contact who represents the given lanvanixId.
		 */
		public void onContactAdded (String lanvanixId, String name);

		/**
		 * Call back for notifying roster update event for a contact, whose user details has been
		 * modified in the local roster list.
		 *
		 * @param lanvanixId LanvanixId of the contact whose contact details has been updated.
		 * @param name name of the contact who represents the given lanvanixId.
		 */
		public void onContactUpdated (String lanvanixId, String name);

		/**
		 * Call back for notifying contact delete event, for a contact whose user details has been deleted
		 * from the local roster list.
		 *
		 * @param lanvanixId LanvanixId of the contact who has been deleted from local roster list.
		 */
		public void onContactDeleted (String lanvanixId);

		/**
		 * Call back for notifying presence change event for a contact.
		 *
		 * @param lanvanixId LanvanixId of the contact whose presence has changed.
		 * @param presenceType either available or unavailable. Tells the current availability status of the user.
		 * @param mode mode can be either of the following viz. dnd, away, available, chat or xa.
		 * @param status the status message for this user.
		 */
		public void onPresenceChanged (String lanvanixId, PresenceType presenceType, PresenceMode mode, String status);
	}

	/**
	 *
	 * This interface is used for listening to the various events occuring to the message conversation.
	 * Eg. inbound message received, status of outbound message changed etc.
	 * Has to be registered using {@link Lanvanix#registerMessageListener(MessageListener...)} on
	 * {@link Lanvanix} object returned by {@link LanvanixFactory#createInstance(Context, String)}.
	 *
	 */
	public interface MessageListener {
		/**
		 * Call back for notifying the message received event.
		 *
		 * @param message the {@link PTMessage} object containing all the information associated to the
		 * message.
		 */
		public void onMessageRecieved (PTMessage message);

		/**
		 * Call back for notifying update in the status of an outbound / sent message.
		 *
		 * @param message the {@link PTMessage} object containing all the information associated to the
		 * message.
		 */
		public void onMessageSentStatusChanged (PTMessage message);
	}
}
