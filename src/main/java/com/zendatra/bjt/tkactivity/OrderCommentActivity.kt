/*
 * Lets the user rate and comment on an order and attach up to five photos. onCreate reads the
 * order id from the launching Intent and seeds the image grid with one placeholder cell. It then
 * requests the rider and shop details that fill the header. Tapping the placeholder opens the
 * multi-select gallery, whose callback rebuilds the shared mImagePathList; tapping a photo opens
 * the full-screen viewer. Submit decodes the chosen photos on a worker thread, and mHandle passes
 * the bitmaps back to the main thread, where insOrderComment uploads them with the ratings and
 * text.
 */
package com.zendatra.bjt.tkactivity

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
import com.zendatra.bjt.R
import com.zendatra.bjt.activity.ImagesActivity
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.Rider
import com.zendatra.bjt.entity.Shop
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
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.activity_order_comment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class OrderCommentActivity : BaseActivity(),View.OnClickListener {


    /**
     * Read from the "OrderId" Intent extra; stays 0 when the extra is absent, and is sent as a
     * string in both requests.
     */
    private var mOrderId: Int = 0
    private var mLoadingRedDialog: LoadingRedDialog? = null
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Passed to the gallery and checked in the result callback, which ignores results carrying any
     * other code.
     */
    private var REQUEST_CODE_GALLERY: Int = 1
    /**
     * The same list instance backs mImagesAdapter, so every change needs notifyDataSetChanged.
     * TYPE_IMAGE items hold a PhotoInfo, and a trailing TYPE_NULL item with null data acts as the
     * add cell.
     */
    private var mImagePathList: ArrayList<HomeItem>? = null
    private var mImagesAdapter: OrderCommentImagesAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_comment)

        mOrderId = intent.getIntExtra("OrderId",0)

        mImagePathList= ArrayList()
        // Starting with only the placeholder gives the grid one tappable cell before any photo is
        // chosen.
        mImagePathList!!.add(HomeItem(null,OrderCommentImagesAdapter.TYPE_NULL))


        // Stays visible until the detail request succeeds, where hideLoadLayout removes it.
        MyFun.showLoadLayout(vLoadLayout)

        // Paired with the unregister in onDestroy; handleBusEvent receives events only between the
        // two calls.
        EventBus.getDefault().register(this)
        initView()

        initEvent()

        getOrderDetailForComment()
    }

    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)
        mImagesAdapter = OrderCommentImagesAdapter(this, mImagePathList!!)
        vCommentImagesRv.layoutManager = GridLayoutManager(this, 4)
        // Four columns, with 6dp converted to pixels for the current screen density as the
        // spacing.
        vCommentImagesRv.addItemDecoration(GridSpacingItemDecoration(4, MyComonFunction.dip2px(this, 6f), false))
        vCommentImagesRv.isNestedScrollingEnabled = false
        vCommentImagesRv.adapter = mImagesAdapter

    }
    fun  initEvent() {
        vBackBtn.setOnClickListener(this)
        // Makes the four star views tappable so the user can set the ratings that insOrderComment
        // later reads through ratingStar.
        vRiderStar.setmClickable(true)
        vShopStar.setmClickable(true)
        vWeiCoreStar.setmClickable(true)
        vBaoCoreStar.setmClickable(true)
        vSubmitBtn.setOnClickListener(this)

        mImagesAdapter!!.setOnItemClickListener { adapter, view, position ->
            var images:ArrayList<PhotoInfo> = ArrayList<PhotoInfo>()
            // Collects the chosen photos in grid order, both to preselect them in the gallery and
            // to build the viewer's path list.
            for (i in mImagePathList!!.indices){
                if (mImagePathList!![i].Type == OrderCommentImagesAdapter.TYPE_IMAGE){
                    images.add(mImagePathList!![i].ItemData as PhotoInfo)
                }
            }
            // The limit of 5 matches the cap in onHanlderSuccess, which drops the placeholder once
            // five photos are chosen.
            if (mImagePathList!![position].Type == OrderCommentImagesAdapter.TYPE_NULL){
                var functionConfig:FunctionConfig = FunctionConfig.Builder()
                        .setEnableCamera(true)
                        .setMutiSelectMaxSize(5)
                        .setEnableEdit(true)
                        .setEnableRotate(true)
                        .setCropSquare(true)
                        .setEnablePreview(true)
                        .setSelected(images)
                        .build()
                GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig, mOnHandlerResultCallback)
            }
            else {
                // Joins the paths with commas: paths a and b give "a,b," and the trim leaves
                // "a,b". With no photos the string stays empty and the trim is skipped.
                var imagesStrList:String = ""
                for (img in images){
                    imagesStrList += img.photoPath +","
                }
                if (imagesStrList.length>0){
                    imagesStrList = imagesStrList.substring(0,imagesStrList.length -1)
                }
                val intent = Intent(this, ImagesActivity::class.java)
                intent.putExtra("BigImages",imagesStrList)
                // The placeholder is only ever appended after the photos, so a tapped photo's
                // position equals its index in the joined path list.
                intent.putExtra("CurrentItem",position)
                startActivity(intent)
            }
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.vBackBtn) {
            finish()
        }
        else if (id == R.id.vSubmitBtn) {
            // Stays up through the background decoding; insOrderComment shows it again and
            // dismisses it when the upload answers.
            mLoadingDialog!!.show()
            // BitmapUtils.getImage runs off the main thread, so no views are touched here and the
            // result is posted to mHandle.
            Thread(Runnable {
               var vImageBitmapList:ArrayList<Bitmap> = ArrayList<Bitmap>()
                for (i in mImagePathList!!.indices){
                    if (mImagePathList!![i].Type == OrderCommentImagesAdapter.TYPE_IMAGE){
                        vImageBitmapList!!.add(BitmapUtils.getImage((mImagePathList!![i].ItemData as PhotoInfo).photoPath))
                    }
                }
                var message = Message();
                // 0 is the only code mHandle acts on; obj carries one bitmap per TYPE_IMAGE item,
                // in grid order.
                message.what =0;
                message.obj = vImageBitmapList;
                mHandle.sendMessage(message);
            }).start()
        }
    }

    /**
     * Built with no explicit Looper while the activity is constructed, so messages are handled on
     * the main thread. Returning false lets each message fall through to the Handler's own
     * handleMessage.
     */
    private var mHandle = Handler(Handler.Callback {msg->
        if (msg.what==0) {
            insOrderComment(msg.obj as List<Bitmap>)
            }
        false
    })

    /**
     * Posts the order id and reads "error" as an integer. A nonzero value toasts the code followed
     * by errorname, for example 3 and "x" show "3x". Zero parses the RiderObj and ShopObj JSON
     * strings with Gson to fill the names and photos.
     */
    private fun getOrderDetailForComment() {

        var vDataMap:HashMap<String,String> = HashMap<String,String> ()
        vDataMap["c"] = "ewangBk"
        vDataMap["a"] = "getOrderDetailForComment"

        vDataMap["OrderId"] = mOrderId.toString()

        var vUrl:String =  MyComonFunction.getUrl(vDataMap)

        Log.i("HJK-LOG",vUrl)
        var jsonObjectRequest: JsonObjectRequest =  JsonObjectRequest(
                Request.Method.POST,
                vUrl, null,
                Response.Listener<JSONObject> { response ->
                    mLoadingRedDialog!!.dismiss()
                    MyFun.hideLoadLayout(vLoadLayout)
                    try {
                    var vError:Int = response.getString("error").toInt()
                        var vErrorName:String = response.getString("errorname")
                        if (vError!= 0){
                            Toast.makeText(this,vError.toString()+vErrorName, Toast.LENGTH_SHORT).show()
                        }
                        else {
                            var vRider:Rider = GsonUtils.fromJson(response.getString("RiderObj"),Rider::class.java)
                            // The blank placeholder image shows until the rider photo loads.
                            Glide.with(this).load(vRider.Photo)
                                    .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                                    .into(vRiderPhoto as CircleImageView)
                            vRiderNameText.text = vRider.Name

                            var vShop:Shop = GsonUtils.fromJson(response.getString("ShopObj"),Shop::class.java)
                            Glide.with(this).load(vShop.Photo)
                                    .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                                    .into(vShopPhoto as CircleImageView)
                            vShopNameText.text = vShop.Name
                        }
                    } catch (e: JSONException) {
                        // A missing key ends up here: the header keeps its layout defaults, and
                        // the load layout has already been hidden above.
                        e.printStackTrace()
                    }
                }, { error ->
                    mLoadingRedDialog!!.dismiss()
                    Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
                })
        // 20,000 ms timeout and one retry; a backoff multiplier of 1.0 keeps the retry at the same
        // timeout.
        jsonObjectRequest.setRetryPolicy(DefaultRetryPolicy(20000, 1, 1.0f))
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }
    /**
     * Replaces the whole grid with the returned photos, so deselected photos disappear. Three
     * photos give three images plus the placeholder, four items in all; five photos give five
     * items and no add cell.
     */
    private val mOnHandlerResultCallback = object : GalleryFinal.OnHanlderResultCallback {

        override fun onHanlderSuccess(reqeustCode: Int, resultList: List<PhotoInfo>) {

            if (reqeustCode == REQUEST_CODE_GALLERY){
                mImagePathList!!.clear()
                // An empty result makes the range 0..-1 empty, so only the placeholder is added
                // back.
                for (i in 0..(resultList.size-1)){
                    mImagePathList!!.add(HomeItem(resultList[i],OrderCommentImagesAdapter.TYPE_IMAGE))
                }

                if (mImagePathList!!.size <5){
                    mImagePathList!!.add(HomeItem(null,OrderCommentImagesAdapter.TYPE_NULL))
                }
                mImagesAdapter!!.notifyDataSetChanged()

            }
        }

        // Leaves the grid unchanged when the gallery reports a failure.
        override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {

        }
    }

    /**
     * Puts the ratings, comments and switch state into the parameters that getUrl turns into a
     * URL, and passes that URL to uploadImgs along with the bitmaps.
     */
    private fun insOrderComment(vImageBitmapList: List<Bitmap>){

        var vDataMap:HashMap<String,String> = HashMap<String,String> ()
        vDataMap["c"] = "ewangBk"
        vDataMap["a"] = "InsOrderComment"

        vDataMap["UserId"] = MyApplication.mUserId.toString()

        vDataMap["OrderId"] = mOrderId.toString()
        // Each star view's ratingStar is sent in its string form.
        vDataMap["RiderManYi"] = vRiderStar.ratingStar.toString()
        vDataMap["RiderComment"] = vRiderEdit.text.toString()

        vDataMap["ManCore"] = vShopStar.ratingStar.toString()
        vDataMap["BaoCore"] = vBaoCoreStar.ratingStar.toString()
        vDataMap["WeiCore"] = vWeiCoreStar.ratingStar.toString()
        vDataMap["ShopComment"] = vShopEdit.text.toString()

        // Sends "1" when the switch is checked and "0" otherwise.
        vDataMap["Pm_Ne"] = if (vNeSwitch.isChecked && vNeSwitch.isChecked) "1" else "0"

        Log.i("HJK_LOG",MyComonFunction.getUrl(vDataMap))

        mLoadingDialog!!.show()

        MyComonFunction.uploadImgs(MyComonFunction.getUrl(vDataMap),
                vImageBitmapList, object : ResponseListener<String> {
            override fun onResponse(response: String) {
                mLoadingDialog!!.dismiss()
                val vJsonObject = JSONObject(response)
                val error = vJsonObject.getInt("error")
                val errorName = vJsonObject.getString("errorname")
                // On error 0 the server's errorname is shown and the screen closes; on any other
                // code the message is shown and the form stays open for another submit.
                if (error == 0) {
                    Toast.makeText(activity(), errorName, Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    Toast.makeText(activity(), errorName, Toast.LENGTH_SHORT).show()
                }

            }
            override fun onErrorResponse(error: VolleyError?) {
                mLoadingDialog!!.dismiss()
                // When the Volley error carries no message, toString on the null gives the text
                // "null".
                error.let { Toast.makeText(activity(), error?.message.toString(), Toast.LENGTH_SHORT).show() }
            }
        })
    }

    /**
     * Receives BusEvent posts on the main thread while the activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent){
        event.act
    }
    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here keeps EventBus from delivering events to the destroyed activity.
        EventBus.getDefault().unregister(this)

    }

}
