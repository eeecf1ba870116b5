/*
 * Renders a shop's detail section as a multi-type list with one registered type laid out by
 * item_shop_detail. Each bind pulls the Shop from ItemData, feeds its four photo URLs into a
 * nested ShopInfoImageAdapter, and fills address, notice, delivery mode and hours. It also wires
 * the address row to ShopMapActivity and the phone icon to a call, a number picker or a toast.
 * Every click handler captures the bound shop, so a recycled row gets fresh listeners on each
 * convert call.
 */
package com.zendatra.bjt.learn.business

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.activity.ImagesActivity
import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.tkactivity.ShopMapActivity
import com.zendatra.bjt.tkdialog.SelectPhoneDialog

class ShopInfoListAdapter(val context: Context, data: List<HomeItem>) :
    BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {

    /**
     * Only TYPE_CONTENT is registered with addItemType; items of any other type get no branch in
     * convert.
     */
    companion object {
        val TYPE_CONTENT = 1
        private var TYPE_PRODUCER = TYPE_CONTENT + 1
    }

    init {
        // Maps TYPE_CONTENT to item_shop_detail, so HomeItem entries must report TYPE_CONTENT as
        // their item type to use this layout.
        addItemType(TYPE_CONTENT, R.layout.item_shop_detail)
    }

    override fun convert(helper: BaseViewHolder, item: HomeItem) {


        when (helper.itemViewType) {
            TYPE_CONTENT -> {
                //当前数据项
                val shop = item.ItemData as Shop
                //图片
                val PhotoUrlList:List<String> = listOf<String>(
                    shop.ShopFacePhoto,
                    shop.ShopInPhoto,
                    shop.BusinessPhoto,
                    shop.PermitPhoto)

                // A new ShopInfoImageAdapter is built on every bind, so the nested list always
                // shows the current shop's photos in the fixed order listed above.
                helper.getView<RecyclerView>(R.id.vImageRv).apply {
                    val imageAdapter = ShopInfoImageAdapter(this@ShopInfoListAdapter.context, PhotoUrlList)
                    adapter = imageAdapter
                    imageAdapter.apply {
                        //这地方记得先写这个，不然会重复赋值
                        setOnItemClickListener(null);
                        setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
                            override fun onItemClick(view: View, position: Int) {
                                // Joins the four URLs with commas between them, so an empty URL
                                // still keeps its slot, e.g. a,,c,d.
                                var images1 = ""
                                for (n in PhotoUrlList.indices) {
                                    images1 += PhotoUrlList.get(n)
                                    if (n != PhotoUrlList.size - 1) {
                                        images1 += ","
                                    }
                                }

                                // position is the tapped photo's index in PhotoUrlList, passed as
                                // CurrentItem alongside the joined list.
                                val intent = Intent(this@ShopInfoListAdapter.context, ImagesActivity::class.java)
                                intent.putExtra("CurrentItem", position)
                                intent.putExtra("BigImages",images1)
                                this@ShopInfoListAdapter.context.startActivity(intent)
                            }

                        })
                    }
                }


                //地址
                val address = shop.AddressDetailStr
                //公告
                val announce = shop.Announce;
                //配送方式
                var DeliverMode = ""
                // PeiSongType 0 selects the platform-delivery text and 1 the merchant text; any
                // other value leaves DeliverMode empty, so the text view is cleared.
                when(shop.PeiSongType){
                    0->{
                        DeliverMode="配送服务：由吧唧兔提供配送服务"
                    }
                    1->{
                        DeliverMode="配送服务：由商家提供配送服务"
                    }
                }
                //配送时间
                val SellTime = "配送时间：" + shop.SellTimeStr

                helper.setText(R.id.vAddressText, address)
                    .setText(R.id.vAnnounceText, announce)
                    .setText(R.id.vPeiTimeServiceText, DeliverMode)
                    .setText(R.id.vPeiTimeText, SellTime)
                    .getView<LinearLayout>(R.id.vShopAddressBtn).let {
                        it.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // mContext is the base adapter's own context field, used here
                                // instead of the constructor context; ShopMapActivity receives
                                // only the ShopId.
                                val intent =
                                    Intent(mContext, ShopMapActivity::class.java);
                                intent.putExtra("ShopId", shop.ShopId);
                                mContext.startActivity(intent);
                            }
                        })
                    }

                helper.getView<ImageView>(R.id.vPhoneBtn).apply {
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            //向商家打电话
                            val phoneList =
                                shop.PhoneStr
                                    .split(",")
                                    .filter { it.isNotEmpty() }

                            // Splitting by comma and dropping empty parts means "123,,456," yields
                            // two numbers and an empty PhoneStr yields none, which picks the toast
                            // branch.
                            if (phoneList.size == 1) {
                                MyKtFun().phone(this@ShopInfoListAdapter.context, phoneList[0])
                            } else if (phoneList.size > 1) {
                                // Several numbers go to SelectPhoneDialog through its arguments
                                // Bundle under PhoneList; showing it needs context to be an
                                // AppCompatActivity or the cast throws.
                                val phoneDialog: SelectPhoneDialog = SelectPhoneDialog()
                                val args = Bundle()
                                args.putStringArrayList("PhoneList", phoneList as java.util.ArrayList<String>)
                                phoneDialog.setArguments(args);
                                phoneDialog.show((this@ShopInfoListAdapter.context as AppCompatActivity).supportFragmentManager, "SelectPhoneDialog")
                            } else {
                                Toast.makeText(
                                    this@ShopInfoListAdapter.context,
                                    "该商家没有留下电话",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                    })
                }


            }
        }
    }
}
