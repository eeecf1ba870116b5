/*
 * Bottom-sheet dialog that shows one product's details and lets the user change how many of it are
 * in the cart. init registers with EventBus, reads a Cart and two Goods objects from the
 * arguments, binds the views, measures the screen height, fills in the product text and cart
 * counts, then slides the content up from below the screen. Clicks add or remove the item through
 * MyFun, open the cart, format or share dialogs, or start the close animation. FOOT_CONTENT_UPD
 * events refresh the counts. Closing slides the content down and then dismisses; on destroy the
 * dialog posts SHOP_LAYOU_ANIM unless it was swiped away.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.Cart;
import com.zendatra.bjt.entity.Goods;
import com.zendatra.bjt.learn.Bus;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.my.AnimUtil;
import com.zendatra.bjt.my.MyFun;
import com.zendatra.bjt.ui.BaseBottomSheetDialog;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GoodsDetailDialog extends BaseBottomSheetDialog implements View.OnClickListener {
    /**
     * Fragment tag used for both the cart dialog and the format dialog shown from here.
     */
    public static final String CART_GOODS = "cartGoods";

    /**
     * Duration in milliseconds of the open and close slide animations.
     */
    private static final long TIME = 300L;

    private LinearLayout vDiscountLayout;
    private TextView vOriginPriceText;
    private TextView vSaleText;
    private TextView vLimitCountText;

    private ViewGroup mParentView;
    private Cart mCartObj;
    private Goods mGoodsObj;
    /**
     * mGoodsObj supplies the id and format flags used for cart counts and actions, while
     * mGoodsDetailObj supplies the displayed name, image, prices and discount.
     */
    private Goods mGoodsDetailObj;
    /**
     * Full screen height in pixels, set by initScreen. The animations use it as the off-screen
     * start and end of translationY.
     */
    private int mHeightPixels;
    private ImageButton mCloseBtn;
    private RelativeLayout mGoodsDetailLayout;

    //goodsDetail
    private ImageView mGoodsImage;
    private TextView mGoodsNameText;
    private TextView mGoodsIntroText;
    private TextView mGoodsPriceText;
    private TextView mMonthCountText;//月售
    private RelativeLayout mSelectFormatLayout;
    private RelativeLayout mSelectCountLayout;
    private TextView mCartGoodsCountText;
    private TextView mFormatGoodsCountText;
    private ImageView mCartImage;
    private ImageView mCartBtn;
    private TextView mAddCartBtn;
    private ImageView mGoodsAddBtn;//加
    private ImageView mGoodsReduceBtn;//减
    private TextView mGetFormatBtn;//选规格按钮
    private int mCurrentOffset = 0;

    /**
     * Cleared only when the sheet is swiped fully hidden, so onDestroy then skips SHOP_LAYOU_ANIM.
     */
    private boolean mBgAnimate = true;
    /**
     * Set on the first back press, so further presses during the close animation start no second
     * animation.
     */
    private boolean mIsClose = false;

    private ImageButton vShareBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_goods_detail;
    }

    /**
     * Order matters here. initData must run before initGoods and initCart, which dereference the
     * argument objects. initView must come before initEvent, which sets listeners on the views it
     * found. initScreen must come before openAnim, which starts from mHeightPixels.
     */
    @Override
    protected void init(View view) {
        // The check comes first because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initData();
        initView(view);
        initScreen();
        initEvent();
        initGoods();
        initCart();

        //打开动画
        openAnim();


    }

    /**
     * mCartBtn and mCartImage both point at vShopCartBtn. The one view serves as a click target
     * and as the target of the add-to-cart animation.
     */
    private void initView(View view) {
        this.mParentView = (ViewGroup) view;
        this.mGoodsDetailLayout = (RelativeLayout) view.findViewById(R.id.vGoodsDetailLayout);
        this.mCartBtn = (ImageView) view.findViewById(R.id.vShopCartBtn);
        this.vOriginPriceText = (TextView) view.findViewById(R.id.vOriginPriceText);
        this.vDiscountLayout = (LinearLayout) view.findViewById(R.id.vDiscountLayout);
        this.vSaleText = (TextView) view.findViewById(R.id.vSaleText);
        this.vLimitCountText = (TextView) view.findViewById(R.id.vLimitCountText);
        mCloseBtn = (ImageButton) view.findViewById(R.id.back_btn);
        mGoodsImage = (ImageView) view.findViewById(R.id.vGoodsImage);
        mGoodsNameText = (TextView) view.findViewById(R.id.vGoodsNameText);
        this.mMonthCountText=(TextView)view.findViewById(R.id.vMonthSellCount);
        mGoodsPriceText = (TextView) view.findViewById(R.id.vGoodsPriceText);
        mGoodsIntroText = (TextView) view.findViewById(R.id.vGoodsIntroText);
        mSelectFormatLayout = (RelativeLayout) view.findViewById(R.id.vSelectFormatLayout);
        mSelectCountLayout = (RelativeLayout) view.findViewById(R.id.vSelectCountLayout);
        mCartGoodsCountText = (TextView) view.findViewById(R.id.vCartGoodsCountText);
        mFormatGoodsCountText = (TextView) view.findViewById(R.id.vFormatGoodsCountText);
        mAddCartBtn = (TextView) view.findViewById(R.id.vAddCartBtn);
        mCartImage = (ImageView) view.findViewById(R.id.vShopCartBtn);
        mGoodsAddBtn = (ImageView) view.findViewById(R.id.vGoodsAddBtn);
        mGoodsReduceBtn = (ImageView) view.findViewById(R.id.vGoodsReduceBtn);
        mGetFormatBtn = (TextView) view.findViewById(R.id.vGetFormatBtn);
        vShareBtn = (ImageButton) view.findViewById(R.id.vShareBtn);
        //滑动底部Dialog效果
        this.mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                // Every slide offset is broadcast as event 32. At exactly -1 the sheet is fully
                // hidden; the dialog then dismisses without the close animation and without
                // SHOP_LAYOU_ANIM.
                EventBus.getDefault().post(new BusEvent(32, slideOffset));
                if (slideOffset == -1) {
                    mBgAnimate = false;
                    dismiss();
                }
            }
        });
    }

    /**
     * The keys must match what the caller put in. With no arguments all three objects stay null,
     * and initGoods and initCart then throw NullPointerException.
     */
    private void initData(){
        Bundle arguments = getArguments();
        if(arguments!=null){
            mCartObj =(Cart)arguments.getSerializable("CartObj");
            mGoodsObj=(Goods)arguments.getSerializable("GoodsObj");
            mGoodsDetailObj=(Goods)arguments.getSerializable("GoodsDetailObj");
        }
    }

    private void initEvent() {
        mCartBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mAddCartBtn.setOnClickListener(this);
        mGoodsAddBtn.setOnClickListener(this);
        mGoodsReduceBtn.setOnClickListener(this);
        mGetFormatBtn.setOnClickListener(this);
        vShareBtn.setOnClickListener(this);
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // 1) 点击返回键
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The listener sees both the down and up events of one press. The flag lets only
                // the first start closeAnim, and consuming the key stops the default cancel from
                // skipping the animation.
                if (!mIsClose) {
                    mIsClose = true;
                    closeAnim();

                }
                return true;//屏蔽返回键
            }
            return false;
        });
    }

    private void initScreen(){
        //获取屏幕宽高
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mHeightPixels = outMetrics.heightPixels;
    }

    /**
     * Prices are shown as raw field values with a currency sign. For example, Price 12.5 and Unit
     * "份" give "￥12.5起/份".
     */
    private void initGoods(){
        Glide.with(getActivity()).load(mGoodsDetailObj.MainImage).into(mGoodsImage);
        mGoodsNameText.setText(mGoodsDetailObj.Name);
        this.mMonthCountText.setText("月售"+mGoodsDetailObj.St_MonthCount);
        mGoodsPriceText.setText("￥"+mGoodsDetailObj.Price+"起/"+mGoodsDetailObj.Unit);
        mGoodsIntroText.setText(mGoodsDetailObj.Describe);

        // The discount block appears only when Pm_Sale is 1, and the limit label only when
        // LimitCount is not 0; for example, LimitCount 2 gives "限2份". Otherwise these views keep
        // their layout visibility.
        if(mGoodsDetailObj.Pm_Sale==1) {
            this.vDiscountLayout.setVisibility(View.VISIBLE);
            this.vSaleText.setText(mGoodsDetailObj.Discount + "折");
            if(mGoodsDetailObj.LimitCount!=0){
                this.vLimitCountText.setVisibility(View.VISIBLE);
                this.vLimitCountText.setText("限" + mGoodsDetailObj.LimitCount + "份");
            }
            this.vOriginPriceText.setVisibility(View.VISIBLE);
            this.vOriginPriceText.setText("￥" + mGoodsDetailObj.OriginPrice);

            // 原价显示删除线
            this.vOriginPriceText.getPaint().setFlags(this.vOriginPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Runs at init and again on FOOT_CONTENT_UPD, so counts follow cart changes. Pm_Close 0 hides both
     * the count stepper and the format selector.
     */
    private void initCart(){
        //检查商家是否关闭商品
        if(mCartObj.ShopObj.Pm_Close==0){
            mSelectFormatLayout.setVisibility(View.GONE);
            mSelectCountLayout.setVisibility(View.GONE);
        }else{
            //检查数量
            int count=0;
            // Sums BuyCount over every cart line with this GoodsId, so several lines of the same
            // product add up: lines with counts 2 and 3 give 5.
            for (int i = 0; i <mCartObj.GoodsCartList.size() ; i++) {
                if(mCartObj.GoodsCartList.get(i).GoodsId==mGoodsObj.GoodsId){
                    count+=mCartObj.GoodsCartList.get(i).BuyCount;
                }
            }
            //检查规格
            if(mGoodsObj.Pm_Format==0&&mGoodsObj.Pm_Attr==0){
                mSelectCountLayout.setVisibility(View.VISIBLE);
                mSelectFormatLayout.setVisibility(View.GONE);
                mCartGoodsCountText.setText(""+count);
                if(count ==0){
                    mAddCartBtn.setVisibility(View.VISIBLE);
                }else{
                    mAddCartBtn.setVisibility(View.GONE);
                }
            }else{
                mSelectCountLayout.setVisibility(View.GONE);
                mSelectFormatLayout.setVisibility(View.VISIBLE);
                mFormatGoodsCountText.setText(""+count);
            }
        }
        // Refreshes the settle bar in the parent view from the cart on every run, including when
        // the shop has closed the item.
        MyFun.initSettle(getActivity(), mParentView, mCartObj);
    }
    //开启动画
    public void openAnim() {
        // Starts the detail layout one screen height below its place and moves it to 0 over TIME.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(mGoodsDetailLayout, "translationY", mHeightPixels, 0);
        translationY.setDuration(TIME);
        translationY.start();
    }

    /**
     * 关闭动画并且关闭弹窗
     */
    public void closeAnim() {
        // dismiss runs only when the animation ends, so the content slides off the screen before
        // the dialog goes away.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(mGoodsDetailLayout, "translationY", 0, mHeightPixels);
        translationY.setDuration(TIME);
        translationY.start();
        translationY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dismiss();
            }
        });
    }

    /*重写onResume方法*/
    @Override
    public void onResume() {
        super.onResume();
        // Stretches the dialog window to the screen's full width and height, so the content can
        // slide in from the bottom edge.
        getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Subscribe
    public void onEventMainThread(BusEvent busEvent) {
        // Only FOOT_CONTENT_UPD is handled; every other act is ignored.
        switch (busEvent.getAct()) {
            case Bus.FOOT_CONTENT_UPD:
                initCart();
                break;
            default:

                break;
        }
    }


    private void showShoppingCartDialog(){
        ShoppingCartDialog shoppingCartDialog = new ShoppingCartDialog();
        Bundle args = new Bundle();
        args.putSerializable("CartObj",mCartObj);
        shoppingCartDialog.setArguments(args);
        shoppingCartDialog.show(((AppCompatActivity)getActivity()).getSupportFragmentManager(), CART_GOODS);
    }

    /**
     * The format dialog gets the cart, the goods, this dialog's parent view and its cart image.
     */
    private void showSelectFormatDialog(){
        SelectFormatDialog selectFormatDialog = new SelectFormatDialog();
        Bundle args = new Bundle();
        args.putSerializable("CartObj",mCartObj);
        args.putSerializable("GoodsObj",mGoodsObj);
        selectFormatDialog.setArguments(args);
        selectFormatDialog.setParentView(mParentView);
        selectFormatDialog.setCartImage(mCartImage);
        selectFormatDialog.show(((AppCompatActivity)getActivity()).getSupportFragmentManager(), CART_GOODS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.vShopCartBtn:
                showShoppingCartDialog();
                break;
            case R.id.back_btn:
                closeAnim();
                break;
            // Reduce passes an empty callback, so the visible count changes only when a
            // FOOT_CONTENT_UPD event reruns initCart.
            case R.id.vGoodsReduceBtn:
                MyFun.reduceGoodsCart(getActivity(),mGoodsObj.GoodsId,0,"",()->{

                });
                break;
            // The + stepper and the add-to-cart button use the same call. The fly-to-cart
            // animation always starts from the + button, even when the add button was pressed.
            case R.id.vGoodsAddBtn://普通商品加减
            case R.id.vAddCartBtn:
                MyFun.insGoodsCart(getActivity(),mGoodsObj.GoodsId,0,"",()->{
                    AnimUtil.addToCart(getActivity() ,mParentView,mCartImage, mGoodsAddBtn);
                });
                break;
            case R.id.vGetFormatBtn://选规格
                showSelectFormatDialog();
                break;
            case R.id.vShareBtn:
                GoodsShareDialog dialog = new GoodsShareDialog();
                Bundle args = new Bundle();
                // GoodsShareDialog reads this key back with getInt and falls back to 0.
                args.putSerializable("GoodsId",mGoodsObj.GoodsId);

                dialog.setArguments(args);
                FragmentActivity activity = getActivity();
                // Throws NullPointerException here if the fragment is detached, before the cast is
                // reached.
                Objects.requireNonNull(activity);
                dialog.show(((AppCompatActivity)activity).getSupportFragmentManager(), "GoodsShareDialog");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // SHOP_LAYOU_ANIM is posted on every destroy except after a swipe-out dismissal.
        if (mBgAnimate) {
            EventBus.getDefault().post(new BusEvent(Bus.SHOP_LAYOU_ANIM));
        }
        // dismiss has usually unregistered already, so this check skips a second unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After this, FOOT_CONTENT_UPD events no longer refresh the dialog.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int setGravity() {
        return (Gravity.BOTTOM);
    }

    @Override
    public float setAlpha() {
        return 0;
    }


}
