/*
 * Shows the current user's account page: avatar, name, balance, points and four order-count
 * badges, plus entry buttons that open other screens. onCreateView inflates the layout and binds
 * every view field. onLazyInitView then registers for EventBus, loads data through resetUser and
 * wires listeners. resetUser either fills in logged-out placeholders or shows a loading dialog and
 * calls getUserDetailForQjb, whose Volley response fills the views; pull-to-refresh and EventBus
 * acts 7, 9 and 39 repeat that load. A user id of 0 counts as logged out, and most buttons send
 * such users to MyFun.getLogin instead of their target screen.
 */
package com.zendatra.bjt.qjbfragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.ButtonBarLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.QjbOrderStatus
import com.zendatra.bjt.entity.User
import com.zendatra.bjt.ewactivity.EwGoodsBrowseActivity
import com.zendatra.bjt.ewactivity.EwGoodsCollectActivity
import com.zendatra.bjt.ewactivity.EwGoodsCommentListActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.qjbactivity.QjbOrderListActivity
import com.zendatra.bjt.qjbactivity.QjbOrderTuiActivity
import com.zendatra.bjt.qjbactivity.QjbUserIntegralActivity
import com.zendatra.bjt.test.base.BaseMainFragment
import com.zendatra.bjt.tkactivity.BarcodePayActivity
import com.zendatra.bjt.tkactivity.ChangeActivity
import com.zendatra.bjt.tkactivity.CouponRecordActivity
import com.zendatra.bjt.tkactivity.FeedbackActivity
import com.zendatra.bjt.tkactivity.MyAddressActivity
import com.zendatra.bjt.tkactivity.SettingActivity
import com.zendatra.bjt.tkactivity.ShopBrowseActivity
import com.zendatra.bjt.tkactivity.ShopCollectActivity
import com.zendatra.bjt.tkactivity.UserDetailActivity
import com.zendatra.bjt.tkactivity.UserPayActivity
import com.zendatra.bjt.util.DensityUtil
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException

/**
 * One onClick, registered on every clickable view in initEvent, dispatches all taps by view id.
 */
class QjbHomeUserFragment : BaseMainFragment(), View.OnClickListener {

    private lateinit var vRefreshLayout: SmartRefreshLayout
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mScrollView: NestedScrollView
    private lateinit var mButtonBarLayout: ButtonBarLayout
    private lateinit var mToolbar: Toolbar
    private lateinit var mParallax: ImageView
    /**
     * Base offset for the parallax image's translation; nothing here changes it from 0, so the
     * image moves up by exactly mScrollY.
     */
    private var mOffset = 0
    /**
     * Last applied scroll distance, clamped to at most the fade height h in the scroll listener;
     * it drives the header alpha and the parallax shift.
     */
    private var mScrollY = 0
    private lateinit var mAddressBtn: LinearLayout
    private lateinit var vFeedbackBtn: LinearLayout
    private lateinit var mSettingBtn: ImageView
    private lateinit var mUserMsgBtn: LinearLayout
    private lateinit var vBackBtn: ImageView
    private lateinit var vIntegralText: TextView
    private lateinit var vUserPhoto: ImageView
    private lateinit var vUserNameText: TextView
    private lateinit var vPayOrderBtn: LinearLayout
    private lateinit var vOrder1Btn: LinearLayout
    private lateinit var vOrder2Btn: LinearLayout
    private lateinit var vOrder3Btn: LinearLayout
    private lateinit var vOrder4Btn: LinearLayout
    private lateinit var vOrder1Text: TextView
    private lateinit var vOrder2Text: TextView
    private lateinit var vOrder3Text: TextView
    private lateinit var vOrder4Text: TextView
    private lateinit var vUserIntegralBtn: LinearLayout
    private lateinit var vToolbar: Toolbar
    private lateinit var vMoneyText: TextView
    private lateinit var vPayCodeBtn: LinearLayout
    private lateinit var vChangeBtn: LinearLayout
    private lateinit var vMoreOrderBtn: LinearLayout
    private lateinit var vTuiBtn: LinearLayout


