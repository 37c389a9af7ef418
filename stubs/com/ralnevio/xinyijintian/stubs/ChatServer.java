/*
 * Stand-in for the app's chat server: a small working replacement on this machine that speaks the
 * client's framing (MyCodec) and protobuf messages. Run it by itself with
 * mvn -B compile exec:java -Dexec.mainClass=com.ralnevio.xinyijintian.stubs.ChatServer -Dexec.args=9000
 */
package com.ralnevio.xinyijintian.stubs;

import com.ralnevio.xinyijintian.core.im.Cocoon;
import com.ralnevio.xinyijintian.core.im.MyCodec;
import com.ralnevio.xinyijintian.core.im.ProtoBasis;
import com.ralnevio.xinyijintian.core.im.ProtoPlayer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

/**
 * JOIN remembers the user's channel, answers, then pushes what was kept for the user as one
 * PUSH_MESSAGE. CHAT hands the message to the user in ChatData.userId, pushed at once
 * (PUSH_CHAT_CONTENT) when joined, kept for the next JOIN otherwise, then answers with the msgKey,
 * so one sender's messages reach the user in the order sent. LOGOUT answers
 * and forgets the user. HEARTBEAT and UPDATA_Actor_LBS are answered.
 */
public class ChatServer {

	public static final int RESULT_OK = 1;

	private final Map<Long, Channel> joined = new ConcurrentHashMap<Long, Channel>();
	private final Map<Long, List<ProtoPlayer.ChatData>> kept = new ConcurrentHashMap<Long, List<ProtoPlayer.ChatData>>();
	private final ServerBootstrap bootstrap;
	private final Channel serverChannel;
	private volatile int connections;

	public ChatServer(int port) {
		bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			@Override
			public ChannelPipeline getPipeline() {
				MyCodec codec = new MyCodec();
				return Channels.pipeline(codec.new MyDecoder(), codec.new MyEncoder(), new Handler());
			}
		});
		serverChannel = bootstrap.bind(new InetSocketAddress("127.0.0.1", port));
	}

	public static void main(String[] args) {
		ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 9000);
		System.out.println("chat server on port " + server.getPort());
	}

	public int getPort() {
		return ((InetSocketAddress) serverChannel.getLocalAddress()).getPort();
	}

	/** Connections accepted so far. */
	public int getConnections() {
		return connections;
	}

	public boolean isJoined(long userId) {
		return joined.containsKey(userId);
	}

	public void stop() {
		serverChannel.close().awaitUninterruptibly();
		bootstrap.releaseExternalResources();
	}

	private static Cocoon answer(ProtoBasis.eCommand command, long sequence, String content) {
		return new Cocoon(command.getNumber(), sequence, ProtoBasis.CommonAnswer.newBuilder()
				.setResultCode(RESULT_OK).setContent(content).build().toByteArray());
	}

	private class Handler extends SimpleChannelHandler {

		@Override
		public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
			connections++;
		}

		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
			Cocoon request = (Cocoon) e.getMessage();
			Channel channel = e.getChannel();
			ProtoBasis.eCommand command = ProtoBasis.eCommand.forNumber(request.command);
			switch (command) {
			case JOIN:
				long userId = ProtoBasis.Instruction.parseFrom(request.body).getUserId();
				joined.put(userId, channel);
				channel.write(answer(command, request.sequence, "joined " + userId));
				List<ProtoPlayer.ChatData> messages = kept.remove(userId);
				if (messages != null) {
					channel.write(new Cocoon(ProtoBasis.eCommand.PUSH_MESSAGE.getNumber(), request.sequence,
							ProtoPlayer.pushChatData.newBuilder().setContent(messages.size() + " messages")
									.addAllChatData(messages).build().toByteArray()));
				}
				break;
			case CHAT:
				ProtoPlayer.ChatData chat = ProtoPlayer.ChatData.parseFrom(request.body);
				deliver(chat.toBuilder().setReceiverId(chat.getUserId())
						.setTime(System.currentTimeMillis() / 1000).build(), request.sequence);
				channel.write(answer(command, request.sequence, chat.getMsgKey()));
				break;
			case LOGOUT:
				long leaving = ProtoBasis.Instruction.parseFrom(request.body).getUserId();
				joined.remove(leaving);
				channel.write(answer(command, request.sequence, "logged out " + leaving));
				break;
			default:
				channel.write(answer(command, request.sequence, command.name()));
			}
		}

		private void deliver(ProtoPlayer.ChatData chat, long sequence) {
			Channel receiver = joined.get(chat.getReceiverId());
			if (receiver != null && receiver.isConnected()) {
				receiver.write(new Cocoon(ProtoBasis.eCommand.PUSH_CHAT_CONTENT.getNumber(), sequence, chat.toByteArray()));
			} else {
				kept.computeIfAbsent(chat.getReceiverId(), id -> new ArrayList<ProtoPlayer.ChatData>()).add(chat);
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			e.getChannel().close();
		}
	}
}
