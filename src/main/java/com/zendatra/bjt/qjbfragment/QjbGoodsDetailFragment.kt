/*
 * Shows the detail page for one points-priced goods item. initData sends the goods id, buy count
 * and selected attribute ids to the server, and a successful reply is copied into mGoodsObj, after
 * which resetData fills the banner, prices, shipping rule, stock and HTML description. Two paths
 * reload the item from the now-changed mGoodsObj: the attribute dialog's callback and the EventBus
 * event 100044. Event 100045 only updates the cart badge. Scroll position and slide-open state go
 * to the host QjbGoodsDetailActivity, and the reply handler writes views that initView binds.
 */
package com.zendatra.bjt.qjbfragment

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import cn.bingoogolapple.bgabanner.BGABanner

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.QjbGoods
import com.zendatra.bjt.entity.QjbGoodsAttr
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFragment
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.my.MyScrollView
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.plugin.SlideDetailsLayout
import com.zendatra.bjt.qjbactivity.QjbGoodsCartActivity
import com.zendatra.bjt.qjbactivity.QjbGoodsDetailActivity
import com.zendatra.bjt.qjbdialog.QjbSelectAttrDialog
import com.zendatra.bjt.util.GsonUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException

/**
 * mGoodsObj is kept as one instance and refreshed in place with deepClone, while the view fields
 * are lateinit and must be bound in initView before any reply arrives.
 */
class QjbGoodsDetailFragment : MyFragment(), View.OnClickListener {
    private lateinit var vLoadLayout: RelativeLayout
    private lateinit var vSlideDetailsLayout: SlideDetailsLayout
    private lateinit var vDetailSv: MyScrollView
    private lateinit var vGoodsImagesBanner: BGABanner
    private lateinit var vGoodsNameText: TextView
    private lateinit var vPriceText: TextView
    private lateinit var vMarketPriceText: TextView
    private lateinit var vLookMore: RelativeLayout
    private lateinit var vDetailWv: WebView
    private lateinit var vFabUpBtn: FloatingActionButton
    private lateinit var vAddCartBtn: TextView
    private lateinit var vBuyBtn: TextView
    private lateinit var vBuyCountText: TextView
    private lateinit var vStockText: TextView
    private lateinit var vShipPriceText: TextView
    private lateinit var vSelectAttrBtn: RelativeLayout
    private lateinit var vSelectAttrText: TextView
    private lateinit var vGoodsCardCountText: TextView
    private lateinit var vShipTipText: TextView
    private lateinit var vGoodsCartBtn: LinearLayout
    private lateinit var vWeightText: TextView
    private lateinit var vKefuBtn: LinearLayout

    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mLoadingDialog: LoadingDialog

    /**
     * Read from the "GoodsId" argument in initData and sent with every detail request.
     */
    private var mGoodsId = 0
    /**
     * Starts at 0, so the first request sends BuyCount 0. Before each reload it is copied from
     * mGoodsObj.BuyCount.
     */
    private var mBuyCount =0
    /**
     * Empty until the first successful reply, so a button pressed before then hands this empty
     * object to the dialog.
     */
    private var mGoodsObj = QjbGoods()
    private lateinit var mParentActivity: QjbGoodsDetailActivity
    /**
     * Comma-joined ids of the selected attribute values, built by getGoodsAttrIds. It is empty on
     * the first request.
     */
    private var mGoodsAttrIds = ""
    /**
     * One dialog is reused for add-to-cart, attribute selection and buy, and its arguments are
     * replaced before each show.
     */
    private val mSelectAttrDialog = QjbSelectAttrDialog()

