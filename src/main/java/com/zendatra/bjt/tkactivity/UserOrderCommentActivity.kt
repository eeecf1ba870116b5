/*
 * Shows the signed-in user's shop comments in a pull-to-refresh list and lets the user delete one
 * after confirming. onCreate registers with EventBus, builds the adapter around mShopCommentList,
 * wires the click and refresh listeners, then shows the load animation and requests the first
 * page. The activity and the adapter share that one list: the activity's response handler fills
 * it, and the adapter's delete removes items from it. Each request is a POST added to the
 * application's Volley queue, and its callbacks stop the refresh, hide the loading views and
 * dialog, and then fill the list or show the empty-data layout.
 */
package com.zendatra.bjt.tkactivity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.ShopComment
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_user_shop_comment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

class UserOrderCommentActivity : BaseActivity(), View.OnClickListener {

    /**
     * Sent as PageCount. A page after the first with fewer items than this ends load-more.
     */
    private var mPageCount = 10
    /**
     * Sent as PageNo. A value of 0 makes the response replace the list instead of appending to it,
     * and every reset in this class sets it back to 0.
     */
    private var mPageNo = 0
    /**
     * Must be created before initView, because the adapter keeps this same reference and
     * notifyDataSetChanged only shows changes made to it.
     */
    private lateinit var mShopCommentList: ArrayList<ShopComment>;

