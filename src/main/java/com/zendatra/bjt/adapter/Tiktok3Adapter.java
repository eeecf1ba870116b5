/*
 * Builds video pages for a ViewPager from TiktokBean items and reuses detached page views through
 * a pool. instantiateItem takes a pooled view or inflates one, registers the video URL with
 * PreloadManager, pads the title below the status bar and fills the goods list. destroyItem
 * detaches the view, removes that preload task and pools the view for the next page. Only the
 * padding and the goods list are bound in this class.
 */
package com.zendatra.bjt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.Goods;
import com.zendatra.bjt.entity.HomeItem;
import com.zendatra.bjt.entity.TiktokBean;
import com.zendatra.bjt.util.SystemUtil;
import com.zendatra.dkplayer.util.cache.PreloadManager;
import com.zendatra.dkplayer.widget.component.TikTokView;

import java.util.ArrayList;
import java.util.List;

public class Tiktok3Adapter extends PagerAdapter {

    private List<TiktokBean> mVideoBeans;
    /**
     * Views removed by destroyItem wait here and are reused by instantiateItem, oldest first.
     */
    private List<View> mViewPool = new ArrayList<>();

    public Tiktok3Adapter(List<TiktokBean> videoBeans) {
        mVideoBeans = videoBeans;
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
        if (mViewPool.size() > 0) {
            itemView = mViewPool.get(0);
            mViewPool.remove(0);
        }
        ViewHolder viewHolder = null;
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_tik_tok, container, false);
            viewHolder = new ViewHolder(itemView);
        } else {
            // A pooled view carries its holder in the tag set by the ViewHolder constructor.
            viewHolder = (ViewHolder) itemView.getTag();
        }
        TiktokBean mVideoBean = mVideoBeans.get(position);
        // The URL is registered with its page position; destroyItem removes the same URL.
        PreloadManager.getInstance(context).addPreloadTask(mVideoBean.videoPlayUrl, position);

        viewHolder.mPosition = position;

        container.addView(itemView);

        viewHolder.vTitleLayout.setPadding(0, SystemUtil.getStatusBarHeight(container.getContext()), 0, 0);


        // The copy keeps placeholders out of the bean's own list. An empty list gets two blank
        // Goods, so the strip always has a header plus at least two rows: no goods gives 3 rows,
        // and five goods give 6.
        List<Goods> goodsList = new ArrayList<>(mVideoBean.goodsList);
        if (goodsList.isEmpty()) {
            goodsList.add(new Goods());
            goodsList.add(new Goods());
        }

        List<HomeItem> homeItemList = new ArrayList();
        homeItemList.add(new HomeItem("相关商品", GoodsAdapter.TIP_ITEM));
        for (int i = 0; i < goodsList.size(); i++) {
            homeItemList.add(new HomeItem(goodsList.get(i), GoodsAdapter.GOODS_ITEM));
        }
        GoodsAdapter adapter = new GoodsAdapter(context, homeItemList);
        viewHolder.vGoodsRv.setAdapter(adapter);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The bean is looked up by position, so the list must not change between creating and
        // destroying a page.
        TiktokBean videoBean = mVideoBeans.get(position);
        PreloadManager.getInstance(container.getContext()).removePreloadTask(videoBean.videoPlayUrl);
        mViewPool.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is its own key, as returned by instantiateItem.
        return view == object;
    }

    public static class ViewHolder {

        public ImageView mThumb;
        public int mPosition; //列表位置
        public TikTokView mTikTokView;
        public FrameLayout mPlayerContainer;
        public RecyclerView vGoodsRv;
        public RelativeLayout vTitleLayout;
        public TextView vTitleText;

        ViewHolder(View view) {
            mTikTokView = view.findViewById(R.id.tiktok_View);
            // The thumbnail is looked up inside the TikTokView, not in the whole page.
            mThumb = mTikTokView.findViewById(R.id.iv_thumb);
            mPlayerContainer = view.findViewById(R.id.vContainer);
            vGoodsRv = view.findViewById(R.id.vGoodsRv);
            vTitleLayout = view.findViewById(R.id.vTitleLayout);
            vTitleText = view.findViewById(R.id.vTitle);
            // The holder is stored in the view's tag so a pooled view can be rebound without new
            // lookups.
            view.setTag(this);
        }
    }

    /**
     * Two-type adapter for the goods strip; convert binds nothing for either type, so rows show
     * their layouts as inflated and blank Goods placeholders need no data.
     */
    private class GoodsAdapter extends BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder> {

        private static final int TIP_ITEM = 1;
        private static final int GOODS_ITEM = 0;

        public GoodsAdapter(Context context, List<HomeItem> data) {
            super(data);
            mContext = context;
            addItemType(TIP_ITEM, R.layout.item_tiktok_tip);
            addItemType(GOODS_ITEM, R.layout.item_tiktok_goods);
        }


        @Override
        protected void convert(BaseViewHolder helper, HomeItem item) {
            switch (helper.getItemViewType()) {
                case TIP_ITEM:
                    break;
                case GOODS_ITEM:
                    break;
            }
        }
    }
}
