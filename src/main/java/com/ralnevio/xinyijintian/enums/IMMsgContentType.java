package com.ralnevio.xinyijintian.enums;

/**
 * A chat message's content: plain text unless marked.
 */
public enum IMMsgContentType {
	TEXT_IMG(1);

	private final int value;

	IMMsgContentType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
