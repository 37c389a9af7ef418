/*
 * Wraps one chat message, set once at construction, as a BaseMsgReq.
 */
package com.ralnevio.xinyijintian.core.im;

import com.ralnevio.xinyijintian.data.im.ChatMsgEntity;

public class SendMsgReq extends BaseMsgReq {

	private static final long serialVersionUID = 1L;
	private ChatMsgEntity chatMsgEntity;

	public SendMsgReq(ChatMsgEntity chatMsgEntity) {
		this.chatMsgEntity = chatMsgEntity;
	}

	public ChatMsgEntity getChatMsgEntity() {
		return chatMsgEntity;
	}
}
