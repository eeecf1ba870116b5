/*
 * Fragment that inflates fragment_test and splits setup in two. View setup runs in onCreateView,
 * while data and event setup wait for the base fragment's onLazyInitView callback.
 */
package com.zendatra.bjt.test.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zendatra.bjt.R
import com.zendatra.bjt.test.base.BaseMainFragment

class TestFragment: BaseMainFragment(), View.OnClickListener {
    companion object {
        @JvmStatic
        fun newInstance(): TestFragment {
            // An empty argument bundle is attached so later code can add to or read arguments
            // without a null check.
            val fragment =TestFragment()
            val args = Bundle()
            fragment.arguments=args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager itself adds the returned view to the
        // container.
        val view = inflater.inflate(R.layout.fragment_test, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        initialView(view)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        // Super runs first, then data, then events, so listeners are attached after the data
        // setup.
        super.onLazyInitView(savedInstanceState)
        initData()
        initEvent()
    }

    private fun initEvent() {
    }

    private fun initialView(v: View) {
    }

    fun initData() {
    }

    override fun onClick(v: View?) {

    }

}
