/*
 * Keeps posts waiting to be published in task_info, each found by task id, user and type through
 * WHERE_TASK. save inserts the key together with the changeable columns, and the query, update and
 * delete act on the rows matching that key. updateUploadStatusToFailure marks every interrupted
 * upload as failed.
 */
package com.ralnevio.xinyijintian.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralnevio.xinyijintian.data.entity.TaskInfoEntity;

/**
 * Posts waiting to be published; a post is known by its task id, user and type.
 */
public class TaskInfoDB {

	private static final String WHERE_TASK = "task_id=? AND user_id=? AND task_type=?";
	private final Context context;

	private TaskInfoDB(Context context) {
		this.context = context;
	}

	public static TaskInfoDB getInstance(Context context) {
		return new TaskInfoDB(context);
	}

	/**
	 * Adds the key columns to the ones values builds. The table has no unique key, so saving the
	 * same key twice gives two rows, and update and delete then act on both.
	 */
	public long save(TaskInfoEntity task) {
		ContentValues values = values(task);
		values.put("task_id", task.getTaskId());
		values.put("user_id", task.getUserId());
		values.put("task_type", task.getTasktype());
		return DBHelper.open(context).insert("task_info", null, values);
	}

	/**
	 * Returns null when no row matches; when several rows match, only the first is read. The key
	 * fields come from the arguments and the rest from the row.
	 */
	public TaskInfoEntity queryObjByTaskId(String taskId, String userId, String tasktype) {
		Cursor cursor = DBHelper.open(context).query("task_info",
				new String[] { "task_sub_id", "task_info", "task_status" }, WHERE_TASK,
				new String[] { taskId, userId, tasktype }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			TaskInfoEntity task = new TaskInfoEntity();
			task.setTaskId(taskId);
			task.setUserId(userId);
			task.setTasktype(tasktype);
			task.setTaskSubId(cursor.getString(0));
			task.setTaskInfo(cursor.getString(1));
			task.setTaskStatus(cursor.getInt(2));
			return task;
		} finally {
			cursor.close();
		}
	}

	public int update(TaskInfoEntity task) {
		// Changes only task_sub_id, task_info and task_status on the matching rows and returns how
		// many changed, 0 when none match.
		return DBHelper.open(context).update("task_info", values(task), WHERE_TASK, key(task));
	}

	public int delete(TaskInfoEntity task) {
		return DBHelper.open(context).delete("task_info", WHERE_TASK, key(task));
	}

	/**
	 * Tasks still uploading (status 1) have failed (status 3).
	 */
	public int updateUploadStatusToFailure() {
		ContentValues values = new ContentValues();
		values.put("task_status", 3);
		// Status 1 becomes 3 on every matching row, for every user, and the number of rows changed
		// is returned.
		return DBHelper.open(context).update("task_info", values, "task_status=?", new String[] { "1" });
	}

	/**
	 * In the order of the placeholders in WHERE_TASK: task id, user, type.
	 */
	private static String[] key(TaskInfoEntity task) {
		return new String[] { task.getTaskId(), task.getUserId(), task.getTasktype() };
	}

	private static ContentValues values(TaskInfoEntity task) {
		ContentValues values = new ContentValues();
		values.put("task_sub_id", task.getTaskSubId());
		values.put("task_info", task.getTaskInfo());
		values.put("task_status", task.getTaskStatus());
		return values;
	}
}
