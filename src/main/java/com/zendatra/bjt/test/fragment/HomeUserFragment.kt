/*
 * Shows the user's account page: a profile header with balance, points and order badges, plus a
 * grid of entries that open other screens. Views are bound once in onCreateView, and on the first
 * lazy init the fragment subscribes to EventBus, loads data and wires listeners, in that order.
 * resetUser chooses between a logged-out placeholder state and a POST through Volley that fills
 * the header. The same POST runs again on pull-to-refresh and when an EventBus event with act 7, 9
 * or 39 arrives. A scroll listener fades the toolbar and bar in over the first 50dp and shifts the
 * header image.
 */
package com.zendatra.bjt.test.fragment

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zendatra.bjt.R
import com.zendatra.bjt.activity.WebActivity
import com.zendatra.bjt.entity.User
import com.zendatra.bjt.ewactivity.EwGoodsBrowseActivity
import com.zendatra.bjt.ewactivity.EwGoodsCollectActivity
import com.zendatra.bjt.ewactivity.EwGoodsCommentListActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.qjbactivity.MainActivity
import com.zendatra.bjt.qjbactivity.QjbUserIntegralActivity
import com.zendatra.bjt.test.base.BaseMainFragment
import com.zendatra.bjt.tkactivity.ChangeActivity
import com.zendatra.bjt.tkactivity.CouponRecordActivity
import com.zendatra.bjt.tkactivity.FeedbackActivity
import com.zendatra.bjt.tkactivity.MyAddressActivity
import com.zendatra.bjt.tkactivity.OrderActivity
import com.zendatra.bjt.tkactivity.SettingActivity
import com.zendatra.bjt.tkactivity.ShopBrowseActivity
import com.zendatra.bjt.tkactivity.ShopCollectActivity
import com.zendatra.bjt.tkactivity.UserDetailActivity
import com.zendatra.bjt.tkactivity.UserOrderCommentActivity
import com.zendatra.bjt.tkactivity.UserPayActivity
import com.zendatra.bjt.util.DensityUtil
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException

class HomeUserFragment : BaseMainFragment(), View.OnClickListener {

    /**
     * Created in initialView before any request can run. It is shown only by resetUser, but every
     * request outcome dismisses it, including refreshes that never showed it.
     */
    private lateinit var mLoadingRedDialog: LoadingRedDialog

    // 个人中心
    private lateinit var vChangeBtn: LinearLayout
    private lateinit var mScrollView: NestedScrollView
    private lateinit var mToolbar: Toolbar
    private lateinit var mButtonBarLayout: LinearLayout
    private lateinit var mParallax: ImageView

    /**
     * Last scroll position inside the fade band, clamped to 0..h by the scroll listener. It drives
     * the bar alpha, the toolbar alpha byte and the parallax shift together.
     */
    private var mScrollY = 0
    /**
     * Base vertical translation of the header image. Nothing in this class changes it from 0, so
     * the image moves up by exactly mScrollY pixels.
     */
    private var mOffset = 0
    private lateinit var mAddressBtn: LinearLayout
    private lateinit var mSettingBtn: ImageView
    private lateinit var mUserMsgBtn: LinearLayout
    private lateinit var mMyCommentBtn: LinearLayout

    private lateinit var vUserPhoto: ImageView
    private lateinit var vUserNameText: TextView

    private lateinit var vKeFuBtn: LinearLayout
    private lateinit var vFeedbackBtn: LinearLayout
    private lateinit var vJiFenShopBtn: LinearLayout //我的积分商城
    private lateinit var vPayOrderBtn: LinearLayout

    private lateinit var vIntegralText: TextView

    private lateinit var vShopCollectBtn: LinearLayout
    private lateinit var vShopBrowseBtn: LinearLayout
    private lateinit var vGoodsCollectBtn: LinearLayout
    private lateinit var vGoodsBrowseBtn: LinearLayout
    private lateinit var vGoodsCommentBtn: LinearLayout

    private lateinit var vUserIntegralBtn: LinearLayout //积分流水
    private lateinit var vCouponLayout: LinearLayout

    private lateinit var vAllOrderBtn: LinearLayout
    private lateinit var vOrder1Text: TextView
    private lateinit var vOrder2Text: TextView
    private lateinit var vOrder3Text: TextView
    private lateinit var vOrder4Text: TextView

