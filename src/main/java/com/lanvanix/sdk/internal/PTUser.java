/*
 * Holds one user's profile and presence: tego id, name, contact, thumbnail file, blocked and
 * subscribed flags, status text and status message, a group-only flag, and last-seen time. Flags
 * are stored as booleans directly, unlike the int flags of the contact classes.
 */
package com.lanvanix.sdk.internal;

public class PTUser 
{
    private String mTegoId;
    private String mName;
    private String mContact;
    private String mThumbnailFile;
    private boolean mBlocked;
    /**
     * Starts as "offline", so a user whose status was never set reads as offline rather than null.
     */
    private String mStatus = "offline";
    /**
     * Explicitly false, matching the Java default for a boolean field.
     */
    private boolean mGroupOnly = false;
    private String  mStatusMsg;
    private boolean mSubscribed;
    /**
     * Stays 0 until set; the unit is whatever the caller supplies.
     */
    private long mLastSeen;
    
    public String getTegoId() {
        return mTegoId;
    }
    public void setTegoId(String aTegoId) {
        this.mTegoId = aTegoId;
    }
    
    public String getName() {
        return mName;
    }
    public void setName(String aName) {
        this.mName = aName;
    }
    
    public String getThumbnailFile() {
        return mThumbnailFile;
    }
    public void setThumbnailFile(String aThumbnailFile) {
        this.mThumbnailFile = aThumbnailFile;
    }
    
    public boolean isBlocked() {
        return mBlocked;
    }
    public void setBlocked(boolean aBlocked) {
        this.mBlocked = aBlocked;
    }
    
    public String getContact() {
        return mContact;
    }
    public void setContact(String aContact) {
        this.mContact = aContact;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String aStatus) {
        this.mStatus = aStatus;
    }

    public String getStatusMsg() {
        return mStatusMsg;
    }

    public void setStatusMsg(String aStatusMsg) {
        this.mStatusMsg = aStatusMsg;
    }
    
    public boolean isSubscribed() {
        return mSubscribed;
    }

    public void setSubscribed(boolean aSubscribed) {
        this.mSubscribed = aSubscribed;
    }
    
    public boolean isGroupOnly() {
        return mGroupOnly;
    }

    public void setGroupOnly(boolean aGroupOnly) {
        this.mGroupOnly = aGroupOnly;
    }
    
    public long getLastSeen() {
        return mLastSeen;
    }

    public void setLastSeen(long aLastSeen) {
        mLastSeen = aLastSeen;
    }
}
