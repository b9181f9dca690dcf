/*
 * Owns the single SQLite connection for the signed-in user and funnels table operations through
 * it. Each insert, update, query, rawQuery and delete takes mLock and calls openDb, which opens
 * the user's file from the session id when no handle is held and the session is valid. The call
 * then runs, or it returns a fallback value when the handle is still null. OpenHelper.onCreate
 * builds the whole schema the first time a file is opened. close releases the handle and helper so
 * the next data call opens afresh, and reset also deletes the file, so the next open recreates an
 * empty schema.
 */
package com.lanvanix.sdk.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.model.ApplicationModel;

/**
 * Lazily opens one SQLite file per user on the first data call, named DATABASE_PREFIX + id +
 * ".db". For id "42" that is "lanvanix_42.db".
 */
public class DbHelper {
    private static final String TAG = "DbHelper";
    /**
     * Passed to SQLiteOpenHelper, which runs onUpgrade when a file's stored version is lower than
     * this value.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_PREFIX = "lanvanix_";
    /**
     * Null until the first successful open and again after close; openDb retries the open on every
     * data call while it is null.
     */
    private SQLiteDatabase db;
    private OpenHelper mOpenHelper;
    private Context mAppContext;
    private ApplicationModel mAppModel;
    /**
     * Guards db and mOpenHelper across the data calls and close; openDbForUser locks on this
     * instead, so a call through openDb holds mLock and then this.
     */
    private Object mLock = new Object();

    public DbHelper(Context context,ApplicationModel applicationModel) {
        mAppContext = context;
        mAppModel = applicationModel;
    }

    /**
     * Keeps the first helper and handle. Calling it with a different lanvanixId has no effect until
     * close() clears them. Open failures are logged and leave db null.
     */
    public synchronized void openDbForUser(String lanvanixId) {
        // A failure in getWritableDatabase leaves mOpenHelper set with db null, and the next call
        // reuses that helper for another attempt.
        try {
            if (mOpenHelper == null)
                mOpenHelper = new OpenHelper(mAppContext, lanvanixId);

            // On a brand-new file getWritableDatabase runs OpenHelper.onCreate before returning.
            if (db == null)
                db = mOpenHelper.getWritableDatabase();
        }
        catch (Exception e){
            Log.e(TAG,"Problem in openDbForUser",e);
        }
    }

    /**
     * Replaces any open database with a fresh helper for lanvanixId; unlike openDbForUser it takes
     * no lock and lets open failures propagate. getReadableDatabase still returns a writable
     * handle unless the database can only be opened read-only.
     */
    public void openReadOnlyDbForUser(String lanvanixId) {
        close();
        mOpenHelper = new OpenHelper(mAppContext, lanvanixId);
        db = mOpenHelper.getReadableDatabase();
    }

    public void close() {
        Log.d(TAG, "close()");
        // The handle is closed before its helper, and both fields are nulled so openDb and
        // openDbForUser build new ones.
        synchronized (mLock) {
            if (db != null) {
                Log.d(TAG,"Opened db closed!");
                db.close();
                db = null;
            }
            if (mOpenHelper != null) {
                mOpenHelper.close();
                mOpenHelper = null;
            }
        }
    }

    public void reset(String tegoId) {

        // Closing first releases the file before it is deleted; the name below must match the one
        // OpenHelper builds, and deleteDatabase returns false when no such file exists.
        close();
        // Delete the database file.
        boolean isDBDeleted = mAppContext.deleteDatabase(DATABASE_PREFIX + tegoId + ".db");
        Log.d(TAG, "User DB deleted: " + isDBDeleted);

    }


    /**
     * Returns the new row id, or -1 when no database is open; SQLiteDatabase.insert also returns
     * -1 on a failed insert, so -1 alone does not tell the two apart.
     */
    public long insert(String aTable, String aNullColumnHack, ContentValues aValues) {
        long id = -1;
        synchronized (mLock) {

            openDb();
            if (db != null)
                id = db.insert(aTable, aNullColumnHack, aValues);
            else
                Log.d(TAG, "Oops, DB is unavailable");
            return id;
        }
    }

    /**
     * Returns 0 when no database is open, the same value as an update that matched no rows.
     */
    public int update(String aTable, ContentValues aValues, String aWhereClause, String[] aWhereArgs) {
        int rows = 0;
        synchronized (mLock) {
            openDb();
            if (db != null) {
                rows = db.update(aTable, aValues, aWhereClause, aWhereArgs);
            }
            else {
                Log.d(TAG, "Oops, DB is unavailable");
            }
            return rows;
        }
    }

