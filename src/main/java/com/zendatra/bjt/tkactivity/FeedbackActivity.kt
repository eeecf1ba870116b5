/*
 * Collects a feedback text plus up to five photos and submits them in two server calls. A
 * four-column grid backed by mImagePathList shows the picked photos, followed by an add tile while
 * fewer than five are picked. The add tile opens a multi-select gallery whose result rebuilds the
 * list, and a photo tile opens a full-screen preview. Submitting decodes the photos to bitmaps on
 * a worker thread and hands them to mHandle on the main thread, which checks the text and calls
 * insFeedbackImages; that upload's Photos result goes on to insFeedback, which posts it with the
 * user id and text. The loading dialog shown on submit is dismissed when the chain stops, whether
 * on empty text, a failure or the final response.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.finalteam.galleryfinal.FunctionConfig
import cn.finalteam.galleryfinal.GalleryFinal
import cn.finalteam.galleryfinal.model.PhotoInfo

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.activity.ImagesActivity
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.my.BitmapUtils
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.plugin.NormalPostRequest
import com.zendatra.bjt.plugin.ResponseListener
import com.zendatra.bjt.util.SystemUtil

import org.json.JSONException
import org.json.JSONObject

class FeedbackActivity : BaseActivity(), View.OnClickListener {
    //相册请求码
    private val REQUEST_CODE_GALLERY = 1

    //加载框
    private lateinit var mLoadingDialog: LoadingDialog
    private lateinit var mLoadingRedDialog: LoadingRedDialog

    //图片地址集合
    private lateinit var mImagesAdapter: ImagesAdapter
    /**
     * Grid items in display order: TYPE_IMAGE entries holding a PhotoInfo, then at most one
     * TYPE_NULL add tile with null data. With five photos the add tile is absent, so the list
     * never grows past five items.
     */
    private lateinit var mImagePathList: ArrayList<HomeItem>

    //处理数据
    private var mHandle = Handler(Handler.Callback {
        // The Handler is built while the activity is constructed on the main thread, so this
        // callback runs there and may touch views. Message 0 is sent only by the submit worker
        // thread with an ArrayList<Bitmap> in obj, which is why the cast below holds. Returning
        // false passes the message on to Handler's default handleMessage, which does nothing.
        when (it.what) {
            //提交反馈
            0 -> {
                val mFeedbackEdit = findViewById<EditText>(R.id.vFeedbackEdit)
                // Only the exact empty string is rejected, so text of spaces alone is submitted;
                // the check runs after the bitmaps have already been decoded.
                if (mFeedbackEdit.text.toString() != "") {
                    insFeedbackImages(it.obj as List<Bitmap>)
                } else {
                    mLoadingDialog.dismiss()
                    Toast.makeText(this, "请填写反馈意见", Toast.LENGTH_SHORT).show()
                }
                false
            }
            else -> {
                false
            }
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_tk_feedback)
        // Start with just the add tile so the grid offers one tappable slot before any photo is
        // picked.
        mImagePathList = arrayListOf<HomeItem>()
        mImagePathList.add(
            HomeItem(
                null,
                OrderCommentImagesAdapter.TYPE_NULL
            )
        );
        initView()
        initEvent()
    }

    /**
     * 初始化控件
     */
    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)

        //图片绑定
        mImagesAdapter = ImagesAdapter(this, mImagePathList)
        // Four columns: a full list of five photos takes one row of four and one more below.
        findViewById<RecyclerView>(R.id.vImagesRv).layoutManager =
            GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.vImagesRv).adapter = mImagesAdapter

        //设置状态栏属性
        findViewById<RelativeLayout>(R.id.vToolbar).setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
    }

    /**
     * 初始化按钮点击事件
     */
    fun initEvent() {
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
        findViewById<Button>(R.id.vFeedbackBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.vMyFeedbackBtn).setOnClickListener(this)
        mImagesAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Rebuilt on every tap because both branches need the current picks: the gallery
                // pre-checks them and the preview lists their paths.
                val mAlreadySelImages = arrayListOf<PhotoInfo>()
                for (i in 0 until mImagePathList.size) {
                    if (mImagePathList[i].Type == OrderCommentImagesAdapter.TYPE_IMAGE) {
                        mAlreadySelImages.add(mImagePathList[i].ItemData as PhotoInfo);
                    }
                }
                // Image tiles always come before the add tile, so the position is also the image's
                // index in BigImages.
                if (mImagePathList[position].Type == OrderCommentImagesAdapter.TYPE_NULL) {
                    //打开相册
                    val mTempFunctionConfig = FunctionConfig.Builder().setEnableCamera(true)
                        .setMutiSelectMaxSize(5)
                        //开启编辑功能
                        .setEnableEdit(true)
                        //开启旋转功能
                        .setEnableRotate(true)
                        //裁剪为正方形
                        .setCropSquare(true)
                        //开启预览功能
                        .setEnablePreview(true)
                        //选中的图片集合
                        .setSelected(mAlreadySelImages).build()
                    // The gallery caps the selection at five and starts with the current picks
                    // checked; mOnHandlerResultCallback then replaces the whole list with what it
                    // returns.
                    GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, mTempFunctionConfig, mOnHandlerResultCallback)
                } else {
                    //打开图片预览页面
                    var mBigImages = ""
                    for (mPath in mAlreadySelImages) {
                        mBigImages += mPath.photoPath + ","
                    }
                    // Drops the trailing comma, e.g. paths a and b build "a,b," and become "a,b";
                    // the guard stops substring from getting -1 on an empty string.
                    if (mBigImages.length > 0) {
                        mBigImages = mBigImages.substring(0, mBigImages.length - 1)
                    }
                    val mPreIntent = Intent(this@FeedbackActivity, ImagesActivity::class.java)
                    mPreIntent.putExtra("BigImages", mBigImages)
                    mPreIntent.putExtra("CurrentItem", position)
                    startActivity(mPreIntent)
                }
            }
        })
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            //反馈
            R.id.vFeedbackBtn -> {
                mLoadingDialog.setTitle("正在提交中")
                mLoadingDialog.show()
                // Decoding image files into bitmaps runs off the main thread; the result reaches
                // the UI only by way of mHandle.
                val thread = Thread(Runnable {
                    val mPathList = arrayListOf<Bitmap>()
                    for (i in 0 until mImagePathList.size) {
                        if (mImagePathList[i].Type == OrderCommentImagesAdapter.TYPE_IMAGE) {
                            val image =
                                BitmapUtils.getImage((mImagePathList[i].ItemData as PhotoInfo).photoPath)
                            mPathList.add(image)
                        }
                    }
                    val msg = Message()
                    msg.what = 0
                    msg.obj = mPathList
                    mHandle.sendMessage(msg)
                })
                thread.start()
            }
            //跳转反馈历史列表
            R.id.vMyFeedbackBtn -> {
                // FeedbackActivity@ this is a labeled expression that evaluates to this activity.
                val mIntent = Intent(FeedbackActivity@ this, FeedbackListActivity::class.java)
                startActivity(mIntent)
            }
            R.id.vBackBtn -> {
                finish()
            }
        }
    }

    //选择图片的回调
    private val mOnHandlerResultCallback = object : GalleryFinal.OnHanlderResultCallback {
        override fun onHanlderSuccess(reqeustCode: Int, resultList: MutableList<PhotoInfo>) {
            if (reqeustCode == REQUEST_CODE_GALLERY) {
                // The returned list is the full selection, since the current picks were passed in
                // as preselected, so the list is rebuilt rather than appended to.
                mImagePathList.clear()
                for (i in 0 until resultList.size) {
                    mImagePathList.add(
                        HomeItem(
                            resultList.get(i),
                            OrderCommentImagesAdapter.TYPE_IMAGE
                        )
                    )
                }
                // Re-add the add tile only while under the limit, e.g. three picks give three
                // photos plus the tile, five picks give five photos and no tile.
                if (mImagePathList.size < 5) {
                    mImagePathList.add(
                        HomeItem(
                            null,
                            OrderCommentImagesAdapter.TYPE_NULL
                        )
                    )
                }
                mImagesAdapter.notifyDataSetChanged()
            }
        }

        // A failure leaves the list and the grid unchanged.
        override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {
        }
    }

    //反馈图片适配器
    class ImagesAdapter(val context: Context, data: List<HomeItem>) :
        BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {

        /**
         * These ids key the layouts registered in init. Items that the activity tags with
         * OrderCommentImagesAdapter.TYPE_NULL and TYPE_IMAGE bind to these layouts only if those
         * values equal the ones here.
         */
        companion object {
            //+图片
            val TYPE_NULL: Int = 1;

            //生产者
            private var TYPE_PRODUCER: Int = 1 + 1 + 1

            //正常图片
            val TYPE_IMAGE: Int = 1 + 1
        }

        init {
            addItemType(TYPE_NULL, R.layout.item_image_add_btn)
            addItemType(TYPE_IMAGE, R.layout.item_add_image)
        }

        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            // The add tile gets nothing bound here; only photo rows load an image and wire a
            // remove button.
            when (helper.itemViewType) {
                //添加图片按钮
                TYPE_NULL -> {

                }
                //已选图片
                TYPE_IMAGE -> {
                    //初始化
                    val mImg = helper.getView<ImageView>(R.id.image)
                    //绑定数据
                    val mPhotoInfo = item.ItemData as PhotoInfo
                    //图片
                    Glide.with(context).load("file://" + mPhotoInfo.photoPath)
                        .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                        .into(mImg)
                    // The listener is set again on every bind and captures this row's item, so
                    // removal goes by that object rather than by a position that may have shifted.
                    helper.getView<ImageView>(R.id.remove_image_btn).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            var mAlreadyAddCount = 0
                            for (i in 0 until data.size) {
                                if (data[i].Type == TYPE_IMAGE) {
                                    mAlreadyAddCount++
                                }
                            }
                            // A count of five means the list is full and has no add tile, so one
                            // is appended before removing, e.g. five photos become four photos
                            // plus the tile. Below five the tile already exists and is left alone.
                            if (mAlreadyAddCount == 5) {
                                data.add(
                                    HomeItem(
                                        null,
                                        TYPE_NULL
                                    )
                                )
                            }
                            data.remove(item)
                            notifyDataSetChanged()
                        }
                    })
                }
            }
        }
    }

    /**
     * 提交反馈图片
     */
    private fun insFeedbackImages(vImageBitmapList: List<Bitmap>) {
        // The query pairs select the upload action; the bitmaps go as the request content.
        val mParamsGet = HashMap<String, String>()
        mParamsGet.put("c", "ewangBk")
        mParamsGet.put("a", "insFeedbackImages")
        MyComonFunction.uploadImgs(MyComonFunction.getUrl(mParamsGet), vImageBitmapList,
            object : ResponseListener<String> {
                override fun onResponse(response: String?) {
                    try {
                        // A null response becomes an empty string, which JSONObject rejects with a
                        // JSONException, so it lands in the catch below.
                        var mJsonObject = JSONObject(response ?: "")
                        //解析json获取数据出错标识，0为无错，非0为有错
                        val error = mJsonObject.getInt("error")
                        //解析json获取错误提示
                        val errorname = mJsonObject.getString("errorname")

                        if (error != 0) {
                            mLoadingDialog.dismiss()
                            Toast.makeText(activity(), errorname, Toast.LENGTH_SHORT).show()
                        } else {
                            // On success the server's Photos value is passed on unchanged as the
                            // photo reference for the second request.
                            insFeedback(mJsonObject.getString("Photos"))
                        }
                    } catch (e: JSONException) {
                        // A malformed body or a missing key ends the chain here, with the dialog
                        // closed and no message shown.
                        mLoadingDialog.dismiss()
                        e.printStackTrace()
                    }
                }

                override fun onErrorResponse(error: VolleyError?) {
                    mLoadingDialog.dismiss()
                    Toast.makeText(
                        activity(), error?.message.toString(), Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }


    /**
     * 提交反馈
     */
    private fun insFeedback(vImages: String) {
        val mParamsGet = HashMap<String, String>()
        mParamsGet.put("c", "ewangBk")
        mParamsGet.put("a", "insFeedback")

        // The form body holds the user id, the photo reference string from the upload and the
        // feedback text, read from the field again at send time.
        val mParamsMap = HashMap<String, String>()
        mParamsMap.put("UserId", MyApplication.mUserId.toString())
        mParamsMap.put("Photos", vImages)
        mParamsMap.put("Content", findViewById<EditText>(R.id.vFeedbackEdit).text.toString())

        Log.i("HJK-LOG", MyComonFunction.getUrlCommonParam(mParamsMap))
        // The dialog is closed before parsing so it goes away whichever branch follows.
        val stringRequest = NormalPostRequest(MyComonFunction.getUrl(mParamsGet),
            MyComonFunction.ToPostMap(mParamsMap), Response.Listener { response ->
                mLoadingDialog.dismiss();
                //解析json获取数据出错标识，0为无错，非0为有错
                try {
                    // error arrives as a string and is converted to an int; 0 means success, and
                    // anything else shows errorname and keeps the screen open.
                    var error = response.getString("error").toInt()
                    //解析json获取错误提示
                    val errorname = response.getString("errorname")
                    if (error == 0) {
                        Toast.makeText(
                            this, "提交成功", Toast.LENGTH_SHORT
                        ).show()
                        finish()
                    } else {
                        Toast.makeText(
                            this, errorname, Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }, Response.ErrorListener { e ->
                mLoadingDialog.dismiss()
                Toast.makeText(
                    this, "网络连接失败", Toast.LENGTH_SHORT
                ).show()
            })
        // The first attempt waits 20 s and one retry follows; Volley grows the timeout by its own
        // size times the 1.0 multiplier, so the retry waits 40 s.
        stringRequest.setRetryPolicy(
            DefaultRetryPolicy(
                20 * 1000,
                1,
                1.0f
            )
        );
        // Nothing is sent until the request joins the shared queue, which delivers the listeners
        // above on the main thread.
        MyApplication.getHttpQueues().add(stringRequest);
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    private fun resetData() {

    }

}
