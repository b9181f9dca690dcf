/*
 * Stores chat messages in the PTMessage table and chat-room membership in the PTParticipant table
 * through one shared DbHelper, and hands multimedia attachments to a PTMessageMultimediaDb built
 * on the same helper. insert works as an upsert keyed by message_id, packs three message options
 * into a flags bitmask, and adds the attachment row only when a new message row is created. Five
 * read methods select the same fourteen columns from PTMessage left-joined to the multimedia table
 * on multimedia_id, and getPTMessageFromCursor rebuilds each row by column position. The
 * participant methods touch only the participant table.
 */
package com.lanvanix.sdk.model.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanvanix.sdk.PTMessage;
import com.lanvanix.sdk.internal.Constants;
import com.lanvanix.sdk.internal.Log;
import com.lanvanix.sdk.internal.PTMessageMultimedia;
import com.lanvanix.sdk.internal.PTParticipant;

import java.util.ArrayList;
import java.util.List;

public class PTMessageDb {

	private final String TAG = getClass().getSimpleName();
	
	private DbHelper mDBHelper;
	private PTMessageMultimediaDb mMessageMultimediaDb;
		
	public static final String TABLE_NAME = "PTMessage";
	/**
	 * Bits of the flags column, set in insert and decoded in getPTMessageFromCursor; for example a
	 * message that can be forwarded and has a delete-after value is stored as 0x01 | 0x04 = 5.
	 */
	public static final int FLAG_CAN_FORWARD = 0x01;
	public static final int FLAG_CAN_DOWNLOAD = 0x02;
	public static final int FLAG_DELETE_AFTER = 0x04;
	
	/**
	 * Column names of the PTMessage table; the SELECT builders below list them in a fixed order
	 * that the cursor indexes in getPTMessageFromCursor rely on.
	 */
	private String MESSAGE_COL_MESSAGE_ID = "message_id";
	private String MESSAGE_COL_IDENTIFIER = "identifier";
	private String MESSAGE_COL_MERCHANT_ID = "merchant_id";
	private String MESSAGE_COL_SENDER = "sender";
	private String MESSAGE_COL_RECEIVER = "receiver";
	private String MESSAGE_COL_SENT_ON = "sent_on";
	private String MESSAGE_COL_RECEIVED_ON = "received_on";
	private String MESSAGE_COL_MESSAGE = "message";
	private String MESSAGE_COL_MUC = "muc";
	private String MESSAGE_COL_MULTIMEDIA_ID = "multimedia_id";
	private String MESSAGE_COL_CHAT_EVENT = "chat_event";
	private String MESSAGE_COL_FLAGS = "flags";
	private String MESSAGE_COL_STATE = "state";
	
	private String TABLE_MUC = "PTMUC";
	private String MUC_NAME = "name";
	private String MUC_OWNER = "owner";
	private String MUC_SUBJECT = "subject";
	
	private String TABLE_PARTICIPANT = "PTParticipant";
	private String PARTICIPANT_GROUP = "group_name";
	private String PARTICIPANT_USER = "user";
	
	/**
	 * The multimedia helper gets the same DbHelper, so message and attachment writes go to the
	 * same database.
	 */
	public PTMessageDb(DbHelper dbHelper) {
		this.mDBHelper = dbHelper;
		this.mMessageMultimediaDb = new PTMessageMultimediaDb(dbHelper);
	}

	/**
	 * Holds nothing of its own to release and leaves the shared DbHelper open.
	 */
	public void close() {
	}

