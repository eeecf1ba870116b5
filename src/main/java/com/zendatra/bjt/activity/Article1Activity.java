/*
 * Shows one article's detail page. The article id comes from a deep-link query parameter or an
 * intent extra. A single Volley request then fills the header texts, the author photo, an HTML
 * body in a WebView and the related-goods list, with every text field Base64-decoded before
 * display. Clicks from the back, share and comment views all go to onClick. The comment box is
 * opened by a worker thread that waits briefly and posts to mHandler, which focuses the field and
 * raises the keyboard on the main thread. Jzvd video players are released on pause and get first
 * claim on the back key.
 */
package com.zendatra.bjt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.zendatra.bjt.R;
import com.zendatra.bjt.adapter.BaseRecyclerAdapter;
import com.zendatra.bjt.entity.Goods;
import com.zendatra.bjt.holder.RecyclerViewHolder;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.my.MyScrollView;
import com.zendatra.bjt.plugin.LoadingRedDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article1Activity extends AppCompatActivity implements View.OnClickListener{
    private LinearLayout mArticleTopLayout;
    private TextView mTitleText;
    private ImageView mAuthorPhotoImage;
    private TextView mTipText;
    private TextView mSummaryText;
    private WebView mArticleContentWebView;
    private TextView mWriteCommentBtn;
    private RelativeLayout mCommentShowBtn;
    private TextView mCommentCount;
    private ImageButton mCollectBtn;
    private MyScrollView mArticleDetailScrollView;

    private LinearLayout mCommentWriteContainer;
    private LinearLayout mCommentWriteBlank;
    private EditText mCommentEditText;
    private Button mCommentSendBtn;
    private ImageButton mShareBtn;

    private List<Goods> mRelateGoodsList;
    private RecyclerView mRelateGoodsRecyclerView;
    private BaseRecyclerAdapter mRelateGoodsRecyclerAdapter;

    /**
     * Resolved once in initDatas and sent as the ArticleId request parameter; it stays 0 when
     * neither the URI nor the extras supply it.
     */
    private int mArticleId;
    private int mPageNo;
    private int mPageCount;
    private int mPageNum;
    private ImageButton mBackBtn;

    private LoadingRedDialog mLoadingRedDialog;
    private boolean isLoadingComment = false;

    /**
     * The order matters. initDatas creates the list that initView hands to the adapter, initView
     * assigns the views that initEvent registers listeners on, and the request goes last so its
     * listener finds every view assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_1);
        initDatas();
        initView();
        initEvent();
        getArticleDetail();
    }

    /**
     * For a deep link ending in ?ArticleId=42 the query value parses to 42. An absent or empty
     * parameter falls back to the int extra. Without a URI the extras bundle is read with default
     * 0, so a non-link launch must carry extras, and a non-numeric query value makes
     * Integer.parseInt throw NumberFormatException.
     */
    private void initDatas(){
        mPageNo = 1;
        mPageCount = 10;
        mPageNum = 0;
        // This same list object is shared with the adapter built in initView, and the response
        // listener appends to it before notifying the adapter.
        mRelateGoodsList = new ArrayList<>();
        Intent intent=getIntent();
        Uri uri=intent.getData();
        if(uri!=null){
            if(uri.getQueryParameter("ArticleId") == null || uri.getQueryParameter("ArticleId").equals("")){
                mArticleId = intent.getIntExtra("ArticleId", 0);
            }
            else{
                mArticleId = Integer.parseInt(uri.getQueryParameter("ArticleId"));
            }
        }
        else{
            mArticleId = intent.getExtras().getInt("ArticleId", 0);
        }
    }

    private void initView(){
        mBackBtn = (ImageButton)findViewById(R.id.back_btn);
        mShareBtn = (ImageButton)findViewById(R.id.article_share_btn);
        mLoadingRedDialog = new LoadingRedDialog(this);
        mArticleContentWebView = (WebView)findViewById(R.id.article_content_text);
        WebSettings webSettings = mArticleContentWebView.getSettings();
        // Wide viewport plus overview mode let the WebView honour the HTML's declared viewport
        // width and zoom out so the page fits the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mArticleDetailScrollView = (MyScrollView)findViewById(R.id.article_detail_scrollview);
        mArticleTopLayout = (LinearLayout)findViewById(R.id.article_top_layout);
        mTitleText = (TextView)findViewById(R.id.article_detail_title);
        mAuthorPhotoImage = (ImageView)findViewById(R.id.article_detail_authorphoto);
        mTipText = (TextView)findViewById(R.id.article_detail_tip);
        mSummaryText = (TextView)findViewById(R.id.article_detail_summary);
        mWriteCommentBtn = (TextView)findViewById(R.id.article_write_comment_btn);
        mCommentShowBtn = (RelativeLayout)findViewById(R.id.article_comment_show_btn);
        mCommentCount = (TextView)findViewById(R.id.article_comment_count);
        mCollectBtn = (ImageButton)findViewById(R.id.article_collect_btn);
        mCommentWriteContainer = (LinearLayout)findViewById(R.id.article_comment_write_container);
        mCommentWriteBlank = (LinearLayout)findViewById(R.id.article_write_comment_blank);
        mCommentEditText = (EditText)findViewById(R.id.article_comment_edittext);
        mCommentSendBtn = (Button)findViewById(R.id.article_comment_send_btn);
        // Wraps the shared list; each row inflates item_goods and shows the goods Name.
        mRelateGoodsRecyclerAdapter = new BaseRecyclerAdapter<Goods>(this, mRelateGoodsList){
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_goods;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Goods goods) {
                holder.setText(R.id.vGoodsNameText, goods.Name);
            }
        };
        mRelateGoodsRecyclerView = (RecyclerView)findViewById(R.id.article_relate_goods_recyclerview);
        mRelateGoodsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRelateGoodsRecyclerView.setAdapter(mRelateGoodsRecyclerAdapter);
    }

    private void initEvent(){
        mBackBtn.setOnClickListener(this);
        mWriteCommentBtn.setOnClickListener(this);
        mCommentShowBtn.setOnClickListener(this);
        mCollectBtn.setOnClickListener(this);
        mCommentSendBtn.setOnClickListener(this);
        mCommentWriteBlank.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);

        mRelateGoodsRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {

            }
        });
    }

    /**
     * The JSON body is null, so the c, a and ArticleId pairs reach the server only through
     * whatever URL MyComonFunction.getUrl builds from them. Volley delivers both listeners on the
     * main thread, which lets them touch views directly.
     */
    private void getArticleDetail(){
        Map<String, String> postParams = new HashMap<>();
        postParams.put("c", "Article");
        postParams.put("a", "getArticleDetail");
        postParams.put("ArticleId", Integer.toString(mArticleId));
        String url = MyComonFunction.getUrl(postParams);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    // The error field arrives as a string and is parsed to an int. A nonzero code
                    // toasts the code joined directly to errorname, so 3 and "fail" show "3fail",
                    // and returns before any view changes.
                    int errorcode = Integer.parseInt(response.getString("error"));
                    String errorname = response.getString("errorname");
                    if(errorcode!=0){
                        Toast.makeText(Article1Activity.this, errorcode + errorname, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray json_list1 = response.getJSONArray("Article_getArticleDetail_list1");
                    // Only the first element is used; an empty array makes get(0) throw a
                    // JSONException, caught below, so the page stays unfilled.
                    JSONObject obj = (JSONObject)json_list1.get(0);
                    // Each value is Base64 text decoded to bytes and turned into a String with the
                    // platform default charset.
                    String title = new String(Base64.decode(obj.getString("Title"), Base64.DEFAULT));
                    String summary = new String(Base64.decode(obj.getString("Summary"), Base64.DEFAULT));
                    String authorName = new String(Base64.decode(obj.getString("Author"), Base64.DEFAULT));
                    String readcount = new String(Base64.decode(obj.getString("ReadCount"),Base64.DEFAULT));
                    String authorPhotoUrl = new String(Base64.decode(obj.getString("AuthorPhoto"),Base64.DEFAULT));
                    String content = new String(Base64.decode(obj.getString("Content"),Base64.DEFAULT));

                    mTitleText.setText(title);
                    Glide.with(Article1Activity.this)
                            .load(authorPhotoUrl)
                            .into(mAuthorPhotoImage);
                    // With author "Li" and read count "120" the line reads "Li•120人阅读".
                    mTipText.setText(authorName + "•" + readcount + "人阅读");
                    mSummaryText.setText(summary);
                    // A null base URL means relative links and image paths in the HTML are not
                    // resolved against any server.
                    mArticleContentWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

                    JSONArray json_list2 = response.getJSONArray("Article_getArticleDetail_list2");
                    // Each related item gets only its GoodsId, Base64-decoded and then parsed. A
                    // non-numeric value throws NumberFormatException, which the JSONException
                    // catch does not handle.
                    for(int i=0; i<json_list2.length(); i++){
                        JSONObject obj2 = (JSONObject)json_list2.get(i);
                        Goods relateGoodsItem = new Goods();
                        relateGoodsItem.GoodsId = Integer.parseInt(new String(Base64.decode(obj2.getString("GoodsId"), Base64.DEFAULT)));
                        mRelateGoodsList.add(relateGoodsItem);
                    }
                    // A single notify after the loop makes the RecyclerView rebind every row from
                    // the filled list.
                    mRelateGoodsRecyclerAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Article1Activity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id among the views registered in initEvent.
        switch (view.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.article_write_comment_btn:
                // The worker thread only sleeps and posts message 0. The focus and keyboard calls
                // run in mHandler on the main thread, because views may only be touched there.
                mCommentWriteContainer.setVisibility(View.VISIBLE);
                // Short delay so the input box is shown before the keyboard is requested
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try{
                            sleep(100);
                            mHandler.sendEmptyMessage(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;
            // Tapping the blank area hides the input container and closes the keyboard, using the
            // edit text's window token to identify the window.
            case R.id.article_write_comment_blank:
                mCommentWriteContainer.setVisibility(View.GONE);
                InputMethodManager im = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
                break;
            case R.id.article_comment_send_btn:
                mLoadingRedDialog.show();
                break;
            case R.id.article_share_btn:
                shareText();
                break;
        }
    }

    /**
     * Sends a plain-text ACTION_SEND intent wrapped in a chooser titled "分享到", so the user picks
     * the target app each time.
     */
    public void shareText(){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT,"This is my Share text.");
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent,"分享到"));
    }

    /**
     * Built during field initialisation on the main thread, so the no-argument Handler binds to
     * the main Looper. Only message 0 is acted on; it makes the edit text focusable, focuses it
     * and forces the soft keyboard open.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                mCommentEditText.setFocusable(true);
                mCommentEditText.setFocusableInTouchMode(true);
                mCommentEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mCommentEditText, InputMethodManager.SHOW_FORCED);
            }
        }
    };

    /**
     * Opens the URL stream and decodes it on the calling thread. Any exception on the way returns
     * null, and otherwise the drawable's bounds are set to its intrinsic size so Html can lay it
     * out.
     */
    private Html.ImageGetter mImgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String s) {
            URL url;
            Drawable drawable = null;
            try{
                url = new URL(s);
                drawable = Drawable.createFromStream(url.openStream(), "");
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
            drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every Jzvd player once the activity leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the player consumed the key, such as by leaving full
        // screen, and only otherwise does the activity's default back run.
        if(Jzvd.backPress()){
            return;
        }
        super.onBackPressed();
    }
}
