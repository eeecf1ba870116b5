/*
 * Search screen: on open it fetches the user's hot searches and search history in one POST,
 * rebuilds both chip rows from the reply, and keeps the parsed lists in mHotSearchList and
 * mSearchHistList. The hint, the empty-text fallback and the chip clicks all read those lists
 * later. Every search path (Enter key, search button, chip tap) ends in search(), which hands the
 * text to EwSearchResultActivity. The clear button asks for confirmation first, then calls
 * clearSearchHist, which empties history on the server and, on success, on screen.
 */
package com.zendatra.bjt.ewactivity

import android.content.DialogInterface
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
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil

import kotlinx.android.synthetic.main.activity_ew_search.*

import org.json.JSONException
import org.json.JSONObject

class EwSearchActivity:BaseActivity(),View.OnClickListener {

    lateinit var mLoadingRedDialog:LoadingRedDialog
    /**
     * Filled only by a successful getSearchDetail. Index 0 supplies both the edit hint and the
     * term used when the user searches with an empty box.
     */
    var mHotSearchList = ArrayList<HotSearch>()
    /**
     * Mirrors the history row. The clear button checks its size to choose between a toast and the
     * confirmation dialog, so clearSearchHist empties it together with vHistFlow.
     */
    var mSearchHistList = ArrayList<SearchHist>()

    /**
     * Stays true until the first load ends (even with a nonzero error or a network error), so onResume
     * does not repeat the load that onCreate starts.
     */
    var isFirstLoad = true

    override fun onResume() {
        super.onResume()
        // Reloads both rows whenever the screen comes back, for example from
        // EwSearchResultActivity. The first resume is skipped because onCreate has already started
        // the same request.
        if(!isFirstLoad) getSearchDetail()
    }

    override fun onCreate(savedInstanceState:Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ew_search)
        initView()
        initEvent()
        getSearchDetail()
        // Hands vCartBtn to MyKtFun's cart-count call, which runs only once, at creation.
        MyKtFun().getEwShopCartCount(this,vCartBtn)

