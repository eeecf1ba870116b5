/*
 * Shows a cart list loaded from a server, with a browse mode and an edit mode. In browse mode each
 * row's check state and count are changed on the server. In edit mode rows are marked only on the
 * local objects, for a batch delete. Every server call follows the same Volley pattern: show the
 * loading dialog, put the parameters in a POST URL, check the "error" field, then either request
 * the whole list again or redraw straight from the returned payload through resetCartLayout.
 * resetCartLayout is the one place that rebuilds mList, the totals and the checkout button. The
 * adapter holds the same mList instance, so changing the list and calling notifyDataSetChanged
 * redraws it. initView must run before onLazyInitView, which registers with EventBus (undone in
 * onDestroy) and starts loading.
 */
package com.zendatra.bjt.qjbfragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.QjbGoodsCart
import com.zendatra.bjt.entity.User
import com.zendatra.bjt.learn.BusEvent
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.qjbactivity.QjbGoodsDetailActivity
import com.zendatra.bjt.qjbactivity.QjbOrderActivity
import com.zendatra.bjt.test.base.BaseMainFragment
import com.zendatra.bjt.tkactivity.LoginActivity
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

/**
 * Routes every clickable control through its own onClick, and gives the row adapter a reference
 * back to itself so rows can call the public server methods.
 */
class QjbCartFragment : BaseMainFragment(),View.OnClickListener {

    private lateinit var mLoadingRedDialog: LoadingRedDialog
    private lateinit var mCartRv:RecyclerView
    private lateinit var mAllPriceText:TextView
    private lateinit var mBuyCountAllText:TextView
    private lateinit var mSelectAllCheckBox: CheckBox
    private lateinit var mSelectAllBtn: LinearLayout
    private lateinit var mEditSelectAllLayout: RelativeLayout
    private lateinit var mEditSelectAllBtn: CheckBox
    private lateinit var mDelBtn: Button

    private lateinit var vNoLoginTipText:TextView
    private lateinit var vLoginBtn:TextView
    private lateinit var vNoDataText:TextView
    private lateinit var vNoDataBtn:LinearLayout
    private lateinit var vNoLoginLayout:RelativeLayout
    private lateinit var vEditCartBtn:TextView
    private lateinit var vBackBtn:ImageView
    private lateinit var mBuyLayout:RelativeLayout
    private lateinit var vNoDataLayout:RelativeLayout
    private lateinit var mEditLayout:RelativeLayout

    /**
     * True while the cart is in edit mode. It decides which item type resetCartLayout gives each
     * row and which bottom bar is shown.
     */
    private var mIsEdit = false


    private lateinit var mLoadLayout: RelativeLayout
    private lateinit var mLoadImageView: ImageView
    private lateinit var mBuyBtn:Button

    private lateinit var mCartAdapter: QjbGoodsCartAdapter
    private lateinit var mUserObj: User
    /**
     * Filled only from the last server response, where mPayPriceSum comes from PayPriceSum. Both
     * values drive the totals text and whether checkout is allowed.
     */
    private var mBuyCount = 0
    private var mPayPriceSum = 0.0
    private lateinit var mRefreshLayout:SmartRefreshLayout

    /**
     * Never reassigned, only cleared and refilled, because the adapter was built with this exact
     * list and would not see a new one.
     */
    private var mList:ArrayList<HomeItem> = ArrayList<HomeItem>()

