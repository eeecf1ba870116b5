package com.zendatra.bjt.shop.ui.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendatra.bjt.learn.business.MerchantInfoLayout

/**
 * The shop page of the shop content: the merchant page's shop information (photos, address,
 * hours, services) for the shop that the page has loaded.
 */
class ShopFragment : Fragment(), ScrollableViewProvider {
    private var mInfoLayout: MerchantInfoLayout? = null

    companion object {
        fun getInstance(): ShopFragment {
            return ShopFragment().apply { arguments = Bundle() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = MerchantInfoLayout(inflater.context)
        val rv = layout.getScrollableView() as RecyclerView
        if (rv.layoutManager == null) rv.layoutManager = LinearLayoutManager(inflater.context)
        mInfoLayout = layout
        // Read the shop once the page is laid out, as EvaluateFragment does, and again on later frames
        // until it is delivered; the list waits out of the layout until then, as its placeholder row holds no shop.
        rv.visibility = View.GONE
        layout.post { ShopDiscountLayout.bindShop(this, layout) { layout.setData(it); rv.visibility = View.VISIBLE } }
        return layout
    }

    override fun getScrollableView(): View? {
        return mInfoLayout?.getScrollableView()
    }
}
