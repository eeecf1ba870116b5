/*
 * Tests the customer-service chat: ChatActivity opened from a points goods detail or from
 * KefuActivity, its numbered questions answered within the chat, and the transfer to a human agent
 * over a websocket chat server whose address the bjt.chat.ws property can set. The inner Agent is
 * a second websocket client, logged in as UserId 2, that records every frame it receives, so tests
 * can wait on its frames and read which texts reached it. Opened chat controllers, the MyService
 * instance and the agent are kept in fields so closeChat can tear them down after each test and
 * zero the static user id.
 */
package com.zendatra.bjt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendatra.bjt.MainActivity;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.qjbactivity.QjbGoodsDetailActivity;
import com.zendatra.bjt.service.MyService;
import com.zendatra.bjt.tkactivity.KefuActivity;
import com.zendatra.bjt.tkactivity.LoginActivity;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import sj.keyboard.XhsEmoticonsKeyBoard;

/** Chat with customer service: opened from a points goods or the service centre, 转人工 over the chat server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The chat shows this text once a transfer has connected; tests wait for it before sending
     * anything meant for the agent.
     */
    private static final String GREETING = "您好，在线客服很高兴为您服务";
    /**
     * Controllers rather than activities are kept so closeChat can drive each chat through pause,
     * stop and destroy.
     */
    private final List<ActivityController<ChatActivity>> chats = new ArrayList<>();
    /**
     * Set only by tests that create MyService, null in the others.
     */
    private ServiceController<MyService> service;
    private Agent agent;

    @After
    public void closeChat() {
        for (ActivityController<ChatActivity> chat : chats) {
            // Running each chat's teardown callbacks here keeps it from reacting to anything in
            // the next test.
            chat.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        if (agent != null) {
            // Closing the agent's socket keeps its connection from carrying over into the next
            // test.
            agent.close();
        }
        // The user id is static, so the next test would otherwise start logged in.
        MyApplication.mUserId = 0;
    }

    @Test
    public void goodsServiceButtonOpensTheChatWithTheGoodsTheQuestionsAndAnAnswer() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        // Goods 1 is the seeded points goods whose name and points price appear in the chat.
        ChatActivity chat = chatFromGoods(1);

        assertTrue(Steps.texts(chat).containsAll(List.of("在线客服", "转人工", "不锈钢保温杯 500ml", "1200.0积分",
                "1、如何修改收货地址？", "2、订单可以取消吗？", "3、积分有什么用？")));

        // Steps.tap climbs to the nearest clickable parent, so the question is tapped through its
        // row; the answer appears with no Agent connected in this test.
        Steps.tap(chat, "2、订单可以取消吗？");
        assertTrue(Steps.texts(chat).contains("商家接单前可在订单详情中取消，已支付金额原路退回余额。"));
    }

    @Test
    public void transferConnectsAndTextEmojiAndReplyPassBetweenUserAndAgent() throws Exception {
        Steps.resetServer();
        // The service is created from the launcher's start intent before login, as the app does on
        // start.
        launcherService();
        Steps.logIn();
        KefuActivity centre = Steps.start(KefuActivity.class);
        centre.findViewById(R.id.vKefuBtn).performClick();
        Steps.settle();
        // The centre's button starts ChatActivity; open builds it from the recorded intent and
        // keeps its controller.
        ChatActivity chat = open(shadowOf(centre).getNextStartedActivity());
        // The agent connects after the chat opens and before the transfer tap, which then finds it
        // online.
        agent = Agent.online();

        chat.findViewById(R.id.vChangeServerBtn).performClick();
        Steps.waitUntil(() -> Steps.texts(chat).contains(GREETING));

        send(chat, "保温杯什么时候发货？");
        assertTrue(Steps.texts(chat).contains("保温杯什么时候发货？"));
        Steps.tap(chat, new String(Character.toChars(0x1F642)));
        Steps.tap(chat, new String(Character.toChars(0x1F600)));
        // null sends whatever the box holds after the two emoji taps; the assertion below fixes
        // that the agent gets just the second emoji after the first message.
        send(chat, null);
        // Frames arrive on the websocket thread into a CopyOnWriteArrayList, so polling from the
        // test thread reads them without locking.
        Steps.waitUntil(() -> agent.received().size() == 2);
        assertEquals(List.of("保温杯什么时候发货？", new String(Character.toChars(0x1F600))), agent.received());

        // say returns once the server acknowledges its SendId; the chat must then show the reply.
        agent.say("今天下午发出");
        Steps.waitUntil(() -> Steps.texts(chat).contains("今天下午发出"));
    }

    @Test
    public void goodsCardOpensItsGoodsAndAnEmptyMessageIsNotSent() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        ChatActivity chat = chatFromGoods(1);
        RecyclerView rows = chat.findViewById(R.id.vChatRv);

        // The send button is tapped while the box is empty; the goods card must be in the chat
        // afterwards.
        chat.findViewById(R.id.vSendBtn).performClick();
        Steps.settle();
        View card = chat.findViewById(R.id.vGoodsCard);
        assertNotNull(card);
        assertTrue(Steps.texts(card).containsAll(List.of("不锈钢保温杯 500ml", "1200.0积分")));
        card.performClick();
        // The card starts the goods detail with GoodsId 1, which is then opened to check its name.
        Intent goods = shadowOf(chat).getNextStartedActivity();
        assertEquals(1, goods.getIntExtra("GoodsId", 0));
        assertTrue(Steps.texts(Steps.start(QjbGoodsDetailActivity.class, goods)).contains("不锈钢保温杯 500ml"));

        int count = rows.getAdapter().getItemCount();
        send(chat, "");
        // Sending an empty string must add no row to the adapter.
        assertEquals(count, rows.getAdapter().getItemCount());
    }

    @Test
    public void questionNumbersAreAnsweredHereHistoryComesOnPullAndOneAgentServesAtATime() throws Exception {
        Steps.resetServer();
        agent = Agent.online();
        // The agent's message is sent before the user's chat opens; it must not show on open and
        // appears only after a pull-down.
        agent.say("您的订单已发货");
        // MyService is created directly here instead of through the launcher's start intent.
        service = Robolectric.buildService(MyService.class).create(); // the launcher's chat service
        Steps.logIn();
        ChatActivity chat = chatFromGoods(0);
        chat.findViewById(R.id.vChangeServerBtn).performClick();
        Steps.waitUntil(() -> Steps.texts(chat).contains(GREETING));
        assertFalse(Steps.texts(chat).contains("您的订单已发货"));

        pullDown(chat);
        Steps.waitUntil(() -> Steps.texts(chat).contains("您的订单已发货"));

        send(chat, "3");
        // The number 3 is answered within the chat and not passed on: the agent's received list
        // below holds only the next message.
        assertTrue(Steps.texts(chat).containsAll(List.of("3", "积分可在积分商城兑换商品，或抵扣物业费。")));
        send(chat, "谢谢");
        Steps.waitUntil(() -> !agent.received().isEmpty());
        assertEquals(List.of("谢谢"), agent.received());

        chat.findViewById(R.id.vChangeServerBtn).performClick();
        // A second transfer tap while an agent is serving shows a toast instead of connecting
        // again.
        assertEquals("已有客服正在为您服务", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoggedOutUserIsSentToLoginAndAUserTheServerDoesNotKnowSeesTheErrorname() throws Exception {
        Steps.resetServer();
        MyApplication.mUserId = 0;
        KefuActivity centre = Steps.start(KefuActivity.class);
        centre.findViewById(R.id.vKefuBtn).performClick();
        // With user id 0 the centre's button starts LoginActivity at once.
        assertEquals(LoginActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

        // User id 99 is not in the seed data; the backend's reply ends in the toast below and no
        // chat starts.
        MyApplication.mUserId = 99;
        centre.findViewById(R.id.vKefuBtn).performClick();
        Steps.settle();
        assertEquals("10001请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(centre).getNextStartedActivity());

        // Opening ChatActivity directly under the same unknown user shows the same toast.
        open(new Intent().putExtra("FId", 2).putExtra("GoodsId", 1));
        assertEquals("10001请先登录", ShadowToast.getTextOfLatestToast());
    }

    /** The points goods detail's 在线客服 button, and the chat it opens. */
    private ChatActivity chatFromGoods(int goodsId) {
        Activity detail = Steps.start(QjbGoodsDetailActivity.class, new Intent().putExtra("GoodsId", goodsId));
        detail.findViewById(R.id.vKefuBtn).performClick();
        Steps.settle();
        // The detail's button only records the chat intent, which open turns into a running
        // ChatActivity.
        return open(shadowOf(detail).getNextStartedActivity());
    }

    private ChatActivity open(Intent intent) {
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), ChatActivity.class)).setup();
        // Keeping the controller lets closeChat destroy this chat after the test.
        chats.add(chat);
        // settle lets the chat's first Volley requests answer before its texts are read.
        Steps.settle();
        return chat.get();
    }

    /** The launcher starts the chat service; Android then creates it. */
    private void launcherService() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Steps.start(MainActivity.class);
        // Robolectric records startService calls without creating the service, so the test checks
        // the class and creates MyService from the same intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(MyService.class, started).create();
    }

    /** Types text (null: leaves what is there) and taps 发送. */
    private static void send(ChatActivity chat, String text) {
        XhsEmoticonsKeyBoard bar = chat.findViewById(R.id.ek_bar);
        if (text != null) {
            // The keyboard bar owns both the edit box and the send button; a null text keeps what
            // the emoji taps typed.
            bar.getEtChat().setText(text);
        }
        bar.getBtnSend().performClick();
        Steps.settle();
    }

    /** Taps the visible text (its row where the text sits in a list). */

    /** Pulls the chat list down as a finger does; Robolectric draws no frames, so the spinner's end hands over to the listener here. */
    private static void pullDown(ChatActivity chat) throws Exception {
        SwipeRefreshLayout layout = chat.findViewById(R.id.vChatRl);
        long t = SystemClock.uptimeMillis();
        // Moves go from y=100 down to 900 in steps of 20, far enough that the layout starts
        // refreshing, as the assertion checks; event times grow with y so each move is later than
        // the last.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 900; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue(layout.isRefreshing());
        // getDeclaredField throws NoSuchFieldException if SwipeRefreshLayout has no field of that
        // name, which fails the test.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        Steps.settle();
    }

    /** The customer-service user (UserId 2) on its own websocket client. */
    private static class Agent extends WebSocketClient {
        /**
         * Every frame the server sends this client, parsed as JSON; written on the websocket's
         * thread and read on the test thread.
         */
        private final List<JSONObject> frames = new CopyOnWriteArrayList<>();

        private Agent() throws Exception {
            // Without the bjt.chat.ws system property the agent connects to a local port.
            super(new URI(System.getProperty("bjt.chat.ws", "ws://127.0.0.1:7272")));
        }

        static Agent online() throws Exception {
            Agent agent = new Agent();
            // connectBlocking waits for the handshake; the init frame registers UserId 2, and the
            // first frame back shows the server has answered it.
            assertTrue(agent.connectBlocking());
            agent.send("{\"type\":\"init\",\"UserId\":\"2\"}");
            Steps.waitUntil(() -> !agent.frames.isEmpty());
            return agent;
        }

        /** Sends a text to the demo user and waits for the server's acknowledgement. */
        void say(String text) throws JSONException {
            // The id is built from the frame count; each say waits for its acknowledgement, so the
            // count has grown before the next say and the ids differ.
            String sendId = "agent" + frames.size();
            send(new JSONObject().put("type", "sendChat").put("SendId", sendId).put("UserId", "2").put("FId", "1")
                    .put("Pm_MType", "0").put("ChatContent", text).toString());
            Steps.waitUntil(() -> frames.stream().anyMatch(f -> sendId.equals(f.optString("SendId"))));
        }

        /** The texts passed on to this user. */
        List<String> received() {
            List<String> out = new ArrayList<>();
            for (JSONObject f : frames) {
                // Only refreshMsgRecordList frames carry a passed-on message, whose text sits in
                // NewChatObj's ChatContent.
                if (f.optString("type").equals("refreshMsgRecordList")) {
                    out.add(f.optJSONObject("NewChatObj").optString("ChatContent"));
                }
            }
            return out;
        }

        @Override
        public void onMessage(String message) {
            try {
                frames.add(new JSONObject(message));
            } catch (JSONException e) {
                // A frame that is not JSON fails with this exception on the websocket's thread,
                // not on the test's.
                throw new IllegalStateException(e);
            }
        }

        /**
         * Open, close and error need no handling; online learns of the connection from
         * connectBlocking's result.
         */
        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
