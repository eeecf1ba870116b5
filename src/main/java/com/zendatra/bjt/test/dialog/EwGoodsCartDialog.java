/*
 * Shows a shop's cart as a bottom sheet that slides up, lists each cart line with add and reduce
 * buttons, and slides down before it closes. init reads the Cart passed as the CartObj argument,
 * wires views and listeners, fills mList from the cart and starts the open animation. The nested
 * adapter draws goods rows and a fee row from that HomeItem list. A BusEvent with code 21 fetches
 * the cart again, rebuilds the rows and the settle area, and closes the sheet once the cart is
 * empty. The EventBus registration made in init is removed on dismiss or when the view is
 * destroyed.
 */
package com.zendatra.bjt.test.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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

public class EwGoodsCartDialog  extends BaseBottomSheetDialog implements View.OnClickListener{
    /**
     * Duration in milliseconds of both the open slide and the close slide.
     */
    private static final long TIME= 500L;
    private CoordinatorLayout vRootLayout;
    private View mViewShadow;
    private ImageView vCloseBtn;

    private LinearLayout vLayout;
    /**
     * Screen height in pixels, set by initScreen. The slide animations start or end this far below
     * the sheet's rest position.
     */
    private int mHeightPixels;
    private ImageView mCartBtn;
    private RecyclerView mRvCartGoods;
    /**
     * Rows shown by mGoodsCartAdapter. initData replaces this list, so the adapter must be built
     * after initData runs.
     */
    private List<HomeItem> mList=new ArrayList<>();
    private GoodsCartAdapter mGoodsCartAdapter;
    private Cart mCartObj;

    private View mParentView;
    public LoadingRedDialog mLoadingRedDialog;




    @Override
    protected void init(View view) {
        // EventBus rejects a second registration of the same subscriber, so this registers only
        // when not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Order matters here. initData must replace mList before initView hands it to the adapter,
        // and initScreen must set mHeightPixels before openAnim uses it. initGoodsCart needs both
        // mCartObj and the adapter.
        initData();
        initView(view);
        initScreen();
        initEvent();

        MyFun.initSettle(this,getActivity(),view,mCartObj);

        initGoodsCart();
        openAnim();
    }

    private void initView(View view) {

        mParentView=view;

        mLoadingRedDialog = new LoadingRedDialog(getActivity());

        mViewShadow=view.findViewById(R.id.view_shadow);

        mRvCartGoods = view.findViewById(R.id.rv_cart_goods);
        mGoodsCartAdapter = new GoodsCartAdapter(getActivity(), mList);
        mRvCartGoods.setAdapter(mGoodsCartAdapter);

        vRootLayout = view.findViewById(R.id.coordinator_root_layout);
        mCartBtn = view.findViewById(R.id.vShopCartBtn);
        vLayout = view.findViewById(R.id.ll_shopping_cart);
        vCloseBtn = view.findViewById(R.id.vCloseBtn);
    }

