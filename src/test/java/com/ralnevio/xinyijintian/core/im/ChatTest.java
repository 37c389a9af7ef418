/*
 * Robolectric tests of the chat client. Each test runs ChatService against a ChatServer stub on a
 * local port, or against a bare ServerSocket. It then checks what the app produces: local
 * broadcasts, rows in chat_msg and chat_group_msg, notifications and sounds. The client is pointed
 * at its server through the im.port system property, set before the service starts. Other users'
 * messages reach the stub as raw frames written by chatFromOther. Objects reached through
 * getInstance outlive a single test, so tearDown disconnects the client and one test clears the
 * recorded sounds.
 */
package com.ralnevio.xinyijintian.core.im;

import static com.ralnevio.xinyijintian.TestSupport.app;
import static com.ralnevio.xinyijintian.TestSupport.await;
import static com.ralnevio.xinyijintian.TestSupport.localBroadcasts;
import static com.ralnevio.xinyijintian.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.ralnevio.xinyijintian.R;
import com.ralnevio.xinyijintian.activity.im.ChatMsgWindowActivity;
import com.ralnevio.xinyijintian.data.database.ChatMsgDB;
import com.ralnevio.xinyijintian.data.database.DBHelper;
import com.ralnevio.xinyijintian.data.im.ChatMsgEntity;
import com.ralnevio.xinyijintian.enums.IMMsgSendStatus;
import com.ralnevio.xinyijintian.stubs.ChatServer;
import com.ralnevio.xinyijintian.utils.PlaySoundPool;

