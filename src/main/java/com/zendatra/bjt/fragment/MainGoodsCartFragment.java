/*
 * Shows the user's shopping cart as a swipeable list and keeps it in step with a server through
 * Volley POST requests whose URLs are built by MyComonFunction.getUrl. Each row has two separate
 * selections: isCheck is local and only marks rows for deletion while the editor button reads
 * "完成", and Pm_Select is the server-side purchase selection. The list, selection and quantity
 * requests, on success, write the server's PaySum and SelectGoodsCount into mPaySum and
 * mSelectGoodsCount and then call updPriceSum, which redraws the total, the item count, the
 * select-all-goods box and the buy button. The text of mEditorBtn is the mode flag, switched by
 * editItems. Quantity changes start a RotateAnimation whose listener swaps the shown number
 * halfway through, and delayed work from background threads comes back through mHandler.
 */
package com.zendatra.bjt.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.zendatra.bjt.R;
import com.zendatra.bjt.adapter.SlideAdapter;
import com.zendatra.bjt.entity.GoodsCart;
import com.zendatra.bjt.holder.SlideViewHolder;
import com.zendatra.bjt.learn.App;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.my.MyComonFunction;
import com.zendatra.bjt.my.MyFragment;
import com.zendatra.bjt.plugin.LoadingRedDialog;
import com.zendatra.bjt.plugin.RotateAnimation;
import com.zendatra.bjt.plugin.StatusBarUtil;
import com.zendatra.bjt.util.GsonUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the bottom-bar controls registered in initEvent; onClick
 * picks the action by view id.
 */
public class MainGoodsCartFragment extends MyFragment implements View.OnClickListener {
    // 购物车结算
    private RelativeLayout mBuyLayout;              // 结算布局
    private TextView mPriceSumText;                 // 合计文本
    private Button mBuyBtn;                         // 结算按钮
    /**
     * Clicks land on this layout, not on mSelectAllGoodsCheckBox; the box only shows the state
     * that updPriceSum computes.
     */
    private LinearLayout mSelectAllGoodsBtn;        // 全选商品按钮
    private CheckBox mSelectAllGoodsCheckBox;       // 全选商品复选框
    private TextView mSumTipText;                   // 合计提示文本





    // 可刷新的列表
    private RecyclerView mGoodsCartRecyclerView;            // 购物车列表
    /**
     * Built in initView as an anonymous SlideAdapter subclass over mGoodsCartList, so initPage
     * must have created the list first.
     */
    private SlideAdapter mGoodsCartRecyclerAdapter;         // 购物车列表适配器
    private List<GoodsCart> mGoodsCartList;                 // 购物车列表集合

    // 编辑购物车
    private TextView mEditorBtn;                    // 编辑按钮
    /**
     * Drives the local isCheck marks used for deletion; it has no link to the server-side
     * Pm_Select boxes.
     */
    private CheckBox mSelectAllCheckBox;            // 全选复选框

    // 结算价格
    private Double mPaySum;                         // 实付款

    // 删除
    private RelativeLayout mDelLayout;              // 删除布局
    private Button mDelBtn;                         // 删除按钮

    // 刷新布局
    private RefreshLayout mRefreshLayout;           // 刷新布局

    // 加载等待
    private LoadingRedDialog mLoadingRedDialog;     // 加载等待

    // 状态
    private Toolbar mToolbar;                       // 标签栏
    private boolean isFirst = true;                 // 是否第一次进入

    // 统计
    private int mSelectGoodsCount = 0;              // 选择的商品数量

