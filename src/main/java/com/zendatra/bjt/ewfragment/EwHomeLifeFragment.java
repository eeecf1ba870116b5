/*
 * Shows a paged list of goods for one home-life section and category, fetched with Volley, and
 * lets each item be added to the cart with a fly-to-cart animation. initView builds the adapter,
 * initData reads the section and category ids and fetches page 0, and the load-more listener
 * advances mPageNo and fetches the next page. getHomeLifeGoodList either replaces the list for
 * page 0 or appends to it, and it steps the page back on a server or network failure. The cart
 * target views come from setCartView and are passed to the adapter only once, during initView.
 */
package com.zendatra.bjt.ewfragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.Goods;
import com.zendatra.bjt.my.AnimUtil;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.my.MyFragment;
import com.zendatra.bjt.my.MyFun;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EwHomeLifeFragment extends MyFragment implements View.OnClickListener {
    private LoadingRedDialog mLoadingRedDialog;
    private RelativeLayout vParentView;
    private RecyclerView mRecyclerView;
    private ImageView vCartImage;
    private List<Goods> mGoodsList = new ArrayList<>();
    private GoodsAdapter mRecyclerAdapter;
    private RelativeLayout mLoadLayout;
    private RelativeLayout vNoDataLayout;
    /**
     * Section and category ids sent with every request; both stay 0 when the arguments leave them
     * out.
     */
    private int mHomeLifeId = 0;
    private int mEwCategoryId = 0;
    private int mPageNo = 0;
    private int mPageCount = 10;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLoadingRedDialog = new LoadingRedDialog(getActivity());
        View view = inflater.inflate( R.layout.fragment_ew_home_life,container,false);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        // The adapter shares mGoodsList, so the clear and add calls made by the request change the
        // rows directly.
        mRecyclerAdapter = new GoodsAdapter(R.layout.item_ew_goods_v,mGoodsList);
        mRecyclerAdapter.setEnableLoadMore(true);
        // Copies the current cart views into the adapter. They are null here unless setCartView
        // was called before initView, and later setCartView calls do not reach the adapter.
        mRecyclerAdapter.setCartView(vParentView, vCartImage);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mLoadLayout = view.findViewById(R.id.loadLayout);
        vNoDataLayout = view.findViewById(R.id.vNoDataLayout);
        initEvent();
        return view;
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        // The bundle is used without a null check, so arguments must be set on the fragment before
        // initData runs.
        mHomeLifeId = bundle.getInt( "HomeLifeId", 0);
        mEwCategoryId = bundle.getInt( "EwCategoryId", 0);
        // The load layout stays visible until the first response or error hides it.
        MyFun.showLoadLayout( mLoadLayout );
        getHomeLifeGoodList();
    }

    public void setCartView( RelativeLayout parentView, ImageView vCardImage ) {
        vParentView = parentView;
        vCartImage = vCardImage;
    }

    private void initEvent() {
        mRecyclerAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Each trigger advances the page before fetching; a failed fetch steps it back.
                mPageNo++;
                getHomeLifeGoodList();
            }
        },mRecyclerView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * Builds the request URL from the parameter map and sends it as a POST with a null body.
     */
    private void getHomeLifeGoodList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put( "c", "ewangBk");
        params.put( "a", "getHomeLifeGoodList" );
        params.put( "EwCategoryId", ""+mEwCategoryId );
        params.put( "HomeLifeId", ""+mHomeLifeId );
        params.put( "PageNo", ""+mPageNo);
        params.put( "PageCount", ""+mPageCount );
        String httpurl = MyComonFunction.getUrl( params )  ;
        Log.i("HJK-LOG", httpurl);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, httpurl, null,  new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The load layout is hidden on every response, whether it succeeded or not.
                    MyFun.hideLoadLayout( mLoadLayout );
                    int error = Integer.parseInt(response.getString( "error" ));
                    String errorname = response.getString("errorname");
                    if( 0 != error ) {
                        Toast.makeText(getActivity(), error + errorname, Toast.LENGTH_SHORT).show();
                        // A server error rolls back a load-more page. For example, a failed page 3
                        // resets mPageNo to 2, so the next trigger asks for page 3 again.
                        if( mPageNo > 0 ) {
                            mPageNo--;
                            mRecyclerAdapter.loadMoreFail();
                        }
                        return;
                    }
                    List<Goods> goodsList = GsonUtils.fromJson( response.getString( "GoodsList" ), new TypeToken<List<Goods>>(){}.getType() );
                    // With mPageCount 10, fewer than 10 goods means there are no more pages, and
                    // load-more stops.
                    if( goodsList.size() < mPageCount ) {
                        mRecyclerAdapter.loadMoreEnd();
                    } else {
                        mRecyclerAdapter.loadMoreComplete();
                    }

                    // The no-data view is hidden first and shown again only when page 0 comes back
                    // empty.
                    vNoDataLayout.setVisibility(View.GONE);
                    if( 0 == mPageNo ) {
                        mGoodsList.clear();
                        mRecyclerAdapter.notifyDataSetChanged();
                        if( goodsList.isEmpty() ) {
                            vNoDataLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    for ( int i = 0; i < goodsList.size(); ++i ) {
                        mGoodsList.add(goodsList.get(i));
                        // Each added item is announced at its own index, the last position right
                        // after the add.
                        mRecyclerAdapter.notifyItemInserted( mGoodsList.size() - 1 );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingRedDialog.dismiss();
                MyFun.hideLoadLayout( mLoadLayout );
                if( mPageNo > 0 ) {
                    mPageNo--;
                    mRecyclerAdapter.loadMoreFail();
                }
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        //设置超时时间
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        // The request runs once it is added to the shared app queue. Under the policy set just
        // above, each attempt times out after 20,000 ms and one retry is made.
        MyApplication.getHttpQueues().add(jsonRequest);
    }
    /**
     * Binds a goods card and wires its add button to the cart call, then runs the fly-to-cart
     * animation from that button toward the cart view.
     */
    private class GoodsAdapter extends BaseQuickAdapter<Goods, BaseViewHolder> {
        private ViewGroup vParentView;
        private View vCardImage;

        public GoodsAdapter(int layoutResId, List<Goods> data) {
            super(layoutResId, data);
        }

        public void setCartView( ViewGroup parentView,  View imageView ) {
            vCardImage = imageView;
            vParentView = parentView;
        }

        @Override
        protected void convert(BaseViewHolder helper, Goods item) {
            helper.setText(R.id.vGoodsTitle, item.Name)
                    .setText( R.id.vGoodsPrice, "￥" + item.Price);

            TextView vMarketPrice = helper.getView(R.id.vMarketPrice);
            vMarketPrice.setText("￥"+item.MarketPrice);
            // Strike-through is added to the paint's existing flags, which marks
            // the market price as crossed out.
            vMarketPrice.getPaint().setFlags(vMarketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            ImageView vMainImage = helper.getView(R.id.vMainImage);
            // img_blank is shown until the main image loads.
            Glide.with(mContext).load(item.MainImage).apply(new RequestOptions().placeholder(R.mipmap.img_blank)).into( vMainImage );
            ImageView vAddBtn = helper.getView(R.id.vAddBtn);
            vAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The animation runs inside the callback passed to insGoodsCart, not directly
                    // when the button is tapped.
                    MyFun.insGoodsCart( mContext, item.GoodsId, 0, "", new MyFun.OnGoodsCartCallback() {
                        @Override
                        public void callback() {
                            AnimUtil.addToCart( mContext, vParentView, vCardImage,  vAddBtn );
                        }
                    });
                }
            });
        }
    }
}
