/*
 * Holds a changeable pair of a country name and an integer dialing code, set by the constructor
 * and read or replaced through plain getters and setters.
 */
package com.lanvanix.sdk.model;

/**
 * Holds a country name and its dialing code
 *
 */
public class CountryCode {
    private String mName;
    private int mCode;

    public CountryCode(String aName, int aCode) {
        mName = aName;
        mCode = aCode;
    }

    public String getName() {
        return mName;
    }

    public void setName(String aName) {
        mName = aName;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int aCode) {
        mCode = aCode;
    }


}
