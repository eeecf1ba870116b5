/*
 * Shows the shop's cart as a full-screen dialog whose panel slides up from the bottom. It lists
 * one row per cart line from the Cart passed in the arguments, plus a packaging-fee row when that
 * fee is nonzero. init builds everything in a fixed order: bus registration, arguments, views,
 * screen height, click handlers, settle area, rows, then the slide-in. Cart-change bus events
 * rebuild the rows and settle area from the same Cart and close the dialog once the cart count
 * reaches zero.
 */
package com.zendatra.bjt.learn.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.Cart;
import com.zendatra.bjt.entity.GoodsCart;
import com.zendatra.bjt.entity.HomeItem;
import com.zendatra.bjt.learn.Bus;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.my.MyFun;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.ui.BaseBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click listener, so the shadow, the cart icon and the clear button all route
 * through onClick.
 */
public class ShoppingCartDialog extends BaseBottomSheetDialog implements View.OnClickListener {

    private static final long TIME = 500;                  //执行动画时间
    /**
     * initData replaces this list before initView hands it to the adapter; initGoodsCart then
     * clears and refills that same instance, so the adapter sees every refill.
     */
    private List<HomeItem> mList = new ArrayList<>();
    private Cart                mCartObj;                       //购物车对象
    private RecyclerView        mRvCartGoods;
    private LinearLayout        mClearBtn;
    private CoordinatorLayout   vLayout;
    private ImageView           mCartBtn;
    private View                mViewShadow;
    private GoodsCartAdapter    mGoodsCartAdapter;
    /**
     * Full screen height in pixels, set by initScreen and used as the off-screen translationY at
     * which the slide-in starts and the slide-out ends.
     */
    private int                 mHeightPixels;
    /**
     * Shown while a clear request is running and hidden again in that request's callback.
     */
    public  LoadingRedDialog    mLoadingRedDialog;
    /**
     * Root view kept from init so bus events can pass it again to MyFun.initSettle.
     */
    private View                mParentView;

    private CartGoodsDialogListener mCartGoodsDialogListener;

    public interface CartGoodsDialogListener {
        void add(int pos);

        void reduce(int pos);

        void clear();
    }

    @Override
    public int setGravity() {
        // Anchors the dialog window to the bottom of the screen.
        return Gravity.BOTTOM;
    }

    @Override
    public float setAlpha() {
        return 0.3f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_shopping_cart;
    }

    @Override
    protected void init(View view) {
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initData must run before initView because the adapter is built over the list initData
        // creates. initScreen must run before openAnim, which starts from mHeightPixels.
        initData();
        initView(view);
        initScreen();
        initEvent();
        MyFun.initSettle(this, getActivity(), view, mCartObj);
        // Runs after initView so that the adapter already exists when notifyDataSetChanged is
        // called.
        initGoodsCart();
        openAnim();
    }

    private void initView(View view) {
        mParentView = view;
        mLoadingRedDialog = new LoadingRedDialog(getActivity());
        vLayout = (CoordinatorLayout) view.findViewById(R.id.vLayout);
        mViewShadow = view.findViewById(R.id.view_shadow);
        mClearBtn = (LinearLayout) view.findViewById(R.id.vClearBtn);
        mRvCartGoods = view.findViewById(R.id.rv_cart_goods);
        mGoodsCartAdapter = new GoodsCartAdapter(getActivity(), mList);
        mRvCartGoods.setAdapter(mGoodsCartAdapter);
        mCartBtn = (ImageView) view.findViewById(R.id.vShopCartBtn);
    }

    private void initData() {
        Bundle                  bundle = getArguments();
        if (bundle != null) {
            // Reads the Cart stored under "CartObj"; without arguments, mCartObj stays unset.
            mCartObj = (Cart) bundle.getSerializable("CartObj");
        }
        mList = new ArrayList<>();
    }

    private void initEvent() {
        mViewShadow.setOnClickListener(this);
        mCartBtn.setOnClickListener(this);
        mClearBtn.setOnClickListener(this);
    }

    private void initScreen() {
        // Takes the display's full pixel height from the default display's metrics.
        WindowManager windowManager = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        mHeightPixels = outMetrics.heightPixels;
    }

