package com.lanvanix.sdk.model;

import com.google.gson.Gson;
import com.lanvanix.sdk.PTMessage;
import com.lanvanix.sdk.internal.Constants;
import com.lanvanix.sdk.internal.Events;
import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.internal.PTMessageMultimedia;
import com.lanvanix.sdk.model.db.PTMessageDb;
import com.lanvanix.sdk.model.http.request.PlusHTTPDeleteMessageRequest;
import com.lanvanix.sdk.model.http.request.PlusHTTPGeneralRequest;
import com.lanvanix.sdk.model.http.response.PlusHTTPResponse;
import com.lanvanix.sdk.model.http.response.PlusHTTPResponseConversation;
import com.lanvanix.sdk.model.sms.SMSModel;
import com.lanvanix.sdk.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;

/**
 * The ConversationModel class does all the heavy lifting for storing and retrieving messages from the db
 * and fetching conversations by talking to the servers
 *
 */
public class ConversationModel {

    private final String TAG = getClass().getSimpleName();
    /**
     * Set while a full restore runs on its worker thread, so that restoreAllConversations returns
     * early instead of starting a second request.
     */
    private AtomicBoolean mProgress = new AtomicBoolean(false);
    private String mReceived;
    private String mReceivedUser;
    public static final String ME = "Me";

    protected ApplicationModel mAppModel;
    protected PTMessageDb mMessageDb;

    public ConversationModel(ApplicationModel aAppModel) {
        mAppModel = aAppModel;
        mMessageDb = new PTMessageDb(aAppModel.getDbHelper());
    }

    /**
     * After close, this model holds no database or application model, so any later call that uses
     * them throws NullPointerException.
     */
    public void close() {
        mMessageDb = null;
        mAppModel = null;
    }

    public String getReceivedMessage() {
        return mReceived;
    }

    public String getReceivedUser() {
        return mReceivedUser;
    }

    /**
     * Get all messages for a given user
     *
     * @param lanvanixId
     * @return all msgs
     */
    public ArrayList<PTMessage> getConversation(String lanvanixId) {
        return mMessageDb.getMessages(lanvanixId);
    }

