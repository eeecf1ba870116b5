/*
 * Shows the user's notices in a pull-to-refresh, load-more list that is fetched from the server
 * one page at a time. getNoticeList sends the page held in mPageNo. Its response handler appends
 * that page to mNoticeList, clearing the list first for page 0, and then initNoticeList rebuilds
 * mHomeItemList, which NoticeAdapter shares and renders. Pull-to-refresh resets the page to 0,
 * load-more advances it, and a failed load-more steps it back so the same page is asked for again.
 * Tapping a row sends ReadNotice for that notice.
 */
package com.zendatra.bjt.tkactivity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.HomeItem;
import com.zendatra.bjt.entity.Notice;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.plugin.LoadingDialog;
import com.zendatra.bjt.util.GsonUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageButton vBackBtn;
    private SmartRefreshLayout mRefreshLayout;

    private NoticeAdapter mAdapter;
    private RecyclerView mNoticeRv;

    /**
     * Rows the adapter renders. The adapter holds this same instance, so it is cleared and
     * refilled in place and never replaced.
     */
    private List<HomeItem> mHomeItemList;
    /**
     * All notices loaded so far across pages, in the order the server returned them;
     * initNoticeList derives the rows from it.
     */
    private List<Notice> mNoticeList;

    /**
     * Zero-based page to request next. Refresh sets it to 0, load-more increments it before the
     * request, and a failed load-more undoes the increment.
     */
    private int mPageNo = 0;
    /**
     * Page size sent as PageCount. A reply shorter than this marks the last page.
     */
    private int mPageCount = 20;

    /**
     * Created in initView and shown only for the first load in onCreate; every response and error
     * handler of getNoticeList dismisses it.
     */
    private LoadingDialog mLoadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        // Order matters: initView builds the adapter around the lists from initDatas, and
        // initEvent attaches listeners to the views and adapter from initView.
        initDatas();
        initView();
        initEvent();
        // Page 0 is requested with the dialog up, and its response or error handler takes it down.
        mLoadingDialog.show();
        getNoticeList();
    }

    private void initDatas() {
        mHomeItemList = new ArrayList<>();
        mNoticeList = new ArrayList<>();
    }

    private void initView() {
        if(mLoadingDialog == null) mLoadingDialog = new LoadingDialog(this);
        mRefreshLayout = findViewById(R.id.vRefreshlayout);
        mNoticeRv = findViewById(R.id.vPayOrderRv);
        mAdapter = new NoticeAdapter(this,mHomeItemList);
        // Lets the adapter call onLoadMoreRequested when the end of the list is reached;
        // loadMoreEnd stops this once a short page arrives.
        mAdapter.setEnableLoadMore(true);
        mNoticeRv.setAdapter(mAdapter);
        vBackBtn = findViewById(R.id.back_btn);

    }


    private void initEvent() {
        vBackBtn.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Reloads from the first page. The response handler then clears the old notices
                // because mPageNo is 0.
                mPageNo = 0;
                getNoticeList();
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advances before requesting, so the request carries the next page number.
                mPageNo++;
                getNoticeList();
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }

        });

        Animation animation= AnimationUtils.loadAnimation(this,R.anim.rotate_1);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animation.setInterpolator(linearInterpolator);

    }

    /**
     * 初始化首页项目List
     */
    private void initNoticeList() {
        // Rebuilds every row from the whole notice list on each load. Each notice is wrapped with
        // the adapter's CONTENT_ITEM type.
        mHomeItemList.clear();
        for(int i=0; i < mNoticeList.size(); i++){
            mHomeItemList.add(new HomeItem(mNoticeList.get(i),NoticeAdapter.CONTENT_ITEM));
        }
        mAdapter.notifyDataSetChanged();
    }

    private void getNoticeList() {
        Map<String,String> mGetParams = new HashMap<>();
        mGetParams.put("c", "custom");
        mGetParams.put("a", "getQjbNoticeList");
        // Every value goes into the URL as a string. UserId is read from the app-wide
        // MyApplication.mUserId.
        mGetParams.put("UserId",""+MyApplication.mUserId);
        mGetParams.put("PageNo",""+mPageNo);
        mGetParams.put("PageCount",""+mPageCount);
        String url = MyComonFunction.getUrl(mGetParams);


        // POST with a null JSON body: all arguments travel in the URL built above, and the reply
        // is handled as one JSON object.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both the dialog and the refresh spinner are cleared whatever the
                        // outcome, since either may be showing for this request.
                        mLoadingDialog.dismiss();
                        mRefreshLayout.finishRefresh();
                        try {
                            // error arrives as a string and is parsed. 0 means success; any other
                            // code is toasted together with errorname.
                            int errorcode = Integer.parseInt(response.getString("error"));
                            String errormsg = response.getString("errorname");
                            if(errorcode != 0){
                                Toast.makeText(NoticeListActivity.this,errorcode+errormsg,Toast.LENGTH_SHORT).show();
                                // Only a load-more (page above 0) is rolled back. For example, a
                                // failed page 2 sets mPageNo back to 1, so the next load-more asks
                                // for page 2 again. A failed page 0 leaves the current list as it
                                // is.
                                if(mPageNo > 0){
                                    mPageNo--;
                                    mAdapter.loadMoreFail();
                                }
                                return;
                            }
                            // NoticeList holds a JSON string, which Gson decodes into Notice
                            // objects.
                            List<Notice> mNoticeListTemp = GsonUtils.fromJson(response.getString("NoticeList"),new TypeToken<List<Notice>>(){}.getType());
                            // Fewer than mPageCount items means there are no more pages. With 45
                            // notices, pages 0 and 1 bring 20 each and page 2 brings 5, so
                            // load-more ends with 45 rows shown.
                            if (mNoticeListTemp.size() < mPageCount) {
                                mAdapter.loadMoreEnd();
                            } else {
                                mAdapter.loadMoreComplete();
                            }
                            // Page 0 replaces what was loaded before, so a refresh does not
                            // duplicate notices.
                            if(mPageNo == 0){
                                mNoticeList.clear();
                            }
                            mNoticeList.addAll(mNoticeListTemp);
                            initNoticeList();

                        } catch (JSONException e) {
                            // A reply missing an expected key is only logged, and the shown list
                            // is left unchanged.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingDialog.dismiss();
                        mRefreshLayout.finishRefresh();
                        // Same rollback as for a non-zero error code: only a load-more is undone
                        // and flagged as failed.
                        if(mPageNo > 0){
                            mPageNo--;
                            mAdapter.loadMoreFail();
                        }
                        Toast.makeText(NoticeListActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
        );
        MyApplication.getHttpQueues().add(request);
    }

    /**
     * Tells the server that the given notice was read, identified by its NoticeId. The reply only
     * clears the dialog and refresh state and toasts a non-zero code. Neither the notice's IsRead
     * nor its row changes here, so the label updates only after a later reload.
     */
    private void ReadNotice(Notice mobj) {
        Map<String,String> mGetParams = new HashMap<>();
        mGetParams.put("c", "custom");
        mGetParams.put("a", "ReadNotice");
        mGetParams.put("UserId",""+MyApplication.mUserId);
        mGetParams.put("NoticeId",""+mobj.NoticeId);
        String url = MyComonFunction.getUrl(mGetParams);

        Log.i("HJK-LOG",url);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        mRefreshLayout.finishRefresh();
                        try {
                            int errorcode = Integer.parseInt(response.getString("error"));
                            String errormsg = response.getString("errorname");
                            if(errorcode != 0){
                                Toast.makeText(NoticeListActivity.this,errorcode+errormsg,Toast.LENGTH_SHORT).show();
                                return;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(NoticeListActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
        );
        MyApplication.getHttpQueues().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 通知列表Adapter
     */
    private class NoticeAdapter extends BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>{

        /**
         * View type given to every row. The activity tags each HomeItem with it, and addItemType
         * maps it to the notice layout.
         */
        private static final int CONTENT_ITEM = 1;

        public NoticeAdapter(Context mContext,List<HomeItem> mList){
            super(mList);
            // Stores the context in the base adapter's own field.
            this.mContext = mContext;

            addItemType(CONTENT_ITEM, R.layout.item_notice);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeItem item) {
            switch (helper.getItemViewType()){
                case CONTENT_ITEM:{
                    Notice iObj = (Notice)item.ItemData;
                    TextView vIsRead = helper.getView(R.id.isread);
                    String IsReadStr = "";
                    // IsRead 0 marks an unread notice, shown in red with the unread label. Any
                    // other value is treated as read and shown in black.
                    if(iObj.IsRead == 0){
                        vIsRead.setTextColor(Color.parseColor("#ff3a56"));
                        IsReadStr = "未读";
                    }else {
                        vIsRead.setTextColor(Color.parseColor("#000000"));
                        IsReadStr = "已读";
                    }
                    helper.setText(R.id.title,iObj.Title)
                            .setText(R.id.addtime,iObj.AddTime)
                            .setText(R.id.isread,IsReadStr);

                    RelativeLayout vBigItem = helper.getView(R.id.bigitem);
                    // Set again on each bind, because a recycled view would otherwise keep the
                    // listener of the notice it showed before.
                    vBigItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReadNotice(iObj);
                        }
                    });


                    break;
                } default:

                    break;
            }
        }

    }
}
