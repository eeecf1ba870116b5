/*
 * Lets a user rate and comment on one ordered goods item and the rider who delivered it. On create
 * it reads the OrderGoodsId extra and fetches the rider and goods details with Volley to fill the
 * header. It also shows a grid of picked photos, which ends with an add tile while fewer than five
 * are chosen. Tapping the add tile opens GalleryFinal multi-select, and tapping a photo opens
 * ImagesActivity with every photo path. Submit decodes the photos to bitmaps on a background
 * thread, then passes them through mHandle back to the main thread, where insGoodsComment uploads
 * them with the text, both star ratings and the anonymous flag.
 */
package com.zendatra.bjt.ewactivity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import cn.finalteam.galleryfinal.FunctionConfig
import cn.finalteam.galleryfinal.GalleryFinal
import cn.finalteam.galleryfinal.model.PhotoInfo

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.activity.ImagesActivity
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.OrderGoods
import com.zendatra.bjt.entity.Rider
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.my.BitmapUtils
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.GridSpacingItemDecoration
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.plugin.ResponseListener
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil

import kotlinx.android.synthetic.main.activity_goods_comment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class EwGoodsCommentActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read once from the launching intent and sent with both requests; it stays 0 if the extra is
     * absent.
     */
    private var mOrderGoodsId: Int = 0
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mImagesAdapter: OrderCommentImagesAdapter
    /**
     * Backs the image grid: TYPE_IMAGE items hold a PhotoInfo, and a TYPE_NULL item with null data
     * is the add tile. Photos always come before the add tile.
     */
    private lateinit var mImagePathList: ArrayList<HomeItem>
    /**
     * Passed to GalleryFinal and checked again in mOnHandlerResultCallback, so results for other
     * request codes are ignored.
     */
    private var REQUEST_CODE_GALLERY = 1
    private lateinit var mLoadingDialog: LoadingDialog
    /**
     * The field initializer runs on the main thread, so this Handler posts to the main looper, and
     * insGoodsComment can touch views although the bitmaps were built on a worker thread.
     * Returning false passes the message on to the Handler's own empty handleMessage.
     */
    private var mHandle: Handler = Handler(Handler.Callback { msg ->
        if (msg.what == 0) {
            insGoodsComment(msg.obj as List<Bitmap>)
        }
        false
    })

    /**
     * The order matters: mImagePathList must exist before initView builds the adapter over it, and
     * initView must run before initEvent, because initEvent uses the lateinit mImagesAdapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_comment)
        SystemUtil.setStatusBarTransparent(this)
        mOrderGoodsId = intent.getIntExtra("OrderGoodsId", 0)
        mImagePathList = arrayListOf<HomeItem>()
        // Start with the add tile alone, so a new comment shows a single empty slot.
        mImagePathList.add(HomeItem(null, OrderCommentImagesAdapter.TYPE_NULL))
        MyFun.showLoadLayout(vLoadLayout)
        EventBus.getDefault().register(this)
        initView()
        initEvent()
        getOrderGoodsDetailForComment()
    }

    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)
        mImagesAdapter = OrderCommentImagesAdapter(this, mImagePathList)
        vCommentImagesRv.layoutManager = GridLayoutManager(this, 4)
        // Four columns with 6dp gaps converted to pixels; false leaves the outer edges without
        // spacing.
        vCommentImagesRv.addItemDecoration(GridSpacingItemDecoration(4, MyComonFunction.dip2px(this, 6f), false))
        vCommentImagesRv.isNestedScrollingEnabled = false
        vCommentImagesRv.adapter = mImagesAdapter
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
    }

    fun initEvent() {
        vBackBtn.setOnClickListener(this)
        vRiderStar.setmClickable(true)
        vGoodsStar.setmClickable(true)
        vSubmitBtn.setOnClickListener(this)
        mImagesAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                    view: View?,
                    position: Int) {
                // Collects only the photos, skipping the add tile, so that the current picks can
                // be reselected or previewed.
                val mSelectPath = java.util.ArrayList<PhotoInfo>()
                for (i in 0 until mImagePathList.size) {
                    if (mImagePathList[i].Type == OrderCommentImagesAdapter.TYPE_IMAGE) {
                        val m_ImageInfo = mImagePathList[i].ItemData as PhotoInfo
                        mSelectPath.add(m_ImageInfo)
                    }
                }
                // With the add tile tapped, the gallery opens with up to five picks and the
                // current ones preselected, so its result replaces the whole selection instead of
                // adding to it.
                if (mImagePathList[position].Type == OrderCommentImagesAdapter.TYPE_NULL) {
                    val functionConfig = FunctionConfig.Builder()
                            .setEnableCamera(true)
                            .setMutiSelectMaxSize(5)
                            .setEnableEdit(true)
                            .setEnableRotate(true)
                            .setCropSquare(true)
                            .setEnablePreview(true)
                            .setSelected(mSelectPath)
                            .build()
                    GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig, mOnHandlerResultCallback)
                } else {
                    // Joins the paths with commas and then strips the trailing comma: paths a and
                    // b give "a,b," and then "a,b". Because photos come before the add tile, the
                    // grid position is also the photo's index in this list.
                    var BigImages = ""
                    for (i in 0 until mSelectPath.size) {
                        BigImages += "${mSelectPath[i].photoPath},"
                    }
                    if (BigImages.isNotEmpty()) BigImages = BigImages.substring(0, BigImages.length - 1)
                    val intent = Intent(this@EwGoodsCommentActivity, ImagesActivity::class.java)
                    intent.putExtra("BigImages", BigImages)
                    intent.putExtra("CurrentItem", position)
                    startActivity(intent)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> finish()
            // Decoding the images can be slow, so it runs on a plain thread while the loading
            // dialog is up. The result reaches the UI only through mHandle with what = 0.
            R.id.vSubmitBtn -> {
                mLoadingDialog.show()
                object : Thread() {
                    override fun run() {
                        val ImageList = arrayListOf<Bitmap>()
                        for (i in 0 until mImagePathList.size) {
                            if (mImagePathList[i].Type == OrderCommentImagesAdapter.TYPE_IMAGE) {
                                val m_ImageInfo = mImagePathList[i].ItemData as PhotoInfo
                                ImageList.add(BitmapUtils.getImage(m_ImageInfo.photoPath))
                            }
                        }
                        val msg = Message()
                        msg.what = 0
                        msg.obj = ImageList
                        mHandle.sendMessage(msg)
                    }
                }.start()
            }
        }
    }

    /**
     * Fills the rider and goods header. The load layout is hidden only on a successful response,
     * so it stays up after a network error.
     */
    private fun getOrderGoodsDetailForComment() {
        val Params: MutableMap<String, String> = HashMap()
        Params["c"] = "ewangBk"
        Params["a"] = "getOrderGoodsDetailForComment"
        Params["OrderGoodsId"] = mOrderGoodsId.toString()
        val tagUrl = MyComonFunction.getUrl(Params)
        Log.i("HJK-LOG", tagUrl)
        val request = JsonObjectRequest(
                Request.Method.POST, tagUrl, null,
                Response.Listener { response: JSONObject ->
                    mLoadingRedDialog.dismiss()
                    MyFun.hideLoadLayout(vLoadLayout)
                    try {
                        // The server sends error as a string; any nonzero value is shown together
                        // with errorname, and the header is left unfilled.
                        val error = response.getString("error").toInt()
                        val errorName = response.getString("errorname")
                        if (error != 0) {
                            Toast.makeText(this, error.toString() + errorName, Toast.LENGTH_SHORT).show()
                            return@Listener
                        }
                        val mRiderObj = GsonUtils.fromJson(response.getString("RiderObj"), Rider::class.java)
                        Glide.with(this).load(mRiderObj.Photo).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(vRiderPhoto)
                        vRiderNameText.text = mRiderObj.Name
                        val mOrderGoodsObj = GsonUtils.fromJson(response.getString("OrderGoodsObj"), OrderGoods::class.java)
                        Glide.with(this).load(mOrderGoodsObj.MainImage).apply(RequestOptions().placeholder(R.mipmap.img_blank)).into(vGoodsPhoto)
                        vGoodsNameText.text = mOrderGoodsObj.GoodsName
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { _: VolleyError? ->
                    mLoadingRedDialog.dismiss()
                    Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
                })
        // A 20 s first timeout with one retry. With a backoff multiplier of 1, Volley doubles the
        // timeout, so the retry waits 40 s.
        request.retryPolicy = DefaultRetryPolicy(20000, 1, 1f)
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Runs on the main thread from mHandle. It reads the form directly from the views, so the
     * values are the ones present when the bitmaps finish decoding, not when Submit was tapped.
     */
    private fun insGoodsComment(ImageList: List<Bitmap>) {
        val Params = HashMap<String, String>()
        Params["c"] = "ewangBk"
        Params["a"] = "insGoodsComment"
        Params["UserId"] = MyApplication.mUserId.toString()
        Params["OrderGoodsId"] = mOrderGoodsId.toString()
        Params["Content"] = vGoodsEdit.text.toString()
        // Core is the goods rating and RiderCore the rider rating, each taken from its own star
        // view.
        Params["Core"] = vGoodsStar.getRatingStar().toString()
        Params["RiderCore"] = vRiderStar.getRatingStar().toString()
        val mPm_NiMing = vNeSwitch.isChecked
        // The anonymous switch is sent as 1 when checked and 0 otherwise.
        Params["Pm_NiMing"] = if (mPm_NiMing && mPm_NiMing) 1.toString() else 0.toString()
        Log.i("HJK_LOG", MyComonFunction.getUrl(Params))
        mLoadingDialog.show()
        MyComonFunction.uploadImgs(MyComonFunction.getUrl(Params), ImageList, object : ResponseListener<String> {
            override fun onErrorResponse(error: VolleyError?) {
                mLoadingDialog.dismiss()
                Toast.makeText(activity(this@EwGoodsCommentActivity), error?.message.toString(), Toast.LENGTH_SHORT).show()
            }

            // On error 0 the server message is still shown as a toast before the screen closes. A
            // nonzero error keeps the screen open so the user can resubmit.
            override fun onResponse(response: String?) {
                mLoadingDialog.dismiss()
                val jsonObject = JSONObject(response)
                val error = jsonObject.getInt("error")
                val msg = jsonObject.getString("errorname")
                if (error != 0) {
                    Toast.makeText(activity(this@EwGoodsCommentActivity), msg, Toast.LENGTH_SHORT).show()
                    return
                }
                Toast.makeText(activity(this@EwGoodsCommentActivity), msg, Toast.LENGTH_SHORT).show()
                finish()
            }
        })
    }

    private val mOnHandlerResultCallback = object : GalleryFinal.OnHanlderResultCallback {
        // Rebuilds the grid from the returned picks. For example, three photos give four tiles
        // including the add tile, while five photos give no add tile, which matches the picker
        // limit.
        override fun onHanlderSuccess(reqeustCode: Int, resultList: MutableList<PhotoInfo>) {
            if (reqeustCode == REQUEST_CODE_GALLERY) {
                mImagePathList.clear()
                for (i in 0 until resultList.size) {
                    mImagePathList.add(HomeItem(resultList[i], OrderCommentImagesAdapter.TYPE_IMAGE))
                }
                if (mImagePathList.size < 5) mImagePathList.add(HomeItem(null, OrderCommentImagesAdapter.TYPE_NULL))
                mImagesAdapter.notifyDataSetChanged()
            }
        }

        override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        when (event.act) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters after super.onDestroy so EventBus no longer holds this activity.
        EventBus.getDefault().unregister(this)
    }
}
