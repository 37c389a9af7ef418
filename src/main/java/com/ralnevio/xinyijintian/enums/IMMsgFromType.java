package com.ralnevio.xinyijintian.enums;

/**
 * Who a chat message is from or for.
 */
public enum IMMsgFromType {
	PERSON(1);

	private final int value;

	IMMsgFromType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
