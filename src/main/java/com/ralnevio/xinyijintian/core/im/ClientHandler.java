/*
 * Handles inbound frames and channel events for the chat connection inside the Netty pipeline.
 * Each decoded Cocoon is dispatched by its command. Acknowledgements become CommonResp local
 * broadcasts, and chat acknowledgements also update the stored message's send status. Pushed chat
 * messages are converted to ChatMsgEntity, announced, stored in both message tables and
 * rebroadcast as online or offline payloads. Errors update send status to failure, close the
 * channel and pass recovery to NettyClient. The other overrides only log and delegate to the base
 * class.
 */
package com.ralnevio.xinyijintian.core.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ralnevio.xinyijintian.activity.im.ChatMsgMainActivity;
import com.ralnevio.xinyijintian.activity.im.ChatMsgWindowActivity;
import com.ralnevio.xinyijintian.base.BaseActivity;
import com.ralnevio.xinyijintian.base.BaseApplication;
import com.ralnevio.xinyijintian.core.manager.OActivity;
import com.ralnevio.xinyijintian.core.ui.OActivityStack;
import com.ralnevio.xinyijintian.core.utils.OLog;
import com.ralnevio.xinyijintian.core.utils.StringUtils;
import com.ralnevio.xinyijintian.data.LoginBean;
import com.ralnevio.xinyijintian.data.database.ChatGroupMsgDB;
import com.ralnevio.xinyijintian.data.database.ChatMsgDB;
import com.ralnevio.xinyijintian.data.home.AppShortcutEntity;
import com.ralnevio.xinyijintian.data.im.ChatGroupMsgEntity;
import com.ralnevio.xinyijintian.data.im.ChatMsgEntity;
import com.ralnevio.xinyijintian.enums.IMMsgContentType;
import com.ralnevio.xinyijintian.enums.IMMsgFlag;
import com.ralnevio.xinyijintian.enums.IMMsgFromType;
import com.ralnevio.xinyijintian.enums.IMMsgSendStatus;
import com.ralnevio.xinyijintian.utils.NotifyUtils;
import com.ralnevio.xinyijintian.utils.PlaySoundPool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ChildChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.WriteCompletionEvent;

public class ClientHandler extends SimpleChannelHandler {

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {

		OLog.log("ClientHandler", "exceptionCaught="+e.getCause());
		
		
		ChatMsgDB.getInstance(BaseApplication.getInstance()).updateSendStatusToFailure();
		ctx.getChannel().close();
		NettyClient.getInstance(BaseApplication.getInstance()).onConnectionError();
		
	}


