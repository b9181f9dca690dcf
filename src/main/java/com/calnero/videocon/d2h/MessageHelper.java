/*
 * Connects the app to a chat SDK and hands chat messages to a MessageCallback. The constructor
 * builds two Handlers, reads the stored token, creates the SDK, registers its listeners and, when
 * the network is up, authenticates. Loading stored conversation pages on a new thread and live SDK
 * messages both reach the callback by posting a Bundle to a Handler, so those callback methods run
 * on the thread whose Looper built the Handlers. Both paths drop messages containing "CLSCHAT" and
 * turn messages containing "PRMCODE" into a one-line promo notice.
 */
package com.calnero.videocon.d2h;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.lanvanix.sdk.PTMessage;
import com.lanvanix.sdk.Lanvanix;
import com.lanvanix.sdk.Lanvanix.AuthListener;
import com.lanvanix.sdk.Lanvanix.ConnectionListener;
import com.lanvanix.sdk.Lanvanix.MessageListener;
import com.lanvanix.sdk.Lanvanix.PresenceMode;
import com.lanvanix.sdk.Lanvanix.PresenceType;
import com.lanvanix.sdk.Lanvanix.RosterListener;
import com.lanvanix.sdk.LanvanixFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.calnero.paytm.common.entity.CJRPTMessage;
import net.calnero.paytm.common.entity.CJRPromocode;
import net.calnero.paytm.common.entity.CJRPromocodeModel;

public class MessageHelper {

	private Lanvanix sdk;
	private Context context;
	private Handler conversationHandler, newMessageHandler;
	private String ssoToken = "";
	/**
	 * May be null; each handler and the auth listener check it before calling.
	 */
	private MessageCallback callback;

	public MessageHelper(Context context, final MessageCallback callback) {
		this.context = context;
		this.callback = callback;
		init();
	}