    /**
     * Get all messages from a given merchant
     *
     * @param merchantId Merchant ID for which messages are requested
     * @return list of PTMessages
     */
    public List<PTMessage> getMerchantConversation(final String merchantId) {
        List<PTMessage> msgs = mMessageDb.getMerchantMessages(merchantId);
        // A null or empty local result means nothing is stored yet. The sync therefore runs on the
        // calling thread, which may block on the network, and the list is read again. If the sync
        // throws, the first null or empty result is returned.
        if(msgs == null || msgs.size() == 0) {
            try {
                doMessageSync(merchantId);
                msgs = mMessageDb.getMerchantMessages(merchantId);
            } catch (Exception e) {
                Log.e(TAG, "Message sync exception: ", e);
            }
        } else {
            // When messages are already stored, they are returned at once and the server sync runs
            // on its own thread. Newly synced messages appear only on a later call.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        doMessageSync(merchantId);
                    } catch (Exception e) {
                        Log.e(TAG, "Message sync exception: ", e);
                    }
                }
            }).start();
        }
        return msgs;
    }

    /**
     * Get messages from a given merchant
     *
     * @param merchantId Merchant ID for which messages are requested
     * @return list of PTMessages
     */
    public List<PTMessage> getLocalMerchantConversation(String merchantId) {
        return mMessageDb.getMerchantMessages(merchantId);
    }

    /**
     * Get a merchant's locally stored conversation paginated by offset and limit
     *
     * @param merchantId Merchant ID for which messages are requested
     * @param offset     offset the msgs
     * @param limit      # of messages to fetch
     * @return a list of messages depending upon the offset and limit
     */
    public List<PTMessage> getLocalMerchantConversation(String merchantId, int offset, int limit) {
        List<PTMessage> msgs = mMessageDb.getMerchantMessages(merchantId, offset, limit);
        if(msgs != null) {
            // The page is reversed in place, so the caller gets it in the opposite order to the
            // database query. A null result is returned as null.
            Collections.reverse(msgs);
        }
        return msgs;
    }

    /**
     * Get messages for a merchant. If no messages are stored locally, sync with the server first;
     * for the first page with stored messages, sync in the background.
     *
     * @param merchantId
     * @param offset for paginating the results
     * @param limit for limiting the number of results
     * @return a list of messages depending upon the offset and limit
     */
    public List<PTMessage> getMerchantConversation(final String merchantId, int offset, int limit) {
        List<PTMessage> msgs = mMessageDb.getMerchantMessages(merchantId, offset, limit);
        // Only the first page (offset 0) starts a background sync when it already has rows. A
        // later page syncs only when it is empty, and then blocks. For example, offset 20 with no
        // stored rows fetches from the server and then reads offset 20 with the same limit again.
        if(offset == 0) {
            if(msgs == null || msgs.size() == 0) {
                try {
                    doMessageSync(merchantId);
                    msgs = mMessageDb.getMerchantMessages(merchantId, offset, limit);
                } catch (Exception e) {
                    Log.e(TAG, "Message sync exception: ", e);
                }
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            doMessageSync(merchantId);
                        } catch (Exception e) {
                            Log.e(TAG, "Message sync exception: ", e);
                        }
                    }
                }).start();
            }
        } else if(msgs == null || msgs.size() == 0) {
            try {
                doMessageSync(merchantId);
                msgs = mMessageDb.getMerchantMessages(merchantId, offset, limit);
            } catch (Exception e) {
                Log.e(TAG, "Message sync exception: ", e);
            }
        }
        // The reverse happens after any re-read, so a freshly synced page is ordered the same way
        // as a stored one.
        if(msgs != null) {
            Collections.reverse(msgs);
        }
        return msgs;
    }

    /**
     * Do message sync for a particular merchant specified
     *
     * @param merchantId
     * @throws Exception
     */
    public void doMessageSync(final String merchantId) throws Exception {
        Log.d(TAG, "**** ENTER getMerchantConversation ****");
        PlusHTTPGeneralRequest merchantMessagesRequest =
                new PlusHTTPGeneralRequest("https://chat.example/api/get-merchant-messages/");
        merchantMessagesRequest.setSessionId(mAppModel.getSessionModel().getSessionID());
        merchantMessagesRequest.setMerchantId(merchantId);
        // Only messages after the last synced timestamp stored for this merchant are requested, so
        // repeated syncs fetch just the newer ones.
        merchantMessagesRequest.setLasySyncUTCTimestamp(mMessageDb.getLastSyncedTimestampForMerchant(merchantId));
        HttpResponse httpResponse = mAppModel.getHttpClient().execute(merchantMessagesRequest.getPostRequest());
        Log.d(TAG, "Response code: " + httpResponse.getStatusLine().getStatusCode());

        // Any HTTP status other than 200 ends the sync without an exception and without storing
        // anything.
        if (httpResponse.getStatusLine().getStatusCode() == 200) {
            // convert json response into java class object
            Gson jsonParser = new Gson();
            PlusHTTPResponseConversation rConversation = jsonParser.fromJson(Utils.getInputStreamFromHTTP(httpResponse),
                    PlusHTTPResponseConversation.class);

            // A body status of 0 means success. Any other status is only logged.
            if (rConversation.getStatus() == 0) {
                Log.d(TAG, "SUCCESSFULL -  merchant conversation");
                // save message into database
                ArrayList<PTMessage> ptMsgs = rConversation.getPTMessages(mAppModel);
                Log.d(TAG, "Msgs synced from server: " + ptMsgs.size());
                for (PTMessage ptMessage : ptMsgs) {
                    // Each synced message is tagged with the merchant it was requested for before
                    // it is stored. It is stored without a per-message UI event.
                    ptMessage.setMerchantId(merchantId);
                    onReceivedMessage(ptMessage, false);
                }
            } else {
                Log.e(TAG, "Failure -  merchant conversation, status: " + rConversation.getStatus()
                        + ", msg:" + rConversation.getMessage());
            }
        }
    }

    /**
     * Get messages by state
     *
     * @param state
     * @return list of PTMessages
     */
    public ArrayList<PTMessage> getMessagesWithState(PTMessage.State state) {
        return mMessageDb.getMessagesWithState(state);
    }

    /**
     * Save the given message to db. And notify the messaging model which will
     * group messages by identifier and display icons appropriately in the messaging page
     *
     * @param aMessage
     * @return rowId of saved message
     */
    public synchronized long addMessage(PTMessage aMessage) {
        long rowID = mMessageDb.insert(aMessage);
        if (rowID != -1) {
            mAppModel.getMessagingModel().addMessage(aMessage);
        }
        return rowID;
    }

    /**
     * Send a particular message as SMS, social message or over XMPP
     *
     * @param ptMessage
     * @throws Exception
     */
    public void sendMessage(PTMessage ptMessage) throws Exception {
        // The merchant is resolved from the receiver and the message is stored before any
        // transport is used. The local copy therefore exists even if sending throws.
        ptMessage.setMerchantId(mAppModel.getMerchantModel().lookupMerchantId(ptMessage.getReceiver()));
        addMessage(ptMessage);

        // Transport order: SMS first, then social message, otherwise XMPP.
        if (ptMessage.isSMS()) {
            SMSModel.getInstance().sendSMS(mAppModel.getActivity(), ptMessage);
        } else if (ptMessage.isSocialMessage()) {
            sendSocialMessage(ptMessage);
        } else {
            mAppModel.getXmppModel().sendMessage(ptMessage);
        }

    }

    public void sendReadAck(PTMessage ptMessage){
        // The read time is updated before the acknowledgement goes out. The message is wrapped in
        // a list because processPTMessage takes a list.
        mAppModel.getMessagingModel().updateReadTime(ptMessage.getIdentifier());
        ArrayList<PTMessage> ptMsgs = new ArrayList<PTMessage>();
        ptMsgs.add(ptMessage);
        mAppModel.getXmppModel().processPTMessage(ptMsgs);
    }

    private void sendSocialMessage(PTMessage ptMessage) {
        Log.i(TAG, "Enter sendSocialMessage");
    }

    /**
     * Update the message status in the db
     *
     * @param ptMessage
     */
    public void updateMessageStatus(PTMessage ptMessage) {
        mMessageDb.updateMessageStatus(ptMessage);
    }

    /**
     * Once a message finishes uploading its binary, we need to update PTMessage with the newly
     * generated multimedia id
     *
     * @param ptMessage
     * @param oldMultimediaId old id to be replaced
     */
    public void updateMultimediaInfo(PTMessage ptMessage, String oldMultimediaId) {
        mMessageDb.updateMultimediaInfo(ptMessage, oldMultimediaId);
    }

    /**
     * Get a given message from its messageId
     *
     * @param msgId
     * @return message from db
     */
    public PTMessage getMessage(String msgId) {
        return mMessageDb.getMessage(msgId);
    }

    /**
     * When a message is received for a conversation, store it in the db and, if requested,
     * notify the UI
     *
     * @param ptMessage
     */
    public void onReceivedMessage(PTMessage ptMessage, boolean isNotify) {
        // The attachment download depends only on multimedia being present and the download flag,
        // not on rowID. The UI event is sent only when notifying and the insert returned a row ID
        // other than -1.
        long rowID = addMessage(ptMessage);
        PTMessageMultimedia ptMgsMultimedia = ptMessage.getPTMessageMultimedia();
        if (ptMgsMultimedia != null && ptMessage.isCanDownload()) {
            mAppModel.getAttachmentModel().downloadAttachment(ptMessage, null);
        }
        if (isNotify && rowID != -1) {
            mAppModel.notifyEventToUi(Events.EVT_RECEIVED_MESSAGE, ptMessage);
        }
    }

    /**
     * Delete a given message from db
     *
     * @param ptMessage
     * @param isPlusDelete
     * @param isSendDeletedAck
     */
    public void deleteMessage(final PTMessage ptMessage, boolean isPlusDelete, boolean isSendDeletedAck) {
        // The UI event and the plus-delete notice go out only when at least one local row was
        // removed. The deleted acknowledgement and the server request do not depend on that.
        if (this.mMessageDb.deleteMessage(ptMessage.getMessageId()) > 0) {
            mAppModel.notifyEventToUi(Events.EVT_DELETE_MESSAGE_SUCCESS, ptMessage.getMessageId());
            if (isPlusDelete) {
                mAppModel.getXmppModel().sendPlusDeleteMessage(ptMessage);
            }
        }
        if (isSendDeletedAck) {
            mAppModel.getXmppModel().sendDeletedMessage(ptMessage);
        }
        // Server deletion is skipped for SMS and runs on its own thread, and its result is not
        // used.
        if (!ptMessage.isSMS()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    List<String> msgs = new ArrayList<String>();
                    msgs.add(ptMessage.getMessageId());
                    deleteFromServer(msgs);
                }
            }).start();
        }
    }

    /**
     * Delete all messages from db for a given conversation
     *
     * @param aTegoId
     * @param isDeleteFromServer
     */
    public void deleteAllMessages(final String aTegoId, final boolean isDeleteFromServer) {
        // The conversation is read before the local delete so that its message IDs are still
        // available for the server request. Swapping these steps would leave the ID list empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PTMessage> msgsPTMsg = mAppModel.getConversationModel().getConversation(aTegoId);
                mMessageDb.deleteAllMessages(aTegoId);
                mAppModel.getMessagingModel().deleteMessage(aTegoId);
                mAppModel.notifyEventToUi(Events.EVT_DELETE_ALL_MESSAGES, aTegoId);
                if (isDeleteFromServer) {
                    List<String> msgs = new ArrayList<String>();
                    Log.d(TAG, "Messages to be dleted: " + msgsPTMsg.size());
                    // No server request is made when the conversation had no messages.
                    if (msgsPTMsg.size() != 0) {
                        for (PTMessage ptMsg : msgsPTMsg) {
                            msgs.add(ptMsg.getMessageId());
                        }
                        deleteFromServer(msgs);
                    }
                }
            }
        }).start();
    }

    /**
     * Returns true only when the response body has status 0. The HTTP status code is not checked,
     * and any exception, including a parse failure, gives false.
     */
    private boolean deleteFromServer(List<String> messages) {
        PlusHTTPDeleteMessageRequest httpDeleteMsg =
                new PlusHTTPDeleteMessageRequest("https://chat.example/messages/delete-messages/");
        httpDeleteMsg.setSessionId(mAppModel.getSessionModel().getSessionID());
        httpDeleteMsg.setMessages(messages);
        try {
            HttpResponse deleteResponse = mAppModel.getHttpClient().execute(httpDeleteMsg.getPostRequest());
            Log.d(TAG, "httpResponse code: " + deleteResponse.getStatusLine().getStatusCode());
            Gson jsonParser = new Gson();
            PlusHTTPResponse response = jsonParser.fromJson(Utils.getInputStreamFromHTTP(deleteResponse),
                    PlusHTTPResponse.class);
            if (response.getStatus() == 0) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "DeleteMessage exception: ", e);
        }
        return false;
    }

    /**
     * Add the welcome messages
     */
    public void addWelcomeMsgs() {

        String sender = "Arjun Mehta";
        // The welcome message is addressed to ME and passed to notifyNewMessage. It is not stored
        // through addMessage here.
        PTMessage ptMessage = new PTMessage();

        ptMessage.setMessageId(Utils.getNextMessageID(mAppModel.getSessionModel().getLanvanixId(), "c"));
        ptMessage.setSender(sender);
        ptMessage.setReceiver(ME);
        ptMessage.setIdentifier("x276l1");
        ptMessage.setMessage("Hi there - My name is Arjun and I am the founder of Lanvanix." +
                " Welcome to a great new way to text in your language. You can now text in Hindi, Tamil, " +
                "Marathi, Malayalam, Kannada, Punjabi, Gujarati and other languages. Let me know " +
                "what you think about it!");

        ptMessage.setReceivedOn(System.currentTimeMillis());
        ptMessage.setReadOn(0);
        ptMessage.setChatEvent(Constants.CHAT_RECEIVED_MESSAGE);

        mAppModel.notifyNewMessage(ptMessage);
    }


    /**
     * This runs once per install. Once the server answers 200 with any body status, isMsgSyncDone
     * is saved and later calls return at once. A non-200 response or an exception leaves the
     * setting unset, so the next call tries again.
     */
    public synchronized void restoreAllConversations() {
        boolean isMessageSyncDone = (Boolean) Utils.getSetting(mAppModel.getApplicationContext(), "isMsgSyncDone", false);
        if (isMessageSyncDone) {
            Log.i(TAG, "Sorry, MESSAGE SYNC DONE!!!");
            return;
        }
        Log.d(TAG, "***RESTORE ALL CONVERSATIONS***");

        // mProgress is set before the worker starts and cleared in finally, so a failed restore can be
        // started again.
        if (!mProgress.compareAndSet(false, true)) {
            Log.d(TAG, "Message Sync already in progress");
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                mProgress.set(true);

                PlusHTTPGeneralRequest conversationsRequest =
                        new PlusHTTPGeneralRequest("https://chat.example/messages/get-all-conversations/");
                conversationsRequest.setSessionId(mAppModel.getSessionModel().getSessionID());
                try {
                    HttpResponse httpResponse = mAppModel.getHttpClient().execute(conversationsRequest.getPostRequest());
                    Log.d(TAG, "Restore conversation response code: " + httpResponse.getStatusLine().getStatusCode());

                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        // convert json response into java class object
                        Gson jsonParser = new Gson();
                        PlusHTTPResponseConversation rConversation = jsonParser.fromJson(Utils.getInputStreamFromHTTP(httpResponse),
                                PlusHTTPResponseConversation.class);

                        if (rConversation.getStatus() == 0) {
                            Log.d(TAG, "SUCCESSFULL -  restore conversation");
                            // save message into database
                            ArrayList<PTMessage> ptMsgs = rConversation.getPTMessages(mAppModel);
                            // The count is checked before it is incremented, so with 60 messages
                            // the UI is refreshed after messages 6, 31 and 56, and once more after
                            // the loop. A message whose insert throws is skipped and does not
                            // advance the count.
                            int count = 0;
                            boolean isFirst = true;
                            for (PTMessage ptMessage : ptMsgs) {
                                try {
                                    onReceivedMessage(ptMessage, false);
                                    // refresh the UI after the first few messages, then in batches
                                    if (isFirst && count == 5) {
                                        count = 0;
                                        isFirst = false;
                                        mAppModel.notifyEventToUi(Events.EVT_REFRESH_UI, null);
                                    } else if (count == 25) {
                                        mAppModel.notifyEventToUi(Events.EVT_REFRESH_UI, null);
                                        count = 0;
                                    }
                                    count++;
                                } catch (Exception e) {
                                    Log.w(TAG, "Error inserting the msg: " + ptMessage, e);
                                }
                            }
                            mAppModel.notifyEventToUi(Events.EVT_REFRESH_UI, null);
                            Utils.saveSetting(mAppModel.getApplicationContext(), "isMsgSyncDone", true);
                        } else {
                            // A non-zero body status also marks the sync as done, so it is not
                            // retried.
                            Utils.saveSetting(mAppModel.getApplicationContext(), "isMsgSyncDone", true);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Response exception: ", e);
                } finally {
                    mProgress.set(false);
                }
            }
        }).start();
    }

    /**
     * Errors are only printed and the caller gets no failure signal. The sent-status notice goes
     * out only if sendMessage did not throw.
     */
    public void sendMessage(String recepientPID, String message) {
        try {
            PTMessage ptMessage = getChatMessage(recepientPID, message, false, null);
            this.sendMessage(ptMessage);
            mAppModel.notifyMessageSentStatusChange(ptMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private PTMessage getChatMessage(String recepientPID, String message, boolean isPlusSend, String fileToUpload)
            throws Exception {

        long currentTime = System.currentTimeMillis();
        PTMessage ptMessage = createPTMessage();

        ptMessage.setSender(ME);
        ptMessage.setReceiver(recepientPID);
        ptMessage.setIdentifier(recepientPID);
        // Null or blank text is stored as "-", so a message body is never empty.
        ptMessage.setMessage(message == null || message.trim().length() == 0 ? "-" : message);
        ptMessage.setSentOn(currentTime);
        // The read time is set to the send time, so the sender's own outgoing message counts as
        // read.
        ptMessage.setReadOn(currentTime);
        ptMessage.setChatEvent(Constants.CHAT_SEND_MESSAGE);
        // The forward, download and delete-after options are applied only for plus sends. They are
        // read from settings, which default to true, true and false.
        if (isPlusSend) {
            //set download/forward options
            ptMessage.setCanForward((Boolean) Utils.getSetting(mAppModel.getApplicationContext(), "canForward", true));
            ptMessage.setCanDownload((Boolean) Utils.getSetting(mAppModel.getApplicationContext(), "canDownload", true));
            if ((Boolean) Utils.getSetting(mAppModel.getApplicationContext(), "deleteAfter", false)) {
                ptMessage.setDeleteAfter(Constants.DELETE_AFTER_DURATION);
            }
        }
        //add multimedia packet
        if (fileToUpload != null) {
            PTMessageMultimedia ptMsgMultimedia = new PTMessageMultimedia();
            // The MIME type is always image/png and the thumbnail URL is empty, whatever the file
            // is.
            ptMsgMultimedia.setMimeType("image/png");
            ptMsgMultimedia.setThumbUrl("");
            int index = fileToUpload.lastIndexOf(File.separator);
            // The multimedia ID is the file name after the last separator. For example,
            // "/sdcard/a/b.png" becomes "b.png". With no separator, the index is -1 and the whole
            // string is used.
            String fileName = fileToUpload.substring(index + 1);
            ptMsgMultimedia.setMultimediaId(fileName);
            ptMessage.setPTMessageMultimedia(ptMsgMultimedia);
        }
        return ptMessage;
    }

    private PTMessage createPTMessage() {
        PTMessage ptMessage = new PTMessage();
        // Every new outgoing message gets a fresh ID and starts in the SENDING state.
        ptMessage.setMessageId(Utils.getNextMessageID(mAppModel.getSessionModel().getLanvanixId(), "c"));
        ptMessage.setState(PTMessage.State.SENDING);
        return ptMessage;
    }
}
