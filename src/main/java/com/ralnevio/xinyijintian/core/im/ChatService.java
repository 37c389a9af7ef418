/*
 * Runs the chat connection as an Android service: each start command asks the shared NettyClient
 * to connect, and app broadcasts and connectivity changes become numbered messages on one Handler.
 * The receiver only posts messages. The Handler builds protobuf requests and calls NettyClient to
 * send a chat, join, log out or reconnect. Both run on the main thread, because the Handler is
 * created while the service object is built. On destroy the receiver is unregistered and a destroy
 * broadcast is sent.
 */
package com.ralnevio.xinyijintian.core.im;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralnevio.xinyijintian.base.BaseApplication;
import com.ralnevio.xinyijintian.config.Constant;
import com.ralnevio.xinyijintian.core.utils.NetUtil;
import com.ralnevio.xinyijintian.core.utils.OLog;
import com.ralnevio.xinyijintian.core.utils.PreferenceUtils;
import com.ralnevio.xinyijintian.core.utils.StringUtils;
import com.ralnevio.xinyijintian.data.LoginBean;
import com.ralnevio.xinyijintian.data.im.ChatMsgEntity;

import java.lang.reflect.Method;

public class ChatService extends Service {

	private static final String TAG = ChatService.class.getSimpleName();
	private static final Class[] startForegroundParamTypes = new Class[] {
			int.class, ChatService.class };
	private static final Class[] stopForegroundParamTypes = new Class[] { boolean.class };
	private Method startForegroundMethod, stopForegroundMethod;
	private Object[] startForegroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];
	private NettyClient nettyClient;
	private PreferenceUtils preferenceUtils = null;
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		OLog.log(TAG, "onCreate");
		initForegroundMethods();
		initComponents();

	}

	/**
	 * Looks up both foreground methods by reflection. If either lookup throws
	 * NoSuchMethodException, both fields are left null, so any caller must check for null first.
	 */
	private void initForegroundMethods() {
		try {
			startForegroundMethod = ChatService.class.getMethod(
					"startForeground", startForegroundParamTypes);
			stopForegroundMethod = ChatService.class.getMethod(
					"stopForeground", stopForegroundParamTypes);
		} catch (NoSuchMethodException e) {
			startForegroundMethod = stopForegroundMethod = null;
		}
	}

	private void initComponents() {
		
		// The handler reads the stored login from this preferences file under "APP_USER_KEY"
		// before it reconnects or joins.
		preferenceUtils = new PreferenceUtils(this,"APP_USER_INFO");
		nettyClient = NettyClient.getInstance(this);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("com.ralnevio.xinyijintian.SOCKET_SEND_MSG");
		intentFilter.addAction("com.ralnevio.xinyijintian.SOCKET_SEND_MSG_JOIN");
		intentFilter.addAction("com.ralnevio.xinyijintian.merchant.SOCKET_SEND_MSG_LOGOUT");

		// Registered as not exported, so the three custom actions are accepted only from this app;
		// onDestroy must unregister this same receiver.
		registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	}

	private void sendDestroyBroadcast() {
		// The action string is spelled exactly as listeners must match it; it tells them the
		// service has stopped.
		Intent i = new Intent("com.ralnevio.xinyijintian.service.destory");
		sendBroadcast(i);
	}

	public class MyBinder extends Binder {
	}

	/**
	 * The binder exposes no methods, so binding only yields a handle that keeps the service bound.
	 */
	private MyBinder binder = new MyBinder();

	@Override
	public void onDestroy() {

		super.onDestroy();
		unregisterReceiver(actionReceiver);
		sendDestroyBroadcast();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		OLog.log(TAG, "onStartCommand");
		// Every startService call reaches this line, so repeated starts each ask the client to
		// connect again.
		nettyClient.connect();
		return super.onStartCommand(intent, flags, startId);

	}

	/**
	 * Maps actions to handler codes. Network up posts 5 and network down posts 3. A send posts 4
	 * with its SendMsgReq, a join posts 6, and a logout posts 7 with its BaseMsgReq.
	 */
	private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				OLog.log(TAG, "网络发生了变化");
				if (NetUtil.isNetworkConnected(context)) {
					OLog.log(TAG, "网络连接");
					messageHandler
							.sendEmptyMessage(5);
				} else {
					OLog.log(TAG, "网络断开");
					messageHandler
							.sendEmptyMessage(3);
				}
			} else if ("com.ralnevio.xinyijintian.SOCKET_SEND_MSG".equals(action)) {
				// The sender must put a SendMsgReq in the extras under this key; missing extras
				// throw here on the main thread.
				SendMsgReq sendMsgReq = (SendMsgReq) intent.getExtras()
						.getSerializable("com.ralnevio.xinyijintian.SOCKET_SEND_MSG_DATA");
				OLog.log(TAG, "广播消息" + sendMsgReq.toString());
				Message msgobj = messageHandler.obtainMessage();
				msgobj.what = 4;
				msgobj.obj = sendMsgReq;
				messageHandler.sendMessage(msgobj);
			} else if ("com.ralnevio.xinyijintian.SOCKET_SEND_MSG_JOIN".equals(action)) {
				Message msgobj = messageHandler.obtainMessage();
				msgobj.what = 6;
				messageHandler.sendMessage(msgobj);
			}else if ("com.ralnevio.xinyijintian.merchant.SOCKET_SEND_MSG_LOGOUT".equals(action)) {
				// A logout broadcast must carry a BaseMsgReq under the same data key used for
				// sends.
				BaseMsgReq baseMsgReq = (BaseMsgReq) intent.getExtras()
						.getSerializable("com.ralnevio.xinyijintian.SOCKET_SEND_MSG_DATA");
				Message msgobj = messageHandler.obtainMessage();
				msgobj.what = 7;
				msgobj.obj = baseMsgReq;
				messageHandler.sendMessage(msgobj);
				
			}

		}
	};

	/**
	 * Handles the codes posted by the receiver, in the order they were posted.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Codes 2 and 3 are ignored, so losing the network triggers no action here.
			if (msg.what == 2 || msg.what == 3) {
				// these codes need no handling here
			} else if (msg.what == 4) {
				SendMsgReq sendMsgReq = (SendMsgReq) msg.obj;
				ChatMsgEntity chatMsg = sendMsgReq.getChatMsgEntity();
				
				// The entity's user id must be numeric, or parseLong throws NumberFormatException
				// on the main thread; the same holds for the sender id below.
				long userId = Long.parseLong(chatMsg.getUserId());
				
				ProtoBasis.Instruction.Builder byteInstruct = ProtoBasis.Instruction.newBuilder()
				.setCommand(ProtoBasis.eCommand.CHAT)
				.setUserId(userId)
				.setClientType(sendMsgReq.getClientType());

				ProtoPlayer.ChatData.Builder byteBodyContent = ProtoPlayer.ChatData.newBuilder();

				byteBodyContent.setInstruction(byteInstruct);
				byteBodyContent.setChatObject(ProtoBasis.eChatObject.CHT_PLAYER);
				byteBodyContent.setContent(chatMsg.getContent());
				byteBodyContent.setUserId(userId);
				byteBodyContent.setReceiverName(chatMsg.getRecverName());
				byteBodyContent.setSenderId(Long.parseLong(chatMsg.getSenderId()));
				byteBodyContent.setSenderName(chatMsg.getSenderName());
				byteBodyContent.setTime(chatMsg.getTime());
				byteBodyContent.setMsgKey(chatMsg.getMsgKey());
				// The receiver icon is set only when non-empty, since protobuf setters reject null
				// values.
				if(!StringUtils.isEmpty(chatMsg.getRecverIcon())){
					byteBodyContent.setReceiverIcon(chatMsg.getRecverIcon());
				}

				// The instruction is sent next to the body even though the body already embeds it.
				nettyClient.sendChat(byteInstruct.build(),
						byteBodyContent.build());

			}
			 else if(msg.what == 5){
					// Reconnects only when a login is stored. Disconnecting first makes connect
					// start from a fresh channel instead of an existing one.
					if (preferenceUtils.getObject("APP_USER_KEY") != null) {
						nettyClient.disconnect();
						nettyClient.connect();
					}
				}
			else if(msg.what == 6){
				// Joins only for a logged-in user, passing the login id, the client type and the
				// device id.
				LoginBean loginBean = (LoginBean) preferenceUtils.getObject("APP_USER_KEY");
				if (loginBean != null) {		

					nettyClient.join(Long.parseLong(loginBean.id), Constant.CLIENT_TYPE, BaseApplication.getInstance().getAppDeviceId());
					OLog.log(TAG, "已登陆,加入系统");
				}

			}else if(msg.what == 7){

				BaseMsgReq baseMsgReq = (BaseMsgReq) msg.obj;
				 // The id comes from the request, which holds "0" when no login existed, so a
				 // logout for user 0 is still sent.
				 nettyClient.logout(Long.parseLong(baseMsgReq.getUserId()), Constant.CLIENT_TYPE);
				
			}

		}
	};

}
