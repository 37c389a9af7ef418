/*
 * Plain Serializable holder of one chat message. Its fields are filled one by one through setters
 * with no checks, and other classes read them back: ChatGroupMsgEntity picks the peer from
 * msgFlag, and NotifyUtils shows senderName, content and time.
 */
package com.ralnevio.xinyijintian.data.im;

import java.io.Serializable;

/**
 * One chat message of the logged-in account (userId), sent or received.
 */
public class ChatMsgEntity implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized messages readable after compatible field
	 * changes, instead of failing on a computed id mismatch.
	 */
	private static final long serialVersionUID = 1L;
	private String userId;
	/**
	 * Identifies one message. A send answer carrying this key marks only that message as sent.
	 */
	private String msgKey;
	private String content;
	private int contentType;
	private String senderId;
	private String senderName;
	private String senderIcon;
	private int senderType;
	private String recverId;
	private String recverName;
	private String recverIcon;
	private int recverType;
	/**
	 * Milliseconds since the epoch, as NotifyUtils passes it to the notification's time.
	 */
	private long time;
	/**
	 * Direction: IMMsgFlag.OTHER (1) for a message received from another user; any other value
	 * makes the recipient the peer.
	 */
	private int msgFlag;
	/**
	 * Holds an IMMsgSendStatus value: 0 sending, 1 sent, 2 failed.
	 */
	private int msgSendStatus;
	private String url;
	/**
	 * JSON in the shape of AppShortcutEntity.Mapping, such as {"type":"11"}.
	 */
	private String mapping;
	private String picture;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getMsgKey() { return msgKey; }
	public void setMsgKey(String msgKey) { this.msgKey = msgKey; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public int getContentType() { return contentType; }
	public void setContentType(int contentType) { this.contentType = contentType; }
	public String getSenderId() { return senderId; }
	public void setSenderId(String senderId) { this.senderId = senderId; }
	public String getSenderName() { return senderName; }
	public void setSenderName(String senderName) { this.senderName = senderName; }
	public String getSenderIcon() { return senderIcon; }
	public void setSenderIcon(String senderIcon) { this.senderIcon = senderIcon; }
	public int getSenderType() { return senderType; }
	public void setSenderType(int senderType) { this.senderType = senderType; }
	public String getRecverId() { return recverId; }
	public void setRecverId(String recverId) { this.recverId = recverId; }
	public String getRecverName() { return recverName; }
	public void setRecverName(String recverName) { this.recverName = recverName; }
	public String getRecverIcon() { return recverIcon; }
	public void setRecverIcon(String recverIcon) { this.recverIcon = recverIcon; }
	public int getRecverType() { return recverType; }
	public void setRecverType(int recverType) { this.recverType = recverType; }
	public long getTime() { return time; }
	public void setTime(long time) { this.time = time; }
	public int getMsgFlag() { return msgFlag; }
	public void setMsgFlag(int msgFlag) { this.msgFlag = msgFlag; }
	public int getMsgSendStatus() { return msgSendStatus; }
	public void setMsgSendStatus(int msgSendStatus) { this.msgSendStatus = msgSendStatus; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getMapping() { return mapping; }
	public void setMapping(String mapping) { this.mapping = mapping; }
	public String getPicture() { return picture; }
	public void setPicture(String picture) { this.picture = picture; }
}
