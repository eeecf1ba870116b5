/*
 * Renders the estate list rows. Each HomeItem's Type picks one of two registered layouts, and
 * convert fills it from ItemData, which must be a String for TYPE_TITLE and an Estate for
 * TYPE_ITEM. FullSpanUtil is called when the adapter attaches to the RecyclerView and again each
 * time a holder attaches, so title rows span the full width.
 */
package com.zendatra.bjt.wyactivity

import android.content.Context
import android.util.Log

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Estate
import com.zendatra.bjt.entity.HomeItem
import com.oushangfeng.pinnedsectionitemdecoration.utils.FullSpanUtil

class SelectEstateAdapter : BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder> {
    val context: Context

    constructor(context: Context,data: List<HomeItem>) : super(data) {
        this.context = context
        addItemType(TYPE_TITLE, R.layout.item_estate_title)
        addItemType(TYPE_ITEM, R.layout.item_estate)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        FullSpanUtil.onAttachedToRecyclerView(
            recyclerView,
            this,
            TYPE_TITLE
        )
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        FullSpanUtil.onViewAttachedToWindow(
            holder,
            this,
            TYPE_TITLE
        )
    }

    override fun convert(helper: BaseViewHolder, item: HomeItem) {
        when (helper.itemViewType) {
            TYPE_TITLE -> {
                // This cast throws if a title row carries anything other than a String.
                val  text = item.ItemData as String
                helper.setText(R.id.vAddressTitle ,text)
                Log.i("HJK-LOG",text)

            }
            TYPE_ITEM -> {
                val  estate = item.ItemData as Estate

                helper.setText(R.id.vAddressStr ,estate.Name)

                helper.setText(R.id.vAreaStr ,estate.Area)

            }
        }
    }

    companion object {
        /**
         * These values are the view types given to addItemType and to the pinned header decoration
         * in the activity, so TYPE_TITLE and TYPE_ITEM must stay distinct.
         */
        val TYPE_TITLE = 1
        private var TYPE_PRODUCER = 3
        val TYPE_ITEM = 2
    }


}
