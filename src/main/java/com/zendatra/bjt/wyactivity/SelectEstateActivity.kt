/*
 * Lets the user pick an estate from a list fetched from the server, then returns the choice to the
 * calling screen. onCreate runs initView, initEvent and initData in that order, because initView
 * creates the adapter and loading dialog that the other two use. Each search stores its filter in
 * mName or mArea, shows the dialog and calls getEstateList. A search can come from the Enter key,
 * the search button, a city pick or the first load. getEstateList posts a Volley request and
 * rebuilds the shared mEstateList from the reply. Tapping an item row finishes with result code
 * 100 and the Estate under "EstateObj".
 */
package com.zendatra.bjt.wyactivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Estate
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyLocation
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration

import kotlinx.android.synthetic.main.activity_select_estate.*

import org.json.JSONException
import org.json.JSONObject

class SelectEstateActivity: BaseActivity(), View.OnClickListener {

    private lateinit var mEstateAdapter: SelectEstateAdapter
    private lateinit var mLoadingRedDialog: LoadingRedDialog

    private var mIsFirstLoad:Boolean = true
    /**
     * The adapter receives this list by reference, so getEstateList changes it in place and then
     * notifies the adapter rather than reassigning it.
     */
    private var mEstateList = ArrayList<HomeItem>()
    /**
     * Both filters keep their last value, so a new name search still sends the city chosen
     * earlier, and a city change still sends the last typed name.
     */
    private var mName = ""
    private var mArea = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)

        setContentView(R.layout.activity_select_estate)

        initView()
        initEvent()
        initData()

    }

    fun initView(){
        // Moves the toolbar content below the status bar, which the layout draws under after
        // setStatusBarTransparent.
        vToolbar.setPadding(0,SystemUtil.getStatusBarHeight(this), 0, 0)
        mLoadingRedDialog = LoadingRedDialog(this)

        // Rows whose view type is TYPE_TITLE stay pinned at the top while scrolling, but
        // getEstateList only adds TYPE_ITEM rows.
        vEstateRv.addItemDecoration(PinnedHeaderItemDecoration
            .Builder(SelectEstateAdapter.TYPE_TITLE)
            .setDividerId(R.drawable.transparent).create())

        mEstateAdapter = SelectEstateAdapter(this,mEstateList)
        vEstateRv.adapter = mEstateAdapter

        vNoDataText.setText("该城市还未有小区入驻平台")

    }

    fun initEvent(){
        vCityBtn.setOnClickListener(this)
        vBackBtn.setOnClickListener(this)
        vSearchBtn.setOnClickListener(this)

        // Only TYPE_ITEM rows hold an Estate in ItemData, so the type check stops a title row's
        // String from reaching the cast.
        mEstateAdapter.setOnItemClickListener { baseQuickAdapter, view, i ->
            if (mEstateList.get(i).Type == SelectEstateAdapter.TYPE_ITEM){
                var estate = mEstateList.get(i).ItemData as Estate

                val intent = Intent()
                intent.putExtra("EstateObj", estate);
                setResult(100, intent);
                finish();

            }
        }

        // Acting only on key release means one Enter press sends one request, and returning false
        // still lets the edit text handle the key.
        vSearchEdit.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (event.getAction()==KeyEvent.ACTION_UP
                    && keyCode==KeyEvent.KEYCODE_ENTER){

                    mName = vSearchEdit.text.toString()

                    mLoadingRedDialog.show()
                    getEstateList()
                }
                return false
            }

        })

    }

    fun initData(){
        mLoadingRedDialog.show()
        getEstateList()

    }




    /**
     * Each call builds a new request from the current mName and mArea and does not cancel earlier
     * ones, so replies are applied in arrival order and the last one wins.
     */
    private fun getEstateList() {
        val params: MutableMap<String, String> =
            HashMap()
        params["c"] = "Estate"
        params["a"] = "getEstateList"

        params["Name"] = mName

        params["Area"] = mArea

        val url = MyComonFunction.getUrl(params)
        Log.i("hjk_log", url)

        val stringrequest: JsonObjectRequest = JsonObjectRequest(
            Request.Method.POST,
            url, null,
            Response.Listener<JSONObject> { response ->
                mIsFirstLoad = false
                // The dialog is dismissed before parsing, so it also closes when the reply fails
                // to parse.
                mLoadingRedDialog.dismiss()

                try {
                    val error:Int = response.getString("error").toInt()
                    val errorname = response.getString("errorname")
                    // Zero means success; any other code is shown in a toast with errorname
                    // appended.
                    if (error == 0) {
                        val list_type =
                            object : TypeToken<List<Estate>>() {}.type

                        var itemList = GsonUtils.fromJson<List<Estate>>(response.getString("EstateList"), list_type)

                        // The list is cleared and the adapter notified before refilling, so an
                        // empty reply also removes the previous results.
                        mEstateList.clear()
                        mEstateAdapter.notifyDataSetChanged()
                        if (itemList.isEmpty()){
                            vNoDataLayout.visibility = View.VISIBLE
                        }else{
                            vNoDataLayout.visibility = View.GONE

                            for (i in 0 until (itemList.size)){
                                mEstateList.add(HomeItem(itemList[i], SelectEstateAdapter.TYPE_ITEM))
                            }

                            mEstateAdapter.notifyDataSetChanged()
                        }
                    } else {
                        Toast.makeText(this@SelectEstateActivity, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(this@SelectEstateActivity, "数据解析失败", Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                Toast.makeText(this@SelectEstateActivity, "网络连接失败", Toast.LENGTH_SHORT)
                    .show()
            })
        // The timeout is 20000 ms with one retry and a backoff multiplier of 1, so the retry also
        // waits 20 s. At worst about 40 s pass before the error listener closes the dialog.
        stringrequest.setRetryPolicy(
            DefaultRetryPolicy(
                20000,
                1,
                1f
            )
        )
        MyApplication.getHttpQueues().add(stringrequest)
    }



    override fun onClick(view: View?) {
        when(view?.id){
            R.id.vBackBtn->{
                finish()
            }
            R.id.vCityBtn->{
                // The picker callback sets both the button label and mArea to the chosen city
                // string, then reloads using the current mName.
                MyLocation.startCityPicket(this, object : MyLocation.OnLocationCallback {
                    override fun callback(obj: Any?) {

                        vCityBtn.text = (obj as String)
                        mArea = obj

                        mLoadingRedDialog.show()
                        getEstateList()
                    }
                })
            }
            R.id.vSearchBtn->{
                mName = vSearchEdit.text.toString()
                mLoadingRedDialog.show()
                getEstateList()
            }
        }
    }


}
