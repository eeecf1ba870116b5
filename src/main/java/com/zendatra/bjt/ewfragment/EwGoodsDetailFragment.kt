/*
 * Shows one product's detail screen. It reads a goods id from the arguments and sends three
 * separate Volley requests: one for the product, one for recommended goods and one for a short
 * comment preview. Each response fills its part of the view. The host must call setCartView before
 * initView runs, and the fragment casts its activity to EwGoodsDetailActivity to change the
 * toolbar, tab and pager. Product state lives in mGoodsObj, which is filled in place and drawn by
 * resetData. A collect action asks for the detail again, so the same drawing runs once more.
 * Flash-sale goods get a one-second Timer whose ticks reach the views through mHandler; onDestroy
 * stops both and unregisters from EventBus.
 */
package com.zendatra.bjt.ewfragment

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.bgabanner.BGABanner
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.Goods
import com.zendatra.bjt.entity.GoodsComment
import com.zendatra.bjt.entity.GoodsService
import com.zendatra.bjt.ewactivity.EwGoodsDetailActivity
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.business.CommentImageAdapter
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFragment
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.my.MyScrollView
import com.zendatra.bjt.plugin.GridSpacingItemDecoration
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.plugin.SlideDetailsLayout
import com.zendatra.bjt.util.GsonUtils
import com.zhy.view.flowlayout.FlowLayout
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

class EwGoodsDetailFragment: MyFragment(), View.OnClickListener {
    private var mGoodsId = 0
    /**
     * Current time in whole seconds, set in initData and then raised by one on each countdown
     * tick, so it keeps moving toward or past mEndTime.
     */
    private var mStartTime = 0L
    /**
     * Flash-sale end timestamp from the detail response's EndTimestamp; it is only assigned when
     * Pm_QiangGuo is 1 and otherwise stays 0.
     */
    private var mEndTime = 0L
    /**
     * Recommendation rows, each holding one or two goods; GoodsAdapter draws one row per entry.
     */
    private val mGoodsList = ArrayList<ArrayList<Goods>>()
    private val mCommentList = ArrayList<GoodsComment>()
    private val mGoodsServiceList = ArrayList<GoodsService>()
    /**
     * Created once in initView and never replaced, because mImageAdapter is built from this
     * object's DescribeImages; new data is copied in through deepClone.
     */
    private lateinit var mGoodsObj: Goods
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mLoadingDialog: LoadingDialog
    private lateinit var vParentView: ViewGroup
    private lateinit var vCartImage: View
    private lateinit var mImageAdapter: ImageAdapter
    private lateinit var mGoodsAdapter: GoodsAdapter
    private lateinit var mCommentAdapter: CommentAdapter
    private lateinit var mTimer: Timer
    /**
     * Guards the lateinit mTimer: resetData starts the timer only while this is false, and
     * onDestroy cancels it only when it is true, which avoids touching an unset property.
     */
    private var mIsInitTimer = false
    private lateinit var vGoodsImagesBanner: BGABanner
    private lateinit var vImageRv: RecyclerView
    private lateinit var vGoodsNameText: TextView
    private lateinit var vPriceText: TextView
    private lateinit var vMarketPriceText: TextView
    private lateinit var vPriceText1: TextView
    private lateinit var vGoodsNameText1: TextView
    private lateinit var vMarketPriceText1: TextView
    private lateinit var vGoodsRv: RecyclerView
    private lateinit var vCommentRv: RecyclerView
    private lateinit var vDetailSv: MyScrollView
    private lateinit var vCommentCountText: TextView
    private lateinit var vDefaultLayout: LinearLayout
    private lateinit var vShareText: TextView
    private lateinit var vSlideDetailsLayout: SlideDetailsLayout
    private lateinit var vFabUpBtn: FloatingActionButton
    private lateinit var vCollectBtn: ImageView
    private lateinit var vCollectBtn1: ImageView
    private lateinit var vCommentBtn: TextView
    private lateinit var vNoCommentText: TextView
    private lateinit var vLoadLayout: RelativeLayout
    private lateinit var vGoodsServiceLayout: FlowLayout
    private lateinit var vPeiSongText: TextView
    private lateinit var vManJanTipText: TextView
    private lateinit var vManJianLayout: RelativeLayout
    private lateinit var vHourText: TextView
    private lateinit var vMinuteText: TextView
    private lateinit var vSecondText: TextView
    private lateinit var vQiangGouLayout: LinearLayout
    private lateinit var vAddBtn: TextView

    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialogs need an attached activity, since activity!! throws if the fragment is
        // detached. Registering with EventBus here is paired with the unregister in onDestroy.
        val v = inflater.inflate(R.layout.fragment_ew_goods_detail, container, false)
        mGoodsObj = Goods()
        mLoadingRedDialog = LoadingRedDialog(activity!!)
        mLoadingDialog = LoadingDialog(activity)
        EventBus.getDefault().register(this)

