/*
 * One protocol frame: command number, sequence, and the raw protobuf body that ClientHandler
 * parses.
 */
package com.ralnevio.xinyijintian.core.im;

public class Cocoon {
	public int command;
	public long sequence;
	public byte[] body;
	
	
	public Cocoon(int command, long sequence, byte[] body) {
		super();
		this.command = command;
		this.sequence = sequence;
		this.body = body;
	}	
}
