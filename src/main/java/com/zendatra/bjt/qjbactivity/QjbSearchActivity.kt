/*
 * Shows a search screen with a server-supplied hot-search list and the user's search history, and
 * starts the result screen for a typed or tapped keyword. onCreate builds the two adapters over
 * the activity's own lists, wires the listeners, then requests both lists in one call. The
 * response refills those lists in place and sets the input hint to the first hot entry, which an
 * empty search then falls back to. Clearing history confirms in a dialog, asks the server to
 * clear, then reloads the lists rather than emptying them locally.
 */
package com.zendatra.bjt.qjbactivity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.QjbHotSearch
import com.zendatra.bjt.entity.QjbSearchHist
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil

import kotlinx.android.synthetic.main.activity_search.*

import org.json.JSONException

/**
 * Handles the back, search and clear buttons itself through onClick; list taps and the Enter key
 * are wired in initEvent.
 */
class QjbSearchActivity : BaseActivity() , View.OnClickListener{

    /**
     * Shared with the hot-search adapter and read by the hint reset and the empty-search fallback,
     * so index 0 is the default keyword whenever the list is non-empty.
     */
    private var mHotSearchList = ArrayList<QjbHotSearch>()
    /**
     * Shared with the history adapter; its size decides whether the clear button opens the
     * confirmation dialog.
     */
    private var mSearchHistList = ArrayList<QjbSearchHist>()

    private lateinit var mHotSearchAdapter:QjbHotSearchAdapter
    private lateinit var mSearchHistAdapter:QjbSearchHistAdapter

    /**
     * Set to false only in the detail request's success listener, so onResume refreshes only after
     * one successful load.
     */
    private var isFirstLoad = true

    private lateinit var mLoadingRedDialog: LoadingRedDialog

    /**
     * onResume also runs right after onCreate, so without the flag the screen would send the same
     * detail request twice on start.
     */
    override fun onResume() {
        super.onResume()
        if (!isFirstLoad){
            getQjbSearchDetail()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        SystemUtil.setStatusBarTransparent(this)
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)

        initView()
        initEvent()

        getQjbSearchDetail()
    }

    /**
     * Must run before initEvent, which sets click listeners on these lateinit adapters.
     */
    fun initView(){
        mLoadingRedDialog = LoadingRedDialog(this)

        mHotSearchAdapter = QjbHotSearchAdapter(this,mHotSearchList)
        vHotRv.adapter = mHotSearchAdapter

        mSearchHistAdapter = QjbSearchHistAdapter(this,mSearchHistList)
        vHistRv.adapter = mSearchHistAdapter
    }

    fun initEvent(){

        vBackBtn.setOnClickListener(this)
        vSearchBtn.setOnClickListener(this)
        vClearBtn.setOnClickListener(this)

        vSearchEdit.setOnKeyListener(object : View.OnKeyListener{

            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {

                // Only the key-up event counts, so one Enter press triggers a single search
                // instead of one for the down event and one for the up event.
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    search()
                }
                // Returning false leaves the key event unconsumed, so the view's default handling
                // still runs.
                return false
            }
        })

