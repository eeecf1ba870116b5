/*
 * Collects one property feedback submission: the user picks a feedback type in a dialog, adds up
 * to five photos through GalleryFinal multi-select shown in a four-column grid, writes text and
 * contact fields, then submits. A submit runs as a chain. A worker thread decodes the photos into
 * bitmaps and hands them to mHandle on the main thread. There the text is checked and the images
 * are uploaded, and on success the form is posted with the Photos value the upload returned.
 * mImagePathList is the one list behind the grid, changed by the gallery callback and by the
 * adapter's remove buttons, and mLoadingDialog stays up from the tap until an error or the final
 * response.
 */
package com.zendatra.bjt.wyactivity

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
import com.zendatra.bjt.entity.EstateFeedbackType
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
import com.zendatra.bjt.tkactivity.OrderCommentImagesAdapter
import com.zendatra.bjt.util.SystemUtil
import com.zendatra.bjt.wydialog.SelectEstateFeedbackTypeDialog

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * 物业服务-》物业反馈
 */
class EstateFeedbackActivity : BaseActivity(), View.OnClickListener{
    /**
     * Stays null until the type dialog returns a choice; it is then sent as EstateFeedbackTypeId
     * and passed back to the dialog as its preselection.
     */
    private var mEstateFeedbackTypeObj: EstateFeedbackType? = null //选中的物业服务类型

