/*
 * Reads and writes contacts through a shared DbHelper, with each contact's emails and phone
 * numbers stored as separate rows that carry the same lanvanix_id. Write methods return early, or
 * return false, when the contact's id is null or blank. Read methods run one query, turn each
 * cursor row into a PTContact, either through fillupContact or by copying columns inline, and skip
 * rows with an empty id. Several readers then call getEmails and getPhonenumbers for each contact,
 * which costs two more queries per row. getNonParticpants first turns a quoted, comma separated id
 * list into bound arguments with splitValueList.
 */
package com.lanvanix.sdk.model.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.internal.PTContact;

import java.util.ArrayList;

/**
 * Contact rows keyed by lanvanix_id in PTContact, with emails and phone numbers in child tables
 * that share that id.
 */
public class PTContactDb {
    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Set once by the constructor and used by every query and write here.
     */
    private DbHelper mDBHelper;

    private static final String TABLE_CONTACT = "PTContact";

    private static final String COL_LANVANIX_ID = "lanvanix_id";
    private static final String COL_NAME = "name";
    private static final String COL_CONTACT_ID = "contact_id";
    private static final String COL_NATIVE_ID = "native_id";
    private static final String COL_STATUS_MSG = "status_msg";
    private static final String COL_STATUS = "status";
    private static final String COL_LAST_SEEN = "last_seen";
    private static final String COL_THUMBNAIL = "thumnail_image_file";
    private static final String COL_IS_SUBSCRIBED = "is_subscribed";
    private static final String COL_IS_BLOCKED = "is_blocked";
    private static final String COL_IS_SMS = "is_sms";
    private static final String COL_GROUP_CHAT_ONLY = "group_chat_only";

    private static final String TABLE_CONTACT_EMAIL = "PTContactEmail";

    private static final String EMAIL_COL_PLUSTTXT_ID = "lanvanix_id";
    private static final String EMAIL_COL_EMAIL = "email";

    private static final String TABLE_CONTACT_PHONE = "PTContactPhone";

    private static final String PHONE_COL_LANVANIX_ID = "lanvanix_id";
    private static final String PHONE_COL_PHONE = "phone";

    private static final String TABLE_NATIVE_CONTACT_MAP = "PTNativeContactMap";

    private static final String CONTACT_COL_CONTACT_ID = "contact_id";
    private static final String CONTACT_COL_NATIVE_ID = "native_id";

    public PTContactDb(DbHelper dbHelper) {
        mDBHelper = dbHelper;
    }

    /**
     * Does nothing; the DbHelper is not closed here and stays usable by other callers.
     */
    public void close() {}

