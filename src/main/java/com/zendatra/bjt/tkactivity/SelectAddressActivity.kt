/*
 * Lets the user pick a school from a nearby list or from a name search, over POST requests to one
 * shared Volley queue. onCreate shows a loading dialog and requests nearby schools; the reply
 * fills mSchoolList, and initAddressList turns it into rows for vAddressRv under a pinned title.
 * Focusing the search field swaps in a second list, and Enter fills mSearchSchoolList by name.
 * Tapping a school from either list calls bindSchool, which on success posts event 1001 with code
 * 100 and finishes. A TYPE_USER_ADDRESS row instead posts code 101 with the school at once.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.School
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.postEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration
import kotlinx.android.synthetic.main.activity_select_address.*

import org.json.JSONException

/**
 * Acts as its own click listener, so the back, cancel and add-address buttons all go through
 * onClick.
 */
class SelectAddressActivity:BaseActivity(), View.OnClickListener {

    /**
     * Shown before each list request and dismissed in that request's callbacks.
     */
    private lateinit var mLoadingRedDialog:LoadingRedDialog
    /**
     * Passed to SelectAddressAdapter once and then only changed in place by initAddressList, which
     * notifies the adapter afterwards.
     */
    private var mAddressList = ArrayList<HomeItem>()
    /**
     * Latest nearby schools from getNearSchoolList, and the source for the address rows.
     */
    private var mSchoolList = ArrayList<School>()
    private lateinit var mAddressAdapter:SelectAddressAdapter
    private lateinit var mSelectSearchSchoolAdapter:SelectSearchAddressAdapter
    private var mIsFirstLoad = true
    /**
     * Filled by getSchoolList and emptied whenever search mode ends; search-adapter click
     * positions index straight into it.
     */
    private var mSearchSchoolList = ArrayList<School>()
    /**
     * Lets onBackPressed leave search mode instead of closing the activity.
     */
    private var isShowSearchLayout = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_select_address)
        // initView must run before initEvent and the dialog call below, since both use lateinit
        // fields that it assigns; any other order throws UninitializedPropertyAccessException.
        initView()
        initData()
        initEvent()

        mLoadingRedDialog.show()
        getNearSchoolList()
    }

    fun initView(){
        // The status bar is made transparent above, so the toolbar is pushed down by its height to
        // avoid drawing under it.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)

        mLoadingRedDialog = LoadingRedDialog(this)

        // Keeps TYPE_TITLE rows pinned to the top while the list scrolls.
        vAddressRv.addItemDecoration(PinnedHeaderItemDecoration.Builder(SelectAddressAdapter.TYPE_TITLE)
                .setDividerId(R.drawable.transparent)
                .create())
        mAddressAdapter = SelectAddressAdapter(this, mAddressList)
        vAddressRv.adapter = mAddressAdapter

        mSelectSearchSchoolAdapter = SelectSearchAddressAdapter(this, mSearchSchoolList)
        mSelectSearchSchoolAdapter.setEnableLoadMore(true)
        vSearchAddressRv.adapter = mSelectSearchSchoolAdapter

    }

    fun initData(){
    }

    fun initEvent(){
        vBackBtn.setOnClickListener(this)
        vCancelBtn.setOnClickListener(this)
        vAddAddressBtn.setOnClickListener(this)
        // The position indexes mAddressList directly, so rows must match adapter positions one to
        // one; a title row matches neither branch, and tapping it does nothing.
        mAddressAdapter.setOnItemClickListener { adapter, view, position ->
            val data = mAddressList[position]
            val dataType = data.Type
            when (dataType) {
                SelectAddressAdapter.TYPE_SYS_ADDRESS -> {
                    // initAddressList stores a School as ItemData for every TYPE_SYS_ADDRESS row,
                    // so this cast holds for those rows.
                    val school = mAddressList[position].ItemData as School
                    bindSchool(school)
                }
                // This row skips the server bind: it posts event 1001 with code 101 and the
                // school, then closes.
                SelectAddressAdapter.TYPE_USER_ADDRESS -> {
                    val school = mAddressList[position].ItemData as School
                    postEvent(this@SelectAddressActivity,
                            1001, 101, school)

                    this.finish()
                }
            }
        }

        // Focus drives the mode: gaining it opens search, and losing it resets and hides search.
        vSearchEdit.setOnFocusChangeListener(object :View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                showSearchLayout(hasFocus)
            }
        })

        vSearchEdit.setOnKeyListener(object :View.OnKeyListener{
            override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
                // Enter searches with the current text; returning false still lets the field
                // handle the key itself.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    mLoadingRedDialog.show()
                    getSchoolList(vSearchEdit.text.toString())
                }
                return false
            }
        })



        mSelectSearchSchoolAdapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<Any, BaseViewHolder>,
                                     view: View, position: Int) {
                // A found school is bound like a nearby one, so the home then loads it.
                bindSchool(mSearchSchoolList[position])
            }
        })
    }

    /**
     * Leaving search also hides the keyboard and clears the results and text, so the next search
     * starts empty.
     */
    private fun showSearchLayout(hasFocus: Boolean) {
        if(hasFocus){
            vSelectAddressLayout.visibility = View.GONE
            vSearchAddressLayout.visibility = View.VISIBLE
            vCancelBtn.visibility = View.VISIBLE
            isShowSearchLayout = true
        }else{
            // With no focused view the token is null and hideSoftInput does nothing.
            hideSoftInput(currentFocus?.windowToken)
            mSearchSchoolList.clear()
            mSelectSearchSchoolAdapter.notifyDataSetChanged()
            vSearchEdit.setText("")

            vSelectAddressLayout.visibility = View.VISIBLE
            vSearchAddressLayout.visibility = View.GONE
            vCancelBtn.visibility = View.GONE
            isShowSearchLayout = false
        }
    }

    private fun hideSoftInput(token: IBinder?) {
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
        if (token != null) {
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Rebuilds the list as one title row followed by one TYPE_SYS_ADDRESS row per nearby school.
     * An empty mSchoolList leaves only the title.
     */
    private fun initAddressList(){
        mAddressList.clear()
        // The title row is always at position 0 and acts as the pinned header.
        mAddressList.add(HomeItem("附近学校", SelectAddressAdapter.TYPE_TITLE))
        for(school in mSchoolList){
            mAddressList.add(HomeItem(school, SelectAddressAdapter.TYPE_SYS_ADDRESS))
        }

        // vAddressRv.adapter is mAddressAdapter, set in initView.
        vAddressRv.adapter!!.notifyDataSetChanged()
    }


    /**
     * Searches schools by name; on success the results replace mSearchSchoolList and refresh the
     * search list.
     */
    private fun getSchoolList(name:String) {
        val map = HashMap<String, String>()
        map["c"] = "take"
        map["a"] = "getSchoolList"
        map["Name"] = name

        val url = MyComonFunction.getUrl(map)
        Log.i("HJK-LOG", url)
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
                Response.Listener { response ->
                    mIsFirstLoad = false
                    try{
                        // The error field is parsed from a string, and 0 means success; if error
                        // or errorname is missing, a JSONException is thrown and caught below.
                        val error = response.getString("error").toInt()
                        val errorname = response.getString("errorname")
                        if(error == 0){
                            // SchoolList arrives as a JSON string inside the reply and is parsed
                            // on its own by Gson.
                            val SchoolListJson = response.getString("SchoolList")
                            // The TypeToken subclass keeps the List<School> element type, which
                            // type erasure would strip from a plain class literal.
                            val SchoolList = GsonUtils.fromJson<List<School>>(SchoolListJson, SchoolListTypeToken().type)
                            // Clearing first makes each search replace the previous results
                            // instead of adding to them.
                            mSearchSchoolList.clear()
                            mSearchSchoolList.addAll(SchoolList)

                            mLoadingRedDialog.dismiss()
                            mSelectSearchSchoolAdapter.notifyDataSetChanged()

                        }else{
                            mLoadingRedDialog.dismiss()
                            // The toast joins the code and the message without a space: error 2
                            // with errorname "x" shows "2x".
                            Toast.makeText(this@SelectAddressActivity,
                                    "${error}${errorname}", Toast.LENGTH_SHORT).show()
                        }
                    }catch (e:JSONException){
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { volleyError ->
                    mLoadingRedDialog.dismiss()
                    Toast.makeText(this@SelectAddressActivity,
                            "网络连接失败", Toast.LENGTH_SHORT).show()
                }
        )

        // 20000 ms first timeout and one retry; Volley grows the timeout by timeout × 1.0, so the
        // retry waits 40000 ms.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.getHttpQueues()!!.add(jsonObjectRequest)
    }
    
    /**
     * Requests nearby schools with no filter; success replaces mSchoolList and rebuilds the rows
     * through initAddressList.
     */
    private fun getNearSchoolList() {
        val map = HashMap<String, String>()
        map["c"] = "take"
        map["a"] = "getNearSchoolList"

        val url = MyComonFunction.getUrl(map)
        Log.i("HJK-LOG", url)
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
                Response.Listener { response ->
                    mIsFirstLoad = false
                    try{
                        val error = response.getString("error").toInt()
                        val errorname = response.getString("errorname")
                        if(error == 0){
                            val SchoolListJson = response.getString("SchoolList")
                            // Same element type as the search parse, through its own TypeToken
                            // subclass.
                            val SchoolList = GsonUtils.fromJson<List<School>>(SchoolListJson, NearSchoolListTypeToken().type)
                            mSchoolList.clear()
                            mSchoolList.addAll(SchoolList)

                            mLoadingRedDialog.dismiss()
                            initAddressList()
                        }else{
                            mLoadingRedDialog.dismiss()
                            Toast.makeText(this@SelectAddressActivity,
                                    "${error}${errorname}", Toast.LENGTH_SHORT).show()
                        }
                    }catch (e:JSONException){
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { volleyError ->
                    mLoadingRedDialog.dismiss()
                    Toast.makeText(this@SelectAddressActivity,
                            "网络连接失败", Toast.LENGTH_SHORT).show()
                }
        )

        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.getHttpQueues()!!.add(jsonObjectRequest)
    }

    /**
     * Binds the chosen school on the server; on success it posts event 1001 with code 100 and no
     * payload, then closes; on failure a toast shows and the screen stays open.
     */
    private fun bindSchool(school:School) {
        val map = HashMap<String, String>()
        map["c"] = "take"
        map["a"] = "bindSchool"
        // The request map holds only strings, so the id is converted here.
        map["SchoolId"] = school.SchoolId.toString()

        val url = MyComonFunction.getUrl(map)
        Log.i("HJK-LOG", url)
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
                Response.Listener { response ->
                    mIsFirstLoad = false
                    try{
                        val error = response.getString("error").toInt()
                        val errorname = response.getString("errorname")
                        if(error == 0){

                            postEvent(this@SelectAddressActivity,
                                    1001, 100)
                            this@SelectAddressActivity.finish()

                        }else{
                            Toast.makeText(this@SelectAddressActivity,
                                    "${error}${errorname}", Toast.LENGTH_SHORT).show()
                        }
                    }catch (e:JSONException){
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { volleyError ->
                    mLoadingRedDialog.dismiss()
                    Toast.makeText(this@SelectAddressActivity,
                            "网络连接失败", Toast.LENGTH_SHORT).show()
                }
        )

        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        MyApplication.getHttpQueues()!!.add(jsonObjectRequest)
    }

    override fun onBackPressed() {
        // In search mode, back only leaves search; otherwise it closes the screen.
        if(isShowSearchLayout){
            vSearchEdit.clearFocus()
            // Called directly because clearFocus fires no focus change when the field has already
            // lost focus.
            showSearchLayout(false)
        }else{
            finish()
        }
    }
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.vBackBtn -> {
                finish()
            }

            R.id.vAddAddressBtn -> {
                // This screen stays open beneath, so returning from AddAddressActivity lands back
                // here.
                startActivity(Intent(this, AddAddressActivity::class.java))
            }

            R.id.vCancelBtn -> {
                // Cancel resets search mode the same way back does.
                vSearchEdit.clearFocus()
                showSearchLayout(false)
            }
        }
    }
}