    private void initGoodsCart() {
        // Clearing first keeps repeated calls from bus events from duplicating rows.
        mList.clear();
        for(int i=0;i<mCartObj.GoodsCartList.size();i++) {
            // Each cart line becomes a cart row holding its GoodsCart. For example, two lines with
            // LunchPriceSum 1.5 give three rows, the last one a packaging-fee row.
            mList.add(new HomeItem(mCartObj.GoodsCartList.get(i), GoodsCartAdapter.GOODS_CART_ITEM));
        }
        // Exact comparison with zero: the fee row is added only for a nonzero sum.
        if (mCartObj.LunchPriceSum != 0.00) {
            mList.add(new HomeItem(mCartObj.LunchPriceSum, GoodsCartAdapter.GOODS_LUNCH_ITEM));
        }
        mGoodsCartAdapter.notifyDataSetChanged();
    }

    /**
     * Both row types use item_cart_goods; the packaging-fee row hides the parts it does not use.
     */
    private class GoodsCartAdapter extends BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder> {
        private static final int GOODS_CART_ITEM    = 0;
        private static final int GOODS_LUNCH_ITEM   = 1;

        public GoodsCartAdapter(Context context, List<HomeItem> data) {
            super(data);
            // Sets the adapter's inherited context so that Glide and the MyFun calls in convert
            // receive the activity.
            mContext = context;
            addItemType(GOODS_CART_ITEM, R.layout.item_cart_goods);
            addItemType(GOODS_LUNCH_ITEM, R.layout.item_cart_goods);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeItem item) {
            // The view type is the one attached to each HomeItem in initGoodsCart.
            switch (helper.getItemViewType()) {
                case GOODS_CART_ITEM:
                    GoodsCart iGoodsCartObj = (GoodsCart) item.ItemData;
                    helper.setText(R.id.vGoodsNameText, iGoodsCartObj.GoodsName)
                            .setText(R.id.vGoodsPriceText, "￥" + iGoodsCartObj.SumPrice)
                            .setText(R.id.vCountText, iGoodsCartObj.BuyCount + "");

                    ImageView vGoodsImage = helper.getView(R.id.vGoodsImage);
                    Glide.with(mContext).load(iGoodsCartObj.MainImage).into(vGoodsImage);

                    TextView    vAttrNameText = helper.getView(R.id.vAttrNameText);
                    // Hidden when both names are empty. Otherwise the format name and attribute
                    // names are joined with "+": "Large" and "Iced" give "Large+Iced", while a
                    // single non-empty name shows alone.
                    if(iGoodsCartObj.GoodsAttrNames.equals("") && iGoodsCartObj.GoodsFormatName.equals("")){
                        vAttrNameText.setVisibility(View.GONE);
                    }else{
                        String  text = "";
                        text = text + iGoodsCartObj.GoodsFormatName;
                        vAttrNameText.setVisibility(View.VISIBLE);
                        if(!iGoodsCartObj.GoodsAttrNames.equals("")) {
                            if (!text.equals("")) {
                                text = text + "+" + iGoodsCartObj.GoodsAttrNames;
                            } else {
                                text = text + iGoodsCartObj.GoodsAttrNames;
                            }
                        }
                        vAttrNameText.setText(text);
                    }

                    ImageView vAddBtn = helper.getView(R.id.vAddBtn);
                    vAddBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sends the goods id, format id and attribute names to MyFun with an
                            // empty callback. Within this code, rows change only when
                            // onEventMainThread rebuilds them.
                            MyFun.insGoodsCart(mContext, iGoodsCartObj.GoodsId, iGoodsCartObj.GoodsFormatId, iGoodsCartObj.GoodsAttrNames, new MyFun.OnGoodsCartCallback() {
                                @Override
                                public void callback() {

                                }
                            });
                        }
                    });