    /**
     * Returns every contact whose lanvanix_id is not in the parsed list, each with its emails and
     * phones. Any exception is logged, and the contacts gathered so far are returned.
     */
    public ArrayList<PTContact> getNonParticpants(String participantString){
        ArrayList<PTContact> ptContacts=new ArrayList<PTContact>();

        try {
            Log.d(TAG,"inside the lanvaNixContacts db for getContacts Is Blocked");
            ArrayList<String> participants = splitValueList(participantString);
            // One placeholder per parsed value, e.g. "'a','b'" gives "?,?". The values are passed
            // as bound arguments, so quotes inside an id never become part of the SQL text.
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < participants.size(); i++) {
                if (i > 0) placeholders.append(',');
                placeholders.append('?');
            }
            String query = "select lanvanix_id,name,contact_id from PTContact where lanvanix_id not in (" + placeholders + ")";
            Cursor cursor = mDBHelper.rawQuery(query, participants.toArray(new String[participants.size()]));
            Log.d(TAG,"Current Query: " + query + " " + participants);

            Log.d(TAG,"inside the lanvaNixContacts db for getNonParticipants");
            if (cursor.moveToFirst()) {
                do {
                    String tegoId = cursor.getString(0);
                    // Rows with a null or empty id are dropped rather than returned as contacts
                    // without an id.
                    if (tegoId != null && tegoId.length() > 0) {
                        PTContact ptContact=new PTContact();
                        Log.d(TAG,"name: " + cursor.getString(1));
                        Log.d(TAG,"ContactId: " + cursor.getString(2));
                        ptContact.setLanvanixId(tegoId);
                        ptContact.setName(cursor.getString(1));//name
                        ptContact.setContactID(cursor.getString(2));

                        // Two extra queries per matching contact, one for the email table and one
                        // for the phone table.
                        ArrayList<String> Emails=getEmails(ptContact.getLanvanixId());
                        ArrayList<String> phones=getPhonenumbers(ptContact.getLanvanixId());
                        ptContact.setEmails(Emails);
                        ptContact.setPhoneNumbers(phones);
                        ptContacts.add(ptContact);
                    }
                } while(cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed())
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG,e.toString());
        }
        return ptContacts;
    }

    // Splits a comma separated list of quoted or bare values into its values.
    private static ArrayList<String> splitValueList(String list) {
        // Trace of "'a''b', c ,\"d\"": the opening quote starts a quoted value, "a" is kept, the
        // doubled quote adds one quote, "b" is kept, and the next lone quote ends it as a'b. The
        // comma and spaces are skipped, "c " runs to the comma and is trimmed to c, and the
        // double-quoted value gives d. Result: [a'b, c, d]. A null or empty input gives an empty
        // list.
        ArrayList<String> values = new ArrayList<String>();
        int i = 0, n = list == null ? 0 : list.length();
        while (i < n) {
            char c = list.charAt(i);
            // Commas and whitespace between values are skipped, so runs of separators never
            // produce empty values.
            if (c == ',' || Character.isWhitespace(c)) { i++; continue; }
            StringBuilder value = new StringBuilder();
            if (c == '\'' || c == '"') {
                i++;
                while (i < n) {
                    char d = list.charAt(i++);
                    if (d != c) { value.append(d); continue; }
                    // A quote followed by the same quote is an escaped quote. A lone quote closes
                    // the value. With no closing quote, the value runs to the end of the string.
                    if (i < n && list.charAt(i) == c) { value.append(c); i++; } else break;
                }
                values.add(value.toString());
            } else {
                while (i < n && list.charAt(i) != ',') value.append(list.charAt(i++));
                values.add(value.toString().trim());
            }
        }
        return values;
    }

    /**
     * Sets is_blocked to 1 or 0 for the row with this id. Returns false for a blank id or when the
     * update throws. Otherwise it returns true, even when no row has that id, because the update's
     * result is not checked.
     */
    public boolean blockContact(PTContact ptContact,boolean isBlocked){
        boolean ret = true;
        // We need at least a tego id
        String tegoId = ptContact.getLanvanixId();
        if (tegoId == null || tegoId.trim().length() == 0) {
            Log.e(TAG,"Cant UPDATE  the contact: Tego ID is NOT SET!!");
            return false;
        }

        ContentValues tegoContact = new ContentValues ();

        if(isBlocked){
            tegoContact.put (PTContactDb.COL_IS_BLOCKED, 1);
        }else{
            tegoContact.put (PTContactDb.COL_IS_BLOCKED, 0);
        }

        try {
            mDBHelper.update (PTContactDb.TABLE_CONTACT, tegoContact, COL_LANVANIX_ID + "=?", new String[]{tegoId});
            Log.d(TAG,"Inside blockContact with a particular contact variable with tegoId: "+tegoId);
        } catch (Exception e) {
            Log.e(TAG,"Update of the contact failed",e);
            ret = false;
        }
        return ret;
    }

    public ArrayList<PTContact> getContactsWithIsBlocked(){

        ArrayList<PTContact> ptContacts=new ArrayList<PTContact>();

        try {
            Log.d(TAG,"inside the lanvaNixContacts db for getContacts Is Blocked");
            // "!=0" keeps only rows with a non-zero is_blocked. In SQL, a NULL is_blocked fails
            // this comparison, so such rows are not returned. Unlike getNonParticpants, native_id
            // is read too.
            Cursor cursor = mDBHelper.rawQuery("select lanvanix_id,name,contact_id,native_id from " + TABLE_CONTACT + " where " + COL_IS_BLOCKED + "!=0", null);
            Log.d(TAG,"inside the lanvaNixContacts db for getContacts Is Blocked");
            if (cursor.moveToFirst()) {
                do {
                    String tegoId = cursor.getString(0);
                    if (tegoId != null && tegoId.length() > 0) {
                        PTContact ptContact=new PTContact();
                        Log.d(TAG,"name: " + cursor.getString(1));
                        Log.d(TAG,"ContactId: " + cursor.getString(2));
                        ptContact.setLanvanixId(tegoId);
                        ptContact.setName(cursor.getString(1));//name
                        ptContact.setContactID(cursor.getString(2));
                        ptContact.setNativeID(cursor.getString(3));

                        ArrayList<String> Emails=getEmails(ptContact.getLanvanixId());
                        ArrayList<String> phones=getPhonenumbers(ptContact.getLanvanixId());
                        ptContact.setEmails(Emails);
                        ptContact.setPhoneNumbers(phones);
                        ptContacts.add(ptContact);
                    }
                } while(cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed())
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG,e.toString());
        }
        return ptContacts;
    }

    /**
     * A null or blank id makes this return without writing anything. Otherwise it writes one
     * contact row, then one row per email and one row per phone number.
     */
    public void insert(PTContact ptContact) {
        String tegoId = ptContact.getLanvanixId();
        if (tegoId == null || tegoId.trim().length() == 0) {
            return;
        }

        Log.d(TAG,"Inserting lanvanix contact: " + tegoId);
        ContentValues tegoContact = new ContentValues();
        tegoContact.put(COL_LANVANIX_ID, ptContact.getLanvanixId());
        tegoContact.put(COL_NAME, ptContact.getName());
        tegoContact.put(COL_CONTACT_ID, ptContact.getContactID());
        tegoContact.put(PTContactDb.COL_NATIVE_ID, ptContact.getNativeID());
        // The boolean is stored as 1 or 0, the same encoding blockContact writes and the "!=0" and
        // "!=1" filters read.
        tegoContact.put(COL_IS_BLOCKED, ptContact.isBlocked() ? 1 : 0);
        // The contact's type value is stored in the is_sms column. fillupContact and getPTContact
        // read it back into setType.
        tegoContact.put(COL_IS_SMS, ptContact.getType());
        tegoContact.put(COL_GROUP_CHAT_ONLY, ptContact.getGroupChatOnly());
        tegoContact.put(COL_STATUS_MSG, ptContact.getStatusMsg());
        long id = mDBHelper.insert(TABLE_CONTACT, null, tegoContact);
        Log.i(TAG,"Contact added, rowId: "+id);

        // The ContentValues object is reused. Clearing it keeps the contact's columns out of the
        // child-table inserts.
        tegoContact.clear();
        if(ptContact.getEmails()!=null && ptContact.getEmails().size()>0){
            for(int i=0;i<ptContact.getEmails().size();i++){
                // Both keys are overwritten on each pass, so each insert carries exactly one email
                // and the shared id.
                tegoContact.put(EMAIL_COL_EMAIL, ptContact.getEmails().get(i));
                tegoContact.put(EMAIL_COL_PLUSTTXT_ID,ptContact.getLanvanixId());
                try {
                    // Exceptions are swallowed per row, so one failed email insert does not stop
                    // the remaining emails or the phone inserts.
                    mDBHelper.insert(TABLE_CONTACT_EMAIL, null, tegoContact);
                } catch (Exception ex) {
                    // Dont print anything here
                }
            }
        }

        tegoContact.clear();
        if(ptContact.getPhoneNumbers() !=null && ptContact.getPhoneNumbers().size()>0){
            for( int i=0;i<ptContact.getPhoneNumbers().size();i++){
                tegoContact.put(PHONE_COL_PHONE, ptContact.getPhoneNumbers().get(i));
                tegoContact.put(PHONE_COL_LANVANIX_ID,ptContact.getLanvanixId());
                try {
                    // Same per-row pattern as the emails: one row per number, and a failure skips
                    // only that number.
                    mDBHelper.insert(TABLE_CONTACT_PHONE, null, tegoContact);
                } catch (Exception ex) {
                    // Dont print anything here
                }
            }
        }
    }

    /**
     * Deletes only the PTContact row. This call does not touch PTContactEmail or PTContactPhone.
     */
    public void delete(String tegoId) {
        if (tegoId != null && tegoId.trim().length() != 0) {
            mDBHelper.delete(TABLE_CONTACT, COL_LANVANIX_ID+"=?", new String[]{tegoId});
        }
    }

    /**
     * A partial update: only non-null fields are written, so null means "keep the stored value"
     * and this method cannot clear a field to null. Blocked, is_sms and group_chat_only are never
     * changed here.
     */
    public void update(PTContact ptContact) {
        // We need at least a tego id
        String tegoId = ptContact.getLanvanixId();
        if (tegoId == null || tegoId.trim().length() == 0) {
            return;
        }
        Log.d(TAG,"Updating lanvanix contact: " + tegoId);

        ContentValues tegoContact = new ContentValues ();

        if(ptContact.getName()!=null){
            tegoContact.put (COL_NAME, ptContact.getName());
        }
        if(ptContact.getContactID()!=null){
            tegoContact.put (COL_CONTACT_ID, ptContact.getContactID());
        }
        if(ptContact.getNativeID()!=null){
            tegoContact.put (PTContactDb.COL_NATIVE_ID, ptContact.getNativeID());
        }
        if(ptContact.getStatusMsg()!=null){
            tegoContact.put (COL_STATUS_MSG, ptContact.getStatusMsg());
        }

        mDBHelper.update (TABLE_CONTACT, tegoContact, COL_LANVANIX_ID + "=?", new String[]{tegoId});
    }

    public ArrayList<PTContact> getNonBlockedPTContacts(){
        ArrayList<PTContact> ptContacts=new ArrayList<PTContact>();

        // Leaves out blocked contacts and contacts with is_sms 1, and sorts by name ignoring case.
        // The column order must match the indexes fillupContact reads. Emails and phones are not
        // loaded.
        Cursor cursor=mDBHelper.rawQuery("select lanvanix_id,name,contact_id,native_id,status_msg,is_sms from "+TABLE_CONTACT + " where " + COL_IS_BLOCKED + "!=1 and " +COL_IS_SMS+ "!=1 order by " + COL_NAME + " COLLATE NOCASE",null);
        if(cursor.moveToFirst()){
            do{
                PTContact ptContact = fillupContact(cursor);
                if (ptContact != null){
                    ptContacts.add(ptContact);
                }
            }while(cursor.moveToNext());
        }

        if( cursor!=null && !cursor.isClosed()){
            cursor.close();
        }

        return ptContacts;
    }


    public ArrayList<PTContact> getAllNonBlockedContacts(){
        ArrayList<PTContact> ptContacts=new ArrayList<PTContact>();

        // Same as getNonBlockedPTContacts but without the is_sms filter, so SMS contacts are
        // included. Contacts are still sorted by name ignoring case.
        Cursor cursor=mDBHelper.rawQuery("select lanvanix_id,name,contact_id,native_id,status_msg,is_sms from "+TABLE_CONTACT + " where " + COL_IS_BLOCKED + "!=1 order by " + COL_NAME + " COLLATE NOCASE",null);
        if(cursor.moveToFirst()){
            do{
                PTContact ptContact=fillupContact(cursor);
                if(ptContact!=null)
                    ptContacts.add(ptContact);
            }while(cursor.moveToNext());
        }

        if( cursor!=null && !cursor.isClosed()){
            cursor.close();
        }

        return ptContacts;
    }

    // Use the cursor to fill up a PTContact.
    // This is the standard code we use anywhere we need to fill up PTContacts
    public PTContact fillupContact(Cursor cursor) {
        // Expects the columns in the order lanvanix_id, name, contact_id, native_id, status_msg,
        // is_sms. Returns null for an empty or null id. Blocked state, emails and phones are left
        // unset.
        String tegoId = cursor.getString(0);
        if(tegoId!=null && tegoId.length()>0){
            PTContact ptContact=new PTContact();

            ptContact.setLanvanixId(tegoId);
            ptContact.setName(cursor.getString(1));//name

            ptContact.setContactID(cursor.getString(2));
            ptContact.setNativeID(cursor.getString(3));
            ptContact.setStatusMsg(cursor.getString(4));
            // Column 5 is is_sms, stored as the contact's type, which matches what insert writes
            // from getType.
            ptContact.setType(cursor.getInt(5));

            return ptContact;
        }
        return null;
    }

    public ArrayList<String> getEmails(String tegoId){
        ArrayList<String>emails=new ArrayList<String>();
        // Only column 0, the email, is read. Duplicate rows are returned as duplicates, and no
        // match gives an empty list.
        Cursor csrEmail = mDBHelper.query(TABLE_CONTACT_EMAIL, new String[] {EMAIL_COL_EMAIL, EMAIL_COL_PLUSTTXT_ID}, EMAIL_COL_PLUSTTXT_ID+"=?", new String[] {tegoId}, null, null, null);
        if(csrEmail.moveToFirst()){
            do{
                emails.add(csrEmail.getString(0));
            }while(csrEmail.moveToNext());
        }
        if( csrEmail!=null && !csrEmail.isClosed()){
            csrEmail.close();
        }

        return emails;
    }

    public ArrayList<String> getPhonenumbers(String tegoId){
        ArrayList<String> numbers=new ArrayList<String>();
        // Mirrors getEmails for the phone table. The list may be empty but is never null.
        Cursor csrPhone = mDBHelper.query(TABLE_CONTACT_PHONE, new String[] {PHONE_COL_PHONE, PHONE_COL_LANVANIX_ID}, PHONE_COL_LANVANIX_ID+"=?", new String[] {tegoId}, null, null, null);
        if(csrPhone.moveToFirst()){
            do{
                numbers.add(csrPhone.getString(0));
            }while(csrPhone.moveToNext());
        }

        if( csrPhone!=null && !csrPhone.isClosed())
            csrPhone.close();

        return numbers;
    }

    public PTContact getPTContact(String tegoId){
        try {
            PTContact ptContact = null;
            if (tegoId != null && tegoId .trim().length() != 0) {

                // The group_chat_only "0" filter means a contact marked group-chat-only is not
                // found here, even if its id exists. Only the first row is read.
                Cursor cursor = mDBHelper.query(TABLE_CONTACT,new String[] {COL_LANVANIX_ID, COL_NAME, COL_CONTACT_ID,PTContactDb.COL_NATIVE_ID,COL_IS_BLOCKED,COL_IS_SMS,COL_STATUS_MSG}, COL_LANVANIX_ID + "=? AND " + PTContactDb.COL_GROUP_CHAT_ONLY + "=?", new String[] {tegoId,"0"}, null, null, COL_NAME + " asc" );
                if (cursor.moveToFirst()) {
                    ptContact=new PTContact();
                    // The id is taken from the argument, not the cursor, since the WHERE clause
                    // already requires them to be equal.
                    ptContact.setLanvanixId(tegoId);
                    ptContact.setName(cursor.getString(1));//name
                    ptContact.setContactID(cursor.getString(2));
                    ptContact.setNativeID(cursor.getString(3));

                    // Unlike fillupContact, this lookup also fills the blocked state from
                    // is_blocked. It still loads no emails or phones.
                    ptContact.setBlocked(cursor.getInt(4));
                    ptContact.setType(cursor.getInt(5));
                    ptContact.setStatusMsg(cursor.getString(6));
                }
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
            // Returns null for a blank id or no matching row. It also returns null when the query
            // throws, after logging the error.
            return ptContact;
        } catch (Exception e) {
            Log.e(TAG,"Error in getPTContact", e);
        }
        return null;
    }

    public ArrayList<PTContact> getParticipants(String aChatRoom) {
        ArrayList<PTContact> ptContacts=new ArrayList<PTContact>();
        Cursor cursor = null;
        try {
            // Selects the contacts whose id appears as a user in PTParticipant rows for the given
            // group_name. Participants with no PTContact row are not returned.
            cursor = mDBHelper.rawQuery("select lanvanix_id,name,contact_id from " + TABLE_CONTACT + " where lanvanix_id in (select user from PTParticipant where group_name=?)",new String[] {aChatRoom});
            Log.d(TAG,"getParticipants() - count: "+cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    String tegoId = cursor.getString(0);
                    if (tegoId != null && tegoId.length() > 0) {
                        PTContact ptContact=new PTContact();
                        Log.d(TAG,"name: " + cursor.getString(1));
                        Log.d(TAG,"ContactId: " + cursor.getString(2));
                        ptContact.setLanvanixId(tegoId);
                        ptContact.setName(cursor.getString(1));//name
                        ptContact.setContactID(cursor.getString(2));

                        ArrayList<String> Emails=getEmails(ptContact.getLanvanixId());
                        ArrayList<String> phones=getPhonenumbers(ptContact.getLanvanixId());
                        ptContact.setEmails(Emails);
                        ptContact.setPhoneNumbers(phones);
                        ptContacts.add(ptContact);
                    }
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG,e.toString());
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return ptContacts;
    }


    public String getDisplayName(String aTegoId){
        // Falls back to the id itself, so a caller gets the raw id when no contact row matches. A
        // null id returns null after logging.
        String displayName = aTegoId;
        if (aTegoId == null) {
            Log.e(TAG,"getDisplayName(): tego id is null !");
        } else {
            Cursor cursor = mDBHelper.query(TABLE_CONTACT, new String[] { COL_NAME }, PTContactDb.COL_LANVANIX_ID + "=?", new String[] { aTegoId }, null, null, null);
            // Only the first matching row's name is used.
            if (cursor.moveToFirst())
                displayName = cursor.getString(0);

            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return displayName;
    }


}