	@Override
	public void messageReceived(final ChannelHandlerContext ctx,
			final MessageEvent e) throws Exception {
		// The base class forwards this event to the next upstream handler before the command is
		// dispatched here.
		super.messageReceived(ctx, e);
		OLog.log("ClientHandler", "messageReceived");
		System.out.println("some message received by thread["
				+ Thread.currentThread() + "].");
		// Messages that are not Cocoon frames are passed on to the next handler untouched.
		if (!(e.getMessage() instanceof Cocoon)) {
			Log.d("ClientHandler", "it isnt my type");
			ctx.sendUpstream(e);
		} else {
			Cocoon message = (Cocoon) e.getMessage();
			// Protobuf's valueOf(int) returns null for an unknown command number, so such frames
			// are dropped by the check below.
			ProtoBasis.eCommand  accept_cmd= ProtoBasis.eCommand.valueOf(message.command);
			OLog.log("ClientHandler", "accept cmd: [" + accept_cmd + "]");
			if (accept_cmd == null) {
				return;
			}

			switch (accept_cmd) {

			case JOIN:
				ProtoBasis.CommonAnswer commonAnswer = ProtoBasis.CommonAnswer.parseFrom(message.body);
				OLog.log("ClientHandler", "内容="+commonAnswer.getResultCode());
				sendResponseBroadcast(accept_cmd,commonAnswer);
				break;
			
			// A logout answer is only logged; unlike the other answers, it is not broadcast.
			case LOGOUT:
				ProtoBasis.CommonAnswer logoutAnswer = ProtoBasis.CommonAnswer.parseFrom(message.body);
				OLog.log("ClientHandler", "LOGOUT返回内容="+logoutAnswer.getResultCode());
				break;
				
			case HEARTBEAT:
				ProtoBasis.CommonAnswer heartbeatAnswer = ProtoBasis.CommonAnswer.parseFrom(message.body);
				OLog.log("ClientHandler", "HEARTBEAT返回内容="+heartbeatAnswer.getResultCode());
				sendResponseBroadcast(accept_cmd,heartbeatAnswer);
				break;
			
			case UPDATA_Actor_LBS:
				ProtoBasis.CommonAnswer coordinateAnswer = ProtoBasis.CommonAnswer.parseFrom(message.body);
				OLog.log("ClientHandler", "UPDATA_Actor_LBS返回内容="+coordinateAnswer.getResultCode());
				sendResponseBroadcast(accept_cmd,coordinateAnswer);
				break;
				
			case CHAT:
				ProtoBasis.CommonAnswer chatAnswer = ProtoBasis.CommonAnswer.parseFrom(message.body);
				OLog.log("ClientHandler", "CHAT返回内容="+chatAnswer.getResultCode());
				// The answer's content is used as the message key, and the stored message with
				// that key is marked SENDSUCCESS before listeners hear of it.
				ChatMsgDB.getInstance(BaseApplication.getInstance()).updateSendStatusByMsgKey(
						chatAnswer.getContent(), IMMsgSendStatus.SENDSUCCESS);
				sendResponseBroadcast(accept_cmd,chatAnswer);
				break;

			case PUSH_MESSAGE:
				ProtoPlayer.pushChatData offlineMessage = ProtoPlayer.pushChatData.parseFrom(message.body);
				// Counts the pushed messages only for the log line; a null list counts as 0.
				int chatDatasNum = offlineMessage.getChatDataList() == null ? 0
						: offlineMessage.getChatDataList().size();
				OLog.log("ClientHandler", "离线消息内容="
						+ offlineMessage.getContent()
						+ "离线记录:"
						+ chatDatasNum);

				OffLineResp offLineResp = new OffLineResp();
				offLineResp.setCommand(accept_cmd);
				offLineResp.setContent(offlineMessage.getContent());
				List<ChatMsgEntity> chatMessages = new ArrayList<ChatMsgEntity>();
				List<ProtoPlayer.ChatData> chatDatas = offlineMessage.getChatDataList();
				// An empty batch only logs: no sound plays and nothing is saved or broadcast.
				if (chatDatas != null && !chatDatas.isEmpty()) {
					// The sound plays once per batch, not once per message.
					PlaySoundPool.getInstance(BaseApplication.getInstance()).play(1);
					for (ProtoPlayer.ChatData chatData : chatDatas) {
						ChatMsgEntity chatMsgEntity = toChatMsgEntity(chatData);
						boolean containsWinning = showWinningIfMatched(chatMsgEntity);
						notifyNewMessage(chatMsgEntity, containsWinning);
						chatMessages.add(chatMsgEntity);
					}

					// The batch is saved after the loop, and every message gets winning flag false
					// even when the check above matched.
					saveMessages(chatMessages);
					offLineResp.setChatMsgList(chatMessages);

					Intent intent = new Intent(
							"com.ralnevio.xinyijintian.MSG_ACTION_OFFLINE");
					Bundle bundle = new Bundle();
					bundle.putSerializable(
							"com.ralnevio.xinyijintian.MSG_EXTRAS_DATA",
							offLineResp);
					intent.putExtras(bundle);
					LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(
							intent);

				}
				break;

			case PUSH_CHAT_CONTENT:
				// On this path the sound plays before the body is parsed, so a body that fails to
				// parse still plays the sound.
				PlaySoundPool.getInstance(BaseApplication.getInstance()).play(1);
				ProtoPlayer.ChatData onlineMessage = ProtoPlayer.ChatData.parseFrom(message.body);
				ChatMsgEntity chatMsgEntity = toChatMsgEntity(onlineMessage);
				boolean containsWinning = showWinningIfMatched(chatMsgEntity);
				notifyNewMessage(chatMsgEntity, containsWinning);
				// Unlike the offline batch, the save here receives the real winning flag.
				saveMessage(chatMsgEntity, containsWinning);
				
				
				OLog.log("ClientHandler",
						"PUSH_CHAT_CONTENT返回消息内容=" + onlineMessage.getContent());
				OnLineResp onLineResp = new OnLineResp();
				onLineResp.setCommand(accept_cmd);
				onLineResp.setChatMsg(chatMsgEntity);
				
				Intent intent = new Intent("com.ralnevio.xinyijintian.MSG_ACTION_ONLINE");
				Bundle bundle = new Bundle();
				bundle.putSerializable("com.ralnevio.xinyijintian.MSG_EXTRAS_DATA", onLineResp);
				intent.putExtras(bundle);
				LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);

				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Saves each message in list order, always with winning flag false.
	 */
	private void saveMessages(List<ChatMsgEntity> chatMessages) {
		for (ChatMsgEntity chatMsg : chatMessages) {
			saveMessage(chatMsg, false);
		}
	}

	/**
	 * First stores a group summary built from the message and marked sent, passing the winning
	 * flag to ChatGroupMsgDB. Then it stores the full message in ChatMsgDB.
	 */
	private void saveMessage(ChatMsgEntity chatMsg, boolean containsWinning) {
		ChatGroupMsgEntity chatGroupMsgEntity = new ChatGroupMsgEntity(chatMsg);
		chatGroupMsgEntity.setMsgSendStatus(IMMsgSendStatus.SENDSUCCESS.getValue());
		ChatGroupMsgDB.getInstance(BaseApplication.getInstance()).saveOrUpdate(chatGroupMsgEntity, containsWinning);
		ChatMsgDB.getInstance(BaseApplication.getInstance()).save(chatMsg);
	}

	/**
	 * Skips null messages and messages that opened the winning dialog. It shows a system
	 * notification when no activity is on top, when the top activity is stopped, or when the top
	 * activity is neither chat screen.
	 */
	private void notifyNewMessage(final ChatMsgEntity chatMsgEntity, boolean hasWinning) {
		if(chatMsgEntity == null) {
			return;
		}
		if(hasWinning){
			return;
		}
		Activity topActivity = OActivityStack.create().topActivity();
		if(topActivity != null) {
			
			// The top activity must be a BaseActivity, or this cast throws.
			final BaseActivity currentActivity = (BaseActivity)topActivity;
			currentActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The activity state is read on the UI thread, at the moment the runnable runs
					// rather than when the message arrived.
					if(currentActivity.activityState == OActivity.ActivityState.STOP){
						NotifyUtils.getInstance(BaseApplication.getInstance()).showNotification(BaseApplication.getInstance(),
								chatMsgEntity);
					} else if(!(currentActivity instanceof ChatMsgMainActivity)
							&& !(currentActivity instanceof ChatMsgWindowActivity)) {
						NotifyUtils.getInstance(BaseApplication.getInstance()).showNotification(BaseApplication.getInstance(),
								chatMsgEntity);
					}
				}
			});
		} else {
			NotifyUtils.getInstance(BaseApplication.getInstance()).showNotification(BaseApplication.getInstance(),
					chatMsgEntity);
		}
	}

	/**
	 * Returns true only when the URL is empty, the mapping is non-empty JSON with type "11", and a
	 * top activity exists to show the dialog. For example, an empty URL with mapping {"type":"11"}
	 * returns true. The same message with no top activity returns false, so it gets a normal
	 * notification.
	 */
	private boolean showWinningIfMatched(ChatMsgEntity chatMsg) {
		if(StringUtils.isEmpty(chatMsg.getUrl())) {
			String mapping = chatMsg.getMapping();
			if(!StringUtils.isEmpty(mapping)){
				Gson gson = new Gson();
				// A malformed mapping string makes Gson throw out of this method.
				AppShortcutEntity.Mapping appMapping = gson.fromJson(mapping,AppShortcutEntity.Mapping.class);
				if("11".equals(appMapping.getType())){
					final Activity activity = OActivityStack.create().topActivity();
					if(activity != null) {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								((BaseActivity)activity).showWinningDialog();
							}
						});
						return true;
					}
				}
			}
		}
		return false;
	}

	private ChatMsgEntity toChatMsgEntity(ProtoPlayer.ChatData chatData) {
		
		// The receiver id is the logged-in user's id, or the wire receiver id when no login is
		// stored.
		LoginBean loginBean = (LoginBean) BaseApplication.getInstance().getUserPreferences(BaseApplication.getInstance()).getObject("APP_USER_KEY");
		String userId;
		if(loginBean != null){
			userId = loginBean.id;
		}else{
			userId = String.valueOf(chatData.getReceiverId());
		}
		
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		chatMsgEntity.setContent(chatData.getContent());
		chatMsgEntity.setSenderId(String.valueOf(chatData.getSenderId()));
		chatMsgEntity.setSenderName(chatData.getSenderName());
		chatMsgEntity.setSenderType(chatData.getSenderType().getNumber());
		chatMsgEntity.setRecverId(userId);
		chatMsgEntity.setRecverName(String.valueOf(chatData.getReceiverName()));
		chatMsgEntity.setRecverType(IMMsgFromType.PERSON.getValue());
		// The wire time is scaled by 1000 before storing, so a value of 12 is stored as 12000.
		chatMsgEntity.setTime(chatData.getTime()*1000L);
		chatMsgEntity.setMsgFlag(IMMsgFlag.OTHER.getValue());
		chatMsgEntity.setMsgKey(chatData.getMsgKey());
		chatMsgEntity.setMsgSendStatus(IMMsgSendStatus.SENDSUCCESS.getValue());

		// Only positive sender ids get a sender icon. Negative ids get content type TEXT_IMG
		// instead, and id 0 gets neither, while the picture is stored in every case.
		if (chatData.getSenderId() > 0){
			chatMsgEntity.setSenderIcon(chatData.getPicture());
		} 
		chatMsgEntity.setUserId(userId);
		
		chatMsgEntity.setUrl(chatData.getUrl()) ;
		chatMsgEntity.setMapping(chatData.getMapping());
		chatMsgEntity.setPicture(chatData.getPicture());
		
		if (chatData.getSenderId() < 0) {
			chatMsgEntity.setContentType(IMMsgContentType.TEXT_IMG.getValue());
		}
		return chatMsgEntity;
	}
	
	/**
	 * Wraps an answer in a CommonResp and sends it as a local broadcast, which reaches only
	 * receivers inside this app's process.
	 */
	private void sendResponseBroadcast(ProtoBasis.eCommand command, ProtoBasis.CommonAnswer commonAnswer) {
		CommonResp commonResp = new CommonResp();
		commonResp.setCommand(command);
		commonResp.setResultCode(commonAnswer.getResultCode());
		commonResp.setAnswerContent(commonAnswer.getContent());

		Intent intent = new Intent("com.ralnevio.xinyijintian.MSG_ACTION_RESP");
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.ralnevio.xinyijintian.MSG_EXTRAS_DATA", commonResp);
		intent.putExtras(bundle);
		LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
	}

	/**
	 * This override and those below only log the event and delegate to the base class, leaving
	 * Netty's default handling intact.
	 */
	@Override
	public void channelBound(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		OLog.log("ClientHandler", "channelBound");
		super.channelBound(ctx, e);
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		super.channelClosed(ctx, e);
		OLog.log("ClientHandler", "channelClosed");
	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx,
			ChannelStateEvent e) throws Exception {
		super.channelConnected(ctx, e);
		OLog.log("ClientHandler", "channelConnected");
	}

	@Override
	public void channelDisconnected(ChannelHandlerContext ctx,
			ChannelStateEvent e) throws Exception {
		super.channelDisconnected(ctx, e);
		OLog.log("ClientHandler", "channelDisconnected");
	}

	@Override
	public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		super.channelOpen(ctx, e);
		OLog.log("ClientHandler", "channelOpen");
	}

	@Override
	public void handleUpstream(ChannelHandlerContext ctx, ChannelEvent e)
			throws Exception {
		super.handleUpstream(ctx, e);
		OLog.log("ClientHandler", "handleUpstream");
	}

	@Override
	public void handleDownstream(ChannelHandlerContext ctx, ChannelEvent e) throws Exception {
		super.handleDownstream(ctx, e);
		OLog.log("ClientHandler", "handleDownstream");
	}

	@Override
	public void writeComplete(ChannelHandlerContext ctx,
			WriteCompletionEvent e) throws Exception {
		OLog.log("ClientHandler", "writeComplete");
		super.writeComplete(ctx, e);
	}

	@Override
	public void writeRequested(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
		OLog.log("ClientHandler", "writeRequested");
		super.writeRequested(ctx, e);
	}

	@Override
	public void channelUnbound(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		OLog.log("ClientHandler", "channelUnbound");
		super.channelUnbound(ctx, e);
	}

	@Override
	public void channelInterestChanged(ChannelHandlerContext ctx,
			ChannelStateEvent e) throws Exception {
		OLog.log("ClientHandler", "channelInterestChanged");
		super.channelInterestChanged(ctx, e);
	}

	@Override
	public void connectRequested(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		OLog.log("ClientHandler", "connectRequested");
		super.connectRequested(ctx, e);
	}

	@Override
	public void closeRequested(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		OLog.log("ClientHandler", "closeRequested");
		super.closeRequested(ctx, e);
	}

	@Override
	public void setInterestOpsRequested(ChannelHandlerContext ctx,
			ChannelStateEvent e) throws Exception {
		OLog.log("ClientHandler", "setInterestOpsRequested");
		super.setInterestOpsRequested(ctx, e);
	}

	@Override
	public void childChannelOpen(ChannelHandlerContext ctx,
			ChildChannelStateEvent e) throws Exception {
		OLog.log("ClientHandler", "childChannelOpen");
		super.childChannelOpen(ctx, e);
	}

	@Override
	public void childChannelClosed(ChannelHandlerContext ctx,
			ChildChannelStateEvent e) throws Exception {
		OLog.log("ClientHandler", "childChannelClosed");
		super.childChannelClosed(ctx, e);
	}

	@Override
	public void disconnectRequested(ChannelHandlerContext ctx,
			ChannelStateEvent e) throws Exception {
		OLog.log("ClientHandler", "disconnectRequested");
		super.disconnectRequested(ctx, e);
	}

	@Override
	public void bindRequested(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		OLog.log("ClientHandler", "bindRequested");
		super.bindRequested(ctx, e);
	}

	@Override
	public void unbindRequested(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		OLog.log("ClientHandler", "unbindRequested");
		super.unbindRequested(ctx, e);
	}

}
