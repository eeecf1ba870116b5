/*
 * Lets the user create a new address or edit an existing one, chosen by the "AddressId" extra,
 * where 0 means a new address. onCreate reads the id, and initView starts getAddressDetail, which
 * fetches either the school (new) or the saved address (edit) and fills the form. The chosen
 * floor, storey and room live in three fields. The SelectAddressWindow callback, getAddressStr and
 * editAddress all read or replace those fields. Submitting posts the form and the three ids, then
 * closes the screen when the server reports error 0.
 */
package com.zendatra.bjt.tkactivity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Address
import com.zendatra.bjt.entity.Floor
import com.zendatra.bjt.entity.Room
import com.zendatra.bjt.entity.School
import com.zendatra.bjt.entity.Storey
import com.zendatra.bjt.entity.SystemAddress
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.plugin.NormalPostRequest
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.zendatra.bjt.window.SelectAddressWindow
import org.json.JSONException
import org.json.JSONObject

/**
 * Describe:新增或者编辑地址界面
 */
class AddAddressActivity :BaseActivity(),View.OnClickListener{
    //地址ID
    private var mAddressId:Int = 0

    private var mSystemAddressObj:SystemAddress = SystemAddress()

    //FloorObj
    private var mFloorObj:Floor = Floor()
    //StoreyObj
    private var mStoreyObj:Storey = Storey()
    //RoomObj
    private var mRoomObj:Room = Room()
    //学校实体类
    private lateinit var mSchoolObj:School

    //选择地址窗口
    private lateinit var mSelectAddressWindow: SelectAddressWindow

    //性别
    private var mSex:Int = 0

    //是否打开窗口
    private var openWindow:Boolean = false

    //Loading的Dialog
    private lateinit var mLoadingRedDialog: LoadingRedDialog

    //地址对象
    private lateinit var mAddressObj:Address

    //是否已经设置过地址
    private var isHadLocation:Boolean = false

    private val mRequestCode:Int = 100

    /**
     * The listeners in initEvent are registered before the server reply can arrive, because that
     * reply comes back later on the main thread, so the radio check done while filling the form
     * still updates mSex.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_add_address)
        // A missing extra defaults to 0, which puts the screen in new-address mode.
        mAddressId = intent.getIntExtra("AddressId",0)
        initView()
        initEvent()
    }

    fun initView(){
        mLoadingRedDialog = LoadingRedDialog(this)
        val vToolbar = findViewById<RelativeLayout>(R.id.vToolbar)
        // The status bar was made transparent above, so the toolbar is pushed down by the status
        // bar height to keep its content visible.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
        getAddressDetail()
    }

    fun initEvent(){
        //寄件地址选择地址
        findViewById<RelativeLayout>(R.id.vTakeAddressBtn).setOnClickListener(this)
        //新增或者编辑地址
        findViewById<Button>(R.id.vAddAddressBtn).setOnClickListener(this)
        //返回
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
        //窗口
        findViewById<TextView>(R.id.vSelectAddressBtn).setOnClickListener(this)

        //选择性别
        val radioGroup = findViewById<RadioGroup>(R.id.vSexRadioGroup)
        // Radio 1 maps to 0 and radio 2 maps to 1, and these are the values sent as "Sex" in
        // editAddress.
        radioGroup.setOnCheckedChangeListener(object :RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when(checkedId){
                    R.id.vSexRadio1->mSex = 0
                    R.id.vSexRadio2->mSex = 1
                }
            }

        })

        //选择地址窗口
        mSelectAddressWindow = SelectAddressWindow()
        // Type 0 carries a map with the picked Floor, Storey and Room, which replace the current
        // selection and refresh the location label; other types are ignored.
        mSelectAddressWindow.setOnItemClickListener(object :SelectAddressWindow.onItemClickListener{
            override fun clickItem(type: Int, result: Any?) {
                if(type == 0){
                    // A result that is not a map, or a missing key, fails these non-null casts.
                    result as Map<*, *>
                    mFloorObj = result.get("FloorObj") as Floor
                    mStoreyObj = result.get("StoreyObj") as Storey
                    mRoomObj = result.get("RoomObj") as Room
                    val vShowLocationText = findViewById<TextView>(R.id.vShowLocationText)
                    vShowLocationText.text = getAddressStr()
                }
            }
        })
        //窗口监听
        mSelectAddressWindow.setStateListener(object :SelectAddressWindow.stateListener{
            // Resets the flag checked in onClick so the window can be opened again.
            override fun close() {
                openWindow = false
                Log.e("hjk_log","进来了")
            }
        })
    }

    /**
     * 获取地址字符串
     */
    private fun getAddressStr():String{
        // Null names are skipped, and later parts are prefixed with "-". For example, names "A3",
        // "2" and "201" give "A3-2-201", and only storey "2" gives "-2". If every name is null,
        // the placeholder prompt is returned.
        var addressStr:String = ""
        //楼栋
        if(mFloorObj.Name != null){
            addressStr += mFloorObj.Name
        }
        //单元
        if(mStoreyObj.Name != null){
            addressStr += ("-"+ mStoreyObj.Name)
        }
        //房间
        if(mRoomObj.Name != null){
            addressStr += ("-" + mRoomObj.Name)
        }
        if(addressStr == "") addressStr = "请选择地址"
        return addressStr
    }

