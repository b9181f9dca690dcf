/*
 * Writes attachment rows (multimedia id, mime type, thumbnail URL) to the PTMessageMultiMedia
 * table through DbHelper, and PTMessageDb reads them back by joining on multimedia_id. Both write
 * methods return -1 for a null attachment or when the helper throws, logging the exception instead
 * of rethrowing it.
 */
package com.lanvanix.sdk.model.db;

import android.content.ContentValues;

import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.internal.PTMessageMultimedia;

public class PTMessageMultimediaDb {

	private final String TAG = getClass().getSimpleName();
	
	private DbHelper mDBHelper;

	public static final String TABLE_NAME							= "PTMessageMultiMedia";
	public static final String MESSAGE_COL_MULTIMEDIA_ID 			= "multimedia_id";
	public static final String MESSAGE_COL_MIME_TYPE 				= "mime_type";
	public static final String MESSAGE_COL_THUMBNAIL_URL			= "thumbnail_url";
	
	public PTMessageMultimediaDb(DbHelper aDbHelper) {
		mDBHelper = aDbHelper;
	}

	public void close() {
	}
	
	/**
	 * Returns the helper's insert result, or -1 when the attachment is null or the insert throws.
	 */
	public long insert(PTMessageMultimedia aMessageMultimedia) {
		long result = -1;
		if (aMessageMultimedia != null) {
			ContentValues values = new ContentValues();
			values.put(MESSAGE_COL_MULTIMEDIA_ID, aMessageMultimedia.getMultimediaId());
			values.put(MESSAGE_COL_MIME_TYPE, aMessageMultimedia.getMimeType());
			values.put(MESSAGE_COL_THUMBNAIL_URL, aMessageMultimedia.getThumbUrl());
			try {
				result = mDBHelper.insert(TABLE_NAME, null, values);
			} catch (Exception e) {
				Log.e(TAG, "insert to PTMessageMultiMedia Db failed !! ", e);
			}
		}
		return result;
	}
	
	/**
	 * Matches the row by oldMultimediaId and can overwrite the multimedia_id itself, so the caller
	 * must also repoint the message row as updateMultimediaInfo does. Returns the helper's update
	 * result, or -1 when the attachment is null or the update throws.
	 */
	public long update(PTMessageMultimedia aMessageMultimedia, String oldMultimediaId) {
		long result = -1;
		if (aMessageMultimedia != null) {
			ContentValues values = new ContentValues();
			values.put(MESSAGE_COL_MULTIMEDIA_ID, aMessageMultimedia.getMultimediaId());
			values.put(MESSAGE_COL_MIME_TYPE, aMessageMultimedia.getMimeType());
			values.put(MESSAGE_COL_THUMBNAIL_URL, aMessageMultimedia.getThumbUrl());
			String whereClause = MESSAGE_COL_MULTIMEDIA_ID + "=?";
			String[] whereArgs = { oldMultimediaId };
			try {
				result = mDBHelper.update(TABLE_NAME, values, whereClause, whereArgs);
			} catch (Exception e) {
				Log.e(TAG, "update to PTMessageMultiMedia Db failed !! ", e);
			}
		}
		return result;
	}

}
