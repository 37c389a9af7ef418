/*
 * Stores the pictures of pending posts in img_upload. save inserts a row and puts its id on the
 * entity, update rewrites a row by that id, the query lists a task's pictures still to upload, and
 * deleteByTaskId removes all of a task's pictures. values builds the same columns for both insert
 * and update.
 */
package com.ralnevio.xinyijintian.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralnevio.xinyijintian.data.entity.UploadImgEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the posts waiting to be published; a picture belongs to its task by recordeId
 * (the task id) and recordeType (the task type).
 */
public class ImgUploadDB {

	/**
	 * Shared by the query and the delete, so both match a task the same way.
	 */
	private static final String WHERE_TASK = "recorde_id=? AND recorde_type=?";
	private final Context context;

	private ImgUploadDB(Context context) {
		this.context = context;
	}

	public static ImgUploadDB getInstance(Context context) {
		return new ImgUploadDB(context);
	}

	public long save(UploadImgEntity img) {
		// The row id, or -1 if the insert fails, is kept on the entity so a later update can find
		// the row.
		img.setId(DBHelper.open(context).insert("img_upload", null, values(img)));
		return img.getId();
	}

	/**
	 * The task's pictures not yet uploaded (status other than 2), in the order they were saved.
	 */
	public List<UploadImgEntity> queryAllWithLoadFailureByTaskId(String taskId, String tasktype) {
		// Excludes status 2 and sorts by _id. The columns come back in the order listed, and the
		// reads below index them by position.
		Cursor cursor = DBHelper.open(context).query("img_upload",
				new String[] { "_id", "recorde_id", "recorde_type", "local_pic", "server_pic_url",
						"server_thumb_pic_url", "upload_status" },
				WHERE_TASK + " AND upload_status<>?", new String[] { taskId, tasktype, "2" }, null, null, "_id");
		// An empty list, not null, when the task has no pictures left to upload.
		List<UploadImgEntity> imgs = new ArrayList<UploadImgEntity>();
		try {
			while (cursor.moveToNext()) {
				UploadImgEntity img = new UploadImgEntity();
				img.setId(cursor.getLong(0));
				img.setRecordeId(cursor.getString(1));
				img.setRecordeType(cursor.getString(2));
				img.setLocalPic(cursor.getString(3));
				img.setServerPicUrl(cursor.getString(4));
				img.setServerThumbPicUrl(cursor.getString(5));
				img.setUploadStatus(cursor.getInt(6));
				imgs.add(img);
			}
		} finally {
			// Closed even if reading a row throws.
			cursor.close();
		}
		return imgs;
	}

	public int update(UploadImgEntity img) {
		// Needs the id set by save or by the query. With id 0 no row matches, because
		// AUTOINCREMENT ids start at 1, and 0 is returned.
		return DBHelper.open(context).update("img_upload", values(img), "_id=?",
				new String[] { String.valueOf(img.getId()) });
	}

	public int deleteByTaskId(String taskId, String tasktype) {
		return DBHelper.open(context).delete("img_upload", WHERE_TASK, new String[] { taskId, tasktype });
	}

	/**
	 * Leaves out _id, so SQLite assigns it on insert and update keeps it.
	 */
	private static ContentValues values(UploadImgEntity img) {
		ContentValues values = new ContentValues();
		values.put("recorde_id", img.getRecordeId());
		values.put("recorde_type", img.getRecordeType());
		values.put("local_pic", img.getLocalPic());
		values.put("server_pic_url", img.getServerPicUrl());
		values.put("server_thumb_pic_url", img.getServerThumbPicUrl());
		values.put("upload_status", img.getUploadStatus());
		return values;
	}
}
