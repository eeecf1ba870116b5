/*
 * Shows a two-pane category browser, with a vertical list of top-level categories on the left and
 * a three-column grid of the selected category's children on the right. getEwCategoryList fills
 * both panes by posting to the server through the shared Volley queue. The first call uses id -1
 * to fetch the top-level list, selects its first entry, and chains a second call for that entry's
 * children. Tapping a left item repeats the child fetch for its id. mEwCategoryId holds the
 * highlighted category and changes only inside a successful response, so the highlight moves once
 * the children have loaded.
 */
package com.zendatra.bjt.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.zendatra.bjt.R;
import com.zendatra.bjt.adapter.BaseRecyclerAdapter;
import com.zendatra.bjt.entity.EwCategory;
import com.zendatra.bjt.holder.RecyclerViewHolder;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.my.MyFragment;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainCategoryFragment extends MyFragment implements View.OnClickListener{

    private RecyclerView mLeftCategoryRecyclerView, mRightChildCategoryRecyclerView;
    private BaseRecyclerAdapter mLeftCategoryRecyclerAdapter, mRightChildCategoryRecyclerAdapter;
    /**
     * mEwCategoryList holds the left-pane top-level categories and mChildCategoryList holds the
     * right-pane children of the selected one; both are refilled in place with clear and addAll.
     */
    private List<EwCategory> mEwCategoryList, mChildCategoryList;
    private LoadingRedDialog mLoadingRedDialog;
    /**
     * mEwCategoryId starts at -1, the value that makes the first request fetch top-level
     * categories; mStorehouseId is sent unchanged as StorehouseId on every request.
     */
    private int mEwCategoryId = -1, mStorehouseId = 1;
    private RelativeLayout mCategorySearchBtn;

    @Override
    public View initView(LayoutInflater inflaters, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        View view = null;
        // initPage must run before the adapters are built below so that both receive non-null
        // lists.
        initPage();
        view = inflaters.inflate(R.layout.fragment_main_category, container, false);
        mLoadingRedDialog = new LoadingRedDialog(getActivity());

        mCategorySearchBtn = (RelativeLayout) view.findViewById(R.id.category_search_btn);

        /** 左侧分类 */
        mLeftCategoryRecyclerView = (RecyclerView) view.findViewById(R.id.ewcategory_rv);
        mLeftCategoryRecyclerAdapter = new BaseRecyclerAdapter<EwCategory>(getActivity(), mEwCategoryList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_category;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, EwCategory item) {
                TextView cartegoryTextView = (TextView) holder.getView(R.id.cartegory_sort_text);
                cartegoryTextView.setText(item.Name);
                View lineView = holder.getView(R.id.line);
                // Rows are recycled, so both branches set the background, the text color and the
                // indicator line; only the row whose id equals mEwCategoryId gets the white
                // background, primary text color and visible line.
                if(mEwCategoryId == item.EwCategoryId){
                    cartegoryTextView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    cartegoryTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    lineView.setVisibility(View.VISIBLE);
                }else{
                    cartegoryTextView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
                    cartegoryTextView.setTextColor(getResources().getColor(R.color.colorText));
                    lineView.setVisibility(View.GONE);
                }
            }
        };
        mLeftCategoryRecyclerView.setAdapter(mLeftCategoryRecyclerAdapter);
        mLeftCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        /** 右侧子分类 */
        mRightChildCategoryRecyclerView = (RecyclerView) view.findViewById(R.id.child_ewcategory_rv);
        mRightChildCategoryRecyclerAdapter = new BaseRecyclerAdapter<EwCategory>(getActivity(), mChildCategoryList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_category_child;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, EwCategory item) {
                ImageView vCategoryImg = (ImageView) holder.getView(R.id.vCategoryImg);
                // Glide.with on this fragment ties the image load to the fragment's lifecycle.
                Glide.with(MainCategoryFragment.this).load(item.Photo).into(vCategoryImg);
                holder.setText(R.id.vCategoryNameText, item.Name);
            }
        };
        mRightChildCategoryRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRightChildCategoryRecyclerView.setAdapter(mRightChildCategoryRecyclerAdapter);

        // initData needs mLoadingRedDialog and the adapters, so it runs after they are created;
        // initEvent then registers the left-list click handler.
        initData();
        initEvent();

        return view;

    }

    private void initPage(){
        mChildCategoryList = new ArrayList<EwCategory>();
        mEwCategoryList = new ArrayList<EwCategory>();
    }

    @Override
    public void initData() {

        // The dialog shown here stays up across the chained second request and is dismissed only
        // when the child list arrives or a request fails.
        mLoadingRedDialog.show();
        getEwCategoryList(mEwCategoryId);

    }

    private void initEvent(){

        mCategorySearchBtn.setOnClickListener(this);
        mLeftCategoryRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {

                // The highlight does not move yet; mEwCategoryId is updated in the response
                // handler once the children for this id have loaded.
                mLoadingRedDialog.show();
                EwCategory ewCategory = mEwCategoryList.get(position);
                getEwCategoryList(ewCategory.EwCategoryId);

            }
        });

    }

    /**
     * 获取商品分类
     */
    private void getEwCategoryList(final int ewCategoryId){

        // Builds the request URL from the c/a action pair plus the category and storehouse ids; an
        // id of -1 is sent as the text "-1".
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "ewang");
        params.put("a", "getEwCategoryList");
        params.put("EwCategoryId", "" + ewCategoryId);
        params.put("StorehouseId", "" + mStorehouseId);
        String url =  MyComonFunction.getUrl(params);
        Log.i("HJK-LOG", url);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    int error = Integer.parseInt(response.getString("error"));
                    String errorname = response.getString("errorname");

                    // A non-zero error code aborts the update and closes the dialog; the toast
                    // shows the code directly followed by errorname, so 3 and "x" become "3x".
                    if(error != 0){
                        // Toast: 错误提示
                        Toast.makeText(getActivity(), error + errorname, Toast.LENGTH_SHORT).show();
                        mLoadingRedDialog.dismiss();
                        return;
                    }
                    List<EwCategory> ewCategoryList;
                    ewCategoryList = GsonUtils.fromJson(response.getString("EwCategoryList"), new TypeToken<List<EwCategory>>(){}.getType());
                    // With id -1 the response is the top-level list: its first entry becomes the
                    // selection and a second request for that id fetches its children while the
                    // dialog stays open. The list must have an entry, since get(0) throws on an
                    // empty list.
                    if(ewCategoryId == -1){
                        /** 默认选中第一个分类 */
                        mEwCategoryId = ewCategoryList.get(0).EwCategoryId;
                        getEwCategoryList(mEwCategoryId);
                        mEwCategoryList.clear();
                        mEwCategoryList.addAll(ewCategoryList);
                        mLeftCategoryRecyclerAdapter.notifyDataSetChanged();
                    }else{
                        // Any other id means the response holds that category's children: the
                        // selection is committed, the right grid is replaced, and the left list is
                        // redrawn too so its highlight follows mEwCategoryId.
                        mEwCategoryId = ewCategoryId;
                        mLoadingRedDialog.dismiss();
                        mChildCategoryList.clear();
                        /** 左侧选中的分类的子类分类列表 */
                        mChildCategoryList.addAll(ewCategoryList);
                        mLeftCategoryRecyclerAdapter.notifyDataSetChanged();
                        mRightChildCategoryRecyclerAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    // A malformed response only closes the dialog; both lists keep their previous
                    // contents.
                    e.printStackTrace();
                    mLoadingRedDialog.dismiss();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure closes the dialog and shows Volley's message; the
                // selection is left unchanged.
                mLoadingRedDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

        });

        // Each attempt waits up to 20000 ms, and retries and backoff use Volley's defaults.
        int socketTimeout = 20000;
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getHttpQueues().add(mJsonObjectRequest);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }

    }
}
