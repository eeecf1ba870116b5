package com.zendatra.bjt.shop.ui.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendatra.bjt.learn.business.MerchantCommentLayout

/**
 * The comment page of the shop content: the merchant page's comment list (title, filter, comments)
 * for the shop that the page has loaded.
 */
class EvaluateFragment : Fragment(), ScrollableViewProvider {
    private var mCommentLayout: MerchantCommentLayout? = null

    companion object {
        fun getInstance(): EvaluateFragment {
            return EvaluateFragment().apply { arguments = Bundle() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = MerchantCommentLayout(inflater.context)
        val rv = layout.getScrollableView() as RecyclerView
        if (rv.layoutManager == null) rv.layoutManager = LinearLayoutManager(inflater.context)
        mCommentLayout = layout
        // The pages are built from the same response as the discount strip, which gets the shop right
        // after them: read it once the page is laid out, and again on later frames until it is delivered.
        // Until then the list stays out of the layout, which would bind its title rows before they hold the shop.
        rv.visibility = View.GONE
        layout.post { ShopDiscountLayout.bindShop(this, layout) { layout.setData(it); rv.visibility = View.VISIBLE } }
        return layout
    }

    override fun getScrollableView(): View? {
        return mCommentLayout?.getScrollableView()
    }
}
