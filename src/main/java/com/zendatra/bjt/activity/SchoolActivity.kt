/*
 * Shows the activity_test layout with a back button. As soon as the screen opens, it sends one GET
 * request built from c=ewangBk and a=payByJinBao through MyComonFunction.getUrl. The JSON reply is
 * checked only for its error code, and any code other than 0 or 10002 is shown as a toast.
 */
package com.zendatra.bjt.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.zendatra.bjt.R
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingDialog
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

class SchoolActivity : BaseActivity(), View.OnClickListener {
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


    private fun initData() {
    }

    fun initEvent() {
        findViewById<Button>(R.id.vScanBtn).setOnClickListener(this)
        findViewById<View>(R.id.vTitle_back).setOnClickListener(this)
    }

    /**
     * The callback shows at most a toast and changes no state of the activity.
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
                        Toast.makeText(this@SchoolActivity.activity(), e.message, Toast.LENGTH_SHORT).show()
                    }

                    override fun onResponse(response: String, i: Int) {
                        try {
                            val jsonObject = JSONObject(response)
                            // error arrives as a string and is parsed to Int, so a non-numeric
                            // value falls into the NumberFormatException branch; errorname is read
                            // before any check, so a reply without it fails with JSONException
                            // even when error is 10002.
                            val error = jsonObject.getString("error").toInt()
                            val errorname = jsonObject.getString("errorname")
                            // 10002 ends without a toast, and 0 also passes both checks silently.
                            if (error == 10002) {
                                return
                            }
                            if (error != 0) {
                                // Code and name are joined with no separator, e.g. 5 and "fail"
                                // show "5fail".
                                Toast.makeText(this@SchoolActivity.activity(), error.toString() + errorname, Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: JSONException) {
                            Toast.makeText(this@SchoolActivity.activity(), e.message, Toast.LENGTH_SHORT).show()
                        } catch (e: NumberFormatException) {
                            Toast.makeText(this@SchoolActivity.activity(), e.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }


    override fun onClick(view: View?) {
        // Only the back button has a case, so a click on vScanBtn matches nothing here.
        when (view?.getId()) {
            R.id.vTitle_back -> {
                finish()
            }
        }
    }


}