        //输入过程中重置hint
        vSearchEdit.addTextChangedListener(object : TextWatcher{

            override fun afterTextChanged(s: Editable?) {
                if (s?.toString() == ""){//在text为空时重置hint
                    // Restores the same default that search() uses, so an emptied field shows the
                    // keyword an empty search would send.
                    if (mHotSearchList.size > 0) vSearchEdit.hint = mHotSearchList[0].Name //内容清空时重置hint为热搜第一个
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        mHotSearchAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{

            override fun onItemClick(view: View, position: Int) {
                // Filling the field first makes search() read this entry's name rather than the
                // previous text.
                vSearchEdit.setText(mHotSearchList[position].Name)
                search()
            }
        })

        mSearchHistAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{

            override fun onItemClick(view: View, position: Int) {
                vSearchEdit.setText(mSearchHistList[position].Name)
                search()
            }
        })


    }

    /**
     * Example: an empty field with hot entries [A, B] sends A; an empty field with no hot entries
     * only shows a toast.
     */
    private fun search(){

        var key = vSearchEdit.text.toString()

        if (key == "" && mHotSearchList.size>0){
            key = mHotSearchList[0].Name
        }

        if (key == ""){
            Toast.makeText(this,"请输入搜索内容",Toast.LENGTH_SHORT).show()
            return
        }

        var intent = Intent(this,QjbSearchResultActivity::class.java)
        intent.putExtra("Name",key)
        // The same keyword goes out under both extra keys, one for the query and one as the result
        // page's title tip.
        intent.putExtra("TitleTip",key)//跳转搜索结果页面的tip
        startActivity(intent)
    }

    override fun onClick(v: View?) {

        when(v?.id){

            R.id.vBackBtn -> {
                finish()
            }

            R.id.vSearchBtn -> {
                search()
            }

            R.id.vClearBtn -> {

                // With no local history, no dialog or request is made.
                if (mSearchHistList.size==0){
                    Toast.makeText(this,"您没有历史搜索记录",Toast.LENGTH_SHORT).show()
                    return
                }

                val builder = AlertDialog.Builder(this)
                builder.setTitle("提示")
                builder.setMessage("您确定要清空所有搜索记录?")
                builder.setPositiveButton("清空", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    mLoadingRedDialog.show()
                    clearQjbSearchHist()
                })
                builder.setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })

                builder.create().show()
            }
        }

    }

    //获取搜索详细信息
    private fun getQjbSearchDetail(){

        // The parameters are encoded into the URL by getUrl, and the POST itself carries a null
        // body.
        val params = HashMap<String, String>()
        params["c"] = "ewangBk"
        params["a"] = "getQjbSearchDetail"
        params["UserId"] = MyApplication.mUserId.toString()

        val url = MyComonFunction.getUrl(params)
        Log.i("HJK-LOG", url)

        mLoadingRedDialog.show()

        val request = JsonObjectRequest(Request.Method.POST, url, null,
                Response.Listener { jsonObject ->
                    mLoadingRedDialog.dismiss()

                    isFirstLoad = false

                    try {
                        // The error code arrives as a string and is converted to Int; any value
                        // other than 0 shows the code joined to errorname, e.g. 3 and "x" give
                        // "3x".
                        val error: Int = jsonObject.getString("error").toInt()
                        val errorname: String = jsonObject.getString("errorname")

                        if (error == 0) {

                            val qjbHotSearchType = object : TypeToken<List<QjbHotSearch>>() {}.type
                            val hotList = GsonUtils.fromJson<List<QjbHotSearch>>(jsonObject.getString("QjbHotSearchList"), qjbHotSearchType)
                            // The lists are cleared and refilled rather than reassigned, because
                            // the adapters were built with these same list objects.
                            mHotSearchList.clear()
                            mHotSearchList.addAll(hotList)
                            mHotSearchAdapter.notifyDataSetChanged()

                            val qjbSearchHistType = object : TypeToken<List<QjbSearchHist>>() {}.type
                            val histList = GsonUtils.fromJson<List<QjbSearchHist>>(jsonObject.getString("QjbSearchHistList"), qjbSearchHistType)
                            mSearchHistList.clear()
                            mSearchHistList.addAll(histList)
                            mSearchHistAdapter.notifyDataSetChanged()

                            //如果热搜第一个存在 更新edittext的hint
                            if (mHotSearchList.size>0) vSearchEdit.hint = mHotSearchList[0].Name

                        } else {
                            // On a server error the current lists and hint are left as they were.
                            Toast.makeText(this, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {
                    mLoadingRedDialog.dismiss()
                    Toast.makeText(this,"网络连接失败",Toast.LENGTH_SHORT).show()
                })

        // Waits 20 seconds per attempt, with Volley's default retry count and backoff multiplier.
        request.retryPolicy = DefaultRetryPolicy(
                20000, //20s
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        // The request goes into the app's shared queue, and the listeners run later with the
        // response.
        MyApplication.getHttpQueues().add(request)

    }

    //清空搜索历史
    private fun clearQjbSearchHist(){

        val params = HashMap<String, String>()
        params["c"] = "ewangBk"
        params["a"] = "clearQjbSearchHist"
        params["UserId"] = MyApplication.mUserId.toString()

        val url = MyComonFunction.getUrl(params)
        Log.i("HJK-LOG", url)

        mLoadingRedDialog.show()

        val request = JsonObjectRequest(Request.Method.POST, url, null,
                Response.Listener { jsonObject ->
                    mLoadingRedDialog.dismiss()

                    try {
                        val error: Int = jsonObject.getString("error").toInt()
                        val errorname: String = jsonObject.getString("errorname")

                        // A successful clear reloads both lists from the server, so the screen
                        // shows whatever history the server now returns.
                        if (error == 0) {//清空
                            getQjbSearchDetail()
                        } else {
                            Toast.makeText(this, error.toString() + errorname, Toast.LENGTH_SHORT).show()
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {
                    mLoadingRedDialog.dismiss()
                    Toast.makeText(this,"网络连接失败",Toast.LENGTH_SHORT).show()
                })

        request.retryPolicy = DefaultRetryPolicy(
                20000, //20s
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        MyApplication.getHttpQueues().add(request)

    }

    /**
     * Binds each hot entry's Name to the vHotBtn view of one row layout.
     */
    class QjbHotSearchAdapter(val context: Context, val data: List<QjbHotSearch>):BaseRecyclerAdapter<QjbHotSearch>(context,data){

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_search_hot_item
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: QjbHotSearch) {
            holder.setText(R.id.vHotBtn,item.Name)
        }

    }

    /**
     * Binds each history entry's Name to the vHistBtn view of one row layout.
     */
    class QjbSearchHistAdapter(val context: Context, val data: List<QjbSearchHist>):BaseRecyclerAdapter<QjbSearchHist>(context,data){

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_search_history_list
        }

        override fun bindData(holder: RecyclerViewHolder, position: Int, item: QjbSearchHist) {
            holder.setText(R.id.vHistBtn,item.Name)
        }

    }


}
