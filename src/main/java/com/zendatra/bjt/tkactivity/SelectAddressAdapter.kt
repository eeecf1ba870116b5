/*
 * Binds a mixed HomeItem list by picking each row's layout from its Type through addItemType.
 * convert then reads ItemData according to that Type, so each item's Type and payload must agree,
 * because the casts are unchecked.
 */
package com.zendatra.bjt.tkactivity

import android.content.Context
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.HomeItem
import com.zendatra.bjt.entity.School

/**
 * Rows of SelectAddressActivity: a title row (ItemData is its text) and school rows (ItemData is a
 * School) showing the name and the distance.
 */
class SelectAddressAdapter(val context: Context, data: List<HomeItem>) :
    BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data) {

    companion object {
        val TYPE_TITLE: Int = 1
        val TYPE_SYS_ADDRESS: Int = 2
        val TYPE_USER_ADDRESS: Int = 3
    }

    /**
     * Types 2 and 3 share the school layout, so system and user address rows look the same and
     * differ only in the Type their data carries.
     */
    init {
        addItemType(TYPE_TITLE, R.layout.item_select_school_title)
        addItemType(TYPE_SYS_ADDRESS, R.layout.item_select_school)
        addItemType(TYPE_USER_ADDRESS, R.layout.item_select_school)
    }

    override fun convert(helper: BaseViewHolder, item: HomeItem) {
        if (item.Type == TYPE_TITLE) {
            helper.setText(R.id.vTitleText, item.ItemData as String)
        } else {
            // Every Type other than TYPE_TITLE lands here, so ItemData must be a School or the
            // cast throws; a Distance of 2.3 shows as 2.3km.
            val school = item.ItemData as School
            helper.setText(R.id.vSchoolNameText, school.Name)
                .setText(R.id.vSchoolDistanceText, "${school.Distance}km")
        }
    }
}