        //设置状态栏透明
        SystemUtil.setStatusBarTransparent(this)
        // Pushes the toolbar content below the status bar, which would otherwise overlap it once
        // made transparent.
        vToolbar.setPadding(0,SystemUtil.getStatusBarHeight(this),0,0)
    }


    fun initView(){
        // This must run before getSearchDetail in onCreate, which shows the dialog straight away;
        // swapping the order would hit an uninitialized lateinit.
        mLoadingRedDialog = LoadingRedDialog(this)
    }

    fun initEvent(){
        vBackBtn.setOnClickListener(this)
        vSearchBtn.setOnClickListener(this)
        vClearBtn.setOnClickListener(this)

        // Enter produces both a down and an up event, and filtering on ACTION_UP runs search once
        // per press. Returning false leaves the key event unconsumed.
        vSearchEdit.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                search()
            }
            false
        }

        vSearchEdit.addTextChangedListener(object :TextWatcher{
            override fun onTextChanged(s:CharSequence?,start:Int,before:Int,count:Int){}

            override fun beforeTextChanged(s:CharSequence?,start:Int,count:Int,after:Int) {}

            override fun afterTextChanged(s:Editable?){
                // When the box is emptied, the hint goes back to the first hot search, the same
                // term search() uses for empty text.
                if(s?.toString() == ""&&mHotSearchList.size>0){
                    vSearchEdit.setHint(mHotSearchList[0].Name)
                }
            }
        })
    }

    private fun search(){
        var name = vSearchEdit.text.toString()
        // Empty input falls back to the hot search shown as the hint: with hint "A" and an empty
        // box, results open for "A". The toast asking for input appears only when no hot searches
        // are loaded.
        if(name == ""&&mHotSearchList.size>0){
            name = mHotSearchList[0].Name
        }
        if(name == ""){
            Toast.makeText(this,"请输入搜索内容",Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(this,EwSearchResultActivity::class.java)
        intent.putExtra("Name",name)
        startActivity(intent)
    }

    override fun onClick(v:View?){
        when(v?.id){
            R.id.vBackBtn ->{
                finish()
            }
            R.id.vSearchBtn ->{
                search()
            }
            R.id.vClearBtn ->{
                // With no history, the dialog is skipped and a toast says there is nothing to
                // clear.
                if(mSearchHistList.size == 0){
                    Toast.makeText(this,"您没有历史搜索记录",Toast.LENGTH_SHORT).show()
                    return
                }

                val builder = AlertDialog.Builder(this)
                builder.setTitle("提示")
                    .setMessage("您确定要清空所有搜索记录?")
                    .setPositiveButton("清空",object :DialogInterface.OnClickListener{
                        override fun onClick(di:DialogInterface,i:Int){
                            di.dismiss()
                            mLoadingRedDialog.show()
                            // The list and row are cleared only after a successful server reply,
                            // inside clearSearchHist.
                            clearSearchHist()
                        }
                    })
                    .setNegativeButton("取消",object :DialogInterface.OnClickListener{
                        override fun onClick(di:DialogInterface,i:Int){
                            di.dismiss()
                        }
                    })
                val dialog = builder.create()
                dialog.show()
            }
        }
    }

    private fun getSearchDetail(){
        val params = HashMap<String,String>()
        params["c"] = "ewangBk"
        params["a"] = "getSearchDetail"
        params["UserId"] = MyApplication.mUserId.toString()
        // c, a and UserId all go to MyComonFunction.getUrl to build the URL. The POST carries no
        // JSON body.
        val url = MyComonFunction.getUrl(params)
        Log.i("HJK-LOG", url)

        mLoadingRedDialog.show()
        val request = JsonObjectRequest(Request.Method.POST,url,null,
                Response.Listener<JSONObject> { response->
                    mLoadingRedDialog.dismiss()
                    isFirstLoad = false
                    try{
                    val error = response.getString("error").toInt()
                    val errorname = response.getString("errorname")
                    if(error != 0){
                        // Code and message are joined with no separator, so error 3 with errorname
                        // X shows as "3X". The rows and lists keep their previous content.
                        Toast.makeText(this,"$error$errorname",Toast.LENGTH_SHORT).show()
                        return@Listener
                    }

                    // Both rows are emptied before rebuilding, so reloads from onResume replace
                    // chips instead of appending duplicates.
                    vHotFlow.removeAllViews()
                    vHistFlow.removeAllViews()

                    //热搜列表
                    var result = response.getString("HotSearchList")
                    var jsonType = object: TypeToken<List<HotSearch>>(){}.type
                    val gsonList = GsonUtils.fromJson(result, jsonType) as List<HotSearch>

                    // Clear-then-addAll keeps the same list object, so the TextWatcher and
                    // search() see the new data.
                    mHotSearchList.clear()
                    mHotSearchList.addAll(gsonList)

                    for(n in 0 until mHotSearchList.size){
                        val textView = LayoutInflater.from(this)
                                .inflate(R.layout.item_ew_search, vHotFlow, false) as TextView
                        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                        // Margins are in pixels: 12 on the left and 10 below each chip.
                        layoutParams.setMargins(12,0,0,10)
                        textView.layoutParams = layoutParams
                        textView.text = mHotSearchList[n].Name
                        textView.setOnClickListener(object :View.OnClickListener {
                            override fun onClick(v:View) {
                                // The tap reads the list by index at click time. Writing the name
                                // into the edit box is what feeds it to search().
                                vSearchEdit.setText(mHotSearchList[n].Name)
                                search()
                            }
                        })

                        vHotFlow.addView(textView)
                    }

                    //历史搜索
                    result = response.getString("SearchHistList")
                    jsonType = object: TypeToken<List<SearchHist>>(){}.type
                    val histList = GsonUtils.fromJson(result, jsonType) as List<SearchHist>

                    mSearchHistList.clear()
                    mSearchHistList.addAll(histList)

                    for(n in 0 until mSearchHistList.size){
                        val textView = LayoutInflater.from(this)
                                .inflate(R.layout.item_ew_search, vHistFlow, false) as TextView
                        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                        layoutParams.setMargins(12,0,0,10)
                        textView.layoutParams = layoutParams
                        textView.text = mSearchHistList[n].Name
                        textView.setOnClickListener(object :View.OnClickListener {
                            override fun onClick(v:View) {
                                vSearchEdit.setText(mSearchHistList[n].Name)
                                search()
                            }
                        })

                        vHistFlow.addView(textView)
                    }
                    // This runs after the rows are built. With an empty hot list, the hint from
                    // the layout or from a previous load stays.
                    if(mHotSearchList.size>0){
                        vSearchEdit.setHint(mHotSearchList[0].Name)
                    }

                    }catch(e:JSONException){
                        // A missing key lands here. By then the rows may already be cleared and
                        // only partly rebuilt.
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { volleyError->
                    mLoadingRedDialog.dismiss()
                    isFirstLoad = false
                    Toast.makeText(this,"网络连接失败", Toast.LENGTH_SHORT).show()
                } )
        // The timeout is 20 s with one retry. Volley adds timeout times the 1.0 multiplier before
        // retrying, so the retry waits up to 40 s.
        request.retryPolicy = DefaultRetryPolicy(20000,1,1.0f)
        MyApplication.getHttpQueues().add(request)

    }

    private fun clearSearchHist(){
        val params = HashMap<String,String>()
        params["c"] = "ewangBk"
        params["a"] = "clearSearchHist"
        params["UserId"] = MyApplication.mUserId.toString()
        val url = MyComonFunction.getUrl(params)
        Log.i("HJK-LOG", url)

        mLoadingRedDialog.show()
        val request = JsonObjectRequest(Request.Method.POST,url,null,
                Response.Listener<JSONObject> { response->
                    mLoadingRedDialog.dismiss()
                    try{
                        val error = response.getString("error").toInt()
                        val errorname = response.getString("errorname")
                        if(error != 0){
                            Toast.makeText(this,"$error$errorname",Toast.LENGTH_SHORT).show()
                            return@Listener
                        }

                        // Only local history is cleared. The hot row and the hint stay, and no
                        // reload follows.
                        mSearchHistList.clear()
                        vHistFlow.removeAllViews()

                    }catch(e:JSONException){
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { volleyError->
                    mLoadingRedDialog.dismiss()
                    Toast.makeText(this,"网络连接失败", Toast.LENGTH_SHORT).show()
                } )
        request.retryPolicy = DefaultRetryPolicy(20000,1,1.0f)
        MyApplication.getHttpQueues().add(request)
    }

}
