/*
 * Builds a conversation row from a single chat message. The message's text, time and send status
 * carry over, and the peer is chosen by the message's direction.
 */
package com.ralnevio.xinyijintian.data.im;

import com.ralnevio.xinyijintian.enums.IMMsgFlag;

/**
 * One conversation of the account (userId) with another user (peerId), shown by its last message.
 */
public class ChatGroupMsgEntity {

	private String userId;
	private String peerId;
	private String peerName;
	private String peerIcon;
	private String content;
	private long time;
	private int msgSendStatus;

	public ChatGroupMsgEntity(ChatMsgEntity chatMsg) {
		userId = chatMsg.getUserId();
		content = chatMsg.getContent();
		time = chatMsg.getTime();
		msgSendStatus = chatMsg.getMsgSendStatus();
		// A received message (flag OTHER, value 1) makes its sender the peer, and any other flag
		// makes the recipient the peer. For example, a message from 8 to account 7 with flag 1
		// gives peerId 8 and the sender's name and icon.
		if (chatMsg.getMsgFlag() == IMMsgFlag.OTHER.getValue()) {
			peerId = chatMsg.getSenderId();
			peerName = chatMsg.getSenderName();
			peerIcon = chatMsg.getSenderIcon();
		} else {
			peerId = chatMsg.getRecverId();
			peerName = chatMsg.getRecverName();
			peerIcon = chatMsg.getRecverIcon();
		}
	}

	public String getUserId() { return userId; }
	public String getPeerId() { return peerId; }
	public String getPeerName() { return peerName; }
	public String getPeerIcon() { return peerIcon; }
	public String getContent() { return content; }
	public long getTime() { return time; }
	public int getMsgSendStatus() { return msgSendStatus; }
	public void setMsgSendStatus(int msgSendStatus) { this.msgSendStatus = msgSendStatus; }
}
