/*
 * Opens the app's SQLite database through a single helper kept for the application context. The
 * first open creates the four tables from SCHEMA, and each DB class calls open before every
 * statement.
 */
package com.ralnevio.xinyijintian.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database and its schema.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Run in order by onCreate only when the database file is new. The version stays fixed at 1
	 * and onUpgrade changes nothing, so a change here reaches only newly created databases.
	 */
	private static final String[] SCHEMA = {
		"CREATE TABLE chat_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, msg_key TEXT,"
				+ " content TEXT, content_type INTEGER, sender_id TEXT, sender_name TEXT, sender_icon TEXT,"
				+ " sender_type INTEGER, recver_id TEXT, recver_name TEXT, recver_icon TEXT, recver_type INTEGER,"
				+ " time INTEGER, msg_flag INTEGER, send_status INTEGER, url TEXT, mapping TEXT, picture TEXT)",
		"CREATE TABLE chat_group_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, peer_id TEXT,"
				+ " peer_name TEXT, peer_icon TEXT, content TEXT, time INTEGER, send_status INTEGER,"
				+ " unread_count INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE task_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, task_id TEXT, task_sub_id TEXT,"
				+ " user_id TEXT, task_type TEXT, task_info TEXT, task_status INTEGER)",
		"CREATE TABLE img_upload (_id INTEGER PRIMARY KEY AUTOINCREMENT, recorde_id TEXT, recorde_type TEXT,"
				+ " local_pic TEXT, server_pic_url TEXT, server_thumb_pic_url TEXT, upload_status INTEGER)"
	};

	private static DBHelper helper;
	private final Context context;

	private DBHelper(Context context) {
		// Sets the file name and schema version 1; SQLiteOpenHelper calls onCreate when the file
		// does not exist yet.
		super(context, "xinyijintian.db", null, 1);
		this.context = context;
	}

	/**
	 * The database of the running application.
	 */
	public static synchronized SQLiteDatabase open(Context context) {
		// Keeping the application context means an activity passed in is not held by the helper.
		Context application = context.getApplicationContext();
		// A new helper is made only when none exists or the application context differs.
		if (helper == null || helper.context != application) {
			helper = new DBHelper(application);
		}
		// Opens the database on first use and returns the open database after that.
		return helper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