    override fun onClick(view: View?) {
        when(view?.id){
            //新增或编辑地址
            R.id.vAddAddressBtn->{
                editAddress()
            }
            //寄件地址窗口
            R.id.vTakeAddressBtn->{
                //展开三级联动View
                val vSelectAddressLayout = findViewById<LinearLayout>(R.id.vSelectAddressLayout)
                vSelectAddressLayout.visibility = View.VISIBLE
                //隐藏其他地址布局
                val vOtherAddressLayout = findViewById<LinearLayout>(R.id.vOtherAddressLayout)
                vOtherAddressLayout.visibility = View.GONE
            }
            //返回
            R.id.vBackBtn->{
                finish()
            }
            //选择地址窗口
            R.id.vSelectAddressBtn->{
                // Guards against showing the dialog twice while it is already open; the flag is
                // cleared by the close() callback.
                if(openWindow) return
                openWindow = true
                // Hands the current selection to the window before showing it.
                mSelectAddressWindow.setFloorObj(mFloorObj)
                mSelectAddressWindow.setStoreyObj(mStoreyObj)
                mSelectAddressWindow.setRoomObj(mRoomObj)
                mSelectAddressWindow.show(supportFragmentManager , "SelectAddressWindow")
            }
        }
    }

    /**
     * 获取地址详情
     */
    private fun getAddressDetail(){
        // Controller "take" and action "getAddressDetail" are sent as URL parameters, together
        // with the id, to MyComonFunction.getUrl.
        val params = HashMap<String,String>()
        params["c"] = "take"
        params["a"] = "getAddressDetail"
        params["AddressId"] = mAddressId.toString()
        val httpUrl = MyComonFunction.getUrl(params)
        Log.i("HJK-LOG",httpUrl)
        // Both the success and error listeners dismiss this dialog.
        mLoadingRedDialog.show()
        val request = JsonObjectRequest(Request.Method.POST, httpUrl, null,
            Response.Listener { jsonObject ->
                mLoadingRedDialog.dismiss()
                try{
                    // A non-zero error shows the code followed by errorname and leaves the form
                    // untouched.
                    val error = Integer.parseInt(jsonObject.getString("error"))
                    val errorName = jsonObject.getString("errorname")
                    if(error != 0){
                        Toast.makeText(this@AddAddressActivity,error.toString() + errorName,Toast.LENGTH_SHORT).show()
                        return@Listener
                    }
                    // For a new address only SchoolObj is read; otherwise AddressObj fills every
                    // field, and mSchoolObj stays unset.
                    if(mAddressId == 0){
                        mSchoolObj = GsonUtils.fromJson(jsonObject.getString("SchoolObj"),School::class.java)
                        val vSchoolText = findViewById<TextView>(R.id.vSchoolText)
                        vSchoolText.text = mSchoolObj.Name
                    }else{
                        mAddressObj = GsonUtils.fromJson(jsonObject.getString("AddressObj"),Address::class.java)
                        isHadLocation = true
                        val vSchoolText = findViewById<TextView>(R.id.vSchoolText)
                        vSchoolText.text = mAddressObj.SchoolObj.Name

                        findViewById<EditText>(R.id.vDoorNumEdit).setText(mAddressObj.DoorNumber)
                        findViewById<EditText>(R.id.vNameText).setText(mAddressObj.Name)
                        findViewById<EditText>(R.id.vPhoneEdit).setText(mAddressObj.Phone)

                        // The saved selection replaces the current one, so the label and a later
                        // editAddress use the stored floor, storey and room.
                        mFloorObj = mAddressObj.FloorObj
                        mStoreyObj = mAddressObj.StoreyObj
                        mRoomObj = mAddressObj.RoomObj
                        val vShowLocationText = findViewById<TextView>(R.id.vShowLocationText)
                        vShowLocationText.text = getAddressStr()

                        // Sex 0 checks radio 1, and any other value checks radio 2. That check
                        // fires the listener, so a stored 2 becomes mSex 1.
                        mSex = mAddressObj.Sex
                        if(mSex==0){
                            findViewById<RadioGroup>(R.id.vSexRadioGroup).check(R.id.vSexRadio1)
                        }else{
                            findViewById<RadioGroup>(R.id.vSexRadioGroup).check(R.id.vSexRadio2)
                        }
                        // This overwrites the DoorNumber text set above, so the door-number field
                        // finally shows Address, the same field editAddress sends as "Address".
                        findViewById<EditText>(R.id.vDoorNumEdit).setText(mAddressObj.Address)
                    }
                }catch (e:JSONException){
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                Toast.makeText(this@AddAddressActivity,"网络连接失败",Toast.LENGTH_SHORT).show()
            }
        )
        // Timeout is 20000 ms with 1 retry and a backoff multiplier of 1, so Volley's retry waits
        // 20000 + 20000×1 = 40000 ms.
        request.retryPolicy = DefaultRetryPolicy(20000, 1, 1f)
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * 新增或者编辑地址
     */
    private fun editAddress(){
        // Only the controller and action go in the URL; the form data is sent separately as POST
        // parameters.
        val mGetUrlParams = HashMap<String,String>()
        mGetUrlParams["c"] = "take"
        mGetUrlParams["a"] = "editAddress"

        val mPostParams = HashMap<String,String>()
        mPostParams["AddressId"] = mAddressId.toString()
        mPostParams["UserId"] = MyApplication.mUserId.toString()
        mPostParams["Sex"] = mSex.toString()
        mPostParams["Name"] = findViewById<EditText>(R.id.vNameText).text.toString()
        mPostParams["Phone"] = findViewById<EditText>(R.id.vPhoneEdit).text.toString()
        // DoorNumber is always sent empty, and the door-number field's text goes as Address.
        mPostParams["DoorNumber"] = ""
        mPostParams["Address"] = findViewById<EditText>(R.id.vDoorNumEdit).text.toString()
        // The ids come from the current selection, which is either the window's last pick or the
        // loaded address.
        mPostParams["FloorId"] = mFloorObj.FloorId.toString()
        mPostParams["StoreyId"] = mStoreyObj.StoreyId.toString()
        mPostParams["RoomId"] = mRoomObj.RoomId.toString()

        val httpUrl = MyComonFunction.getUrl(mGetUrlParams)
        Log.i("hjk_log",MyComonFunction.getUrlCommonParam(mPostParams))
        mLoadingRedDialog.show()
        // The parameters are converted by MyComonFunction.ToPostMap into the request body.
        val request = NormalPostRequest(httpUrl, MyComonFunction.ToPostMap(mPostParams),
            Response.Listener { jsonObject ->
                mLoadingRedDialog.dismiss()
                try{
                    val error = Integer.parseInt(jsonObject.getString("error"))
                    val errorName = jsonObject.getString("errorname")
                    if(error != 0){
                        Toast.makeText(this@AddAddressActivity,errorName,Toast.LENGTH_SHORT).show()
                        return@Listener
                    }
                    // On success the server's errorname text is shown as the message, and finish
                    // returns to the previous screen.
                    Toast.makeText(this@AddAddressActivity,errorName,Toast.LENGTH_SHORT).show()
                    finish()
                }catch (e:JSONException){
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                Toast.makeText(this@AddAddressActivity,error.toString(),Toast.LENGTH_SHORT).show()
                mLoadingRedDialog.dismiss()
            }
        )
        MyApplication.getHttpQueues().add(request)
    }
}
