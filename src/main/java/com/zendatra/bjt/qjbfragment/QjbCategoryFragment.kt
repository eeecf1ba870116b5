/*
 * Shows a two-pane category browser: a left list of top-level categories, and a right list where
 * each category appears as a pinned title row followed by a row of its child categories. One
 * network request fills both lists from the same parsed list, so left index i matches right
 * indices 2i and 2i+1. Tapping a left item scrolls the right list to the matching title, and
 * scrolling the right list moves the left selection. Both paths go through
 * setLeftSelectedPosition, which keeps mLeftSelectedPosition and the items' isSelected flags in
 * step.
 */
package com.zendatra.bjt.qjbfragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.QjbCategory
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.qjbactivity.QjbSearchActivity
import com.zendatra.bjt.qjbactivity.QjbSearchResultActivity
import com.zendatra.bjt.test.base.BaseMainFragment
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration
import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener
import org.json.JSONException

class QjbCategoryFragment :  BaseMainFragment(),View.OnClickListener{

    private lateinit var mLeftAdapter: QjbCategoryLeftAdapter
    private lateinit var mRightAdapter: QjbCategoryRightAdapter
    /**
     * Holds two entries per category, the title first and then the child list, so its size is
     * twice that of mLeftList.
     */
    private var mRightList = ArrayList<HomeItem>()
    /**
     * Filled in place once the request succeeds, and then the left adapter is notified.
     */
    private var mLeftList = ArrayList<QjbCategory>()

    /**
     * Index into mLeftList of the item currently marked selected; it starts at 0 before any data
     * arrives.
     */
    private var mLeftSelectedPosition: Int = 0    //左边列表选中项
    private lateinit var vBackBtn: ImageView
    private lateinit var mLeftRv: RecyclerView
    private lateinit var mRightRv: RecyclerView
    private lateinit var mLoadLayout: RelativeLayout
    private lateinit var mLoadImageView: ImageView
    private lateinit var vSearchLayout: RelativeLayout
    private  lateinit var mSearchBtn: TextView


