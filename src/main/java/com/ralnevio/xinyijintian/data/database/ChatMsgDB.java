/*
 * Stores chat messages in chat_msg, one row per save. It later changes their send status, either
 * for the message with a given key or for every message still marked as sending.
 */
package com.ralnevio.xinyijintian.data.database;

import android.content.ContentValues;
import android.content.Context;

import com.ralnevio.xinyijintian.data.im.ChatMsgEntity;
import com.ralnevio.xinyijintian.enums.IMMsgSendStatus;

public class ChatMsgDB {

	private final Context context;

	private ChatMsgDB(Context context) {
		this.context = context;
	}

	public static ChatMsgDB getInstance(Context context) {
		return new ChatMsgDB(context);
	}

	/**
	 * Copies every field of the message into a new row and returns its row id, or -1 if the insert
	 * fails. Saving the same message twice gives two rows.
	 */
	public long save(ChatMsgEntity msg) {
		ContentValues values = new ContentValues();
		values.put("user_id", msg.getUserId());
		values.put("msg_key", msg.getMsgKey());
		values.put("content", msg.getContent());
		values.put("content_type", msg.getContentType());
		values.put("sender_id", msg.getSenderId());
		values.put("sender_name", msg.getSenderName());
		values.put("sender_icon", msg.getSenderIcon());
		values.put("sender_type", msg.getSenderType());
		values.put("recver_id", msg.getRecverId());
		values.put("recver_name", msg.getRecverName());
		values.put("recver_icon", msg.getRecverIcon());
		values.put("recver_type", msg.getRecverType());
		values.put("time", msg.getTime());
		values.put("msg_flag", msg.getMsgFlag());
		values.put("send_status", msg.getMsgSendStatus());
		values.put("url", msg.getUrl());
		values.put("mapping", msg.getMapping());
		values.put("picture", msg.getPicture());
		return DBHelper.open(context).insert("chat_msg", null, values);
	}

	public int updateSendStatusByMsgKey(String msgKey, IMMsgSendStatus status) {
		// Changes every row with this msg_key, so a key saved twice changes both rows.
		return updateSendStatus(status, "msg_key=?", msgKey);
	}

	/**
	 * Messages still sending when the connection broke have failed.
	 */
	public int updateSendStatusToFailure() {
		// Matches the stored integer of SENDING, passed as a string argument; every such row
		// becomes SENDFAILURE.
		return updateSendStatus(IMMsgSendStatus.SENDFAILURE, "send_status=?",
				String.valueOf(IMMsgSendStatus.SENDING.getValue()));
	}

	/**
	 * Shared by both updates. It sets only send_status on the rows matching where with its one
	 * argument and returns how many rows changed.
	 */
	private int updateSendStatus(IMMsgSendStatus status, String where, String arg) {
		ContentValues values = new ContentValues();
		values.put("send_status", status.getValue());
		return DBHelper.open(context).update("chat_msg", values, where, new String[] { arg });
	}
}
