/*
 * Runs an Android service that holds one WebSocket chat connection and links it to the rest of the
 * app through EventBus. Other components post BusEvent code 18 to open or reopen the connection
 * and code 19 to send text. Incoming JSON frames are sorted by their type field and re-posted as
 * codes 13 to 16, and the open and close callbacks post 12 and 17. The client is built in onCreate
 * but connects only when code 18 arrives. The single mSocketClient field is the shared state:
 * reconnect replaces it and onDestroy clears it.
 */
package com.zendatra.bjt.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zendatra.bjt.entity.Msg;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.util.GsonUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service {

    /**
     * Replaced on every reconnect and set to null in onDestroy; the onClose null check depends on
     * that.
     */
    private WebSocketClient mSocketClient = null;

    @Override
    public IBinder onBind( Intent intent) {
        Log.i("hjk_service","onBind");
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("hjk_service","onCreate");
        super.onCreate();
        // Lets code 18 and 19 events reach onEventMainThread; onDestroy undoes it.
        EventBus.getDefault().register(this);

        try {
            initData();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void initData() throws URISyntaxException {
        // Builds a new, unconnected client. The endpoint comes from the bjt.chat.ws system
        // property, with a built-in default when the property is unset; a malformed value throws
        // URISyntaxException to the caller.
        mSocketClient = new WebSocketClient(new URI(System.getProperty("bjt.chat.ws", "ws://127.0.0.1:7272"))){

            @Override
            public void onOpen( ServerHandshake handshakedata ) {
               EventBus.getDefault().post(new BusEvent(12));
            }

            @Override
            public void onMessage(String message) {
                Log.i("hjk_chat",message);

                // Any missing key (type, ChatMsgList, SendId or NewChatObj) throws JSONException,
                // and the whole frame is dropped after its trace is printed.
                try {
                    JSONObject obj = new JSONObject(message);
                    String typeStr = obj.getString("type");
                    // Stays -1 for an unknown type, which matches no case below, so such frames
                    // are only logged. For example {"type":"sendChat","SendId":"a1"} maps to 2 and
                    // posts BusEvent(15, "a1").
                    int mCaseIndex = -1;
                    switch (typeStr) {
                        case "init":
                            mCaseIndex = 0;
                            break;
                        case "getChatMsgList":
                            mCaseIndex = 1;
                            break;
                        case "sendChat":
                            mCaseIndex = 2;
                            break;

                        case "refreshMsgRecordList":
                            mCaseIndex = 3;
                            break;
                        default:
                            break;
                    }

                    switch (mCaseIndex) {
                        case 0:
                            EventBus.getDefault().post(new BusEvent(13));
                            break;
                        case 1:
                            // Turns the ChatMsgList JSON array back into text so Gson can parse it
                            // into a List of Msg.
                            List<Msg> mMsgList=GsonUtils.fromJson(obj.get("ChatMsgList").toString(),
                                    new TypeToken<List<Msg>>() {}.getType());

                            EventBus.getDefault().post(new BusEvent(14,mMsgList));
                            break;
                        case 2:
                            String send_id=obj.getString("SendId");
                            EventBus.getDefault().post(new BusEvent(15,send_id));
                            break;
                        case 3:
                            Msg mMsg= GsonUtils.fromJson(obj.getString("NewChatObj"),Msg.class);
                            EventBus.getDefault().post(new BusEvent(16,mMsg));
                            break;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClose( int code, String reason, boolean remote ) {

                Log.i("hjk_chat","onClose");
                // Once onDestroy has cleared the field, a close neither reconnects nor posts 17.
                // Otherwise a server-side close (remote true) reconnects before posting 17, and a
                // local close only posts 17.
                if(mSocketClient!=null){
                    if(remote){
                        reconnect();
                    }
                    EventBus.getDefault().post(new BusEvent(17));
                }

            }

            @Override
            public void onError( Exception ex ) {
                Log.i("hjk_chat","onError:"+ex.getMessage());

                // Reconnects only when the error has left the client closed.
                if(mSocketClient.isClosed()){
                    reconnect();
                }

            }
        };


    }

    private void reconnect() {
        // Returns unless the current client exists and is closed, so an open or still-connecting
        // client is never replaced.
        if (mSocketClient == null || !mSocketClient.isClosed()) {
            return;
        }
        try {
            // A closed client is not reused: initData builds a fresh one, and connect then starts
            // it.
            initData();
            mSocketClient.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEventMainThread(BusEvent event){
        switch (event.getAct()){
            case 18:

                // Code 18: a closed client is rebuilt, a client that has never opened (such as the
                // one created in onCreate) is connected, and an already open one only shows a
                // toast.
                if(mSocketClient.isClosed()){
                    reconnect();
                }else if(!mSocketClient.isOpen()){
                    mSocketClient.connect();
                }else{
                    Toast.makeText(this,"已有客服正在为您服务",Toast.LENGTH_SHORT).show();
                }
                break;
            case 19:
                // Code 19 carries the outgoing text in getObj, and it is sent unchanged on the
                // current client.
                String str_msg=(String)event.getObj();
                mSocketClient.send(str_msg);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mSocketClient.close();
        mSocketClient=null;
    }
}