    /**
     * The returned cursor is used after mLock is released and must be closed by the caller.
     */
    public Cursor query(String aTable, String[] aColumns, String aSelection, String[] aSelectionArgs, String aGroupBy, String aHaving, String aOrderBy) {
        synchronized (mLock) {
            openDb();
            Cursor cursor = null;

            if (db == null){
                // db stays null when no user database could be opened.
                Log.d(TAG, "Oops, DB is unavailable");
                cursor = new EmptyCursor();
            }
            else
                cursor = db.query(aTable, aColumns, aSelection, aSelectionArgs, aGroupBy, aHaving, aOrderBy);

            return cursor;
        }
    }

    /**
     * Same as the overload above with aLimit added as a LIMIT clause, for example "20", or "10,20"
     * to skip ten rows and return twenty.
     */
    public Cursor query(String aTable, String[] aColumns, String aSelection, String[] aSelectionArgs, String aGroupBy, String aHaving, String aOrderBy, String aLimit) {
        synchronized (mLock) {
            openDb();
            Cursor cursor;

            if (db == null){
                // db stays null when no user database could be opened.
                Log.d(TAG, "Oops, DB is unavailable");
                cursor = new EmptyCursor();
            }
            else
                cursor = db.query(aTable, aColumns, aSelection, aSelectionArgs, aGroupBy, aHaving, aOrderBy, aLimit);

            return cursor;
        }
    }

    /**
     * Called with mLock held. With no valid session nothing is opened, so every data method takes
     * its unavailable branch until a session exists.
     */
    private void openDb() {
        if (db == null && mAppModel.getSessionModel().isValidSession()) {
            openDbForUser(mAppModel.getSessionModel().getLanvanixId());
        }
    }

    /**
     * aSelectionArgs are bound in order to the ? placeholders in aSql.
     */
    public Cursor rawQuery(String aSql, String[] aSelectionArgs) {
        synchronized (mLock) {
            openDb();

            Cursor cursor;
            if (db == null){
                // db stays null when no user database could be opened.
                Log.d(TAG, "Oops, DB is unavailable");
                cursor = new EmptyCursor();
            }
            else
                cursor = db.rawQuery(aSql, aSelectionArgs);

            return cursor;
        }
    }

    /**
     * Returns -1 when no database is open, which, unlike update's 0, is distinct from a delete
     * that matched no rows.
     */
    public int delete(String aTable, String aWhereClause, String[] aWhereArgs) {
        synchronized (mLock) {
            openDb();
            int row;
            if (db == null){
                // db stays null when no user database could be opened.
                Log.d(TAG, "Oops, DB is unavailable");
                row = -1;
            }
            else
                row = db.delete(aTable, aWhereClause, aWhereArgs);

            return row;
        }
    }

