/*
 * Holds a single chat message and its command as a serializable value; only the message has a
 * getter.
 */
package com.ralnevio.xinyijintian.core.im;

import com.ralnevio.xinyijintian.data.im.ChatMsgEntity;

import java.io.Serializable;

public class OnLineResp implements Serializable {

	private static final long serialVersionUID = 1L;
	private ProtoBasis.eCommand command;
	private ChatMsgEntity chatMsg;

	public void setCommand(ProtoBasis.eCommand command) {
		this.command = command;
	}
	public ChatMsgEntity getChatMsg() {
		return chatMsg;
	}
	public void setChatMsg(ChatMsgEntity chatMsg) {
		this.chatMsg = chatMsg;
	}
}
