/*
 * Holds a serializable reply made of a command, a text and a list of chat messages; of these, only
 * the message list can be read back.
 */
package com.ralnevio.xinyijintian.core.im;

import com.ralnevio.xinyijintian.data.im.ChatMsgEntity;

import java.io.Serializable;
import java.util.List;

public class OffLineResp implements Serializable {

	private static final long serialVersionUID = 1L;
	private ProtoBasis.eCommand command;
	private String content;
	private List<ChatMsgEntity> chatMsgList;

	public void setCommand(ProtoBasis.eCommand command) {
		this.command = command;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public List<ChatMsgEntity> getChatMsgList() {
		return chatMsgList;
	}
	public void setChatMsgList(List<ChatMsgEntity> chatMsgList) {
		this.chatMsgList = chatMsgList;
	}
}