    /**
     * Maps a user id to the file name and schema version; the null cursor factory gives the
     * platform's default cursors.
     */
    private static class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String aTegoId) {
            super(context, DATABASE_PREFIX + aTegoId +".db", null, DATABASE_VERSION);
            Log.d(TAG, "Database : " + DATABASE_PREFIX + aTegoId);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "onCreate(): Creating databases");
            String sqlCreateTables = ""
                    + "CREATE TABLE IF NOT EXISTS PTNativeContact ("
                    + "native_id 		TEXT NOT NULL PRIMARY KEY,"
                    + "name 			TEXT,"
                    +"sync_status 		INTEGER);";
            db.execSQL(sqlCreateTables);

            sqlCreateTables = "CREATE TABLE IF NOT EXISTS PTNativeContactEmail ("
                    + "email	TEXT NOT NULL PRIMARY KEY,"
                    + "native_id		TEXT NOT NULL,"
                    + "FOREIGN KEY"
                    + " (native_id) REFERENCES PTNativeContact(native_id) ON DELETE CASCADE);";
            db.execSQL(sqlCreateTables);

            sqlCreateTables = "CREATE TABLE IF NOT EXISTS PTNativeContactPhone ("
                    + "phone	TEXT NOT NULL PRIMARY KEY,"
                    + "native_id		TEXT NOT NULL,"
                    + "FOREIGN KEY (native_id) REFERENCES PTNativeContact(native_id) ON DELETE CASCADE);";
            db.execSQL(sqlCreateTables);

            sqlCreateTables = "CREATE TABLE IF NOT EXISTS PTContact ("
                    + "lanvanix_id		TEXT NOT NULL PRIMARY KEY,"
                    + "name			TEXT NOT NULL,"
                    + "thumbnail_image_file	TEXT,"
                    + "is_blocked		INTEGER,"
                    +"is_sms		INTEGER,"
                    + "contact_id			TEXT,"
                    +"native_id		TEXT,"
                    +"status 		INTEGER,"
                    +"status_msg	TEXT,"
                    +"group_chat_only 	INTEGER,"
                    +"last_seen 	INTEGER,"
                    + "FOREIGN KEY (contact_id) REFERENCES PTNativeContactMap(contact_id) ON DELETE CASCADE);";
            db.execSQL(sqlCreateTables);

            sqlCreateTables = "CREATE TABLE IF NOT EXISTS PTContactEmail ("
                    + "email	TEXT NOT NULL PRIMARY KEY,"
                    + "lanvanix_id	TEXT NOT NULL,"
                    + "FOREIGN KEY (lanvanix_id) REFERENCES PTContact(lanvanix_id) ON DELETE CASCADE);";
            db.execSQL(sqlCreateTables);

            sqlCreateTables = "CREATE TABLE IF NOT EXISTS PTContactPhone ("
                    + "phone	TEXT NOT NULL PRIMARY KEY,"
                    + "lanvanix_id	TEXT NOT NULL,"
                    + "FOREIGN KEY (lanvanix_id) REFERENCES PTContact(lanvanix_id) ON DELETE CASCADE);";
            db.execSQL(sqlCreateTables);

            sqlCreateTables = "CREATE TABLE IF NOT EXISTS PTMUC("
                    + "name		TEXT NOT NULL PRIMARY KEY,"
                    + "owner		TEXT NOT NULL,"
                    + "subject		TEXT NOT NULL);";
            db.execSQL(sqlCreateTables);

            // SQLite accepts a foreign key to a table created later, so PTMessageMultiMedia can be
            // created after this statement.
            sqlCreateTables = "CREATE TABLE IF NOT EXISTS PTMessage ("
                    + "message_id		TEXT NOT NULL PRIMARY KEY,"
                    + "merchant_id TEXT,"
                    +"identifier		TEXT NOT NULL,"
                    + "sender			TEXT NOT NULL,"
                    + "receiver		TEXT NOT NULL,"
                    + "sent_on			INTEGER,"
                    + "received_on		INTEGER,"
                    + "message			TEXT,"
                    + "muc			TEXT,"
                    + "multimedia_id		TEXT,"
                    + "chat_event   INTEGER,"
                    + "flags   INTEGER,"
                    + "state   INTEGER,"
                    + "FOREIGN KEY(muc) REFERENCES PTMUC(name) ON DELETE CASCADE,"
                    + "FOREIGN KEY(multimedia_id) REFERENCES PTMessageMultiMedia(multimedia_id) ON DELETE CASCADE);";
            db.execSQL(sqlCreateTables);

            sqlCreateTables = "CREATE TABLE IF NOT EXISTS PTMessageMultiMedia ("
                    + "multimedia_id		TEXT NOT NULL PRIMARY KEY,"
                    + "mime_type	TEXT NOT NULL,"
                    + "thumbnail_data	BLOB,"
                    + "thumbnail_url	TEXT NOT NULL);";
            db.execSQL(sqlCreateTables);

            sqlCreateTables = "CREATE TABLE IF NOT EXISTS PTMessageSummary ("
                    + "message_identifier	TEXT NOT NULL PRIMARY KEY,"
                    + "contact_name			TEXT NOT NULL,"
                    + "native_id		TEXT,"
                    + "last_message_id		TEXT,"
                    + "last_message			TEXT,"
                    + "message_timestamp    INTEGER,"
                    + "read_on			INTEGER,"
                    + "is_muted		INTEGER,"
                    +"is_group_chat		INTEGER"
                    +");";
            db.execSQL(sqlCreateTables);

            // status_value is the key, so each status text can be stored only once; a second
            // insert of the same text conflicts.
            sqlCreateTables = "CREATE TABLE IF NOT EXISTS PTStatus ("
                    + "status_value 	TEXT PRIMARY KEY NOT NULL"
                    +");";
            db.execSQL(sqlCreateTables);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG, "Upgrading database, this will drop tables and recreate.");
        }

        private void dropTables(SQLiteDatabase db) {

            // Drop all new tables
            db.execSQL("DROP TABLE PTNativeContact;");
            db.execSQL("DROP TABLE PTNativeContactEmail;");
            db.execSQL("DROP TABLE PTNativeContactPhone;");
            db.execSQL("DROP TABLE PTContact");
            db.execSQL("DROP TABLE PTContactEmail");
            db.execSQL("DROP TABLE PTContactPhone");
            db.execSQL("DROP TABLE PTMUC;");
            db.execSQL("DROP TABLE PTMessageMultiMedia;");
            db.execSQL("DROP TABLE PTMessageSummary;");
            db.execSQL("DROP TABLE PTMessage;");
            db.execSQL("DROP TABLE PTParticipant;");
            db.execSQL("DROP TABLE PTSyncUpdate;");
            db.execSQL("DROP TABLE PTPresenceStatus;");
        }
    }


    /**
     * Returns this helper itself, not an SQLiteDatabase.
     */
    public DbHelper getDatabase() {
        return this;
    }

}