	private void init() {
		// Handler() without a Looper binds to the constructing thread's Looper, so MessageHelper
		// must be built on a thread that has one.
		conversationHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					if (callback != null && msg != null) {
						AppUtils.log("MessageHelper", "got messages inside handler");
						// The keys "all_messsages" and "last_index" must match the ones
						// loadMerchantConversation puts in the Bundle, spelling included.
						ArrayList<CJRPTMessage> convertedMessages = (ArrayList<CJRPTMessage>) msg.getData().getSerializable("all_messsages");
						int lastIndex = msg.getData().getInt("last_index");
						callback.onMessagesLoaded(convertedMessages, lastIndex);
					}
				} catch (Exception e) {
					AppUtils.log("MessageHelper", "Exception inside handler");
					e.printStackTrace();
				}
			}
		};

		newMessageHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					if (callback != null) {
						AppUtils.log("MessageHelper", "Got new message inside handler");
						CJRPTMessage ptMessage = (CJRPTMessage) msg.getData().getSerializable("new_message");
						callback.onNewMessage(ptMessage);
					}
				} catch (Exception e) {
					AppUtils.log("MessageHelper", "Exception inside handler");
					e.printStackTrace();
				}
			}
		};

		// Read once at construction; authenticateUser and loadMerchantConversation test only this
		// copy, so a token saved later is not seen by this instance.
		ssoToken = PreferenceManager.getDefaultSharedPreferences(context).getString("sso_token=", "");

		try {
			// If creation throws, sdk stays null and the exception is only logged; if registration
			// or authentication throws, the same catch applies.
			sdk = LanvanixFactory.createInstance(context, "YOUR_APP_ID_HERE");
			sdk.registerAuthListener(authListener);
			sdk.registerConnectionListener(connectionListener);
			sdk.registerMessageListener(messageListener);
			sdk.registerRosterListener(rosterListener);
			// Nothing in this class retries authentication once the network comes back.
			if (AppUtils.isNetworkAvailable(context)) {
				authenticateUser();
			} else {
				AppUtils.log("MessageHelper", "network not available");
			}

		} catch (Exception e) {
			AppUtils.log("MessageHelper", "Could not initialize data");
			e.printStackTrace();
		}

	}

	/**
	 * Authenticate user
	 */
	private void authenticateUser() {

		try {

			// Nothing happens without a stored token.
			if (!TextUtils.isEmpty(ssoToken)) {
				AppUtils.log("MessageHelper",  "Initializing LanvaNix SDK");

				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

				String userEmail = preference.getString("email", "");
				String userPhone = preference.getString("mobile", "");
				String userFirstName = preference.getString("first name", "");
				String userLastName = preference.getString("last name", "");

				if (userEmail == null) {
					userEmail = "";
				}
				if (userPhone == null) {
					userPhone = "";
				}
				if (userFirstName == null) {
					userFirstName = "";
				}
				if (userLastName == null) {
					userLastName = "";
				}


				// A fresh login needs an email or a phone number; with neither and no valid
				// session the call does nothing. Success is reported through authListener, and the
				// token passed is the one from CartPrefs, not the ssoToken field.
				if (sdk != null && !sdk.isSessionValid() && (!TextUtils.isEmpty(userEmail) || !TextUtils.isEmpty(userPhone))) {
					sdk.authenticate(userEmail, userPhone, userFirstName, userLastName, CartPrefs.getSsoToken(context));
					AppUtils.log("MessageHelper", "Authenticating user :" + userEmail + " , " + userPhone);
				} else if (sdk != null && sdk.isSessionValid()) {
					// A session from an earlier run: the merchant's agent is looked up before the
					// connection, so that its messages are tagged with the merchant.
					new Thread(new Runnable() {
						@Override
						public void run() {
							sdk.getMerchantAgentId("1");
							sdk.connect();
						}
					}).start();
				}

			}
		} catch (Exception e) {
			AppUtils.log("MessageHelper", "Exception: Could not initialize LanvaNixSDK");
			e.printStackTrace();
		}
	}

	/**
	 * Loads stored messages of the merchant conversation from offset and posts them, with the next
	 * index, to conversationHandler.
	 */
	public void loadMerchantConversation(final int offset, final int noOfMessages) {
		Thread conversationThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<CJRPTMessage> convertedMessages = new ArrayList<>();
					ArrayList<CJRPTMessage> tempMessages;
					int count = 0;
					int lastIndex = offset;

					// Pages are fetched from lastIndex until noOfMessages messages are kept or a
					// page comes back empty. lastIndex moves past every returned message while
					// count counts only kept ones, and a whole page is handled before the test, so
					// count can overshoot. E.g. offset 0, noOfMessages 20: a page of 20 with 5
					// from "Me" keeps 15 and sets lastIndex to 20; a next page of 8 keeps all,
					// count is 23 and the loop ends at 28. A negative offset skips the loop.
					while (count < noOfMessages && offset >= 0) {
						tempMessages = new ArrayList<>();
						List<PTMessage> msgs = sdk.getLocalMerchantConversation("1", lastIndex, noOfMessages);
						if (msgs != null && msgs.size() > 0) {
							for (int i = 0; i < msgs.size(); i++) {
								lastIndex++;
								PTMessage ptMessage = msgs.get(i);
								// Messages whose sender is "Me" are skipped and not counted.
								if (ptMessage != null &&  !ptMessage.getSender().equals("Me")) {
									if (ptMessage.getMessage() == null || !ptMessage.getMessage().contains("\"CLSCHAT\"")) {
										// count rises before the content is checked, so a promo
										// message that fails to parse or has no code still counts
										// toward noOfMessages.
										count++;
										String msgContent = ptMessage.getMessage();
										String merchantID = "1";
										String merchantName = "Paytm";
										int messageStatus = 0;
										// Loaded messages get status 1 when the SDK state is READ,
										// else 0.
										if (ptMessage.getState() != null && ptMessage.getState().equals(PTMessage.State.READ)) {
											messageStatus = 1;
										}

										if (msgContent == null)
											msgContent = "";
										// Gson parses the message as JSON. A promo message that
										// cannot be parsed is skipped and the load goes on.
										if (msgContent.contains("\"PRMCODE\"")) {
											try {
											CJRPromocode promoCode = new CJRPromocode();
											Gson mGson = new Gson();
											promoCode = mGson.fromJson(msgContent, promoCode.getClass());
											CJRPromocodeModel promocodeObject = promoCode.getPromocodeDetail();
											String promocode = promocodeObject.getPromoCode();
											if (promocode != null) {
												CJRPTMessage msg = new CJRPTMessage();
												msg.setMessage("Promocode " + promocode + " has been received.");
												msg.setMerchantID(merchantID);
												msg.setMerchantName(merchantName);
												msg.setMessageStatus(messageStatus);
												tempMessages.add(msg);
											}
											} catch (Exception e) {
												AppUtils.log("MessageHelper", "JSOn Syntax Exception");
												e.printStackTrace();
											}

										} else {

											CJRPTMessage msg = new CJRPTMessage();
											msg.setMessage(msgContent);
											msg.setMerchantID(merchantID);
											msg.setMerchantName(merchantName);
											msg.setMessageStatus(messageStatus);
											tempMessages.add(msg);
										}

									}
								}
							}
							// Each page is reversed before it is appended, so order within a page
							// is flipped while pages stay in fetch order.
							Collections.reverse(tempMessages);
							convertedMessages.addAll(tempMessages);

						} else {
							// -1 tells the receiver no more messages exist; it replaces the
							// position even when earlier pages were kept.
							lastIndex = -1;
							break;
						}
					}

					if (conversationHandler != null) {
						Message handlerMessage = conversationHandler.obtainMessage();
						Bundle data = new Bundle();
						data.putSerializable("all_messsages", convertedMessages);
						data.putInt("last_index", lastIndex);
						handlerMessage.setData(data);
						conversationHandler.sendMessage(handlerMessage);
					}
				} catch (JsonSyntaxException e) {
					AppUtils.log("MessageHelper", "JSOn Syntax Exception");
					e.printStackTrace();
				} catch (Exception e) {
					AppUtils.log("MessageHelper", "Exception occured");
					e.printStackTrace();
				}
			}
		});

		// The load only starts with an SDK, a valid session and a non-empty token; otherwise
		// onMessagesLoaded is never called for this request.
		if (sdk != null && sdk.isSessionValid() && !TextUtils.isEmpty(ssoToken))
			conversationThread.start();
	}

	private ConnectionListener connectionListener = new ConnectionListener() {

		@Override
		public void onConnectionTerminated(String error) {
			AppUtils.log("MessageHelper", "onConnectionTerminated");
		}

		@Override
		public void onConnectionEstablished() {
			try {
				AppUtils.log("MessageHelper", "onConnectionEstablished Callback ");
			} catch (Exception e) {
				AppUtils.log("MessageHelper", "Exception");
				e.printStackTrace();
			}

		}
	};

	private MessageListener messageListener = new MessageListener() {

		@Override
		public void onMessageSentStatusChanged(PTMessage message) {
		}

		@Override
		public void onMessageRecieved(PTMessage ptMessage) {
			// Only messages passing the "CLSCHAT" filter are handed on and acknowledged as read;
			// unlike the loader, sender "Me" is not filtered here.
			if (ptMessage != null && (ptMessage.getMessage() == null || !ptMessage.getMessage().contains("\"CLSCHAT\""))) {
				handleReceivedMessage(ptMessage);
				sdk.sendReadAck(ptMessage);
			}
		}
	};

	private AuthListener authListener = new AuthListener() {

		@Override
		public void onAuthSuccessful(String partnerId) {
			// Runs on the SDK's thread before it connects: later messages of the agent are tagged "1".
			sdk.getMerchantAgentId("1");
			 // onAuthenticated is called directly from this SDK callback, not through a Handler.
			 if(callback != null){
			 	callback.onAuthenticated();
			 }
			 AppUtils.log("MessageHelper", "onAuthSuccessful, pid: " + partnerId);

		}

		@Override
		public void onAuthFailure(int errorCode, String errorMsg) {
			AppUtils.log("MessageHelper", "onAuthFailure, erroCode: " + errorCode + " ,errorMsg: " + errorMsg);
		}
	};

	private RosterListener rosterListener = new RosterListener() {

		@Override
		public void onContactUpdated(String pId, String pName) {
		}

		@Override
		public void onContactDeleted(String pid) {
		}

		@Override
		public void onContactAdded(String pId, String pName) {
		}

		@Override
		public void onPresenceChanged(String pId, PresenceType type, PresenceMode mode, String message) {
		}
	};

	/**
	 * Converts one live message as the loader does and posts it to newMessageHandler; live
	 * messages always carry status 0.
	 */
	private void handleReceivedMessage(PTMessage ptMessage) {
		try {
			CJRPTMessage msg = new CJRPTMessage();
			String msgContent = ptMessage.getMessage();
			String merchantID = "1";
			String merchantName = "Paytm";
			int messageStatus = 0;

			if (msgContent == null)
				msgContent = "";
			// A parse failure or a null promo detail throws, is logged by the catches below, and
			// nothing is posted.
			if (msgContent.contains("\"PRMCODE\"")) {
				CJRPromocode promoCode = new CJRPromocode();
				Gson mGson = new Gson();
				promoCode = mGson.fromJson(msgContent, promoCode.getClass());
				CJRPromocodeModel promocodeObject = promoCode.getPromocodeDetail();
				String promocode = promocodeObject.getPromoCode();
				// A promo with no code still posts a CJRPTMessage, but with none of its fields
				// set.
				if (promocode != null) {
					msg.setMessage("Promocode " + promocode + " has been received.");
					msg.setMerchantID(merchantID);
					msg.setMerchantName(merchantName);
					msg.setMessageStatus(messageStatus);
				}

			} else {
				msg.setMessage(msgContent);
				msg.setMerchantID(merchantID);
				msg.setMerchantName(merchantName);
				msg.setMessageStatus(messageStatus);
			}

			if (newMessageHandler != null) {
				Message handlerMessage = newMessageHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putSerializable("new_message", msg);
				handlerMessage.setData(data);
				newMessageHandler.sendMessage(handlerMessage);
			}

		} catch (JsonSyntaxException e) {
			AppUtils.log("MessageHelper", "JsonSyntax Exception");
			e.printStackTrace();
		} catch (Exception e) {
			AppUtils.log("MessageHelper", "Exception");
			e.printStackTrace();
		}
	}

}
