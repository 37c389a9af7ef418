/*
 * Frames Cocoons for the chat connection. MyEncoder writes each outgoing Cocoon as one buffer with
 * a length prefix, and MyDecoder rebuilds Cocoons from incoming bytes once a whole frame has
 * arrived. Both rely on the same layout, so a change to one must be matched in the other.
 */
package com.ralnevio.xinyijintian.core.im;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

/**
 * A Cocoon on the wire: int length of what follows, int command, long sequence, then the body.
 */
public class MyCodec {

	/**
	 * Header bytes after the length field: 4 for the int command and 8 for the long sequence.
	 */
	private static final int HEADER_LENGTH = 12;

	public class MyDecoder extends FrameDecoder {

		@Override
		protected Object decode(ChannelHandlerContext ctx, Channel channel,
				ChannelBuffer buffer) {
			// Fewer than 4 bytes cannot hold the length yet; returning null makes FrameDecoder
			// wait for more data.
			if (buffer.readableBytes() < 4) {
				return null;
			}
			buffer.markReaderIndex();
			int length = buffer.readInt();
			if (buffer.readableBytes() < length) {
				// Rewinds to the mark, so the length is read again once the rest of the frame has
				// arrived.
				buffer.resetReaderIndex();
				return null;
			}
			int command = buffer.readInt();
			long sequence = buffer.readLong();
			byte[] body = new byte[length - HEADER_LENGTH];
			buffer.readBytes(body);
			return new Cocoon(command, sequence, body);
		}
	}

	public class MyEncoder extends OneToOneEncoder {

		@Override
		protected Object encode(ChannelHandlerContext ctx, Channel channel,
				Object msg) {
			if (!(msg instanceof Cocoon)) {
				return msg;
			}
			Cocoon cocoon = (Cocoon) msg;
			ChannelBuffer buffer = ChannelBuffers.buffer(4 + HEADER_LENGTH + cocoon.body.length);
			// The length excludes its own 4 bytes: a 5-byte body is written as 17, and 21 bytes go
			// out in all.
			buffer.writeInt(HEADER_LENGTH + cocoon.body.length);
			buffer.writeInt(cocoon.command);
			buffer.writeLong(cocoon.sequence);
			buffer.writeBytes(cocoon.body);
			return buffer;
		}
	}
}
