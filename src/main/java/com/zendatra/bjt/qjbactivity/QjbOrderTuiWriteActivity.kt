/*
 * Fills in a return request for one order item. It loads the item's details from the server, then
 * lets the user choose a quantity, up to five photos and a reason before submitting.
 * mImagePathList backs the photo grid: photo entries come first, followed by at most one
 * add-button entry, and both the gallery callback and the adapter's remove button edit it.
 * Submitting runs as a fixed chain: a worker thread decodes the photos to bitmaps, mHandle checks
 * the reason on the main thread, insQjbOrderTuiImages uploads the bitmaps, and the Photos string
 * it returns goes to insQjbOrderTui, which posts the return and closes the screen on success. The
 * quantity can only be raised once the detail request has filled mOrderGoodsObj.
 */
package com.zendatra.bjt.qjbactivity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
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
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.activity.ImagesActivity
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.QjbOrderGoods
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.learn.postEvent
import com.zendatra.bjt.my.BitmapUtils
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.plugin.NormalPostRequest
import com.zendatra.bjt.plugin.ResponseListener
import com.zendatra.bjt.tkactivity.OrderCommentImagesAdapter
import com.zendatra.bjt.util.GsonUtils

import kotlinx.android.synthetic.main.activity_qjb_order_tui_write.*

import org.json.JSONException
import org.json.JSONObject

