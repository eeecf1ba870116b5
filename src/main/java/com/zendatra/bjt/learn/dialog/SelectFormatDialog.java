/*
 * Shows a top-anchored dialog where the user picks one format and one label per attribute of a
 * Goods passed in the arguments, sees the discounted price, and adds or removes that combination
 * in the cart. init runs initData (reads the Goods and Cart and seeds default choices), then
 * initView (builds adapters that read those choices), initScreen (screen height for the slide
 * animations) and initEvent (listeners, price, first cart check). Each step reads state the step
 * before it set. The selection lives in mCurrentGoodsFormatId and mGoodsAttrLabelMap.
 * initGoodsCart compares that selection with the Cart entries to switch between the add button and
 * the count display, and the MyFun callbacks re-run that check after each cart change.
 */
package com.zendatra.bjt.learn.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.adapter.BaseRecyclerAdapter;
import com.zendatra.bjt.entity.Cart;
import com.zendatra.bjt.entity.Goods;
import com.zendatra.bjt.entity.GoodsAttr;
import com.zendatra.bjt.entity.GoodsCart;
import com.zendatra.bjt.entity.GoodsFormat;
import com.zendatra.bjt.holder.RecyclerViewHolder;
import com.zendatra.bjt.my.AnimUtil;
import com.zendatra.bjt.my.MyFun;
import com.zendatra.bjt.ui.BaseDialog;

import java.util.HashMap;
import java.util.Map;

