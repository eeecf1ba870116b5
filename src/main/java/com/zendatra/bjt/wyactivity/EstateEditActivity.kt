/*
 * An Android screen for adding an owner to an estate: the user picks an estate from
 * SelectEstateActivity, fills in address, name, sex, phone and a verification code, then submits.
 * A phone watcher enables the get-code button. A click calls getPhoneValidateCode, and on success
 * a one-second Timer counts iGetCodeTime down, handing each tick to mHandler, which relabels the
 * button and re-enables it when the count runs out. The add button checks each field in turn and
 * then calls insEstateUser, which posts a bus event and finishes on success. onDestroy stops the
 * timer, drops pending ticks and unregisters from EventBus.
 */
package com.zendatra.bjt.wyactivity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Estate
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.learn.postEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingDialog
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.plugin.NormalPostRequest
import com.zendatra.bjt.util.SystemUtil

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_estate_edit.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class EstateEditActivity : BaseActivity(), View.OnClickListener {
    internal lateinit var mLoadingDialog: LoadingDialog
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    /**
     * Whether the get-code button currently accepts clicks. It is read by onClick and written by
     * the phone watcher, the countdown handler and nothing else.
     */
    private var mPm_GetCode: Boolean = false
    /**
     * Replaced with a fresh Timer before each countdown, because a cancelled java.util.Timer
     * throws if it is scheduled again.
     */
    internal var mGetCodeTimer = Timer()
    /**
     * Seconds left in the countdown. The value 60 means no countdown is running, and the phone
     * watcher relies on that.
     */
    internal var iGetCodeTime = 60
    internal var mGetCodeTimerTask: TimerTask? = null

    /**
     * Used only as the request code when launching SelectEstateActivity and matched again in
     * onActivityResult.
     */
    private var REQUEST_ESTATE = 100
    private lateinit var mEstateObj: Estate

    // 倒计时：每秒刷新获取验证码按钮
    private val mHandler = Handler(Handler.Callback { msg ->
        if (msg.what == 1) {
            // The timer thread has already decremented the count before posting, so the first tick
            // shows 59. After 60 ticks the count reaches 0 and the else branch runs.
            if (iGetCodeTime > 0) {
                // Setting the flag on every tick keeps clicks ignored for the whole countdown.
                mPm_GetCode = false

                vGetCodeBtn.text = iGetCodeTime.toString() + "s后重试"
            } else {
                // Resetting to 60 lets the phone watcher enable the button again on later edits.
                iGetCodeTime = 60
                mGetCodeTimer.cancel()
                // The button is enabled again only if the phone field still holds exactly 11
                // characters. Otherwise it keeps its label reset but stays disabled.
                mPm_GetCode = vPhone.text.length == 11
                vGetCodeBtn.text = "获取验证码"
                if (mPm_GetCode) {
                    vGetCodeBtn.setBackgroundResource(R.drawable.button_bg_2)
                    vGetCodeBtn.setTextColor(resources.getColor(R.color.colorWhite))
                }
            }
        }
        // Returning true marks every message as handled here, including any whose what is not 1.
        true
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_estate_edit)
        EventBus.getDefault().register(this)

        SystemUtil.setStatusBarTransparent(this)
        initView()
        initEvent()
    }

    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
        mLoadingDialog = LoadingDialog(this)

        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)

        vPhone.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The button becomes usable only when the text reaches exactly 11 characters while
                // the flag is false and no countdown is running. Any other change turns it back off.
                if (s.length == 11 && !mPm_GetCode && iGetCodeTime == 60) {
                    mPm_GetCode = true
                    vGetCodeBtn.setBackgroundResource(R.drawable.button_bg_2)
                    vGetCodeBtn.setTextColor(resources.getColor(R.color.colorWhite))
                } else {
                    mPm_GetCode = false
                    vGetCodeBtn.setBackgroundResource(R.drawable.button_bg_4)
                    vGetCodeBtn.setTextColor(resources.getColor(R.color.colorTextLight))
                }
            }

            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
        })

    }

    fun initEvent() {
        vBackBtn.setOnClickListener(this)
        vGetCodeBtn.setOnClickListener(this)
        vSelectEstateBtn.setOnClickListener(this)
        vAddBtn.setOnClickListener(this)
    }

    /**
     * 获取手机验证码
     */
    private fun getPhoneValidateCode(vPhoneStr: String) {
        val params = HashMap<String, String>()
        params["c"] = "ewangBk"
        params["a"] = "getPhoneValidateCode"
        params["Phone"] = vPhoneStr

        // Only c, a and Phone go into the URL. The request body is null.
        val url = MyComonFunction.getUrl(params)
        Log.i("HJK-LOG", url)

        mLoadingDialog.setTitle("正在获取验证码")
        mLoadingDialog.show()

        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
                Response.Listener<JSONObject> { response ->
                    mLoadingDialog.dismiss()
                    var error = 0
                    var errorname: String
                    try {
                        // 转换错误类型
                        error = Integer.parseInt(response.getString("error"))
                        // 获得错误信息
                        errorname = response.getString("errorname")
                        // A non-zero error code shows the server's errorname and leaves the button
                        // state and countdown untouched.
                        if (error != 0) {
                            Toast.makeText(this@EstateEditActivity, errorname,
                                    Toast.LENGTH_SHORT).show()
                            return@Listener
                        }
                        // The button only turns grey here. Clicks stay blocked because the first
                        // handler tick sets mPm_GetCode to false.
                        vGetCodeBtn.setBackgroundResource(R.drawable.button_bg_4)
                        vGetCodeBtn.setTextColor(resources.getColor(R.color.colorTextLight))

                        mGetCodeTimerTask = object : TimerTask() {
                            override fun run() {
                                // This runs on the Timer's thread, so view updates are left to
                                // mHandler on the main thread.
                                iGetCodeTime--

                                val message = Message.obtain()
                                message.what = 1
                                mHandler.sendMessage(message)
                            }
                        }
                        // Cancelling any earlier timer before replacing it keeps two countdowns
                        // from decrementing iGetCodeTime together.
                        mGetCodeTimer.cancel()
                        mGetCodeTimer = Timer()
                        mGetCodeTimer.schedule(mGetCodeTimerTask!!, 0, 1000)

                        Toast.makeText(this@EstateEditActivity, "获取验证码成功",
                                Toast.LENGTH_SHORT).show()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }, Response.ErrorListener { error ->
            mLoadingDialog.dismiss()
            Toast.makeText(this@EstateEditActivity, "网络连接失败",
                    Toast.LENGTH_SHORT).show()
        })
        // Each attempt times out after 20000 ms, with one retry and a backoff multiplier of 1.0.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.httpQueues.add(jsonObjectRequest)
    }

    /**
     * 添加小区业主
     */
    private fun insEstateUser(EstateId: Int, HouseNo: String, Name: String, Address: String, Sex: Int, Phone: String, Code: String) {

        // Routing values go in the URL, while the owner fields are sent as the POST body via
        // ToPostMap.
        val urlParams = HashMap<String, String>()
        urlParams["c"] = "Estate"
        urlParams["a"] = "insEstateUser"

        val params = HashMap<String, String>()
        // The user id is taken from the application-wide MyApplication.mUserId rather than from
        // this form.
        params["UserId"] = MyApplication.mUserId.toString()
        params["EstateId"] = EstateId.toString()
        params["HouseNo"] = HouseNo
        params["Address"] = Address
        params["Name"] = Name
        params["Sex"] = Sex.toString()
        params["Phone"] = Phone
        params["Code"] = Code

        val url = MyComonFunction.getUrl(urlParams)

        Log.i("hjk_log", MyComonFunction.getUrlCommonParam(params))
        mLoadingRedDialog.show()

        val jsonRequest = NormalPostRequest(url, MyComonFunction.ToPostMap(params), { response ->
            mLoadingRedDialog.dismiss()
            var error = 0
            var errorname: String
            try {
                // 转换错误类型
                error = Integer.parseInt(response.getString("error"))
                // 获得错误信息
                errorname = response.getString("errorname")
                // On failure the form stays open with its input intact, so the user can correct it
                // and submit again.
                if (error != 0) {
                    Toast.makeText(this@EstateEditActivity, errorname, Toast.LENGTH_SHORT).show()
                    return@NormalPostRequest
                }

                // On success errorname is still shown as the toast. Then event 40 is posted and
                // the screen closes.
                Toast.makeText(this@EstateEditActivity, errorname, Toast.LENGTH_SHORT).show()
                postEvent(this@EstateEditActivity, 40)
                this@EstateEditActivity.finish()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            mLoadingRedDialog.dismiss()
            Toast.makeText(this@EstateEditActivity, "网络连接失败",
                    Toast.LENGTH_SHORT).show()
        })
        MyApplication.httpQueues.add(jsonRequest)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and the result code must be 100. Any other result, such as backing
        // out of the picker, leaves the previous selection in place.
        if (requestCode == REQUEST_ESTATE && resultCode == 100) {
            mEstateObj = data!!.getSerializableExtra("EstateObj") as Estate

            // The estate shows as Name(Area), and mEstateObj becomes initialized for the add
            // button's check.
            vEstateText.setText(mEstateObj.Name + "(" + mEstateObj.Area + ")")
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> finish()

            R.id.vSelectEstateBtn -> startActivityForResult(Intent(this@EstateEditActivity, SelectEstateActivity::class.java)
                    , REQUEST_ESTATE)

            R.id.vGetCodeBtn -> if (mPm_GetCode) {
                val vPhoneStr = vPhone.text.toString()
                getPhoneValidateCode(vPhoneStr)
            }
            R.id.vAddBtn -> {
                // An estate that was never picked counts as id 0, so it fails the same check as an
                // estate whose id is 0.
                val EstateId = if (::mEstateObj.isInitialized) mEstateObj.EstateId else 0
                if (EstateId == 0) {
                    Toast.makeText(this, "请选择小区", Toast.LENGTH_SHORT).show()
                    return
                }

                // Checks run in a fixed order: estate, address, name, phone, code. Only the first
                // missing field is reported. HouseNo is not checked and may be empty.
                val vAddress = vAddress.text.toString()
                if (vAddress.isEmpty()) {
                    Toast.makeText(this, "房号不能为空", Toast.LENGTH_SHORT).show()
                    return
                }

                val HouseNo = vHouseNo.text.toString()
                val Name = vName.text.toString()
                if (Name.isEmpty()) {
                    Toast.makeText(this, "业主名不能为空", Toast.LENGTH_SHORT).show()
                    return
                }

                // Sex stays 0 if no radio button is checked. Each child must be a RadioButton
                // whose tag parses as an Int, and if several were checked the last one would win.
                var Sex = 0
                for (i in 0 until vSexRadioGroup.childCount) {
                    val radioButton = vSexRadioGroup.getChildAt(i) as RadioButton
                    if (radioButton.isChecked) {
                        Sex = radioButton.tag.toString().toInt()
                    }
                }

                val Phone = vPhone.text.toString()
                if (Phone.isEmpty()) {
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show()
                    return
                }

                // The code is not compared with anything locally. Only the server checks it.
                val Code = vCode.text.toString()
                if (Code.isEmpty()) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show()
                    return
                }

                insEstateUser(EstateId, HouseNo, Name, vAddress, Sex, Phone, Code)
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        when (event.act) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer and removing queued what=1 messages keeps mHandler from touching
        // the button after the activity is gone.
        mGetCodeTimer.cancel()
        mHandler.removeMessages(1)
        EventBus.getDefault().unregister(this)
    }
}
