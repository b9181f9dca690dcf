/*
 * Keeps one summary row per conversation identifier in the PTMessageSummary table, holding the
 * latest message, its timestamp, read time, group flag, mute flag and a cached contact name.
 * insertOrUpdate is fed each message and either refreshes the existing row or inserts a new one,
 * resolving the display name from PTContact only on insert. getMessageSummarys later joins the
 * summaries with PTMessage to build the conversation list and repairs names that are still the raw
 * identifier. The read, mute and name setters each update by identifier alone.
 */
package com.lanvanix.sdk.model.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanvanix.sdk.PTMessage;
import com.lanvanix.sdk.internal.Constants;
import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.internal.PTMessageSummary;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class PTMessageSummaryDb {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * These names must match the literal table and column names written into the raw SQL of
     * getMuteStatus, getMessageSummarys and getContactName, so a rename has to change both places.
     */
    private String TABLE_MESSAGE_SUMMARY = "PTMessageSummary";
    private String MESSAGE_COL_MESSAGE_IDENTIFIER = "message_identifier";
    private String MESSAGE_COL_LAST_MESSAGE_ID = "last_message_id";
    private String MESSAGE_COL_LAST_MESSAGE = "last_message";
    private String MESSAGE_COL_MESSAGE_TIMESTAMP = "message_timestamp";
    private String MESSAGE_COL_READ_ON = "read_on";
    private String MESSAGE_COL_IS_GROUP_CHAT = "is_group_chat";
    private String MESSAGE_COL_IS_MUTED = "is_muted";
    private String MESSAGE_COL_CONTACT_NAME = "contact_name";

    //Holds database reference
    private DbHelper mDBHelper;

    //Create object with the shared database helper
    public PTMessageSummaryDb(DbHelper helper){
        this.mDBHelper = helper;
    }

    /**
     * Close helpers connection
     */
    public void close() {
    }

    /**
     * One ContentValues serves both paths: on update it overwrites the message id, text,
     * timestamp, read time and group flag, leaves is_muted alone, and never touches contact_name,
     * which is filled in only when the row is first inserted.
     */
    public void insertOrUpdate(PTMessage aMessage) {
        long rowID;
        ContentValues values = new ContentValues();
        values.put(MESSAGE_COL_LAST_MESSAGE_ID, aMessage.getMessageId());
        values.put(MESSAGE_COL_MESSAGE_IDENTIFIER, aMessage.getIdentifier());
        values.put(MESSAGE_COL_LAST_MESSAGE, aMessage.getMessage());

        // Chat events 10 and 25 use the sent time, all others the received time
        long timeStamp;
        if (Constants.CHAT_SEND_MESSAGE != aMessage.getChatEvent() && Constants.CHAT_SMS_SEND_MESSAGE != aMessage.getChatEvent()) {
            values.put(MESSAGE_COL_MESSAGE_TIMESTAMP, aMessage.getReceivedOn());
            timeStamp = aMessage.getReceivedOn();
        } else {
            values.put(MESSAGE_COL_MESSAGE_TIMESTAMP, aMessage.getSentOn());
            timeStamp = aMessage.getSentOn();
        }

        // Any non-null MUC marks a group chat; the flag is stored as 1 or 0 so getMessageSummarys
        // can read it back with getInt.
        if(null != aMessage.getMuc()) {
            values.put(MESSAGE_COL_IS_GROUP_CHAT, 1);
        }else {
            values.put(MESSAGE_COL_IS_GROUP_CHAT, 0);
        }

        // read_on is copied from the message as is, so it overwrites whatever update(String)
        // stored earlier for this identifier.
        values.put(MESSAGE_COL_READ_ON, aMessage.getReadOn());

        // Make sure the latest message timestamp is respected
        Cursor cursor = mDBHelper.query(TABLE_MESSAGE_SUMMARY,
                new String[]{MESSAGE_COL_MESSAGE_TIMESTAMP},
                MESSAGE_COL_MESSAGE_IDENTIFIER+"=?", new String[]{aMessage.getIdentifier()}
                , null, null, null);
        // update if present, else insert record
        if(null != cursor && cursor.moveToFirst()) {
            Log.i(TAG, "Entry in message summary present for identifier: " + aMessage.getIdentifier());
            // If reading the stored timestamp throws, the exception is swallowed and the incoming
            // timestamp is written.
            try {
                long aDbTimestamp = cursor.getLong(0);
                // Keeps the larger of the two timestamps: stored 2000 and incoming 1500 leaves
                // 2000, so a late-arriving older message cannot move the conversation down the
                // list, although its text still replaces last_message.
                if(timeStamp < aDbTimestamp) {
                    values.put(MESSAGE_COL_MESSAGE_TIMESTAMP, aDbTimestamp);
                }
            } catch(Exception e) {
            }

            if(!cursor.isClosed()) {
                cursor.close();
            }

            mDBHelper.update(TABLE_MESSAGE_SUMMARY, values, MESSAGE_COL_MESSAGE_IDENTIFIER+"=?",
                    new String[]{aMessage.getIdentifier()});

        } else {
            if(null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            // Passing false makes the lookup use PTContact; when no name is found the identifier
            // itself is stored, which getMessageSummarys later treats as unresolved.
            values.put(MESSAGE_COL_CONTACT_NAME, getDisplayNameFromContacts(aMessage.getIdentifier(), false));
            rowID = mDBHelper.insert(TABLE_MESSAGE_SUMMARY, null, values);
            Log.i(TAG, "message summary added, rowId: " + rowID);
        }

    }


    /**
     * Marks the conversation as read by stamping read_on with the current wall-clock time in
     * milliseconds; an unknown identifier updates zero rows.
     */
    public void  update(String aIdentifier){

        Log.d(TAG, "Set Message Summary to Read");
        ContentValues aValues = new ContentValues();
        aValues.put(MESSAGE_COL_READ_ON,System.currentTimeMillis());
        mDBHelper.update(
                TABLE_MESSAGE_SUMMARY,
                aValues,
                MESSAGE_COL_MESSAGE_IDENTIFIER + "=?",
                new String[] {aIdentifier});
    }

    /**
     * Overwrites the cached contact_name; getMessageSummarys calls this once it resolves a better
     * name than the identifier.
     */
    public void updateDisplayName(String identifier, String name){

        Log.d(TAG, "Set Message Summary to Read");
        ContentValues aValues = new ContentValues();
        aValues.put(MESSAGE_COL_CONTACT_NAME, name);
        mDBHelper.update(
                TABLE_MESSAGE_SUMMARY,
                aValues,
                MESSAGE_COL_MESSAGE_IDENTIFIER + "=?",
                new String[] {identifier});
    }

/**
 * Sets is_muted to 1 but creates no row, so muting only takes effect for a conversation that
 * insertOrUpdate has already stored.
 */
public void muteRoom(String chatIdentifier) {

    Log.d(TAG, "Set group chat room to mute");
    ContentValues values = new ContentValues();
    values.put(MESSAGE_COL_IS_MUTED, 1);

    mDBHelper.update(
            TABLE_MESSAGE_SUMMARY,
            values,
            MESSAGE_COL_MESSAGE_IDENTIFIER + "=?",
            new String[] {chatIdentifier});
    Log.d(TAG, "mute room messaging db");
}

/**
 * Mirror of muteRoom, writing 0.
 */
public void unmuteRoom(String chatIdentifier) {

    Log.d(TAG, "Set group chat room to unmute");
    ContentValues values = new ContentValues();
    values.put(MESSAGE_COL_IS_MUTED, 0);

    mDBHelper.update(
            TABLE_MESSAGE_SUMMARY,
            values,
            MESSAGE_COL_MESSAGE_IDENTIFIER + "=?",
            new String[] {chatIdentifier});
    Log.d(TAG, "unmute room messaging db");
}

/**
 * When no row matches, the result is whatever PTMessageSummary holds before setMuteValue is
 * called.
 */
public int getMuteStatus(String chatIdentifier) {

        // Get store info to java object structure.
        PTMessageSummary value = new PTMessageSummary();
        Cursor cursor = null;
        cursor = mDBHelper.rawQuery(
                "select is_muted from "
                + TABLE_MESSAGE_SUMMARY
                + " where message_identifier=? ", new String[]{chatIdentifier});

    if(cursor.moveToFirst()){
        value.setMuteValue(cursor.getInt(0));
    }

    if(null != cursor && !cursor.isClosed()){
        cursor.close();
    }


    return value.getMuted();
    }

    /**
     * Same lookup through query(); if several rows share the identifier, each is logged and the
     * last one read wins.
     */
    public int getMuteStatus2(String chatIdentifier){
        // Get store info to java object structure.
        PTMessageSummary value = new PTMessageSummary();
        Cursor cursor = null;
        cursor = mDBHelper.query(TABLE_MESSAGE_SUMMARY,
                new String[]{MESSAGE_COL_IS_MUTED},
                MESSAGE_COL_MESSAGE_IDENTIFIER + "=?",
                new String[]{chatIdentifier}, null, null, null);
        if(cursor.moveToFirst()){
            do {
                value.setMuteValue(cursor.getInt(0));
                Log.d(TAG, "MuteValue: " + value.getMuted());
            } while (cursor.moveToNext());
        }
        if(null != cursor && !cursor.isClosed()){
            cursor.close();
        }
        return value.getMuted();
    }

    /**
     * The inner join keeps only summaries that still have PTMessage rows, count(*) is the number
     * of those messages per conversation, and rows come newest first by message_timestamp.
     */
    public ArrayList<PTMessageSummary> getMessageSummarys(){
        ArrayList<PTMessageSummary> values = new ArrayList<PTMessageSummary>();
        Cursor cursor =  mDBHelper.rawQuery(
                "select message_identifier, last_message_id, " +
                        "last_message, message_timestamp, count(*), read_on, is_group_chat, contact_name from PTMessage m, PTMessageSummary ms " +
                        "where ms.message_identifier == m.identifier group by message_identifier order by message_timestamp desc", null);
        if(cursor.moveToFirst()){
            do {
                // Get store info to java object structure.
                PTMessageSummary value = new PTMessageSummary();
                value.setLastMessage(cursor.getString(cursor.getColumnIndex(MESSAGE_COL_LAST_MESSAGE)));

                value.setMessageId(cursor.getString(cursor.getColumnIndex(MESSAGE_COL_LAST_MESSAGE_ID)));
                value.setIdentifier(cursor.getString(cursor.getColumnIndex(MESSAGE_COL_MESSAGE_IDENTIFIER)));
                value.setTimestamp(cursor.getLong(cursor.getColumnIndex(MESSAGE_COL_MESSAGE_TIMESTAMP)));
                // count(*) has no alias, so columns 4 to 7 are read by position and must follow
                // the select list order.
                value.setCount(cursor.getInt(4));
                value.setReadOn(cursor.getLong(5));
                value.setGroupChat(cursor.getInt(6));
                value.setDisplayName(cursor.getString(7));
                // The object is added before its name is repaired; the list holds the same
                // reference, so the repaired name still appears in the result.
                values.add(value);

                // If the stored display name is still the identifier, try to resolve it from contacts
                String id = value.getIdentifier();
                // A name equal to the identifier means none was found at insert time; a contact
                // added to PTContact since then is picked up here and written back, so the lookup
                // is not repeated next call.
                if(id.equals(value.getDisplayName())) {
                    String displayname = getDisplayNameFromContacts(value.getIdentifier(), false);
                    if(!id.equals(displayname)) {
                        // Resave the proper displayname to the db
                        updateDisplayName(id, displayname);
                        value.setDisplayName(displayname);
                    }
                }

            } while (cursor.moveToNext());
        }
        if(null != cursor && !cursor.isClosed()){
            cursor.close();
        }

        return values;
    }


    public void delete(String identifier){
        int ret = mDBHelper.delete(TABLE_MESSAGE_SUMMARY, MESSAGE_COL_MESSAGE_IDENTIFIER + "=?", new String[] { identifier });
        Log.d(TAG, "Delete message id  returned " + ret);
    }


    /**
     * Reads PTMUC.subject or PTContact.name for the identifier and falls back to the identifier
     * itself when no row matches or the value is null or blank; e.g. a stored name of "  " yields
     * the identifier.
     */
    private String getDisplayNameFromContacts(String name, boolean isGroup) {
        String displayName = "";
        Cursor c;

        if(isGroup){
            c = mDBHelper.rawQuery("select subject from PTMUC  where name=?", new String[]{name});
        } else {
            c = mDBHelper.rawQuery("select name from PTContact where lanvanix_id=?", new String[]{name});
        }
        if(c.moveToFirst()){
            displayName = c.getString(0);
        }

        if(null != c && !c.isClosed()){
            c.close();
        }

        if(null == displayName || displayName.trim().length() == 0){
            displayName = name;
        }
        return displayName;
    }

    /**
     * Returns the cached contact_name, or null when no summary row exists for the identifier.
     */
    public String getContactName(String msgIdentifier) {

        String msgSQL = "SELECT "
                + MESSAGE_COL_CONTACT_NAME
                + " FROM "
                + TABLE_MESSAGE_SUMMARY
                + " WHERE "
                + MESSAGE_COL_MESSAGE_IDENTIFIER
                + "=?";

        Log.d(TAG, "getContactName sql: " + msgSQL);

        // Get store info to java object structure.
        Cursor cursor = mDBHelper.rawQuery(msgSQL, new String[]{msgIdentifier});
        Log.d(TAG, "getMessage count: " + cursor.getCount());

        String name = null;
        if(cursor != null && cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return name;
    }
}