import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Extra key under which the send and logout broadcasts carry their request.
     */
    private static final String DATA = "com.ralnevio.xinyijintian.SOCKET_SEND_MSG_DATA";
    private ChatServer server;
    private List<Intent> received;
    private ActivityController<ChatMsgWindowActivity> screen;

    @Before
    public void setUp() {
        // Port 0 lets the stub take a free port, which getPort reads back.
        server = new ChatServer(0);
        System.setProperty("im.port", String.valueOf(server.getPort()));
        // Registered before any service starts, so no answer is missed; every later broadcast of
        // these actions lands in received.
        received = localBroadcasts("com.ralnevio.xinyijintian.MSG_ACTION_RESP",
                "com.ralnevio.xinyijintian.MSG_ACTION_ONLINE", "com.ralnevio.xinyijintian.MSG_ACTION_OFFLINE");
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // Only the tests that open a chat screen set this.
            screen.destroy();
        }
        // Disconnects before stopping the stub, so the next test does not start with a live
        // connection.
        NettyClient.getInstance(app()).disconnect();
        server.stop();
    }

    private void startAndJoin(String userId) {
        // Logs in first, because the join and the stub's check both use this id, which is parsed
        // to a long for the stub.
        login(userId);
        Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
        app().sendBroadcast(new Intent("com.ralnevio.xinyijintian.SOCKET_SEND_MSG_JOIN"));
        await(() -> server.isJoined(Long.parseLong(userId)));
    }

    private Object extra(String action) {
        for (Intent intent : received) {
            // Matches by suffix, so "ONLINE" finds MSG_ACTION_ONLINE. The first match wins and
            // later ones are ignored.
            if (intent.getAction().endsWith(action)) {
                return intent.getSerializableExtra("com.ralnevio.xinyijintian.MSG_EXTRAS_DATA");
            }
        }
        return null;
    }

    private CommonResp answer(ProtoBasis.eCommand command) {
        for (Intent intent : received) {
            Object resp = intent.getSerializableExtra("com.ralnevio.xinyijintian.MSG_EXTRAS_DATA");
            // Only CommonResp extras carry a command, and the first one for that command is
            // returned.
            if (resp instanceof CommonResp && ((CommonResp) resp).getCommand() == command) {
                return (CommonResp) resp;
            }
        }
        return null;
    }

    private static int queryInt(String sql, String... args) {
        Cursor cursor = DBHelper.open(app()).rawQuery(sql, args);
        try {
            // Returns -1 when there is no row, so a missing message cannot pass for SENDING, whose
            // value is 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static int sendStatus(String msgKey) {
        return queryInt("SELECT send_status FROM chat_msg WHERE msg_key=?", msgKey);
    }

    private static ChatMsgEntity sending(String msgKey) {
        // Stores a pending message before the test sends anything, so the test can watch its
        // status change.
        ChatMsgEntity msg = new ChatMsgEntity();
        msg.setUserId("8");
        msg.setSenderId("7");
        msg.setSenderName("seven");
        msg.setRecverName("eight");
        msg.setContent("hello");
        msg.setMsgKey(msgKey);
        msg.setTime(1000);
        msg.setMsgSendStatus(IMMsgSendStatus.SENDING.getValue());
        ChatMsgDB.getInstance(app()).save(msg);
        return msg;
    }

    /** What another user's client sends to the chat server: one CHAT frame. */
    private void chatFromOther(long to, String msgKey, String mapping) throws Exception {
        ProtoPlayer.ChatData.Builder chat = ProtoPlayer.ChatData.newBuilder().setUserId(to).setSenderId(8)
                .setSenderName("eight").setContent("hi " + msgKey).setMsgKey(msgKey).setTime(1);
        if (mapping != null) {
            chat.setMapping(mapping);
        }
        try (Socket socket = new Socket("127.0.0.1", server.getPort())) {
            frame(new DataOutputStream(socket.getOutputStream()), ProtoBasis.eCommand.CHAT.getNumber(),
                    chat.build().toByteArray());
            // Blocks until the stub replies or closes, so the frame has been taken in before the
            // test goes on.
            socket.getInputStream().read();
        }
    }

    private static void frame(DataOutputStream out, int command, byte[] body) throws Exception {
        // The length counts what follows: 4 bytes of command, 8 of the long, plus the body. An
        // empty body gives 12.
        out.writeInt(12 + body.length);
        out.writeInt(command);
        out.writeLong(1);
        out.write(body);
        out.flush();
    }

    private static int notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size();
    }

    @Test
    public void joinIsAnswered() {
        startAndJoin("7");
        await(() -> answer(ProtoBasis.eCommand.JOIN) != null);
        // The stub answers a join with "joined " followed by the id.
        assertEquals("joined 7", answer(ProtoBasis.eCommand.JOIN).getAnswerContent());
    }

    @Test
    public void sentMessageIsMarkedSentByItsMsgKey() {
        startAndJoin("7");
        // Two pending messages, with only k1 sent. The answer carries k1 and only its row becomes
        // SENDSUCCESS, so the key, not the order, picks the row.
        ChatMsgEntity msg = sending("k1");
        sending("k2");
        Intent send = new Intent("com.ralnevio.xinyijintian.SOCKET_SEND_MSG");
        send.putExtra(DATA, new SendMsgReq(msg));
        app().sendBroadcast(send);
        await(() -> answer(ProtoBasis.eCommand.CHAT) != null);
        assertEquals("k1", answer(ProtoBasis.eCommand.CHAT).getAnswerContent());
        assertEquals(IMMsgSendStatus.SENDSUCCESS.getValue(), sendStatus("k1"));
        assertEquals(IMMsgSendStatus.SENDING.getValue(), sendStatus("k2"));
    }

    @Test
    public void onlineMessageIsNotifiedSavedAndBroadcast() throws Exception {
        // Reflection reaches the private pool so that its shadow records plays. Clearing it drops
        // plays left by earlier tests on the shared instance.
        Field field = PlaySoundPool.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) field.get(PlaySoundPool.getInstance(app())));
        sounds.clearPlayed();
        startAndJoin("7");
        chatFromOther(7, "m1", null);
        chatFromOther(7, "m2", null);
        // Waits for both ONLINE broadcasts, so both messages have been handled before the checks.
        await(() -> received.stream().filter(i -> i.getAction().endsWith("ONLINE")).count() == 2);
        ChatMsgEntity msg = ((OnLineResp) extra("ONLINE")).getChatMsg();
        assertEquals("hi m1", msg.getContent());
        // The message was sent with time 1 but is stamped near the current time, so the client
        // uses the time it was received.
        assertTrue(Math.abs(System.currentTimeMillis() - msg.getTime()) < 60000);
        assertTrue(sounds.wasResourcePlayed(R.raw.chat_msg));
        // Two messages from sender 8 leave only one notification, because both share its id.
        assertEquals(1, notifications());
        assertEquals(IMMsgSendStatus.SENDSUCCESS.getValue(), sendStatus("m2"));
        // Both messages count as unread in the conversation of account 7 with peer 8.
        assertEquals(2, queryInt("SELECT unread_count FROM chat_group_msg WHERE user_id='7' AND peer_id='8'"));
    }

    @Test
    public void onlineMessageIsNotNotifiedOverAChatScreenUnlessItIsStopped() throws Exception {
        // A resumed chat screen suppresses the notification; after pause and stop, the next
        // message is notified.
        screen = Robolectric.buildActivity(ChatMsgWindowActivity.class).setup();
        startAndJoin("7");
        chatFromOther(7, "m1", null);
        await(() -> extra("ONLINE") != null);
        assertEquals(0, notifications());
        screen.pause().stop();
        chatFromOther(7, "m2", null);
        await(() -> notifications() == 1);
    }

    @Test
    public void messagesKeptWhileAwayArriveAfterJoin() throws Exception {
        // These are sent to 9 before anyone joins, so the stub keeps them. The join then brings
        // both as one OFFLINE list, in order.
        chatFromOther(9, "a1", null);
        chatFromOther(9, "a2", null);
        startAndJoin("9");
        await(() -> extra("OFFLINE") != null);
        List<ChatMsgEntity> messages = ((OffLineResp) extra("OFFLINE")).getChatMsgList();
        assertEquals(2, messages.size());
        assertEquals("hi a2", messages.get(1).getContent());
        // The list entries carry the joining account as userId, are stored as sent (1), and
        // produce one notification.
        assertEquals("9", messages.get(0).getUserId());
        assertEquals(1, sendStatus("a2"));
        assertEquals(1, notifications());
    }

    @Test
    public void winningMessageShowsTheDialogInsteadOfANotification() throws Exception {
        screen = Robolectric.buildActivity(ChatMsgWindowActivity.class).setup();
        // The screen is stopped first, so the missing notification comes from the winning mapping
        // and not from a visible chat screen.
        screen.pause().stop();
        startAndJoin("7");
        // Mapping type "11" must bring up the winning_message dialog, still broadcast ONLINE, and
        // leave unread_count at 0.
        chatFromOther(7, "w1", "{\"type\":\"11\"}");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.winning_message), shadowOf(dialog).getMessage().toString());
        await(() -> extra("ONLINE") != null);
        assertEquals(0, notifications());
        assertEquals(0, queryInt("SELECT unread_count FROM chat_group_msg WHERE user_id='7'"));
    }

    @Test
    public void logoutIsSentAndTheServerForgetsTheUser() {
        // This id is above the int range, so the join and logout must carry it as a long.
        startAndJoin("3000000000");
        Intent logout = new Intent("com.ralnevio.xinyijintian.merchant.SOCKET_SEND_MSG_LOGOUT");
        Bundle extras = new Bundle();
        extras.putSerializable(DATA, new BaseMsgReq());
        logout.putExtras(extras);
        app().sendBroadcast(logout);
        await(() -> !server.isJoined(3000000000L));
    }

    @Test
    public void unknownCommandIsPassedOverAndSendingMessagesKept() throws Exception {
        sending("k1");
        // A bare ServerSocket stands in for the stub so the test can write arbitrary frames.
        // Command 999 is unknown, and the JOIN answer after it must still arrive, which shows the
        // unknown frame was skipped without breaking the framing. Meanwhile k1 stays SENDING.
        try (ServerSocket raw = new ServerSocket(0)) {
            System.setProperty("im.port", String.valueOf(raw.getLocalPort()));
            Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
            try (Socket socket = raw.accept()) {
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                frame(out, 999, new byte[0]);
                frame(out, ProtoBasis.eCommand.JOIN.getNumber(), ProtoBasis.CommonAnswer.getDefaultInstance().toByteArray());
                await(() -> answer(ProtoBasis.eCommand.JOIN) != null);
                assertEquals(IMMsgSendStatus.SENDING.getValue(), sendStatus("k1"));
            }
        }
    }

    @Test
    public void networkBackWithAUserReconnects() {
        startAndJoin("7");
        assertEquals(1, server.getConnections());
        // A connectivity change while a user is logged in makes a second connection to the stub.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> server.getConnections() == 2);
    }

    @Test
    public void brokenChannelFailsSendingMessagesAndNextConnectOpensANewOne() throws Exception {
        sending("k1");
        int closedPort;
        // Opening and closing a socket yields a port nobody listens on, so the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("im.port", String.valueOf(closedPort));
        login("7");
        Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
        // The failed connection marks the pending k1 as SENDFAILURE.
        await(() -> sendStatus("k1") == IMMsgSendStatus.SENDFAILURE.getValue());
        System.setProperty("im.port", String.valueOf(server.getPort()));
        // With the port back on the stub, the join is re-sent each turn until it lands, since an
        // early one may arrive before a new channel is open.
        await(() -> {
            app().sendBroadcast(new Intent("com.ralnevio.xinyijintian.SOCKET_SEND_MSG_JOIN"));
            return server.isJoined(7);
        });
    }
}
