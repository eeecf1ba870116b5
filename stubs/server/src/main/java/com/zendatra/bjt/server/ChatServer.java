// Stand-in for the app's chat server (the customer-service websocket of service/MyService, ws://…:7272), built on the
// served Java-WebSocket's server class: init, getChatMsgList and sendChat frames; messages kept in the store's chat_msgs
// and passed to the user they are for while that user is connected.
package com.zendatra.bjt.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import static com.zendatra.bjt.server.Store.*;

class ChatServer extends WebSocketServer {
    final CountDownLatch started = new CountDownLatch(1);

    ChatServer(int port) {
        super(new InetSocketAddress(port));
        setReuseAddr(true);
    }

    @Override
    public void onMessage(WebSocket c, String text) {
        JsonObject m = JsonParser.parseString(text).getAsJsonObject();
        Store S = Server.store;
        int uid = i(m, "UserId"), fid = i(m, "FId");
        switch (s(m, "type")) {
            case "init":
                // The connection speaks for this user from now on.
                c.setAttachment(uid);
                c.send(o("type", "init").toString());
                break;
            case "getChatMsgList": {
                // Pages of the two users' messages, newest first; PageNo counts from 1.
                List<JsonObject> l;
                synchronized (S) { l = S.where("chat_msgs", x -> i(x, "ChatUserId") == uid && i(x, "FId") == fid || i(x, "ChatUserId") == fid && i(x, "FId") == uid); }
                Collections.reverse(l);
                int n = i(m, "PageCount"), from = Math.max(0, i(m, "PageNo") - 1) * n;
                List<JsonObject> page = n <= 0 || from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + n));
                c.send(o("type", "getChatMsgList", "ChatMsgList", arr(page)).toString());
                break;
            }
            case "sendChat": {
                JsonObject msg;
                synchronized (S) {
                    JsonObject u = S.row("users", "UserId", uid);
                    msg = S.add("chat_msgs", "MsgId", o("SendId", s(m, "SendId"), "ChatUserId", uid, "FId", fid, "Pm_MType", i(m, "Pm_MType"),
                            "ChatContent", s(m, "ChatContent"), "Name", s(u, "Name"), "Photo", s(u, "Photo"), "AddTime", now()));
                }
                c.send(o("type", "sendChat", "SendId", s(m, "SendId")).toString());
                String out = o("type", "refreshMsgRecordList", "NewChatObj", msg).toString();
                for (WebSocket w : getConnections()) if (Integer.valueOf(fid).equals(w.getAttachment()) && w.isOpen()) w.send(out);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onOpen(WebSocket c, ClientHandshake h) { }

    @Override
    public void onClose(WebSocket c, int code, String reason, boolean remote) { }

    @Override
    public void onError(WebSocket c, Exception e) {
        e.printStackTrace();
        started.countDown(); // a port that can't be had doesn't hold up the backend stand-in
    }

    @Override
    public void onStart() { started.countDown(); }
}
