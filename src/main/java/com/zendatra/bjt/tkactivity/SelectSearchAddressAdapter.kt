/*
 * Binds a flat list of School search results to a single row layout, filling the same name and
 * distance views as the school rows of SelectAddressAdapter.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.School

/**
 * Search results of SelectAddressActivity: one row per school, with its name and distance.
 */
class SelectSearchAddressAdapter(val context: Context, data: List<School>) :
    BaseQuickAdapter<School, BaseViewHolder>(data) {

    init {
        // Every row inflates item_select_school, whose view ids convert fills.
        mLayoutResId = R.layout.item_select_school
    }

    override fun convert(helper: BaseViewHolder, item: School) {
        helper.setText(R.id.vSchoolNameText, item.Name)
            .setText(R.id.vSchoolDistanceText, "${item.Distance}km")
    }
}
