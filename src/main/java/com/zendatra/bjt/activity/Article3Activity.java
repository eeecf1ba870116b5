/*
 * Shows one article: it reads an article id from a deep-link query parameter or an intent extra,
 * fetches the article with a Volley POST, fills the header views and appends the returned goods
 * entries to a list drawn by a RecyclerView. onCreate runs initDatas, initView, initEvent and
 * getArticleDetail in that order. The list has to exist before the adapter wraps it, the views
 * have to exist before listeners attach, and the response handler writes into both. A tap opens
 * the comment-writing panel and focuses its edit box a moment later through mHandler. Embedded
 * Jzvd video players are released on pause and get the first chance at the back key.
 */
package com.zendatra.bjt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.zendatra.bjt.R;
import com.zendatra.bjt.adapter.BaseRecyclerAdapter;
import com.zendatra.bjt.entity.ArticleInfo;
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

public class Article3Activity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton mBackBtn;
    private LoadingRedDialog mLoadingRedDialog;
    private BaseRecyclerAdapter mArticleInfoRecycerAdapter;
    private RecyclerView mArticleInfoRecyclerView;
    private LinearLayout mArticleTopLayout;
    private TextView mTitleText;
    private ImageView mAuthorPhotoImage;
    private TextView mTipText;
    private TextView mSummaryText;
    private TextView mWriteCommentBtn;
    private RelativeLayout mCommentShowBtn;
    private TextView mCommentCount;
    private ImageButton mCollectBtn;
    private LinearLayout mCommentWriteContainer;
    private LinearLayout mCommentWriteBlank;
    private EditText mCommentEditText;
    private Button mCommentSendBtn;

    private int mPageNo;
    private int mPageCount;
    private int mPageNum;
    /**
     * The same instance is handed to the adapter in initView and filled in getArticleDetail, so it
     * must not be reassigned after initView or the adapter would keep drawing the old list.
     */
    private List<ArticleInfo> mArticleInfoList;
    private boolean isLoadingComment = false;

    /**
     * Stays 0 when neither the link nor the extras carry an id; the request is still sent, with
     * ArticleId "0".
     */
    private int mArticleId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_3);

        initDatas();
        initView();
        initEvent();
        getArticleDetail();

    }

    /**
     * Must run before initView, because the adapter built there takes mArticleInfoList and fails
     * to see later items if the list is created afterwards.
     */
    private void initDatas(){
        mPageNo = 1;
        mPageCount = 10;
        mPageNum = 0;
        mArticleInfoList = new ArrayList<>();

        Intent mintent = getIntent();
        Uri uri = mintent.getData();
        //区分其它app跳转还是本app跳转
        if (uri != null) {
            String articleId = uri.getQueryParameter("ArticleId");
            // A link without an ArticleId parameter, or with an empty one, falls back to the int
            // extra of the same name, so both launch styles can share one intent.
            if(articleId == null || articleId.equals("")){
                mArticleId = mintent.getIntExtra("ArticleId", 0);
            }else {
                // Integer.parseInt accepts only a decimal int, so a value such as "12a" throws
                // NumberFormatException here.
                mArticleId = Integer.parseInt(uri.getQueryParameter("ArticleId"));
            }
        } else {
            // Without a data URI the intent must carry extras, since getExtras() is dereferenced
            // directly; a missing key yields 0.
            mArticleId = mintent.getExtras().getInt("ArticleId", 0);
        }
    }

    private void initView(){
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mLoadingRedDialog = new LoadingRedDialog(this);

        mArticleTopLayout = (LinearLayout)findViewById(R.id.article_top_layout);
        mTitleText = (TextView)findViewById(R.id.article_detail_title);
        mAuthorPhotoImage = (ImageView)findViewById(R.id.article_detail_authorphoto);
        mTipText = (TextView)findViewById(R.id.article_detail_tip);
        mSummaryText = (TextView)findViewById(R.id.article_detail_summary);
        mWriteCommentBtn = (TextView)findViewById(R.id.article_write_comment_btn);
        mCommentShowBtn = (RelativeLayout)findViewById(R.id.article_comment_show_btn);
        mCommentCount = (TextView)findViewById(R.id.article_comment_count);
        mCollectBtn = (ImageButton) findViewById(R.id.article_collect_btn);
        mCommentWriteContainer = (LinearLayout) findViewById(R.id.article_comment_write_container);
        mCommentWriteBlank = (LinearLayout) findViewById(R.id.article_write_comment_blank);
        mCommentEditText = (EditText) findViewById(R.id.article_comment_edittext);
        mCommentSendBtn = (Button) findViewById(R.id.article_comment_send_btn);
        // Each row uses the item_goods layout and binds only GoodsName; the other ArticleInfo
        // fields are stored but not drawn.
        mArticleInfoRecycerAdapter = new BaseRecyclerAdapter<ArticleInfo>(this, mArticleInfoList){
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_goods;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, ArticleInfo articleInfo) {
                holder.setText(R.id.vGoodsNameText, articleInfo.GoodsName);
            }
        };
        mArticleInfoRecyclerView = (RecyclerView) findViewById(R.id.article_info_recyclerview);
        mArticleInfoRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mArticleInfoRecyclerView.setAdapter(mArticleInfoRecycerAdapter);


    }

    private void initEvent(){
        mBackBtn.setOnClickListener(this);
        mWriteCommentBtn.setOnClickListener(this);
        mCommentShowBtn.setOnClickListener(this);
        mCollectBtn.setOnClickListener(this);
        mCommentSendBtn.setOnClickListener(this);
        mCommentWriteBlank.setOnClickListener(this);
        mArticleInfoRecycerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){

            @Override
            public void onItemClick(View view, int position) {

            }
        });
    }

    /**
     * The body is null, so the request carries only what MyComonFunction.getUrl builds from the
     * "c", "a" and ArticleId entries; the response is handled on Volley's delivery thread, where
     * the views can be updated.
     */
    private void getArticleDetail(){

        Map<String, String> params = new HashMap<>();
        params.put("c", "Article");
        params.put("a", "getArticleDetail");
        params.put("ArticleId", Integer.toString(mArticleId));
        String url = MyComonFunction.getUrl(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The server sends "error" as a string, so it is parsed to an int; any
                            // nonzero code shows the code glued to its name, e.g. error 3 with
                            // name "bad" gives the toast "3bad", and nothing is drawn.
                            int error = Integer.parseInt(response.getString("error"));
                            String errorName = response.getString("errorname");
                            if(error != 0){
                                Toast.makeText(Article3Activity.this, error + errorName,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }

                            JSONArray detail = response.getJSONArray("Article_getArticleDetail_list1");
                            // An empty list1 array makes get(0) throw JSONException, which lands
                            // in the catch below and leaves every header view unset.
                            JSONObject o = (JSONObject)detail.get(0);
                            mTitleText.setText(o.getString("Title"));
                            Glide.with(Article3Activity.this).load(o.getString("AuthorPhoto")).into(mAuthorPhotoImage);
                            // Author "A" with ReadCount "25" gives "A•25人阅读".
                            mTipText.setText(o.getString("Author") + "•" + o.getString("ReadCount") + "人阅读");
                            mSummaryText.setText(o.getString("Summary"));

                            JSONArray articleinfo = response.getJSONArray("Article_getArticleDetail_list2");
                            // Each entry of list2 is appended in order; if any field is missing,
                            // the JSONException skips the rest, and the items already added stay
                            // in the list without notifyDataSetChanged being called.
                            for(int i=0; i<articleinfo.length(); i++){
                                o = (JSONObject)articleinfo.get(i);
                                ArticleInfo articleInfo = new ArticleInfo();
                                articleInfo.ArticleInfoId = o.getInt("ArticleInfoId");
                                articleInfo.GoodsId = o.getInt("GoodsId");
                                articleInfo.PresentPrice = o.getDouble("PresentPrice");
                                articleInfo.GoodsName = o.getString("GoodsName");
                                articleInfo.InfoContent = o.getString("InfoContent");
                                articleInfo.GoodsImg = o.getString("GoodsImg");
                                mArticleInfoList.add(articleInfo);
                            }
                            // One notify after the loop redraws the whole list at once; without it
                            // the rows added above would not appear.
                            mArticleInfoRecycerAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        Toast.makeText(Article3Activity.this, arg0.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                });
        // The request only runs once it is added to the application-wide Volley queue.
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.article_comment_send_btn:
                // The send button only shows the loading dialog; nothing here dismisses it or
                // sends the comment text.
                mLoadingRedDialog.show();
                break;
            case R.id.article_write_comment_btn:
                // The panel is made visible first; focus is requested 100 ms later from mHandler,
                // after the panel has had time to become visible.
                mCommentWriteContainer.setVisibility(View.VISIBLE);
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            sleep(100);
                            // A view may only be touched on the main thread, so the worker thread
                            // posts message 0 instead of calling requestFocus itself.
                            mHandler.sendEmptyMessage(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;
            case R.id.article_write_comment_blank:
                // The blank area around the editor closes the panel again.
                mCommentWriteContainer.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Built with no Looper argument while the activity is constructed on the main thread, so
     * handleMessage runs on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The edit box is made focusable both ways before requestFocus, since requestFocus
                // has no effect on a view that cannot take focus.
                mCommentEditText.setFocusable(true);
                mCommentEditText.setFocusableInTouchMode(true);
                mCommentEditText.requestFocus();
            }
        }

    };



    @Override
    protected void onPause() {
        super.onPause();
        // Stops and frees any playing Jzvd video when the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // When the video player uses the back press itself, for example to leave full screen, the
        // activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

}
