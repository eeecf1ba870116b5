/*
 * Routes a click to an activity by the clicked view's id, started from the given context:
 * vCancelText opens SearchActivity, vLocation opens SelectAddressActivity and vGoodsCard opens
 * MerchantActivity. A null view or any other id does nothing.
 */
package com.zendatra.bjt.tkfragment

import android.content.Context
import android.content.Intent
import android.view.View

import com.zendatra.bjt.R
import com.zendatra.bjt.learn.business.MerchantActivity
import com.zendatra.bjt.tkactivity.SearchActivity
import com.zendatra.bjt.tkactivity.SelectAddressActivity

class OnItemClickListener(val context: Context,val obj : Any) : View.OnClickListener {

    override fun onClick(v: View?) {
        when(v?.id){
           R.id.vCancelText-> {
                var intent =Intent(context, SearchActivity::class.java)
                context.startActivity(intent)
            }
            R.id.vLocation ->{
                var intent =Intent(context, SelectAddressActivity::class.java)
                context.startActivity(intent)
            }
            R.id.vGoodsCard ->{
                var intent =Intent(context, MerchantActivity::class.java)
                // For vGoodsCard, obj must be the shop id as an Int, or this cast throws.
                intent.putExtra("ShopId",obj as Int)
                context.startActivity(intent)
            }
        }
    }


}
