/*
 * Shows one video article. The article id is resolved from a deep-link query parameter or an
 * intent extra, and one Volley request fills the title, author photo, tip line and summary. It
 * also gives the JzvdStd player its poster, URL and title, then starts playback. Unlike the text
 * article page, the reply fields are read as plain strings with no Base64 decoding. The comment
 * box opens through a short worker-thread delay and mHandler, which focuses the field and shows
 * the keyboard on the main thread. Players are released on pause and get first claim on the back
 * key.
 */
package com.zendatra.bjt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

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
import com.zendatra.bjt.plugin.LoadingRedDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article2Activity extends AppCompatActivity implements View.OnClickListener{
    private LinearLayout mArticleTopLayout;
    private TextView mTitleText;
    private ImageView mAuthorPhotoImage;
    private TextView mTipText;
    private TextView mSummaryText;
    private TextView mWriteCommentBtn;
    private RelativeLayout mCommentShowBtn;
    private TextView mCommentCount;
    private ImageButton mCollectBtn;
    /**
     * Player from the Jzvd library; the response listener loads its posterImageView and calls
     * setUp and startVideo.
     */
    private JzvdStd mArticleVideoView;

    private LinearLayout mCommentWriteContainer;
    private LinearLayout mCommentWriteBlank;
    private EditText mCommentEditText;
    private Button mCommentSendBtn;

    private List<Goods> mRelateGoodsList;
    private RecyclerView mRelateGoodsRecyclerView;
    private BaseRecyclerAdapter mRelateGoodsRecyclerAdapter;

    private int mArticleId;
    private int mPageNo;
    private int mPageCount;
    private int mPageNum;
    private ImageButton mBackBtn;

    private LoadingRedDialog mLoadingRedDialog;
    private boolean isLoadingComment = false;

    /**
     * initDatas must run first so the list exists for the adapter, the views must exist before
     * initEvent registers listeners, and the request goes last so its listener finds the views
     * assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_2);
        initDatas();
        initView();
        initEvent();
        getArticleDetail();
    }

    /**
     * A query value such as ArticleId=7 parses to 7, while an absent or empty one falls back to
     * the int extra with default 0. A non-numeric query value throws NumberFormatException. With
     * no URI, the launching intent must carry an extras bundle.
     */
    private void initDatas(){
        mPageNo = 1;
        mPageCount = 10;
        mPageNum = 0;
        mRelateGoodsList = new ArrayList<>();
        Intent intent=getIntent();
        Uri uri=intent.getData();
        if(uri!=null){
            if(uri.getQueryParameter("ArticleId")==null || uri.getQueryParameter("ArticleId").equals("")){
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
        mLoadingRedDialog = new LoadingRedDialog(this);
        mArticleVideoView = (JzvdStd) findViewById(R.id.article_detail_player_video);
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
        // Adapter over the related-goods list; each row inflates item_goods and shows the goods
        // Name.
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
    }

    private void initEvent(){
        mBackBtn.setOnClickListener(this);
        mWriteCommentBtn.setOnClickListener(this);
        mCommentShowBtn.setOnClickListener(this);
        mCollectBtn.setOnClickListener(this);
        mCommentSendBtn.setOnClickListener(this);
        mCommentWriteBlank.setOnClickListener(this);

        mRelateGoodsRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {
            }
        });
    }

    /**
     * Parameters c, a and ArticleId are turned into the URL by MyComonFunction.getUrl and the JSON
     * body is null. Volley calls both listeners on the main thread, so they update views directly.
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
                    // The error string is parsed to an int. A nonzero code toasts the code joined
                    // to errorname and stops before any view is touched.
                    int errorcode = Integer.parseInt(response.getString("error"));
                    String errorname = response.getString("errorname");
                    if(errorcode!=0){
                        Toast.makeText(Article2Activity.this, errorcode + errorname, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray json_list1 = response.getJSONArray("Article_getArticleDetail_list1");
                    // Only the first element is read; an empty array throws a JSONException that
                    // the catch below only logs.
                    JSONObject obj = (JSONObject)json_list1.get(0);

                    mTitleText.setText(obj.getString("Title"));
                    Glide.with(Article2Activity.this)
                            .load(obj.getString("AuthorPhoto"))
                            .into(mAuthorPhotoImage);
                    // Author "Li" with ReadCount "120" displays "Li•120人阅读".
                    mTipText.setText(obj.getString("Author") + "•" + obj.getString("ReadCount") + "人阅读");
                    mSummaryText.setText(obj.getString("Summary"));

                    // The thumbnail goes into the player's own posterImageView. Playback then
                    // starts at once, without waiting for a tap.
                    Glide.with(Article2Activity.this)
                            .load(obj.getString("MainImages"))
                            .into(mArticleVideoView.posterImageView);
                    // setUp must come before startVideo, because it gives the player the VideoUrl
                    // to play and the Title it shows.
                    mArticleVideoView.setUp(obj.getString("VideoUrl"), obj.getString("Title"));
                    mArticleVideoView.startVideo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Article2Activity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View view) {
        // Picks the action from the clicked view's id among the views registered in initEvent.
        switch (view.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.article_write_comment_btn:
                // The background thread only waits and posts message 0, leaving the focus and
                // keyboard work to mHandler on the main thread.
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
            // Hides the comment container and closes the keyboard through the edit text's window
            // token.
            case R.id.article_write_comment_blank:
                mCommentWriteContainer.setVisibility(View.GONE);
                InputMethodManager im = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
                break;
            case R.id.article_comment_send_btn:
                mLoadingRedDialog.show();
                break;
        }
    }

    /**
     * Created while fields initialise on the main thread, so the no-argument Handler runs on the
     * main Looper. Message 0 makes the edit text focusable, focuses it and forces the keyboard
     * open.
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

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every Jzvd player, which stops this page's video when the activity is paused.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // When Jzvd.backPress reports it handled the key, for example by leaving full screen, the
        // activity stays open.
        if(Jzvd.backPress()){
            return;
        }
        super.onBackPressed();
    }
}
