/*
 * Shows a bottom sheet where the user picks one value for each goods attribute and sets a
 * quantity. Depending on the "Type" argument, it then adds the goods to the cart or places an
 * immediate order. init registers with EventBus, binds the views, wires the clicks and builds the
 * attribute rows from the "QjbGoodsObj" argument, then slides the panel in; dismiss unregisters.
 * Choices are written straight into that QjbGoods object: Pm_Select flags on its attribute values
 * and its BuyCount field. The two request builders read those fields back, and each change is
 * reported to the DialogListener. The cart badge is filled from MyKtFun when the sheet opens and
 * from 100045 events, which this dialog also posts after a successful add.
 */
package com.zendatra.bjt.qjbdialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.HomeItem;
import com.zendatra.bjt.entity.QjbAttribute;
import com.zendatra.bjt.entity.QjbGoods;
import com.zendatra.bjt.entity.QjbGoodsAttr;
import com.zendatra.bjt.entity.ShipModel;
import com.zendatra.bjt.learn.BusEvent;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.my.MyFun;
import com.zendatra.bjt.my.MyKtFun;
import com.zendatra.bjt.plugin.LoadingDialog;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.qjbactivity.QjbGoodsCartActivity;
import com.zendatra.bjt.qjbactivity.QjbOrderActivity;
import com.zendatra.bjt.ui.BaseDialog;
import com.zhy.view.flowlayout.FlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品属性选择对话框
 */