    /**
     * The gallery callback compares the request code against this value and ignores results for
     * any other code.
     */
    private val REQUEST_CODE_GALLERY = 1 //图片选择器REQUEST_CODE
    /**
     * This same instance is the adapter's data list. Image entries come first, then at most one
     * add-button entry at the end, for at most five images.
     */
    private lateinit var mImagePathList:ArrayList<HomeItem>
    /**
     * Chooses a layout from each item's Type: an add-button cell for TYPE_NULL, or a thumbnail
     * with a remove button for TYPE_IMAGE.
     */
    class ImagesAdapter(val context: Context, data: List<HomeItem>) : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data){
        init {
            addItemType(TYPE_NULL, R.layout.item_image_add_btn)
            addItemType(TYPE_IMAGE, R.layout.item_add_image)
        }

        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            when(helper.itemViewType){
                // The add cell needs no binding here; taps on it are handled by the activity's
                // item click listener.
                TYPE_NULL ->{

                }
                TYPE_IMAGE ->{
                    val image = helper.getView<ImageView>(R.id.image)
                    val photoInfo = item.ItemData as PhotoInfo

                    Glide.with(context).load("file://"+photoInfo.photoPath).apply(RequestOptions()
                            .placeholder(R.mipmap.img_blank)).into(image)
                    helper.getView<ImageView>(R.id.remove_image_btn).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            // Counts the images before removal. At five, the gallery callback left
                            // no add cell, so one is appended first. Example: with 5 images, a
                            // remove yields 4 images plus the add cell.
                            var imageCount = 0
                            data.forEach{ if(it.Type== TYPE_IMAGE){
                                imageCount++
                            }}
                            if(imageCount==5){
                                data.add(HomeItem(null, TYPE_NULL))
                            }
                            // Removes the tapped entry from the shared list, so the activity sees
                            // the change at submit time.
                            data.remove(item)
                            notifyDataSetChanged()
                        }
                    })
                }
            }
        }

        // Values 1 and 2 are the view-type keys registered in init.
        companion object {
            val TYPE_NULL = 1
            val TYPE_IMAGE = 1+1
            private var TYPE_PRODUCER = TYPE_IMAGE+1
        }
    }

    /**
     * Shown from the submit tap until the upload fails, the validation fails, or the final request
     * answers.
     */
    private lateinit var mLoadingDialog: LoadingDialog
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mImagesAdapter : ImagesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_wy_feedback)

        // The list starts with one add-button entry, so the grid first shows only the add cell. It
        // must exist before initView builds the adapter on it.
        mImagePathList = ArrayList()
        mImagePathList.add(HomeItem(null,
                    OrderCommentImagesAdapter.TYPE_NULL))
        // initView must run first, because initEvent attaches a listener to mImagesAdapter, which
        // is lateinit and created in initView.
        initView()
        initEvent()
    }

    /*
    初始化
     */
    fun initView(){
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)
        mImagesAdapter = ImagesAdapter(this, mImagePathList)
        findViewById<RecyclerView>(R.id.vImagesRv).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.vImagesRv).adapter = mImagesAdapter

        // The status bar was made transparent above, so the toolbar is padded down by its height
        // to stay below it.
        findViewById<RelativeLayout>(R.id.vToolbar).setPadding(0,SystemUtil.getStatusBarHeight(this), 0,0)
    }

    /*
    初始化
     */
    fun initEvent(){
        findViewById<RelativeLayout>(R.id.vSelectEstateBtn).setOnClickListener(this)
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
        findViewById<Button>(R.id.vFeedbackBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.vMyFeedbackBtn).setOnClickListener(this)
        mImagesAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // Gathers the chosen photos in list order, skipping the add cell. The list serves
                // both as the gallery's preselection and as the viewer's image list.
                val photoInfoList = ArrayList<PhotoInfo>()

                for(i in 0 until mImagePathList.size){
                    if(mImagePathList[i].Type== OrderCommentImagesAdapter.TYPE_IMAGE){
                        photoInfoList.add(mImagePathList[i].ItemData as PhotoInfo)
                    }
                }
                if(mImagePathList[position].Type== OrderCommentImagesAdapter.TYPE_NULL){
                    // The picker allows camera, edit, rotate, square crop and preview, with at
                    // most five photos. It is preselected with the current photos, so its result
                    // replaces the whole list.
                    val configBuilder = FunctionConfig.Builder().setEnableCamera(true)
                            .setMutiSelectMaxSize(5)
                            .setEnableEdit(true)
                            .setEnableRotate(true).setCropSquare(true)
                            .setEnablePreview(true)
                            .setSelected(photoInfoList)
                    val functionConfig = configBuilder.build()

                    //调用多选器
                    GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig, mOnHandlerResultCallback)
                }else{
                    // Joins the paths with commas and drops the trailing one; for example, paths a
                    // and b give "a,b".
                    var vImages = ""
                    for(i in 0 until photoInfoList.size){
                        vImages += photoInfoList[i].photoPath+","
                    }
                    if(vImages.length>0){
                        vImages = vImages.substring(0, vImages.length-1)
                    }

                    val intent = Intent(this@EstateFeedbackActivity, ImagesActivity::class.java)
                    intent.putExtra("BigImages", vImages)
                    // Images always come before the add cell, so the tapped adapter position
                    // equals the photo's index in vImages.
                    intent.putExtra("CurrentItem", position)
                    startActivity(intent)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.vBackBtn ->{
                finish()
            }
            R.id.vSelectEstateBtn ->{
                showEstateFeedbackTypeDialog()
            }
            R.id.vFeedbackBtn ->{
                //涉及读取照片，因此不能阻塞主线程
                mLoadingDialog.setTitle("正在提交中")
                mLoadingDialog.show()
                Thread(Runnable {
                    val vImageBitmapList = ArrayList<Bitmap>()
                    for(i in 0 until mImagePathList.size){
                        if(mImagePathList[i].Type==OrderCommentImagesAdapter.TYPE_IMAGE){
                            vImageBitmapList.add(BitmapUtils.getImage((mImagePathList[i].ItemData as PhotoInfo).photoPath))
                        }
                    }

                    // what = 0 selects the upload branch in mHandle; obj carries the decoded
                    // bitmaps in list order.
                    val msg = Message()
                    msg.what = 0
                    msg.obj = vImageBitmapList
                    mHandle.sendMessage(msg)
                }).start()

            }
            R.id.vMyFeedbackBtn ->{
                startActivity(Intent(this, EstateFeedbackListActivity::class.java))
            }
        }
    }

    /*
    多选器回调接口
     */
    private val mOnHandlerResultCallback = object : GalleryFinal.OnHanlderResultCallback {
        override fun onHanlderSuccess(reqeustCode: Int, resultList: MutableList<PhotoInfo>) {
            if (reqeustCode == REQUEST_CODE_GALLERY) {
                // The gallery was preselected with the existing photos, so the result is the full
                // new set and the old entries are cleared.
                mImagePathList.clear()

                for(i in 0 until resultList.size){
                    mImagePathList.add(
                            HomeItem(resultList[i],
                                    OrderCommentImagesAdapter.TYPE_IMAGE))
                }

                // The add cell is added only below five images. Example: 3 chosen gives 3 images
                // plus add; 5 chosen gives no add cell.
                if(mImagePathList.size<5){
                    mImagePathList.add(
                            HomeItem(null,
                                    OrderCommentImagesAdapter.TYPE_NULL))
                }

                mImagesAdapter.notifyDataSetChanged()
            }
        }

        // A failure leaves the list and grid unchanged.
        override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The Handler is built during activity construction on the main thread, so its callback runs
     * there and can touch views and dialogs.
     */
    private var mHandle: Handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            0 -> {
                //上传照片
                val vFeedbackEdit = findViewById<EditText>(R.id.vFeedbackEdit)
                // Empty feedback text is caught only after the bitmaps are decoded; the dialog is
                // dismissed and the chain stops before any upload. No other field is checked here.
                if(vFeedbackEdit.text.toString()==""){
                    mLoadingDialog.dismiss()
                    Toast.makeText(this, "请填写反馈意见", Toast.LENGTH_SHORT).show()
                    return@Callback false
                }
                // This cast matches the ArrayList<Bitmap> built on the worker thread for what = 0.
                val vImageBitmapList = msg.obj as List<Bitmap>

                insFeedbackImages(vImageBitmapList)
            }
        }
        false
    })

    private fun resetData(){

    }

    /*
    显示选择物业服务类型Dialog
     */
    private fun showEstateFeedbackTypeDialog(){
        val dialog = SelectEstateFeedbackTypeDialog()
        val args = Bundle()
        // The current type id is sent under "Id" only when a type has already been chosen;
        // otherwise the dialog gets no arguments.
        if(mEstateFeedbackTypeObj!=null){
            args.putSerializable("Id", mEstateFeedbackTypeObj!!.EstateFeedbackTypeId)
            dialog.arguments = args
        }
        dialog.show(supportFragmentManager, "SelectEstateFeedbackType")
        // A null callback keeps the previous choice. The label is light while no type is chosen
        // and black once one is.
        dialog.setDialogListener(object : SelectEstateFeedbackTypeDialog.DialogListener{
            override fun callback(obj: Any?) {
                if(obj!=null){
                    mEstateFeedbackTypeObj = obj as EstateFeedbackType
                    findViewById<TextView>(R.id.vEstateFeedbackTypeText).text = mEstateFeedbackTypeObj!!.Name
                }

                if(mEstateFeedbackTypeObj==null){
                    findViewById<TextView>(R.id.vEstateFeedbackTypeText).setTextColor(resources.getColor(R.color.colorTextLight))
                }else{
                    findViewById<TextView>(R.id.vEstateFeedbackTypeText).setTextColor(resources.getColor(R.color.colorBlack))
                }
            }
        })
    }

    /*
    上传图片
     */
    private fun insFeedbackImages(vImageBitmapList:List<Bitmap>){
        // This is the first network step. The JSON reply carries error, errorname and Photos. A
        // non-zero error ends the chain; otherwise Photos is passed to insEstateFeedback.
        val paramMap = HashMap<String, String>()
        paramMap["c"] = "ewangBk"
        paramMap["a"] = "insFeedbackImages"

        MyComonFunction.uploadImgs(MyComonFunction.getUrl(paramMap), vImageBitmapList,
            object : ResponseListener<String> {
                override fun onResponse(response: String?) {
                    val jsonObj = JSONObject(response)
                    val error = jsonObj.getInt("error")
                    val errorname = jsonObj.getString("errorname")

                    if (error != 0) {
                        mLoadingDialog.dismiss()
                        Toast.makeText(activity(this@EstateFeedbackActivity), errorname, Toast.LENGTH_SHORT).show()
                        return
                    }
                    //提交
                    insEstateFeedback(jsonObj.getString("Photos"))
                }

                // A transport failure dismisses the dialog and shows Volley's message; no form is
                // posted.
                override fun onErrorResponse(error: VolleyError?) {
                    mLoadingDialog.dismiss()
                    Toast.makeText(
                        activity(this@EstateFeedbackActivity),
                        error?.message.toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        )
    }

    /*
    插入反馈
     */
    private fun insEstateFeedback(vImages:String){
        // c and a go into the URL through getUrl, while the form fields below are sent as the POST
        // body.
        val paramMap = HashMap<String, String>()
        paramMap["c"] = "Estate"
        paramMap["a"] = "insEstateFeedback"

        //设置post参数
        val params = HashMap<String, String>()
        // Every field is read from the views when the request is built, after the upload has
        // finished.
        params["UserId"] = MyApplication.mUserId.toString()
        params["Photos"] = vImages
        val vFeedbackEdit = findViewById<EditText>(R.id.vFeedbackEdit)
        params["Content"] = vFeedbackEdit.text.toString()
        val vName = findViewById<EditText>(R.id.vName)
        params["Name"] = vName.text.toString()
        val vPhone = findViewById<EditText>(R.id.vPhone)
        params["Phone"] = vPhone.text.toString()
        val vAddress = findViewById<EditText>(R.id.vAddress)
        params["Address"] = vAddress.text.toString()
        // With no type chosen, the safe call yields null and toString turns it into the text
        // "null".
        params["EstateFeedbackTypeId"] = mEstateFeedbackTypeObj?.EstateFeedbackTypeId.toString()

        val url = MyComonFunction.getUrl(paramMap)
        Log.i("HJK-LOG", MyComonFunction.getUrlCommonParam(params))
        val postRequest =  NormalPostRequest(url, MyComonFunction.ToPostMap(params),
            Response.Listener<JSONObject> { json ->
                mLoadingDialog.dismiss()
                // The dialog is dismissed before parsing. A non-zero error shows errorname and
                // keeps the screen open so the user can resubmit; zero shows "提交成功" and closes the
                // activity.
                try {
                    val error = json.getString("error").toInt()
                    val errorname = json.getString("errorname")
                    if(error!=0){
                        Toast.makeText(this, errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }
                    Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show()

                    finish()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { volleyError -> mLoadingDialog.dismiss(); Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show() }
        )
        //重试机制
        postRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1f)
        // The request goes on the app-wide Volley queue, which delivers both listeners on the main
        // thread.
        MyApplication.getHttpQueues().add(postRequest)
    }
}
