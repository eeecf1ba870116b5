/*
 * Displays the details of one order whose id arrives in the "OrderId" intent extra. onCreate
 * builds an empty goods list and its adapter, shows a loading layout and queues a Volley request.
 * A successful JSON reply is parsed with Gson into mQjbOrderObj, and resetData copies it into the
 * status, delivery, receiver, goods, price and time views. The activity and the adapter share one
 * goods list, which is refilled in place. Clicks open the goods detail screen or the tracking
 * screen, or copy the order number to the clipboard, which only works once the order has loaded.
 */
package com.zendatra.bjt.qjbactivity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.QjbOrder
import com.zendatra.bjt.entity.QjbOrderGoods
import com.zendatra.bjt.holder.RecyclerViewHolder
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.util.GsonUtils
import com.zendatra.bjt.util.SystemUtil

import kotlinx.android.synthetic.main.activity_qjb_order_detail.*

import org.json.JSONException
import org.json.JSONObject

class QjbOrderDetailActivity : BaseActivity(), View.OnClickListener {

    //订单
    private lateinit var mQjbOrderObj: QjbOrder
    //商品列表
    private lateinit var mGoodsList: ArrayList<QjbOrderGoods>
    /**
     * The adapter keeps the same list object as mGoodsList, so the list must be changed in place
     * and never reassigned, or the adapter would keep showing the old list.
     */
    private lateinit var mGoodsAdapter: QjbOrderGoodsAdapter

