/*
 * Carries a sync result as an int status and a message. The no-argument constructor leaves status
 * at 0 and message null, while the other sets both at once.
 */
package com.lanvanix.sdk.internal;

public class PTSyncStatus 
{
    private int mStatus;
    
    private String mMessage;
    
    public PTSyncStatus()
    {
        
    }
    
    public PTSyncStatus(int aStatus, String aMessage)
    {
        this.mStatus = aStatus;
        this.mMessage = aMessage;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int aStatus) {
        this.mStatus = aStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String aMessage) {
        this.mMessage = aMessage;
    }
    

}
