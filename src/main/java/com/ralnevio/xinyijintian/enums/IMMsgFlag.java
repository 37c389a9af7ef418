package com.ralnevio.xinyijintian.enums;

/**
 * Whose a chat message is: OTHER for one received from another user.
 */
public enum IMMsgFlag {
	OTHER(1);

	private final int value;

	IMMsgFlag(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