	/**
	 * Builds the full set of column values first, then either updates the existing row with that
	 * message_id or inserts a new one. The returned row id stays -1 when an existing row was
	 * updated, when the insert reports -1, and when any exception is caught and logged.
	 */
	public long insert(PTMessage aMessage) {
		long rowId = -1;
		ContentValues values = new ContentValues();
		values.put(MESSAGE_COL_MESSAGE_ID, aMessage.getMessageId());
		values.put(MESSAGE_COL_IDENTIFIER, aMessage.getIdentifier());
		values.put(MESSAGE_COL_SENDER, aMessage.getSender());
		values.put(MESSAGE_COL_RECEIVER, aMessage.getReceiver());
		values.put(MESSAGE_COL_SENT_ON, aMessage.getSentOn());
		values.put(MESSAGE_COL_RECEIVED_ON, aMessage.getReceivedOn());
		values.put(MESSAGE_COL_MESSAGE, aMessage.getMessage());
		values.put(MESSAGE_COL_MUC, aMessage.getMuc());
		values.put(MESSAGE_COL_CHAT_EVENT, aMessage.getChatEvent());
		values.put(MESSAGE_COL_MERCHANT_ID, aMessage.getMerchantId());
		
		int flags = 0;
		if (aMessage.isCanForward()) {
			flags |= FLAG_CAN_FORWARD;
		}
		if (aMessage.isCanDownload()) {
			flags |= FLAG_CAN_DOWNLOAD;
		}
		
		// A deleteAfter of 0 or more sets the bit, but the duration itself is not stored; on read
		// the bit is turned back into Constants.DELETE_AFTER_DURATION.
		if (aMessage.getDeleteAfter() > -1) {
			flags |= FLAG_DELETE_AFTER;
		}
		values.put(MESSAGE_COL_FLAGS, flags);
		values.put(MESSAGE_COL_STATE, aMessage.getState().getStateValue());
		
		// The multimedia_id column is written only when an attachment with a non-null id exists;
		// otherwise it is left out of the values.
		if (aMessage.getPTMessageMultimedia() != null && aMessage.getPTMessageMultimedia().getMultimediaId() != null) {
			values.put(MESSAGE_COL_MULTIMEDIA_ID, aMessage.getPTMessageMultimedia().getMultimediaId());
		}

		try {
			
			// A full joined read, used here only to check whether a row with this message_id
			// already exists.
			PTMessage ptMessage = getMessage(aMessage.getMessageId());
			if(ptMessage != null) {
				//update message
				String whereClause = MESSAGE_COL_MESSAGE_ID + "=?";
				String[] whereArgs = {aMessage.getMessageId()};
				this.mDBHelper.update(TABLE_NAME, values, whereClause, whereArgs);
			}
			else {
				rowId = this.mDBHelper.insert(TABLE_NAME, null, values);
				// The attachment row is added only after the message row succeeds; an attachment
				// failure is only logged and does not change the returned row id.
				if (rowId != -1) {
					if (aMessage.getPTMessageMultimedia() != null && aMessage.getPTMessageMultimedia().getMultimediaId() != null) {
						long result = this.mMessageMultimediaDb.insert(aMessage.getPTMessageMultimedia());
						if (result == -1) {
							Log.e(TAG, "Not able to add to the message multimedia table");
						} else {
							Log.d(TAG, "Successfully added to the message multimedia table");
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "insert to Db failed !! ", e);
		}
		return rowId;
	}
	
	/**
	 * Rewrites the attachment row found under oldMultimediaId, then points the message's
	 * multimedia_id column at the new id so the join in the read methods still matches. The
	 * attachment update returns -1 for a null attachment or a caught exception, and then the
	 * message row is left untouched; a result of 0 rows still passes the check.
	 */
	public void updateMultimediaInfo(PTMessage message, String oldMultimediaId) {
		long result = mMessageMultimediaDb.update(message.getPTMessageMultimedia(), oldMultimediaId);
		if (result > -1) {
			ContentValues values = new ContentValues();
			values.put(MESSAGE_COL_MULTIMEDIA_ID, message.getPTMessageMultimedia().getMultimediaId());
			String whereClause = MESSAGE_COL_MESSAGE_ID + "=?";
			String[] whereArgs = { message.getMessageId() };
			int rowId = this.mDBHelper.update(TABLE_NAME, values, whereClause, whereArgs);
			Log.d(TAG, "Updated row id: " + rowId);
		}
	}

	/**
	 * Writes only the state and sent_on columns for the row with this message_id; every other
	 * column keeps its stored value.
	 */
	public void updateMessageStatus(PTMessage message) {
		ContentValues values = new ContentValues();
		values.put(MESSAGE_COL_STATE, message.getState().getStateValue());
		values.put(MESSAGE_COL_SENT_ON, message.getSentOn());

		String whereClause = MESSAGE_COL_MESSAGE_ID + "=?";
		String[] whereArgs = { message.getMessageId() };
		this.mDBHelper.update(TABLE_NAME, values, whereClause, whereArgs);
	}

	// query messages with an identifier
	public ArrayList<PTMessage> getMessages(String aIdentifier) {
		ArrayList<PTMessage> result = new ArrayList<PTMessage>();
		if (aIdentifier != null) {
			StringBuilder msgSQL = new StringBuilder();
			msgSQL.append("SELECT ");
			msgSQL.append(MESSAGE_COL_MESSAGE_ID).append(",");
			msgSQL.append(MESSAGE_COL_IDENTIFIER).append(",");
			msgSQL.append(MESSAGE_COL_SENDER).append(",");
			msgSQL.append(MESSAGE_COL_RECEIVER).append(",");
			msgSQL.append(MESSAGE_COL_SENT_ON).append(",");
			msgSQL.append(MESSAGE_COL_RECEIVED_ON).append(",");
			msgSQL.append(MESSAGE_COL_MESSAGE).append(",");
			msgSQL.append(MESSAGE_COL_MUC).append(",");
			msgSQL.append(MESSAGE_COL_CHAT_EVENT).append(",");
			msgSQL.append(MESSAGE_COL_FLAGS).append(",");
			msgSQL.append(MESSAGE_COL_STATE).append(",");
			// Written with the a. prefix because both tables have a multimedia_id column;
			// mime_type and thumbnail_url exist only in the multimedia table.
			msgSQL.append("a.multimedia_id,mime_type,thumbnail_url");
			msgSQL.append(" FROM ");
			msgSQL.append(TABLE_NAME).append(" a LEFT OUTER JOIN ");
			msgSQL.append(PTMessageMultimediaDb.TABLE_NAME).append(" b ON a.multimedia_id=b.multimedia_id ");
			msgSQL.append("WHERE ");
			msgSQL.append("a.").append(MESSAGE_COL_IDENTIFIER).append("=?");
			msgSQL.append(" order by ").append(MESSAGE_COL_SENT_ON);

			Cursor cursor = this.mDBHelper.rawQuery(
					msgSQL.toString(), new String[] { aIdentifier });
			if (cursor.moveToFirst()) {
				do {
					PTMessage message = getPTMessageFromCursor(cursor);
					result.add(message);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Same joined query as getMessages but filtered on merchant_id, oldest first, returning an
	 * empty list for a null merchantId.
	 */
	public List<PTMessage> getMerchantMessages(String merchantId) {
		ArrayList<PTMessage> result = new ArrayList<PTMessage>();
		if (merchantId != null) {
			StringBuilder msgSQL = new StringBuilder();
			msgSQL.append("SELECT ");
			msgSQL.append(MESSAGE_COL_MESSAGE_ID).append(",");
			msgSQL.append(MESSAGE_COL_IDENTIFIER).append(",");
			msgSQL.append(MESSAGE_COL_SENDER).append(",");
			msgSQL.append(MESSAGE_COL_RECEIVER).append(",");
			msgSQL.append(MESSAGE_COL_SENT_ON).append(",");
			msgSQL.append(MESSAGE_COL_RECEIVED_ON).append(",");
			msgSQL.append(MESSAGE_COL_MESSAGE).append(",");
			msgSQL.append(MESSAGE_COL_MUC).append(",");
			msgSQL.append(MESSAGE_COL_CHAT_EVENT).append(",");
			msgSQL.append(MESSAGE_COL_FLAGS).append(",");
			msgSQL.append(MESSAGE_COL_STATE).append(",");
			msgSQL.append("a.multimedia_id,mime_type,thumbnail_url");
			msgSQL.append(" FROM ");
			msgSQL.append(TABLE_NAME).append(" a LEFT OUTER JOIN ");
			msgSQL.append(PTMessageMultimediaDb.TABLE_NAME).append(" b ON a.multimedia_id=b.multimedia_id ");
			msgSQL.append("WHERE ");
			msgSQL.append("a.").append(MESSAGE_COL_MERCHANT_ID).append("=?");
			msgSQL.append(" order by ").append(MESSAGE_COL_SENT_ON);

			Cursor cursor = this.mDBHelper.rawQuery(
					msgSQL.toString(), new String[] { merchantId });
			if (cursor.moveToFirst()) {
				do {
					PTMessage message = getPTMessageFromCursor(cursor);
					result.add(message);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Paged variant ordered newest first: with limit 20 and offset 40 it returns the 41st to 60th
	 * most recent messages for the merchant. limit and offset are appended into the SQL text as
	 * integers, while merchantId is bound as a parameter.
	 */
	public List<PTMessage> getMerchantMessages(String merchantId, int offset, int limit) {
		ArrayList<PTMessage> result = new ArrayList<PTMessage>();
		if (merchantId != null) {
			StringBuilder msgSQL = new StringBuilder();
			msgSQL.append("SELECT ");
			msgSQL.append(MESSAGE_COL_MESSAGE_ID).append(",");
			msgSQL.append(MESSAGE_COL_IDENTIFIER).append(",");
			msgSQL.append(MESSAGE_COL_SENDER).append(",");
			msgSQL.append(MESSAGE_COL_RECEIVER).append(",");
			msgSQL.append(MESSAGE_COL_SENT_ON).append(",");
			msgSQL.append(MESSAGE_COL_RECEIVED_ON).append(",");
			msgSQL.append(MESSAGE_COL_MESSAGE).append(",");
			msgSQL.append(MESSAGE_COL_MUC).append(",");
			msgSQL.append(MESSAGE_COL_CHAT_EVENT).append(",");
			msgSQL.append(MESSAGE_COL_FLAGS).append(",");
			msgSQL.append(MESSAGE_COL_STATE).append(",");
			msgSQL.append("a.multimedia_id,mime_type,thumbnail_url");
			msgSQL.append(" FROM ");
			msgSQL.append(TABLE_NAME).append(" a LEFT OUTER JOIN ");
			msgSQL.append(PTMessageMultimediaDb.TABLE_NAME).append(" b ON a.multimedia_id=b.multimedia_id ");
			msgSQL.append("WHERE ");
			msgSQL.append("a.").append(MESSAGE_COL_MERCHANT_ID).append("=?");
			msgSQL.append(" order by ").append(MESSAGE_COL_SENT_ON).append(" DESC")
			.append(" limit ").append(limit).append(" offset ").append(offset);
			Log.d(TAG, "getMessage sql: " + msgSQL.toString());
			Cursor cursor = this.mDBHelper.rawQuery(
					msgSQL.toString(), new String[] { merchantId });
			Log.d(TAG, "Size: " + cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					PTMessage message = getPTMessageFromCursor(cursor);
					result.add(message);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Returns the largest sent_on for the merchant by sorting descending and taking one row, or 0
	 * when the merchant has no stored messages.
	 */
	public long getLastSyncedTimestampForMerchant(String merchantId) {
		long time = 0;
		StringBuilder msgSQL = new StringBuilder();
		msgSQL.append("SELECT ").append(MESSAGE_COL_SENT_ON);
		msgSQL.append(" FROM ").append(TABLE_NAME);
		msgSQL.append(" WHERE ").append(MESSAGE_COL_MERCHANT_ID).append("=?");
		msgSQL.append(" order by ").append(MESSAGE_COL_SENT_ON).append(" DESC");
		msgSQL.append(" LIMIT 1");
		Cursor cursor = this.mDBHelper.rawQuery(msgSQL.toString(), new String[] {merchantId});
		if (cursor != null && cursor.moveToFirst()) {
			time = cursor.getLong(0);
			Log.d(TAG, "rows: " + cursor.getCount() + ", timestamp: " + time);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return time;
	}

	/**
	 * Returns the single joined row for this message_id, or null when none matches; if several
	 * rows matched, only the first is used.
	 */
	public PTMessage getMessage(String aMessageId) {
		PTMessage result = null;
		StringBuilder msgSQL = new StringBuilder();
		msgSQL.append("SELECT ");
		msgSQL.append(MESSAGE_COL_MESSAGE_ID).append(",");
		msgSQL.append(MESSAGE_COL_IDENTIFIER).append(",");
		msgSQL.append(MESSAGE_COL_SENDER).append(",");
		msgSQL.append(MESSAGE_COL_RECEIVER).append(",");
		msgSQL.append(MESSAGE_COL_SENT_ON).append(",");
		msgSQL.append(MESSAGE_COL_RECEIVED_ON).append(",");
		msgSQL.append(MESSAGE_COL_MESSAGE).append(",");
		msgSQL.append(MESSAGE_COL_MUC).append(",");
		msgSQL.append(MESSAGE_COL_CHAT_EVENT).append(",");
		msgSQL.append(MESSAGE_COL_FLAGS).append(",");
		msgSQL.append(MESSAGE_COL_STATE).append(",");
		msgSQL.append("a.multimedia_id,mime_type,thumbnail_url");
		msgSQL.append(" FROM ");
		msgSQL.append(TABLE_NAME).append(" a LEFT OUTER JOIN ");
		msgSQL.append(PTMessageMultimediaDb.TABLE_NAME).append(" b ON a.multimedia_id=b.multimedia_id ");
		msgSQL.append("WHERE ");
		msgSQL.append("a.").append(MESSAGE_COL_MESSAGE_ID).append("=?");

		Cursor cursor = this.mDBHelper.rawQuery(msgSQL.toString(),
				new String[] { aMessageId });
		if (cursor.moveToFirst()) {
			result = getPTMessageFromCursor(cursor);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return result;
	}

	// query messages with a state
	public ArrayList<PTMessage> getMessagesWithState(PTMessage.State aMessageState) {
		ArrayList<PTMessage> result = new ArrayList<PTMessage>();
		if (aMessageState != null) {
			StringBuilder msgSQL = new StringBuilder();
			msgSQL.append("SELECT ");
			msgSQL.append(MESSAGE_COL_MESSAGE_ID).append(",");
			msgSQL.append(MESSAGE_COL_IDENTIFIER).append(",");
			msgSQL.append(MESSAGE_COL_SENDER).append(",");
			msgSQL.append(MESSAGE_COL_RECEIVER).append(",");
			msgSQL.append(MESSAGE_COL_SENT_ON).append(",");
			msgSQL.append(MESSAGE_COL_RECEIVED_ON).append(",");
			msgSQL.append(MESSAGE_COL_MESSAGE).append(",");
			msgSQL.append(MESSAGE_COL_MUC).append(",");
			msgSQL.append(MESSAGE_COL_CHAT_EVENT).append(",");
			msgSQL.append(MESSAGE_COL_FLAGS).append(",");
			msgSQL.append(MESSAGE_COL_STATE).append(",");
			msgSQL.append("a.multimedia_id,mime_type,thumbnail_url");
			msgSQL.append(" FROM ");
			msgSQL.append(TABLE_NAME).append(" a LEFT OUTER JOIN ");
			msgSQL.append(PTMessageMultimediaDb.TABLE_NAME).append(" b ON a.multimedia_id=b.multimedia_id ");
			msgSQL.append("WHERE ");
			msgSQL.append("a.").append(MESSAGE_COL_STATE).append("=?");
			Cursor cursor = this.mDBHelper.rawQuery(
					msgSQL.toString(), new String[] { String.valueOf(aMessageState.getStateValue()) });
			if (cursor.moveToFirst()) {
				do {
					PTMessage message = getPTMessageFromCursor(cursor);
					result.add(message);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Reads columns by position, so it works only with the fourteen-column SELECT built by the
	 * query methods above; adding or reordering a column there means changing these indexes.
	 */
	private PTMessage getPTMessageFromCursor(Cursor cursor) {
		PTMessage message = new PTMessage();
		message.setMessageId(cursor.getString(0));
		message.setIdentifier(cursor.getString(1));
		message.setSender(cursor.getString(2));
		message.setReceiver(cursor.getString(3));
		message.setSentOn(cursor.getLong(4));
		message.setReceivedOn(cursor.getLong(5));
		message.setMessage(cursor.getString(6));
		message.setMuc(cursor.getString(7));
		message.setChatEvent(cursor.getInt(8));
		// Each bit is tested on its own, for example flags 5 gives canForward true, canDownload
		// false and the delete-after duration set.
		int flags = cursor.getInt(9);
		if ((flags & FLAG_CAN_FORWARD) > 0) {
			message.setCanForward(true);
		} else {
			message.setCanForward(false);
		}
		if ((flags & FLAG_CAN_DOWNLOAD) > 0) {
			message.setCanDownload(true);
		} else {
			message.setCanDownload(false);
		}
		if ((flags & FLAG_DELETE_AFTER) > 0) {
			// When the bit is clear, deleteAfter is not set here and keeps whatever value a new
			// PTMessage starts with.
			message.setDeleteAfter(Constants.DELETE_AFTER_DURATION);
		}
		message.setState(PTMessage.State.getState(cursor.getInt(10)));
		//multimedia
		if (cursor.getString(11) != null) {
			PTMessageMultimedia multimedia = new PTMessageMultimedia();
			multimedia.setMultimediaId(cursor.getString(11));
			multimedia.setMimeType(cursor.getString(12));
			multimedia.setThumbUrl(cursor.getString(13));
			message.setPTMessageMultimedia(multimedia);
		}
		return message;
	}

	/**
	 * Uses its own eight-column projection without message_id, flags, state or multimedia, so
	 * these rows are decoded inline rather than through getPTMessageFromCursor and come back
	 * without those fields.
	 */
	public ArrayList<PTMessage> getGroupMessages(String aChatRoom) {
		ArrayList<PTMessage> result = new ArrayList<PTMessage>();
		Cursor cursor = this.mDBHelper.query(TABLE_NAME, new String[] {
				MESSAGE_COL_IDENTIFIER, MESSAGE_COL_SENDER,
				MESSAGE_COL_RECEIVER, MESSAGE_COL_SENT_ON,
				MESSAGE_COL_RECEIVED_ON, MESSAGE_COL_MESSAGE, MESSAGE_COL_MUC,
				MESSAGE_COL_CHAT_EVENT }, MESSAGE_COL_MUC + "=?",
				new String[] { aChatRoom }, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				PTMessage message = new PTMessage();
				message.setIdentifier(cursor.getString(0));
				message.setSender(cursor.getString(1));
				message.setReceiver(cursor.getString(2));
				message.setSentOn(cursor.getLong(3));
				message.setReceivedOn(cursor.getLong(4));
				message.setMessage(cursor.getString(5));
				message.setMuc(cursor.getString(6));
				message.setChatEvent(cursor.getInt(7));
				result.add(message);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Each participant row is mapped with group_name as the group id and user as the tego id.
	 */
	public ArrayList<PTParticipant> getParticipants(String aChatRoom) {
		ArrayList<PTParticipant> result = new ArrayList<PTParticipant>();

		Cursor cursor = this.mDBHelper.query(TABLE_PARTICIPANT, new String[] {
				PARTICIPANT_GROUP, PARTICIPANT_USER }, PARTICIPANT_GROUP + "=?",
				new String[] { aChatRoom }, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				PTParticipant participant = new PTParticipant();
				participant.setGroupId(cursor.getString(0));
				participant.setTegoId(cursor.getString(1));
				result.add(participant);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return result;
	}

	public int getParticipantsCount(String aChatRoom) {

		int count = 0;

		// count(*) yields one row, so the loop below runs once and leaves that value in count; a
		// room with no participants gives 0.
		Cursor cursor = this.mDBHelper.rawQuery("select count(*) from "
				+ TABLE_PARTICIPANT + " where " + PARTICIPANT_GROUP + "=?",
				new String[] { aChatRoom });

		if (cursor.moveToFirst()) {
			do {
				count = cursor.getInt(0);

			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return count;
	}

	/**
	 * Any exception from the insert is logged and swallowed, so callers get no signal of failure.
	 */
	public void insertParticipant(String aChatRoom, String aUser) {

		ContentValues values = new ContentValues();
		values.put(PARTICIPANT_GROUP, aChatRoom);
		values.put(PARTICIPANT_USER, aUser);

		try {
			this.mDBHelper.insert(TABLE_PARTICIPANT, null, values);
		} catch (Exception e) {
			Log.e(TAG, "insert to Db failed !! ", e);
		}
	}

	/**
	 * Deletes only the PTMessage row; any attachment row with the same multimedia_id stays in the
	 * multimedia table. Returns the count reported by the helper.
	 */
	public int deleteMessage(String messageId) {
		String whereClause = MESSAGE_COL_MESSAGE_ID + "=?";
		String[] whereArgs = { messageId };
		int ret = this.mDBHelper.delete(TABLE_NAME, whereClause, whereArgs);
		Log.d(TAG, "Delete message id  returned " + ret);
		return ret;
	}

	/**
	 * Deletes every message row whose identifier column equals the argument.
	 */
	public void deleteAllMessages(String aTegoId) {

		String whereClause = MESSAGE_COL_IDENTIFIER + "=?";
		String[] whereArgs = { aTegoId };
		int ret = this.mDBHelper.delete(TABLE_NAME, whereClause, whereArgs);
		Log.d(TAG, "Delete Conversation  returned " + ret);

	}

	/**
	 * Removes only the row matching both room and user; exceptions are logged and not rethrown.
	 */
	public void deleteParticipant(String aChatRoom, String aUser) {

		try {
			this.mDBHelper.delete(TABLE_PARTICIPANT, PARTICIPANT_GROUP
					+ "=? AND " + PARTICIPANT_USER + "=?", new String[] {
					aChatRoom, aUser });
		} catch (Exception e) {
			Log.e(TAG, "deleteParticipant failed !! ", e);
		}

	}

	/**
	 * Removes every participant of the room; exceptions are logged and not rethrown.
	 */
	public void deleteAllParticipants(String aChatRoom) {

		try {
			this.mDBHelper.delete(TABLE_PARTICIPANT, PARTICIPANT_GROUP + "=?",
					new String[] { aChatRoom });
		} catch (Exception e) {
			Log.e(TAG, "deleteAllParticipants failed !! ", e);
		}

	}
}
