/*
 * Stages contacts from the device address book in local tables for syncing to a server. insert
 * writes one PTNativeContact row plus one row per email and phone number, all keyed by native_id.
 * getContactsToSync reads back up to a limit of contacts whose sync_status is 0, Base64-encodes
 * each name and attaches its emails and numbers, and update then stores the server's result,
 * decoding the name and setting the new sync status. getContactsToSyncCount counts the same set
 * without the limit.
 */
package com.lanvanix.sdk.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.internal.PTContact;
import com.lanvanix.sdk.internal.PTContactServer;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class PTNativeContactDb {
    private final String TAG = this.getClass().getSimpleName();



    private static final String TABLE_NATIVE_CONTACT = "PTNativeContact";
    private static final String NATIVE_CONTACT_COL_NATIVE_ID = "native_id";
    private static final String NATIVE_CONTACT_COL_NAME = "name";
    private static final String NATIVE_CONTACT_COL_SYNC_STATUS = "sync_status";

    public static final String TABLE_NATIVE_CONTACT_MAP = "PTNativeContactMap";
    public static final String CONTACT_COL_CONTACT_ID = "contact_id";
    public static final String CONTACT_COL_NATIVE_ID = "native_id";


    public static final String TABLE_NATIVE_EMAIL = "PTNativeContactEmail";
    public static final String EMAIL_COL_NATIVE_ID = "native_id";
    public static final String EMAIL_COL_EMAIL = "email";


    public static final String TABLE_NATIVE_PHONE = "PTNativeContactPhone";
    public static final String PHONE_COL_NATIVE_ID = "native_id";
    public static final String PHONE_COL_PHONE = "phone";


    //Holds database reference
    private DbHelper mDBHelper;

    //Create object with the shared database helper
    public PTNativeContactDb(DbHelper helper){
        this.mDBHelper = helper;
    }

    /**
     * Close helpers connection
     */
    public void close() {
    }


    /**
     * The inserts are independent: a failed contact insert is logged and the email and phone rows
     * are still attempted, and one failed child row does not stop the rest.
     */
    public void insert(PTContactServer aUser) {
        ContentValues values = new ContentValues();
        values.put(NATIVE_CONTACT_COL_NATIVE_ID, aUser.getNativeID());
        values.put(NATIVE_CONTACT_COL_NAME, aUser.getName());
        values.put(NATIVE_CONTACT_COL_SYNC_STATUS, aUser.getSyncStatus());
        try {
            mDBHelper.insert(TABLE_NATIVE_CONTACT, null, values);
        } catch(Exception e) {
            Log.e(TAG, "insert to Db failed !! ", e);
        }

        // Clearing drops the contact columns so child rows carry only their value and native_id;
        // within each loop every put replaces the previous value in the reused ContentValues.
        values.clear();
        if(null != aUser.getEmails() && aUser.getEmails().size() > 0) {
            for (int i = 0; i < aUser.getEmails().size(); i++) {
                values.put(EMAIL_COL_EMAIL, aUser.getEmails().get(i));
                values.put(EMAIL_COL_NATIVE_ID, aUser.getNativeID());
                try {
                    mDBHelper.insert(TABLE_NATIVE_EMAIL, null, values);
                } catch (Exception e) {
                    Log.e(TAG, "insert to Db failed !! ", e);
                }
            }
        }

        values.clear();
        if(null != aUser.getPhoneNumbers() && aUser.getPhoneNumbers().size() > 0) {
            for (int i = 0; i < aUser.getPhoneNumbers().size(); i++) {
                values.put(PHONE_COL_PHONE, aUser.getPhoneNumbers().get(i));
                values.put(PHONE_COL_NATIVE_ID, aUser.getNativeID());
                try {
                    mDBHelper.insert(TABLE_NATIVE_PHONE, null, values);
                } catch (Exception e) {
                    Log.e(TAG, "insert to Db failed !! ", e);
                }
            }
        }
    }

    /**
     * A name that decodes as Base64 is replaced by its UTF-8 text, undoing the encoding in
     * getContactsToSync; if decoding throws, the name is stored unchanged.
     */
    public void update(PTContactServer aServerContact, int aSyncStatus) {

        String name = aServerContact.getName();
        try {
            byte[] value = Base64.decode(name, Base64.DEFAULT);
            name = new String(value, "UTF8");

        } catch (Exception e) {

        }

        ContentValues values = new ContentValues();
        values.put(NATIVE_CONTACT_COL_NATIVE_ID, aServerContact.getNativeID());
        values.put(NATIVE_CONTACT_COL_NAME, name);
        values.put(NATIVE_CONTACT_COL_SYNC_STATUS, aSyncStatus);
        try {
            // CONTACT_COL_NATIVE_ID holds the same column name as NATIVE_CONTACT_COL_NATIVE_ID, so
            // this matches PTNativeContact.native_id and rewrites it with the same value.
            mDBHelper.update(TABLE_NATIVE_CONTACT, values, CONTACT_COL_NATIVE_ID+"=?",
                    new String[]{aServerContact.getNativeID()});
        } catch(Exception e) {
            Log.e(TAG, "Update to Db failed !! ", e);
        }
    }

    public void delete(PTContact aContact) {
    }

    /**
     * The limit is passed as text, e.g. aLimit 50 becomes "50", and each contact costs two more
     * queries for its emails and numbers. Any exception ends the loop, the contacts built so far
     * are still returned, and finally closes the cursor on both paths.
     */
    public ArrayList<PTContactServer> getContactsToSync(int aLimit) {

        Cursor cursor = null;
        ArrayList<PTContactServer> values = new ArrayList<PTContactServer>();
        try {
            cursor = mDBHelper.query(TABLE_NATIVE_CONTACT,
                    new String[]{NATIVE_CONTACT_COL_NATIVE_ID
                            ,NATIVE_CONTACT_COL_NAME
                            ,NATIVE_CONTACT_COL_SYNC_STATUS},
                    NATIVE_CONTACT_COL_SYNC_STATUS + "=?", new String[]{"0"}
                    , null, null, null,"" + aLimit);

            if (cursor.moveToFirst()) {
                do {
                    // Get store info to java object structure.
                    PTContactServer aContact = new PTContactServer();
                    aContact.setNativeID(cursor.getString(0));

                    // Names leave Base64-encoded from their UTF-8 bytes with DEFAULT flags; update
                    // decodes with the same flags.
                    String base64Encoded = Base64.encodeToString(cursor.getString(1).getBytes("UTF-8"), Base64.DEFAULT);
                    aContact.setName(base64Encoded);
                    aContact.setSyncStatus(cursor.getInt(2));

                    ArrayList<String> emails = getEmails(aContact.getNativeID());
                    ArrayList<String> pnumbers = getPhonenumbers(aContact.getNativeID());
                    aContact.setEmails(emails);
                    aContact.setPhoneNumbers(pnumbers);
                    values.add(aContact);
                } while (cursor.moveToNext());
            }
        } catch(Exception e) {
            Log.e(TAG, "error", e);
        } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
            }
        }

        return values;
    }


    /**
     * Counts every row getContactsToSync would select, ignoring its limit, so the count can exceed
     * one batch.
     */
    public int getContactsToSyncCount() {

        Cursor cursor =  mDBHelper.rawQuery(
                "select count(*) from " + TABLE_NATIVE_CONTACT + " where sync_status=?", new String[]{"0"});

        int count = 0;
        if(cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }

        if(null != cursor && !cursor.isClosed()){
            cursor.close();
        }
        return count;
    }

    /**
     * Returns an empty list when no email rows exist; native_id is selected but only column 0 is
     * read.
     */
    public ArrayList<String> getEmails(String aUserId) {
        ArrayList<String> values = new ArrayList<String>();
        Cursor cursor =  mDBHelper.query(TABLE_NATIVE_EMAIL,
                new String[]{EMAIL_COL_EMAIL, EMAIL_COL_NATIVE_ID},
                EMAIL_COL_NATIVE_ID+"=?",
                new String[]{aUserId}, null, null, null);

        if(cursor.moveToFirst()){
            do {
                // Get emails to java object structure.
                String aEmail = cursor.getString(0);
                values.add(aEmail);

            } while (cursor.moveToNext());
        }

        if(null != cursor && !cursor.isClosed()){
            cursor.close();
        }

        return values;
    }

    /**
     * Same pattern as getEmails, over PTNativeContactPhone.
     */
    public ArrayList<String> getPhonenumbers(String aUserId) {
        ArrayList<String> values = new ArrayList<String>();
        Cursor cursor =  mDBHelper.query(TABLE_NATIVE_PHONE,
                new String[]{PHONE_COL_PHONE, PHONE_COL_NATIVE_ID},
                PHONE_COL_NATIVE_ID+"=?",
                new String[]{aUserId}, null, null, null);

        if(cursor.moveToFirst()){
            do {
                // Get phone numbers to java object structure.
                String aNumber = cursor.getString(0);
                values.add(aNumber);

            } while (cursor.moveToNext());
        }

        if(null != cursor && !cursor.isClosed()){
            cursor.close();
        }

        return values;
    }


}
