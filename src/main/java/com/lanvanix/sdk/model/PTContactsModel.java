/*
 * Manages the local contact table and a selected contact, and keeps contact changes in step with
 * the XMPP layer. In addPTContact, a contact whose name is still its id is handed to
 * GetDisplayNameFromWeb on a separate thread. Any other contact is matched against the address
 * book, then updated or inserted, and can be invited over XMPP. Blocking goes to XMPP first and
 * then to the table. addSocialLanvanixContacts seeds three fixed social entries through the same
 * path.
 */
package com.lanvanix.sdk.model;

import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.internal.PTContact;
import com.lanvanix.sdk.model.db.PTContactDb;
import com.lanvanix.sdk.util.Utils;

import java.util.ArrayList;

public class PTContactsModel
{
    private final String TAG = this.getClass().getSimpleName();
    private ApplicationModel mAppModel;
    private PTContactDb mPTContactDb;
    private PTContact mContact;

    public PTContactsModel(ApplicationModel aAppModel)
    {
        mAppModel = aAppModel;
        mPTContactDb = new PTContactDb(aAppModel.getDbHelper());
    }

    public PTContact getSelectedContact()
    {
        return mContact;
    }

    public void setSelectedContact(PTContact aContact)
    {
        mContact = aContact;
    }

    public PTContact getPTContact(String tegoId)
    {
        return mPTContactDb.getPTContact(tegoId);
    }

    public ArrayList<PTContact> getPTContactWithIsBlocked()
    {
        return mPTContactDb.getContactsWithIsBlocked();
    }

    /**
     * The XMPP block is sent before the table changes, so if blockUser throws, the table stays as
     * it was and the error is only logged.
     */
    public void blockContact(PTContact aContact, boolean aBlockEnabled)
    {
        try
        {
            mAppModel.getXmppModel().blockUser(aContact.getLanvanixId(), aBlockEnabled);
            mPTContactDb.blockContact(aContact, aBlockEnabled);
        }
        catch (Exception aException)
        {
            Log.e(TAG, "Error in (un)blocking the contact", aException);
        }
    }

    /**
     * An id with no contact row counts as not blocked.
     */
    public boolean isBlocked(String tegoId)
    {
        PTContact ptContact = getPTContact(tegoId);
        if (ptContact != null)
        {
            return ptContact.isBlocked();
        }
        return false;
    }

    public String getDisplayName(String aTegoId)
    {
        return mPTContactDb.getDisplayName(aTegoId);
    }

    public void addPTContact(PTContact aContact, boolean aInviteEnabled)
    {
        // The two-argument form never notifies.
        addPTContact(aContact, aInviteEnabled, false);
    }

    public void addPTContact(PTContact aContact, boolean aInvite, boolean notify)
    {
        try
        {
            String tegoId = aContact.getLanvanixId();
            // A null or empty id drops the contact without a log entry.
            if (tegoId == null || tegoId.length() == 0)
                return;
            Log.i(TAG, "Adding PT Contact: " + aContact.getName() + " ," + tegoId);
            // Type 0 is a regular user; a name equal to the id means the display name is still unknown
            if (aContact.getType() == PTContact.TYPE_LANVANIX && tegoId.equals(aContact.getName()))
            {
                // For example, with notify true and the id already in the table, false is passed
                // on, so only a contact not yet stored is reported. This branch itself writes
                // nothing to the table and ignores aInvite.
                boolean notifyReceivedMsg = notify;
                if (notifyReceivedMsg && (mPTContactDb.getPTContact(tegoId) != null))
                    notifyReceivedMsg = false;
                new GetDisplayNameFromWeb(mAppModel, tegoId, notifyReceivedMsg).start();
            }
            else
            {
                // Only contacts that have phone numbers are matched against the device address
                // book before saving.
                if (aContact.getPhoneNumbers().size() > 0)
                {
                    Utils.setNativeIdFromAddressBook(mAppModel.getApplicationContext(), aContact);
                }
                if (mPTContactDb.getPTContact(tegoId) != null)
                {
                    Log.d(TAG, "Contact already present, plustxtid: " + tegoId);
                    mPTContactDb.update(aContact);
                }
                else
                {
                    // Only a newly inserted contact triggers a notification, and it is sent before
                    // the insert.
                    if (notify)
                        mAppModel.notifyContact(aContact);
                    mPTContactDb.insert(aContact);
                }
                // An invite goes out for any TYPE_LANVANIX contact with aInvite set, whether it
                // was just updated or inserted.
                if (aContact.getType() == PTContact.TYPE_LANVANIX && aInvite)
                {
                    mAppModel.getXmppModel().inviteContact(tegoId, aContact.getName());
                }
            }
        }
        catch (Exception aException)
        {
            // Any exception is logged and swallowed, so callers cannot tell that the add failed.
            Log.e(TAG, "WTF, Error adding PTContact", aException);
        }
    }

    public ArrayList<PTContact> getNonBlockedPTContacts()
    {
        return mPTContactDb.getNonBlockedPTContacts();
    }

    public ArrayList<PTContact> getAllNonBlockedContacts()
    {
        return mPTContactDb.getAllNonBlockedContacts();
    }

    public ArrayList<PTContact> getNonParticpants(String aUids)
    {
        return mPTContactDb.getNonParticpants(aUids);
    }

    public ArrayList<PTContact> getParticipants(String aChatRoom)
    {
        return mPTContactDb.getParticipants(aChatRoom);
    }

    public void delete(String aTegoId)
    {
        mPTContactDb.delete(aTegoId);
    }

    public void update(PTContact aContact)
    {
        mPTContactDb.update(aContact);
    }

    /**
     * These entries use TYPE_SOCIAL, so they skip the display-name fetch and the invite. Calling
     * this again updates the existing rows with ids such as "Facebook" instead of inserting them a
     * second time.
     */
    public void addSocialLanvanixContacts()
    {
        PTContact facebookContact = new PTContact();
        facebookContact.setLanvanixId("Facebook");
        facebookContact.setType(PTContact.TYPE_SOCIAL);
        facebookContact.setName("Post to Facebook");
        this.addPTContact(facebookContact, false);

        PTContact googlePlusContact = new PTContact();
        googlePlusContact.setLanvanixId("Google+");
        googlePlusContact.setType(PTContact.TYPE_SOCIAL);
        googlePlusContact.setName("Post to Google+");
        this.addPTContact(googlePlusContact, false);

        PTContact twitterContact = new PTContact();
        twitterContact.setLanvanixId("Twitter");
        twitterContact.setType(PTContact.TYPE_SOCIAL);
        twitterContact.setName("Tweet this");
        this.addPTContact(twitterContact, false);
    }
}
