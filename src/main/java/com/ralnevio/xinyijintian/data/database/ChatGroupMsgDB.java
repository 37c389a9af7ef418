/*
 * Keeps chat_group_msg current. Each saved message updates its conversation's row in place, or
 * creates the row, inside one transaction, so the row and its unread count change together.
 */
package com.ralnevio.xinyijintian.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralnevio.xinyijintian.data.im.ChatGroupMsgEntity;

public class ChatGroupMsgDB {

	private final Context context;

	private ChatGroupMsgDB(Context context) {
		this.context = context;
	}

	/**
	 * Each call returns a new object; the database itself is shared through DBHelper.
	 */
	public static ChatGroupMsgDB getInstance(Context context) {
		return new ChatGroupMsgDB(context);
	}

	/**
	 * Keeps one row per conversation with its last message; a new message raises the unread count,
	 * except a winning message, whose dialog has shown it.
	 */
	public void saveOrUpdate(ChatGroupMsgEntity entity, boolean containsWinning) {
		SQLiteDatabase db = DBHelper.open(context);
		// A conversation is identified by the user and the peer, in the order of the placeholders
		// below.
		String[] conversation = { entity.getUserId(), entity.getPeerId() };
		ContentValues values = new ContentValues();
		values.put("peer_name", entity.getPeerName());
		values.put("peer_icon", entity.getPeerIcon());
		values.put("content", entity.getContent());
		values.put("time", entity.getTime());
		values.put("send_status", entity.getMsgSendStatus());
		// A winning message adds 0 to the unread count; any other message adds 1.
		int unread = containsWinning ? 0 : 1;
		db.beginTransaction();
		try {
			// update returns the number of rows changed. A result of 0 means the conversation has
			// no row yet, so one is inserted with its key columns and a starting count of 1, or 0
			// for a winning message.
			if (db.update("chat_group_msg", values, "user_id=? AND peer_id=?", conversation) == 0) {
				values.put("user_id", entity.getUserId());
				values.put("peer_id", entity.getPeerId());
				values.put("unread_count", unread);
				db.insert("chat_group_msg", null, values);
			} else {
				// The count is raised in SQL so it adds to the stored value: a count of 3 becomes
				// 4.
				db.execSQL("UPDATE chat_group_msg SET unread_count = unread_count + ?"
						+ " WHERE user_id=? AND peer_id=?", new Object[] { unread, conversation[0], conversation[1] });
			}
			// Without this mark, endTransaction rolls back both the update and the count.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
