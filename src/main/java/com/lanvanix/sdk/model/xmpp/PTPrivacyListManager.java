/*
 * Wraps Smack's per-connection PrivacyListManager, fetched once in the constructor, and passes
 * each call through, wrapping the default list in a PTPrivacyList. Every method can throw
 * XMPPException when the server call fails.
 */
package com.lanvanix.sdk.model.xmpp;

import org.jivesoftware.smack.PrivacyListManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.PrivacyItem;

import java.util.List;

/**
 * Manages the connection's privacy lists (blocked users) through Smack's PrivacyListManager.
 */
public class PTPrivacyListManager {
    private final PrivacyListManager mManager;

    public PTPrivacyListManager(XMPPConnection connection) {
        mManager = PrivacyListManager.getInstanceFor(connection);
    }

    public PTPrivacyList getDefaultList() throws XMPPException {
        return new PTPrivacyList(mManager.getDefaultList());
    }

    public void createPrivacyList(String listName, List<PrivacyItem> items) throws XMPPException {
        mManager.createPrivacyList(listName, items);
    }

    public void updatePrivacyList(String listName, List<PrivacyItem> items) throws XMPPException {
        mManager.updatePrivacyList(listName, items);
    }

    /**
     * Only changes which list is the default; createPrivacyList and updatePrivacyList set a list's
     * items.
     */
    public void setDefaultListName(String listName) throws XMPPException {
        mManager.setDefaultListName(listName);
    }
}
