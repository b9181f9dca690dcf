/*
 * Summarizes one conversation: identifier, last message and its id, timestamp, a count, read time,
 * display name, and muted and group-chat flags kept as ints and read through a greater-than-zero
 * test.
 */
package com.lanvanix.sdk.internal;

public class PTMessageSummary {
	
	private String mIdentifier;
	private String mMessageId;
	private String mLastMessage;
	private long mTimestamp = 0;
	private int mCount = 0;
    private long mReadOn;
	/**
	 * Starts as an empty string, so getDisplayName returns null only after an explicit
	 * setDisplayName(null).
	 */
	private String mDisplayName = "";
	private int mMuted = 0;
	private int mGroupChat = 0;
	
	public String getIdentifier() {
		return mIdentifier;
	}
	public void setIdentifier(String aIdentifier) {
		this.mIdentifier = aIdentifier;
	}
	
	public String getMessageId() {
		return mMessageId;
	}
	public void setMessageId(String aMessageId) {
		this.mMessageId = aMessageId;
	}
	public String getLastMessage() {
		return mLastMessage;
	}
	public void setLastMessage(String aLastMessage) {
		this.mLastMessage = aLastMessage;
	}
	public long getTimestamp() {
		return mTimestamp;
	}
	public void setTimestamp(long aTimestamp) {
		this.mTimestamp = aTimestamp;
	}
	public int getCount() {
		return mCount;
	}
	public void setCount(int aCount) {
		this.mCount = aCount;
	}
	public long getReadOn() {
        return mReadOn;
    }
    public void setReadOn(long aReadOn) {
        this.mReadOn = aReadOn;
    }
	
	public boolean isGroupChat() {
		return mGroupChat > 0;
	}
	
	public void setGroupChat(int aGroupChat) {
		mGroupChat = aGroupChat;
	}
	
	public boolean isMuted() {
		return mMuted > 0;
	}
	
	public int getMuted() {
		return  this.mMuted;
	}
	
	public void setMuted() {
		this.mMuted = 1;
	}
	
	/**
	 * Stores any int: isMuted treats only positive values as muted, while getMuted returns the raw
	 * value, so -1 reads as not muted yet is returned as -1.
	 */
	public  void setMuteValue(int value) {
		mMuted = value;
	}
	
	public void setUnmuted() {
		this.mMuted = 0;
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}
	
	public void setDisplayName(String aDisplayName) {
		this.mDisplayName = aDisplayName;
	}
	
	// check whether last message is an SMS
	public boolean isSMS()
	{
		// Matches the substring anywhere in the id and returns false for a null id.
		return mMessageId!=null && mMessageId.contains("-sms-");
	}
}
