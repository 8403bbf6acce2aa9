/*
 * Keeps chat messages per workgroup in one SQLite table behind a single app-wide helper. Text and
 * voice messages share one insert, which stamps the current time and derives sendstatus from
 * direction; for a voice message, body holds the path and voicelength its length. Status changes
 * are matched by msgpacketid, while reads and deletes go by workgroup.
 */
package com.zaltetro.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat messages of each workgroup. direction 0 is a received message, 1 a sent one; a sent
 * message has sendstatus 1 until the workgroup acknowledges it, then 2.
 */
public class KFMessageHelper extends SQLiteOpenHelper {
	private static KFMessageHelper instance;

	private KFMessageHelper(Context context) {
		super(context, "zaltetro_messages.db", null, 1);
	}

	/**
	 * synchronized so that concurrent first calls still make one helper; it keeps the application
	 * context rather than the caller's.
	 */
	public static synchronized KFMessageHelper getMessageHelper(Context context) {
		if (instance == null) {
			instance = new KFMessageHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, workgroup TEXT, body TEXT,"
				+ " voicelength TEXT, direction INTEGER, sendstatus INTEGER, msgpacketid TEXT, timestamp INTEGER)");
	}

	/**
	 * The schema exists only at version 1, so there is nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long addMessage(String workgroup, String body, int direction) {
		return addMessage(workgroup, body, direction, null);
	}

	public long addMessage(String workgroup, String body, int direction, String msgpacketid) {
		return insert(workgroup, body, null, direction, msgpacketid);
	}

	/**
	 * The path goes into body, and msgpacketid stays null for voice messages.
	 */
	public long addVoiceMessage(String workgroup, String path, String voicelength, int direction) {
		return insert(workgroup, path, voicelength, direction, null);
	}

	private long insert(String workgroup, String body, String voicelength, int direction, String msgpacketid) {
		ContentValues values = new ContentValues();
		values.put("workgroup", workgroup);
		values.put("body", body);
		values.put("voicelength", voicelength);
		values.put("direction", direction);
		// A sent message (direction 1) starts at 1, waiting for acknowledgement; received messages
		// get 0.
		values.put("sendstatus", direction == 1 ? 1 : 0);
		values.put("msgpacketid", msgpacketid);
		values.put("timestamp", System.currentTimeMillis());
		// Returns the new row id, or -1 when SQLite's insert fails.
		return getWritableDatabase().insert("messages", null, values);
	}

	public void updateMessageSendstatus(String msgpacketid, int sendstatus) {
		ContentValues values = new ContentValues();
		values.put("sendstatus", sendstatus);
		// Every row carrying that packet id gets the new status.
		getWritableDatabase().update("messages", values, "msgpacketid = ?", new String[] { msgpacketid });
	}

	public void deleteMessages(String workgroup) {
		getWritableDatabase().delete("messages", "workgroup = ?", new String[] { workgroup });
	}

	/**
	 * The workgroup's messages, oldest first: body, direction, sendstatus, msgpacketid.
	 */
	public Cursor getMessages(String workgroup) {
		// _id rises with every insert, so the rows come in insertion order; the caller owns the
		// returned cursor and must close it.
		return getReadableDatabase().query("messages", new String[] { "body", "direction", "sendstatus", "msgpacketid" },
				"workgroup = ?", new String[] { workgroup }, null, null, "_id");
	}
}
