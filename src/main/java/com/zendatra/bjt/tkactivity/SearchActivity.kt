/*
 * Fetches hot searches and the user's search history from the server and shows each entry as a
 * clickable chip in two flow containers. Chips, the search button and the Enter key all lead to
 * search(), which opens the result screen with the keyword. getSearchDetail runs from onCreate,
 * and again on each onResume once a response has arrived, so coming back from results refreshes
 * the history. mHotSearchList and mSearchHistList back both the chips and the hint and empty-input
 * fallback. Clearing history needs a confirm dialog; the list and chips are emptied only when the
 * server answers error 0.
 */
package com.zendatra.bjt.tkactivity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.HotSearch
import com.zendatra.bjt.entity.SearchHist
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil

import kotlinx.android.synthetic.main.activity_ew_search.*

import org.json.JSONException

class SearchActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned in initView and shown by both requests, so initView must run before the first
     * request starts.
     */
    private lateinit var mLoadingRedDialog: LoadingRedDialog
    /**
     * Refilled in place on each successful load; element 0 is both the input hint and the keyword
     * used when the box is empty.
     */
    private var mHotSearchList = ArrayList<HotSearch>()
    /**
     * Its size decides whether the clear button opens the confirm dialog or only shows a toast.
     */
    private var mSearchHistList = ArrayList<SearchHist>()
    /**
     * Stays true until the first response arrives, so a network failure on launch means onResume
     * will not retry the load.
     */
    private var isFirstLoad = true

    /**
     * onResume also runs right after onCreate, so the flag stops a second request on launch; later
     * resumes reload to pick up new history.
     */
    override fun onResume() {
        super.onResume()
        if (!isFirstLoad) {
            getSearchDetail()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ew_search)
        // initView must come before getSearchDetail, because the request shows the lateinit dialog
        // and would throw if it were unassigned.
        initView()
        initEvent()
        getSearchDetail()
        SystemUtil.setStatusBarTransparent(this)
        // Pads the toolbar by the status bar height so it sits below the now transparent bar.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
    }

    fun initView() {
        mLoadingRedDialog = LoadingRedDialog(this)
    }

    fun initEvent() {
        vBackBtn?.setOnClickListener(this)
        vSearchBtn?.setOnClickListener(this)
        vClearBtn?.setOnClickListener(this)
        // The key listener sees both down and up events, so only ACTION_UP searches, giving one
        // search per Enter press; returning false leaves the event to default handling.
        vSearchEdit.setOnKeyListener { _, keyCode, event ->
            if (event?.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                search()
            }
            false
        }
        vSearchEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // When the box is emptied, the hint goes back to the first hot entry, which is the
            // keyword search() would then use.
            override fun afterTextChanged(editable: Editable?) {
                if (editable?.toString() == "") {
                    if (mHotSearchList.size > 0) {
                        vSearchEdit?.hint = mHotSearchList[0].Name
                    }
                }
            }

        })
    }

    fun search() {
        var mKeyWord = vSearchEdit?.text.toString()
        // An empty input falls back to the top hot search
        if (mKeyWord == "") {
            if (mHotSearchList.size > 0) {
                mKeyWord = mHotSearchList[0].Name
            }
        }
        if (mKeyWord == "") {
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show()
        } else {
            // The keyword is passed to the result screen under the extra key "Name".
            startActivity(Intent(this, SearchResultActivity::class.java).putExtra("Name", mKeyWord))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> {
                finish()
            }
            R.id.vSearchBtn -> {
                search()
            }
            R.id.vClearBtn -> {
                if (mSearchHistList.size == 0) {
                    Toast.makeText(this, "您没有历史搜索记录", Toast.LENGTH_SHORT).show()
                } else {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("提示")
                    builder.setMessage("您确定要清空所有搜索记录?")
                    // Confirming closes the dialog and shows the loader before the clear request
                    // is queued.
                    builder.setPositiveButton("清空") { dialog, _ ->
                        dialog.dismiss()
                        mLoadingRedDialog.show()
                        clearSearchHist()
                    }
                    builder.setNegativeButton("取消") { dialog, _ ->
                        dialog.dismiss()
                    }
                    val dialog = builder.create()
                    dialog.show()
                }
            }
        }
    }

    private fun getSearchDetail() {
        // c, a and UserId are turned into the request URL by getUrl; the POST body is null.
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "getSearchDetail"
        map["UserId"] = MyApplication.mUserId.toString()
        val httpUrl = MyComonFunction.getUrl(map)
        Log.i("HJK-LOG", httpUrl)
        mLoadingRedDialog.show()
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, httpUrl, null, Response.Listener { response ->
            mLoadingRedDialog.dismiss()
            // Set on any server response, before the error code is checked, so even an error reply
            // enables reloads on resume.
            isFirstLoad = false
            try {
                val error = Integer.parseInt(response.getString("error"))
                val errorname = response.getString("errorname")
                if (error == 0) {
                    // Both containers are emptied first, so repeated loads on each resume do not
                    // stack duplicate chips.
                    vHotFlow.removeAllViews()
                    vHistFlow.removeAllViews()
                    val hotSearchList: List<HotSearch> = GsonUtils.fromJson(response.getString("HotSearchList"), object : TypeToken<List<HotSearch>>() {}.type)
                    mHotSearchList.clear()
                    mHotSearchList.addAll(hotSearchList)
                    for (i in 0 until mHotSearchList.size) {
                        val hotSearchText = LayoutInflater.from(this).inflate(R.layout.item_ew_search, vHotFlow, false) as TextView
                        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        // Margins are in pixels: 12 on the left and 10 below each chip.
                        layoutParams.setMargins(12, 0, 0, 10)
                        hotSearchText.layoutParams = layoutParams
                        hotSearchText.text = mHotSearchList[i].Name
                        // The click puts the name in the box and then calls search(), so the
                        // keyword is read from the edit text like a typed one.
                        hotSearchText.setOnClickListener {
                            vSearchEdit?.setText(mHotSearchList[i].Name)
                            search()
                        }
                        vHotFlow.addView(hotSearchText)
                    }
                    val searchHistList: List<SearchHist> = GsonUtils.fromJson(response.getString("SearchHistList"), object : TypeToken<List<SearchHist>>() {}.type)
                    mSearchHistList.clear()
                    mSearchHistList.addAll(searchHistList)
                    for (i in 0 until mSearchHistList.size) {
                        val searchHistText = LayoutInflater.from(this).inflate(R.layout.item_ew_search, vHistFlow, false) as TextView
                        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        layoutParams.setMargins(12, 0, 0, 10)
                        searchHistText.layoutParams = layoutParams
                        searchHistText.text = mSearchHistList[i].Name
                        // Each listener captures its index i and reads the list when clicked, so
                        // it follows the list as it is at click time.
                        searchHistText.setOnClickListener {
                            vSearchEdit?.setText(mSearchHistList[i].Name)
                            search()
                        }
                        vHistFlow.addView(searchHistText)
                    }
                    if (mHotSearchList.size > 0) {
                        vSearchEdit?.hint = mHotSearchList[0].Name
                    }
                } else {
                    // Shows the code and message joined together, for example error 3 with message
                    // "x" shows "3x".
                    Toast.makeText(this, "$error$errorname", Toast.LENGTH_SHORT).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { _ ->
            mLoadingRedDialog.dismiss()
            Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
        })
        // 20 second timeout, one retry, and a backoff multiplier of 1, so the retry also waits 20
        // seconds.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(20 * 1000, 1, 1f)
        // Sent on the application-wide Volley queue, which delivers the listeners on the main
        // thread, so they can touch views directly.
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }

    private fun clearSearchHist() {
        val map = HashMap<String, String>()
        map["c"] = "ewangBk"
        map["a"] = "clearSearchHist"
        map["UserId"] = MyApplication.mUserId.toString()
        val httpUrl = MyComonFunction.getUrl(map)
        Log.i("HJK-LOG", httpUrl)
        mLoadingRedDialog.show()
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, httpUrl, null, Response.Listener { response ->
            mLoadingRedDialog.dismiss()
            try {
                val error = Integer.parseInt(response.getString("error"))
                val errorname = response.getString("errorname")
                if (error == 0) {
                    // Only the history is cleared here; hot searches and the hint stay, and the
                    // next clear tap gets the no-history toast.
                    mSearchHistList.clear()
                    vHistFlow.removeAllViews()
                } else {
                    Toast.makeText(this, "$error$errorname", Toast.LENGTH_SHORT).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { _ ->
            mLoadingRedDialog.dismiss()
            Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
        })
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(20 * 1000, 1, 1f)
        MyApplication.getHttpQueues().add(jsonObjectRequest)
    }
}