        vImageRv = v.findViewById(R.id.vImageRv)
        // The adapter keeps the list reference it is given now, while mGoodsObj is still empty; it
        // shows the images only after resetData calls notifyDataSetChanged once deepClone has
        // filled the goods.
        mImageAdapter = ImageAdapter(mContext, mGoodsObj.DescribeImages)
        vImageRv.layoutManager = LinearLayoutManager(mContext)
        vImageRv.adapter = mImageAdapter

        vGoodsImagesBanner = v.findViewById(R.id.vGoodsImagesBanner)
        vDetailSv = v.findViewById(R.id.vDetailSv)
        vDefaultLayout = v.findViewById(R.id.vDefaultLayout)
        vGoodsNameText = v.findViewById(R.id.vGoodsNameText)
        vPriceText = v.findViewById(R.id.vPriceText)
        vMarketPriceText = v.findViewById(R.id.vMarketPriceText)
        vManJanTipText = v.findViewById(R.id.vManJanTipText)
        vShareText = v.findViewById(R.id.vShareText)
        vPeiSongText = v.findViewById(R.id.vPeiSongText)
        vManJianLayout = v.findViewById(R.id.vManJianLayout)
        mGoodsAdapter = GoodsAdapter(activity!!, mGoodsList)
        // Reads the lateinit vParentView and vCartImage, so setCartView must have been called
        // before initView; otherwise this line throws UninitializedPropertyAccessException.
        mGoodsAdapter.setCartView(vParentView, vCartImage)
        vGoodsRv = v.findViewById(R.id.vGoodsRv)
        vGoodsRv.layoutManager = LinearLayoutManager(activity)
        vGoodsRv.adapter = mGoodsAdapter
        mCommentAdapter = CommentAdapter(activity!!, mCommentList)
        vCommentRv = v.findViewById(R.id.vCommentRv)
        vCommentRv.layoutManager = LinearLayoutManager(activity)
        vCommentRv.adapter = mCommentAdapter
        vCommentCountText = v.findViewById(R.id.vCommentCountText)

        vGoodsServiceLayout = v.findViewById(R.id.vGoodsServiceLayout)

        vHourText = v.findViewById(R.id.vHourText)
        vMinuteText = v.findViewById(R.id.vMinuteText)
        vSecondText = v.findViewById(R.id.vSecondText);

        vCollectBtn1 = v.findViewById(R.id.vCollectBtn1)
        vLoadLayout = v.findViewById(R.id.vLoadLayout)

        vSlideDetailsLayout = v.findViewById(R.id.vSlideDetailsLayout)
        vFabUpBtn = v.findViewById(R.id.vFabUpBtn)
        vCollectBtn = v.findViewById(R.id.vCollectBtn)
        vQiangGouLayout = v.findViewById(R.id.vQiangGouLayout)

        vGoodsNameText1 = v.findViewById(R.id.vGoodsNameText1)
        vPriceText1 = v.findViewById(R.id.vPriceText1)
        vMarketPriceText1 = v.findViewById(R.id.vMarketPriceText1)
        vAddBtn = v.findViewById(R.id.vAddBtn)
        vNoCommentText = v.findViewById(R.id.vNoCommentText)

        vCommentBtn = v.findViewById(R.id.vCommentBtn)

        // Listeners are attached only after every view they touch has been looked up above.
        initEvent()