    // 加载红色对话框
    private lateinit var mLoadingRedDialog: LoadingRedDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view= inflater.inflate(R.layout.fragment_qjb_category, container, false)
        initView(view)
        return view
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The loading dialog is created again here with the activity, and getCategoryList must
        // come after this because it shows that dialog.
        mLoadingRedDialog = LoadingRedDialog(activity)
        initData()
        // Relies on the adapters and views that initView assigned, since these lateinit fields
        // throw if read before they are set.
        initEvent()
        getCategoryList()
    }

    private fun initView(view:View) {

        mLoadingRedDialog = LoadingRedDialog(context)
        mSearchBtn = view.findViewById(R.id.vSearchBtn)
        mLoadLayout = view.findViewById(R.id.vLoadLayout)
        mLoadImageView = view.findViewById(R.id.vLoadImage)

        // gif图片加载
        val mUrl = "file:///android_asset/ic_loading.gif"
        // Plays the bundled loading GIF from the app's assets while the categories are fetched.
        Glide.with(activity!!).load(mUrl).into(mLoadImageView)

        // 左边列表
        mLeftRv = view.findViewById(R.id.vLeftRv)
        mLeftRv.layoutManager = LinearLayoutManager(context)
        mLeftAdapter = QjbCategoryLeftAdapter(context!!, mLeftList)
        mLeftRv.adapter = mLeftAdapter

        // 右边列表
        mRightRv = view.findViewById(R.id.vRightRv)


        // 返回按钮
        vBackBtn = view.findViewById(R.id.vBackBtn)

        //右边列表分类标题吸附效果  吸顶效果
        val mItemDecoration = PinnedHeaderItemDecoration.Builder(QjbCategoryRightAdapter.TYPE_TITLE)
                .disableHeaderClick(false)
                .setClickIds(R.id.vMoreBtn)
                .setHeaderClickListener(object : OnHeaderClickListener {
                    // The position is an index into mRightList, and only title rows are pinned, so
                    // its ItemData is a QjbCategory; the category's id and name go to the result
                    // screen with an empty Name.
                    override fun onHeaderClick(view: View?, id: Int, position: Int) {
                        //吸顶标题的监听
                        if (id == R.id.vMoreBtn) {
                            val mQjbCategory = mRightList[position].ItemData as QjbCategory
                            val mIntent = Intent(context, QjbSearchResultActivity::class.java)
                            mIntent.putExtra("CategoryId", mQjbCategory.CategoryId)
                            mIntent.putExtra("TitleTip", mQjbCategory.CategoryName)
                            mIntent.putExtra("Name", "")
                            context!!.startActivity(mIntent)
                        }
                    }

                    override fun onHeaderLongClick(view: View?, id: Int, position: Int) {}
                })
                .setDividerId(R.drawable.transparent)
                .create()
        // Pins rows of TYPE_TITLE to the top while scrolling, and forwards clicks on vMoreBtn
        // inside the pinned header to the listener above.
        mRightRv.addItemDecoration(mItemDecoration)
        mRightRv.layoutManager = LinearLayoutManager(context)
        mRightAdapter = QjbCategoryRightAdapter(context!!, mRightList)
        mRightRv.adapter = mRightAdapter

        vSearchLayout = view.findViewById(R.id.vSearchLayout)
        // Pushes the search bar down by the status bar height so it sits below the status bar.
        vSearchLayout.setPadding(0, SystemUtil.getStatusBarHeight(mContext), 0, 0)

    }

    private fun initEvent() {

        vBackBtn.setOnClickListener(this)
        mSearchBtn.setOnClickListener(this)

        //左边商品分类列表点击事件
        mLeftAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            // Example: tapping left item 3 marks it selected, centres it, and puts right row 6
            // (its title) at the very top.
            override fun onItemClick(view: View?, position: Int) {
                //设置左边列表选中项
                setLeftSelectedPosition(position)

                // 移动左边到中间
                MyFun.moveToMiddle(mLeftRv, position)

                //右边分类列表定位
                val mRightSubCategoryLayoutManager = mRightRv.layoutManager as LinearLayoutManager
                //右边Rv中每个分类占两项（分类标题和子分类列表），滚动到对应的分类标题项
                mRightSubCategoryLayoutManager.scrollToPositionWithOffset(position * 2, 0)
            }
        })

        //右边Rv滑动事件
        mRightRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Maps the first visible right row back to its category by halving. For example, row 7
            // (category 3's child list) gives 3. When nothing is visible, -1 / 2 truncates to 0.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //判断右边Rv滑动时左边Rv对应定位
                //获取右边Rv显示的第一项
                val position = (mRightRv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() / 2
                //如果右边Rv的第一项不等于左边Rv选中项
                if (mLeftSelectedPosition != position) {
                    //移动到对应中间
                    MyFun.moveToMiddle(mLeftRv, position)
                    // Only runs when the category changes, so small scrolls inside one category do
                    // not redo the highlight.
                    setLeftSelectedPosition(position)
                }
            }
        })
    }

    //设置左边列表选中项
    private fun setLeftSelectedPosition(pos: Int) {
        //将上个选中项取消选中
        mLeftList[mLeftSelectedPosition].isSelected = false
        // The old item is cleared before the new one is set, so when pos equals the current
        // selection the item ends up selected rather than cleared.
        mLeftAdapter.notifyItemChanged(mLeftSelectedPosition)

        //设置选中项
        mLeftList[pos].isSelected = true
        mLeftAdapter.notifyItemChanged(pos)
        // Stored last so the next call knows which item to clear.
        mLeftSelectedPosition = pos
    }


    // 获取分类列表
    private fun getCategoryList() {

        // 封装参数
        val params = HashMap<String, String>()
        // Controller, action and user id go into the query string, and the POST carries no body.
        // The request times out after 20 seconds with one retry, and both success and error
        // dismiss the loading dialog.
        params["c"] = "Category"
        params["a"] = "getCategoryList"
        params["UserId"] = MyApplication.mUserId.toString()

        // 获取url
        val mUrl = MyComonFunction.getUrl("https://app-server.example//qjb/index.php", params)
        Log.i("HJK-LOG", mUrl)

        // 显示加载红色对话框
        mLoadingRedDialog.show()

        // 新建一个请求
        val request = JsonObjectRequest(Request.Method.POST, mUrl, null,
                Response.Listener { jsonObjectReq ->
                    // 关闭加载红色对话框
                    mLoadingRedDialog.dismiss()
                    try {
                        // 获取返回结果以及错误信息与提示
                        val error_code = jsonObjectReq.getString("error").toInt()
                        val errorname = jsonObjectReq.getString("errorname")

                        if (error_code != 0) {
                            Toast.makeText(activity, error_code.toString() + errorname, Toast.LENGTH_SHORT).show()
                        } else {
                            // 返回结果为正确
                            // 处理数据
                            val mCategoryStr = jsonObjectReq.getString("List")
                            // The anonymous TypeToken keeps the generic List<QjbCategory> type, so
                            // Gson builds QjbCategory objects rather than plain maps.
                            val mList =  GsonUtils.fromJson<List<QjbCategory>>(mCategoryStr, object : TypeToken<List<QjbCategory>>() {

                            }.type)
                            // 左边分类列表
                            mLeftList.addAll(mList)
                            // The first category is only selected when something arrived, because
                            // setLeftSelectedPosition indexes into the list.
                            if (mLeftList.isNotEmpty()) {
                                setLeftSelectedPosition(0)
                            }

                            // Each category adds a title then its ChildList, at indices 2i and
                            // 2i+1. For example, three categories give six right rows, with
                            // category 2 at rows 4 and 5; the click and scroll handlers rely on
                            // this layout.
                            val mListSize = mList.size
                            // 右边分类列表
                            for (i in 0..(mListSize - 1)) {
                                // 添加分类
                                val mItem1 = HomeItem(mList[i], QjbCategoryRightAdapter.TYPE_TITLE)
                                mRightList.add(mItem1)
                                // 添加分类列表
                                val mItem2 = HomeItem(mList[i].ChildList, QjbCategoryRightAdapter.TYPE_CONTENT)
                                mRightList.add(mItem2)
                            }
                            // Both adapters are notified only after both lists are completely
                            // filled.
                            mLeftAdapter.notifyDataSetChanged()
                            mRightAdapter.notifyDataSetChanged()

                            // 已添加数据，隐藏加载布局
                            mLoadLayout.visibility = View.GONE
                        }

                    } catch (e: JSONException) {
                        // On a parse failure only a toast appears, and the loading layout stays
                        // visible.
                        e.printStackTrace()
                        Toast.makeText(activity, "数据解析失败", Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener {
                    //关闭红色对话框
                    mLoadingRedDialog.dismiss()
                    // 网络连接失败

                    Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()

                })


        //超时重连限制
        request.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
        //添加请求到全局请求队列
        MyApplication.getHttpQueues().add(request)

    }

    /**
     * Dispatches by view id, because the fragment is the shared click listener for the search and
     * back buttons.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.vSearchBtn -> {
                // 搜索
                startActivity(Intent(activity, QjbSearchActivity::class.java))
            }
            R.id.vBackBtn -> {
                // 返回
                activity!!.finish()
            }
        }
    }

    fun initData() {

    }

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle.
         */
        @JvmStatic
        fun newInstance(): QjbCategoryFragment {
            val args = Bundle()
            val fragment = QjbCategoryFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
