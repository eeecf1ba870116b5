/*
 * Lets the user write a free-text remark for an order, either for an order still being placed or
 * for an existing one. onCreate reads the intent extras, adds a row of preset tip labels and wires
 * the click handlers. When an order id is given, it fetches the order over HTTP and fills the text
 * box from it. Saving either hands the text back to the caller as an activity result or posts it
 * to the server and closes on success. mOrderId decides which of these two modes applies
 * throughout.
 */
package com.zendatra.bjt.tkactivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Order
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.plugin.NormalPostRequest
import com.zendatra.bjt.util.GsonUtils
import kotlinx.android.synthetic.main.activity_order_beizhu.*
import org.json.JSONException
import org.json.JSONObject

class AddOrderBeiZhuActivity : BaseActivity(), View.OnClickListener
{

    // 0 means new-order mode. Any other value is the id of an existing order, read from the
    // "OrderId" extra.
    private var mOrderId = 0
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mTipList: ArrayList<String>
    private lateinit var mTipViewList: ArrayList<TextView>
    // Set only when getOrderDetailForEdit succeeds. resetData reads it, so calling resetData
    // before then throws UninitializedPropertyAccessException.
    private lateinit var mOrderObj: Order

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_beizhu)

        // The order of these calls matters: initView needs mTipList from initPageData, and
        // initEvent needs the mTipViewList that initView fills.
        initPageData()
        initView()
        initEvent()


        // 如果是修改界面 就发送请求获取 订单详情
        if (mOrderId != 0)
        {
            getOrderDetailForEdit()
        }
    }

    private fun initPageData()
    {
        mOrderId = intent.getIntExtra("OrderId", 0)
        mTipViewList = ArrayList()
        // An anonymous subclass whose init block adds the six preset tips.
        mTipList = object : ArrayList<String>()
        {
            init
            {
                add("不吃辣")
                add("少放辣")
                add("多放辣")
                add("不吃蒜")
                add("不吃香菜")
                add("不吃葱")
            }
        }
    }

    private fun initView()
    {

        mLoadingRedDialog = LoadingRedDialog(this)

        // The caller's text is shown first. In edit mode, resetData later replaces it with the
        // server's value.
        val beizhu = intent.getStringExtra("BeiZhu")
        vBeiZhuText.setText(beizhu)

        // 设置 备注tip
        for (i in mTipList.indices)
        {
            val str = mTipList[i]
            val view = LayoutInflater.from(this).inflate(R.layout.item_tip, null)
            val tipev = view.findViewById(R.id.vTipText) as TextView
            tipev.text = str
            vWrapLayout.addView(view)
            // mTipViewList ends up with one TextView per entry, in the same order as mTipList.
            mTipViewList.add(tipev)
        }
    }

    fun initEvent()
    {
        vBackBtn.setOnClickListener(this)
        vSaveBtn.setOnClickListener(this)

        for (i in mTipViewList.indices)
        {
            mTipViewList[i].setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(v: View?)
                {
                    val tipView = v as TextView
                    // A tap only highlights the tip and appends its text plus a space, and it
                    // never toggles back. Tapping the first tip, then the fourth, on empty text
                    // gives "不吃辣 不吃蒜 ", and tapping one twice appends it twice.
                    tipView.setBackgroundResource(R.drawable.button_bg_6)
                    tipView.setTextColor(resources.getColor(R.color.colorPrimary))
                    vBeiZhuText.setText(vBeiZhuText.text.toString() + tipView.text + " ")
                    // Moves the cursor to the end so that typing continues after the appended tip.
                    vBeiZhuText.setSelection(vBeiZhuText.text.toString().length)
                }
            })
        }
    }

    private fun resetData()
    {
        vBeiZhuText.setText(mOrderObj.BeiZhu)
    }



    private fun getOrderDetailForEdit() {

        // All parameters travel in the URL query built by getUrl, and the POST body is null.
        val queryMap = hashMapOf<String, String>()
        queryMap["c"] = "ewangBk"
        queryMap["a"] = "getOrderDetailForEdit"
        queryMap["UserId"] = MyApplication.mUserId.toString()
        queryMap["OrderId"] = mOrderId.toString()
        val url = MyComonFunction.getUrl(queryMap)
        mLoadingRedDialog.show()
        val jor = JsonObjectRequest(
                Request.Method.POST, url, null,
                Response.Listener { jsonObject ->
                    mLoadingRedDialog.dismiss()
                    try {
                        val error = Integer.parseInt(jsonObject.getString("error"))
                        val errorname = jsonObject.getString("errorname")
                        // An "error" of 0 means success. Otherwise the code and errorname are
                        // joined with no separator, so code 3 with name "X" shows "3X".
                        if (error == 0) {
                            mOrderObj = GsonUtils.fromJson(jsonObject.getString("OrderObj"), Order::class.java)
                            resetData()
                        } else {
                            Toast.makeText(this, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    mLoadingRedDialog.dismiss()
                    Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show() //提示网络连接失败
                }
        )
        // Volley's timeout starts at 20000 ms with one retry. A multiplier of 1 doubles the
        // timeout, so the retry waits 40000 ms.
        jor.retryPolicy = DefaultRetryPolicy(20000, 1, 1f)
        MyApplication.getHttpQueues()!!.add(jor)

    }

    /**
     * 修改 订单备注
     */
    private fun updOrderBeiZhu()
    {
        val queryMap = hashMapOf<String, String>()
        queryMap["c"] = "ewangBk"
        queryMap["a"] = "updOrderBeiZhu"

        // Unlike the detail request, OrderId and BeiZhu go in the form body through ToPostMap, and
        // only c and a go in the URL.
        val paramMap = hashMapOf<String, String>()
        paramMap["OrderId"] = mOrderId.toString()
        paramMap["BeiZhu"] = vBeiZhuText.text.toString()

        val url = MyComonFunction.getUrl(queryMap)
        Log.i("hjk_log", MyComonFunction.getUrlCommonParam(paramMap))
        mLoadingRedDialog.show()
        val jor = NormalPostRequest(
                url,
                MyComonFunction.ToPostMap(paramMap),

                Response.Listener { jsonObject ->
                    mLoadingRedDialog.dismiss()
                    try
                    {
                        val error = Integer.parseInt(jsonObject.getString("error"))
                        val errorname = jsonObject.getString("errorname")
                        if (error == 0)
                        {
                            // Success closes the screen without setting a result.
                            finish()
                        }
                        else
                        {
                            // Only errorname is shown here, not the numeric code.
                            Toast.makeText(this, errorname, Toast.LENGTH_SHORT).show()
                        }
                    }
                    catch (e: JSONException)
                    {
                        e.printStackTrace()
                    }

                },
                Response.ErrorListener {
                    mLoadingRedDialog.dismiss()
                    Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show() //提示网络连接失败
                }

        )
        MyApplication.getHttpQueues()!!.add(jor)
    }



    override fun onClick(v: View?)
    {
        // A null view gives a null id, which matches no branch, so nothing happens.
        val id = v?.id
        when (id)
        {

            R.id.vBackBtn -> finish()
            R.id.vSaveBtn ->
            {
                val outputBeiZhu = vBeiZhuText.text.toString()

                if (mOrderId == 0)
                {
                    // 下单界面 把 备注带回
                    val resultIntent = Intent()
                    resultIntent.putExtra("BeiZhu", outputBeiZhu)
                    // The caller reads result code 100 and the "BeiZhu" extra. This happens only
                    // in new-order mode.
                    setResult(100, resultIntent)
                    finish()
                }
                else
                {
                    // In edit mode the screen stays open until the server replies with error 0.
                    updOrderBeiZhu()
                }

            }


        }
    }
}
