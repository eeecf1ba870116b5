/*
 * Builds full-screen video pages for a ViewPager, one per Video, and reuses detached page views
 * through a pool. instantiateItem takes a pooled view or inflates one, registers the video URL
 * with PreloadManager, and binds the cover, title, shop, goods list, and the like, follow and
 * comment controls. destroyItem detaches the view, removes the preload task and returns the view
 * to the pool. Like and follow taps send a GET request; on success they write the returned flags
 * into the Video and redraw the control only if its keyed tag still holds that Video.
 */
package com.zendatra.bjt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.Goods;
import com.zendatra.bjt.entity.HomeItem;
import com.zendatra.bjt.entity.Video;
import com.zendatra.bjt.ewactivity.EwGoodsDetailActivity;
import com.zendatra.bjt.learn.business.MerchantActivity;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.my.MyFun;
import com.zendatra.bjt.my.MyKtFun;
import com.zendatra.bjt.util.SystemUtil;
import com.zendatra.dkplayer.util.cache.PreloadManager;
import com.zendatra.dkplayer.widget.component.TikTokView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Tiktok2Adapter extends PagerAdapter {

    /**
     * Context used for the login flow, the comment dialog and drawable lookups; inflation, image
     * loads and activity starts use the container's context instead.
     */
    private Context mContext;
    private List<Video> mVideoBeans;
    /**
     * Views removed by destroyItem wait here and are handed out by instantiateItem, oldest first.
     */
    private List<View> mViewPool = new ArrayList<>();

    public Tiktok2Adapter(List<Video> videoBeans, Context context) {
        mVideoBeans = videoBeans;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return mVideoBeans == null ? 0 : mVideoBeans.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        View itemView = null;
        // A pooled view keeps the ViewHolder that its constructor stored in the tag, so only
        // freshly inflated views need a new holder.
        if (mViewPool.size() > 0) {
            itemView = mViewPool.get(0);
            mViewPool.remove(0);
        }
        ViewHolder viewHolder = null;
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_tik_tok, container, false);
            viewHolder = new ViewHolder(itemView);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }
        Video mVideoBean = mVideoBeans.get(position);
        // The URL is registered with its page position; destroyItem removes the same URL when the
        // page is discarded.
        PreloadManager.getInstance(context).addPreloadTask(mVideoBean.Url, position);
        Glide.with(context).load(mVideoBean.Photo).into(viewHolder.vVideoBg);
        viewHolder.mPosition = position;
        container.addView(itemView);
        // Top padding equal to the status bar height keeps the title row below the status bar.
        viewHolder.vTitleLayout.setPadding(0, SystemUtil.getStatusBarHeight(context), 0, 0);

        // The goods list shows only when there is at least one Goods: a header row, then one row
        // per Goods, so a Video with two goods gives three rows.
        if (mVideoBean.GoodsList.size() > 0) {
            List<HomeItem> homeItemList = new ArrayList();
            homeItemList.add(new HomeItem("相关商品", GoodsAdapter.TIP_ITEM));
            for (int i = 0; i < mVideoBean.GoodsList.size(); i++) {
                homeItemList.add(new HomeItem(mVideoBean.GoodsList.get(i), GoodsAdapter.GOODS_ITEM));
            }
            GoodsAdapter adapter = new GoodsAdapter(context, homeItemList);
            viewHolder.vGoodsRv.setAdapter(adapter);
            // i indexes homeItemList with the header at 0, and the type check ignores header taps;
            // with two goods, a tap at i = 2 opens the second one. ShopType 0 opens
            // MerchantActivity with ShopId and GoodsId, and any other ShopType opens
            // EwGoodsDetailActivity with GoodsId only.
            adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
                HomeItem homeItem = homeItemList.get(i);
                if (homeItem.Type == GoodsAdapter.GOODS_ITEM) {
                    Goods goods = (Goods) homeItem.ItemData;
                    if (mVideoBean.ShopObj.ShopType == 0) {
                        Intent intent = new Intent(context, MerchantActivity.class);
                        intent.putExtra("ShopId", mVideoBean.ShopId);
                        intent.putExtra("GoodsId", goods.GoodsId);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, EwGoodsDetailActivity.class);
                        intent.putExtra("GoodsId", goods.GoodsId);
                        context.startActivity(intent);
                    }
                }
            });
            viewHolder.vGoodsRv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vGoodsRv.setVisibility(View.GONE);
        }
        Glide.with(context).load(mVideoBean.ShopObj.Photo).apply(new RequestOptions().circleCrop().placeholder(R.mipmap.ic_launcher)).into(viewHolder.vShopPhoto);
        viewHolder.vTitleText.setText(mVideoBean.Name);
        viewHolder.vShopName.setText(mVideoBean.ShopObj.Name);
        viewHolder.vShopBtn.setOnClickListener(null);
        // The shop button acts only for ShopType 0; for any other shop type the tap does nothing.
        viewHolder.vShopBtn.setOnClickListener(v -> {
            if (mVideoBean.ShopObj.ShopType == 0) {
                Intent intent = new Intent(context, MerchantActivity.class);
                intent.putExtra("ShopId", mVideoBean.ShopId);
                context.startActivity(intent);
            }
        });
        // viewHolder is reassigned above, so the lambdas below need this effectively final copy.
        ViewHolder finalViewHolder = viewHolder;
        // A tap on the video area sends the request only while isDz is 0, whereas the like button
        // below sends it whatever the flag.
        viewHolder.mTikTokView.setOnClickListener(() -> {
            if (mVideoBean.isDz == 0) {
                editVideoDz(mVideoBean, finalViewHolder.vLikeLayout);
            }
        });
        viewHolder.vGzBtn.setOnClickListener(v -> {
            editShopCollect(mVideoBean, finalViewHolder.vGzBtn);
        });
        viewHolder.vLikeLayout.setOnClickListener(v -> {
            editVideoDz(mVideoBean, finalViewHolder.vLikeLayout);
        });
        // Keyed tags record which Video these controls now show; the request callbacks compare
        // against them because a pooled view may be rebound to another Video before the response
        // arrives.
        viewHolder.vLikeLayout.setTag(R.id.vLikeLayout, mVideoBean);
        viewHolder.vGzBtn.setTag(R.id.vGzBtn, mVideoBean);
        // Controls are drawn from the flags stored in the Video, which the callbacks keep current,
        // so a rebound page shows the latest state.
        updDz(mVideoBean.isDz, mVideoBean.DzCount, viewHolder.vLikeLayout);
        updGz(mVideoBean.isGz, viewHolder.vGzBtn);
        viewHolder.vCommentLayout.setOnClickListener(view -> {
            MyKtFun myKtFun = new MyKtFun();
            myKtFun.showVideoCommentDialog(mContext, mVideoBean.VideoId);
        });
        // A count of 0 shows the fixed label instead of a number.
        if (mVideoBean.PlCount == 0) {
            viewHolder.vCommentCount.setText("评论");
        } else {
            viewHolder.vCommentCount.setText("" + mVideoBean.PlCount);
        }
        return itemView;
    }

    /**
     * Looks up the count and image inside the layout it is given, so it redraws whichever page's
     * layout is passed. A count of 0 shows the label instead of "0"; isDz 0 picks the normal image
     * and any other value the selected one.
     */
    private void updDz(int isDz, int DzCount, LinearLayout vLikeLayout) {
        TextView vLikeCount = (TextView) vLikeLayout.findViewById(R.id.vLikeCount);
        if (DzCount == 0) {
            vLikeCount.setText("点赞");
        } else {
            vLikeCount.setText("" + DzCount);
        }
        ImageView vLikeImage = (ImageView) vLikeLayout.findViewById(R.id.vLikeImage);
        if (isDz == 0) {
            vLikeImage.setImageResource(R.mipmap.ksad_photo_like_button_2_normal);
        } else {
            vLikeImage.setImageResource(R.mipmap.ksad_photo_like_button_2_selected);
        }
    }

    /**
     * isGz 0 gives the first background, its label and a left icon with a 2 px gap. Any other
     * value gives the second background and label and clears the icon and gap, because a reused
     * view may still carry them.
     */
    private void updGz(int isGz, TextView vGzBtn) {
        if (isGz == 0) {
            vGzBtn.setBackgroundResource(R.drawable.button_bg_13);
            vGzBtn.setText("关注");
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.mist_life_delicious_follow_focus_icon);
            vGzBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            vGzBtn.setCompoundDrawablePadding(2);
        } else {
            vGzBtn.setBackgroundResource(R.drawable.button_bg_24);
            vGzBtn.setText("已关注");
            vGzBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            vGzBtn.setCompoundDrawablePadding(0);
        }
    }

    private void editVideoDz(Video mVideoBean, LinearLayout vLikeLayout) {
        // With no logged-in user (id 0), the login flow opens and no request is sent.
        if (MyApplication.mUserId == 0) {
            MyFun.getLogin(mContext);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "Video");
        map.put("a", "editVideoDz");
        map.put("UserId", MyApplication.mUserId + "");
        map.put("VideoId", mVideoBean.VideoId + "");
        // The GET query carries the controller, the action, the user id and the video id from the
        // map.
        String url = MyComonFunction.getUrl("https://backend.example//take/index.php", map);
        Log.i("hjk_log", url);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    // A failed request leaves the Video and its views unchanged.
                    @Override
                    public void onError(Call call, Exception e, int i) {

                    }

                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // "error" is read as a string and parsed to an int; any nonzero value
                            // ends here with nothing changed. A response missing a key throws
                            // JSONException, which is printed and leaves the state as it was.
                            int error = Integer.parseInt(jsonObject.getString("error"));
                            String errorname = jsonObject.getString("errorname");
                            if (error != 0) {
                                return;
                            }
                            // The server's DzCount and isDz are taken as the new state rather than
                            // toggled locally.
                            int DzCount = jsonObject.getInt("DzCount");
                            int isDz = jsonObject.getInt("isDz");
                            // isDz and the returned count are written back to the bean. The
                            // views are redrawn only while the page still shows this bean.
                            mVideoBean.isDz = isDz;
                            mVideoBean.DzCount = DzCount;
                            if (vLikeLayout.getTag(R.id.vLikeLayout) == mVideoBean) {
                                updDz(isDz, DzCount, vLikeLayout);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void editShopCollect(Video mVideoBean, TextView vGzBtn) {
        // Same login guard as editVideoDz.
        if (MyApplication.mUserId == 0) {
            MyFun.getLogin(mContext);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "Video");
        map.put("a", "editShopCollect");
        map.put("UserId", MyApplication.mUserId + "");
        map.put("ShopId", mVideoBean.ShopId + "");
        // Same request form, with action editShopCollect and the shop id in place of the video id.
        String url = MyComonFunction.getUrl("https://backend.example//take/index.php", map);
        Log.i("hjk_log", url);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    // A failed request leaves the flag and the button unchanged.
                    @Override
                    public void onError(Call call, Exception e, int i) {

                    }

                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int error = Integer.parseInt(jsonObject.getString("error"));
                            String errorname = jsonObject.getString("errorname");
                            if (error != 0) {
                                return;
                            }
                            // The returned isGz replaces the stored flag; the button is redrawn
                            // only if its tag still holds this Video.
                            int isGz = jsonObject.getInt("isGz");
                            mVideoBean.isGz = isGz;
                            if (vGzBtn.getTag(R.id.vGzBtn) == mVideoBean) {
                                updGz(isGz, vGzBtn);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The Video is looked up by position, so the list must not change between creating a page
        // and destroying it.
        Video videoBean = mVideoBeans.get(position);
        PreloadManager.getInstance(container.getContext()).removePreloadTask(videoBean.Url);
        // Pooling the view lets the next instantiateItem rebind it instead of inflating a new one.
        mViewPool.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    /**
     * Holds a page's child views, looked up once for each inflated view.
     */
    public static class ViewHolder {

        public ImageView mThumb;
        public int mPosition; //列表位置
        public TikTokView mTikTokView;
        public FrameLayout mPlayerContainer;
        public RecyclerView vGoodsRv;
        public RelativeLayout vTitleLayout;
        public TextView vTitleText;
        public ImageView vShopPhoto;
        public TextView vShopName;
        public ImageView vVideoBg;
        public LinearLayout vShopBtn;
        public LinearLayout vLikeLayout;
        public LinearLayout vCommentLayout;
        public LinearLayout vShareLayout;
        public ImageView vLikeImage;
        public ImageView vCommentImage;
        public ImageView vShareImage;
        public TextView vLikeCount;
        public TextView vCommentCount;
        public TextView vGzBtn;


        ViewHolder(View view) {
            mTikTokView = view.findViewById(R.id.tiktok_View);
            // The thumbnail is looked up inside the TikTokView, not in the whole page.
            mThumb = mTikTokView.findViewById(R.id.iv_thumb);
            mPlayerContainer = view.findViewById(R.id.vContainer);
            vGoodsRv = view.findViewById(R.id.vGoodsRv);
            vTitleLayout = view.findViewById(R.id.vTitleLayout);
            vTitleText = view.findViewById(R.id.vTitle);
            vShopPhoto = view.findViewById(R.id.vShopPhoto);
            vShopName = view.findViewById(R.id.vShopName);
            vVideoBg = view.findViewById(R.id.vVideoBg);
            vShopBtn = view.findViewById(R.id.vShopBtn);
            vLikeLayout = view.findViewById(R.id.vLikeLayout);
            vCommentLayout = view.findViewById(R.id.vCommentLayout);
            vShareLayout = view.findViewById(R.id.vShareLayout);
            vLikeImage = view.findViewById(R.id.vLikeImage);
            vCommentImage = view.findViewById(R.id.vCommentImage);
            vShareImage = view.findViewById(R.id.vShareImage);
            vGzBtn = view.findViewById(R.id.vGzBtn);
            vLikeCount = view.findViewById(R.id.vLikeCount);
            vCommentCount = view.findViewById(R.id.vCommentCount);
            // Storing the holder as the view's tag lets instantiateItem recover it from a pooled
            // view.
            view.setTag(this);
        }
    }

    /**
     * Two-type adapter for the goods strip: TIP_ITEM rows use the header layout and GOODS_ITEM
     * rows the goods layout, chosen by each HomeItem's type.
     */
    private class GoodsAdapter extends BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder> {

        private static final int TIP_ITEM = 1;
        private static final int GOODS_ITEM = 0;

        public GoodsAdapter(Context context, List<HomeItem> data) {
            super(data);
            // The mContext set here is the one convert hands to Glide.
            mContext = context;
            addItemType(TIP_ITEM, R.layout.item_tiktok_tip);
            addItemType(GOODS_ITEM, R.layout.item_tiktok_goods);
        }


        @Override
        protected void convert(BaseViewHolder helper, HomeItem item) {
            // Header rows bind nothing; goods rows load MainImage and show the name and the price
            // after a currency sign.
            switch (helper.getItemViewType()) {
                case TIP_ITEM:
                    break;
                case GOODS_ITEM:
                    ImageView ivPhoto = helper.getView(R.id.vPhoto);
                    Goods g = (Goods) item.ItemData;
                    Glide.with(mContext).load(g.MainImage).into(ivPhoto);
                    helper.setText(R.id.vName, g.Name)
                            .setText(R.id.vPrice, "￥" + g.Price);
                    break;
            }
        }
    }
}
