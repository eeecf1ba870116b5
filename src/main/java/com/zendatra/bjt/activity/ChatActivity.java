/*
 * Runs a one-to-one chat screen between the signed-in user (MyApplication.mUserId) and the peer
 * whose id arrives as the "FId" extra, with an optional goods card when a "GoodsId" extra is
 * given. onCreate builds the list, the emoji keyboard and the listeners, then loads users, quick
 * questions and goods over one Volley POST. Chat traffic goes through EventBus instead: requests
 * leave as JSON strings in BusEvent 19, and replies come back as numbered BusEvents to
 * onEventMainThread, which hands list changes to MyHandler. mChatList backs the adapter, while
 * mSendChatList holds outgoing messages until an acknowledgement event clears them.
 */
package com.zendatra.bjt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.zendatra.bjt.R;
import com.zendatra.bjt.adapter.BaseRecyclerAdapter;
import com.zendatra.bjt.chat.common.widget.SimpleAppsGridView;
import com.zendatra.bjt.entity.HomeItem;
import com.zendatra.bjt.entity.Msg;
import com.zendatra.bjt.entity.QjbGoods;
import com.zendatra.bjt.entity.Question;
import com.zendatra.bjt.entity.User;
import com.zendatra.bjt.holder.RecyclerViewHolder;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.qjbactivity.QjbGoodsDetailActivity;
import com.zendatra.bjt.util.GsonUtils;
import com.sj.emoji.DefEmoticons;
import com.sj.emoji.EmojiBean;
import com.sj.emoji.EmojiDisplay;
import com.sj.emoji.EmojiSpan;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import sj.keyboard.XhsEmoticonsKeyBoard;
import sj.keyboard.adpater.EmoticonsAdapter;
import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.data.EmoticonPageSetEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.interfaces.EmoticonDisplayListener;
import sj.keyboard.interfaces.EmoticonFilter;
import sj.keyboard.interfaces.PageViewInstantiateListener;
import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.EmoticonPageView;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.FuncLayout;

