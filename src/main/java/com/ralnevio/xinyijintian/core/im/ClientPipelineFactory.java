/*
 * Builds each connection's Netty pipeline as decoder, encoder, then ClientHandler, so inbound
 * bytes become Cocoon frames before the handler sees them. One MyCodec is shared; every call
 * creates new decoder, encoder and handler instances.
 */
package com.ralnevio.xinyijintian.core.im;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;

public class ClientPipelineFactory implements ChannelPipelineFactory {

	private MyCodec codec;

	public ClientPipelineFactory() {
		codec = new MyCodec();
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {

		ChannelPipeline pipeline = Channels.pipeline();

		pipeline.addLast("decoder", codec.new MyDecoder());
		pipeline.addLast("encoder", codec.new MyEncoder());

		pipeline.addLast("handler", new ClientHandler());

		return pipeline;
	}
}
