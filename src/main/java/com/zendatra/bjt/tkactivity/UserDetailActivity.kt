/*
 * Shows the signed-in user's profile and lets the user change the photo, open the password screen
 * or log out. On creation it fetches the user's details and fills the photo, phone and name views.
 * A new photo goes through showChoosePicDialog, then onActivityResult twice (once for the pick or
 * camera request, once for UCrop.REQUEST_CROP), then setImageToView and updUserPhoto. mTempUri
 * carries the camera output location across that round trip; it is saved in onSaveInstanceState
 * and restored in onCreate so it survives the activity being recreated. Both server calls build
 * their URL from the parameters c, a and UserId, read MyApplication.mUserId, and treat a nonzero
 * "error" field as failure.
 */
package com.zendatra.bjt.tkactivity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import cn.jpush.android.api.JPushInterface

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.User
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.learn.postEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.plugin.ResponseListener
import com.zendatra.bjt.plugin.TagAliasOperatorHelper
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.yalantis.ucrop.UCrop

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.IOException
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class UserDetailActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mLoadingDialog: LoadingDialog
    /**
     * Holds the file the camera writes to. It must be assigned before a TAKE_PICTURE result is
     * handled, either by the camera branch of the dialog or by the restore in onCreate, or reading
     * it throws.
     */
    private lateinit var mTempUri: Uri
    /**
     * These two values serve both as the photo dialog's item indexes (0 = pick local photo, 1 =
     * take photo) and as request codes, so the items array must keep that order.
     */
    private val TAKE_PICTURE: Int = 1
    private var CHOOSE_PICTURE: Int = 0
    //收到消息0时关闭页面
    private var mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                finish()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is restored before anything else, because the camera app can push this activity out
        // of memory and the crop step still needs the URI when the result comes back.
        savedInstanceState?.getParcelable<Uri>("mTempUri")?.let { mTempUri = it }
        SystemUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_user_detail)
        initView()
        initEvent()
        getUserDetail()
    }

    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)
        val vToolbar = findViewById<RelativeLayout>(R.id.vToolbar)
        // The status bar was made transparent above, so the toolbar is padded down by the bar's
        // height to keep its content out from under it.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
    }
    fun initEvent() {
        val vLogout = findViewById<TextView>(R.id.vLogoutBtn)
        vLogout.setOnClickListener(this)
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
        findViewById<CircleImageView>(R.id.vUserPhoto).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.vPasswordBtn).setOnClickListener(this)
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> finish()
            R.id.vUserPhoto -> {
                showChoosePicDialog()
            }
            R.id.vPasswordBtn -> {
                startActivity(Intent(this, UserPasswordActivity::class.java))
            }
            R.id.vLogoutBtn -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("提示")
                builder.setMessage("您确定要退出当前账号?")
                // JPushHandleLogin builds the alias from MyApplication.mUserId, so it must run
                // before the id is reset to 0. Otherwise it would remove "bjtuser0" instead of the
                // real user's alias.
                builder.setPositiveButton("确认") { _, _ ->
                    JPushHandleLogin()
                    MyComonFunction.saveObject(this, "shop_share","UserId",0)
                    MyApplication.mUserId = 0;
                    //发送自定义事件
                    postEvent(7)
                    postEvent(21)
                    finish();
                }
                builder.setNegativeButton("取消") { _, _ -> }
                builder.show()
            }
        }
    }
    //获取用户信息
    private fun getUserDetail() {
        // For mUserId 42 the URL is built from c=ewangBk, a=getUserDetail, UserId=42. It is sent
        // as a POST with no JSON body.
        val httpParams: MutableMap<String, String> = HashMap()
        httpParams["c"] = "ewangBk"
        httpParams["a"] = "getUserDetail"
        httpParams["UserId"] = MyApplication.mUserId.toString()
        val xUrl = MyComonFunction.getUrl(httpParams)
        Log.i("HJK_URL", xUrl);
        mLoadingRedDialog.show()
        val request: JsonObjectRequest = JsonObjectRequest(
            Request.Method.POST, xUrl, null,
                com.android.volley.Response.Listener { response: JSONObject ->
                    mLoadingRedDialog.dismiss()
                    try {
                        // The code is read as a string and then parsed, so the server may send it
                        // as either a number or a string.
                        val error = response.getString("error").toInt()
                        val errorMsg = response.getString("errorname")
                        if (error != 0) {
                            // The toast joins the code and the message with no separator, e.g.
                            // code 3 and message "abc" show "3abc".
                            Toast.makeText(this, "$error$errorMsg", Toast.LENGTH_SHORT).show()
                            return@Listener
                        }
                        // UserObj is read as a JSON string and mapped to User by Gson. Its Photo,
                        // Phone and Name fields fill the three views, with img_blank shown while
                        // the photo loads.
                        val userObject = response.getString("UserObj")
                        val mUser = GsonUtils.fromJson(userObject, User::class.java)
                        Glide.with(this)
                            .load(mUser.Photo)
                            .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                            .into(findViewById<CircleImageView>(R.id.vUserPhoto))
                        val vPhone = findViewById<TextView>(R.id.vPhoneText)
                        vPhone.text = mUser.Phone
                        val vName = findViewById<TextView>(R.id.vNameText)
                        vName.text = mUser.Name
                    } catch (e: org.json.JSONException) {
                        e.printStackTrace()
                    }
                },
            com.android.volley.Response.ErrorListener { _ ->
                mLoadingRedDialog.dismiss()
                Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show() })
        // Allows a 20000 ms first attempt and one retry. With a backoff multiplier of 1, Volley
        // grows the timeout to 20000 + 20000 × 1 = 40000 ms for the retry.
        request.retryPolicy = DefaultRetryPolicy(20000, 1, 1f)
        MyApplication.getHttpQueues().add(request)
    }

    private fun showChoosePicDialog() {
        val builder: android.app. AlertDialog. Builder = AlertDialog.Builder(this)
        builder.setTitle("设置头像")
        val items = arrayOf<CharSequence?>("选择本地照片", "拍照")
        builder.setNegativeButton("取消", null)
        // which is the index of the tapped item in items, compared against the request-code
        // constants.
        builder.setItems(items) { dialog, which ->
            if (which == CHOOSE_PICTURE) {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "image/*"
                startActivityForResult(intent, CHOOSE_PICTURE)
            } else if (which == TAKE_PICTURE) {
                // The camera is told to write image.jpg at the root of external storage instead of
                // returning a thumbnail.
                val outImg = File(Environment.getExternalStorageDirectory(), "image.jpg")
                val intent = Intent(
                    "android.media.action.IMAGE_CAPTURE"
                )
                //兼容android7.0 使用共享文件的形式
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mTempUri = FileProvider.getUriForFile(
                        this,
                        "com.zendatra.bjt.fileProvider",
                        outImg
                    )
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempUri)
                    startActivityForResult(intent, TAKE_PICTURE)
                } else {
                    mTempUri = Uri.fromFile(outImg)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempUri)
                    startActivityForResult(intent, TAKE_PICTURE)
                }
            }
        }
        val dialog = builder.create()
        dialog.show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The check is needed because the field stays unassigned until the camera option is used,
        // and reading it earlier would throw.
        if (::mTempUri.isInitialized) {
            outState.putParcelable("mTempUri", mTempUri)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Pick and camera results pass only when OK, so a cancelled picker or camera does nothing.
        // Crop results pass with any code so that the UCrop.RESULT_ERROR branch below can be
        // reached.
        if (resultCode == RESULT_OK || requestCode == UCrop.REQUEST_CROP) {
            // mTempUri is assigned in the camera branch of showChoosePicDialog and restored from
            // the saved state if the activity was recreated before this result arrives.
            if (requestCode == TAKE_PICTURE) {
                // Both sources crop into the same cache file, cropped.jpeg, which each crop
                // overwrites. The square aspect ratio is fixed, and UCrop returns with
                // UCrop.REQUEST_CROP.
                val destinationUri = Uri.fromFile(File(cacheDir, "cropped.jpeg"))
                UCrop.of(mTempUri, destinationUri)
                    .withAspectRatio(1f, 1f)
                    .start(this)
            } else if (requestCode == CHOOSE_PICTURE) {
                val destinationUri = Uri.fromFile(File(cacheDir, "cropped.jpeg"))
                // The gallery returns the chosen image's URI in the result intent's data, unlike
                // the camera, which wrote to mTempUri.
                UCrop.of(data!!.data!!, destinationUri)
                    .withAspectRatio(1f, 1f)
                    .start(this)
            } else if (requestCode == UCrop.REQUEST_CROP) {
                if (resultCode == RESULT_OK) {
                    setImageToView(data!!)
                }else if (resultCode == UCrop.RESULT_ERROR) {
                    Toast.makeText(this,"",Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Decodes the cropped file named by UCrop's output into a full bitmap. On IOException the
     * trace is printed and nothing is uploaded.
     */
    private fun setImageToView(data: Intent) {
        val resultUri = UCrop.getOutput(data)
        try {
            val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, resultUri)
            updUserPhoto(bitmap)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    //修改用户头像
    private fun updUserPhoto(bitmap: Bitmap?) {
        // A null bitmap returns before the loading dialog is shown, so no dialog is left open.
        if(bitmap==null){
            return
        }
        mLoadingDialog.show()
        mLoadingDialog.setTitle("正在上传...")
        val httpParams: MutableMap<String, String> = HashMap()
        httpParams["c"] = "ewangBk"
        httpParams["a"] = "updUserPhoto"
        httpParams["UserId"] = MyApplication.mUserId.toString()
        // Same URL scheme as getUserDetail, with a=updUserPhoto. The bitmap itself is handed to
        // MyComonFunction.uploadImg along with it.
        val xUrl = MyComonFunction.getUrl(httpParams)
        MyComonFunction.uploadImg(
            xUrl,
            bitmap,
            object : ResponseListener<String> {
                override fun onResponse(response: String) {
                    try {
                        // The dialog is dismissed before parsing, so it still closes if the
                        // response is not valid JSON.
                        mLoadingDialog.dismiss()
                        val jsonObject = JSONObject(response)
                        val error = jsonObject.getInt("error")
                        val errormsg = jsonObject.getString("errorname")
                        if (error != 0) {
                            Toast.makeText(
                                this@UserDetailActivity,
                                errormsg,
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        }
                        // On success the server returns the stored photo's URL in Photo. The
                        // avatar is reloaded from it, and event 9 is posted to notify other
                        // listeners.
                        val Photo = jsonObject.getString("Photo");
                        Glide.with(this@UserDetailActivity)
                            .load(Photo)
                            .apply(RequestOptions().placeholder(R.mipmap.img_blank))
                            .into(findViewById<CircleImageView>(R.id.vUserPhoto))
                        postEvent(9)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                override fun onErrorResponse(error: VolleyError) {
                    mLoadingDialog.dismiss()
                    Toast.makeText(this@UserDetailActivity,"网络连接失败网络异常", Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun JPushHandleLogin(){
        //极光解绑别名
        var registrationId:String = JPushInterface.getRegistrationID(activity(this))
        Log.i("hjk_log", registrationId + "ewuser" + MyApplication.mUserId)
        // An empty registration ID means there is no push registration to unbind, so the alias
        // step is skipped.
        if (registrationId.isNotEmpty()) {
            var tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
            //删除别名
            tagAliasBean.action = 3
            // The alias is "bjtuser" followed by the current id, e.g. "bjtuser42" for user 42,
            // with action 3 marking it as an alias operation.
            tagAliasBean.alias = "bjtuser" + MyApplication.mUserId.toString()
            tagAliasBean.isAliasAction = true;
            TagAliasOperatorHelper.getInstance()
                .handleAction(activity(this), TagAliasOperatorHelper.sequence, tagAliasBean);
        }
    }
}