    private lateinit var vToolbar: RelativeLayout


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Views are bound here at inflation so that onLazyInitView and the click handlers can rely
        // on every lateinit view being set.
        val view = inflater.inflate(R.layout.fragment_qjb_cart, container, false)
        initView(view)
        return view
    }

    /**
     * Replaces the dialog made in initView with one built from the activity, then shows it before
     * initData. A logged-out user sees it dismissed at once, while a logged-in one keeps it until
     * the list request answers.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        mLoadingRedDialog = LoadingRedDialog(activity)
        EventBus.getDefault().register(this)
        mLoadingRedDialog.show()
        initData()
        initEvent()
    }

    private fun initView(root: View) {

        mLoadingRedDialog = LoadingRedDialog(context)

        mLoadLayout=root.findViewById(R.id.vLoadLayout)
        mLoadImageView=root.findViewById(R.id.vLoadImage)
        // The animated loading image comes from the app assets through Glide; getQjbGoodsCartList
        // hides this layout after its first answer, success or failure.
        val imgGifUrl="file:///android_asset/ic_loading.gif"
        Glide.with(activity!!)
            .load(imgGifUrl)
            .into(mLoadImageView)

        mRefreshLayout=root.findViewById(R.id.refreshLayout)
        mCartRv = root.findViewById(R.id.vCartRv)
        // The adapter receives this fragment so its row buttons can call addQjbGoodsCartCount,
        // descQjbGoodsCartCount and UpdCartSelect.
        mCartAdapter = QjbGoodsCartAdapter(activity!!,mList,this)
        mCartRv.layoutManager = LinearLayoutManager(activity)
        mCartRv.adapter = mCartAdapter

        mBuyLayout = root.findViewById(R.id.vBuyLayout)
        mEditLayout = root.findViewById(R.id.vEditLayout)

        vBackBtn = root.findViewById(R.id.vBackBtn)

        mSelectAllBtn = root.findViewById(R.id.vSelectAllBtn)
        mSelectAllCheckBox = root.findViewById(R.id.vSelectAllCheckBox)

        mAllPriceText = root.findViewById(R.id.vAllPriceText)
        mBuyCountAllText = root.findViewById(R.id.vBuyCountAllText)

        mEditSelectAllLayout = root.findViewById(R.id.vEditSelectAllLayout)
        mEditSelectAllBtn = root.findViewById(R.id.vEditSelectAllBtn)
        mDelBtn= root.findViewById(R.id.vDelBtn)

        vNoLoginLayout = root.findViewById(R.id.vNoLoginLayout)
        vNoLoginTipText  = root.findViewById(R.id.vNoLoginTipText)
        vLoginBtn = root.findViewById(R.id.vLoginBtn)
        vNoLoginTipText.text = "您未登录，请登录后查看订单"


        mBuyBtn = root.findViewById(R.id.vBuyBtn)


        vNoDataLayout = root.findViewById(R.id.vNoDataLayout)
        vNoDataBtn= root.findViewById(R.id.vNoDataBtn)
        vNoDataText= root.findViewById(R.id.vNoDataText)

        vEditCartBtn= root.findViewById(R.id.vEditCartBtn)

        vToolbar = root.findViewById(R.id.vToolbar)
        // Pads the toolbar by the status bar height so its content sits below the system bar.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(mContext), 0, 0)

        vNoDataText.text= "购物车是空的"
    }

    private fun initData() {
        // A user id of 0 is treated as logged out: no request is made and the login prompt is
        // shown instead.
        if(MyApplication.mUserId==0){
            mLoadingRedDialog.dismiss()
            vNoLoginLayout.visibility= View.VISIBLE
        }else{
            vNoLoginLayout.visibility= View.GONE
            getQjbGoodsCartList()
        }
    }

    private fun initEvent() {
        mSelectAllBtn.setOnClickListener(this)
        vNoDataBtn.setOnClickListener(this)
        mDelBtn.setOnClickListener(this)
        mEditSelectAllLayout.setOnClickListener(this)
        mBuyBtn.setOnClickListener(this)
        vLoginBtn.setOnClickListener(this)
        vEditCartBtn.setOnClickListener(this)
        vBackBtn.setOnClickListener(this)
        // Pull-to-refresh fetches the list again, and both listeners in getQjbGoodsCartList call
        // finishRefresh to end the spinner.
        mRefreshLayout.setOnRefreshListener(object: OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                getQjbGoodsCartList()
            }

        })

        mCartAdapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                i: Int
            ) {
                // In edit mode a tap flips only the local delete mark, with no request, and
                // resetEditSelect keeps the edit select-all box in step. Otherwise the tap opens
                // the goods detail screen with GoodsId as an extra.
                if(mIsEdit){
                    var edit =  mList[i].ItemData as QjbGoodsCart
                    edit.isEditSelected = !edit.isEditSelected
                    resetEditSelect()
                    mCartAdapter.notifyDataSetChanged()
                }else{
                    val intent = Intent(activity, QjbGoodsDetailActivity::class.java)
                    val goods =  mList[i].ItemData as QjbGoodsCart
                    intent.putExtra("GoodsId",goods.GoodsId)
                    activity!!.startActivity(intent)
                }
            }
        })
    }


    /**
     * The two registered row types share one layout. The type changes only what the row's check
     * box means: a server-side selection or a local delete mark.
     */
    class QjbGoodsCartAdapter (val context:Context,data:List<HomeItem>,
                               val fragment:QjbCartFragment
    ) : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data){

        companion object{
            val TYPE_CART= 1
            private var TYPE_PRODUCER = 3
            val TYPE_EDIT_CART= 2
        }

        init {
            addItemType(TYPE_CART, R.layout.item_qjb_cart)
            addItemType(TYPE_EDIT_CART, R.layout.item_qjb_cart)
        }
        /**
         * Binds name, count, attribute and price, with the price given the points suffix. A
         * ShipPrice of exactly 0.0 shows the free-shipping text; any other value is prefixed with
         * the yuan sign. The image path is GoodsOrigImg appended to a fixed base address, with a
         * blank placeholder.
         */
        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            var  cart = item.ItemData as QjbGoodsCart
            helper.setText(R.id.vGoodsNameTextView,cart.GoodsName)
                .setText(R.id.vBuyCountText,cart.BuyCount.toString()+"")
                .setText(R.id.vGoodsPriceText,cart.PresentPrice.toString() + "积分")
                .setText(R.id.vAttrNameText, cart.AttrName)

            //运费
            val shipPriceText= helper.getView<TextView>(R.id.vShipPriceText)
            if(cart.ShipPrice==0.0)shipPriceText.text = "免运费"
            else shipPriceText.text = "￥"+cart.ShipPrice.toString()

            //图片
            val imageView= helper.getView<ImageView>(R.id.vImageView)
            Glide.with(context)
                .load("https://shop.example//qjb/"+cart.GoodsOrigImg)
                .apply(
                    RequestOptions().placeholder(R.mipmap.img_blank)
                )
                .into(imageView)

            // Neither count button changes the count locally. Each posts to the server, and the
            // row is redrawn from the cart payload returned in the response.
            val vCountDescBtn= helper.getView<ImageButton>(R.id.vCountDescBtn)
            vCountDescBtn.setOnClickListener{
                fragment.descQjbGoodsCartCount(cart.GoodsCartId)
            }

            val vCountAddBtn= helper.getView<ImageButton>(R.id.vCountAddBtn)
            vCountAddBtn.setOnClickListener {
                fragment.addQjbGoodsCartCount(cart.GoodsCartId)
            }

            val selectBtn = helper.getView<CheckBox>(R.id.vSelectBtn)
            val selectLayout = helper.getView<RelativeLayout>(R.id.vSelectLayout)
            // Holders are recycled, so the old listener is cleared before each branch sets the one
            // that matches the row's current type.
            selectLayout.setOnClickListener(null)

            // Browse rows show the server state (checked only when Pm_Select is 1), and a tap
            // sends UpdCartSelect, which reloads the whole list. Edit rows show isEditSelected,
            // and a tap flips it and updates the box directly without a full redraw.
            if(helper.itemViewType== TYPE_CART){
                var  cart = item.ItemData as QjbGoodsCart

                selectBtn.isChecked=false
                if(cart.Pm_Select==1)selectBtn.isChecked=true
                selectLayout.setOnClickListener(View.OnClickListener {
                    fragment.UpdCartSelect(cart.GoodsCartId)
                })

            }else if(helper.itemViewType== TYPE_EDIT_CART){
                var  cart = item.ItemData as QjbGoodsCart

                selectBtn.isChecked=cart.isEditSelected
                selectLayout.setOnClickListener(View.OnClickListener {
                    cart.isEditSelected = !cart.isEditSelected
                    selectBtn.isChecked=cart.isEditSelected
                    fragment.resetEditSelect()
                })
            }

        }
    }

    //重新绘制购物车布局
    private fun resetCartLayout(response: JSONObject){
        // Expects the keys UserObj (a JSON string), BuyCount, PayPriceSum and GoodsCartList. A
        // missing key throws JSONException, which the calling listener catches, so nothing below
        // is redrawn. The buy count is then posted on the bus with code 100045.
        mUserObj = GsonUtils.fromJson<User>(
            response.getString("UserObj"),
            User::class.java
        )
        mBuyCount = response.getInt("BuyCount")
        mPayPriceSum = response.getDouble("PayPriceSum")
        EventBus.getDefault().post(
            BusEvent(
                100045,
                mBuyCount
            )
        )
        // Delete marks live on the old objects, which the freshly parsed list replaces, so the
        // marked ids are saved before clearing and put back by id. Example: ids 5 and 9 were
        // marked and the reload returns 5 and 7, so only 5 stays marked.
        val editSelectedIds = mList.map { it.ItemData as QjbGoodsCart }.filter { it.isEditSelected }.map { it.GoodsCartId }
        mList.clear()
        var mQjbCartList = GsonUtils.fromJson<List<QjbGoodsCart>>(response.getString("GoodsCartList"),
            object : TypeToken<List<QjbGoodsCart?>?>() {}.type
        ) as List<QjbGoodsCart>

        // The empty-cart layout is hidden first and shown again only when the server list has no
        // rows.
        vNoDataLayout.visibility= View.GONE

        if(mQjbCartList.isEmpty()) {
            vNoDataLayout.visibility= View.VISIBLE
        }

        for (i in 0 until mQjbCartList.size){
            if(mIsEdit) mQjbCartList[i].isEditSelected = editSelectedIds.contains(mQjbCartList[i].GoodsCartId)
            mList.add(HomeItem(mQjbCartList[i],if(mIsEdit) QjbGoodsCartAdapter.TYPE_EDIT_CART else QjbGoodsCartAdapter.TYPE_CART))
        }
        // After refilling, the edit select-all box is recomputed from the carried-over marks. With
        // an empty list no row is unmarked, so it ends up checked.
        if(mIsEdit) resetEditSelect()
        mCartAdapter.notifyDataSetChanged()

        //全选
        var isAllSelect = true
        for (i in 0 until  mList.size){
            if(mIsEdit || mList[i].Type== QjbGoodsCartAdapter.TYPE_CART){
                var  cart = mList[i].ItemData as QjbGoodsCart
                if(cart.Pm_Select!=1) isAllSelect=false
            }
        }
        mSelectAllCheckBox.isChecked =false
        if(isAllSelect)mSelectAllCheckBox.isChecked=true

        //合计
        mBuyCountAllText.text = "商品总数："+mBuyCount+"件"
        mAllPriceText.text = mPayPriceSum.toString() +"积分"

        //结算
        if (context == null) return
        // The button is first reset to its enabled look and listener, then up to two checks can
        // disable it, and the later one sets the final label. Example: Integral 50 against
        // PayPriceSum 80 gives the not-enough-points label. BuyCount 0 with PayPriceSum 0.0 gives
        // the choose-goods label.
        mBuyBtn.text = "结算"
        mBuyBtn.setOnClickListener(this)
        mBuyBtn.setBackgroundColor(context!!.resources.getColor(R.color.colorPrimary))

        if(mUserObj.Integral<mPayPriceSum){
            mBuyBtn.setOnClickListener(null)
            mBuyBtn.setBackgroundColor(context!!.resources.getColor(R.color.colorTextLight))
            mBuyBtn.text="积分不足"
        }

        if(mBuyCount==0&&mPayPriceSum==0.0){
            mBuyBtn.setOnClickListener(null)
            mBuyBtn.setBackgroundColor(context!!.resources.getColor(R.color.colorTextLight))
            mBuyBtn.text="请选择商品"
        }

    }


    /**
     * Sends the user id and receives the full cart payload. On success it hides the dialog and the
     * load layout and stops the refresh before checking the error. A non-zero error shows the code
     * and name in a toast and leaves the current list untouched.
     */
    private fun getQjbGoodsCartList() {
        val params = HashMap<String, String>()
        params["c"] = "ewangBk"
        params["a"] = "getQjbGoodsCartList"
        params["UserId"] = MyApplication.mUserId.toString()
        val url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)

        Log.i("APP-LOG",url )
        val request = JsonObjectRequest(
            Request.Method.POST,
            url,
            null,
            Response.Listener { response ->
                try{

                    mLoadingRedDialog.dismiss()
                    mLoadLayout.visibility= View.GONE
                    mRefreshLayout.finishRefresh()
                    val error = Integer.parseInt(response.getString("error"))
                    val errorname = response.getString("errorname")
                    if(error!=0){
                        Toast.makeText(context, error.toString()+errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }

                    resetCartLayout(response)
                }catch (e: JSONException){
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                mLoadLayout.visibility= View.GONE
                mRefreshLayout.finishRefresh()
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        )
        // A 20-second timeout with Volley's default retry count and backoff, repeated the same way
        // in every request in this class.
        request.retryPolicy = DefaultRetryPolicy(
            20000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Sends the comma-joined ids of the marked edit rows, and on success reloads the whole list,
     * where resetCartLayout carries over any marks whose ids still exist.
     */
    private fun delSelcetCart() {
        val params = HashMap<String, String>()
        params["c"] = "Custom"
        params["a"] = "delSelcetCart"

        params["GoodsCartIds"] = getDelGoodsCartIds()
        val url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)

        Log.i("APP-LOG",url)

        mLoadingRedDialog.show()
        val request = JsonObjectRequest(
            Request.Method.POST,
            url,
            null,
            Response.Listener { response ->
                try{

                    mLoadingRedDialog.dismiss()

                    val error = Integer.parseInt(response.getString("error"))
                    val errorname = response.getString("errorname")
                    if(error!=0){
                        Toast.makeText(context, error.toString()+errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }
                    getQjbGoodsCartList()
                }catch (e: JSONException){
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        )
        request.retryPolicy = DefaultRetryPolicy(
            20000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        MyApplication.getHttpQueues().add(request)
    }



    /**
     * Sends only the cart id, without a user id. On success it requests the list again instead of
     * reading the response, so the check boxes and totals come from a fresh payload.
     */
    fun UpdCartSelect(goodsCartId: Int) {
        val params = HashMap<String, String>()
        params["c"] = "Custom"
        params["a"] = "UpdCartSelect"
        params["GoodsCartId"] = goodsCartId.toString()
        val url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)

        Log.i("APP-LOG",url )
        mLoadingRedDialog.show()
        val request = JsonObjectRequest(
            Request.Method.POST,
            url,
            null,
            Response.Listener { response ->
                try{

                    mLoadingRedDialog.dismiss()
                    val error = Integer.parseInt(response.getString("error"))
                    val errorname = response.getString("errorname")
                    if(error!=0){
                        Toast.makeText(context, error.toString()+errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }

                    getQjbGoodsCartList()

                }catch (e: JSONException){
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        )
        request.retryPolicy = DefaultRetryPolicy(
            20000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Unlike UpdCartSelect, the response here carries the full cart payload, so it goes straight
     * to resetCartLayout without a second request; descQjbGoodsCartCount works the same way.
     */
    fun addQjbGoodsCartCount(GoodsCartId:Int) {
        val params = HashMap<String, String>()
        params["c"] = "ewangBk"
        params["a"] = "addQjbGoodsCartCount"
        params["UserId"] = MyApplication.mUserId.toString()
        params["GoodsCartId"] = GoodsCartId.toString()
        val url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)

        Log.i("APP-LOG",url )
        mLoadingRedDialog.show()
        val request = JsonObjectRequest(
            Request.Method.POST,
            url,
            null,
            Response.Listener { response ->
                try{

                    mLoadingRedDialog.dismiss()
                    val error = Integer.parseInt(response.getString("error"))
                    val errorname = response.getString("errorname")
                    if(error!=0){
                        Toast.makeText(context, error.toString()+errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }


                    resetCartLayout(response)

                }catch (e: JSONException){
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        )
        request.retryPolicy = DefaultRetryPolicy(
            20000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Same flow as addQjbGoodsCartCount with the decrease action; any floor on the count is left
     * to the server.
     */
    fun descQjbGoodsCartCount(GoodsCartId:Int) {
        val params = HashMap<String, String>()
        params["c"] = "ewangBk"
        params["a"] = "descQjbGoodsCartCount"
        params["UserId"] = MyApplication.mUserId.toString()
        params["GoodsCartId"] = GoodsCartId.toString()
        val url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)

        Log.i("APP-LOG",url )
        mLoadingRedDialog.show()
        val request = JsonObjectRequest(
            Request.Method.POST,
            url,
            null,
            Response.Listener { response ->
                try{

                    mLoadingRedDialog.dismiss()
                    val error = Integer.parseInt(response.getString("error"))
                    val errorname = response.getString("errorname")
                    if(error!=0){
                        Toast.makeText(context, error.toString()+errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }


                    resetCartLayout(response)

                }catch (e: JSONException){
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        )
        request.retryPolicy = DefaultRetryPolicy(
            20000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        MyApplication.getHttpQueues().add(request)
    }

    /**
     * Sends the user id and a 1 or 0 chosen in onClick, then reloads the list so every row and the
     * select-all box reflect the server state.
     */
    private fun UpdAllSelect(select:Int) {
        val params = HashMap<String, String>()
        params["c"] = "Custom"
        params["a"] = "UpdAllSelect"
        params["UserId"] = MyApplication.mUserId.toString()
        params["Pm_AllSelect"] = select.toString()
        val url = MyComonFunction.getUrl("https://shop.example//take/index.php", params)

        Log.i("APP-LOG",url )
        mLoadingRedDialog.show()
        val request = JsonObjectRequest(
            Request.Method.POST,
            url,
            null,
            Response.Listener { response ->
                try{

                    mLoadingRedDialog.dismiss()
                    val error = Integer.parseInt(response.getString("error"))
                    val errorname = response.getString("errorname")
                    if(error!=0){
                        Toast.makeText(context, error.toString()+errorname, Toast.LENGTH_SHORT).show()
                        return@Listener
                    }


                    getQjbGoodsCartList()

                }catch (e: JSONException){
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                mLoadingRedDialog.dismiss()
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show()
            }
        )
        request.retryPolicy = DefaultRetryPolicy(
            20000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        MyApplication.getHttpQueues().add(request)
    }


    //获取删除的ID
    private fun getDelGoodsCartIds():String{
        var result=""
        for(i in 0 until mList.size){
            if(mList[i].Type== QjbGoodsCartAdapter.TYPE_EDIT_CART){
                var  cart = mList[i].ItemData as QjbGoodsCart
                if(cart.isEditSelected)result += cart.GoodsCartId.toString() + ","
            }
        }
        if(result.isEmpty()) return result
        return result.substring(0,result.length-1)

    }



    companion object {
        @JvmStatic
        fun newInstance() =
                QjbCartFragment().apply {
                    arguments = Bundle().apply {
                    }
                }
    }

    //刷新编辑点击效果
    fun resetEditSelect(){
        // The edit select-all box is checked only when no edit row is unmarked. With zero edit
        // rows, for example outside edit mode, it is checked.
        var isAll = true
        for(i in 0 until mList.size){
            if(mList[i].Type== QjbGoodsCartAdapter.TYPE_EDIT_CART){
                val cart = mList[i].ItemData as QjbGoodsCart
                if(!cart.isEditSelected)isAll = false
            }
        }
        mEditSelectAllBtn.isChecked = isAll

    }

    //eventbus事件处理
    @Subscribe
    fun onEventMainThread(event: BusEvent) {
        // Bus codes 7 and 28 rerun initData, which checks the login state again and reloads or
        // shows the login prompt.
        when (event.act) {
            7,
            28-> initData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.vSelectAllBtn -> {
                // The check box holds the state from the last redraw and is not toggled here. It
                // sends 1 while it shows checked and 0 otherwise, and the box changes only when
                // the reload redraws it.
                if (mSelectAllCheckBox!!.isChecked)UpdAllSelect(1)
                else UpdAllSelect(0)
            }
            R.id.vNoDataBtn -> {
                mLoadingRedDialog.show()
                getQjbGoodsCartList()
            }
            R.id.vEditSelectAllLayout -> {
                // Reads the current state of the edit select-all box and sets every edit row to
                // the opposite. resetEditSelect then sets the box to match, so one tap marks or
                // unmarks all rows.
                val isAll = requireView().findViewById<CheckBox>(R.id.vEditSelectAllBtn)
                if(isAll.isChecked){
                    for(i in 0 until mList.size){
                        if(mList[i].Type== QjbGoodsCartAdapter.TYPE_EDIT_CART){
                        var  cart = mList[i].ItemData as QjbGoodsCart
                        cart.isEditSelected = false
                    }}
                }else{
                    for(i in 0 until mList.size){
                        if(mList[i].Type== QjbGoodsCartAdapter.TYPE_EDIT_CART){
                        var  cart = mList[i].ItemData as QjbGoodsCart
                        cart.isEditSelected = true
                    }}
                }

                resetEditSelect()
                mCartAdapter.notifyDataSetChanged()
            }
            R.id.vBuyBtn -> {
                // Opens the order screen with no extras. When resetCartLayout disables checkout,
                // it removes this listener, so the branch is not reached then.
                val intent = Intent(activity, QjbOrderActivity::class.java)
                activity!!.startActivity(intent)
            }
            R.id.vEditCartBtn -> {
                //点击'编辑'按钮，切换为编辑状态
                if(!mIsEdit){
                    vEditCartBtn.text= "完成"
                    vEditCartBtn.setTextColor(activity!!.resources.getColor(R.color.colorPrimary))
                    mIsEdit = true
                    mBuyLayout.visibility= View.GONE
                    mEditLayout.visibility= View.VISIBLE

                    for(i in 0 until mList.size){
                        mList[i].Type= QjbGoodsCartAdapter.TYPE_EDIT_CART
                    }
                    mCartAdapter.notifyDataSetChanged()

                }else{
                    vEditCartBtn.text= "编辑"
                    vEditCartBtn.setTextColor(activity!!.resources.getColor(R.color.colorText))
                    mIsEdit = false
                    mBuyLayout.visibility= View.VISIBLE
                    mEditLayout.visibility= View.GONE

                    for(i in 0 until mList.size){
                        mList[i].Type= QjbGoodsCartAdapter.TYPE_CART
                    }

                    //刷新购物车选中状态
                    mCartAdapter.notifyDataSetChanged()
                }
            }
            R.id.vLoginBtn -> {
                // Opens the login screen with a bottom slide-in animation; after login, a bus
                // event can rerun initData.
                startActivity(Intent(activity, LoginActivity::class.java))
                activity!!.overridePendingTransition(R.anim.bottom_open, R.anim.bottom_silent)
            }
            R.id.vBackBtn -> {
                activity!!.finish()
            }
            // Deletion runs only after the confirm dialog's positive button. The negative button
            // just closes the dialog, leaving the marks in place.
            R.id.vDelBtn -> {
                AlertDialog.Builder(context!!).apply {
                    setTitle("提示")
                    setMessage("您确定删除选中商品?")
                    setPositiveButton("删除") { dialog, which ->
                        dialog.dismiss()
                        mLoadingRedDialog.show()
                        delSelcetCart()
                    }
                    setNegativeButton("取消"){ dialog, which ->
                        dialog.dismiss()
                    }
                }
                    .create()
                    .show()
            }
        }
    }
}
