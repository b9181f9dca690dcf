/*
 * Holds a status value string and a count; mCount starts at 0 and no method here assigns it.
 */
package com.lanvanix.sdk.internal;

public class PTStatus 
{
    private String mStatusValue;
    
    private int mCount = 0;

    public int getCount() {
        return mCount;
    }

    public String getStatusValue() {
        return mStatusValue;
    }

    public void setStatusValue(String aStatusValue) {
        this.mStatusValue = aStatusValue;
    }
    
}