    /**
     * Factory that attaches an empty arguments Bundle, so arguments is non-null but carries no
     * keys.
     */
    companion object {
        @JvmStatic
        fun newInstance(): QjbHomeUserFragment {
            val args = Bundle()
            val fragment = QjbHomeUserFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        val view = inflater.inflate(R.layout.fragment_qjb_home_user, container, false)
        // Only binds view fields here; EventBus registration, data loading and click wiring wait
        // for onLazyInitView.
        initView(view)
        return view
    }

    private fun initView(view: View) {
        initialView(view)
    }

    /**
     * Order matters: registration first so reload events are caught, then initData, which may
     * start a request before initEvent wires the refresh and click listeners.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Matched by the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        // Replaces the dialog created in initialView with one built from the current activity; the
        // request callbacks show and dismiss this field.
        mLoadingRedDialog = LoadingRedDialog(activity)
        initData()
        initEvent()
    }

    private fun initialView(view: View) {
        mLoadingRedDialog = LoadingRedDialog(activity)
        vRefreshLayout = view.findViewById(R.id.vRefreshLayout)
        mScrollView = view.findViewById(R.id.vScrollView)
        mButtonBarLayout = view.findViewById(R.id.vButtonBarLayout)
        mToolbar = view.findViewById(R.id.vToolbar)
        mParallax = view.findViewById(R.id.vParallax)
        mAddressBtn = view.findViewById(R.id.vAddressBtn)
        mSettingBtn = view.findViewById(R.id.vSettingBtn)
        mUserMsgBtn = view.findViewById(R.id.vUserMsgBtn)
        vBackBtn = view.findViewById(R.id.vBackBtn)
        vIntegralText = view.findViewById(R.id.vIntegralText)
        vUserPhoto = view.findViewById(R.id.vUserPhoto)
        vUserNameText = view.findViewById(R.id.vUserNameText)
        vPayCodeBtn = view.findViewById(R.id.vPayCodeBtn)
        vMoneyText = view.findViewById(R.id.vMoneyText)
        vChangeBtn = view.findViewById(R.id.vChangeBtn)
        vMoreOrderBtn = view.findViewById(R.id.vMoreOrderBtn)

        vTuiBtn = view.findViewById(R.id.vTuiBtn)
        vFeedbackBtn = view.findViewById(R.id.vFeedbackBtn)
        vPayOrderBtn = view.findViewById(R.id.vPayOrderBtn)
        vOrder1Btn = view.findViewById(R.id.vOrder1Btn)
        vOrder2Btn = view.findViewById(R.id.vOrder2Btn)
        vOrder3Btn = view.findViewById(R.id.vOrder3Btn)
        vOrder4Btn = view.findViewById(R.id.vOrder4Btn)
        vOrder1Text = view.findViewById(R.id.vOrder1Text)
        vOrder2Text = view.findViewById(R.id.vOrder2Text)
        vOrder3Text = view.findViewById(R.id.vOrder3Text)
        vOrder4Text = view.findViewById(R.id.vOrder4Text)
        vUserIntegralBtn = view.findViewById(R.id.vUserIntegralBtn)

        // Same view id as mToolbar, so vToolbar and mToolbar hold the same Toolbar: one field is
        // used for padding, the other for the scroll-driven background colour.
        vToolbar = view.findViewById(R.id.vToolbar)
        // Top padding equal to the status bar height keeps the toolbar content below the status
        // bar.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(mContext), 0, 0)
        mSettingBtn.setColorFilter(ContextCompat.getColor(mContext, R.color.colorText))
    }

    private fun initData() {
        resetUser()
    }

    private fun initEvent() {
        mAddressBtn.setOnClickListener(this)
        mSettingBtn.setOnClickListener(this)
        mUserMsgBtn.setOnClickListener(this)
        vTuiBtn.setOnClickListener(this)
        vFeedbackBtn.setOnClickListener(this)
        vPayOrderBtn.setOnClickListener(this)
        vUserIntegralBtn.setOnClickListener(this)
        vPayCodeBtn.setOnClickListener(this)
        vChangeBtn.setOnClickListener(this)
        vMoreOrderBtn.setOnClickListener(this)
        vOrder1Btn.setOnClickListener(this)
        vOrder2Btn.setOnClickListener(this)
        vOrder3Btn.setOnClickListener(this)
        vOrder4Btn.setOnClickListener(this)
        vBackBtn.setOnClickListener(this)
        // These six buttons have no fields, so they are looked up from the fragment's root view;
        // view!! throws if the fragment has no view at this point.
        for (id in intArrayOf(R.id.vRedPacketBtn, R.id.vShopCollectBtn, R.id.vShopBrowseBtn, R.id.vGoodsCollectBtn, R.id.vGoodsBrowseBtn, R.id.vGoodsCommentBtn)) {
            view!!.findViewById<View>(id).setOnClickListener(this)
        }
        mScrollView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            private var lastScrollY = 0
            // Fade distance h is 50dp converted to pixels; on a density-3 screen that is 150px.
            private val h = DensityUtil.dp2px(activity!!, 50f)
            // Masking with 0x00ffffff keeps only the RGB part of the primary colour, so an alpha
            // byte can be ORed in on each scroll.
            private val color = ContextCompat.getColor(activity!!, R.color.colorPrimary) and 0x00ffffff

            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                var scrollY = scrollY
                // Updates only while the previous applied position was below h. Example with h =
                // 150: scrolling to 300 clamps to 150 and stores it. The next event at 100 is
                // skipped, because 150 is not below 150, but stores 100. An event at 80 after that
                // is applied.
                if (lastScrollY < h) {
                    // Caps the distance at h, so the header is fully opaque at h and never goes
                    // past that.
                    scrollY = Math.min(h, scrollY)
                    mScrollY = if (scrollY > h) h else scrollY
                    // Header alpha rises linearly, for example 75 / 150 gives 0.5.
                    mButtonBarLayout.alpha = 1f * mScrollY / h
                    // Integer alpha 255 * 75 / 150 = 127 (0x7F) is shifted into the top byte,
                    // giving 0x7F000000 ORed with the RGB colour.
                    mToolbar.setBackgroundColor(255 * mScrollY / h shl 24 or color)
                    mParallax.translationY = (mOffset - mScrollY).toFloat()
                }
                // Stores the clamped value when the branch ran, otherwise the raw scroll position.
                lastScrollY = scrollY
            }
        })

        vRefreshLayout.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh reloads without showing the dialog; both request listeners call
                // finishRefresh to stop the spinner.
                getUserDetailForQjb()
            }
        })
    }

    private fun resetUser() {
        // A user id of 0 is the logged-out case: the counters show "0", the avatar shows the
        // no-login image and the name line becomes a login/register prompt.
        if (MyApplication.mUserId == 0) {
            vIntegralText.text = "0"
            vUserNameText.text = "0"
            vMoneyText.text = "0"
            vUserPhoto.setImageResource(R.mipmap.ic_no_login)
            // The grey text colour here is swapped to black by a successful load.
            vUserNameText.setTextColor(resources.getColor(R.color.colorText))
            vUserNameText.text = "登录/注册"
        } else {
            // The dialog is dismissed in both the success and the error listener.
            mLoadingRedDialog.show()
            getUserDetailForQjb()
        }
    }

    private fun getUserDetailForQjb() {
        // The query pairs c, a and UserId are turned into the request URL by
        // MyComonFunction.getUrl.
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "getUserDetailForQjb"
        map["UserId"] = MyApplication.mUserId.toString()
        val URL = MyComonFunction.getUrl(map)
        Log.i("HJK-LOG", URL)
        // POST with a null JSON body, so the parameters travel only in the URL built above.
        val request = JsonObjectRequest(Request.Method.POST, URL,
            null, Response.Listener { response ->
                mLoadingRedDialog.dismiss()
                // The dialog is dismissed and the refresh finished before parsing, so the UI stops
                // waiting even when the error code is nonzero or parsing throws.
                vRefreshLayout.finishRefresh()
                try {
                    // getString throws JSONException when a key is missing, and the catch below
                    // only prints it, leaving the views unchanged.
                    val error = response.getString("error").toInt()
                    // The value is discarded; the call only requires the errorname key to be
                    // present.
                    response.getString("errorname")
                    when (error) {
                        // Only error code 0 updates the views; any other code returns early and
                        // keeps what is already shown.
                        0 -> {
                            val user: User =
                                GsonUtils.fromJson<User>(response.getString("UserObj"), User::class.java)
                            // Glide.with(this) ties the image load to this fragment's lifecycle;
                            // the avatar is cropped to a circle and the no-login image shows until
                            // the load completes.
                            Glide.with(this).load(user.Photo).apply(RequestOptions().circleCrop()
                                .placeholder(R.mipmap.ic_no_login)).into(vUserPhoto)

                            // The TypeToken subclass keeps the List<QjbOrderStatus> element type
                            // at runtime, which a plain class literal cannot express for a generic
                            // list.
                            val mlist: List<QjbOrderStatus> = GsonUtils.fromJson(response.getString("QjbOrderStatusList"), object : TypeToken<List<QjbOrderStatus>>() {}.type)
                            for (qjbOrderStatus in mlist) {
                                Log.i("hjk_log", qjbOrderStatus.OrderCount.toString())
                                // Status 1 to 4 feed badges 1 to 4 and other statuses are ignored.
                                // A count of 0 hides the badge. A status missing from the list
                                // keeps its previous badge.
                                when(qjbOrderStatus.Status){
                                    1 -> {
                                        if(qjbOrderStatus.OrderCount == 0) vOrder1Text.visibility = View.GONE else vOrder1Text.visibility = View.VISIBLE
                                        vOrder1Text.text = qjbOrderStatus.OrderCount.toString()
                                    }
                                    2 -> {
                                        if(qjbOrderStatus.OrderCount == 0) vOrder2Text.visibility = View.GONE else vOrder2Text.visibility = View.VISIBLE
                                        vOrder2Text.text = qjbOrderStatus.OrderCount.toString()
                                    }
                                    3 -> {
                                        if(qjbOrderStatus.OrderCount == 0) vOrder3Text.visibility = View.GONE else vOrder3Text.visibility = View.VISIBLE
                                        vOrder3Text.text = qjbOrderStatus.OrderCount.toString()
                                    }
                                    4 -> {
                                        if(qjbOrderStatus.OrderCount == 0) vOrder4Text.visibility = View.GONE else vOrder4Text.visibility = View.VISIBLE
                                        vOrder4Text.text = qjbOrderStatus.OrderCount.toString()
                                    }
                                }
                            }

                            // Two decimals, for example 12.5 becomes "12.50". String.format uses
                            // the default locale, so the decimal separator follows the device
                            // settings.
                            val money = String.format("%.2f", user.Money)
                            vMoneyText.text = "￥$money"

                            val integral = String.format("%.2f", user.Integral)
                            vIntegralText.text = integral
                            vUserNameText.text = user.Name
                            // Switches the name from the logged-out grey to black.
                            vUserNameText.setTextColor(resources.getColor(R.color.colorBlack))
                        }
                        else -> return@Listener
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener {
                mLoadingRedDialog.dismiss()
                vRefreshLayout.finishRefresh()
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show() })
        // 20-second timeout, one retry and backoff multiplier 1.0, so the retry also waits 20
        // seconds. A request can take about 40 seconds before the error listener runs.
        request.retryPolicy = DefaultRetryPolicy(
            20000,
            1, 1.0f
        )
        // Queued on the application-wide Volley queue; the listeners run on the main thread, where
        // the view updates must happen.
        MyApplication.getHttpQueues().add(request)
    }

    @Subscribe
    fun onEventMainThread(event: BusEvent) {
        // Acts 9, 7 and 39 all reload the page the same way; any other act is ignored.
        when (event.act) {
            9 -> {
                resetUser()
            }
            7 -> {
                resetUser()
            }
            39 ->
                resetUser()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here, not in onDestroyView, keeps events arriving until the fragment
        // itself is destroyed.
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View) {
        // The address, setting and back buttons always act. Every other branch checks the user id
        // first and calls MyFun.getLogin instead of opening the screen when the id is 0.
        when (v.id) {
            R.id.vAddressBtn -> startActivity(Intent(activity, MyAddressActivity::class.java))
            R.id.vSettingBtn -> startActivity(Intent(activity, SettingActivity::class.java))
            R.id.vShopBrowseBtn -> if (MyApplication.mUserId == 0) {
                MyFun.getLogin(activity)
            } else {
                startActivity(Intent(activity, ShopBrowseActivity::class.java))
            }
            R.id.vShopCollectBtn -> if (MyApplication.mUserId == 0) {
                MyFun.getLogin(activity)
            } else {
                startActivity(Intent(activity, ShopCollectActivity::class.java))
            }
            R.id.vUserMsgBtn -> if (MyApplication.mUserId == 0) {
                MyFun.getLogin(activity)
            } else {
                startActivity(Intent(activity, UserDetailActivity::class.java))
            }
            R.id.vGoodsCollectBtn -> if (MyApplication.mUserId == 0) {
                MyFun.getLogin(activity)
            } else {
                startActivity(Intent(activity, EwGoodsCollectActivity::class.java))
            }
            R.id.vGoodsBrowseBtn -> if (MyApplication.mUserId == 0) {
                MyFun.getLogin(activity)
            } else {
                startActivity(Intent(activity, EwGoodsBrowseActivity::class.java))
            }
            R.id.vGoodsCommentBtn -> if (MyApplication.mUserId == 0) {
                MyFun.getLogin(activity)
            } else {
                startActivity(Intent(activity, EwGoodsCommentListActivity::class.java))
            }
            R.id.vChangeBtn -> if (MyApplication.mUserId == 0) {
                MyFun.getLogin(activity)
            } else {
                startActivity(Intent(activity, ChangeActivity::class.java))
            }
            R.id.vRedPacketBtn -> if (MyApplication.mUserId == 0) {
                MyFun.getLogin(activity)
            } else {
                startActivity(Intent(activity, CouponRecordActivity::class.java))
            }
            R.id.vPayOrderBtn -> if (MyApplication.mUserId == 0) {
                MyFun.getLogin(activity)
            } else {
                startActivity(Intent(activity, UserPayActivity::class.java))
            }
            R.id.vMoreOrderBtn -> if (MyApplication.mUserId == 0) {
                MyFun.getLogin(activity)
            } else {
                startActivity(Intent(activity, QjbOrderListActivity::class.java))
            }
            R.id.vTuiBtn -> if (MyApplication.mUserId == 0) {
                MyFun.getLogin(activity)
            } else {
                startActivity(Intent(activity, QjbOrderTuiActivity::class.java))
            }
            R.id.vPayCodeBtn -> if (MyApplication.mUserId == 0) {
                MyFun.getLogin(activity)
            } else {
                startActivity(Intent(activity, BarcodePayActivity::class.java))
            }
            R.id.vUserIntegralBtn -> if (MyApplication.mUserId == 0) {
                MyFun.getLogin(activity)
            } else {
                startActivity(Intent(activity, QjbUserIntegralActivity::class.java))
            }
            R.id.vBackBtn -> {
                // Closes the whole host activity, not just this fragment.
                activity!!.finish()
            }
            R.id.vOrder1Btn -> {
                if (MyApplication.mUserId == 0) {
                    MyFun.getLogin(activity)
                } else {
                    val intent = Intent(activity, QjbOrderListActivity::class.java)
                    // Type uses the same 1 to 4 numbering as the Status badges, so order button N
                    // opens the list for the status shown on badge N; the more-orders button opens
                    // the list with no Type extra.
                    intent.putExtra("Type", 1)
                    startActivity(intent)
                }
            }
            R.id.vOrder2Btn -> {
                if (MyApplication.mUserId == 0) {
                    MyFun.getLogin(activity)
                } else {
                    val intent = Intent(activity, QjbOrderListActivity::class.java)
                    intent.putExtra("Type", 2)
                    startActivity(intent)
                }
            }
            R.id.vOrder3Btn -> {
                if (MyApplication.mUserId == 0) {
                    MyFun.getLogin(activity)
                } else {
                    val intent = Intent(activity, QjbOrderListActivity::class.java)
                    intent.putExtra("Type", 3)
                    startActivity(intent)
                }
            }
            R.id.vOrder4Btn -> {
                if (MyApplication.mUserId == 0) {
                    MyFun.getLogin(activity)
                } else {
                    val intent = Intent(activity, QjbOrderListActivity::class.java)
                    intent.putExtra("Type", 4)
                    startActivity(intent)
                }
            }
            R.id.vFeedbackBtn -> {
                if(MyApplication.mUserId == 0){
                    MyFun.getLogin(activity)
                }else{
                    startActivity(Intent(activity, FeedbackActivity::class.java))
                }
            }
        }
    }
}
