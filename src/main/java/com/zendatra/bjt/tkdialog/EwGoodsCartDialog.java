/*
 * Bottom-sheet dialog fragment that lists the shop cart passed in its arguments and lets the user
 * add, reduce or clear items. init reads the Cart, builds a list of HomeItem rows (one per
 * GoodsCart entry plus an optional packaging-fee row), and binds them through a two-type adapter.
 * The cart panel slides up on open and slides down before dismissing. While open, the fragment
 * listens on EventBus: event act 21 refetches the cart, copies it into mCartObj, rebuilds the rows
 * and the settle area, and closes the dialog when the cart is empty.
 */
package com.zendatra.bjt.tkdialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.Cart;
import com.zendatra.bjt.entity.GoodsCart;
import com.zendatra.bjt.entity.HomeItem;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.my.AnimUtil;
import com.zendatra.bjt.my.MyFun;
import com.zendatra.bjt.my.MyKtFun;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.ui.BaseBottomSheetDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EwGoodsCartDialog extends BaseBottomSheetDialog implements View.OnClickListener {

    /**
     * Shown while the whole cart is being cleared.
     */
    public LoadingRedDialog mLoadingRedDialog;

    private RecyclerView mRvCartGoods;

    private ImageView mCartBtn;
    private LinearLayout vLayout;

    private View mViewShadow;
    private ImageView vCloseBtn;

    private Cart mCartObj;
    /**
     * The adapter holds this exact list instance, so initGoodsCart clears and refills it in place
     * rather than assigning a new list.
     */
    private List<HomeItem> mList = new ArrayList<>();
    private GoodsCartAdapter mGoodsCartAdapter;

    /**
     * Full screen height in pixels, used as the off-screen start and end of the slide animations.
     */
    private int mHeightPixels;
    /**
     * Slide animation duration in milliseconds.
     */
    private static final long TIME = 500;

    /**
     * Root view kept so the event handler can rerun initSettle on it.
     */
    private View mParentView;

    /**
     * @return dialog高度
     */
    @Override
    protected int getDialogHeight(Context mContext) {
        // Example: a 2000 px tall screen gives a 1400 px dialog.
        return (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.7);
    }

    @Override
    protected void init(View view) {

        // Registration here is undone in the overridden dismiss or, for any other close path,
        // when the view is destroyed.
        EventBus.getDefault().register(this);

        // The order matters: initData replaces mList before initView hands it to the adapter,
        // initScreen sets mHeightPixels before openAnim uses it, and initGoodsCart needs both the
        // adapter and mCartObj.
        initData();
        initView(view);
        initScreen();
        initEvent();
        MyFun.initSettle(this, getActivity(), view, mCartObj);
        initGoodsCart();

        openAnim();
    }

    private void initView(View view) {
        mParentView = view;

        mLoadingRedDialog = new LoadingRedDialog(getActivity());

        mViewShadow = view.findViewById(R.id.view_shadow);
        mRvCartGoods = view.findViewById(R.id.rv_cart_goods);
        mGoodsCartAdapter = new GoodsCartAdapter(getActivity(), mList);
        mRvCartGoods.setAdapter(mGoodsCartAdapter);

        mCartBtn = view.findViewById(R.id.vShopCartBtn);
        vLayout = view.findViewById(R.id.ll_shopping_cart);
        vCloseBtn = view.findViewById(R.id.vCloseBtn);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // CartObj is read only when arguments exist; otherwise mCartObj is not set here.
        if (getArguments() != null) {
            mCartObj = (Cart) getArguments().getSerializable("CartObj");
        }

        mList = new ArrayList<>();
    }

    /**
     * 事件
     */
    private void initEvent() {
        mViewShadow.setOnClickListener(this);
        mCartBtn.setOnClickListener(this);
        vCloseBtn.setOnClickListener(this);
    }

    /**
     * 获取屏幕的高度
     */
    private void initScreen() {
        // Uses mActivity from the base dialog class to reach the window manager.
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mHeightPixels = dm.heightPixels;
    }

    private void initGoodsCart() {
        mList.clear();
        // Adds one cart row per GoodsCartList entry, in list order.
        for (int i = 0; i < mCartObj.GoodsCartList.size(); i++) {
            mList.add(new HomeItem(mCartObj.GoodsCartList.get(i), GoodsCartAdapter.GOODS_CART_ITEM));
        }

        // The packaging-fee row is appended last and only when the sum is nonzero; convert casts
        // its data to Double.
        if (mCartObj.LunchPriceSum != 0)
            mList.add(new HomeItem(mCartObj.LunchPriceSum, GoodsCartAdapter.GOODS_LUNCH_ITEM));

        mGoodsCartAdapter.notifyDataSetChanged();
    }

    /**
     * 弹出动画
     */
    public void openAnim() {
        // Starts the panel one full screen height below its place and moves it to 0 over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(vLayout, "translationY",
                mHeightPixels, 0);
        animator.setDuration(TIME);
        animator.start();
    }

    /**
     * 关闭动画
     */
    public void closeAnim() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(vLayout, "translationY",
                0, mHeightPixels);
        animator.setDuration(TIME);
        animator.start();
        // The listener dismisses the dialog only after the panel has fully slid off screen; adding
        // it right after start still works because the animation ends on a later frame.
        animator.addListener(new AnimatorListenerAdapter() {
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
        // Sets full width and content height on every resume.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * No thread mode is given, so EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    public void onEventMainThread(BusEvent event) {
        switch (event.getAct()) {
            case 21:
                // Only act 21 is handled; it refetches the cart, and any other act is ignored.
                new MyKtFun().getEwShopCart(getActivity(), new MyKtFun.OnCallback() {
                    @Override
                    public void callback(Object object) {
                        // Fills the existing mCartObj from the fetched cart instead of replacing
                        // the reference, so the rows and the settle area are rebuilt from the same
                        // object.
                        mCartObj.deepClone((Cart) object);
                        initGoodsCart();
                        MyFun.initSettle(EwGoodsCartDialog.this, getActivity(), mParentView, mCartObj);

                        // Closes the dialog once the last item has left the cart.
                        if (mCartObj.GoodsCartCount == 0) {
                            dismiss();
                        }
                    }

                    @Override
                    public void callback() {

                    }
                });
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Tapping the shadow, the close button or the cart button all run the slide-out
            // animation, which then dismisses the dialog.
            case R.id.view_shadow:
            case R.id.vCloseBtn:
            case R.id.vShopCartBtn:
                closeAnim();
                break;
            // The positive slot holds the cancel label and the negative slot the confirm action;
            // confirming shows the loading dialog, clears the cart for the shop, then closes both.
            case R.id.vClearBtn:
                AlertDialog.Builder oDialog = new AlertDialog.Builder(getActivity());
                oDialog.setTitle("提示");
                oDialog.setMessage("确认清空购物车？");
                oDialog.setPositiveButton("取消", (dialog, which) -> dialog.dismiss());
                oDialog.setNegativeButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    mLoadingRedDialog.show();
                    MyFun.clearGoodsCart(getActivity(), mCartObj.ShopObj.ShopId, new MyFun.OnGoodsCartCallback() {
                        @Override
                        public void callback() {
                            mLoadingRedDialog.dismiss();
                            dismiss();
                        }
                    });
                });
                oDialog.create().show();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ew_shop_cart;
    }

    public interface CartGoodsDialogListener {
        void add(int position);

        void reduce(int position);

        void clear();
    }

    /**
     * 设置dim
     */
    @Override
    public float setAlpha() {
        // Dim amount behind the dialog.
        return 0.3f;
    }

    /**
     * dialog位置 底部
     */
    @Override
    public int setGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void dismiss() {
        // The unregister follows super.dismiss; onDestroyView checks isRegistered first, because
        // this path may already have unregistered.
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * Picks a layout from each HomeItem's type: GOODS_CART_ITEM rows are products with add and
     * reduce buttons, and GOODS_LUNCH_ITEM is the packaging-fee row.
     */
    private class GoodsCartAdapter extends BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder> {

        /**
         * Row types; initGoodsCart passes them to HomeItem.
         */
        private static final int GOODS_CART_ITEM = 0;
        private static final int GOODS_LUNCH_ITEM = 1;

        public GoodsCartAdapter(Context mContext, List<HomeItem> list) {
            super(list);
            // mContext is the base adapter's field and is used by the click handlers below.
            this.mContext = mContext;
            addItemType(GOODS_CART_ITEM, R.layout.item_ew_goods_cart);
            addItemType(GOODS_LUNCH_ITEM, R.layout.item_cart_goods);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, HomeItem shopCartItem) {
            switch (baseViewHolder.getItemViewType()) {
                case GOODS_CART_ITEM:
                    // Rows of this type carry a GoodsCart as ItemData.
                    GoodsCart goodsCart = (GoodsCart) shopCartItem.ItemData;
                    baseViewHolder.setText(R.id.vNameText, goodsCart.GoodsName)
                            .setText(R.id.vPriceText, "￥" + goodsCart.SumPrice)
                            .setText(R.id.vCountText, "" + goodsCart.BuyCount);

                    ImageView vAddBtn = baseViewHolder.getView(R.id.vAddBtn);
                    vAddBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap creates its own loading dialog, separate from
                            // mLoadingRedDialog.
                            LoadingRedDialog mLoadingRedDialog = new LoadingRedDialog(mContext);
                            mLoadingRedDialog.show();
                            MyFun.insGoodsCart(mContext, goodsCart.GoodsId, goodsCart.GoodsFormatId, goodsCart.GoodsAttrNames,
                                    new MyFun.OnGoodsCartCallback() {

                                        @Override
                                        public void callback() {
                                            mLoadingRedDialog.dismiss();
                                            // After the add call returns, AnimUtil.addToCart runs
                                            // inside vLayout from the add button toward the cart
                                            // button.
                                            AnimUtil.addToCart(getActivity(), vLayout, mCartBtn, vAddBtn);
                                        }
                                    });
                        }
                    });

                    ImageView vReduceBtn = baseViewHolder.getView(R.id.vReduceBtn);
                    vReduceBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The callback is empty; the row list is rebuilt only through
                            // initGoodsCart, which here runs from the act-21 event.
                            MyFun.reduceGoodsCart(mContext, goodsCart.GoodsId, goodsCart.GoodsFormatId, goodsCart.GoodsAttrNames,
                                    new MyFun.OnGoodsCartCallback() {
                                        @Override
                                        public void callback() {

                                        }
                                    });
                        }
                    });

                    ImageView vMainImage = baseViewHolder.getView(R.id.vMainImage);
                    // Shows the no_photo placeholder while the image loads.
                    Glide.with(getActivity()).load(goodsCart.MainImage).apply(new RequestOptions().placeholder(R.mipmap.no_photo)).into(vMainImage);
                    break;
                case GOODS_LUNCH_ITEM:
                    Double item = (Double) shopCartItem.ItemData;
                    baseViewHolder.setText(R.id.vNameText, "包装费")
                            .setText(R.id.vPriceText, "￥" + new DecimalFormat("#.00").format(item));

                    // The fee row reuses the goods layout, so its attribute text and count
                    // controls are hidden.
                    TextView vAttrNameText = baseViewHolder.getView(R.id.vAttrNameText);
                    vAttrNameText.setVisibility(View.GONE);

                    RelativeLayout vCountLayout = baseViewHolder.getView(R.id.vCountLayout);
                    vCountLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }
    }

}
