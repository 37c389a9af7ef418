/*
 * The int values, not the names, are what messages store in msgSendStatus.
 */
package com.ralnevio.xinyijintian.enums;

/**
 * A chat message's sending status.
 */
public enum IMMsgSendStatus {
	SENDING(0),
	SENDSUCCESS(1),
	SENDFAILURE(2);

	private final int value;

	IMMsgSendStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
