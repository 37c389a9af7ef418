package com.ralnevio.xinyijintian.data.entity;

import com.ralnevio.xinyijintian.data.PublishSetBean;

import java.io.Serializable;

/**
 * What UploadImgService broadcasts of a task or one of its pictures: status 1 uploading (process
 * in percent), 2 done, 3 failed, 4 started; leftcount the task's pictures still queued.
 */
public class UploadItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String userId;
	private String type;
	private String taskId;
	private String tasksubId;
	private int status;
	private int leftcount;
	private int process;
	private PublishSetBean bean;

	public void setUserId(String userId) { this.userId = userId; }
	public void setType(String type) { this.type = type; }
	public String getTaskId() { return taskId; }
	public void setTaskId(String taskId) { this.taskId = taskId; }
	public void setTasksubId(String tasksubId) { this.tasksubId = tasksubId; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getLeftcount() { return leftcount; }
	public void setLeftcount(int leftcount) { this.leftcount = leftcount; }
	public int getProcess() { return process; }
	public void setProcess(int process) { this.process = process; }
	public void setBean(PublishSetBean bean) { this.bean = bean; }
}
