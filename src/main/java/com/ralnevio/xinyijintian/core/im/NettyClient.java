package com.ralnevio.xinyijintian.core.im;

import android.content.Context;

import com.ralnevio.xinyijintian.core.utils.OLog;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

/**
 * The one connection of the app to the chat server, whose address is the setting "im.host" and
 * "im.port" (this machine, port 9000, unless set).
 */
public class NettyClient {

	private static final String TAG = NettyClient.class.getSimpleName();
	private static NettyClient instance;

	private final ClientBootstrap bootstrap;
	private final AtomicLong sequence = new AtomicLong();
	private ChannelFuture connectFuture;

	private NettyClient() {
		bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new ClientPipelineFactory());
	}

	public static synchronized NettyClient getInstance(Context context) {
		if (instance == null) {
			instance = new NettyClient();
		}
		return instance;
	}

	/**
	 * Opens the channel unless one is open or opening.
	 */
	public synchronized void connect() {
		if (connectFuture != null && connectFuture.getChannel().isOpen()) {
			return;
		}
		String host = System.getProperty("im.host", "127.0.0.1");
		int port = Integer.getInteger("im.port", 9000);
		OLog.log(TAG, "connect " + host + ":" + port);
		connectFuture = bootstrap.connect(new InetSocketAddress(host, port));
	}

	public synchronized void disconnect() {
		if (connectFuture != null) {
			connectFuture.getChannel().close();
			connectFuture = null;
		}
	}

	/**
	 * Forgets the broken channel, so that the next connect() opens a new one.
	 */
	public synchronized void onConnectionError() {
		connectFuture = null;
	}

	public void join(long userId, int clientType, String deviceId) {
		ProtoBasis.Instruction.Builder instruction = ProtoBasis.Instruction.newBuilder()
				.setCommand(ProtoBasis.eCommand.JOIN)
				.setUserId(userId)
				.setClientType(clientType);
		if (deviceId != null) {
			instruction.setDeviceId(deviceId);
		}
		send(ProtoBasis.eCommand.JOIN, instruction.build().toByteArray());
	}

	public void logout(long userId, int clientType) {
		send(ProtoBasis.eCommand.LOGOUT, ProtoBasis.Instruction.newBuilder()
				.setCommand(ProtoBasis.eCommand.LOGOUT)
				.setUserId(userId)
				.setClientType(clientType).build().toByteArray());
	}

	public void sendChat(ProtoBasis.Instruction instruction, ProtoPlayer.ChatData chatData) {
		send(instruction.getCommand(), chatData.toByteArray());
	}

	/**
	 * Sends over the open channel, opening one where there is none; a Cocoon sent while it is
	 * opening goes out once it is connected.
	 */
	private synchronized void send(ProtoBasis.eCommand command, byte[] body) {
		connect();
		final Cocoon cocoon = new Cocoon(command.getNumber(), sequence.incrementAndGet(), body);
		connectFuture.addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture future) {
				if (future.isSuccess()) {
					future.getChannel().write(cocoon);
				} else {
					OLog.log(TAG, "not connected, " + cocoon.command + " not sent");
				}
			}
		});
	}
}
