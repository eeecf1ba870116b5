/*
 * Shows the user's payment code as text, a QR code and a barcode, then polls the server until the
 * code is scanned and opens the payment detail screen. A fetch runs on creation and on each later
 * resume; it renders the code, stores it in mPayCode and starts a scan poll, and both the poll and
 * the detail request read that stored code. A poll reporting a nonzero error fetches a fresh code,
 * which restarts the cycle, while a network failure retries the poll after three seconds. The
 * window is marked secure and kept at full brightness while in the foreground, and tagged requests
 * are cancelled on destroy.
 */
package com.zendatra.bjt.tkactivity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.zendatra.bjt.R
import com.zendatra.bjt.entity.PosPayCode
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.util.BarCodeUtils
import com.zendatra.bjt.util.GsonUtils
import com.yzq.zxinglibrary.encode.CodeCreator
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_barcode_pay.*

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class BarcodePayActivity : BaseActivity(), View.OnClickListener {
    /**
     * Cleared by the first onResume, so that resume skips a second fetch right after the one in
     * onCreate; every later resume fetches a new code.
     */
    private var mFirst = true
    private lateinit var mLoadingDialog: LoadingDialog

    /**
     * Last code the server returned; empty until the first successful fetch, and sent as PayCode
     * by the poll and detail requests.
     */
    private var mPayCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 禁止截屏
        activity(this)!!.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_barcode_pay)

        initData()
        initView()
        initEvent()
        getUserPayCode()
    }

    override fun onResume() {
        super.onResume()
        if (!mFirst) {
            getUserPayCode()
        }
        mFirst = false
        // The window is at full brightness only while this activity is in the foreground; onPause
        // hands it back to the system setting.
        val lp = window.attributes
        lp.screenBrightness = 1.0f
        window.attributes = lp
    }

    override fun onPause() {
        super.onPause()
        val lp = window.attributes
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        window.attributes = lp
    }

    private fun initData() {

    }

    fun initView() {
        mLoadingDialog = LoadingDialog(this)
    }

    fun initEvent() {
        vBackBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> {
                finish()
            }
        }
    }

    /**
     * The loading dialog shown here is dismissed on both outcomes. The reply carries error as a
     * string that is parsed to an int, so "0" proceeds, while error "3" with errorname "busy"
     * shows the toast "3busy" and stops.
     */
    private fun getUserPayCode() {
        var hashMap = hashMapOf<String, String>()
        hashMap["c"] = "ewangBk"
        hashMap["a"] = "getUserPayCode"
        val url = MyComonFunction.getUrl(hashMap)

        mLoadingDialog.show()
        // Tagging the request with the activity lets onDestroy cancel it through cancelTag.
        OkHttpUtils
            .get()
            .url(url)
            .tag(this)
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    mLoadingDialog.dismiss()
                    Toast.makeText(activity(this@BarcodePayActivity), e.message, Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(response: String, id: Int) {
                    mLoadingDialog.dismiss()
                    val jsonObject = JSONObject(response)
                    val error = jsonObject.getString("error").toInt()
                    val errorName = jsonObject.getString("errorname")
                    if (error != 0) {
                        Toast.makeText(activity(this@BarcodePayActivity), "$error$errorName", Toast.LENGTH_SHORT).show()
                        return
                    }

                    val payCode = jsonObject.getString("PayCode")
                    vCodeText.text = payCode
                    // Stored before polling begins, because isPayCodeScan reads this field rather
                    // than taking the code as an argument.
                    mPayCode = payCode

                    // Sizes are given in dp and converted to pixels, so the QR code is a 150dp
                    // square on every screen density.
                    val qrCodeBitmap = CodeCreator.createQRCode(
                        payCode,
                        MyComonFunction.dip2px(activity(this@BarcodePayActivity), 150f),
                        MyComonFunction.dip2px(activity(this@BarcodePayActivity), 150f),
                        null
                    )
                    vQrCodeImage.setImageBitmap(qrCodeBitmap)

                    val barCodeBitmap = BarCodeUtils.getBarCodeWithoutPadding(
                        MyComonFunction.dip2px(activity(this@BarcodePayActivity), 220f),
                        MyComonFunction.dip2px(activity(this@BarcodePayActivity), 220f),
                        MyComonFunction.dip2px(activity(this@BarcodePayActivity), 50f),
                        payCode
                    )
                    vBarCodeImage.setImageBitmap(barCodeBitmap)

                    // 开始监听是不是被扫描了
                    isPayCodeScan()
                }
            })
    }

    /**
     * 开始监听是不是被扫描了
     */
    private fun isPayCodeScan() {
        // Each call makes one request. Repetition comes from the callbacks below, either through a
        // new code fetch that ends in another call here or through the delayed retry. No loading
        // dialog is shown while waiting.
        var hashMap = hashMapOf<String, String>()
        hashMap["c"] = "ewangBk"
        hashMap["a"] = "isPayCodeScan"
        hashMap["PayCode"] = mPayCode
        val url = MyComonFunction.getUrl(hashMap)
        OkHttpUtils
            .get()
            .url(url)
            .tag(this)
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String, id: Int) {
                    val jsonObject = JSONObject(response)
                    val error = jsonObject.getString("error").toInt()
                    val errorName = jsonObject.getString("errorname")
                    // A nonzero error is treated as not yet scanned: the code is replaced, and the
                    // new fetch starts polling again.
                    if (error != 0) {
                        // 重新生成二维码
                        getUserPayCode()
                        return
                    }

                    // The dialog is reused with a new title and stays up until getPayCodeDetail
                    // answers.
                    mLoadingDialog.setTitle("正在支付")
                    mLoadingDialog.show()
                    // 已经扫描，获取扫描详情
                    getPayCodeDetail()
                }

                // A failed poll starts a new one a little later, while the screen lives.
                override fun onError(call: Call, e: Exception, id: Int) {
                    // isDestroyed is checked both before scheduling and when the three-second
                    // delay ends, since the activity may close in between.
                    if (!isDestroyed) vCodeText.postDelayed({ if (!isDestroyed) isPayCodeScan() }, 3000)
                }
            })
    }

    /**
     * 获取扫描详情
     */
    private fun getPayCodeDetail() {
        // Built without a tag, so the cancelTag call in onDestroy does not cover this request.
        var hashMap = hashMapOf<String, String>()
        hashMap["c"] = "ewangBk"
        hashMap["a"] = "getPayCodeDetail"
        hashMap["PayCode"] = mPayCode
        val url = MyComonFunction.getUrl(hashMap)
        OkHttpUtils
            .get()
            .url(url)
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    mLoadingDialog.dismiss()
                    Toast.makeText(activity(this@BarcodePayActivity), e.message, Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(response: String, id: Int) {
                    mLoadingDialog.dismiss()
                    val jsonObject = JSONObject(response)
                    val error = jsonObject.getString("error").toInt()
                    val errorName = jsonObject.getString("errorname")
                    // A failed detail lookup shows the error and falls back to a fresh code, which
                    // restarts the scan cycle.
                    if (error != 0) {
                        Toast.makeText(activity(this@BarcodePayActivity), "$error$errorName", Toast.LENGTH_SHORT).show()
                        getUserPayCode()
                        return
                    }

                    val posPayCodeObj = jsonObject.getString("PosPayCodeObj")
                    val posPayCode = GsonUtils.fromJson(posPayCodeObj, PosPayCode::class.java)

                    val intent = Intent(activity(this@BarcodePayActivity), PayCodeDetailActivity::class.java)
                    // The parsed PosPayCode is passed as a Serializable extra under the same key
                    // as the JSON field.
                    intent.putExtra("PosPayCodeObj", posPayCode as Serializable)
                    startActivity(intent)

                    // 发送消息
                    EventBus.getDefault().post(BusEvent(9))

                    // No further poll was scheduled on this path, so finishing leaves the detail
                    // screen on top with nothing pending here.
                    finish()
                }
            })
    }

    override fun onDestroy() {
        // Cancels outstanding requests tagged with this activity before the base class tears it
        // down.
        OkHttpUtils.getInstance().cancelTag(this)
        super.onDestroy()
    }
}
