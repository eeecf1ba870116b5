/*
 * Shows the discovery feed, a paged list of articles drawn in one of three row styles (single
 * image, video player, or up to three thumbnails) chosen by each article's Pm_Type. getArticleList
 * posts the current mPageNo and mPageCount to the server. On success it replaces the list for page
 * 1 and appends to it for later pages. The refresh layout drives paging: pull-to-refresh resets to
 * page 1, and load-more advances the page. A failed later page is stepped back, so the next
 * load-more asks for it again. Tapping a row opens the detail activity that matches its Pm_Type,
 * and pausing the fragment releases all video players.
 */
package com.zendatra.bjt.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.zendatra.bjt.R;
import com.zendatra.bjt.activity.Article1Activity;
import com.zendatra.bjt.activity.Article2Activity;
import com.zendatra.bjt.activity.Article3Activity;
import com.zendatra.bjt.adapter.BaseRecyclerAdapter;
import com.zendatra.bjt.entity.Article;
import com.zendatra.bjt.holder.RecyclerViewHolder;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.my.MyFragment;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.plugin.StatusBarUtil;
import com.zendatra.bjt.util.GsonUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 发现页Fragment
 *
 */
public class MainFindFragment extends MyFragment implements View.OnClickListener {

    private BaseRecyclerAdapter mArticleRecyclerAdapter;
    /**
     * getItemViewType and the click handler both index this list by adapter position, so it must
     * stay in the same order as the rows shown.
     */
    private List<Article> mArticleList;
    private RecyclerView mArticleRecyclerView;
    private RefreshLayout mRefreshLayout;
    private Drawable mDrawableProgress;
    private LoadingRedDialog mLoadingRedDialog;

    // 文章列表每页显示的数量
    private int mPageNo = 1, mPageCount = 10;

    @Override
    public View initView(LayoutInflater inflaters, ViewGroup container, Bundle savedInstanceState) {

        View view = null;

        // 文章列表
        mArticleList = new ArrayList<Article>();
        mLoadingRedDialog = new LoadingRedDialog(getActivity());

        // 加载布局
        view = inflaters.inflate(R.layout.fragment_main_find, container, false);

        // 刷新View
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.article_refreshLayout);

        Random random =new Random();
        random.nextInt(604800000);

        mArticleRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mArticleRecyclerAdapter = new BaseRecyclerAdapter<Article>(getActivity(), mArticleList){
            @Override
            public int getItemLayoutId(int viewType) {
                // Maps view-type ordinals back to layouts; ITEM4 and any unknown ordinal fall back
                // to the single-image layout.
                if (viewType == Article_TYPE.ITEM1.ordinal()) {
                    return R.layout.item_find_article_list1;
                }else if (viewType == Article_TYPE.ITEM2.ordinal()) {
                    return R.layout.item_find_article_list2;
                }else if (viewType == Article_TYPE.ITEM3.ordinal()) {
                    return R.layout.item_find_article_list3;
                }else if (viewType == Article_TYPE.ITEM4.ordinal()) {
                    return R.layout.item_find_article_list1;
                }
                return R.layout.item_find_article_list1;
            }

            @Override
            public int getItemViewType(int position)
            {
                // Pm_Type 0, 1 and 2 map to ITEM1, ITEM2 and ITEM3, and any other value keeps the
                // ITEM1 default, so this never returns ITEM4.
                Article_TYPE eNum = Article_TYPE.ITEM1;
                switch (mArticleList.get(position).Pm_Type) {
                    case 0:
                        eNum = Article_TYPE.ITEM1;
                        break;

                    case 1:
                        eNum = Article_TYPE.ITEM2;
                        break;

                    case 2:
                        eNum = Article_TYPE.ITEM3;
                        break;
                }
                return eNum.ordinal();
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Article article) {

                // Each branch looks up views that exist only in its own layout, so these Pm_Type
                // tests must agree with getItemViewType.
                if(article.Pm_Type == 0){
                    ImageView articleMainImage = holder.getImageView(R.id.find_article_mainimage);
                    Glide.with(getActivity()).load(article.MainImages).into(articleMainImage);
                }else if(article.Pm_Type == 1){
                    JzvdStd jzvdStd = (JzvdStd) holder.getView(R.id.article_player_list_video);
                    // Glide loads the poster frame from VideoUrl, and setUp gives the player the
                    // URL and title it plays when started.
                    Glide.with(MainFindFragment.this).load(article.VideoUrl).into(jzvdStd.posterImageView);
                    jzvdStd.setUp(article.VideoUrl, article.Title);
                }else{
                    // For any other Pm_Type, MainImages is read as a comma-separated list, and the
                    // three thumbnail slots take its first three entries; "a.jpg,b.jpg" fills
                    // slots 1 and 2 and clears slot 3.
                    String[] imageArr = article.MainImages.split(",");
                    for(int i=0; i<3; i++){
                        ImageView goodsMainImage = null;
                        if(i == 0){
                            goodsMainImage = holder.getImageView(R.id.find_article_goodsthumb_1);
                        }
                        if(i == 1){
                            goodsMainImage = holder.getImageView(R.id.find_article_goodsthumb_2);
                        }
                        if(i == 2){
                            goodsMainImage = holder.getImageView(R.id.find_article_goodsthumb_3);
                        }
                        if(imageArr.length > i){
                            Glide.with(getActivity()).load(imageArr[i]).into(goodsMainImage);
                        }else{
                            // Clearing matters because rows are recycled; without it, an empty
                            // slot would keep an image from an earlier article.
                            Glide.with(getActivity()).clear(goodsMainImage);
                        }
                    }
                }

                // 作者头像
                ImageView authorPhotoImage = holder.getImageView(R.id.find_article_authorphoto);
                Glide.with(getActivity()).load(article.AuthorPhoto).into(authorPhotoImage);
                holder.setText(R.id.find_article_title, article.Title);
                TextView tipTextView = holder.getTextView(R.id.find_article_tip);
                // Shows the author, a bullet, then the read count with a reader suffix, so author
                // A with 120 reads becomes "A•120人阅读".
                tipTextView.setText(article.Author + "•" + article.ReadCount + "人阅读");
                // The related-goods count is followed by an item-count suffix.
                holder.setText(R.id.find_article_goodscount, article.RelateGoodsCount + "件宝贝");
            }
        };
        mArticleRecyclerView.setAdapter(mArticleRecyclerAdapter);
        mArticleRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // With nested scrolling off, the list does not pass scroll events up to nested-scrolling
        // parents, and with focus off it does not take focus on layout.
        mArticleRecyclerView.setNestedScrollingEnabled(false);
        mArticleRecyclerView.setFocusable(false);

