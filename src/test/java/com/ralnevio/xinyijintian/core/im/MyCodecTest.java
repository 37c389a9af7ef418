/*
 * Checks that MyDecoder rebuilds Cocoon frames made by MyEncoder when one read stops partway
 * through a frame and the next read brings its tail joined to a second frame.
 */
package com.ralnevio.xinyijintian.core.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.jboss.netty.handler.codec.embedder.EncoderEmbedder;
import org.junit.Test;

public class MyCodecTest {

    /**
     * Encodes one Cocoon through MyEncoder inside an EncoderEmbedder and returns the single buffer
     * it emits, so the decoder is fed real frames rather than hand-written bytes.
     */
    private static ChannelBuffer frame(Cocoon cocoon) {
        EncoderEmbedder<ChannelBuffer> encoder = new EncoderEmbedder<ChannelBuffer>(new MyCodec().new MyEncoder());
        encoder.offer(cocoon);
        return encoder.poll();
    }

    @Test
    public void decoderGivesOneCocoonPerFrameHoweverReadsSplitOrJoinThem() {
        ChannelBuffer first = frame(new Cocoon(5, 1, new byte[] { 1, 2, 3 }));
        ChannelBuffer second = frame(new Cocoon(7, 2, new byte[0]));
        DecoderEmbedder<Cocoon> decoder = new DecoderEmbedder<Cocoon>(new MyCodec().new MyDecoder());

        // Six bytes are only part of the first frame, so the decoder must hold them and yield
        // nothing yet.
        decoder.offer(first.slice(0, 6));
        assertNull(decoder.poll());
        // This one buffer holds the rest of the first frame followed by the whole second frame,
        // and both must come out in order.
        decoder.offer(ChannelBuffers.wrappedBuffer(first.slice(6, first.readableBytes() - 6), second));

        Cocoon one = decoder.poll();
        assertEquals(5, one.command);
        assertEquals(1, one.sequence);
        assertArrayEquals(new byte[] { 1, 2, 3 }, one.body);
        Cocoon two = decoder.poll();
        assertEquals(7, two.command);
        // An empty body still yields a Cocoon, with a zero-length array.
        assertEquals(0, two.body.length);
        assertNull(decoder.poll());
    }
}