    private lateinit var vMoneyText: TextView
    /**
     * This photo and name pair mirrors vUserPhoto and vUserNameText. resetUser and the response
     * handler write both pairs, so a change to one should reach the other.
     */
    private lateinit var vSUserPhoto:ImageView
    private lateinit var vSUserNameText:TextView
    /**
     * This refers to the same R.id.vToolbar view as mToolbar. Padding set here and colours set
     * through mToolbar act on one widget.
     */
    private lateinit var vToolbar:Toolbar
    private lateinit var vRefreshLayout: SmartRefreshLayout

    companion object {
        @JvmStatic
        fun newInstance(): HomeUserFragment {
            // The Bundle is empty. It still gives the fragment a non-null arguments object that
            // callers can add to later.
            val args = Bundle()
            val fragment = HomeUserFragment()
            fragment.arguments = args
            return fragment
        }
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container. Passing true would attach it twice.
        val view = inflater.inflate(R.layout.fragment_tk_home_user, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        initialView(view)
    }

    /**
     * Runs once per view; BaseMainFragment ends the registration when the view is destroyed, since
     * registering the same subscriber twice makes EventBus throw.
     * initEvent calls requireView(), so the view from onCreateView must already exist.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        EventBus.getDefault().register(this)
        initData()
        initEvent()
    }


    private fun initialView(root: View) {
        // The dialog needs the hosting activity, so the fragment must already be attached when
        // onCreateView runs.
        mLoadingRedDialog = LoadingRedDialog(activity)
        vOrder1Text = root.findViewById(R.id.vOrder1Text)
        vOrder2Text = root.findViewById(R.id.vOrder2Text)
        vOrder3Text = root.findViewById(R.id.vOrder3Text)
        vOrder4Text = root.findViewById(R.id.vOrder4Text)
        vRefreshLayout = root.findViewById(R.id.vRefreshLayout)
        //财务余额转为电子币按钮
        vChangeBtn = root.findViewById(R.id.vChangeBtn)
        vMoneyText = root.findViewById(R.id.vMoneyText)
        //个人中心

        mScrollView = root.findViewById(R.id.vScrollView)
        mButtonBarLayout = root.findViewById(R.id.vButtonBarLayout)
        mToolbar = root.findViewById(R.id.vToolbar)
        mParallax = root.findViewById(R.id.vParallax)
        mAddressBtn = root.findViewById(R.id.vAddressBtn)
        mSettingBtn = root.findViewById(R.id.vSettingBtn)
        mUserMsgBtn = root.findViewById(R.id.vUserMsgBtn)
        mMyCommentBtn = root.findViewById(R.id.vMyCommentBtn)

        vUserPhoto = root.findViewById(R.id.vUserPhoto)
        vUserNameText = root.findViewById(R.id.vUserNameText)
        vSUserNameText = root.findViewById(R.id.vSUserNameText)

        vKeFuBtn = root.findViewById(R.id.vKeFuBtn)
        vFeedbackBtn = root.findViewById(R.id.vFeedbackBtn)
        vJiFenShopBtn = root.findViewById(R.id.vJiFenShopBtn)
        vPayOrderBtn = root.findViewById(R.id.vPayOrderBtn)

        vIntegralText = root.findViewById(R.id.vIntegralText)

        vShopCollectBtn = root.findViewById(R.id.vShopCollectBtn)
        vShopBrowseBtn = root.findViewById(R.id.vShopBrowseBtn)
        vGoodsCollectBtn = root.findViewById(R.id.vGoodsCollectBtn)
        vGoodsBrowseBtn = root.findViewById(R.id.vGoodsBrowseBtn)
        vGoodsCommentBtn = root.findViewById(R.id.vGoodsCommentBtn)

        vUserIntegralBtn = root.findViewById(R.id.vUserIntegralBtn)
        vCouponLayout = root.findViewById(R.id.vCouponLayout)
        vSUserPhoto = root.findViewById(R.id.vSUserPhoto)
        vAllOrderBtn = root.findViewById(R.id.vAllOrderBtn)
        vToolbar = root.findViewById(R.id.vToolbar)
        // A top padding equal to the status bar height moves the toolbar's content below the
        // status bar, while the toolbar background can still be drawn behind it.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(mContext), 0, 0)

    }




    private fun initData() {
        // This shows either the logged-out placeholders or the loading dialog and the detail
        // request, depending on MyApplication.mUserId.
        resetUser()
    }

    private fun initEvent() {
        vAllOrderBtn.setOnClickListener(this)
        mAddressBtn.setOnClickListener(this)
        mSettingBtn.setOnClickListener(this)
        mUserMsgBtn.setOnClickListener(this)
        mMyCommentBtn.setOnClickListener(this)

        vKeFuBtn.setOnClickListener(this)
        vFeedbackBtn.setOnClickListener(this)
        vJiFenShopBtn.setOnClickListener(this)
        vPayOrderBtn.setOnClickListener(this)

        vShopCollectBtn.setOnClickListener(this)
        vShopBrowseBtn.setOnClickListener(this)
        vGoodsCollectBtn.setOnClickListener(this)
        vGoodsBrowseBtn.setOnClickListener(this)
        vGoodsCommentBtn.setOnClickListener(this)

        vUserIntegralBtn.setOnClickListener(this)

        vCouponLayout.setOnClickListener(this)

        //财务余额转为电子币按钮
        vChangeBtn.setOnClickListener(this)

        // These views were not stored in fields, so they are looked up on the fragment's view
        // here. For this to work, onLazyInitView must run after onCreateView.
        requireView().findViewById<LinearLayout>(R.id.vButtonBarLayout).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.vOrder1Btn).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.vOrder2Btn).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.vOrder3Btn).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.vOrder4Btn).setOnClickListener(this)
        mScrollView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            private var lastScrollY = 0
            // This is the fade distance of 50dp, converted to pixels. For example, at density 3
            // this gives h = 150.
            private val h = DensityUtil.dp2px(activity!!, 50f)
            // Masking with 0x00ffffff keeps only the RGB of the white colour. Each branch then ORs
            // in its own alpha byte shifted into bits 24 to 31.
            private val color = ContextCompat.getColor(activity!!, R.color.colorWhite) and 0x00ffffff

            override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                var scrollY = scrollY
                // Fade the toolbar in while the current position lies inside the header band
                if (scrollY >= 1 && scrollY < h) {
                    // Clamping keeps alpha within 0..1 and the colour's alpha byte within 0..255.
                    // A position of h or more takes the opaque branch instead.
                    scrollY = Math.min(h, scrollY)
                    mScrollY = if (scrollY > h) h else scrollY
                    // For example, with h = 150 and scrollY = 75, the alpha is 0.5. The toolbar
                    // alpha byte is then 255*75/150 = 127 (integer division), so the colour is
                    // 0x7Fffffff. The image translation becomes 0 - 75 = -75.
                    mButtonBarLayout.alpha = 1f * mScrollY / h
                    // Kotlin evaluates the arithmetic first. Infix shl and or then apply left to
                    // right, giving ((255*mScrollY/h) shl 24) or color.
                    mToolbar.setBackgroundColor(255 * mScrollY / h shl 24 or color)
                    mParallax.translationY = (mOffset - mScrollY).toFloat()
                } else if (scrollY < h) {
                    mToolbar.setBackgroundColor(0 shl 24 or color)
                    mButtonBarLayout.alpha = 0f
                    mParallax.translationY = mOffset.toFloat()
                } else {
                    mButtonBarLayout.alpha = 1f
                    mToolbar.setBackgroundColor(255 shl 24 or color)
                }
                lastScrollY = scrollY
            }
        })

        vRefreshLayout.setOnRefreshListener {
            // A pull does not show mLoadingRedDialog. The spinner is stopped by finishRefresh in
            // both the success and the error listeners.
            getUserDetailForMain()
        }

    }

    private fun tintDrawable(drawable: Drawable, colors: ColorStateList): Drawable {
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTintList(wrappedDrawable, colors)
        return wrappedDrawable
    }



    private fun resetUser() {
        // A user id of 0 is treated as logged out. In that case no request is made, and the header
        // is reset in place.
        if (MyApplication.mUserId == 0) {
            vIntegralText.text = "0"
            // This "0" is replaced by the login/register prompt further down in the same branch.
            vUserNameText.text = "0"
            vMoneyText.text = "0"

            vOrder1Text.text = "0"
            vOrder2Text.text = "0"
            vOrder3Text.text = "0"
            vOrder4Text.text = "0"

            // Order count badges are hidden rather than shown as zero. The response handler does
            // the same for any count of 0.
            vOrder1Text.visibility = View.GONE
            vOrder2Text.visibility = View.GONE
            vOrder3Text.visibility = View.GONE
            vOrder4Text.visibility = View.GONE

            vUserPhoto.setImageResource(R.mipmap.ic_user_default)
            vSUserPhoto.setImageResource(R.mipmap.ic_user_default)
            // The name colour is reset here and also on a successful load, so both states show the
            // name in black.
            vUserNameText.setTextColor(resources.getColor(R.color.colorBlack))
            vUserNameText.text = "登录/注册"
            vSUserNameText.text = "登录/注册"

        } else {
            // The dialog opens before the request is queued. The request's success or error
            // listener dismisses it.
            mLoadingRedDialog.show()
            getUserDetailForMain()
        }
    }



    private fun getUserDetailForMain() {
        val map = HashMap<String, String>()
        // The two entries are turned into the endpoint URL by MyComonFunction.getUrl. The request
        // body itself is null.
        map["c"] = "take"
        map["a"] = "getUserDetailForMain"

        val url: String = MyComonFunction.getUrl(map)
        Log.i("HJK-LOG", url)
        val request = JsonObjectRequest(Request.Method.POST, url, null, Response.Listener { jsonObject ->

            mLoadingRedDialog.dismiss()
            vRefreshLayout.finishRefresh()
            if (!isAdded) return@Listener
            try {
                // The "error" field is read as a string and then converted to an Int. A value of 0
                // means success; any other value shows that code followed by errorname in a toast.
                val error = jsonObject.getString("error").toInt()
                val errorname = jsonObject.getString("errorname")
                if (error == 0) {
                    val userObj = jsonObject.getString("UserObj")
                    // UserObj comes back as a JSON string and is parsed into User with Gson. The
                    // photo, money, integral and name below all come from this object.
                    val user = GsonUtils.fromJson(userObj, User::class.java)

                    // Both photo views load the same URL with a circle crop. The default avatar is
                    // shown as a placeholder while the image loads.
                    Glide.with(this).load(user.Photo).apply(RequestOptions()
                        .placeholder(R.mipmap.ic_user_default).circleCrop()).into(vUserPhoto)
                    Glide.with(this).load(user.Photo).apply(RequestOptions().circleCrop().placeholder(R.mipmap.ic_user_default)).into(vSUserPhoto)

                    // The "%.2f" format uses the device's default locale, so the decimal separator
                    // depends on the system language. For example, 12.5 is shown as ￥12.50 on an
                    // English device.
                    val money = String.format("%.2f", user.Money)
                    vMoneyText.text = "￥$money"
                    val integral = String.format("%.2f", user.Integral)
                    vIntegralText.text = integral
                    vUserNameText.text = user.Name
                    vUserNameText.setTextColor(resources.getColor(R.color.colorBlack))
                    vSUserNameText.text = user.Name


                    // These four counts sit at the top level of the response, not inside UserObj.
                    // OrderType0 to OrderType3 feed the badges vOrder1Text to vOrder4Text, in that
                    // order.
                    val OrderType0 = jsonObject.getInt("OrderType0")
                    val OrderType1 = jsonObject.getInt("OrderType1")
                    val OrderType2 = jsonObject.getInt("OrderType2")
                    val OrderType3 = jsonObject.getInt("OrderType3")

                    // For example, a count of 0 hides the first badge, while a count of 3 shows it
                    // with the text "3".
                    if (OrderType0 == 0) {
                        vOrder1Text.visibility = View.GONE
                    } else {
                        vOrder1Text.visibility = View.VISIBLE
                        vOrder1Text.text = OrderType0.toString()
                    }

                    if (OrderType1 == 0) {
                        vOrder2Text.visibility = View.GONE
                    } else {
                        vOrder2Text.visibility = View.VISIBLE
                        vOrder2Text.text = OrderType1.toString()
                    }

                    if (OrderType2 == 0) {
                        vOrder3Text.visibility = View.GONE
                    } else {
                        vOrder3Text.visibility = View.VISIBLE
                        vOrder3Text.text = OrderType2.toString()
                    }

                    if (OrderType3 == 0) {
                        vOrder4Text.visibility = View.GONE
                    } else {
                        vOrder4Text.visibility = View.VISIBLE
                        vOrder4Text.text = OrderType3.toString()
                    }

                } else {
                    Toast.makeText(activity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener {
            mLoadingRedDialog.dismiss()
            vRefreshLayout.finishRefresh()
            Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
        })
        // The timeout is 20000 ms with one retry and a backoff multiplier of 1. Volley adds
        // timeout × multiplier before retrying, so the second attempt waits up to 40000 ms.
        request.retryPolicy = DefaultRetryPolicy(20000, 1, 1f)
        MyApplication.getHttpQueues().add(request)
    }

    override fun onClick(v: View) {
        // Every entry except settings requires a login. When mUserId is 0, MyFun.getLogin is
        // called with the activity and no screen opens.
        if (v.id != R.id.vSettingBtn) {
            if (MyApplication.mUserId == 0) {
                MyFun.getLogin(activity)
                return
            }
        }
        when (v.id) {

            R.id.vChangeBtn -> startActivity(Intent(activity, ChangeActivity::class.java))

            // Tapping the profile block or the bar that fades in on scroll opens the same user
            // detail screen.
            R.id.vUserMsgBtn, R.id.vButtonBarLayout -> startActivity(Intent(activity, UserDetailActivity::class.java))

            R.id.vAddressBtn -> startActivity(Intent(activity, MyAddressActivity::class.java))

            R.id.vSettingBtn -> startActivity(Intent(activity, SettingActivity::class.java))

            R.id.vCouponLayout -> startActivity(Intent(activity, CouponRecordActivity::class.java))

            R.id.vMyCommentBtn -> startActivity(Intent(activity, UserOrderCommentActivity::class.java))

            R.id.vKeFuBtn -> {
                val intent = Intent(activity, WebActivity::class.java)
                // The web screen reads its page address from the LoadUrl extra.
                intent.putExtra("LoadUrl", "https://service.example/take/question/index.html")
                startActivity(intent)
            }

            R.id.vFeedbackBtn -> startActivity(Intent(activity, FeedbackActivity::class.java))

            R.id.vJiFenShopBtn -> {
                val intents = Intent(activity, MainActivity::class.java)
                startActivity(intents)
            }

            R.id.vPayOrderBtn -> startActivity(Intent(activity, UserPayActivity::class.java))

            // All orders opens OrderActivity without a Type extra. The four order buttons below
            // pass Type values 1 to 4.
            R.id.vAllOrderBtn -> startActivity(Intent(activity, OrderActivity::class.java))

            R.id.vOrder1Btn -> {
                val intent = Intent(activity, OrderActivity::class.java)
                intent.putExtra("Type", 1)
                startActivity(intent)
            }

            R.id.vOrder2Btn -> {
                val intent = Intent(activity, OrderActivity::class.java)
                intent.putExtra("Type", 2)
                startActivity(intent)
            }

            R.id.vOrder3Btn -> {
                val intent = Intent(activity, OrderActivity::class.java)
                intent.putExtra("Type", 3)
                startActivity(intent)
            }

            R.id.vOrder4Btn -> {
                val intent = Intent(activity, OrderActivity::class.java)
                intent.putExtra("Type", 4)
                startActivity(intent)
            }

            R.id.vShopCollectBtn -> startActivity(Intent(activity, ShopCollectActivity::class.java))
            R.id.vShopBrowseBtn -> startActivity(Intent(activity, ShopBrowseActivity::class.java))

            R.id.vUserIntegralBtn -> startActivity(Intent(activity, QjbUserIntegralActivity::class.java)) //积分流水

            R.id.vGoodsCollectBtn -> startActivity(Intent(activity, EwGoodsCollectActivity::class.java)) //我的收藏

            R.id.vGoodsBrowseBtn -> startActivity(Intent(activity, EwGoodsBrowseActivity::class.java)) //我的浏览

            R.id.vGoodsCommentBtn -> startActivity(Intent(activity, EwGoodsCommentListActivity::class.java)) //我的评论

        }
    }

    /**
     * Without a threadMode, EventBus uses POSTING, so this handler runs on whichever thread posted
     * the event. The method name does not change the thread.
     */
    @Subscribe
    fun onEventMainThread(event: BusEvent) {
        when (event.act) {
            // The act values 7, 9 and 39 all re-run resetUser, which reloads the header or clears
            // it, depending on the current mUserId.
            7 -> resetUser()
            9 ->resetUser()
            39 -> resetUser()

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register call in onLazyInitView. It runs when the fragment is
        // destroyed, not when its view is.
        EventBus.getDefault().unregister(this)
    }

}
