/*
 * Pairs a group id with a tego id; both start null and are set independently through their
 * setters.
 */
package com.lanvanix.sdk.internal;

public class PTParticipant
{
    
    private String mGroupId;
    private String mTegoId;
    
   
    public String getGroupId() {
        return mGroupId;
    }
    
    public void setGroupId(String aGroupId) {
        this.mGroupId = aGroupId;
    }
    
    public String getTegoId() {
        return mTegoId;
    }
    
    public void setTegoId(String aTegoId) {
        this.mTegoId = aTegoId;
    }
  
}