                    ImageView vReduceBtn = helper.getView(R.id.vReduceBtn);
                    vReduceBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same arguments as the add button, but asks MyFun to lower the count;
                            // its callback is empty too.
                            MyFun.reduceGoodsCart(mContext, iGoodsCartObj.GoodsId, iGoodsCartObj.GoodsFormatId, iGoodsCartObj.GoodsAttrNames, new MyFun.OnGoodsCartCallback() {
                                @Override
                                public void callback() {

                                }
                            });
                        }
                    });

                    TextView vCrossText = helper.getView(R.id.vCrossText);
                    // Original total is OriginPrice times BuyCount, so 12.0 × 3 shows "￥36.0".
                    vCrossText.setText("￥" + (iGoodsCartObj.OriginPrice * iGoodsCartObj.BuyCount));
                    // OR-ing keeps the paint's existing flags while adding the strike-through.
                    vCrossText.getPaint().setFlags(vCrossText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // The struck-through price appears only when the original sum differs from the
                    // charged sum.
                    if(iGoodsCartObj.OriginPriceSum == iGoodsCartObj.SumPrice){
                        vCrossText.setVisibility(View.GONE);
                    }else{
                        vCrossText.setVisibility(View.VISIBLE);
                    }

                    break;
                case GOODS_LUNCH_ITEM:
                    // For this row type, ItemData holds the boxed LunchPriceSum, which is unboxed
                    // by the cast.
                    double doubleVal = (double) item.ItemData;
                    // Labels the row as the packaging fee and hides the count controls, the
                    // attribute line and the struck price.
                    helper.setText(R.id.vGoodsNameText, "包装费")
                            .setText(R.id.vGoodsPriceText, "￥" + doubleVal);
                    ((TextView)helper.getView(R.id.vAttrNameText)).setVisibility(View.GONE);
                    ((RelativeLayout)helper.getView(R.id.vCountLayout)).setVisibility(View.GONE);
                    ((TextView)helper.getView(R.id.vCrossText)).setVisibility(View.GONE);
            }
        }
    }

    public void openAnim() {
        // Moves the panel from one screen height below its place up to rest, over TIME
        // milliseconds.
        ObjectAnimator   enter = ObjectAnimator.ofFloat(vLayout, "translationY", mHeightPixels, 0);
        enter.setDuration(TIME);
        enter.start();
    }

    public void closeAnim() {
        // Reverse of openAnim: slides the panel down by one screen height.
        ObjectAnimator   exit = ObjectAnimator.ofFloat(vLayout, "translationY", 0, mHeightPixels);
        exit.setDuration(TIME);
        exit.start();
        // Added after start, yet it still fires, because the animation runs over later frames; the
        // dialog is dismissed only once the slide-out ends.
        exit.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the window to full width and height each time the dialog resumes.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * With no thread mode given, EventBus delivers this on the posting thread, whatever the method
     * name says.
     */
    @Subscribe
    public void onEventMainThread(BusEvent event) {
        // FOOT_CONTENT_UPD signals a cart change. The rows and the settle bar are rebuilt from mCartObj.
        if(event.getAct() == Bus.FOOT_CONTENT_UPD){
            initGoodsCart();
            MyFun.initSettle(this, getActivity(), mParentView, mCartObj);
            //购物车内无商品，隐藏框
            if(mCartObj.GoodsCartCount == 0){
                // Closes at once, without the slide-out animation.
                dismiss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The cart icon and the shadow share the animated close path.
            case R.id.vShopCartBtn:
            case R.id.view_shadow:
                closeAnim();
                break;
            case R.id.vClearBtn:
                //清空购物车
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("确认清空购物车？");
                // On confirm, closes the alert and shows the loading dialog, then asks MyFun to
                // clear the cart of the shop in mCartObj.
                builder.setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    mLoadingRedDialog.show();

                    MyFun.clearGoodsCart(getActivity(), mCartObj.ShopObj.ShopId, new MyFun.OnGoodsCartCallback() {
                        @Override
                        public void callback() {
                            // Hides the loading dialog and closes this dialog directly, skipping
                            // the slide-out.
                            mLoadingRedDialog.dismiss();
                            dismiss();
                        }
                    });
                });
                builder.setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.create().show();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregisters right after closing; the isRegistered check in onDestroyView keeps that
        // later path from unregistering again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // dismiss may already have unregistered this instance, hence the check.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }
}
