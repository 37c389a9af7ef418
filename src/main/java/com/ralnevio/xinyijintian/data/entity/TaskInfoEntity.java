/*
 * Holds one pending post as TaskInfoDB stores it. taskId, userId and tasktype form its key, and
 * the other three fields are the row's changeable columns.
 */
package com.ralnevio.xinyijintian.data.entity;

import java.io.Serializable;

/**
 * A post waiting to be published (taskSubId set for a reply), with its status: 1 uploading, 2
 * published, 3 failed.
 */
public class TaskInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String taskId;
	private String taskSubId;
	private String userId;
	private String tasktype;
	/**
	 * Stored as text in the task_info column.
	 */
	private String taskInfo;
	/**
	 * Starts at 0, which is none of the listed statuses, until it is set.
	 */
	private int taskStatus;

	public String getTaskId() { return taskId; }
	public void setTaskId(String taskId) { this.taskId = taskId; }
	public String getTaskSubId() { return taskSubId; }
	public void setTaskSubId(String taskSubId) { this.taskSubId = taskSubId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getTasktype() { return tasktype; }
	public void setTasktype(String tasktype) { this.tasktype = tasktype; }
	public String getTaskInfo() { return taskInfo; }
	public void setTaskInfo(String taskInfo) { this.taskInfo = taskInfo; }
	public int getTaskStatus() { return taskStatus; }
	public void setTaskStatus(int taskStatus) { this.taskStatus = taskStatus; }
}