    private lateinit var mAdapter: UserOrderCommentAdapter
    private lateinit var mLoadingRedDialog: LoadingRedDialog;
    private lateinit var mLoadingDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_shop_comment)

        //设置状态栏透明
        SystemUtil.setStatusBarTransparent(this)

        mShopCommentList = ArrayList()

        // Paired with the unregister in onDestroy, so the bus stops holding this activity once it
        // is destroyed.
        EventBus.getDefault().register(this);

        initView()
        initEvent()

        MyFun.showLoadLayout(vLoadLayout)//显示加载动画
        // Runs with mPageNo at 0, so the response clears the list and may show the empty-data
        // layout.
        getShopCommentListByUser()
    }

    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)

        mAdapter = UserOrderCommentAdapter(this, mShopCommentList)
        // Paging responses answer load-more through loadMoreEnd or loadMoreComplete in the request
        // callback.
        mAdapter.setEnableLoadMore(true)

        vShopCommentRv.adapter = mAdapter

        //撑开状态栏
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
    }

    fun initEvent() {
        vBackBtn.setOnClickListener(this)
        vNoDataBtn.setOnClickListener(this)

        // Resets to the first page so the response replaces the list. Both request callbacks call
        // finishRefresh to end the spinner.
        refreshLayout.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPageNo = 0;
                getShopCommentListByUser()
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> {
                finish()
            }
            // Retry from the empty-data view does the same first-page reload and shows the load
            // animation again, as onCreate does.
            R.id.vNoDataBtn -> {
                mPageNo = 0;
                MyFun.showLoadLayout(vLoadLayout)
                getShopCommentListByUser()
            }
        }
    }


    /**
     * Parameters go only in the URL built by MyComonFunction.getUrl, and the request body is null.
     * For example, the first load sends PageNo=0 and PageCount=10 with the current user's id.
     */
    private fun getShopCommentListByUser() {
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "getShopCommentListByUser"
        map["UserId"] = MyApplication.mUserId.toString()
        map["PageNo"] = mPageNo.toString()
        map["PageCount"] = mPageCount.toString()

        val url = MyComonFunction.getUrl(map)
        Log.i("HJK-LOG", url)

        val jr = JsonObjectRequest(Request.Method.POST, url, null,
                Response.Listener { response ->
                    //结束刷新
                    refreshLayout.finishRefresh()
                    //隐藏加载动画
                    MyFun.hideLoadLayout(vLoadLayout)

                    mLoadingRedDialog.dismiss()
                    try {
                        // A missing key throws the JSONException handled below. A nonzero code
                        // shows the code and name joined in a toast and leaves the list untouched.
                        val error = response.getString("error").toInt()
                        val errorName = response.getString("errorname")
                        if (error != 0){
                            Toast.makeText(this,"$error$errorName",Toast.LENGTH_SHORT).show()
                            return@Listener
                        }
                        // The TypeToken keeps the generic element type, so Gson can parse the
                        // ShopCommentList string into ShopComment objects.
                        val shopCommentList =
                                GsonUtils.fromJson(response.getString("ShopCommentList"), object : TypeToken<List<ShopComment>>() {}.type) as List<ShopComment>

                        // The list is cleared and the adapter notified before the emptiness check.
                        // An empty first page therefore leaves an empty list with only the
                        // empty-data layout showing.
                        if (mPageNo == 0) {
                            vNoDataLayout.visibility = View.GONE
                            mShopCommentList.clear()
                            mAdapter.notifyDataSetChanged()
                            if (shopCommentList.isEmpty()){
                                vNoDataLayout.visibility = View.VISIBLE
                                return@Listener
                            }
                        } else {
                            // With 10 per page, a later page of 7 calls loadMoreEnd and stops
                            // further loading. A full page of 10 calls loadMoreComplete, which
                            // allows another load.
                            if (shopCommentList.size < mPageCount) {
                                mAdapter.loadMoreEnd()
                            } else {
                                mAdapter.loadMoreComplete()
                            }
                        }

                        // Both branches reach this line. On the first page the list was just
                        // cleared, so appending here amounts to a replacement.
                        mShopCommentList.addAll(shopCommentList)
                        mAdapter.notifyDataSetChanged()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener{
                    // A network failure leaves the list and the pages as they were. The refresh,
                    // the load animation and the dialog are closed.
                    refreshLayout.finishRefresh()
                    MyFun.hideLoadLayout(vLoadLayout)
                    mLoadingRedDialog.dismiss()
                    Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
                })
        //设置超时重连机制，时长20秒，重试1次，超时倍数1f
        jr.retryPolicy = DefaultRetryPolicy(20 * 1000, 1, 1f)
        MyApplication.getHttpQueues().add(jr)
    }

    /**
     * Delivered on the main thread because of ThreadMode.MAIN. It only reads the event's act
     * field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(busEvent: BusEvent) {
        val action = busEvent.act
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Binds each ShopComment to item_user_shop_comment. The data list is the same instance the
     * activity fills. The adapter owns a separate LoadingRedDialog, shown before a delete and
     * dismissed in both delete callbacks.
     */
    class UserOrderCommentAdapter(val context: Context, data: List<ShopComment>) :
            BaseQuickAdapter<ShopComment, BaseViewHolder>(R.layout.item_user_shop_comment, data) {
        var mLoadingRedDialog: LoadingRedDialog

        init {
            mLoadingRedDialog = LoadingRedDialog(context)
        }

        /**
         * Sends ShopCommentId in the URL. On success it looks up the item by id, not by position,
         * so it still finds the right row if the list changed while the request was pending.
         */
        fun delShopComment(shopComment: ShopComment) {
            val map = HashMap<String, String>()
            map["c"] = "ewangBk"
            map["a"] = "delShopComment"
            map["ShopCommentId"] = shopComment.ShopCommentId.toString()

            val url = MyComonFunction.getUrl(map)
            Log.i("HJK-LOG", url)

            val jr = JsonObjectRequest(Request.Method.POST, url, null,
                    Response.Listener { response ->
                        mLoadingRedDialog.dismiss()
                        try {
                            val error = response.getString("error").toInt()
                            val errorName = response.getString("errorname")
                            // A nonzero code keeps the item in the list and only shows a toast.
                            if (error != 0) {
                                Toast.makeText(context, "$error$errorName", Toast.LENGTH_SHORT).show()
                                return@Listener
                            }
                            for ((index, item) in data.withIndex()) {
                                if (item.ShopCommentId == shopComment.ShopCommentId) {
                                    remove(index)
                                    // Stops right after remove, so the loop never continues over a
                                    // list it has just changed.
                                    break
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    },
                    Response.ErrorListener {
                        mLoadingRedDialog.dismiss()
                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show()
                    })
            //设置超时重连机制，时长20秒，重试1次，超时倍数1f
            jr.retryPolicy = DefaultRetryPolicy(20 * 1000, 1, 1f)
            MyApplication.getHttpQueues().add(jr)
        }

        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder, item: ShopComment) {
            // Each score is shown as its label, then the number, then a unit. A WeiCore of 4 puts
            // 4 between the taste label and the unit.
            helper.setText(R.id.vShopNameText, item.ShopName)
                    .setText(R.id.vCommentTimeText, item.AddTime)
                    .setText(R.id.vWeiCoreText, "口味:" + item.WeiCore.toString() + "星")
                    .setText(R.id.vBaoCoreText, "包装:" + item.BaoCore.toString() + "星")
                    .setText(R.id.vPeiSongCoreText, "配送:" + item.RiderManYi.toString() + "星")
                    .setText(R.id.vShopCommentText, item.ShopComment) //店家评价
                    .setText(R.id.vRiderCommentText, item.RiderComment) //骑手评价
                    .setText(R.id.vReplyContentText, item.ReplyContent) //回复内容

            val vShopScoreBar = helper.getView<RatingBar>(R.id.vShopScoreBar)
            // ManCore is the overall rating and drives the star bar directly.
            vShopScoreBar.rating = item.ManCore
            //是否已经回复
            val vReplyLayout = helper.getView<LinearLayout>(R.id.vReplyLayout)
            // Set explicitly in both cases, because recycled holders may still show the previous
            // item's visibility.
            if (item.ReplyContent != "") {
                vReplyLayout.visibility = View.VISIBLE
            } else {
                vReplyLayout.visibility = View.GONE
            }


            //店家图标
            val vShopIconImg = helper.getView<ImageView>(R.id.vShopIconImg)
            // Shows img_blank until ShopPhoto loads, and Glide ties the load to the adapter's
            // context.
            Glide.with(context)
                    .load(item.ShopPhoto)
                    .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                    .into(vShopIconImg)


            //删除
            val vDeleteText = helper.getView<TextView>(R.id.vDeleteText)

            // Set on every bind so the listener captures this row's item, replacing any listener
            // left on a recycled view.
            vDeleteText.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View) {
                    // Confirmation dialog: the positive button starts the delete, and the negative
                    // button only closes the dialog.
                    val builder = AlertDialog.Builder(mContext)
                    builder.setTitle("提示")
                    builder.setMessage("您确定要清空所有搜索记录?")
                    builder.setPositiveButton("删除") { dialog, _ ->
                        dialog.dismiss()
                        // Shown before the request so that delShopComment's success and error
                        // callbacks can dismiss it.
                        mLoadingRedDialog.show()
                        delShopComment(item)
                    }
                    builder.setNegativeButton("取消") { dialog, _ ->
                        dialog.dismiss()
                    }
                    val dialog = builder.create()
                    dialog.show()
                }

            })
        }
    }
}
