/*
 * Wraps the message-summary table and holds one selected summary that callers set and read. Reads
 * and writes go straight to a PTMessageSummaryDb built on the application model's database helper.
 */
package com.lanvanix.sdk.model;

import com.lanvanix.sdk.PTMessage;
import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.internal.PTMessageSummary;
import com.lanvanix.sdk.model.db.PTMessageSummaryDb;

import java.util.ArrayList;

public class MessageSummaryModel
{
    
    private final String TAG = this.getClass().getSimpleName();
    
    private PTMessageSummary mMessageSummary;

    private ApplicationModel mAppModel;

    private PTMessageSummaryDb mDb;

    public MessageSummaryModel(ApplicationModel aAppModel)
    {
        mAppModel = aAppModel;
        mDb = new PTMessageSummaryDb(aAppModel.getDbHelper());
    }
    
    public void close()
    {
        // Once close runs, every method except the selected-message getter and setter dereferences
        // a null mDb.
        mDb = null;
    }
    
    public ArrayList<PTMessageSummary> getMessages()
    {
        return mDb.getMessageSummarys();
    }

    public void addMessage(PTMessage aMessage)
    {
        mDb.insertOrUpdate(aMessage);
    }

    public void deleteMessage(String tegoId)
    {
        mDb.delete(tegoId);
    }    
    
    public PTMessageSummary getSelectedMessage()
    {
        return mMessageSummary;
    }

    public void setSelectedMessage(PTMessageSummary aMessage)
    {
        mMessageSummary = aMessage;
    }

    /**
     * Update failures are logged and swallowed here, while addMessage and deleteMessage let their
     * exceptions through.
     */
    public void updateReadTime(String aTegoId)
    {
        try
        {
            mDb.update(aTegoId);
        }
        catch (Exception aException)
        {
            Log.e(TAG, "Exception in updating message db", aException);
        }
    }
    
    /**
     * Falls back to the id itself when the table has no name for it; for example, an unknown id
     * "abc" returns "abc".
     */
    public String getContactName(String tegoId)
    {
        String name = mDb.getContactName(tegoId);
        if (name == null)
            name = tegoId;
        return name;
    }
}