    /**
     * This stays 0 when the extra is missing, and it is then sent as-is both to the server and to
     * the tracking screen.
     */
    private var mOrderId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qjb_order_detail)
        SystemUtil.setStatusBarTransparent(this)
        // Order matters: initData must create mGoodsList before initView hands it to the adapter,
        // and initView must set the lateinit mGoodsAdapter before initEvent uses it, or Kotlin
        // throws UninitializedPropertyAccessException.
        initData()
        initView()
        initEvent()
        MyFun.showLoadLayout(vLoadLayout)
        // The loading layout stays up until onResponse or onErrorResponse hides it. The order fields are filled only
        // after a successful reply.
        getOrderDetailPay()
    }

    private fun initData(){
        mGoodsList = ArrayList()
        mOrderId = intent.getIntExtra("OrderId",0)
    }

    private fun initView(){
        vToolbar.setPadding(0,SystemUtil.getStatusBarHeight(this),0,0)
        mGoodsAdapter = QjbOrderGoodsAdapter(this,mGoodsList)
        vGoodsRv.layoutManager = LinearLayoutManager(this)
        vGoodsRv.adapter = mGoodsAdapter
    }

    private fun initEvent(){
        vBackBtn.setOnClickListener(this)
        vTrackBtn.setOnClickListener(this)
        vCopeBtn.setOnClickListener(this)

        mGoodsAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
            override fun onItemClick(v: View, position: Int) {
                val intent = Intent(this@QjbOrderDetailActivity, QjbGoodsDetailActivity::class.java)
                // The position indexes mGoodsList, the same list the adapter is drawing, so row
                // and goods id always match.
                intent.putExtra("GoodsId",mGoodsList[position].GoodsId)
                startActivity(intent)
            }

        })
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.vBackBtn -> {
                finish()
            }
            R.id.vTrackBtn -> {
                val intent = Intent(this, QjbOrderTrackActivity::class.java)
                intent.putExtra("OrderId",mOrderId)
                startActivity(intent)
            }
            R.id.vCopeBtn -> {
                // Until a successful reply assigns mQjbOrderObj, reading it would throw, so the
                // button does nothing before then.
                if (!::mQjbOrderObj.isInitialized) return
                val clip  = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText("text", mQjbOrderObj.OrderNo)
                clip.setPrimaryClip(clipData)
                Toast.makeText(this,"复制单号成功",Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun resetData(){
        vStatusText.text = mQjbOrderObj.StatusTxt
        vSmallStatusText.text = mQjbOrderObj.SmallStatusTxt

        // The button is made visible first so that only status 1 hides it, even if this method
        // runs again.
        vTrackBtn.visibility = View.VISIBLE
        // Status 1 hides both the track button and the bottom layout, 2 hides only the bottom
        // layout, and 3 and 4 show it. Any other value leaves the bottom layout as it was. When
        // DeliveryMsg is null, only the station text is set and the time text keeps its old
        // content.
        when(mQjbOrderObj.Pm_Status){
            1 -> {
                vTrackBtn.visibility = View.GONE
                vBottomLayout.visibility = View.GONE
            }
            2 -> {
                vBottomLayout.visibility = View.GONE
                if (mQjbOrderObj.DeliveryMsg != null){
                    vAcceptStationText.text = mQjbOrderObj.DeliveryMsg.AcceptStation
                    vAcceptTimeText.text = mQjbOrderObj.DeliveryMsg.AcceptTime
                }else{
                    vAcceptStationText.text = "正在配送中"
                }
            }
            3 -> {
                vBottomLayout.visibility = View.VISIBLE
                if (mQjbOrderObj.DeliveryMsg != null){
                    vAcceptStationText.text = mQjbOrderObj.DeliveryMsg.AcceptStation
                    vAcceptTimeText.text = mQjbOrderObj.DeliveryMsg.AcceptTime
                }else{
                    vAcceptStationText.text = "正在配送中"
                }
            }
            4 -> {
                vBottomLayout.visibility = View.VISIBLE
                if (mQjbOrderObj.DeliveryMsg != null){
                    vAcceptStationText.text = mQjbOrderObj.DeliveryMsg.AcceptStation
                    vAcceptTimeText.text = mQjbOrderObj.DeliveryMsg.AcceptTime
                }else{
                    vAcceptStationText.text = "正在配送中"
                }
            }
        }

        vUserNameText.text = mQjbOrderObj.Receiver
        vPhoneText.text = mQjbOrderObj.Phone
        vAddressDetailText.text = mQjbOrderObj.DetailAddr


        // Clearing and refilling the shared instance, then calling notifyDataSetChanged, redraws
        // every row from the new goods.
        mGoodsList.clear()
        mGoodsList.addAll(mQjbOrderObj.GoodsList)
        mGoodsAdapter.notifyDataSetChanged()

        // For example, a PaySum of 120 shows as "实付款：120积分". The shipping price is appended after
        // a yuan sign, not in points.
        vPaySumText.text = "实付款：" + mQjbOrderObj.PaySum.toString() + "积分"
        vPaySumTipText.text = mQjbOrderObj.GoodsPaySum.toString() + "积分"
        vShipPriceTipText.text = "运费：￥" + mQjbOrderObj.ShipPrice.toString()

        vOrderNoText.text = mQjbOrderObj.OrderNo
        vOrderTimeText.text = mQjbOrderObj.OrderTime
        vPayTimeText.text = mQjbOrderObj.PayTime
    }

    /**
     * The query parameters c, a, UserId and OrderId are handed to MyComonFunction.getUrl to build
     * the address, and the POST carries no JSON body.
     */
    private fun getOrderDetailPay(){
        //拼接url参数
        var params = HashMap<String, String>()
        params["c"] = "Custom"
        params["a"] = "getOrderDetailPay"
        params["UserId"] = MyApplication.mUserId.toString()
        params["OrderId"] = mOrderId.toString()
        val url = MyComonFunction.getUrl("https://server.example//take/index.php",params)
        Log.i("HJK-LOG",url)
        //创建请求
        val volleyRequest = JsonObjectRequest(Request.Method.POST,url,null,object :
            Response.Listener<JSONObject>{
            override fun onResponse(response: JSONObject) {
                MyFun.hideLoadLayout(vLoadLayout)
                try {
                    // An error code of 0 means success. For any other code, the toast shows the
                    // code followed by errorname. A missing key throws JSONException, which is
                    // only printed, so the order stays unset.
                    val error = response.getString("error").toInt()
                    val errorname = response.getString("errorname")
                    if (error != 0){
                        Toast.makeText(this@QjbOrderDetailActivity,error.toString() + errorname,Toast.LENGTH_SHORT).show()
                    }else{
                        // OrderObj is read as a string and parsed separately. It must be assigned
                        // before resetData, which reads every field from it.
                        mQjbOrderObj = GsonUtils.fromJson<QjbOrder>(response.getString("OrderObj"),QjbOrder::class.java)
                        resetData()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        },object : Response.ErrorListener{
            override fun onErrorResponse(error: VolleyError) {
                MyFun.hideLoadLayout(vLoadLayout)
                Toast.makeText(this@QjbOrderDetailActivity,"网络连接失败",Toast.LENGTH_SHORT).show()
            }
        })
        //超时20秒，最多重试一次
        volleyRequest.retryPolicy = DefaultRetryPolicy(20000,1,1f)
        //把请求加入请求队列
        MyApplication.getHttpQueues()!!.add(volleyRequest)
    }

    /**
     * Binds each QjbOrderGoods from the shared list to one row built from item_qjb_order_goods.
     */
    class QjbOrderGoodsAdapter(val context: Context, val data: List<QjbOrderGoods>) :
        BaseRecyclerAdapter<QjbOrderGoods>(context, data) {
        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_qjb_order_goods
        }
        override fun bindData(
            holder: RecyclerViewHolder,
            position: Int,
            item: QjbOrderGoods
        ) {
            // The image address is a fixed prefix with GoodsOrigImg appended directly. The count
            // row shows, for example, "x2", and the price row shows the price followed by the
            // points suffix.
            Glide.with(context).load("https://server.example//qjb/" + item.GoodsOrigImg).into(holder.getView(R.id.vGoodsImage) as ImageView)
            holder.setText(R.id.vGoodsNameText,item.GoodsName)
                .setText(R.id.vBuyCountText,"x"+ item.BuyCount)
                .setText(R.id.vPresentPriceText,item.PresentPrice.toString() + "积分")
            (holder.getView(R.id.vFormatText) as TextView)
        }
    }
}
