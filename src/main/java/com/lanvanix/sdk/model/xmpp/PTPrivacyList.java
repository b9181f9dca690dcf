package com.lanvanix.sdk.model.xmpp;

import org.jivesoftware.smack.PrivacyList;
import org.jivesoftware.smack.packet.PrivacyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A server-side privacy list; toString() gives its name.
 */
public class PTPrivacyList {
    private final PrivacyList mList;

    PTPrivacyList(PrivacyList list) {
        mList = list;
    }

    /** A copy of the items, as an ArrayList the caller may change. */
    public List<PrivacyItem> getItems() {
        return new ArrayList<PrivacyItem>(mList.getItems());
    }

    @Override
    public String toString() {
        return mList.toString();
    }
}