public class SelectFormatDialog extends BaseDialog implements View.OnClickListener {
    public static final String CART_GOODS = "selectGoodsFormat";
    private CardView mSelectFormatCard;
    private RecyclerView mAttrRv;
    private TextView mGoodsNameText;
    private TextView mCloseBtn;
    private TextView mGoodsPriceText;
    private LinearLayout mFormatLayout;
    private RecyclerView mFormatRv;
    private RelativeLayout mSelectCountLayout;
    private RelativeLayout mAddCartLayout;
    private TextView mAddCartBtn;
    private ImageView mGoodsReduceBtn;
    private ImageView mGoodsAddBtn;
    private TextView mGoodsCountText;
    private BaseRecyclerAdapter mAttrAdapter;
    private BaseRecyclerAdapter mFormatAdapter;
    private ViewGroup mParentView;
    private ImageView mCartImage;
    private View mViewShadow;
    /**
     * Screen height in pixels from initScreen; both animations move the card by this distance, so
     * it starts or ends fully off screen.
     */
    private int mHeightPixels;
    /**
     * Duration in milliseconds for both slide animations.
     */
    private static final long TIME = 400;
    /**
     * Discounted price of the chosen format, Price * Discount / 100; it stays 0 with one format or
     * none, since only the multi-format branch of initEvent sets it.
     */
    private double mPrice = 0;
    /**
     * Selected format id; it stays 0 unless there is more than one format, and cart entries are
     * matched against it.
     */
    private int mCurrentGoodsFormatId = 0;
    private Goods mGoodsObj;
    private Cart mCartObj;
    private TextView vOriginPriceText;
    /**
     * Attribute name to its selected label; its values, joined in iteration order, form the
     * attribute string sent to MyFun and compared with cart entries.
     */
    private Map<String, String> mGoodsAttrLabelMap = new HashMap<>();
    
    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_format;
    }

    @Override
    protected void init(View rootView) {
        // initData must run first: initView builds the adapters on mGoodsObj's lists and reads the
        // default selections initData stores.
        initData();
        initView(rootView);
        initScreen();
        initEvent();
    }

    @Override
    public int setGravity() {
        // Top gravity fits openAnim, which slides the card down from above the screen.
        return Gravity.TOP;
    }

    @Override
    public float setAlpha() {
        return .3f;
    }

    private void initView(View rootView) {
        mParentView = (ViewGroup) rootView.findViewById(R.id.vParentView);
        mSelectFormatCard = (CardView) rootView.findViewById(R.id.vSelectFormatCard);
        mViewShadow = rootView.findViewById(R.id.vViewShadow);
        mGoodsNameText = (TextView) rootView.findViewById(R.id.vGoodsNameText);
        mCloseBtn = (TextView) rootView.findViewById(R.id.vCloseBtn);
        mGoodsPriceText = (TextView) rootView.findViewById(R.id.vGoodsPriceText);
        mFormatLayout = (LinearLayout) rootView.findViewById(R.id.vFormatLayout);
        mSelectCountLayout = (RelativeLayout) rootView.findViewById(R.id.vSelectCountLayout);
        mAddCartLayout = (RelativeLayout) rootView.findViewById(R.id.AddCartLayout);
        mAddCartBtn = (TextView) rootView.findViewById(R.id.vAddCartBtn);
        mGoodsReduceBtn = (ImageView) rootView.findViewById(R.id.vGoodsReduceBtn);
        mGoodsAddBtn = (ImageView) rootView.findViewById(R.id.vGoodsAddBtn);
        mGoodsCountText = (TextView) rootView.findViewById(R.id.vGoodsCountText);
        vOriginPriceText = (TextView) rootView.findViewById(R.id.vOriginPriceText);

        mAttrRv = (RecyclerView) rootView.findViewById(R.id.vAttrRv);
        // Outer list with one row per attribute, each row holding its own nested list of labels.
        mAttrAdapter = new BaseRecyclerAdapter<GoodsAttr>(getActivity(), mGoodsObj.GoodsAttrList) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, GoodsAttr item) {
                holder.getTextView(R.id.vAttrNameText).setText(item.Name+"：");
                RecyclerView formatRv = (RecyclerView) holder.getView(R.id.vAttrLabelRv);
                // Inner list of this attribute's labels; item is captured so binding and clicks
                // know which map entry they belong to.
                BaseRecyclerAdapter adapter = new BaseRecyclerAdapter<String>(SelectFormatDialog.this.getActivity(), item.LabelList) {
                    @Override
                    public void bindData(RecyclerViewHolder holder, int position, String label) {
                        TextView formatText = holder.getTextView(R.id.vFormatText);
                        // The map entry exists here because initData seeds every attribute with
                        // its first label. The selected label gets button_bg_11 and the others get
                        // button_bg_10, with black text in both cases.
                        if(mGoodsAttrLabelMap.get(item.Name).equals(label)){
                            formatText.setBackgroundResource(R.drawable.button_bg_11);
                            formatText.setTextColor(SelectFormatDialog.this.getActivity().getResources().getColor(R.color.colorBlack));
                        }else{
                            formatText.setBackgroundResource(R.drawable.button_bg_10);
                            formatText.setTextColor(SelectFormatDialog.this.getActivity().getResources().getColor(R.color.colorBlack));
                        }
                        formatText.setText(label);
                        // Rebinding a label re-runs the cart check, so the notify after a label
                        // click refreshes both the highlight and the add/count display.
                        initGoodsCart();
                    }

                    @Override
                    public int getItemLayoutId(int viewtype) {
                        return R.layout.item_format;
                    }
                };
                formatRv.setAdapter(adapter);
                adapter.setOnItemClickListener((view, position2) -> {
                    // Replaces this attribute's selection, so the map keeps one label per
                    // attribute.
                    mGoodsAttrLabelMap.put(item.Name, item.LabelList.get(position2));
                    adapter.notifyDataSetChanged();
                });
            }

            @Override
            public int getItemLayoutId(int viewtype) {
                return R.layout.item_goods_attr;
            }
        };
        mAttrRv.setFocusable(false);
        mAttrRv.setNestedScrollingEnabled(false);
        mAttrRv.setAdapter(mAttrAdapter);

        mFormatRv = (RecyclerView) rootView.findViewById(R.id.vFormatRv);
        mFormatAdapter = new BaseRecyclerAdapter<GoodsFormat>(getActivity(), mGoodsObj.GoodsFormatList) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, GoodsFormat item) {
                TextView formatText = holder.getTextView(R.id.vFormatText);
                // Highlights the format whose id equals the current selection.
                if(item.GoodsFormatId == mCurrentGoodsFormatId){
                    formatText.setBackgroundResource(R.drawable.button_bg_11);
                    formatText.setTextColor(SelectFormatDialog.this.getActivity().getResources().getColor(R.color.colorBlack));
                }else{
                    formatText.setBackgroundResource(R.drawable.button_bg_10);
                    formatText.setTextColor(SelectFormatDialog.this.getActivity().getResources().getColor(R.color.colorBlack));
                }
                formatText.setText(item.Name);
            }

            @Override
            public int getItemLayoutId(int viewtype) {
                return R.layout.item_format;
            }
        };
        mFormatRv.setAdapter(mFormatAdapter);
    }
    private void initData() {
        // Goods and Cart arrive serialized under "GoodsObj" and "CartObj".
        Bundle bundle = getArguments();
        if (bundle != null) {
            mGoodsObj = (Goods) bundle.getSerializable("GoodsObj");
            if(mGoodsObj.GoodsAttrList.size() > 0){
                for (int i = 0; i < mGoodsObj.GoodsAttrList.size(); i ++){
                    String attrName = mGoodsObj.GoodsAttrList.get(i).Name;
                    // Defaults each attribute to its first label, so every attribute's LabelList
                    // needs at least one entry.
                    String attrLabel = mGoodsObj.GoodsAttrList.get(i).LabelList.get(0);
                    mGoodsAttrLabelMap.put(attrName, attrLabel);
                }
            }
            // A default is chosen only with two or more formats; otherwise mCurrentGoodsFormatId
            // stays 0.
            if(mGoodsObj.GoodsFormatList.size() > 1){
                mCurrentGoodsFormatId = mGoodsObj.GoodsFormatList.get(0).GoodsFormatId;
            }
            mCartObj = (Cart) bundle.getSerializable("CartObj");
        }
    }

    /**
     * initView also assigns mParentView from the layout, so the later of the two assignments
     * decides which view the add-to-cart animation uses.
     */
    public void setParentView(ViewGroup v){
        mParentView = v;
    }
    public void setCartImage(ImageView cartImage) {
        mCartImage = cartImage;
    }

    private void initEvent() {
        mViewShadow.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mGoodsAddBtn.setOnClickListener(this);
        mAddCartBtn.setOnClickListener(this);
        mGoodsReduceBtn.setOnClickListener(this);
        mGoodsNameText.setText(mGoodsObj.Name);
        if(mGoodsObj.GoodsAttrList.size() > 0){
            mAttrRv.setVisibility(View.VISIBLE);
            // Outer row clicks rebind all rows; the label choice itself is handled by the inner
            // lists' listeners.
            mAttrAdapter.setOnItemClickListener((v,p)->{
                mAttrAdapter.notifyDataSetChanged();
            });
        }else{
            mAttrRv.setVisibility(View.GONE);
        }
        if(mGoodsObj.GoodsFormatList.size() > 1){
            mFormatLayout.setVisibility(View.VISIBLE);
            mFormatAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The id is updated before initGoodsCart and the notify, so both see the new
                    // format.
                    mCurrentGoodsFormatId = mGoodsObj.GoodsFormatList.get(position).GoodsFormatId;
                    initGoodsCart();
                    mFormatAdapter.notifyDataSetChanged();
                    // For example, Price 50 with Discount 80 gives 50 * 80 / 100.0 = 40.0, and
                    // "50.0" is then shown as the original price.
                    mPrice = mGoodsObj.GoodsFormatList.get(position).Price * mGoodsObj.Discount / 100.0d;
                    if(mGoodsObj.GoodsFormatList.get(position).Price != mPrice){
                        vOriginPriceText.setText(mGoodsObj.GoodsFormatList.get(position).Price + "");
                    }
                    mGoodsPriceText.setText(Html.fromHtml("<font size='10'>￥</font>" + mPrice));
                }
            });
            double formatPrice = mGoodsObj.GoodsFormatList.get(0).Price;
            // The initial price comes from the first format, matching the default selection made
            // in initData.
            mPrice = mGoodsObj.Discount * formatPrice / 100.0d;
            if(formatPrice != mPrice){
                vOriginPriceText.setText(formatPrice + "");
                // Strike-through is added to this TextView's paint flags, so it also applies to
                // original prices set later by format clicks.
                vOriginPriceText.setPaintFlags(vOriginPriceText.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
                mGoodsPriceText.setText(Html.fromHtml("<font size='10'>￥</font>" + mPrice));
            }else{
                mGoodsPriceText.setText(Html.fromHtml("<font size='10'>￥</font>" + mPrice));
            }
        }else{
            // No more than one format to choose from
            mFormatLayout.setVisibility(View.GONE);
        }
        // First cart check, for the default selection.
        initGoodsCart();
    }

    // Shows the add button unless the cart already holds the selected format and attributes
    private void initGoodsCart(){
        // Reset to null at the end of each non-matching pass, so after the loop it is non-null
        // only when a match broke out; an empty cart list leaves it null.
        GoodsCart goodsCart = null;
        for (int i = 0; i < mCartObj.GoodsCartList.size(); i ++){
            goodsCart = mCartObj.GoodsCartList.get(i);
            // Rebuilt from the same map with the same "、" joining as in onClick, so a given
            // selection gives the same text in both, e.g. "L、Red". Order follows HashMap
            // iteration, not attribute order.
            String goodsAttrNames = "";
            for (String key : mGoodsAttrLabelMap.keySet()) {
                if(goodsAttrNames.equals("")){
                    goodsAttrNames += mGoodsAttrLabelMap.get(key);
                }else{
                    goodsAttrNames += "、" + mGoodsAttrLabelMap.get(key);
                }
            }
            // A cart entry matches only when both the format id and the exact attribute string
            // agree.
            if(goodsCart.GoodsFormatId == mCurrentGoodsFormatId && goodsCart.GoodsAttrNames.equals(goodsAttrNames)){
                break;
            }
            goodsCart = null;
        }
        if(goodsCart == null){
            mAddCartLayout.setVisibility(View.VISIBLE);
        }else{
            mAddCartLayout.setVisibility(View.GONE);
            // Shows the quantity already in the cart for this combination in place of the add
            // button.
            mGoodsCountText.setText(goodsCart.BuyCount + "");
        }
    }

    private void initScreen() {
        // Height of the default display, read once while the dialog initialises.
        WindowManager wm = (WindowManager) mActivity.getSystemService(mActivity.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mHeightPixels = outMetrics.heightPixels;
    }

    public void openAnim(){
        // Starts one screen height above its resting place and slides down to it.
        ObjectAnimator animD = ObjectAnimator.ofFloat(mSelectFormatCard, "translationY", -mHeightPixels, 0);
        animD.setDuration(TIME);
        animD.start();
    }

    public void closeAnim(){
        ObjectAnimator animD = ObjectAnimator.ofFloat(mSelectFormatCard, "translationY", 0, mHeightPixels);
        animD.setDuration(TIME);
        animD.start();
        // The listener is added right after start, but the end callback comes only after the 400
        // ms run, so it is not missed; dismissal waits for the slide-out to finish.
        animD.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                SelectFormatDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the dialog window fill the width and wrap its height each time it resumes.
        getDialog().getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    public interface CartGoodsDialogListener{
        void add(int id);
        void reduce(int id);
        void clear();
    }
    
    private CartGoodsDialogListener mCartGoodsDialogListener;
    
    public void setCartGoodsDialogListener(CartGoodsDialogListener cartGoodsDialogListener){
        this.mCartGoodsDialogListener = cartGoodsDialogListener;
    }

    public void clearCartGoodsDialog(){

    }

    @Override
    public void onClick(View view) {
        // Same attribute string that initGoodsCart builds, so the cart entry changed here is the
        // one that check looks for.
        String goodsAttrNames = "";
        for (String key : mGoodsAttrLabelMap.keySet()) {
            if(goodsAttrNames.equals("")){
                goodsAttrNames += mGoodsAttrLabelMap.get(key);
            }else{
                goodsAttrNames += "、" + mGoodsAttrLabelMap.get(key);
            }
        }
        switch (view.getId()){
            // Clicking the shadow does nothing; the listener only consumes the click.
            case R.id.vViewShadow:
                break;
            case R.id.vCloseBtn:
                closeAnim();
                break;
            case R.id.vGoodsAddBtn:
            // Both the plus button and the add button call insGoodsCart with the goods id, current
            // format id and attribute string.
            case R.id.vAddCartBtn:
                MyFun.insGoodsCart(getActivity(), mGoodsObj.GoodsId, mCurrentGoodsFormatId, goodsAttrNames,
                        new MyFun.OnGoodsCartCallback() {
                            @Override
                            public void callback() {
                                // Re-checks the cart so the add button gives way to the count,
                                // then animates from the plus button toward the cart image inside
                                // mParentView.
                                initGoodsCart();
                                AnimUtil.addToCart(getActivity(), mParentView, mCartImage, mGoodsAddBtn);
                            }
                        });
                break;
            case R.id.vGoodsReduceBtn:
                MyFun.reduceGoodsCart(getActivity(), mGoodsObj.GoodsId, mCurrentGoodsFormatId, goodsAttrNames,
                        new MyFun.OnGoodsCartCallback() {
                            @Override
                            public void callback() {
                                // Re-reads mCartObj so the display follows whatever the reduction
                                // left in it.
                                initGoodsCart();
                            }
                        });
                break;
        }
    }
}
