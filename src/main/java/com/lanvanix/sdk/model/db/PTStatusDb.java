/*
 * Stores a flat list of status strings in the PTStatus table through the shared DbHelper, with
 * methods to add one, read all and delete all.
 */
package com.lanvanix.sdk.model.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanvanix.sdk.internal.Log;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class PTStatusDb {
    public final String TAG = this.getClass().getSimpleName();



	//Holds database reference
	private DbHelper mDBHelper;

	//Create object with the shared database helper
	public PTStatusDb(DbHelper helper){
		this.mDBHelper = helper;
	}


	public void deleteAllStatuses() {
		try {
			// A null where clause removes every row; failures are logged, not thrown.
			mDBHelper.delete("PTStatus", null, null);
			Log.d(TAG, "Status Db  Delete all statuses");
		} catch(Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
			Log.d(TAG, "The Delete of all statuses has failed");
		}
	}

	/**
	 * On any error the list built so far, possibly empty, is returned instead of an exception.
	 */
	public ArrayList<String> getAllStatusesFromDb() {

		ArrayList<String> values = new ArrayList<String>();

		try {
			Cursor cursor = mDBHelper.rawQuery("select status_value " +
					" from PTStatus", null);

			if (cursor.moveToFirst()) {
				do {

                    String singleStatus;

                    singleStatus = cursor.getString(cursor.getColumnIndex("status_value"));

                    values.add(singleStatus);

				} while (cursor.moveToNext());
			}

			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		} catch(Exception e){
			Log.e(TAG, "Reading statuses failed: " + e.toString());
		}

		return values;
	}

	public void insertStatusToDb( String StatusValue) {

		ContentValues values = new ContentValues();
		values.put("status_value", StatusValue);

		long aId = mDBHelper.insert("PTStatus", null, values);

		// A negative row id is taken as a failed insert and only logged; the caller gets no
		// signal.
		if(aId < 0) {
			Log.e(TAG, "Insert failed.. Status value is already present or coloumn name is wrong");
        }
    }
}
