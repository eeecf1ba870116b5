/*
 * Binds each GoodsCategory's Name into an item_category row and colours the row at
 * mCurrentPosition with colorPrimary text on white, every other row with colorText on
 * colorBackground. A tap never changes the highlight here: the row's position goes to the
 * Callback, and the caller stores the new position with setCurrentPosition and then has the rows
 * rebound.
 */
package com.zendatra.bjt.shop.ui.shop.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.GoodsCategory

/**
 * The category column of the shop menu. The item at the current position is highlighted; a tap is
 * handed to the callback, which decides whether the position changes.
 */
class MenuLeftAdapter(private val data: MutableList<GoodsCategory>) : RecyclerView.Adapter<MenuLeftAdapter.ViewHolder>() {

    interface Callback {
        fun onClickItem(position: Int)
    }

    private var mCallback: Callback? = null
    /**
     * Starts at 0, so the first category is highlighted; a value outside 0 until data.size
     * highlights no row.
     */
    private var mCurrentPosition = 0

    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    /**
     * Only stores the value; the colours change when the old and new rows are bound again, for
     * example after notifyItemChanged on both positions.
     */
    fun setCurrentPosition(position: Int) {
        mCurrentPosition = position
    }

    fun getCurrentPosition(): Int {
        return mCurrentPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        val vSortText = holder.itemView.findViewById<TextView>(R.id.cartegory_sort_text)
        vSortText.text = data[position].Name
        if (position == mCurrentPosition) {
            vSortText.setTextColor(context.resources.getColor(R.color.colorPrimary))
            vSortText.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
        } else {
            vSortText.setTextColor(context.resources.getColor(R.color.colorText))
            vSortText.setBackgroundColor(context.resources.getColor(R.color.colorBackground))
        }
        // adapterPosition is read at tap time, so the callback gets the row's current position,
        // which is RecyclerView.NO_POSITION (-1) while the holder is being removed.
        holder.itemView.setOnClickListener { mCallback?.onClickItem(holder.adapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
