/*
 * Shows shop details in a list that starts with one TYPE_CONTENT item holding an empty Shop().
 * setData swaps the real shop into that item and refreshes the adapter. The adapter is created
 * during construction, so setData can rely on it existing.
 */
package com.zendatra.bjt.learn.business

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.Shop

class MerchantInfoLayout(context: Context) : FrameLayout(context), ScrollableViewProvider {
    /**
     * Assigned only in setData; reading it earlier throws.
     */
    private lateinit var mShopObj: Shop
    private var mShopInfoList: ArrayList<HomeItem> = ArrayList()
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_shop_detail, this)
        // Runs in init so the adapter exists before setData dereferences it with !!.
        initialData()
    }

    override fun getScrollableView(): View {
        return findViewById<RecyclerView>(R.id.vShopDetailRv)
    }
    fun setData(shopObj: Shop){
        mShopObj = shopObj
        updShopInfoList(mShopObj, ShopInfoListAdapter.TYPE_CONTENT)
        val rv = findViewById<RecyclerView>(R.id.vShopDetailRv)
        rv.adapter!!.notifyDataSetChanged()
    }
    /**
     * Replaces the data of the first item whose Type matches; without a match nothing changes.
     * Here the single TYPE_CONTENT item gets the real shop in place of the empty Shop().
     */
    private fun updShopInfoList(itemData: Any, type: Int) {
        val size = mShopInfoList.size
        for (index in 0 until size){
            if (mShopInfoList[index].Type == type) {
                mShopInfoList[index].ItemData = itemData
                break
            }
        }
    }
    private fun initialData(){
        mShopInfoList.add(HomeItem(Shop(), ShopInfoListAdapter.TYPE_CONTENT))
        // The hex literal exceeds Int range, so it is typed Long and needs toInt().
        findViewById<RecyclerView>(R.id.vShopDetailRv).setBackgroundColor(0xffefefef.toInt())
        val adapter = ShopInfoListAdapter(context, mShopInfoList)
        findViewById<RecyclerView>(R.id.vShopDetailRv).adapter = adapter
    }


}