        StatusBarUtil.setPaddingSmart(getActivity(), view.findViewById(R.id.toolbar));

        initEvent();
        // The first page is requested here with mPageNo at 1, after initEvent has registered the
        // refresh listeners that later requests depend on.
        mLoadingRedDialog.show();
        getArticleList();
        return view;

    }

    @Override
    public void initData() {

        LayoutInflater inflater = LayoutInflater.from(getActivity());

    }

    /**
     * 初始化事件
     */
    private void initEvent() {

        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // The page counter advances before the request, and the response handlers step it
                // back if that page fails.
                MainFindFragment.this.mPageNo++;
                getArticleList();
            }

            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // Resetting to 1 makes the response clear the list before adding the new page.
                MainFindFragment.this.mPageNo = 1;
                getArticleList();
            }
        });

        mArticleRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Article article = mArticleList.get(position);

                Intent intent;
                // Pm_Type selects Article1Activity, Article2Activity or Article3Activity, each
                // given the ArticleId extra; rows with any other type open nothing.
                switch (article.Pm_Type){
                    case 0:
                        intent = new Intent(MainFindFragment.this.getActivity(), Article1Activity.class);
                        intent.putExtra("ArticleId", article.ArticleId);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(MainFindFragment.this.getActivity(), Article2Activity.class);
                        intent.putExtra("ArticleId", article.ArticleId);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(MainFindFragment.this.getActivity(), Article3Activity.class);
                        intent.putExtra("ArticleId", article.ArticleId);
                        startActivity(intent);
                        break;
                }

            }
        });

    }

    /**
     * 获取文章列表
     */
    private void getArticleList() {

        // 创建当前Json请求所需的数据
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "ewang");
        params.put("a", "getArticleList");
        // PageNo and PageCount are sent as decimal text, so with the defaults the first request
        // asks for page 1 with 10 articles.
        params.put("PageNo", Integer.toString(this.mPageNo));
        params.put("PageCount", Integer.toString(this.mPageCount));
        String url =  MyComonFunction.getUrl(params);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // The dialog and both pull animations end first, so every outcome stops them,
                // including an error code or a parse failure.
                mLoadingRedDialog.dismiss();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();

                try {

                    int error = Integer.parseInt(response.getString("error"));
                    String errorname = response.getString("errorname");

                    if(error != 0){
                        // Toast: 错误提示
                        Toast.makeText(getActivity(), error + errorname, Toast.LENGTH_SHORT).show();
                        // Only pages after the first are stepped back; a failed page 3 returns
                        // mPageNo to 2, so the next load-more asks for page 3 again.
                        if(mPageNo > 1)
                            mPageNo--;
                        return;
                    }

                    // Page 1 replaces the list, which is how pull-to-refresh discards older rows.
                    if(mPageNo == 1)
                        mArticleList.clear();

                    List<Article> articleList;
                    articleList = GsonUtils.fromJson(response.getString("ArticleList"), new TypeToken<List<Article>>(){}.getType());
                    // Later pages are appended after the existing rows, and the whole list is
                    // redrawn.
                    mArticleList.addAll(articleList);
                    mArticleRecyclerAdapter.notifyDataSetChanged();

                } catch (JSONException e) {

                    // A parse failure leaves the list unchanged.
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog and refresh indicators also end here, and a failed load-more page is rolled back.
                mLoadingRedDialog.dismiss();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                if(mPageNo > 1)
                    mPageNo--;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

        });

        // Each attempt waits up to 20000 ms, and retries and backoff use Volley's defaults.
        int socketTimeout = 20000;
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getHttpQueues().add(mJsonObjectRequest);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and releases every Jzvd player, so video does not keep playing once the fragment
        // is no longer in the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * The ordinals serve as RecyclerView view types; ITEM4 has a layout mapping, but no Pm_Type
     * produces it.
     */
    private enum Article_TYPE {
        ITEM1, ITEM2, ITEM3, ITEM4
    }

}
