package com.ralnevio.xinyijintian.data.takeaway;

/**
 * A delivery fee band, "HH:mm" from (inclusive) to (exclusive).
 */
public class SendTimeAndMoneyEntity {

	public String from;
	public String to;
	public double fee;
}
