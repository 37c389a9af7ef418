/*
 * Holds one img_upload row. id is the row id, the two server URLs are stored alongside the local
 * path, and the status decides whether ImgUploadDB still lists the picture as pending.
 */
package com.ralnevio.xinyijintian.data.entity;

/**
 * A picture of a task (recordeId = taskId, recordeType = tasktype) to upload, with its status:
 * 1 uploading, 2 uploaded, 3 failed.
 */
public class UploadImgEntity {

	/**
	 * 0 until ImgUploadDB.save or the query sets it; update finds the row by this value.
	 */
	private long id;
	private String recordeId;
	private String recordeType;
	private String localPic;
	private String serverPicUrl;
	private String serverThumbPicUrl;
	/**
	 * Only 2 removes the picture from queryAllWithLoadFailureByTaskId. The starting value 0 counts
	 * as still to upload.
	 */
	private int uploadStatus;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getRecordeId() { return recordeId; }
	public void setRecordeId(String recordeId) { this.recordeId = recordeId; }
	public String getRecordeType() { return recordeType; }
	public void setRecordeType(String recordeType) { this.recordeType = recordeType; }
	public String getLocalPic() { return localPic; }
	public void setLocalPic(String localPic) { this.localPic = localPic; }
	public String getServerPicUrl() { return serverPicUrl; }
	public void setServerPicUrl(String serverPicUrl) { this.serverPicUrl = serverPicUrl; }
	public String getServerThumbPicUrl() { return serverThumbPicUrl; }
	public void setServerThumbPicUrl(String serverThumbPicUrl) { this.serverThumbPicUrl = serverThumbPicUrl; }
	public int getUploadStatus() { return uploadStatus; }
	public void setUploadStatus(int uploadStatus) { this.uploadStatus = uploadStatus; }
}