    private void initData() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The CartObj argument is required: initGoodsCart and the event 21 refresh both read
            // from mCartObj.
            mCartObj = (Cart)bundle.getSerializable("CartObj");
        }

        mList = new ArrayList<>();
    }

    private void initGoodsCart(){
        // Clearing first means a refresh from event 21 replaces the rows instead of appending to
        // them. Each GoodsCart becomes one GOODS_CART_ITEM row, so a cart with three entries
        // yields three rows.
        mList.clear();
        for (int i = 0; i < mCartObj.GoodsCartList.size(); i++) {

            mList.add(new HomeItem(mCartObj.GoodsCartList.get(i), GoodsCartAdapter.GOODS_CART_ITEM));
        }

        mGoodsCartAdapter.notifyDataSetChanged();
    }

    private void initEvent() {
        mViewShadow.setOnClickListener(this);
        mCartBtn.setOnClickListener(this);
        vCloseBtn.setOnClickListener(this);

    }

    private void initScreen() {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mHeightPixels = outMetrics.heightPixels;
    }

    public void openAnim() {
        // Slides the root from one screen height below its place up to 0 over 500 ms; on a 2000 px
        // screen, translationY goes from 2000 to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(vRootLayout, "translationY", mHeightPixels, 0);
        animator.setDuration(TIME);
        animator.start();
    }

    public void closeAnim() {
        // Reverse slide. dismiss runs from the end listener, so the sheet leaves only after it has
        // slid off screen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(vRootLayout, "translationY", 0, mHeightPixels);
        animator.setDuration(TIME);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dismiss();
            }
        });
    }

    @Subscribe
    public void onEventMainThread(BusEvent event){
        switch (event.getAct()){
            case 21:

                // Code 21 fetches the current cart and refreshes in place. The fetched Cart is
                // passed to mCartObj.deepClone rather than assigned, so mCartObj stays the same
                // object.
                MyKtFun mKtFun=new MyKtFun();
                mKtFun.getEwShopCart(getActivity(), new MyKtFun.OnCallback() {
                    @Override
                    public void callback(Object obj) {
                        mCartObj.deepClone((Cart)obj);
                        initGoodsCart();
                        MyFun.initSettle(EwGoodsCartDialog.this,getActivity(),mParentView,mCartObj);

                        // An empty cart leaves nothing to show, so the sheet closes.
                        if(mCartObj.GoodsCartCount==0){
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
    protected int getLayoutId() {
        return R.layout.dialog_ew_shop_cart;
    }

    @Override
    protected int getDialogHeight(Context context) {
        // 70% of the display height, truncated to int; for example, 1400 px on a 2000 px display.
        return (int) (context.getResources().getDisplayMetrics().heightPixels * 0.7);
    }

    @Override
    public int setGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public float setAlpha() {
        return 0.3f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stretches the dialog window over the whole screen each time it resumes.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cart button, the close button and the shadow all close the sheet through the
            // slide animation rather than dismissing it at once.
            case R.id.vShopCartBtn:
            case R.id.vCloseBtn:
            case R.id.view_shadow:
                closeAnim();
                break;
            case R.id.vClearText:
                // Clearing asks for confirmation first. On confirm, a loading dialog covers the
                // request, and both it and the sheet close in the clear callback.
                AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("确认清空购物车？");
                builder.setPositiveButton("确定", (dialogInterface, i) -> {
                    dialogInterface.dismiss();

                    mLoadingRedDialog.show();
                    MyFun.clearGoodsCart(getActivity(), mCartObj.ShopObj.ShopId, new MyFun.OnGoodsCartCallback() {
                        @Override
                        public void callback() {
                            mLoadingRedDialog.dismiss();
                            dismiss();
                        }
                    });

                });
                builder.setNegativeButton("取消", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
                builder.create().show();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Unregisters as soon as the sheet is dismissed, so code 21 events no longer refresh it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Checked first because dismiss may already have unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * Two row kinds: GOODS_CART_ITEM rows carry a GoodsCart and use item_ew_goods_cart, and
     * GOODS_LUNCH_ITEM rows carry a Double fee and use item_cart_goods.
     */
    private class GoodsCartAdapter extends BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder> {
        private static final int GOODS_CART_ITEM = 0;
        private static final int GOODS_LUNCH_ITEM = 1;


        public GoodsCartAdapter( Context context, List<HomeItem> data) {
            super(data);
            mContext=context;
            addItemType(GOODS_CART_ITEM, R.layout.item_ew_goods_cart);
            addItemType(GOODS_LUNCH_ITEM, R.layout.item_cart_goods);
        }



        @Override
        protected void convert(BaseViewHolder helper, HomeItem itemData) {
            switch (helper.getItemViewType()) {
                case GOODS_CART_ITEM:
                    // Each bind sets new click listeners that capture this row's GoodsCart, so a
                    // recycled view acts on the item it currently shows.
                    GoodsCart iGoodsCartObj=(GoodsCart)itemData.ItemData;

                    helper.setText(R.id.vNameText, iGoodsCartObj.GoodsName)
                            .setText(R.id.vSumText, "￥" + iGoodsCartObj.SumPrice)
                            .setText(R.id.vCountText, "" + iGoodsCartObj.BuyCount);

                    ImageView vAddBtn = helper.getView(R.id.vAddBtn);
                    vAddBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A new loading dialog is created for each click and stays shown until
                            // insGoodsCart calls back. The add-to-cart animation then runs from
                            // the add button to the cart button inside the root layout.
                            LoadingRedDialog iLoadingRedDialog = new LoadingRedDialog(mContext);
                            iLoadingRedDialog.show();

                            MyFun.insGoodsCart(mContext, iGoodsCartObj.GoodsId, iGoodsCartObj.GoodsFormatId, iGoodsCartObj.GoodsAttrNames, new MyFun.OnGoodsCartCallback() {
                                @Override
                                public void callback() {
                                    iLoadingRedDialog.dismiss();

                                    AnimUtil.addToCart(getActivity(), vRootLayout, mCartBtn, vAddBtn);
                                }
                            });


                        }
                    });

                    ImageView vReduceBtn=helper.getView(R.id.vReduceBtn);
                    vReduceBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Reduces using the same goods id, format id and attribute names that
                            // the add button passes.
                            MyFun.reduceGoodsCart(mContext, iGoodsCartObj.GoodsId, iGoodsCartObj.GoodsFormatId, iGoodsCartObj.GoodsAttrNames, new MyFun.OnGoodsCartCallback() {
                                @Override
                                public void callback() {

                                }
                            });

                        }
                    });


                    ImageView vMainImageview = helper.getView(R.id.vMainImageView);
                    // Shows no_photo while the image loads.
                    Glide.with(getActivity()).load(iGoodsCartObj.MainImage)
                            .apply(new RequestOptions().placeholder(R.mipmap.no_photo)).into(vMainImageview);
                    break;
                case GOODS_LUNCH_ITEM:
                    // The fee is unboxed from ItemData, so this row needs a Double. It is
                    // formatted with two decimals; for example, 3.5 shows as ￥3.50.
                    double lunch_fee=(double)itemData.ItemData;
                    helper.setText(R.id.vNameText, "包装费")
                            .setText(R.id.vSumText, "￥" + new DecimalFormat("#.00").format(lunch_fee));

                    TextView vAttrNameText=helper.getView(R.id.vAttrNameText);
                    // The fee row has no attributes or count, so those parts of the row layout are
                    // hidden.
                    vAttrNameText.setVisibility(View.GONE);
                    RelativeLayout vCountLayout=helper.getView(R.id.vCountLayout);
                    vCountLayout.setVisibility(View.GONE);
                    break;
            }

        }
    }
}