class QjbOrderTuiWriteActivity : BaseActivity(), View.OnClickListener {
    /**
     * Order item id from the launching Intent's OrderGoodsId extra, or 0 when the extra is absent;
     * it is sent with both the detail request and the final submission.
     */
    private var mOrderGoodsId = 0
    private lateinit var mLoadingDialog: LoadingDialog
    /**
     * Request code passed to GalleryFinal; the result callback ignores results that carry any
     * other code.
     */
    private val REQUEST_CODE_GALLERY = 1
    /**
     * Backing list of the photo grid, also read on submit; photo entries come first and an
     * add-button entry, if present, is last.
     */
    private lateinit var mImagePathList: ArrayList<HomeItem>
    private lateinit var mImagesAdapter: ImagesAdapter
    /**
     * Return quantity sent as TuiCount; it starts at 1 and the count buttons keep it between 1 and
     * BuyCount.
     */
    private var mTuiCount: Int = 1
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    /**
     * Assigned only by a successful detail response, so the add-count branch checks isInitialized
     * before reading it.
     */
    private lateinit var mOrderGoodsObj: QjbOrderGoods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qjb_order_tui_write)

        mImagePathList = ArrayList<HomeItem>()
        // The grid starts with only the add-button cell, so the first tap opens the gallery.
        mImagePathList.add(HomeItem(null, OrderCommentImagesAdapter.TYPE_NULL))

        mOrderGoodsId = intent.getIntExtra("OrderGoodsId", 0)

        // initView must run before initEvent, because initEvent registers a listener on the
        // mImagesAdapter that initView creates.
        initView()

        initEvent()

        // Started last, after initView has created the dialog this request shows.
        getQjbOrderTuiDetail()
    }

    /**
     * Grid adapter with two cell layouts: an add-button cell that needs no binding, and a photo
     * cell that loads the file and wires up a remove button.
     */
    class ImagesAdapter : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder> {
        companion object {
            val TYPE_NULL = 1
            /**
             * TYPE_IMAGE takes the value from before the postfix increment, so TYPE_NULL is 1,
             * TYPE_IMAGE is 2 and TYPE_PRODUCER is left at 3.
             */
            private var TYPE_PRODUCER = 1 + 1
            val TYPE_IMAGE = TYPE_PRODUCER++
        }

        val context: Context
        constructor(
            context: Context,
            data: List<HomeItem>
        ) : super(data) {
            this.context = context
            addItemType(TYPE_NULL, R.layout.item_image_add_btn)
            addItemType(TYPE_IMAGE, R.layout.item_add_image)
        }

        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            when(helper.getItemViewType()){
                TYPE_NULL-> {
                }
                TYPE_IMAGE->{
                    val image: ImageView = helper.getView(R.id.image)
                    val info = item.ItemData as PhotoInfo
                    // photoPath is a local path, so it gets the file scheme prefix before it goes
                    // to Glide.
                    Glide.with(context).load("file://" + info.photoPath).into(image)
                    val remove_image_btn: ImageView = helper.getView(R.id.remove_image_btn)
                    remove_image_btn.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View) {
                            var count =0
                            // Counts the photo cells before the removal, to tell whether the list
                            // is currently full.
                            for(item in data){
                                if(item.Type== TYPE_IMAGE){
                                    count++
                                }
                            }
                            // 列表已满时没有添加按钮，删除一张后补回
                            if(count==5){
                                data.add(HomeItem(null,TYPE_NULL))
                            }
                            // item here is the cell being bound, not the loop variable, whose
                            // scope ended with the loop. For example, five photos and no button
                            // become four photos plus the appended button.
                            data.remove(item)
                            // A full refresh is used because one removal can also append a cell.
                            notifyDataSetChanged()
                        }
                    })
                }
            }
        }
    }

    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)

        mLoadingDialog = LoadingDialog(this)

        // The adapter is built on mImagePathList itself, so later edits to that list appear after
        // notifyDataSetChanged.
        mImagesAdapter = ImagesAdapter(this, mImagePathList)
        // Four columns: at most five cells exist, so a full grid wraps onto a second row.
        val layoutManager = GridLayoutManager(this, 4);
        vImagesRv.layoutManager = layoutManager
        vImagesRv.adapter = mImagesAdapter
    }

    fun initEvent() {
        vBackBtn.setOnClickListener(this)

        vSubmitBtn.setOnClickListener(this)

        vDecCountBtn.setOnClickListener(this)

        vAddCountBtn.setOnClickListener(this)

        mImagesAdapter.setOnItemClickListener(object: BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

                // Collects the chosen photos in list order, for use either as the gallery's
                // preselection or as the preview list.
                val imagePathList: ArrayList<PhotoInfo> = ArrayList()
                for(i in 0..mImagePathList.size-1){
                    if(mImagePathList[i].Type== OrderCommentImagesAdapter.TYPE_IMAGE){
                        val info: PhotoInfo = mImagePathList[i].ItemData as PhotoInfo
                        imagePathList.add(info)
                    }
                }
                // Tapping the add cell reopens the picker with the current photos preselected; the
                // result callback then replaces the whole list with what comes back.
                if(mImagePathList[position].Type== OrderCommentImagesAdapter.TYPE_NULL){
                    val functionConfig: FunctionConfig = FunctionConfig.Builder()
                        .setEnableCamera(true) // 是否开启拍照
                        .setMutiSelectMaxSize(5) // 最多选择图片个数
                        .setEnableEdit(true) // 是否开启编辑
                        .setEnableRotate(true) // 编辑的时候是否开启旋转
                        .setCropSquare(true) // 编辑时裁剪为正方形
                        .setEnablePreview(true) // 是否开启预览
                        .setSelected(imagePathList) // 已经选中的图片
                        .build()
                    GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY,functionConfig,mOnHandlerResultCallback)
                }else{
                    // Joins the paths with commas and trims the trailing one; for example, paths a
                    // and b give a,b, and then a,b.
                    var images : String = ""
                    for(pic in imagePathList){
                        images += pic.photoPath +","
                    }
                    if(images.length>0){
                        images = images.substring(0,images.length-1)
                    }
                    val intent = Intent(this@QjbOrderTuiWriteActivity,ImagesActivity::class.java)
                    intent.putExtra("BigImages",images)
                    // Photos come before the add cell, so the tapped position is also that photo's
                    // index in the joined string.
                    intent.putExtra("CurrentItem",position)
                    startActivity(intent)
                }

            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> {
                finish()
            }

            R.id.vSubmitBtn -> {
                /**
                 * 获取上传的图片
                 */
                mLoadingDialog.show()

                // Bitmaps are decoded off the main thread, and the list is handed back through
                // mHandle, which was created with the activity on the main thread.
                Thread(object : Runnable {
                    override fun run() {

                        var vImageBitmapList: MutableList<Bitmap> = ArrayList()
                        /**
                         * 获取上传的图片
                         */
                        for (i in 0..mImagePathList.size - 1) {
                            // Only photo entries are decoded, because the add-button entry carries
                            // no PhotoInfo.
                            if (mImagePathList[i].Type == OrderCommentImagesAdapter.TYPE_IMAGE) {
                                vImageBitmapList.add(
                                    BitmapUtils.getImage(
                                        (mImagePathList[i].ItemData as PhotoInfo).photoPath
                                    )
                                )
                            }
                        }

                        val msg = Message()
                        // mHandle acts on no other what value than 0.
                        msg.what = 0
                        msg.obj = vImageBitmapList
                        mHandle.sendMessage(msg)
                    }
                }).start()
            }

            R.id.vDecCountBtn -> {
                // Lower bound: the quantity never drops below 1.
                if (mTuiCount <= 1) return
                mTuiCount--
                vTuiCountText.text = mTuiCount.toString()
            }

            R.id.vAddCountBtn -> {
                // Needs mOrderGoodsObj, which is assigned only after getQjbOrderTuiDetail gets an
                // error of 0. Together with the check in the vDecCountBtn branch, this keeps
                // mTuiCount between 1 and BuyCount.
                if (!::mOrderGoodsObj.isInitialized || mTuiCount >= mOrderGoodsObj.BuyCount) return
                mTuiCount++
                vTuiCountText.text = mTuiCount.toString()
            }
        }
    }

    private var mHandle: Handler = Handler(object: Handler.Callback{
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == 0) {
                // The reason is checked only here, after decoding. An empty reason stops the chain
                // before any upload, and the dialog shown by the submit click is dismissed here
                // because no request follows.
                if(vReasonEdit.text.toString()==""){
                    mLoadingDialog.dismiss()
                    Toast.makeText(this@QjbOrderTuiWriteActivity,"请填写退货原因",Toast.LENGTH_SHORT).show()
                    return false
                }
                val bitmapImage: List<Bitmap> = msg.obj as List<Bitmap>
                // Passed on even when the list is empty, that is, when no photo was picked.
                insQjbOrderTuiImages(bitmapImage)
            }

            return false
        }
    })

    private fun getQjbOrderTuiDetail() {
        /**
         *  初始化整体数据
         */
        val paramsBody = HashMap<String, String>()
        paramsBody.put("c", "ewangBk")
        paramsBody.put("a", "getQjbOrderTuiDetail")
        // The body is null, so c, a and OrderGoodsId all reach the server only through the URL
        // that getUrl builds.
        paramsBody.put("OrderGoodsId", mOrderGoodsId.toString())
        var vUrl = MyComonFunction.getUrl(paramsBody)

        Log.i("HJK-LOG", vUrl)
        mLoadingRedDialog.show()

        var mJsonObjectRequest = JsonObjectRequest(Request.Method.POST, vUrl, null,
            Response.Listener<JSONObject?> { response ->
                mLoadingRedDialog.dismiss()
                try {
                    // error arrives as a string and is parsed to Int. Any nonzero value shows the
                    // code joined with errorname and leaves the goods fields unfilled.
                    val error = response!!.getString("error").toInt()
                    val errorname = response.getString("errorname")

                    if (error != 0) {
                        Toast.makeText(
                            this@QjbOrderTuiWriteActivity,
                            error.toString() + errorname,
                            Toast.LENGTH_SHORT
                        ).show()
                        return@Listener
                    }

                    // This assignment, reached only on error 0, is what lets the add-count button
                    // raise mTuiCount.
                    mOrderGoodsObj = GsonUtils.fromJson(response.getString("OrderGoodsObj"),QjbOrderGoods::class.java)

                    Glide.with(this@QjbOrderTuiWriteActivity)
                        .load("https://images.example//qjb/" + mOrderGoodsObj.GoodsOrigImg)
                        .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                        .into(vGoodsImage)

                    vGoodsNameText.setText(mOrderGoodsObj.GoodsName)
                    vGoodsPriceText.setText(mOrderGoodsObj.GoodsPrice.toString())
                    // The BuyCount shown here is the same value that caps mTuiCount.
                    vBuyCountText.setText(mOrderGoodsObj.BuyCount.toString())

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                Toast.makeText(this@QjbOrderTuiWriteActivity, "网络连接失败", Toast.LENGTH_SHORT)
                    .show()
            })

        // 20 s initial timeout, one retry and a multiplier of 1.0. Before retrying, Volley adds
        // the timeout times the multiplier, so the retry waits 40 s.
        mJsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            20000,
            1,
            1.0f
        )
        MyApplication.getHttpQueues()!!.add(mJsonObjectRequest)
    }

    /**
     * Third step of submitting: uploads the bitmaps to the insQjbOrderTuiImages action and
     * forwards the server's Photos string unchanged as the Images field of the return request.
     */
    private fun insQjbOrderTuiImages(vImageBitmapList: List<Bitmap>){
        /**
         * 上传退货图片
         */
        val paramsBody = HashMap<String, String>()
        paramsBody.put("c", "ewangBk")
        paramsBody.put("a", "insQjbOrderTuiImages")

        // Retitles the dialog already shown by the submit click; it stays up through both requests
        // and is dismissed only by their responses or errors.
        mLoadingDialog.setTitle("正在提交中")
        mLoadingDialog.show()
        MyComonFunction.uploadImgs(
            MyComonFunction.getUrl(paramsBody),
            vImageBitmapList,
            object: ResponseListener<String> {
                override fun onErrorResponse(p0: VolleyError?) {
                    mLoadingDialog.dismiss()
                    Toast.makeText(activity(this@QjbOrderTuiWriteActivity), p0?.message.toString(), Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(response: String) {
                    val response = JSONObject(response)
                    // On a nonzero error the chain stops here and insQjbOrderTui is never called.
                    val error = response.getInt("error")
                    val errorname = response.getString("errorname")


                    if (error != 0) {
                        mLoadingDialog.dismiss()
                        Toast.makeText(activity(this@QjbOrderTuiWriteActivity), errorname, Toast.LENGTH_SHORT).show()
                        return
                    }

                    val vImages = response.getString("Photos")
                    insQjbOrderTui(vImages)
                }
            }
        )
    }

    private fun insQjbOrderTui(vImages: String) {
        /**
         *  请求地址参数
         */
        val URLparamsBody = HashMap<String, String>()
        URLparamsBody.put("c", "ewangBk")
        URLparamsBody.put("a", "insQjbOrderTui")
        // The action parameters go into the URL, while the return fields below are sent as the
        // POST body through ToPostMap.
        val vUrl = MyComonFunction.getUrl(URLparamsBody)

        /**
         *  提交的退货数据
         */
        val paramsBody = HashMap<String, String>()
        paramsBody.put("UserId", MyApplication.mUserId.toString())
        paramsBody.put("OrderGoodsId", mOrderGoodsId.toString())
        paramsBody.put("Images", vImages)
        // Type is sent as 0 on every submission from this screen.
        paramsBody.put("Type", 0.toString())
        paramsBody.put("TuiCount", mTuiCount.toString())
        paramsBody.put("Reason", vReasonEdit.text.toString())
        // vUrl2 is only logged; the request itself uses vUrl and the post map.
        var vUrl2 = MyComonFunction.getUrlCommonParam(paramsBody)

        Log.i("HJK-LOG", vUrl2)

        val normalPostRequest = NormalPostRequest(
            vUrl,
            MyComonFunction.ToPostMap(paramsBody),
            object: Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject?) {
                    mLoadingDialog.dismiss()
                    try {
                        val error = response!!.getString("error").toInt()
                        val errorname = response.getString("errorname")

                        if (error != 0) {
                            Toast.makeText(this@QjbOrderTuiWriteActivity, errorname, Toast.LENGTH_SHORT)
                                .show()
                            return
                        }

                        Toast.makeText(this@QjbOrderTuiWriteActivity, "提交成功", Toast.LENGTH_SHORT).show()
                        // Reached only on error 0, after the success toast; the event is posted
                        // before the screen closes.
                        postEvent(this@QjbOrderTuiWriteActivity,100025)
                        finish()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            },
            object: Response.ErrorListener {
                override fun onErrorResponse(p0: VolleyError?) {
                    mLoadingDialog.dismiss()
                    Toast.makeText(this@QjbOrderTuiWriteActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
                }
            })
        // Same policy as the detail request: 20 s, then one retry at 40 s.
        normalPostRequest!!.setRetryPolicy(
            DefaultRetryPolicy(
                20000, 1, 1.0f
            )
        )
        MyApplication.getHttpQueues()!!.add(normalPostRequest)
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Receives GalleryFinal's selection. The list is rebuilt from resultList alone, so earlier
     * photos that are not in the result are dropped.
     */
    private val mOnHandlerResultCallback = object:
        GalleryFinal.OnHanlderResultCallback {
        override fun onHanlderSuccess(reqeustCode: Int, resultList: MutableList<PhotoInfo>) {
            if (reqeustCode == REQUEST_CODE_GALLERY) {
                mImagePathList.clear()

                for(i in 0..resultList.size-1){
                    mImagePathList.add(HomeItem(resultList.get(i),
                        OrderCommentImagesAdapter.TYPE_IMAGE))
                }
                // The add cell is appended only below five photos, matching setMutiSelectMaxSize;
                // for example, 3 photos give 4 cells, while 5 photos give 5 cells and no button.
                if(mImagePathList.size<5){
                    mImagePathList.add(HomeItem(null, OrderCommentImagesAdapter.TYPE_NULL))
                }

                mImagesAdapter.notifyDataSetChanged()
            }
        }

        // A failed pick changes nothing, so the grid keeps its previous contents.
        override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {
        }
    }

    private fun resetData() {

    }
}
