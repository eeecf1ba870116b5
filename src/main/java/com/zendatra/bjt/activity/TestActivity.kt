/*
 * Opens the activity_test layout and immediately sends the payByJinBao GET request. It shows a
 * toast for a network failure, an unparsable reply or any non-zero error other than 10002. The
 * scan button requests the camera permission with code 22 when it is missing, and otherwise opens
 * CaptureActivity on request code 8. A successful scan sends the same request again.
 */
package com.zendatra.bjt.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zendatra.bjt.R
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingDialog
import com.yzq.zxinglibrary.android.CaptureActivity
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import java.util.HashMap
import org.json.JSONObject

class TestActivity : BaseActivity(), View.OnClickListener {
    private var mLoadingDialog: LoadingDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        initView()
        initEvent()
        initData()
        payByJinBao()
    }

    fun initView() {
        mLoadingDialog = LoadingDialog(this)
    }

    fun initEvent() {
        findViewById<Button>(R.id.vScanBtn).setOnClickListener(this)
        findViewById<View>(R.id.vTitle_back).setOnClickListener(this)
    }

    /**
     * The params become the query through MyComonFunction.getUrl; the reply callback only reports
     * and changes no state.
     */
    private fun payByJinBao() {
        val params = HashMap<String, String>()
        params["c"] = "ewangBk"
        params["a"] = "payByJinBao"
        val reportUrl = MyComonFunction.getUrl(params)
        OkHttpUtils.get()
                .url(reportUrl)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: okhttp3.Call, e: Exception, i: Int) {
                        Toast.makeText(this@TestActivity.activity(), e.message, Toast.LENGTH_SHORT).show()
                    }

                    override fun onResponse(response: String, i: Int) {
                        // Both vals are assigned inside try and the catch returns, so the checks
                        // below run only after parsing fully succeeds; catching Exception also
                        // covers a non-numeric error string or a missing errorname.
                        val error: Int
                        val errorname: String
                        try {
                            val jsonObject = JSONObject(response)
                            error = jsonObject.getString("error").toInt()
                            errorname = jsonObject.getString("errorname")
                        } catch (e: Exception) {
                            Toast.makeText(this@TestActivity.activity(), e.message, Toast.LENGTH_SHORT).show()
                            return
                        }
                        // 10002 ends silently, and 0 falls through with no toast.
                        if (error == 10002) {
                            return
                        }
                        if (error != 0) {
                            Toast.makeText(this@TestActivity.activity(), error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }


    override fun onClick(view: View?) {
        when (view?.getId()) {
            R.id.vTitle_back -> {
                finish()
            }
            R.id.vScanBtn -> {
                // Without the permission, the tap only asks for it under code 22; a later tap
                // after it is granted takes the else branch and opens the scanner.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 22)
                } else {
                    startActivityForResult(Intent(this, CaptureActivity::class.java), 8)
                }
            }
        }
    }

    private fun initData() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All three conditions must hold, so a cancelled scan or null data sends nothing; the
        // request sent uses the same fixed c/a pair as at startup.
        if (resultCode == Activity.RESULT_OK && requestCode == 8 && null != data) {
            val scanResult = data.getStringExtra("codedContent")
            payByJinBao()
        }
    }
}
