/*
 * Holds a group chat's name, owner and subject; each starts as an empty string, so a getter
 * returns null only after null was set.
 */
package com.lanvanix.sdk.internal;

public class PTMuc 
{
    
    private String mSubject = "";
    private String mOwner = "";
    private String mName = "";
    
    public PTMuc()
    {
        
    }

    public String getName() {
        return mName;
    }

    public void setName(String aName) {
        this.mName = aName;
    }

    public String getOwner() {
        return mOwner;
    }

    public void setOwner(String aOwner) {
        this.mOwner = aOwner;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String aSubject) {
        this.mSubject = aSubject;
    }
 
}