        return v
    }

    override fun initData() {
        // Throws if the fragment has no arguments; a Bundle with no GoodsId key gives 0.
        mGoodsId = arguments!!.getInt("GoodsId")
        val currentTimeMillis = Date().time
        // Example: 1,700,000,000,123 ms divided by 1000 gives 1,700,000,000 s. The countdown
        // compares this value with the server's EndTimestamp.
        mStartTime = currentTimeMillis / 1000

        // The three requests run in parallel. Only a successful detail response reaches resetData,
        // which hides this load layout again.
        MyFun.showLoadLayout(vLoadLayout)
        getEwbGoodsDetail()
        getEwGoodsRecomList()
        getEwGoodsCommentList()
    }

    private fun initEvent() {
        vCollectBtn.setOnClickListener(this)
        vCommentBtn.setOnClickListener(this)
        vCollectBtn1.setOnClickListener(this)
        vAddBtn.setOnClickListener(this)

        // Every scroll offset is sent to the host activity, which sets the toolbar from y.
        vDetailSv.setScrollViewListener(object : MyScrollView.ScrollViewListener {
            override fun onScrollChanged(
                scrollView: MyScrollView?,
                x: Int,
                y: Int,
                oldx: Int,
                oldy: Int
            ) {
                (activity as EwGoodsDetailActivity).changeToolbar(y)
            }
        })

        // OPEN means the lower detail page is showing, so the up button appears and the activity
        // switches its pager type. CLOSE reverses both, and a null status changes nothing.
        vSlideDetailsLayout.setOnSlideDetailsListener(object : SlideDetailsLayout.OnSlideDetailsListener {
            override fun onStatusChanged(status: SlideDetailsLayout.Status?) {
                when(status) {
                    SlideDetailsLayout.Status.OPEN -> {
                        (activity as EwGoodsDetailActivity).changeViewPageType(true)
                        vFabUpBtn.visibility = View.VISIBLE
                    }
                    SlideDetailsLayout.Status.CLOSE -> {
                        (activity as EwGoodsDetailActivity).changeViewPageType(false)
                        vFabUpBtn.visibility = View.GONE
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Lists the product's description images as a vertical column, loading each URL with a blank
     * placeholder while it downloads.
     */
    class ImageAdapter (
        private val context: Context,
        private val data: List<String>
    ) : BaseRecyclerAdapter<String>(context, data) {

        fun getContext(): Context {
            return context
        }

        fun getData(): List<String> {
            return data
        }

        /**
         * Each item is an image URL; Glide loads it into the row's vImage and shows img_blank
         * until the download finishes.
         */
        override fun bindData(holder: RecyclerViewHolder, position: Int, item: String) {
            val imageView = holder.getImageView(R.id.vImage)
            Glide.with(context)
                .load(item)
                .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                .into(imageView)
        }

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_describe_image
        }
    }

    /**
     * Draws one recommendation row with a left slot and an optional right slot. Each row list
     * comes from the grouping in getEwGoodsRecomList, so it always holds one or two goods.
     */
    class GoodsAdapter(val context: Context, data: List<ArrayList<Goods>>) : BaseQuickAdapter<ArrayList<Goods>, BaseViewHolder>(data) {
        lateinit var vParentView: ViewGroup
        lateinit var vCardImage: View

        /**
         * Stores the host's parent view and cart image; convert does not read them.
         */
        fun setCartView(vParentView: ViewGroup, vCardImage: View) {
            this.vCardImage = vCardImage
            this.vParentView = vParentView
        }

        init {
            mLayoutResId = R.layout.item_home_goods
        }

        /**
         * The first good always fills the left slot. The second slot is filled only when the row
         * has exactly two goods and is hidden otherwise.
         */
        override fun convert(helper: BaseViewHolder, item: ArrayList<Goods>) {
            var obj = item.get(0)
            helper.setText(R.id.name1, obj.Name)
                .setText(R.id.price1, "￥" + obj.Price.toString())

            var imageView = helper.getView<ImageView>(R.id.image1)
            Glide.with(context)
                .load(obj.MainImage)
                .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                .into(imageView)

            // Captured in a val so the click listener opens the good bound in this call, even
            // after obj is reassigned to the second good below.
            val goods1 = obj
            helper.getView<LinearLayout>(R.id.goods_1).setOnClickListener {
                var intent = Intent (context, EwGoodsDetailActivity::class.java)
                intent.putExtra("GoodsId", goods1.GoodsId)
                mContext.startActivity(intent)
            }

            var vOriginText1 = helper.getView<TextView>(R.id.origin_price1)
            // The original price is shown struck through only when it differs from Price. OR-ing
            // STRIKE_THRU_TEXT_FLAG keeps the paint's other flags set.
            if (obj.Price != obj.OriginPrice) {
                vOriginText1.text = "￥" + obj.OriginPrice.toString()
                vOriginText1.visibility = View.VISIBLE
                vOriginText1.paint.flags = vOriginText1.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                vOriginText1.visibility = View.GONE
            }

            var vAddBtn1 = helper.getView<ImageView>(R.id.vAddBtn1)
            val loadingRedDialog = LoadingRedDialog(mContext)
            vAddBtn1.setOnClickListener {
                // Adds one of this good to the cart through MyFun.insGoodsCart with the same 0 and
                // "" arguments that onClick uses; the callback dismisses this row's dialog and
                // shows a toast.
                MyFun.insGoodsCart(context, goods1.GoodsId, 0, "", object: MyFun.OnGoodsCartCallback {
                    override fun callback() {
                        loadingRedDialog.dismiss()
                        Toast.makeText(context, "加入购物车成功", Toast.LENGTH_SHORT).show()
                    }
                })
            }

            var goodsLayout2 = helper.getView<LinearLayout>(R.id.goods_2)
            // A row of size 1 is the trailing odd good. Hiding goods_2 then stops a recycled view
            // from still showing the previous row's second product.
            if (item.size == 2) {
                obj = item.get(1)
                helper.setText(R.id.name2, obj.Name)
                    .setText(R.id.price2, "￥" + obj.Price.toString())
                    .setText(R.id.origin_price2, "￥" + obj.MarketPrice.toString())

                imageView = helper.getView<ImageView>(R.id.image2)
                Glide.with(context)
                    .load(obj.MainImage)
                    .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                    .into(imageView)

                val goods2 = obj
                goodsLayout2.setOnClickListener {
                    var intent = Intent (context, EwGoodsDetailActivity::class.java)
                    intent.putExtra("GoodsId", goods2.GoodsId)
                    mContext.startActivity(intent)
                }

                // Reuses the text variable for the right slot's origin_price2. It was first set to
                // MarketPrice above; when Price differs from OriginPrice, OriginPrice replaces it,
                // and otherwise the view is hidden.
                vOriginText1 = helper.getView<TextView>(R.id.origin_price2)
                if (obj.Price != obj.OriginPrice) {
                    vOriginText1.text = "￥" + obj.OriginPrice.toString()
                    vOriginText1.visibility = View.VISIBLE
                    vOriginText1.paint.flags = vOriginText1.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                } else {
                    vOriginText1.visibility = View.GONE
                }

                goodsLayout2.visibility = View.VISIBLE

                var vAddBtn2 = helper.getView<ImageView>(R.id.vAddBtn2)
                val loadingRedDialog2 = LoadingRedDialog(mContext)
                vAddBtn2.setOnClickListener {
                    MyFun.insGoodsCart(context, goods2.GoodsId, 0, "", object: MyFun.OnGoodsCartCallback {
                        override fun callback() {
                            loadingRedDialog2.dismiss()
                            Toast.makeText(context, "加入购物车成功", Toast.LENGTH_SHORT).show()
                        }
                    })
                }
            } else {
                goodsLayout2.visibility = View.GONE
            }
        }
    }

    /**
     * Draws one comment: the user's photo and name, the time, the text, a rating from Core, an
     * optional image grid and an optional merchant reply.
     */
    class CommentAdapter(val context: Context, data: List<GoodsComment>) : BaseQuickAdapter<GoodsComment, BaseViewHolder>(data) {

        init {
            mLayoutResId = R.layout.item_comment_list
        }

        override fun convert(helper: BaseViewHolder, obj: GoodsComment) {
            var imageView = helper.getView<ImageView>(R.id.vUserImage)
            Glide.with(context)
                .load(obj.UserObj.Photo)
                .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                .into(imageView)

            helper.setText(R.id.vUserName, obj.UserObj.Name)
                .setText(R.id.vAddTime, obj.AddTime)
                .setText(R.id.vCommentText, obj.Content)
                .setText(R.id.vReplyComment, "商家回复：" + obj.ReplyContent)

            var scoreBar = helper.getView<RatingBar>(R.id.vScoreBar)
            scoreBar.rating = obj.Core.toFloat()

            // Image is a comma-separated list; for example "a.jpg,b.jpg" gives two cells in the
            // three-column grid. An empty string splits into a single "" entry, which the check
            // below treats as having no images.
            val imgArr = obj.Image.split(",")
            val commentImageRv = helper.getView<RecyclerView>(R.id.vCommentImageRv)
            if (imgArr.isEmpty() || imgArr[0] == "") {
                commentImageRv.visibility = View.GONE
            } else {
                commentImageRv.visibility = View.VISIBLE
                commentImageRv.adapter = CommentImageAdapter(context, imgArr, obj.Content)
                commentImageRv.layoutManager = GridLayoutManager(context, 3)
                // Holders are recycled, so the spacing decoration added on a previous bind is
                // removed first; without this, the gaps would grow with each rebind.
                if (commentImageRv.itemDecorationCount > 0) {
                    commentImageRv.removeItemDecoration(commentImageRv.getItemDecorationAt(0))
                }
                commentImageRv.addItemDecoration(GridSpacingItemDecoration(3, MyComonFunction.dip2px(context, 10f), false))
                // Turning off nested scrolling lets the outer scroll view handle drags that start
                // on the image grid.
                commentImageRv.isNestedScrollingEnabled = false
            }

            val vReplyText = helper.getView<TextView>(R.id.vReplyComment)
            // The reply text is always set above, but it is shown only when Pm_Reply is 1.
            if (obj.Pm_Reply == 1) {
                vReplyText.visibility = View.VISIBLE
            } else {
                vReplyText.visibility = View.GONE
            }
        }
    }

    /**
     * Draws mGoodsObj after a successful detail response. It runs again after each collect
     * request, so every step here must be safe to repeat: the service chips are cleared first and
     * the timer is started only once.
     */
    private fun resetData() {
        val imgs = mGoodsObj.Images
        // Images is a comma-separated list of URLs, and each entry becomes one banner page.
        val imgsArr = imgs.split(",")
        val bGABannerAdapter = object : BGABanner.Adapter<ImageView, String> {
            override fun fillBannerItem(banner: BGABanner, itemView: ImageView, mode: String, position: Int) {
                val options = RequestOptions().placeholder(R.mipmap.img_blank)
                Glide.with(this@EwGoodsDetailFragment)
                    .load(mode)
                    .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                    .into(itemView)
            }
        }
        vGoodsImagesBanner.setAdapter(bGABannerAdapter)
        vGoodsImagesBanner.setData(imgsArr, null)

        mImageAdapter.notifyDataSetChanged()

        if (mGoodsServiceList.isEmpty()) {
            vGoodsServiceLayout.visibility = View.GONE
        } else {
            vGoodsServiceLayout.visibility = View.VISIBLE
            // Clears the chips from an earlier resetData call so a refresh does not add the
            // services twice.
            vGoodsServiceLayout.removeAllViews()
            for (i in 0 until mGoodsServiceList.size) {
                var view = LayoutInflater.from(activity).inflate(R.layout.item_goods_service, null)
                var vNameText = view.findViewById<TextView>(R.id.vNameText)
                vNameText.text = mGoodsServiceList.get(i).Name
                vGoodsServiceLayout.addView(view)
            }
        }

        // Pm_QiangGuo 1 selects the flash-sale block with its countdown, and any other value
        // selects the default block. Each block has its own name and price views, so only the
        // visible block's views are filled.
        if (mGoodsObj.Pm_QiangGuo == 1) {
            vQiangGouLayout.visibility = View.VISIBLE
            vDefaultLayout.visibility = View.GONE
            vGoodsNameText.text = mGoodsObj.Name
            vPriceText.text = "￥" + mGoodsObj.Price.toString()
            vMarketPriceText.text = "￥" + mGoodsObj.OriginPrice.toString()
            vMarketPriceText.paint.flags = vMarketPriceText.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

            // resetData can run many times, but this guard means only the first call creates a
            // Timer, so ticks are not counted more than once.
            if (!mIsInitTimer) {
                mIsInitTimer = true
                mTimer = Timer()
                // Fires at once and then every 1000 ms on the timer's own thread. Each tick adds
                // one second to mStartTime and passes the smaller timestamp to getTimeExpend
                // first. The result map goes to mHandler, because views must be changed on the UI
                // thread.
                mTimer.schedule(object: TimerTask() {
                    override fun run() {
                        mStartTime ++
                        var mDateMap: Map<String, String>
                        if (mStartTime > mEndTime) {
                            mDateMap = MyComonFunction.getTimeExpend(mEndTime, mStartTime)
                        } else {
                            mDateMap = MyComonFunction.getTimeExpend(mStartTime, mEndTime)
                        }

                        val msg = Message()
                        msg.what = 1
                        msg.obj = mDateMap
                        mHandler.sendMessage(msg)
                    }
                }, 0, 1000)
            }
        } else {
            vQiangGouLayout.visibility = View.GONE
            vDefaultLayout.visibility = View.VISIBLE
            vGoodsNameText1.text = mGoodsObj.Name
            vPriceText1.text = "￥" + mGoodsObj.Price.toString()

            // In the default block the original price is shown only when it is higher. Example:
            // Price 8.5 and OriginPrice 10.0 show a struck "￥10.0"; equal prices hide it.
            if (mGoodsObj.Price < mGoodsObj.OriginPrice) {
                vMarketPriceText1.visibility = View.VISIBLE
                vMarketPriceText1.text = "￥" + mGoodsObj.OriginPrice.toString()
                vMarketPriceText1.paint.flags = vMarketPriceText1.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                vMarketPriceText1.visibility = View.GONE
            }
        }

        // Both collect buttons show the same icon, chosen from Pm_Collect, so the state matches
        // whichever layout is visible.
        if (mGoodsObj.Pm_Collect == 1) {
            vCollectBtn.setImageResource(R.mipmap.b3a)
            vCollectBtn1.setImageResource(R.mipmap.b3a)
        } else {
            vCollectBtn.setImageResource(R.mipmap.b3_)
            vCollectBtn1.setImageResource(R.mipmap.b3_)
        }

        MyFun.hideLoadLayout(vLoadLayout)
    }

    /**
     * Bound to the looper of the thread that builds the fragment. It takes countdown messages with
     * what 1 and writes the hour, minute and second entries to the text views. A missing key shows
     * as "null", since Kotlin's toString on a null value gives that text. Returning true marks
     * every message as handled.
     */
    private val mHandler = Handler(Handler.Callback { msg ->
        if (msg.what == 1) {
            var map = msg.obj as HashMap<String, String>
            vHourText.text = map.get("hour").toString()
            vMinuteText.text = map.get("minute").toString()
            vSecondText.text = map.get("second").toString()
        }
        true
    })

    override fun onClick(view: View) {
        when (view.id) {
            // Both collect buttons take the same path. The dialog shown here is dismissed in
            // either insCollectGoods listener.
            R.id.vCollectBtn, R.id.vCollectBtn1 -> {
                mLoadingRedDialog.show()
                insCollectGoods()
            }
            // Asks the host activity to switch to tab index 2.
            R.id.vCommentBtn -> {
                (activity as EwGoodsDetailActivity).selectTab(2)
            }
            R.id.vAddBtn -> {
                mLoadingRedDialog.show()
                // Adds the product currently shown, using mGoodsId from the arguments, rather than
                // a recommended one.
                MyFun.insGoodsCart(mContext, mGoodsId, 0, "", object: MyFun.OnGoodsCartCallback {
                    override fun callback() {
                        mLoadingRedDialog.dismiss()
                        Toast.makeText(mContext, "加入购物车成功", Toast.LENGTH_SHORT).show()
                    }
                })
            }
        }
    }

    @Subscribe
    fun handleBusEvent(busEvent: BusEvent) {
        val act = busEvent.act
    }

    /**
     * Sends a collect request for the current user and goods. Success asks for the full detail
     * again instead of switching the icon locally, so Pm_Collect from the server decides which
     * icon resetData shows.
     */
    private fun insCollectGoods() {
        val params: HashMap<String, String?> = HashMap<String, String?>()
        params["c"] = "ewang"
        params["a"] = "insCollectGoods"
        params["UserId"] = MyApplication.mUserId.toString()
        params["GoodsId"] = mGoodsId.toString()

        // The params map goes through MyComonFunction.getUrl, and the POST body is null.
        val URL = MyComonFunction.getUrl("https://api.example//take/index.php", params)
        Log.i("HJK-LOG", URL)

        val mJsonObjectRequest: JsonObjectRequest =
            JsonObjectRequest(
                Request.Method.POST, URL, null,
                Response.Listener<JSONObject> { jsonObject ->
                    mLoadingRedDialog.dismiss()
                    try {
                        // The server returns error as a string; 0 means success, and any other
                        // value is shown with errorname in a toast, after which the listener
                        // stops.
                        val error = jsonObject.getString("error").toInt()
                        val errorname = jsonObject.getString("errorname")
                        if (error != 0) {
                            Toast.makeText(
                                context,
                                error.toString() + errorname,
                                Toast.LENGTH_SHORT
                            ).show()
                            return@Listener
                        }

                        getEwbGoodsDetail()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    mLoadingRedDialog.dismiss()
                    // Shows the toast only while the fragment is still attached, since activity is
                    // null after it detaches.
                    activity?.let { Toast.makeText(it, error.message, Toast.LENGTH_SHORT).show() }
                })

        // Volley's DefaultRetryPolicy arguments are a 20000 ms timeout, one retry and a 1.0
        // backoff multiplier. The retry's timeout grows by 20000 × 1.0, so the second try waits up
        // to 40000 ms.
        mJsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(
                20000,
                1,
                1.0f
            )
        )
        MyApplication.getHttpQueues().add(mJsonObjectRequest)
    }

    /**
     * Loads the product with the user and storehouse ids. The response fills the service list,
     * mGoodsObj, the delivery hint, the discount tip and the flash-sale end time, then calls
     * resetData. A JSONException is only printed, so the load layout stays visible.
     */
    private fun getEwbGoodsDetail() {
        val params: HashMap<String, String?> = HashMap<String, String?>()
        params["c"] = "ewangBk"
        params["a"] = "getEwbGoodsDetail"
        params["UserId"] = MyApplication.mUserId.toString()
        params["StorehouseId"] = MyApplication.mStorehouseId.toString()
        params["GoodsId"] = mGoodsId.toString()

        val URL = MyComonFunction.getUrl("https://api.example//take/index.php", params)
        Log.i("HJK-LOG", URL)

        val mJsonObjectRequest: JsonObjectRequest =
            JsonObjectRequest(
                Request.Method.POST, URL, null,
                Response.Listener<JSONObject> { jsonObject ->
                    mLoadingRedDialog.dismiss()
                    try {
                        val error = jsonObject.getString("error").toInt()
                        var errorname = jsonObject.getString("errorname")
                        if (error != 0) {
                            Toast.makeText(
                                context,
                                error.toString() + errorname,
                                Toast.LENGTH_SHORT
                            ).show()
                            return@Listener
                        }

                        //商品服务
                        val goodsServiceList = GsonUtils.fromJson<ArrayList<GoodsService>>(
                            jsonObject.getString("GoodsServiceList"),
                            object : TypeToken<ArrayList<GoodsService>>() {}.type
                        )
                        // The list is replaced rather than appended to, because this request runs
                        // again after every collect action.
                        mGoodsServiceList.clear()
                        mGoodsServiceList.addAll(goodsServiceList)

                        //商品
                        val goodsObj = GsonUtils.fromJson<Goods>(
                            jsonObject.getString("GoodsObj"),
                            Goods::class.java
                        )
                        // Copies the parsed goods into the existing object so that mImageAdapter's
                        // list reference stays in use.
                        mGoodsObj.deepClone(goodsObj)

                        // errorname is reused as a temporary for FastTime and, below, for
                        // ManJianTip.
                        errorname = jsonObject.getString("FastTime")
                        vPeiSongText.text = "现在下单，最快${errorname} 送达"

                        //满减
                        errorname = jsonObject.getString("ManJianTip")
                        vManJanTipText.text = errorname
                        // An empty ManJianTip hides the discount row.
                        if (errorname == "") {
                            vManJianLayout.visibility = View.GONE
                        } else {
                            vManJianLayout.visibility = View.VISIBLE
                        }

                        // The end time must be set before resetData, which may start the timer;
                        // its first tick runs at once and compares against mEndTime.
                        if (mGoodsObj.Pm_QiangGuo == 1) {
                            mEndTime = jsonObject.getLong("EndTimestamp")
                        }
                        resetData()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    activity?.let { Toast.makeText(it, error.message, Toast.LENGTH_SHORT).show() }
                })

        mJsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(
                20000,
                1,
                1.0f
            )
        )
        MyApplication.getHttpQueues().add(mJsonObjectRequest)
    }

    /**
     * Asks for up to 20 goods from page 0 and rebuilds mGoodsList as rows of two for GoodsAdapter.
     */
    private fun getEwGoodsRecomList() {
        val params: HashMap<String, String?> = HashMap<String, String?>()
        params["c"] = "ewangBk"
        params["a"] = "getEwGoodsRecomList"
        params["UserId"] = MyApplication.mUserId.toString()
        params["StorehouseId"] = MyApplication.mStorehouseId.toString()
        params["GoodsId"] = mGoodsId.toString()
        params["PageNo"] = "0"
        params["PageCount"] = "20"

        val URL = MyComonFunction.getUrl("https://api.example//take/index.php", params)
        Log.i("HJK-LOG", URL)

        val mJsonObjectRequest: JsonObjectRequest =
            JsonObjectRequest(
                Request.Method.POST, URL, null,
                Response.Listener<JSONObject> { jsonObject ->
                    mLoadingRedDialog.dismiss()
                    try {
                        val error = jsonObject.getString("error").toInt()
                        val errorname = jsonObject.getString("errorname")
                        if (error != 0) {
                            Toast.makeText(
                                context,
                                error.toString() + errorname,
                                Toast.LENGTH_SHORT
                            ).show()
                            return@Listener
                        }

                        val goodsList = GsonUtils.fromJson<ArrayList<Goods>>(
                            jsonObject.getString("GoodsList"),
                            object : TypeToken<ArrayList<Goods>>() {}.type
                        )
                        mGoodsList.clear()
                        // Group the goods into rows of two; a trailing odd item gets a row of its own
                        for (i in 0 until goodsList.size) {
                            // A row is closed at every second good or at the last one. Example
                            // with 5 goods: i=1 gives [0,1], i=3 gives [2,3] and i=4 gives [4], so
                            // there are 3 rows.
                            if ((i + 1) % 2 == 0 || (i + 1) == goodsList.size) {
                                val sexGoodsList: ArrayList<Goods> = ArrayList()
                                // If i+1 is odd, i can only be the last index, so this row holds a
                                // single good.
                                if ((i + 1) % 2 == 1) {
                                    sexGoodsList.add(goodsList.get(i))
                                } else {
                                    sexGoodsList.add(goodsList.get(i - 1))
                                    sexGoodsList.add(goodsList.get(i))
                                }
                                mGoodsList.add(sexGoodsList)
                            }
                        }
                        mGoodsAdapter.notifyDataSetChanged()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    activity?.let { Toast.makeText(it, error.message, Toast.LENGTH_SHORT).show() }
                })

        mJsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(
                20000,
                1,
                1.0f
            )
        )
        MyApplication.getHttpQueues().add(mJsonObjectRequest)
    }

    /**
     * Asks for a preview page of 2 comments from page 0. It shows them, and it shows the
     * vNoCommentText notice when the page is empty.
     */
    private fun getEwGoodsCommentList() {
        val params: HashMap<String, String?> = HashMap<String, String?>()
        params["c"] = "ewangBk"
        params["a"] = "getEwGoodsCommentList"
        params["UserId"] = MyApplication.mUserId.toString()
        params["StorehouseId"] = MyApplication.mStorehouseId.toString()
        params["GoodsId"] = mGoodsId.toString()
        params["PageNo"] = "0"
        params["PageCount"] = "2"

        val URL = MyComonFunction.getUrl("https://api.example//take/index.php", params)
        Log.i("HJK-LOG", URL)

        val mJsonObjectRequest: JsonObjectRequest =
            JsonObjectRequest(
                Request.Method.POST, URL, null,
                Response.Listener<JSONObject> { jsonObject ->
                    mLoadingRedDialog.dismiss()
                    try {
                        val error = jsonObject.getString("error").toInt()
                        val errorname = jsonObject.getString("errorname")
                        if (error != 0) {
                            Toast.makeText(
                                context,
                                error.toString() + errorname,
                                Toast.LENGTH_SHORT
                            ).show()
                            return@Listener
                        }

                        val commentList = GsonUtils.fromJson<ArrayList<GoodsComment>>(
                            jsonObject.getString("GoodsCommentList"),
                            object : TypeToken<ArrayList<GoodsComment>>() {}.type
                        )
                        if (commentList.isEmpty()) {
                            vNoCommentText.visibility = View.VISIBLE
                        } else {
                            vNoCommentText.visibility = View.GONE
                        }
                        mCommentList.clear()
                        mCommentList.addAll(commentList)
                        mCommentAdapter.notifyDataSetChanged()

                        // CommentCount is the total the server reports, not the size of this
                        // preview. For example, 15 shows in the header even though at most two
                        // comments are listed.
                        val count = jsonObject.getInt("CommentCount")
                        vCommentCountText.text = "宝贝评论(" + count + ")"
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    activity?.let { Toast.makeText(it, error.message, Toast.LENGTH_SHORT).show() }
                })

        mJsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(
                20000,
                1,
                1.0f
            )
        )
        MyApplication.getHttpQueues().add(mJsonObjectRequest)
    }

    /**
     * Stores the host's parent view and cart image. It must run before initView, which passes both
     * on to mGoodsAdapter.
     */
    fun setCartView(vParentView: ViewGroup, vCardImage: View) {
        this.vCartImage = vCardImage
        this.vParentView = vParentView
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
        // mTimer is lateinit and exists only if a flash-sale detail was drawn, so the flag is
        // checked before cancel.
        if (mIsInitTimer) {
            mTimer.cancel()
        }
        // Drops countdown ticks still in the queue so that mHandler does not write to views after
        // destruction.
        mHandler.removeMessages(1)
    }
}
