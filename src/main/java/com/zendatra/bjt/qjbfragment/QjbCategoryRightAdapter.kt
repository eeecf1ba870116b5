/*
 * Renders a sectioned category list with two row kinds: title rows show a category name and a
 * "more" button, and content rows hold a three-column grid of child categories. Each HomeItem's
 * ItemData is cast according to the row's view type. Both the button and a grid tap open
 * QjbSearchResultActivity with the category's id and name and an empty Name extra. A flag set by
 * the caller can stop content grids from being built.
 */
package com.zendatra.bjt.qjbfragment

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.adapter.BaseRecyclerAdapter
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.QjbCategory
import com.zendatra.bjt.qjbactivity.QjbSearchResultActivity

class QjbCategoryRightAdapter(val context: Context, data: List<HomeItem>) : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {
    /**
     * When true, content rows are bound without creating a grid or adapter; it is set only through
     * setLoad.
     */
    private var isLoad = false

    init {
        addItemType(TYPE_TITLE, R.layout.item_category_title)
        addItemType(TYPE_CONTENT, R.layout.item_home_category)
    }

    fun setLoad(load: Boolean) {
        isLoad = load
    }

    override fun convert(helper: BaseViewHolder, item: HomeItem) {

        Log.i("HJK-LOG","进来了")

        // The view type registered in init decides which cast is applied to ItemData, and a
        // HomeItem whose data doesn't match its type throws ClassCastException here.
        val itemType = helper.itemViewType
        when(itemType){
            QjbCategoryRightAdapter.TYPE_TITLE ->{
                val iQjbCategoryObj = item.ItemData as QjbCategory

                val vCategoryNameText = helper.getView<TextView>(R.id.vCategoryNameText)
                vCategoryNameText.text=iQjbCategoryObj!!.CategoryName

                val vMoreBtn = helper.getView<TextView>(R.id.vMoreBtn)
                vMoreBtn!!.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        val intent = Intent(context, QjbSearchResultActivity::class.java)
                        intent.putExtra("CategoryId", iQjbCategoryObj!!.CategoryId)
                        intent.putExtra("TitleTip", iQjbCategoryObj!!.CategoryName)
                        intent.putExtra("Name", "")
                        context.startActivity(intent)
                    }
                })
            }
            QjbCategoryRightAdapter.TYPE_CONTENT ->{
                if(!isLoad) {
                    // This is an unchecked cast: element types aren't verified until an element is
                    // read by the grid or the click handler.
                    val iQjbCategoryList=item.ItemData as List<QjbCategory>

                    val vCategoryRv = helper.getView<RecyclerView>(R.id.vCategoryRv)
                    // A new layout manager and child adapter are created on every bind of a
                    // content row.
                    vCategoryRv!!.setLayoutManager(GridLayoutManager(context!!, 3))
                    val adapter = QjbCategoryChildAdapter(context, iQjbCategoryList)
                    vCategoryRv!!.setAdapter(adapter)

                    adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
                        override fun onItemClick(view: View?, position: Int) {
                            val intent = Intent(context, QjbSearchResultActivity::class.java)
                            intent.putExtra("CategoryId", iQjbCategoryList[position]!!.CategoryId)
                            intent.putExtra("TitleTip", iQjbCategoryList[position]!!.CategoryName)
                            intent.putExtra("Name", "")
                            context.startActivity(intent)
                        }
                    })
                }
            }
        }
    }

    companion object {

        // Counter handing out consecutive item view types
        private var TYPE_PRODUCER = 1
        /**
         * TYPE_PRODUCER starts at 1, so TYPE_TITLE is 1 and TYPE_CONTENT is 2. The declaration
         * order fixes these values.
         */
        val TYPE_TITLE = TYPE_PRODUCER++
        val TYPE_CONTENT = TYPE_PRODUCER++
    }
}