/**
 * Hosts the chat list, the emoji keyboard bar and the bus subscriber. It also receives FuncLayout
 * callbacks so the list can follow the keyboard's function panel.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener,
        FuncLayout.OnFuncKeyBoardListener{
    /**
     * Current user's profile, filled only by a successful getDetailForChat response; sendMsg and
     * sendOfflineMsg read Name and Photo from it.
     */
    private User mUserObj;
    /**
     * Peer's profile from the same response; receiverMsg reads it to label incoming answers.
     */
    private User mFUserObj;
    private QjbGoods mGoodsObj;
    private LoadingRedDialog mLoadingRedDialog;
    /**
     * Peer user id from the intent; 0 when the extra is absent.
     */
    private int mFId = 0;
    /**
     * Goods id from the intent; 0 means no goods card is requested or shown.
     */
    private int mGoodsId = 0;
    /**
     * History page counter: it starts at 0 and onRefresh increments it before each request, so the
     * first history request asks for page 1.
     */
    private int mPageNo = 0;
    /**
     * Page size sent as PageCount with every history request.
     */
    private int mPageCount = 20;
    /**
     * Quick questions from the server. The CHAT_QUESTION row holds this same list object, so
     * getDetailForChat refills it in place rather than replacing it.
     */
    private List<Question> mQuestionList = new ArrayList<>();
    /**
     * Created while the activity is constructed, so it is bound to the main looper and its
     * messages run on the UI thread.
     */
    private MyHandler mHandler = new MyHandler();
    /**
     * Outgoing messages not yet acknowledged; an entry stays here until delSendChat removes it by
     * SendId.
     */
    private List<Msg> mSendChatList = new ArrayList<>();
    /**
     * Only the "chat_goods" key is used: a pattern for a goods-share message of four comma-free
     * fields between "$:" and ":$".
     */
    private Map<String,String> mChatTypeMap = new HashMap<>();
    /**
     * Server flag from getDetailForChat; when it is 1, the change-server button is hidden and
     * pull-to-refresh loads no history.
     */
    private int mPm_ShangJia = 0;

    //组件
    private ChatAdapter mChatAdapter;
    /**
     * Adapter data source; a LinkedList so older pages can be put at the front with addFirst.
     */
    private LinkedList<HomeItem> mChatList;
    private LinearLayoutManager mLinearManager;
    private SwipeRefreshLayout vChatRl;
    private ImageButton vBackBtn;
    private TextView vChangeServerBtn;
    private RecyclerView vChatRv;
    /**
     * Emoji keyboard bar; it is assigned in initKeyEvent, and initEvent relies on that having run
     * first.
     */
    private XhsEmoticonsKeyBoard mEkBar;

    //获取Json
    private String getJSONString(String act, Map<String,String> map){
        // Writes act under the key "type" into the caller's own map, then copies every entry into
        // a JSONObject; for example {"UserId":"7"} with act "init" becomes a JSON object holding
        // both keys. Key order follows the HashMap and is not fixed. If a put throws, the empty
        // string is returned.
        String jsonString = "";
        try {
            map.put("type",act);
            JSONObject jsonObject = new JSONObject();
            Iterator<String> key = map.keySet().iterator();
            while (key.hasNext()){
                String temKey = key.next();
                jsonObject.put(temKey,map.get(temKey));
            }
            jsonString = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    //初始化数据
    private void initData() throws URISyntaxException {
        // The pattern must match the whole content under matches(); for example
        // "$:Cup,cup.jpg,120,35:$" matches, but a field containing a comma breaks it.
        mChatTypeMap.put("chat_goods","\\$:([^,]+),([^,]+),([^,]+),([^,]+):\\$");
        // Both ids default to 0 when the launching intent lacks the extra.
        mFId = getIntent().getIntExtra("FId",0);
        mGoodsId = getIntent().getIntExtra("GoodsId",0);
        mChatList = new LinkedList<>();
    }

    //根据消息内容和发送者判断消息类型
    private int getChatType(Msg msg){
        // A goods-share pattern match wins first, whoever sent the message. Otherwise the sender
        // decides the row: the current user's messages go right and everyone else's go left. For
        // example, "hello" from mUserId gives CHAT_RIGHT, and the same text from the peer gives
        // CHAT_LEFT.
        Pattern p = Pattern.compile(mChatTypeMap.get("chat_goods"));
        Matcher matcher = p.matcher(msg.ChatContent);
        if (matcher.matches()){
            return ChatAdapter.CHAT_GOODS;
        }else if (msg.ChatUserId==MyApplication.mUserId){
            if (matcher.matches()){
                return ChatAdapter.CHAT_GOODS;
            }else {
                return ChatAdapter.CHAT_RIGHT;
            }
        }else {
            return ChatAdapter.CHAT_LEFT;
        }
    }

    /**
     * Puts each page element at index 0 in turn, so a page [a, b, c] ends up as c, b, a ahead of
     * the rows already shown. Each insert is reported at position 0, which keeps the adapter's
     * positions in step with the list.
     */
    private void resetChatMsgList(List<Msg> chatMsgList){
        //刷新数据
        for (int i = 0; i < chatMsgList.size(); i++) {
            Msg chatMsg = chatMsgList.get(i);
            chatMsg.isSend = true;
            mChatList.addFirst(new HomeItem(chatMsg,getChatType(chatMsg)));
            mChatAdapter.notifyItemInserted(0);
        }
        // On the first page fetched, the view jumps to the newest row. On later pages it moves to
        // the last inserted row (index size-1, for example 19 for 20 messages), which sits just
        // above the rows that were visible before.
        if (mPageNo == 1){
            //第一次时滚动到底部
            scrollToBottom();
        }else {
            Log.i("hjk_chat",""+chatMsgList.size());
            if (chatMsgList.size() > 0) {
                moveToPosition(chatMsgList.size() - 1);
            }
        }
    }
    //获取聊天信息
    private void getChatMsgList(){
        // Does not call the network itself: it builds the JSON with type "getChatMsgList" and
        // posts it as BusEvent 19. The reply is expected back as BusEvent 14.
        Map<String,String> map = new HashMap<>();
        map.put("UserId",""+MyApplication.mUserId);
        map.put("FId",""+mFId);
        map.put("PageNo",""+mPageNo);
        map.put("PageCount",""+mPageCount);
        String jsonString = getJSONString("getChatMsgList",map);
        EventBus.getDefault().post(new BusEvent(19,jsonString));
    }

    //初始化
    private void initView(){
        // mChatList must already exist here, because the adapter is built around that list
        // instance; onCreate therefore calls initData first.
        mLoadingRedDialog = new LoadingRedDialog(ChatActivity.this);
        vChatRl = findViewById(R.id.vChatRl);
        vChatRl.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        vBackBtn = findViewById(R.id.vBackBtn);
        vChangeServerBtn = findViewById(R.id.vChangeServerBtn);
        mChatAdapter = new ChatAdapter(ChatActivity.this,mChatList);
        mLinearManager = new LinearLayoutManager(this);
        vChatRv = findViewById(R.id.vChatRv);
        vChatRv.setLayoutManager(mLinearManager);
        vChatRv.setAdapter(mChatAdapter);
    }

    //重新发送消息
    private void refreshSendChatList(){
        // Reposts a "sendChat" request for each pending entry whose isSend is false, reusing its
        // SendId so an acknowledgement can be matched to it later. Entries already marked sent are
        // skipped but stay in the list.
        for (int i = 0; i < mSendChatList.size(); i++) {
            Msg msg = mSendChatList.get(i);
            if (!msg.isSend) {
                Map<String,String> map = new HashMap<>();
                map.put("SendId",""+msg.SendId);
                map.put("UserId",""+msg.ChatUserId);
                map.put("FId",""+msg.FId);
                map.put("Pm_MType","0");
                map.put("ChatContent",msg.ChatContent);
                String jsonString = getJSONString("sendChat",map);
                EventBus.getDefault().post(new BusEvent(19,jsonString));
            }
        }
    }

    /**
     * Handles an acknowledgement: it drops every pending entry with this SendId, including
     * duplicates, through the iterator so removal during the loop is allowed.
     */
    private void delSendChat(String sendId){
        for (Iterator<Msg> iterator = mSendChatList.iterator(); iterator.hasNext();){
            Msg msg = iterator.next();
            if (msg.SendId.equals(sendId)){
                iterator.remove();
            }
        }

        // Finds displayed rows of the two checked types carrying the same SendId and marks them
        // sent. It asks MyHandler (what 2) to rebind each one, which hides the sending spinner on
        // right-hand rows.
        for (int i = 0; i < mChatList.size(); i++) {
            HomeItem homeItem = mChatList.get(i);
            if (homeItem.Type == ChatAdapter.CHAT_RIGHT || homeItem.Type == ChatAdapter.CHAT_LEFT_IMAGE){
                Msg msg = (Msg) homeItem.ItemData;
                if (msg.SendId.equals(sendId)){
                    msg.isSend = true;
                    Message message = new Message();
                    message.what = 2;
                    message.obj = i;
                    mHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Shows the user's own text locally without queuing or sending it, used when the text equals a
     * quick-question number. isSend is set so no spinner appears. It needs mUserObj loaded.
     */
    private void sendOfflineMsg(String content){
        Msg msg = new Msg();
        msg.SendId = Long.toString(System.currentTimeMillis());
        msg.ChatUserId = MyApplication.mUserId;
        msg.FId = mFId;
        msg.ChatContent = content;
        msg.Name = mUserObj.Name;
        msg.Photo = mUserObj.Photo;
        msg.isSend = true;
        mChatList.add(new HomeItem(msg,getChatType(msg)));
        mChatAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    //我发送消息
    private void sendMsg(String content){
        // SendId is the current time in milliseconds as text, the key that later matches the
        // acknowledgement. The message is both displayed and queued in mSendChatList. isSend is
        // left as Msg starts it, and refreshSendChatList only posts entries where it is false. It
        // needs mUserObj loaded.
        Msg msg = new Msg();
        msg.SendId = Long.toString(System.currentTimeMillis());
        msg.ChatUserId = MyApplication.mUserId;
        msg.FId = mFId;
        msg.ChatContent = content;
        msg.Name = mUserObj.Name;
        msg.Photo = mUserObj.Photo;
        mChatList.add(new HomeItem(msg,getChatType(msg)));
        mChatAdapter.notifyItemInserted(mChatList.size()-1);
        mSendChatList.add(msg);
        refreshSendChatList();
        scrollToBottom();
    }

    //接收消息
    private void receiverMsg(String content){
        // Builds a local incoming message from the peer (ChatUserId = mFId) with no SendId. It is
        // always shown as a left bubble and is never sent anywhere.
        Msg msg = new Msg();
        msg.ChatUserId = mFId;
        msg.FId = MyApplication.mUserId;
        msg.ChatContent = content;
        msg.Name = mFUserObj.Name;
        msg.Photo = mFUserObj.Photo;
        msg.isSend = true;
        mChatList.add(new HomeItem(msg,ChatAdapter.CHAT_LEFT));
        mChatAdapter.notifyItemInserted(mChatList.size()-1);
        scrollToBottom();
    }


    //事件
    private void initEvent(){
        // Both buttons route through this activity's onClick, which switches on the view id.
        vBackBtn.setOnClickListener(this);
        vChangeServerBtn.setOnClickListener(this);
        //发送消息
        mEkBar.getBtnSend().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Quick-question check first: an exact match of the typed text against a
                        // QuestionNo shows the text and that question's Answer locally and sends
                        // nothing. For example, typing "2" when a question numbered "2" exists
                        // shows "2" and then its answer. Otherwise, non-empty text goes to
                        // sendMsg. The input is cleared in every path.
                        String content = mEkBar.getEtChat().getText().toString();
                        for (int i = 0; i < mQuestionList.size(); i++) {
                            Question question = mQuestionList.get(i);
                            if (question.QuestionNo.equals(content)){
                                sendOfflineMsg(content);
                                receiverMsg(mQuestionList.get(i).Answer);
                                mEkBar.getEtChat().setText("");
                                return;
                            }
                        }
                        if (!TextUtils.isEmpty(mEkBar.getEtChat().getText().toString())){
                            sendMsg(content);
                        }
                        mEkBar.getEtChat().setText("");
                    }
                }
        );

        vChatRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Collapses the keyboard or emoji panel as soon as the user starts dragging the
                // list.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    mEkBar.reset();
                }
            }
        });

        vChatRv.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false leaves the touch unconsumed, so the RecyclerView still
                        // scrolls after the keyboard is reset.
                        mEkBar.reset();
                        return false;
                    }
                }
        );

        vChatRl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With the flag at 1, the spinner is stopped at once and no history is requested.
                // Otherwise the page number advances, and the spinner keeps running until
                // MyHandler case 1 receives the page.
                if (mPm_ShangJia == 1){
                    vChatRl.setRefreshing(false);
                }else {
                    mPageNo++;
                    Log.i("hjk_chat",""+mPageCount);
                    getChatMsgList();
                }
            }
        });
    }


    //初始化键盘
    private void initKeyEvent(){
        //初始化拥有的表情
        mEkBar = findViewById(R.id.ek_bar);
        // Loads the library's default emoji set, used below as the single page set of the emoji
        // panel.
        ArrayList<EmojiBean> emoticonses = new ArrayList<>();
        Collections.addAll(emoticonses, DefEmoticons.getDefEmojiArray());
        // Registers this activity for panel pop and close callbacks and adds the extra function
        // grid view.
        mEkBar.addOnFuncKeyBoardListener(this);
        mEkBar.addFuncView(new SimpleAppsGridView(this));

        //输入框尺寸变化时滚动到底部
        mEkBar.getEtChat().setOnSizeChangedListener(
                new EmoticonsEditText.OnSizeChangedListener() {
                    @Override
                    public void onSizeChanged(int w, int h, int oldw, int oldh) {
                        scrollToBottom();
                    }
                }
        );

        //实现表情的点击
        EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {
            @Override
            public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
                // The delete cell sends a synthetic DEL key-down to the input, so normal backspace
                // handling removes the character or span before the cursor.
                if (isDelBtn) {
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    mEkBar.getEtChat().onKeyDown(KeyEvent.KEYCODE_DEL, event);
                } else {
                    if (o == null) {
                        return;
                    }
                    String content = null;
                    if (o instanceof EmojiBean) {
                        content = ((EmojiBean) o).emoji;
                    }
                    // Inserts the emoji text at the cursor; EmojiFilter then turns it into an
                    // image span.
                    int index = mEkBar.getEtChat().getSelectionStart();
                    Editable editable = mEkBar.getEtChat().getText();
                    editable.insert(index, content);
                }
            }
        };
        /**
         * 表情页界面
         */
        EmoticonDisplayListener emoticonDisplayListener = new EmoticonDisplayListener() {
            @Override
            public void onBindView(final int position, ViewGroup parent, EmoticonsAdapter.ViewHolder viewHolder, Object object, final boolean isDelBtn) {
                final EmojiBean emoticonEntity = (EmojiBean) object;
                // Empty non-delete cells are left unbound. The delete cell shows the delete icon
                // and the others show the emoji's own icon.
                if (emoticonEntity == null && !isDelBtn) return;
                viewHolder.ly_root.setBackgroundResource(R.drawable.bg_emoticon);
                if (isDelBtn) {
                    viewHolder.iv_emoticon.setImageResource(R.mipmap.icon_del);
                } else {
                    viewHolder.iv_emoticon.setImageResource(emoticonEntity.icon);
                }
                // A tap passes back through emoticonClickListener with the same delete flag, so
                // insertion and deletion are handled in one place.
                viewHolder.rootView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                emoticonClickListener.onEmoticonClick(emoticonEntity, 0, isDelBtn);
                            }
                        }
                );
            }
        };

        PageViewInstantiateListener pageViewListener = new PageViewInstantiateListener<EmoticonPageEntity>() {
            @Override
            public View instantiateItem(ViewGroup container, int position, EmoticonPageEntity pageEntity) {
                // Each page view is built once, cached on its page entity, and returned from that
                // cache on later calls.
                if (pageEntity.getRootView() == null) {
                    EmoticonPageView pageView = new EmoticonPageView(container.getContext());
                    // The entity's row value sets the grid column count, so the setRow(7) below
                    // gives 7 columns per page.
                    pageView.setNumColumns(pageEntity.getRow());
                    pageEntity.setRootView(pageView);
                    try {
                        EmoticonsAdapter pageAdapter = new EmoticonsAdapter(container.getContext(), pageEntity, null);
                        pageAdapter.setOnDisPlayListener(emoticonDisplayListener);
                        pageView.getEmoticonsGridView().setAdapter(pageAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return pageEntity.getRootView();
            }
        };

        // One page set: 7 columns by 3 lines of the default emojis, with the delete button in the
        // last cell of each page.
        EmoticonPageSetEntity xhsEmoticonPageSet = new EmoticonPageSetEntity.Builder()
                .setLine(3)
                .setRow(7)
                .setEmoticonList(emoticonses)
                .setIPageViewInstantiateItem(pageViewListener)
                .setShowDelBtn(EmoticonPageEntity.DelBtnStatus.LAST)
                .setIconUri(R.mipmap.ic_launcher)
                .build();

        PageSetAdapter pageSetAdapter = new PageSetAdapter();
        pageSetAdapter.add(xhsEmoticonPageSet);
        mEkBar.setAdapter(pageSetAdapter);

        //emoji过滤器
        EmoticonFilter filter = new EmojiFilter();
        // Runs on every text change of the chat input, so typed or inserted emoji show as images.
        mEkBar.getEtChat().addEmoticonFilter(filter);
    }

    /**
     * Replaces emoji characters in the input with same-height drawable spans.
     */
    public class EmojiFilter extends EmoticonFilter {

        /**
         * Cached emoji edge size in pixels; -1 means not yet measured.
         */
        private int emojiSize = -1;

        @Override
        public void filter(EditText editText, CharSequence charSequence, int start, int count, int after) {
            // Measured from the input's font height on the first call and reused afterwards.
            emojiSize = emojiSize == -1 ? EmoticonsKeyboardUtils.getFontHeight(editText) : emojiSize;
            //清除之前的span
            clearSpan(editText.getText(), start, charSequence.toString().length());
            // Old spans from start to the end of the text are cleared first, so re-scanning the
            // same range does not stack duplicate spans.
            Matcher matcher = EmojiDisplay.getMatcher(charSequence.toString().substring(start, charSequence.toString().length()));
            if (matcher != null) {
                while (matcher.find()) {
                    // The drawable name comes from the emoji's first code point in hex; for
                    // example U+1F600 looks up "emoji_0x1f600". When no such drawable exists, the
                    // match keeps its plain text.
                    String str = Integer.toHexString(Character.codePointAt(matcher.group(), 0));
                    Drawable drawable = getDrawable(editText.getContext(), "emoji_0x" + str);
                    int height = 0;
                    int width = 0;
                    if (drawable != null) {
                        height = emojiSize == -1 ? drawable.getIntrinsicHeight() : emojiSize;
                        width = emojiSize == -1 ? drawable.getIntrinsicWidth() : emojiSize;
                        // The drawable is sized to a square of the cached size, matching the text
                        // line height.
                        drawable.setBounds(0, 0, height, width);
                        EmojiSpan imageSpan = new EmojiSpan(drawable);
                        // The matcher ran on the substring that starts at start, so its offsets
                        // are shifted by start to land on the full text.
                        editText.getText().setSpan(imageSpan, start + matcher.start(), start + matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        private void clearSpan(Spannable s, int start, int end) {
            // An empty range has nothing to clear, for example when start equals the text length.
            if (start == end) return;

            EmojiSpan[] oldSpans = s.getSpans(start, end, EmojiSpan.class);
            for (int i = 0; i < oldSpans.length; i++) {
                s.removeSpan(oldSpans[i]);
            }
        }
    }

    //获取聊天详情
    public void getDetailForChat(){
        //请求获取聊天信息详情
        Map<String,String> strparams = new HashMap<>();
        // The query parameters pick the server action; MyComonFunction.getUrl turns the map into
        // the request URL.
        strparams.put("c","ewangBk");
        strparams.put("a","getDetailForChat");
        strparams.put("UserId", Integer.toString(MyApplication.mUserId));
        strparams.put("FId",Integer.toString(mFId));
        strparams.put("GoodsId",Integer.toString(mGoodsId));
        String url = MyComonFunction.getUrl(strparams);
        Log.i("HJK-LOG", url);

        // POST with a null body, since all parameters travel in the URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mLoadingRedDialog.dismiss();
                            // "error" arrives as text and is parsed to an int; any value other
                            // than 0 shows a toast of the code joined to "errorname", and nothing
                            // is loaded.
                            int error  = Integer.parseInt(response.getString("error"));
                            String errorName = response.getString("errorname");
                            if (error == 0) {
                                // The flag drives both the change-server button's visibility and
                                // the onRefresh guard.
                                mPm_ShangJia = response.getInt("Pm_ShangJia");
                                if (mPm_ShangJia == 1) {
                                    vChangeServerBtn.setVisibility(View.GONE);
                                } else {
                                    vChangeServerBtn.setVisibility(View.VISIBLE);
                                }
                                // These two profiles must be set before sending or receiving local
                                // messages, because sendMsg, sendOfflineMsg and receiverMsg read
                                // them.
                                mUserObj = GsonUtils.fromJson(response.getString("UserObj"),User.class);
                                mFUserObj = GsonUtils.fromJson(response.getString("FUserObj"),User.class);
                                List<Question> questionList = GsonUtils.fromJson(response.getString("QuestionList"),
                                        new TypeToken<List<Question>>(){}.getType());
                                // Refilled in place because the CHAT_QUESTION row added below
                                // holds this same list object.
                                mQuestionList.clear();
                                mQuestionList.addAll(questionList);

                                // The goods card row comes before the questions row, and only when
                                // a GoodsId was supplied.
                                if (mGoodsId != 0) {
                                    mGoodsObj = GsonUtils.fromJson(response.getString("GoodsObj"),QjbGoods.class);
                                    mChatList.add(new HomeItem(mGoodsObj, ChatAdapter.CHAT_SEND_GOODS));
                                }

                                // A new questions row is appended on each successful response.
                                mChatList.add(new HomeItem(mQuestionList, ChatAdapter.CHAT_QUESTION));
                                mChatAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(ChatActivity.this, error + errorName, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failure: the loading dialog shown in onCreate is dismissed, and
                        // the Volley error message is toasted.
                        mLoadingRedDialog.dismiss();
                        Toast.makeText(ChatActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // 20-second timeout per attempt, with Volley's default retry count and backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    //初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the init methods look up their views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        //注册EventBus
        EventBus.getDefault().register(this);

        try {
            // initData creates mChatList, which initView's adapter needs. initKeyEvent assigns
            // mEkBar, which initEvent uses. This order must be kept.
            initData();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        initView();
        initKeyEvent();
        initEvent();

        //获取聊天详情
        mLoadingRedDialog.show();
        // The dialog is dismissed by either Volley listener in getDetailForChat.
        getDetailForChat();
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; the other button posts BusEvent 18 and changes nothing locally.
        switch (v.getId()){
            case R.id.vBackBtn:
                finish();
                break;
            case R.id.vChangeServerBtn:
                EventBus.getDefault().post(new BusEvent(18));
                break;

        }
    }


    private void moveToPosition(final int position) {
        // Layout is requested and the work is posted, so the visible positions are read after the
        // newly inserted rows are laid out.
        vChatRv.requestLayout();
        vChatRv.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // 第一个可见位置
                        int firstItem = mLinearManager.findFirstVisibleItemPosition();
                        // 最后一个可见位置
                        int lastItem = mLinearManager.findLastVisibleItemPosition();
                        System.out.println(firstItem + "  " + lastItem );
                        int movePosition = position;
                        // A target at or above the first visible row, or below the last visible
                        // row, is reached with scrollToPosition.
                        if (movePosition <= firstItem) {
                            vChatRv.scrollToPosition(position);
                        } else if (movePosition <= lastItem) {
                            // A target already on screen is scrolled by its child's top offset,
                            // bringing it to the top; for example, with rows 3 to 10 visible,
                            // target 6 is child index 3.
                            int top = vChatRv.getChildAt(position - firstItem).getTop();
                            vChatRv.scrollBy(0, top);
                        } else {
                            vChatRv.scrollToPosition(position);
                        }
                    }
                }
        );
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void OnFuncPop(int height) {
        // When the keyboard's function panel opens, the list jumps to the newest row so it stays
        // in view.
        scrollToBottom();
    }

    @Override
    public void OnFuncClose() {

    }


    //列表滚动到底部
    private void scrollToBottom() {
        // Posted after a layout request, so the count includes rows that were just inserted.
        vChatRv.requestLayout();
        vChatRv.post(new Runnable() {
            @Override
            public void run() {
                // Targets the last adapter position, the newest message.
                vChatRv.scrollToPosition(mChatAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * Registered with no thread mode, so it runs on the posting thread; most cases hand adapter
     * changes to MyHandler for the UI thread.
     */
    @Subscribe
    public void onEventMainThread(BusEvent busEvent){
        switch (busEvent.getAct()){
            case 12:
                // Event 12 sends an "init" request with the user id and then reposts every
                // unacknowledged message.
                Map<String,String> map = new HashMap<>();
                map.put("UserId",""+MyApplication.mUserId);
                String jsonString = getJSONString("init",map);
                EventBus.getDefault().post(new BusEvent(19,jsonString));
                refreshSendChatList();
                break;
            case 17:
                // Event 17 marks every pending message unsent so refreshSendChatList reposts all
                // of them.
                for (int i = 0; i < mSendChatList.size(); i++) {
                    Msg msg =  mSendChatList.get(i);
                    msg.isSend = false;
                }
                refreshSendChatList();
                break;
            case 15:
                // Event 15 carries the acknowledged SendId as a String.
                delSendChat((String) busEvent.getObj());
                break;
            case 13:
                // Event 13 appends a fixed greeting tip row and asks the handler to refresh that
                // last position.
                mChatList.add(new HomeItem("您好，在线客服很高兴为您服务",ChatAdapter.CHAT_TIP));
                Message message1 = new Message();
                message1.what = 2;
                message1.obj = mChatList.size() -1;
                mHandler.sendMessage(message1);
                break;
            case 14:
                // Event 14 carries a history page as a list of Msg, prepended by handler case 1.
                List<Msg> msgArrayList = (List<Msg>) busEvent.getObj();
                Message message2 = new Message();
                message2.what = 1;
                message2.obj = msgArrayList;
                mHandler.sendMessage(message2);
                break;
            case 16:
                // Event 16 carries one incoming Msg, appended by handler case 4.
                Msg msg = (Msg) busEvent.getObj();
                Message message3 = new Message();
                message3.what = 4;
                message3.obj = msg;
                mHandler.sendMessage(message3);
                break;
            case 100:
                // Event 100 only reposts unacknowledged messages.
                refreshSendChatList();
                break;
        }
    }

    //adapter
    private class ChatAdapter extends BaseMultiItemQuickAdapter<HomeItem,BaseViewHolder>{
        //常量
        private static final int CHAT_LEFT = 0;
        private static final int CHAT_LEFT_IMAGE = 1;
        private static final int CHAT_RIGHT = 2;
        private static final int CHAT_RIGHT_IMAGE = 3;
        private static final int CHAT_SEND_GOODS = 4;
        private static final int CHAT_GOODS = 5;
        private static final int CHAT_QUESTION = 6;
        private static final int CHAT_TIP = 7;

        //初始化
        public ChatAdapter(Context context, List<HomeItem> data) {
            // Each constant is a view type tied to one row layout, and a HomeItem's type decides
            // which layout and which convert branch it gets.
            super(data);
            mContext = context;
            addItemType(CHAT_LEFT, R.layout.item_chat_left);
            addItemType(CHAT_LEFT_IMAGE, R.layout.item_chat_left_image);
            addItemType(CHAT_RIGHT, R.layout.item_chat_right);
            addItemType(CHAT_RIGHT_IMAGE, R.layout.item_chat_right_image);
            addItemType(CHAT_SEND_GOODS, R.layout.item_chat_send_goods);
            addItemType(CHAT_GOODS, R.layout.item_chat_goods);
            addItemType(CHAT_QUESTION, R.layout.item_chat_question);
            addItemType(CHAT_TIP, R.layout.item_chat_tip);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, HomeItem item) {
            // Binds per view type. ItemData is cast to the object that type was built with: Msg
            // for chat rows, QjbGoods for the goods card, the question list, or a String for tips.
            switch (helper.getItemViewType()){
                case CHAT_LEFT:
                    Msg msg1 = (Msg) item.ItemData;
                    helper.setText(R.id.vCreateTimeText, msg1.AddTime);
                    ImageView vPhotoImage = helper.getView(R.id.vPhotoImage);
                    Glide.with(mContext)
                            .asBitmap()
                            .load(msg1.Photo)
                            .into(vPhotoImage);
                    helper.setText(R.id.vContentText,msg1.ChatContent);
                    break;
                case CHAT_LEFT_IMAGE:
                    Msg msg2 = (Msg) item.ItemData;
                    helper.setText(R.id.vCreateTimeText, msg2.AddTime);
                    ImageView vPhotoImage2 = helper.getView(R.id.vPhotoImage);
                    Glide.with(mContext)
                            .asBitmap()
                            .load(msg2.Photo)
                            .into(vPhotoImage2);
                    ImageView vContentImage = helper.getView(R.id.vContentImage);
                    Glide.with(mContext)
                            .asBitmap()
                            .load(msg2.ChatContent)
                            .into(vContentImage);
                    break;
                case CHAT_RIGHT:
                    Msg msg3 = (Msg) item.ItemData;
                    helper.setText(R.id.vCreateTimeText, msg3.AddTime);
                    ImageView vPhotoImage3 = helper.getView(R.id.vPhotoImage);
                    Glide.with(mContext)
                            .asBitmap()
                            .load(msg3.Photo)
                            .into(vPhotoImage3);
                    helper.setText(R.id.vContentText,msg3.ChatContent);
                    ImageView vSendImage = helper.getView(R.id.vSendImage);
                    // Unsent own messages show an animated loading image; delSendChat flips isSend
                    // and rebinds the row, which hides it.
                    if (msg3.isSend){
                        vSendImage.setVisibility(View.GONE);
                    }else {
                        vSendImage.setVisibility(View.VISIBLE);
                        Glide.with(mContext)
                                .load("file:///android_asset/ic_load_chat.gif")
                                .into(vSendImage);
                    }
                    break;
                case CHAT_RIGHT_IMAGE:
                    Msg msg4 = (Msg) item.ItemData;
                    helper.setText(R.id.vCreateTimeText, msg4.AddTime);
                    ImageView vPhotoImage4 = helper.getView(R.id.vPhotoImage);
                    Glide.with(mContext)
                            .asBitmap()
                            .load(msg4.Photo)
                            .apply(new RequestOptions().circleCrop())
                            .into(vPhotoImage4);
                    ImageView vContentImage1 = helper.getView(R.id.vContentImage);
                    Glide.with(mContext)
                            .asBitmap()
                            .load(msg4.ChatContent)
                            .into(vContentImage1);
                    break;
                case CHAT_SEND_GOODS:
                    QjbGoods iGoodsObj = (QjbGoods) item.ItemData;
                    helper.setText(R.id.vGoodsNameText,iGoodsObj.GoodsName)
                            .setText(R.id.vPriceText,iGoodsObj.PresentPrice+"积分");
                    ImageView vGoodsImage = helper.getView(R.id.vGoodsImage);
                    Glide.with(mContext)
                            .asBitmap()
                            .load("https://shop-assets.example//qjb/"+iGoodsObj.GoodsOrigImg)
                            .into(vGoodsImage);
                    RelativeLayout vSendBtn = helper.getView(R.id.vSendBtn);
                    vSendBtn.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Sharing the goods builds "$:name,image,price,id:$" and sends
                                    // it as an ordinary message; getChatType then classifies it as
                                    // CHAT_GOODS.
                                    String content = "$:"+iGoodsObj.GoodsName+","+
                                            iGoodsObj.GoodsOrigImg+","+iGoodsObj.PresentPrice+","+iGoodsObj.GoodsId+":$";
                                    sendMsg(content);
                                }
                            }
                    );
                    break;
                case CHAT_GOODS:
                    Msg msg5 = (Msg) item.ItemData;
                    // The groups are name, image path, price and goods id; for example
                    // "$:Cup,cup.jpg,120,35:$" shows "Cup" and "120积分" and opens goods 35 on tap.
                    Pattern p = Pattern.compile(mChatTypeMap.get("chat_goods"));
                    final Matcher matcher = p.matcher(msg5.ChatContent);
                    if (matcher.find()){
                        helper.setText(R.id.vGoodsNameText,matcher.group(1))
                                .setText(R.id.vPriceText,matcher.group(3)+"积分");
                        ImageView vGoodsImage1 = helper.getView(R.id.vGoodsImage);
                        Glide.with(mContext)
                                .asBitmap()
                                .load("https://shop-assets.example//qjb/"+matcher.group(2))
                                .into(vGoodsImage1);
                    }

                    CardView vGoodsCardView = helper.getView(R.id.vGoodsCard);
                    vGoodsCardView.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(ChatActivity.this,QjbGoodsDetailActivity.class);
                                    // The matcher captured above is reused, and these rows are
                                    // typed CHAT_GOODS only after a full pattern match, so group 4
                                    // exists.
                                    intent.putExtra("GoodsId",Integer.parseInt(matcher.group(4)));
                                    startActivity(intent);
                                }
                            }
                    );
                    break;
                case CHAT_QUESTION:
                    // A new inner adapter is built on each bind, listing each question as its
                    // number, a separator and its content.
                    final List<Question> iQuestionList = (ArrayList<Question>) item.ItemData;
                    RecyclerView vQuestionRv = helper.getView(R.id.vQuestionRv);
                    BaseRecyclerAdapter<Question> questionAdapter = new BaseRecyclerAdapter<Question>(mContext,iQuestionList) {
                        @Override
                        public int getItemLayoutId(int viewType) {
                            return R.layout.item_chat_question_i;
                        }

                        @Override
                        public void bindData(RecyclerViewHolder holder, int position, Question item) {
                            holder.setText(R.id.vQuestionText,item.QuestionNo+"、"+item.Content);
                        }
                    };
                    vQuestionRv.setLayoutManager(new LinearLayoutManager(mContext));
                    vQuestionRv.setAdapter(questionAdapter);
                    questionAdapter.setOnItemClickListener(
                            new BaseRecyclerAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // Tapping a question shows only its Answer as an incoming
                                    // message; nothing is sent or echoed.
                                    Question question = iQuestionList.get(position);
                                    receiverMsg(question.Answer);
                                }
                            }
                    );
                    break;
                case CHAT_TIP:
                    helper.setText(R.id.vTipText,(String)item.ItemData);
                    break;
            }
        }
    }

    /**
     * Runs list updates on the UI thread for work that starts in bus events; what selects the
     * action.
     */
    private class MyHandler extends Handler{
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 0:
                    // Case 0 shows the spinner and fetches the current page without advancing
                    // mPageNo.
                    vChatRl.setRefreshing(true);
                    getChatMsgList();
                    break;
                case 1:
                    // The spinner started by pull-to-refresh is stopped once the page arrives, and
                    // the page is prepended.
                    if (vChatRl.isRefreshing()){
                        vChatRl.setRefreshing(false);
                    }
                    ArrayList<Msg> msgList = (ArrayList<Msg>) msg.obj;
                    resetChatMsgList(msgList);
                    break;
                case 2:
                    // obj holds an adapter position whose row is rebound.
                    int num = (int) msg.obj;
                    mChatAdapter.notifyItemChanged(num);
                    break;
                case 3:
                    int number = (int) msg.obj;
                    // Redraws the whole list and jumps to the newest row.
                    mChatAdapter.notifyDataSetChanged();
                    scrollToBottom();
                    break;
                case 4:
                    Msg mMsg = (Msg) msg.obj;
                    // An incoming message is appended, classified by getChatType, so a goods-share
                    // pattern still gets the card row.
                    mChatList.add(new HomeItem(mMsg,getChatType(mMsg)));
                    mChatAdapter.notifyItemInserted(mChatList.size()-1);
                    scrollToBottom();
                    break;

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from delivering events to this finished activity.
        super.onDestroy();
        //注销EventBus
        EventBus.getDefault().unregister(this);
    }
}