    // 刷新动画效果
    private boolean mEnableRefresh = true;          // 启动刷新？
    /**
     * Replaced with a new RotateAnimation by each quantity action just before updGoodsCartCount,
     * whose success callback attaches the listener and starts it; it stays null until the first
     * quantity action, which that callback checks. mEnableRefresh lets its listener swap the
     * number only once per run.
     */
    RotateAnimation mRotateAnim = null;             // 刷新动画

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the adapter below is constructed, because the adapter receives
        // mGoodsCartList.
        initPage();
        View view = inflater.inflate(R.layout.fragment_main_goods_cart, container, false);
        // Created before initData, which shows it straight away.
        mLoadingRedDialog = new LoadingRedDialog(getActivity());
        // 刷新布局
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.mmain_fragment_smartlayout);
        // 标签栏
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        StatusBarUtil.setMargin(getActivity(), view.findViewById(R.id.toolbar));      // 留出栏位
        // 结算
        mBuyLayout = (RelativeLayout) view.findViewById(R.id.list_buy_layout);      // 结算布局
        mDelLayout = (RelativeLayout) view.findViewById(R.id.list_del_layout);      // 删除布局
        mSelectAllCheckBox = (CheckBox) view.findViewById(R.id.list_selectall_checkbox);    // 全选复选框
        mSelectAllGoodsBtn = (LinearLayout) view.findViewById(R.id.list_selectall_goods_btn);   // 全选商品按钮
        mSelectAllGoodsCheckBox = (CheckBox) view.findViewById(R.id.list_selectall_goods_checkbox);     // 全选商品复选框
        mEditorBtn = (TextView) view.findViewById(R.id.list_editor_btn);            // 编辑按钮
        mBuyBtn = (Button) view.findViewById(R.id.list_buy_btn);                    // 结算按钮
        mDelBtn = (Button) view.findViewById(R.id.list_del_btn);                    // 删除按钮
        mPriceSumText = (TextView) view.findViewById(R.id.list_price_sum);          // 合计
        mSumTipText = (TextView) view.findViewById(R.id.list_sum_text);             // 件数提示
        // 商品
        mGoodsCartRecyclerView = (RecyclerView) view.findViewById(R.id.rv);         // 商品购物车
        // The adapter subclass owns per-row binding; its click logic reads and writes the
        // fragment's fields (mGoodsCartList, mEnableRefresh, mRotateAnim) directly.
        mGoodsCartRecyclerAdapter = new SlideAdapter<GoodsCart>(getActivity(), mGoodsCartList) {

            /**
             * 点击事件监听
             */
            class ItemClickListener implements View.OnClickListener {
                private TextView mBuyCountText;         // 数量文本
                private ImageButton mDescBtn;           // 减少数量按钮
                private ImageButton mAscBtn;            // 增加数量按钮
                /**
                 * Adapter position captured at bind time; each click uses it to look up the row in
                 * mGoodsCartList.
                 */
                private int mPosition;                  // 位置参数
                /**
                 * A new listener is made on every bind, so mNumber starts from item.BuyCount each
                 * time the row is rebound; notifyDataSetChanged after a failed update therefore
                 * resets it to the stored count.
                 */
                private int mNumber;                    // 保存数量

                public ItemClickListener(int position, int buyCount, TextView buyCountText,
                                         ImageButton descBtn, ImageButton ascBtn) {
                    this.mPosition = position;                  // 保存位置
                    this.mBuyCountText = buyCountText;          // 保存数量指针
                    this.mDescBtn = descBtn;                    // 保存减少数量指针
                    this.mAscBtn = ascBtn;                      // 保存增加数量指针
                    this.mNumber = buyCount;                    // 保存数量
                }

                @Override
                public void onClick(View view) {
                    // One listener serves four views of the row, and the clicked view's id picks
                    // the action.
                    switch (view.getId()) {
                        // 减少数量
                        case R.id.list_count_desc:
                            // The steppers never go below 1. The dialog path has no such floor,
                            // and empty input there keeps the current count.
                            if (mNumber == 1) {
                                return;
                            } else {
                                // Re-arms the animation listener, which clears this flag after its
                                // one swap.
                                mEnableRefresh = true;
                            }
                            // 消息触发仿动画旋转数量
                            float descPivotX = mBuyCountText.getWidth() / 2.0f;
                            float descPivotY = mBuyCountText.getHeight() / 2.0f;
                            // mNumber is lowered before the request, e.g. 3 becomes 2 and 2 is
                            // sent as BuyCount; on success the server's BuyCount is stored first,
                            // and the animation later writes this requested value over it.
                            mNumber = mNumber - 1;
                            // The pivot is the centre of the count text, so the number spins in
                            // place.
                            mRotateAnim = new RotateAnimation(descPivotX, descPivotY, true);
                            // The row is looked up by the bind-time position.
                            updGoodsCartCount(mGoodsCartList.get(mPosition), mBuyCountText, mNumber, 2);
                            break;
                        // 增加数量
                        case R.id.list_count_asc:
                            mEnableRefresh = true;
                            // 消息触发仿动画旋转数量
                            float ascPivotX = mBuyCountText.getWidth() / 2.0f;
                            float ascPivotY = mBuyCountText.getHeight() / 2.0f;
                            mNumber = mNumber + 1;
                            mRotateAnim = new RotateAnimation(ascPivotX, ascPivotY, true);
                            // No upper limit here; e.g. 5 becomes 6 and 6 is sent.
                            updGoodsCartCount(mGoodsCartList.get(mPosition), mBuyCountText, mNumber, 1);
                            break;
                        // 弹窗手动输入数量
                        case R.id.list_count_text:
                            // iCount is the starting value shown in the dialog. mNumber
                            // changes only when the dialog is confirmed.
                            final int iCount = mNumber;
                            // 获取视图
                            View iconViews = LayoutInflater.from(getContext())
                                    .inflate(R.layout.ui_asc_desc_btn, null, false);
                            // The dialog layout reuses the row's ids, so this field and the two
                            // buttons below are the dialog's own views, not the row's.
                            final EditText iCountEdit = (EditText) iconViews.findViewById(R.id.list_count_text);
                            iCountEdit.requestFocus();
                            iCountEdit.setText(Integer.toString(iCount));       // 载入数字
                            // 减少数量
                            ImageButton dscBtn = (ImageButton) iconViews.findViewById(R.id.list_count_desc);
                            dscBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Empty text is read as 0. parseInt throws NumberFormatException
                                    // when the field is not a whole number. The dialog's minus button stops
                                    // at 1, and its plus button has no upper bound.
                                    String text = iCountEdit.getText().toString();
                                    int count = Integer.parseInt(text.isEmpty() ? "0" : text);
                                    // 处理
                                    if (count > 1) {
                                        iCountEdit.setText(Integer.toString(count - 1));
                                    }
                                }
                            });
                            // 增加数量
                            ImageButton ascBtn = (ImageButton) iconViews.findViewById(R.id.list_count_asc);
                            ascBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String text = iCountEdit.getText().toString();
                                    int count = Integer.parseInt(text.isEmpty() ? "0" : text);
                                    // e.g. "4" becomes "5", and empty text becomes "1".
                                    iCountEdit.setText(Integer.toString(count + 1));
                                }
                            });
                            // 进行编辑
                            new AlertDialog.Builder(getContext())
                                    .setTitle("修改数量")
                                    .setView(iconViews)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            String number = iCountEdit.getText().toString();
                                            // Empty text keeps the starting count. Any other text is passed to
                                            // parseInt unchanged.
                                            mNumber = number.isEmpty() ? iCount : Integer.parseInt(number);

                                            mEnableRefresh = true;
                                            // 消息触发仿动画旋转数量
                                            float pivotX = mBuyCountText.getWidth() / 2.0f;
                                            float pivotY = mBuyCountText.getHeight() / 2.0f;
                                            mRotateAnim = new RotateAnimation(pivotX, pivotY, true);
                                            // Only reached on confirm; cancelling sends nothing
                                            // and leaves mNumber as it was.
                                            updGoodsCartCount(mGoodsCartList.get(mPosition), mBuyCountText, mNumber, 0);
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .show();
                            break;

                        // 选择商品
                        case R.id.list_pm_select_btn:
                            // Toggles the server-side purchase selection, not the local isCheck
                            // used for deletion.
                            GoodsCart goodsCart = mGoodsCartList.get(mPosition);
                            UpdPm_Select(goodsCart);
                            break;
                    }
                }
            }

            // Called for each visible row; it sets a fresh ItemClickListener on the row's click
            // targets and reloads every shown value from item, so any rebind drops UI state not
            // yet stored on item.
            @Override
            public void bindData(SlideViewHolder holder, int position, GoodsCart item) {
                // 各类操作绑定事件改为只额外绑定
                // 数量
                ImageButton descBtn = (ImageButton) holder.getView(R.id.list_count_desc);    // 减少数量
                ImageButton ascBtn = (ImageButton) holder.getView(R.id.list_count_asc);            // 增加数量
                TextView buyCountText = holder.getTextView(R.id.list_count_text);    // 数量

                // 绑定ItemClickListener
                ItemClickListener itemClickListener = new ItemClickListener(position, item.BuyCount, buyCountText, descBtn, ascBtn);
                descBtn.setOnClickListener(itemClickListener);                         // 减少
                ascBtn.setOnClickListener(itemClickListener);                          // 增加
                buyCountText.setOnClickListener(itemClickListener);                    // 手动编辑数量
                // 选择
                holder.getView(R.id.list_pm_select_btn).setOnClickListener(itemClickListener);                   // 选择

                // 各类数据
                ImageView imageView = (ImageView) holder.getView(R.id.list_image);     // 商品图像
                // Loads MainImage into the thumbnail through Glide, tied to the activity's
                // lifecycle.
                Glide.with(getActivity()).load(item.MainImage).into(imageView);        // 商品缩略图
                holder.setText(R.id.list_name, item.GoodsName);                 // 商品名称
                holder.setText(R.id.list_attr_tip, item.GoodsAttrNames);        // 商品属性提示
                // e.g. GoodsPrice 9.9 shows as "￥9.9"; Double.toString gives "10.0" for a whole
                // price.
                holder.setText(R.id.list_presentprice_text, "￥" + Double.toString(item.GoodsPrice)); // 商品价格
                holder.setText(R.id.list_count_text, item.BuyCount + "");       // 购买数量

                // 选择
                CheckBox checkBox = (CheckBox) holder.getView(R.id.item_checkbox);      // 寻找复选框
                // isCheck drives the deletion checkbox and Pm_Select == 1 drives the purchase
                // checkbox; any other Pm_Select value shows unchecked.
                checkBox.setChecked(item.isCheck);
                checkBox = (CheckBox) holder.getView(R.id.list_pm_select_checkbox);     // 寻找商品选择复选框
                checkBox.setChecked(item.Pm_Select == 1);
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_goods_cart;
            }
        };
        mGoodsCartRecyclerView.setAdapter(mGoodsCartRecyclerAdapter);
        mGoodsCartRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));

        // initEvent needs the adapter and the bottom-bar views found above; initData then shows
        // the dialog and requests the list.
        initEvent();
        initData();
        return view;
    }

    private void initPage() {
        // The adapter is handed this same list object.
        mGoodsCartList = new ArrayList<>();
    }

    @Override
    public void initData() {
        isFirst = false;        // 取消第一次进入
        // Cleared before the fetch; the real total arrives with the list response.
        mPaySum = 0.00;
        mLoadingRedDialog.show();
        // The loading dialog is shown before the request, and getGoodsCartList's callbacks dismiss
        // it.
        getGoodsCartList();
    }

    /**
     * 设置事件
     */
    public void initEvent() {
        // 结算相关
        mBuyBtn.setOnClickListener(this);                               // 结算
        mEditorBtn.setOnClickListener(this);                            // 编辑
        mDelBtn.setOnClickListener(this);                               // 删除按钮
        // A CheckBox has already flipped its state when its click listener runs, so onClick reads
        // the new state.
        mSelectAllCheckBox.setOnClickListener(this);                    // 全选
        mSelectAllGoodsBtn.setOnClickListener(this);                    // 全选商品
        // 刷新
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            // Pull-to-refresh reuses the same request without showing the loading dialog; the
            // callbacks end the refresh animation.
            getGoodsCartList();
        });
        // item的操作绑定移动中额外绑定事件，只绑定itemView本身的事件
        mGoodsCartRecyclerAdapter.setOnItemClickListener((itemView, position) -> {
            // Row taps toggle the deletion mark only while the editor button reads "完成"; in "编辑"
            // mode taps do nothing here.
            if (!"编辑".equals(mEditorBtn.getText().toString())
                    && "完成".equals(mEditorBtn.getText().toString())) {
                checkedItem(position);
            }
        });
        mGoodsCartRecyclerAdapter.setOnItemLongClickListener(new SlideAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int pos) {
                // A long press in normal mode switches to edit mode and marks the pressed row. The
                // mark is applied 300 ms later as message 2 on mHandler, after openItemAnimation
                // has been called.
                if ("编辑".equals(mEditorBtn.getText().toString())) {
                    editItems();    // 编辑
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                sleep(300);
                                Message msg = new Message();
                                msg.what = 2;
                                msg.arg1 = pos;
                                mHandler.sendMessage(msg);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 总价回调
     */
    public void updPriceSum() {
        // mSelectGoodsCount comes from the server's SelectGoodsCount, not from counting rows here.
        mPriceSumText.setText(Double.toString(mPaySum) + "元");
        mSumTipText.setText("商品总数：" + mSelectGoodsCount + "件");
        // all starts true and turns false at the first row whose Pm_Select is 0, and any turns
        // true at the first nonzero one. With an empty list all stays true and any false, so the
        // select-all box is checked while the buy button is disabled.
        boolean all = true;
        boolean any = false;
        // 更新是否全选
        for (GoodsCart goodsCart : mGoodsCartList) {
            if (goodsCart.Pm_Select == 0) {
                all = all && false;
            } else {
                any = true;
            }
        }

        mSelectAllGoodsCheckBox.setChecked(all);
        // Depends on the local Pm_Select flags, not on mPaySum, so a zero total with a selected
        // row still enables buying.
        if (any == true) {
            // 设置按钮可用
            mBuyBtn.setClickable(true);
            // 更改背景
            mBuyBtn.setBackgroundResource(R.drawable.button_bg_2);
        } else {
            // 设置按钮不可用
            mBuyBtn.setClickable(false);
            // 更改背景
            mBuyBtn.setBackgroundResource(R.drawable.button_bg_6);
        }

    }

    /**
     * 切换编辑/完成状态
     */
    private void editItems() {
        // Normal to edit: rows slide open and the delete bar replaces the buy bar. Text other than
        // the two known labels leaves everything unchanged.
        if ("编辑".equals(mEditorBtn.getText().toString())) {
            mEditorBtn.setText("完成");

            // 开启动画
            mGoodsCartRecyclerAdapter.openItemAnimation();
            // 关闭结算布局
            mBuyLayout.setVisibility(View.GONE);
            // 打开删除布局
            mDelLayout.setVisibility(View.VISIBLE);
        } else if ("完成".equals(mEditorBtn.getText().toString())) {
            // Edit back to normal: local deletion marks are wiped and the select-all box is
            // cleared, so leaving edit mode never keeps a pending deletion set.
            mEditorBtn.setText("编辑");

            mDelLayout.setVisibility(View.GONE);    // 关闭删除布局
            mBuyLayout.setVisibility(View.VISIBLE); // 打开结算布局

            // 初始化数据(复选框不选中)
            for (GoodsCart goodsCart : mGoodsCartList) {
                goodsCart.isCheck = false;
            }
            // 全选复选框不选中
            mSelectAllCheckBox.setChecked(false);
            // 关闭动画
            mGoodsCartRecyclerAdapter.closeItemAnimation();

            // The list is redrawn 300 ms later through mHandler message 1, after
            // closeItemAnimation has been called, so the cleared checkboxes appear.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        sleep(300);
                        mHandler.sendEmptyMessage(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * 获取购物车中的列表
     */
    private void getGoodsCartList() {
        final Map<String, String> params = new HashMap<>();
        params.put("c", "ewangBk");
        params.put("a", "getGoodsCartList");
        // User and storehouse ids come from static MyApplication fields, which must be set before
        // this runs.
        params.put("UserId", Integer.toString(MyApplication.mUserId));
        params.put("StorehouseId", Integer.toString(MyApplication.mStorehouseId));

        // getUrl turns the parameter map into the request URL; the request body is null, so every
        // parameter travels in the URL.
        String url = MyComonFunction.getUrl(params);
        Toast.makeText(getActivity(), "" + MyApplication.mUserId, Toast.LENGTH_SHORT).show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Dismissing and ending the refresh come first, so both close even when the
                    // response reports an error or fails to parse.
                    mLoadingRedDialog.dismiss();        //  隐藏加载类
                    mRefreshLayout.finishRefresh();     //  结束刷新效果
                    // error arrives as a string and is parsed; any nonzero value shows errorname
                    // and leaves the list and totals untouched.
                    int error = Integer.parseInt(response.getString("error"));
                    String errorname = response.getString("errorname");
                    if (error != 0) {
                        Toast.makeText(getActivity(), errorname, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // 反序列化获得购物车列表
                    String sGoodsCartList = response.getString("GoodsCartList");
                    // GoodsCartList is read as text and Gson turns it into a List<GoodsCart>; the
                    // TypeToken keeps the element type that erasure would lose.
                    List<GoodsCart> goodsCartList = GsonUtils.fromJson(sGoodsCartList,
                            new TypeToken<List<GoodsCart>>() {}.getType());

                    // The adapter gets the new rows, and the totals then come from PaySum and
                    // SelectGoodsCount in the same response.
                    mGoodsCartRecyclerAdapter.updateData(goodsCartList);
                    mPaySum = response.getDouble("PaySum");
                    mSelectGoodsCount = response.getInt("SelectGoodsCount");
                    updPriceSum();
                } catch (JSONException e) {
                    // Parse failures are only logged; the dialog was already dismissed above.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failures leave the current list as it was.
                Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                mLoadingRedDialog.dismiss();        //  隐藏加载类
                mRefreshLayout.finishRefresh();     //  结束刷新效果
            }
        });
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    /**
     * 更新商品选中情况
     */
    private void UpdPm_Select(final GoodsCart goodsCart) {
        // 发生改变
        int iPm_Select = goodsCart.Pm_Select == 1 ? 0 : 1;

        // The request carries the flipped value: 1 sends 0, and 0 or any other value sends 1.
        final Map<String, String> params = new HashMap<>();
        params.put("c", "GoodsList");
        params.put("a", "UpdPm_Select");
        // The selection and delete requests take the user id from App.mUserId, while the list and
        // quantity requests use MyApplication.mUserId.
        params.put("UserId", Integer.toString(App.mUserId));
        params.put("GoodsCartId", Integer.toString(goodsCart.GoodsCartId));
        params.put("Pm_Select", Integer.toString(iPm_Select));

        String url = MyComonFunction.getUrl(params);
        mLoadingRedDialog.show();           // 显示加载
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    mLoadingRedDialog.hide();               // 隐藏加载等待

                    int error = Integer.parseInt(response.getString("error"));
                    String errorname = response.getString("errorname");
                    // On a nonzero error the row keeps its old Pm_Select; only the server's echo
                    // of Pm_Select below changes it.
                    if (error != 0) {
                        Toast.makeText(getActivity(), error + errorname, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 更新商品listgoods选择状态
                    goodsCart.Pm_Select = response.getInt("Pm_Select");
                    // 更新总价格
                    mPaySum = response.getDouble("PaySum");
                    // 更新数量
                    mSelectGoodsCount = response.getInt("SelectGoodsCount");
                    // 更新UI
                    mGoodsCartRecyclerAdapter.notifyDataSetChanged();
                    // 总价回调
                    updPriceSum();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                mLoadingRedDialog.dismiss();              // 隐藏加载等待
            }
        });
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    /**
     * 全选或者全不选
     */
    private void UpdAllPm_Select(int iPm_Select) {
        // Applies one Pm_Select value to the whole cart on the server, then copies the server's
        // answer onto every row.
        final Map<String, String> params = new HashMap<>();
        params.put("c", "GoodsList");
        params.put("a", "UpdAllPm_Select");
        params.put("UserId", Integer.toString(App.mUserId));
        params.put("Pm_Select", Integer.toString(iPm_Select));

        String url = MyComonFunction.getUrl(params);
        mLoadingRedDialog.show();           // 显示加载
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    mLoadingRedDialog.dismiss();              // 隐藏加载等待

                    int error = Integer.parseInt(response.getString("error"));
                    String errorname = response.getString("errorname");
                    if (error != 0) {
                        Toast.makeText(getActivity(), error + errorname, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 更新商品listgoods选择状态
                    int Pm_Select = response.getInt("Pm_Select");
                    // Every local row gets the server's value, e.g. 0 after a clear-all, so
                    // updPriceSum then reports none selected and disables buying.
                    for (GoodsCart goodsCart : mGoodsCartList) {
                        goodsCart.Pm_Select = Pm_Select;
                    }
                    // 更新总价格
                    mPaySum = response.getDouble("PaySum");
                    // 更新数量
                    mSelectGoodsCount = response.getInt("SelectGoodsCount");
                    // 更新UI
                    mGoodsCartRecyclerAdapter.notifyDataSetChanged();
                    // 总价回调
                    updPriceSum();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                mLoadingRedDialog.dismiss();              // 隐藏加载等待
            }
        });
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    /**
     * 数量旋转动画进度监听器
     */
    class ItemInterpolatedTimeListener implements RotateAnimation.InterpolatedTimeListener {
        /**
         * The requested count, not the server's BuyCount; it is what gets shown and stored once
         * the animation passes halfway.
         */
        private int mBuyCount;
        private TextView mBuyCountText;
        private GoodsCart mGoodsCart;

        public ItemInterpolatedTimeListener(GoodsCart goodsCart, int number, TextView buyCountText) {
            this.mGoodsCart = goodsCart;
            this.mBuyCount = number;
            this.mBuyCountText = buyCountText;
        }

        @Override
        public void interpolatedTime(float interpolatedTime) {
            // interpolatedTime runs from 0 to 1 over the animation; the flag makes the swap happen
            // on the first frame past 0.5 and then blocks it until the next quantity action sets
            // mEnableRefresh again.
            if (mEnableRefresh && interpolatedTime > 0.5f) {        // 当动画进度过半时
                // 更新数量
                mGoodsCart.BuyCount = mBuyCount;
                updPriceSum();
                // 文本替换
                mBuyCountText.setText(Integer.toString(mBuyCount));
                mEnableRefresh = false;
            }
        }
    }

    /*****************************购物车更新*********************************/

    /**
     * 更新购物车数量
     */
    private void updGoodsCartCount(final GoodsCart goodsCart, final TextView buyCountText,
                                   final int iGoodsCartCount, final int action) {
        // Sends the absolute new count, e.g. 4, not a step; the server replies with the stored
        // BuyCount and new totals.
        final Map<String, String> params = new HashMap<>();
        params.put("c", "ewang");
        params.put("a", "updGoodsCartCount");
        params.put("UserId", Integer.toString(MyApplication.mUserId));
        params.put("GoodsCartId", Integer.toString(goodsCart.GoodsCartId));
        params.put("BuyCount", Integer.toString(iGoodsCartCount));

        String url = MyComonFunction.getUrl(params);
        mLoadingRedDialog.show();           // 显示加载
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    mLoadingRedDialog.dismiss();              // 隐藏加载等待

                    int error = Integer.parseInt(response.getString("error"));
                    String errorname = response.getString("errorname");
                    if (error != 0) {
                        Toast.makeText(getActivity(), error + errorname, Toast.LENGTH_SHORT).show();
                        // Rebinding makes bindData reload item.BuyCount into the text along with a
                        // fresh listener, undoing the local mNumber change.
                        mGoodsCartRecyclerAdapter.notifyDataSetChanged();
                        return;
                    }
                    // 更新购买数量
                    goodsCart.BuyCount = response.getInt("BuyCount");
                    // 更新总价格
                    mPaySum = response.getDouble("PaySum");
                    // 更新数量
                    mSelectGoodsCount = response.getInt("SelectGoodsCount");

                    // mRotateAnim was set by the click path just before this request; the listener
                    // gets the requested count and the text view captured at click time.
                    if (mRotateAnim != null) {
                        // 设置监听
                        mRotateAnim.setInterpolatedTimeListener(new ItemInterpolatedTimeListener(goodsCart, iGoodsCartCount, buyCountText));
                        // Keeps the view in the animation's end state once it finishes.
                        mRotateAnim.setFillAfter(true);
                        // 进行动画处理
                        buyCountText.startAnimation(mRotateAnim);
                    }
                    // 总价回调
                    updPriceSum();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                mLoadingRedDialog.dismiss();              // 隐藏加载等待
                // Same rollback as the error branch of the success callback: rows are rebound from
                // their stored counts.
                mGoodsCartRecyclerAdapter.notifyDataSetChanged();
            }
        });
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }


    /**
     * 删除购物车列表商品
     */
    private void delGoodsList() {
        // Collects the ids of rows marked for deletion as a comma list, e.g. ids 3 and 7 give
        // "3,7," and then "3,7"; with no marks the string stays empty and is still sent.
        String goodsListIds = "";
        for (GoodsCart cart : mGoodsCartList) {
            if (cart.isCheck) {
                goodsListIds += cart.GoodsCartId + ",";
            }
        }
        goodsListIds = goodsListIds.length() > 0 ? goodsListIds.substring(0, goodsListIds.length() - 1) : goodsListIds;

        final Map<String, String> params = new HashMap<>();
        params.put("c", "GoodsList");
        params.put("a", "delGoodsList");
        params.put("UserId", Integer.toString(App.mUserId));
        params.put("GoodsListIds", goodsListIds);

        String url = MyComonFunction.getUrl(params);
        mLoadingRedDialog.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the marks and the list stay as they were.
                Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                mLoadingRedDialog.dismiss();
            }
        });
        MyApplication.getHttpQueues().add(jsonObjectRequest);
    }

    /**********************************处理**********************************/

    /**
     * 延时刷新列表与选中条目
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that created the fragment, since the Handler is
            // built with no arguments; the worker threads in editItems and the long-press listener
            // post here after their 300 ms sleep.
            switch (msg.what) {
                // 1: redraw all rows after leaving edit mode.
                case 1:
                    mGoodsCartRecyclerAdapter.notifyDataSetChanged();
                    break;
                // 2: toggle the long-pressed row's deletion mark; arg1 carries its position.
                case 2:
                    int pos = msg.arg1;
                    checkedItem(pos);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 复选item
     */
    private void checkedItem(int pos) {
        //更新数据并改变全选按钮
        boolean isAllSelect = true;
        // pos must be a valid index into mGoodsCartList, or get throws.
        GoodsCart goodsCart = mGoodsCartList.get(pos);
        if (goodsCart.isCheck) {
            goodsCart.isCheck = false;
        } else {
            goodsCart.isCheck = true;
        }
        // Stops at the first unmarked row; an empty list cannot reach here because the get above
        // needs a row.
        for (GoodsCart item : mGoodsCartList) {
            if (!item.isCheck) {
                isAllSelect = false;        // 循环内有一个复选框没有选中则不为全选
                break;
            }
        }
        mSelectAllCheckBox.setChecked(isAllSelect);
        mGoodsCartRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * 事件监听
     *
     * @param v 视图
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_editor_btn:
                editItems();
                break;
            case R.id.list_selectall_checkbox:
                // The box has already toggled, so checked means the user just asked to mark all
                // rows.
                if (mSelectAllCheckBox.isChecked()) {               // 全选
                    for (GoodsCart item : mGoodsCartList) {
                        item.isCheck = true;
                    }
                } else {
                    for (GoodsCart item : mGoodsCartList) {
                        item.isCheck = false;
                    }
                }
                mGoodsCartRecyclerAdapter.notifyDataSetChanged();
                break;
            case R.id.list_selectall_goods_btn:
                // Sends the opposite of what the box shows: checked, meaning every row is
                // selected, clears all with 0; otherwise 1 selects all.
                UpdAllPm_Select(mSelectAllGoodsCheckBox.isChecked() ? 0 : 1);
                break;
            case R.id.list_del_btn:
                // Deletion runs only after confirmation, and delGoodsList gathers the marked ids
                // at confirm time.
                new AlertDialog.Builder(getContext())
                        .setTitle("确定要删除吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                delGoodsList();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
        }
    }
}
