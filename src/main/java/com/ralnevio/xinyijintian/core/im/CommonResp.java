/*
 * Serializable summary of a server answer (command, result code, content) that ClientHandler sends
 * in local response broadcasts. Fields are filled through setters, so any left unset stay null or
 * zero.
 */
package com.ralnevio.xinyijintian.core.im;

import java.io.Serializable;

public class CommonResp implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private ProtoBasis.eCommand command;
	private int resultCode;
	private String answerContent;
	
	public ProtoBasis.eCommand getCommand() {
		return command;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public void setCommand(ProtoBasis.eCommand command) {
		this.command = command;
	}
	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}
	
	public String getAnswerContent() {
		return answerContent;
	}

}