    /**
     * The host must be a QjbGoodsDetailActivity, or the cast below throws ClassCastException. The
     * load overlay shown here stays up until the first reply, success or error, hides it.
     */
    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_qjb_goods_detail, container, false)
        mLoadingRedDialog = LoadingRedDialog(activity)
        mLoadingDialog = LoadingDialog(activity)
        mParentActivity = activity as QjbGoodsDetailActivity
        vSlideDetailsLayout = view.findViewById(R.id.vSlideDetailsLayout)
        vDetailSv = view.findViewById(R.id.vDetailSv)
        vGoodsImagesBanner = view.findViewById(R.id.vGoodsImagesBanner)
        vGoodsNameText = view.findViewById(R.id.vGoodsNameText)
        vPriceText = view.findViewById(R.id.vPriceText)
        vMarketPriceText = view.findViewById(R.id.vMarketPriceText)
        vLookMore = view.findViewById(R.id.vLookMore)
        vDetailWv = view.findViewById(R.id.vDetailWv)
        vFabUpBtn = view.findViewById(R.id.vFabUpBtn)
        vAddCartBtn = view.findViewById(R.id.vAddCartBtn)
        vBuyBtn = view.findViewById(R.id.vBuyBtn)
        vBuyCountText = view.findViewById(R.id.vBuyCountText)
        vStockText = view.findViewById(R.id.vStockText)
        vShipPriceText = view.findViewById(R.id.vShipPriceText)
        vSelectAttrBtn = view.findViewById(R.id.vSelectAttrBtn)
        vSelectAttrText = view.findViewById(R.id.vSelectAttrText)
        vGoodsCardCountText = view.findViewById(R.id.vGoodsCardCountText)
        vShipTipText = view.findViewById(R.id.vShipTipText)
        vGoodsCartBtn = view.findViewById(R.id.vGoodsCartBtn)
        vWeightText = view.findViewById(R.id.vWeightText)
        vKefuBtn = view.findViewById(R.id.vKefuBtn)

        vLoadLayout = view.findViewById(R.id.vLoadLayout)
        MyFun.showLoadLayout(vLoadLayout)

        // Pairs with the unregister in onDestroy so handleBusEvent stops receiving events once the
        // fragment is destroyed.
        EventBus.getDefault().register(this)
        initEvent()
        return view
    }

    override fun initData() {
        // Throws if the fragment was created without arguments. getInt gives 0 when "GoodsId" is
        // absent.
        val dataBundle = arguments!!
        mGoodsId = dataBundle.getInt("GoodsId")
        getQjbGoodsDetail()
    }

    private fun initEvent() {
        vGoodsCartBtn.setOnClickListener(this)
        vAddCartBtn.setOnClickListener(this)
        vBuyBtn.setOnClickListener(this)
        vSelectAttrBtn.setOnClickListener(this)
        vKefuBtn.setOnClickListener(this)
        //滚动事件
        vDetailSv.setScrollViewListener(object  : MyScrollView.ScrollViewListener {
            override fun onScrollChanged(view: MyScrollView?, x: Int, y: Int, oldX: Int, oldY: Int) {
                // The raw vertical scroll offset goes to the parent, which restyles its toolbar
                // from it.
                mParentActivity.changeToolbar(y)
            }
        })

        vSlideDetailsLayout.setOnSlideDetailsListener(object : SlideDetailsLayout.OnSlideDetailsListener{
            override fun onStatusChanged(status: SlideDetailsLayout.Status?) {
                // OPEN means the lower detail section is showing: the parent switches its page
                // type and the back-to-top button appears. Any other status is ignored.
                when (status) {
                    SlideDetailsLayout.Status.OPEN -> {
                        mParentActivity.changeViewPageType(true)
                        vFabUpBtn.visibility = View.VISIBLE
                    }
                    SlideDetailsLayout.Status.CLOSE -> {
                        mParentActivity.changeViewPageType(false)
                        vFabUpBtn.visibility = View.GONE
                    }
                    else -> {}
                }
            }
        })

        vLookMore.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                vSlideDetailsLayout.smoothOpen(true)
            }
        })

        vFabUpBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Scrolls the upper section to the top and closes the slide, which in turn fires
                // CLOSE above and hides this button.
                vDetailSv.smoothScrollTo(0,0)
                vSlideDetailsLayout.smoothClose(true)
            }
        })

        mSelectAttrDialog.setDialogListener(object : QjbSelectAttrDialog.DialogListener {
            override fun callback(`object`: Any?) {
                // The dialog must pass a BusEvent, otherwise this cast throws. Act 100044 reloads
                // with the BuyCount and Pm_Select flags now held in mGoodsObj, and unlike the bus
                // path it shows no red loading dialog.
                val busEvent = `object` as BusEvent
                if (busEvent.act == 100044) {
                    mBuyCount = mGoodsObj.BuyCount
                    mGoodsAttrIds = getGoodsAttrIds()
                    getQjbGoodsDetail()
                }
            }
        })
    }

    /**
     * Rewrites every visible field from mGoodsObj and re-initialises the dialog last. It is called
     * only after a successful reply.
     */
    private fun resetData() {
        //SELECT 默认属性
        val goodsAttrList = getSelectGoodsAttrList()
        vWeightText.text = "${mGoodsObj.Weight}${mGoodsObj.WeightUnit}"
        //运费
        val shipModelObj = mGoodsObj.ShipModelObj
        // ShipType 0 prices by weight in kg, any other value by piece count. For example,
        // DefaultCount 1, DefaultPrice 10, AddCount 1 and AddPrice 5 give "1kg内10元， 每增加1kg增加运费5元".
        if (shipModelObj.ShipType == 0) {
            vShipTipText.text =  "${shipModelObj.DefaultCount}kg内${shipModelObj.DefaultPrice}元， 每增加${shipModelObj.AddCount}kg增加运费${shipModelObj.AddPrice}元"
        } else {
            vShipTipText.text =  "${shipModelObj.DefaultCount}件内${shipModelObj.DefaultPrice}元， 每增加${shipModelObj.AddCount}件增加运费${shipModelObj.AddPrice}元"
        }
        //轮播
        val bigImages = mGoodsObj.BigImages
        // BigImages is a comma-separated list of file names, each appended to the image path by
        // the adapter. An empty string splits into one empty element, so the banner still gets one
        // page.
        val bigImagesArray = bigImages.split(",")
        val bgaBannerAdapter =
            BGABanner.Adapter<ImageView, String> { _, view, s, _ ->
                Glide.with(this@QjbGoodsDetailFragment).load("https://shop-server.example//qjb/$s")
                    .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                    .into(view)
            }
        vGoodsImagesBanner.setAdapter(bgaBannerAdapter)
        vGoodsImagesBanner.setData(bigImagesArray, null)
        //商品信息
        vGoodsNameText.text = mGoodsObj.GoodsName
        vPriceText.text = "${mGoodsObj.PresentPrice}积分"
        vMarketPriceText.text = "${mGoodsObj.MarketPrice}积分"
        // OR keeps the existing paint flags, so the market price is struck through and repeating
        // the call changes nothing.
        vMarketPriceText.paintFlags = vMarketPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        //已兑换
        vBuyCountText.text =  "已兑换：${mGoodsObj.St_BuyCount}"
        //库存
        vStockText.text = mGoodsObj.Stock.toString()
        //快递费用
        vShipPriceText.text = "${mGoodsObj.ShipPrice}元"
        //详情
        vDetailWv.getSettings().setJavaScriptEnabled(true)
        // The prepended style stretches each image in the server's description HTML to the
        // WebView's full width.
        val styleStr ="<style>img{width:100%;display:block;}</style>"
        vDetailWv.loadDataWithBaseURL(null, styleStr + mGoodsObj.Describe, "text/html", "utf-8", null)
        vDetailWv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        vDetailWv.getSettings().setUseWideViewPort(true)
        vDetailWv.getSettings().setLoadWithOverviewMode(true)

        //已选属性
        var vSelectAttrText = ""
        // Each selected value is followed by a comma, then the buy count and unit close the text.
        // For example, "红" and "L" with BuyCount 2 and unit "件" give "红,L,2件".
        for(item in goodsAttrList) {
            vSelectAttrText += item.AttrValue + ","
        }
        vSelectAttrText += "${mGoodsObj.BuyCount}${mGoodsObj.GoodsUnit}"
        // The local variable above shadows the field, so the TextView has to be reached through
        // this.
        this.vSelectAttrText.text = vSelectAttrText

        //刷新selectDialog
        mSelectAttrDialog.initData()
    }

    /**
     * Walks every attribute group and every value in it, keeping those flagged Pm_Select in group
     * order. If nothing is flagged, it returns an empty list.
     */
    private fun getSelectGoodsAttrList(): java.util.ArrayList<QjbGoodsAttr> {
        val attrList =  ArrayList<QjbGoodsAttr>()
        for (i in 0 until mGoodsObj.AttributeList.size) {
            val goodsAttrList = mGoodsObj.AttributeList.get(i).GoodsAttrList
            for (j in 0 until goodsAttrList.size) {
                if (goodsAttrList.get(j).Pm_Select) {
                    attrList.add(goodsAttrList.get(j))
                }
            }
        }
        return attrList
    }

    /**
     * Joins the selected ids with commas and then drops the trailing comma. Ids 12 and 37 give
     * "12,37", and no selection gives "", which is sent as is.
     */
    private fun getGoodsAttrIds(): String {
        var vGoodsAttrIds = ""
        val attrList = getSelectGoodsAttrList()
        for(i in 0 until attrList.size) {
            vGoodsAttrIds += attrList.get(i).GoodsAttrId.toString() +  ","
        }
        if (vGoodsAttrIds.length > 0) {
            vGoodsAttrIds = vGoodsAttrIds.substring(0, vGoodsAttrIds.length - 1)
        }
        return vGoodsAttrIds
    }

    /**
     * Act 100044 reloads the same way as the dialog callback but also shows the red loading
     * dialog, which the reply closes. For 100045, obj must be an Int cart count.
     */
    @Subscribe
    fun handleBusEvent(event: BusEvent) {
        when(event.act) {
            //重新加载商品
            100044 -> {
                mLoadingRedDialog.show()
                mBuyCount = mGoodsObj.BuyCount
                mGoodsAttrIds = getGoodsAttrIds()
                getQjbGoodsDetail()
            }

            100045 -> {
                val goodsCartCount = event.obj as Int
                vGoodsCardCountText.text = goodsCartCount.toString()
                // A count of 0 hides the badge, and any other count shows it with the new number.
                if (goodsCartCount == 0) {
                    vGoodsCardCountText.visibility = View.GONE
                } else{
                    vGoodsCardCountText.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The parameters go into the URL of a POST with no body. A nonzero "error" shows the code and
     * message in a toast and leaves the page as it was. Zero parses "GoodsObj", copies it into
     * mGoodsObj, updates the cart badge and calls resetData. A JSONException from a missing key is
     * only printed.
     */
    private fun getQjbGoodsDetail(){
        val params = HashMap<String, String>()
        params["c"] = "ewangBk"
        params["a"] = "getQjbGoodsDetail"
        params["UserId"] = MyApplication.mUserId.toString()
        params["GoodsId"] = mGoodsId.toString()
        params["BuyCount"] = mBuyCount.toString()
        params["GoodsAttrIds"] = mGoodsAttrIds

        val getBuyUrl = MyComonFunction.getUrl("https://shop-server.example//take/index.php", params)
        Log.i("HJK-LOG", getBuyUrl)
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, getBuyUrl, null,
                Response.Listener{ response ->
                    mLoadingRedDialog.dismiss()
                    MyFun.hideLoadLayout(vLoadLayout)
                    try{
                        // The server sends the error code as a string, so it is read with
                        // getString and then converted to an Int.
                        val error = response.getString("error").toInt()
                        val errorName = response.getString("errorname")
                        if (error != 0) {
                            Toast.makeText(context, error.toString() + errorName, Toast.LENGTH_SHORT).show()
                        } else {
                            val goodsObj = GsonUtils.fromJson(response.getString("GoodsObj"), QjbGoods::class.java)
                            mGoodsObj.deepClone(goodsObj)

                            val goodsCartCount = response.getInt("GoodsCartCount")
                            // The badge text is set only when the count is nonzero, so a hidden
                            // badge keeps its old number.
                            if (goodsCartCount == 0) {
                                vGoodsCardCountText.visibility = View.GONE
                            } else {
                                vGoodsCardCountText.visibility = View.VISIBLE
                                vGoodsCardCountText.text = goodsCartCount.toString()
                            }
                            //刷新
                            resetData()


                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener {
            // A network failure only closes the loading dialog and shows a toast. No other view is changed.
            mLoadingRedDialog.dismiss()
            activity?.let { Toast.makeText(it, "网络连接失败", Toast.LENGTH_SHORT).show() }
        })
        // A 20-second timeout with the default retry count. A backoff multiplier of 1 keeps the
        // timeout the same on every retry.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f)
        // Throws if the shared request queue has not been created.
        MyApplication.getHttpQueues()!!.add(jsonObjectRequest)
    }

    override fun onClick(v: View) {
        when(v.id) {
            //商品购物车
            R.id.vGoodsCartBtn -> {
                // A user id of 0 means nobody is logged in, so the login flow opens instead of the
                // cart.
                if (MyApplication.mUserId == 0) {
                    MyFun.getLogin(activity)
                    return
                }
                val intent = Intent(activity, QjbGoodsCartActivity::class.java)
                startActivity(intent)
            }

            //加入购物车
            R.id.vAddCartBtn, R.id.vSelectAttrBtn -> {
                // Type 0 opens the dialog in add-to-cart mode, while the buy button below passes
                // Type 1. Either way, the current mGoodsObj goes with it.
                val dataBundle = Bundle()
                dataBundle.putSerializable("QjbGoodsObj", mGoodsObj)
                dataBundle.putSerializable("Type", 0)
                mSelectAttrDialog.arguments = dataBundle
                // The context is cast to AppCompatActivity to reach its fragment manager for the
                // dialog.
                mSelectAttrDialog.show((context as AppCompatActivity).supportFragmentManager, "qjbSelectAttrDialog")
            }


            //在线客服
            R.id.vKefuBtn -> {
                val myKtFun = MyKtFun()
                // Passes the goods id so the customer-service lookup is for this item. It throws
                // if the fragment is detached.
                myKtFun.getKeFuUserId(activity!!, mGoodsId)
            }
            //立即购买
            R.id.vBuyBtn -> {
                val dataBundle = Bundle()
                dataBundle.putSerializable("QjbGoodsObj", mGoodsObj)
                dataBundle.putSerializable("Type", 1)
                mSelectAttrDialog.arguments = dataBundle
                mSelectAttrDialog.show((context as AppCompatActivity).supportFragmentManager, "qjbSelectAttrDialog")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the EventBus registration from initView, so no bus event reaches this fragment
        // after destruction.
        EventBus.getDefault().unregister(this)
    }
}
