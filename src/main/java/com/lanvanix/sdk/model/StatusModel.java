/*
 * Holds the user's current status message in memory and persists it as one string in a private app
 * file, with past statuses stored through PTStatusDb over the shared DbHelper. setCurrentStatus
 * writes the file at once, and getCurrentStatus rereads it whenever it exists, so the file takes
 * precedence over the in-memory default. The setStatus overloads pass a status on to the XMPP
 * model, and the one-argument form does so on a new thread. close() drops the database and
 * application references, after which calls that reach them throw NullPointerException.
 */
package com.lanvanix.sdk.model;

import android.content.Context;

import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.model.db.PTStatusDb;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class StatusModel {
    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    public final String TAG = getClass().getSimpleName();
    public static final String STATUS_CONFIG = "status_config";
    private ApplicationModel mAppModel;
    private PTStatusDb mDb;
    /**
     * Returned by getCurrentStatus only until a status file has been written.
     */
    private String mCurrentStatus = "I Love Lanvanix!";
    ArrayList<String> slist = new ArrayList<String>();

    public StatusModel(ApplicationModel aAppModel){
        mAppModel = aAppModel;
        mDb = new PTStatusDb(mAppModel.getDbHelper());
    }

    public void close(){
        mDb = null;
        mAppModel = null;
    }

    /**
     * Writes the file immediately; a null item makes writeUTF throw NullPointerException, which
     * save does not catch.
     */
    public void setCurrentStatus(String item){
        mCurrentStatus = item;
        save();
    }

    /**
     * Each call costs a file read when the file exists; if that read fails, the last in-memory
     * value is returned unchanged.
     */
    public String getCurrentStatus(){

        if(fileCheck()){
            load();
        }
        return mCurrentStatus;
    }

    public void addCurrentStatusToDb(){


        // Null, empty and whitespace-only statuses are skipped; for example "  " trims to "" and
        // nothing is inserted.
        if(mCurrentStatus!= null && !mCurrentStatus.trim().isEmpty())
        {
            // Any exception from the insert is logged and swallowed, so callers get no signal that
            // it failed.
            try {
                mDb.insertStatusToDb(mCurrentStatus);
                Log.d(TAG, "The value successfully added to the db");
            }
            catch (Exception e)
            {
                Log.d(TAG, e.toString());
                Log.d(TAG,"The value mostly already is present in the db");
            }
        }
    }

    /**
     * The status is saved to memory and the file first, so the insert below uses the new value.
     */
    public void addCurrentStatusToDb(String aCurrentStatus){
        setCurrentStatus(aCurrentStatus);
        addCurrentStatusToDb();
    }

    public void deleteAllStatusesFromDb(){
        mDb.deleteAllStatuses();
    }

    public ArrayList<String> getAllStatusesFromDb(){
        return mDb.getAllStatusesFromDb();
    }

    /**
     * Tests existence only; an empty or damaged file still returns true, and load then logs the
     * read error and keeps the old value.
     */
    public boolean fileCheck() {
        File file = mAppModel.getApplicationContext().getFileStreamPath(STATUS_CONFIG);

        if(file.exists()){
            return true;
        }
        else{
            return false;
        }
    }
    public void load() {
        FileInputStream fileIn = null;
        DataInputStream in = null;
        try {
            fileIn = mAppModel.getApplicationContext().openFileInput(STATUS_CONFIG);
            in = new DataInputStream(fileIn);
            // Reads the single length-prefixed string that save wrote with writeUTF.
            mCurrentStatus = in.readUTF();
            Log.d(TAG,"CurrentStatus:" + mCurrentStatus);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG,e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void save() {

        // Removing the old file first means a failed write below leaves no status file, so
        // getCurrentStatus falls back to the in-memory value.
        mAppModel.getApplicationContext().getFileStreamPath(STATUS_CONFIG).delete();
        FileOutputStream fileOut = null;
        DataOutputStream out = null;
        try {
            fileOut = mAppModel.getApplicationContext().openFileOutput(STATUS_CONFIG, Context.MODE_PRIVATE);
            out = new DataOutputStream(fileOut);
            // writeUTF stores a two-byte length and then modified UTF-8 bytes; "Hi" becomes 4
            // bytes: 0x00 0x02 'H' 'i'.
            out.writeUTF(mCurrentStatus);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG,e.toString());
                }
            }
        }
    }

    /**
     * Logs the stored status, which costs a file read on the caller's thread, but sends
     * aStatusMessage, which can differ from it.
     */
    public void setStatus(boolean aAvailable, String aStatusMessage) {
        Log.d(TAG, "setStatus: " + getCurrentStatus() );
        this.mAppModel.getXmppModel().setStatus(aAvailable, aStatusMessage);
    }

    // Sends the current status message on a background thread.
    public void setStatus(final boolean aAvailable) {
        // The file read in getCurrentStatus and the XMPP call both run off the caller's thread.
        // Nothing is sent while getActivity() is null. A close() meanwhile ends in the catch.
        new Thread(){
            public void run(){
                try {
                    Log.d(TAG, "setStatusUsingService: " + getCurrentStatus() );
                    if(mAppModel.getActivity() != null) {
                        setStatus(aAvailable, getCurrentStatus());
                    }
                }
                catch (Exception re){
                    Log.e(TAG,"setStatusUsingService() failed!!.. " + re.toString());
                }
            }
        }.start();
    }



}
