/*
 * Represents one chat message as a serializable, cloneable value object carrying ids, parties,
 * timestamps, text, sharing flags, multimedia data, a merchant id and a delivery state. The nested
 * State enum pairs each state with an int code, so a state can be stored as a number and turned
 * back into a constant through getState. Most accessors store and return fields unchanged. The
 * exceptions are that setReceivedOn also moves the sent time, getMessage turns null into an empty
 * string, and isSMS derives its answer from the message id.
 */
package com.lanvanix.sdk;

import com.lanvanix.sdk.internal.PTMessageMultimedia;

import java.io.Serializable;

/**
 * This object represents a message recieved or being sent by the library.
 * Contains all the details about the message, sender etc.
 *
 */
public class PTMessage implements Serializable, Cloneable{

	/**
	 * Contains the various states of the message.
	 *
	 */
	public enum State {
		UNKNOWN(-1),
		SENDING (0),
		SENT (1),
		DELIVERED(2),
		READ(3),
		DELETED(4),
		FAILED(5),
		RECIEVED(6);

		/**
		 * Each constant keeps its int code, so getStateValue and getState convert between the enum
		 * and its stored number.
		 */
		private State(int value) {
			mStateValue = value;
		}

		public int getStateValue() {
			return mStateValue;
		}

		/**
		 * Inverse of getStateValue for codes 0 to 6; any other int, such as -1 or 7, reaches the
		 * default branch and yields UNKNOWN.
		 */
		public static State getState(int state) {
			State st = UNKNOWN;
			switch (state) {
			case 0:
				st = SENDING;
				break;
			case 1:
				st = SENT;
				break;
			case 2:
				st = DELIVERED;
				break;
			case 3:
				st = READ;
				break;
			case 4:
				st = DELETED;
				break;
			case 5:
				st = FAILED;
				break;
			case 6:
				st = RECIEVED;
				break;

			default:
				break;
			}
			return st;
		}
		/**
		 * Set only in the constructor; the enum offers no setter, so a constant's code cannot
		 * change.
		 */
		private int mStateValue;
	}

	private static final long serialVersionUID = -1873093221535655587L;

	private String mMessageId;
	private String mIdentifier;
	private String mSender, mReceiver;
	private long mSentOn,mReceivedOn, mReadOn;
	private String mMessage;
	private String mMuc;
	private int mChatEvent;

	//by default message is forwardable
	private boolean mCanForward = true;
	//by default message is downloadable
	private boolean mCanDownload = true;
	//interval after which the message is deleted once read, -1 by default
	private int mDeleteAfter = -1;

	//Multimedia message related attributes
	private PTMessageMultimedia mPTMsgMultimedia;

	private String mMerchantId;

	//Upload download in progress status
	private byte mDownloadUploadInProgress = -1;

	//PTMessage state
	private State mState=State.UNKNOWN;

	public String getMessageId() {
		return mMessageId;
	}

	public void setMessageId(String aMessageId) {
		mMessageId = aMessageId;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public void setIdentifier(String aIdentifier) {
		mIdentifier = aIdentifier;
	}

	public String getSender() {
		return mSender;
	}

	public void setSender(String aSender) {
		mSender = aSender;
	}

	public String getReceiver() {
		return mReceiver;
	}

	public void setReceiver(String aReceiver) {
		mReceiver = aReceiver;
	}

	public long getSentOn() {
		return mSentOn;
	}

	public void setSentOn(long aSentOn) {
		mSentOn = aSentOn;
	}

	public long getReceivedOn() {
		return mReceivedOn;
	}

	public void setReceivedOn(long aReceivedOn) {
		mReceivedOn = aReceivedOn;
		// A positive receive time also replaces the sent time, so call order matters:
		// setSentOn(100) then setReceivedOn(200) leaves getSentOn at 200, while setReceivedOn(0)
		// leaves the sent time untouched.
		if(aReceivedOn>0) {
			mSentOn = aReceivedOn;
		}

	}

	public long getReadOn() {
		return mReadOn;
	}

	public void setReadOn(long aReadOn) {
		mReadOn = aReadOn;
	}

	public String getMessage() {
		// Null text is reported as an empty string, so callers of this getter get no null.
		return mMessage==null?"":mMessage;
	}

	public void setMessage(String aMessage) {
		mMessage = aMessage;
	}

	public String getMuc() {
		return mMuc;
	}

	public void setMuc(String aMuc) {
		mMuc = aMuc;
	}

	public int getChatEvent() {
		return mChatEvent;
	}

	public void setChatEvent(int aChatEvent) {
		mChatEvent = aChatEvent;
	}

	public boolean isCanForward() {
		return mCanForward;
	}

	public void setCanForward(boolean canForward) {
		mCanForward = canForward;
	}

	public boolean isCanDownload() {
		return mCanDownload;
	}

	public void setCanDownload(boolean canDownload) {
		mCanDownload = canDownload;
	}

	public int getDeleteAfter() {
		return mDeleteAfter;
	}

	public void setDeleteAfter(int deleteAfter) {
		mDeleteAfter = deleteAfter;
	}

	public void setPTMessageMultimedia (PTMessageMultimedia ptMsgMutimedia) {
			mPTMsgMultimedia = ptMsgMutimedia;
	}

	public PTMessageMultimedia getPTMessageMultimedia () {
		return mPTMsgMultimedia;
	}

	public void setState (State state) {
		mState = state;
	}

	public State getState() {
		return mState;
	}

	public boolean isSMS() {
		// The result rests on the id text alone: an id containing -sms- counts as SMS, and a null
		// id gives false.
		if(mMessageId!=null) {
			return mMessageId.contains("-sms-");
		}
		return false;
	}

	public byte getDownloadUploadInProgress() {
		return mDownloadUploadInProgress;
	}

	public void setDownloadUploadInProgress(int downloadUploadInProgress) {
		// The cast keeps only the low eight bits, so values outside -128 to 127 wrap; for example,
		// 200 is stored as -56.
		mDownloadUploadInProgress = (byte) downloadUploadInProgress;
	}

	public boolean isSocialMessage() {
		return false;
	}

	public String getMerchantId() {
		return mMerchantId;
	}

	public void setMerchantId(String merchantId) {
		this.mMerchantId = merchantId;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the copy shares the same multimedia object and
		// string references as the original.
		return super.clone();
	}

	@Override
	public String toString() {
		return "PTMessage [mMessageId=" + mMessageId + ", mIdentifier="
				+ mIdentifier + ", mSender=" + mSender + ", mReceiver="
				+ mReceiver + ", mSentOn=" + mSentOn + ", mReceivedOn="
				+ mReceivedOn + ", mReadOn=" + mReadOn + ", mMessage="
				+ mMessage + ", mMuc=" + mMuc + ", mChatEvent=" + mChatEvent
				+ ", mCanForward=" + mCanForward + ", mCanDownload="
				+ mCanDownload + ", mDeleteAfter=" + mDeleteAfter
				+ ", mPTMsgMultimedia=" + mPTMsgMultimedia + ", mMerchantId="
				+ mMerchantId+", mDownloadUploadInProgress="+mDownloadUploadInProgress
				+", mState="+mState+ "]";
	}




}