public class QjbSelectAttrDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Display height in pixels, set by initScreen before openAnim runs. It is the off-screen
     * translationY that both slide animations start or end at.
     */
    private int mHeightPixels;
    private RelativeLayout mInnerLayout, vLayout;
    private View vBgLayout;
    private ImageButton vCloseBtn;
    private RecyclerView vAttrRv;

    private TextView vAddBtn, vBuyCountText, vGoodsPriceText, vOriginPriceText, vStockText;
    private ImageView vGoodsImage;
    private ImageButton vDecCountBtn, vAddCountBtn;
    private RelativeLayout vCartBtn, vBtnLayout;
    private CircleImageView vAddCartImage;
    private TextView vCartCountText;

    private LoadingRedDialog mLoadingRedDialog;
    private LoadingDialog mLoadingDialog;
    private DialogListener mDialogListener;

    private GoodsAttrAdapter mAttrAdapter;
    /**
     * Backing list shared with mAttrAdapter by reference, so initData can clear and refill it and
     * then only needs notifyDataSetChanged.
     */
    private List<HomeItem> mAttrList = new ArrayList<>();

    /**
     * 0 means add to cart and 1 means buy now, read from the "Type" argument. Neither switch on it
     * has a default branch, so any other value leaves the button text unchanged and makes taps on
     * vAddBtn do nothing.
     */
    private int mType = 0;
    private QjbGoods mQjbGoodsObj;
    private int mBuyCount = 0;
    /**
     * Set only when an arguments bundle exists. Without one, initData returns at once and the
     * attribute list stays empty.
     */
    private boolean mInitData = false;

    private static final long TIME = 300;

    @Override
    protected void init(View view) {
        //EventBus
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        initView(view);
        initScreen();
        initEvent();
        initData();

        openAnim();
    }

    /**
     * Must be called before the user interacts: the count buttons, attribute taps and a successful
     * cart add all call mDialogListener without checking it.
     */
    public void setDialogListener(DialogListener dialogListener) {
        this.mDialogListener = dialogListener;
    }

    private void initView(View rootView) {
        mLoadingRedDialog = new LoadingRedDialog(getActivity());
        mLoadingDialog = new LoadingDialog(getActivity());

        // "Type" defaults to 0 when missing. The QjbGoods object read here is the one this dialog
        // later mutates.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mType = bundle.getInt("Type", 0);
            mQjbGoodsObj = (QjbGoods) bundle.getSerializable("QjbGoodsObj");
            mInitData = true;
        }

        vLayout = (RelativeLayout) rootView.findViewById(R.id.vLayout);
        mInnerLayout = (RelativeLayout) rootView.findViewById(R.id.vInnerLayout);
        vCloseBtn = (ImageButton) rootView.findViewById(R.id.vCloseBtn);
        vBgLayout = rootView.findViewById(R.id.vBgLayout);

        vBtnLayout = (RelativeLayout) rootView.findViewById(R.id.vBtnLayout);
        vAddBtn = (TextView) rootView.findViewById(R.id.vAddBtn);
        vBuyCountText = (TextView) rootView.findViewById(R.id.vBuyCountText);

        vGoodsImage = (ImageView) rootView.findViewById(R.id.vGoodsImage);
        vGoodsPriceText = (TextView) rootView.findViewById(R.id.vGoodsPriceText);
        vOriginPriceText = (TextView) rootView.findViewById(R.id.vOriginPriceText);
        vStockText = (TextView) rootView.findViewById(R.id.vStockText);

        vDecCountBtn = (ImageButton) rootView.findViewById(R.id.vDecCountBtn);
        vAddCountBtn = (ImageButton) rootView.findViewById(R.id.vAddCountBtn);
        vCartBtn = (RelativeLayout) rootView.findViewById(R.id.vCartBtn);
        vAddCartImage = (CircleImageView) rootView.findViewById(R.id.vAddCartImage);
        vCartCountText = (TextView) rootView.findViewById(R.id.vCartCountText);

        //Adapter
        mAttrAdapter = new GoodsAttrAdapter(getActivity(), mAttrList);
        // The adapter is created before the RecyclerView is found; it already holds mAttrList, so
        // later refills only need notifyDataSetChanged.
        vAttrRv = (RecyclerView) rootView.findViewById(R.id.vAttrRv);
        vAttrRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        vAttrRv.setAdapter(mAttrAdapter);
    }

    private void initEvent() {
        vBgLayout.setOnClickListener(this);
        vCloseBtn.setOnClickListener(this);
        vAddBtn.setOnClickListener(this);
        vDecCountBtn.setOnClickListener(this);
        vAddCountBtn.setOnClickListener(this);
        mInnerLayout.setOnClickListener(this);
        vCartBtn.setOnClickListener(this);
    }

    public void initData() {
        if (!mInitData)
            return;

        mAttrList.clear();
        // Row 0 is always the shipping row (GOODS_SHIP, no data; it reads mQjbGoodsObj). Then there is
        // one GOODS_ATTR row per attribute, in AttributeList order.
        mAttrList.add(new HomeItem(null, GoodsAttrAdapter.GOODS_SHIP));
        // Example: a goods item with attributes Color and Size gives the rows [ship, Color, Size].
        for (int i = 0; i < mQjbGoodsObj.AttributeList.size(); i++)
            mAttrList.add(new HomeItem(mQjbGoodsObj.AttributeList.get(i), GoodsAttrAdapter.GOODS_ATTR));

        mAttrAdapter.notifyDataSetChanged();

        // Glide.with(this) ties the load to this fragment's lifecycle; img_blank shows until the
        // image arrives.
        Glide.with(this).load("https://shop-images.example//qjb/" + mQjbGoodsObj.GoodsOrigImg)
                .apply(new RequestOptions().placeholder(R.mipmap.img_blank))
                .into(vGoodsImage);

        // Sets both the label and the background of the action button to match mType.
        switch (mType) {
            case 0://加入购物车
                vAddBtn.setText("加入购物车");
                vBtnLayout.setBackgroundResource(R.drawable.button_bg_13);
                break;
            case 1://立即兑换
                vAddBtn.setText("立即兑换");
                vBtnLayout.setBackgroundResource(R.drawable.button_bg_15);
                break;
        }

        vGoodsPriceText.setText(mQjbGoodsObj.PresentPrice + "积分");
        vOriginPriceText.setText("零售价：" + mQjbGoodsObj.MarketPrice);

        vStockText.setText("库存：" + mQjbGoodsObj.Stock);
        // Concatenating with "" makes setText get a String; TextView.setText(int) would treat the
        // number as a resource id.
        vBuyCountText.setText("" + mQjbGoodsObj.BuyCount);
        mBuyCount = mQjbGoodsObj.BuyCount;

        // Asynchronous cart-count lookup. The Object passed back must be an Integer, and a count
        // of 0 hides the badge instead of showing "0".
        new MyKtFun().getQjbGoodsCartCount(mActivity, new MyKtFun.OnCallback() {
            @Override
            public void callback(Object object) {
                int count = (int) object;
                vCartCountText.setText(count + "");
                if (count == 0)
                    vCartCountText.setVisibility(View.GONE);
                else
                    vCartCountText.setVisibility(View.VISIBLE);
            }

            @Override
            public void callback() {

            }
        });
    }

    //EventBus消息接收
    @Subscribe
    public void onEventMainThread(BusEvent event) {
        int act = event.getAct();
        switch (act) {
            case 100045://更新购物车数量
                // Event object must be an Integer for this cast.
                int count = (int) event.getObj();
                vCartCountText.setText(count + "");
                if (count == 0)
                    vCartCountText.setVisibility(View.GONE);
                else
                    vCartCountText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Example: on a 1920 px tall display the panel starts 1920 px below its resting place, hidden
     * whatever its own height.
     */
    private void initScreen() {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mHeightPixels = outMetrics.heightPixels;
    }

    public void openAnim() {
        ObjectAnimator animY = ObjectAnimator.ofFloat(mInnerLayout, "translationY", mHeightPixels, 0);
        animY.setDuration(TIME);
        animY.start();
    }

    public void closeAnim() {
        // Always starts from 0, not from the current translation, so a close tapped mid-open first
        // jumps to the resting position.
        ObjectAnimator animY = ObjectAnimator.ofFloat(mInnerLayout, "translationY", 0, mHeightPixels);
        animY.setDuration(TIME);
        animY.start();

        // dismiss runs only after the slide ends, so the panel leaves the screen before the window
        // is removed.
        animY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dismiss();
            }
        });
    }

    /**
     * Collects every value whose Pm_Select is true, attribute by attribute in AttributeList order.
     * An attribute with nothing selected adds nothing, and a tap on a value clears its siblings,
     * so after a tap that attribute adds one value.
     */
    private ArrayList<QjbGoodsAttr> getSelectGoodsAttrList() {
        ArrayList<QjbGoodsAttr> goodsAttrList = new ArrayList<>();
        for (int i = 0; i < mQjbGoodsObj.AttributeList.size(); i++) {
            List<QjbGoodsAttr> attrList = mQjbGoodsObj.AttributeList.get(i).GoodsAttrList;
            for (int j = 0; j < attrList.size(); j++) {
                if (attrList.get(j).Pm_Select)
                    goodsAttrList.add(attrList.get(j));
            }
        }

        return goodsAttrList;
    }

    /**
     * Example: selected ids 12 and 34 build "12,34," and the trailing comma is cut to give
     * "12,34". With nothing selected the result stays "".
     */
    private String getGoodsAttrIds() {
        List<QjbGoodsAttr> attrList = getSelectGoodsAttrList();

        String goodsAttrIds = "";
        for (int i = 0; i < attrList.size(); i++) {
            goodsAttrIds += attrList.get(i).GoodsAttrId + ",";
        }


        if (goodsAttrIds.length() > 0)
            goodsAttrIds = goodsAttrIds.substring(0, goodsAttrIds.length() - 1);

        return goodsAttrIds;
    }

    //立即购买_提交订单
    private void atOnceBuy() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "ewangBk");
        map.put("a", "atOnceBuy");
        map.put("YunType", Integer.toString(0));
        map.put("UserId", Integer.toString(MyApplication.mUserId));
        map.put("GoodsId", Integer.toString(mQjbGoodsObj.GoodsId));
        // BuyCount comes from the goods object, which the +/- buttons change; the attribute ids
        // are added next.
        map.put("BuyCount", mQjbGoodsObj.BuyCount + "");

        String goodsAttrIds = getGoodsAttrIds();
        map.put("GoodsAttrIds", goodsAttrIds);


        String url = MyComonFunction.getUrl(map);
        Log.i("HJK-LOG", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    mLoadingRedDialog.dismiss();
                    int error = Integer.parseInt(response.getString("error"));
                    String errorName = response.getString("errorname");
                    if (error != 0) {
                        Toast.makeText(getActivity(), error + errorName, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //订单明细
                    Intent goodsDetailIntent = new Intent(getActivity(), QjbOrderActivity.class);
                    goodsDetailIntent.putExtra("BuyType", 1);
                    // The whole response JSON is passed as a string for the order screen to read.
                    goodsDetailIntent.putExtra("response", response.toString());
                    startActivity(goodsDetailIntent);

                    dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getHttpQueues().add(request);
    }

    //加入商品购物车
    private void addQjbGoodsCart() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "ewangBk");
        map.put("a", "addQjbGoodsCart");
        map.put("YunType", Integer.toString(0));
        map.put("UserId", Integer.toString(MyApplication.mUserId));
        map.put("GoodsId", Integer.toString(mQjbGoodsObj.GoodsId));
        map.put("BuyCount", mQjbGoodsObj.BuyCount + "");

        String goodsAttrIds = getGoodsAttrIds();
        map.put("GoodsAttrIds", goodsAttrIds);


        String url = MyComonFunction.getUrl(map);
        Log.i("HJK-LOG", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Closes the loading dialog that onClick showed before this request; it closes
                    // for error and success responses alike.
                    mLoadingRedDialog.dismiss();
                    int error = Integer.parseInt(response.getString("error"));
                    String errorName = response.getString("errorname");
                    if (error != 0) {
                        Toast.makeText(getActivity(), error + errorName, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    int cartCount = response.getInt("GoodsCartCount");
                    EventBus.getDefault().post(new BusEvent(100045, cartCount));

                    EventBus.getDefault().post(new BusEvent(28));

                    mDialogListener.callback(new BusEvent(100044));

                    Toast.makeText(getActivity(), "加入购物车成功", Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getHttpQueues().add(request);

    }

    /**
     * The dialog window exists only by onResume; it is set to full width and content height here.
     */
    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void onClick(View view) {
        // Background and close taps both run the closing slide. vAddBtn and vCartBtn open
        // MyFun.getLogin when MyApplication.mUserId is 0 instead of sending a request or opening
        // the cart.
        int id = view.getId();
        switch (id) {
            case R.id.vCloseBtn:
            case R.id.vBgLayout:
                closeAnim();
                break;

            case R.id.vAddBtn:
                if (MyApplication.mUserId == 0)
                    MyFun.getLogin(getActivity());
                else {
                    switch (mType) {
                        case 0:
                            // Only the add-to-cart path shows the loading dialog; the
                            // addQjbGoodsCart response closes it.
                            mLoadingRedDialog.show();
                            addQjbGoodsCart();
                            break;

                        case 1:
                            atOnceBuy();
                            break;
                    }
                }
                break;

            case R.id.vAddCountBtn:
                // The new count is written into the shared goods object, shown and reported to the
                // listener, so later requests send it.
                mQjbGoodsObj.BuyCount += 1;
                vBuyCountText.setText("" + mQjbGoodsObj.BuyCount);
                mDialogListener.callback(new BusEvent(100044));
                break;

            case R.id.vDecCountBtn:
                // 1 is the floor: at 1 the tap returns without changing the count or calling the
                // listener.
                if (mQjbGoodsObj.BuyCount <= 1)
                    return;
                mQjbGoodsObj.BuyCount -= 1;
                vBuyCountText.setText(mQjbGoodsObj.BuyCount + "");
                mDialogListener.callback(new BusEvent(100044));

                break;

            case R.id.vCartBtn://购物车
                if (MyApplication.mUserId == 0)
                    MyFun.getLogin(mActivity);
                else {
                    //购物车列表
                    Intent adminIntent = new Intent(mActivity, QjbGoodsCartActivity.class);
                    startActivity(adminIntent);

                }
                break;
        }
    }

    /**
     * Pairs with the registration in init. Reached from the end of closeAnim and after a
     * successful immediate order.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every child of attrLayout must be a RelativeLayout whose first child is the value's
     * TextView, as inflated by the adapter. Example: with three buttons and the second tapped, all
     * three get colorText and button_bg_16, then the second gets colorPrimary and button_bg_17.
     */
    public void setAttrBtnSelect(ViewGroup attrLayout, TextView textView) {
        //重置所有的属性按钮样式
        for (int i = 0; i < attrLayout.getChildCount(); i++) {
            RelativeLayout btnLayout = (RelativeLayout) attrLayout.getChildAt(i);
            TextView vAttrText = (TextView) btnLayout.getChildAt(0);
            resetAttrBtnSelect(vAttrText);
        }

        //设置选择的属性项的样式
        textView.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        textView.setBackgroundResource(R.drawable.button_bg_17);
    }

    public void resetAttrBtnSelect(TextView textView) {
        textView.setTextColor(getActivity().getResources().getColor(R.color.colorText));
        textView.setBackgroundResource(R.drawable.button_bg_16);
    }

    //商品属性列表适配器
    private class GoodsAttrAdapter extends BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder> {
        private static final int GOODS_ATTR = 0;
        private static final int GOODS_SHIP = 1;

        public GoodsAttrAdapter(Context context, List<HomeItem> data) {
            super(data);
            // mContext is the adapter base class's field, assigned here from the constructor
            // argument.
            mContext = context;

            //RecyclerView多样性布局注册
            addItemType(GOODS_ATTR, R.layout.item_qjb_goods_attr);
            addItemType(GOODS_SHIP, R.layout.item_qjb_goods_attr_ship);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, HomeItem homeItem) {
            switch (viewHolder.getItemViewType()) {
                case GOODS_ATTR:
                    //商品属性
                    QjbAttribute qjbAttribute = (QjbAttribute) homeItem.ItemData;
                    viewHolder.setText(R.id.vAttrNameText, qjbAttribute.AttributeName);
                    List<QjbGoodsAttr> goodsAttrList = qjbAttribute.GoodsAttrList;

                    FlowLayout vGoodsAttrLayout = (FlowLayout) viewHolder.getView(R.id.vGoodsAttrLayout);
                    // Row views are recycled, so the old buttons are cleared; otherwise buttons
                    // from an earlier bind would pile up.
                    vGoodsAttrLayout.removeAllViews();

                    for (int i = 0; i < goodsAttrList.size(); i++) {
                        QjbGoodsAttr qjbGoodsAttr = goodsAttrList.get(i);

                        RelativeLayout attrLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_qjb_goods_attr_btn, null);
                        TextView vAttrText = (TextView) attrLayout.findViewById(R.id.vAttrText);
                        vAttrText.setText(goodsAttrList.get(i).AttrValue);

                        // The button is added before its selection is applied, so the reset loop
                        // in setAttrBtnSelect also covers it. If several values start selected,
                        // each one resets the earlier buttons, so only the last one looks
                        // selected.
                        vGoodsAttrLayout.addView(attrLayout);

                        if (qjbGoodsAttr.Pm_Select)
                            setAttrBtnSelect(vGoodsAttrLayout, vAttrText);

                        //商品属性单击事件
                        vAttrText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (int i = 0; i < goodsAttrList.size(); i++) {
                                    goodsAttrList.get(i).Pm_Select = false;
                                }
                                qjbGoodsAttr.Pm_Select = true;
                                setAttrBtnSelect(vGoodsAttrLayout, (TextView) v);
                                mDialogListener.callback(new BusEvent(100044));
                            }
                        });
                    }

                    break;
                case GOODS_SHIP:
                    //商品运费
                    ShipModel shipModel = mQjbGoodsObj.ShipModelObj;
                    // With ShipType 0 the rule is given in kg, otherwise in pieces (件). Example:
                    // DefaultCount 1, DefaultPrice 10, AddCount 1 and AddPrice 5 give "1kg内10元，
                    // 每增加1kg增加运费5元".
                    viewHolder.setText(R.id.vShipPriceText, "￥" + mQjbGoodsObj.ShipPrice);

                    if (shipModel.ShipType == 0)
                        viewHolder.setText(R.id.vShipTipText, shipModel.DefaultCount + "kg内" + shipModel.DefaultPrice + "元， 每增加" +
                                shipModel.AddCount + "kg增加运费" + shipModel.AddPrice + "元");
                    else
                        viewHolder.setText(R.id.vShipTipText, shipModel.DefaultCount + "件内" + shipModel.DefaultPrice + "元， 每增加" +
                                shipModel.AddCount + "件增加运费" + shipModel.AddPrice + "元");

                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_qjb_goods_select_attr;
    }

    /**
     * The value this dialog hands to BaseDialog through setAlpha is 0.3f.
     */
    @Override
    public float setAlpha() {
        return 0.3f;
    }

    @Override
    public int setGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Receives a BusEvent(100044) after every quantity change, attribute tap and successful cart
     * add.
     */
    public interface DialogListener {
        void callback(Object object);
    }
}
