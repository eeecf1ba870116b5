/*
 * Its no-argument callback starts a location lookup that reloads the fragment through
 * LocationUpdateCallback; the other callback ignores its value.
 */
package com.zendatra.bjt.test.fragment

import com.zendatra.bjt.my.MyKtFun
import com.zendatra.bjt.my.MyLocation

internal class RefreshHomeMsgCallback(val fragment: ChildHomeFragment) : MyKtFun.OnCallback {

    override fun callback(`object`: Any) {}

    override fun callback() {
        MyLocation.getLonLat(fragment.activity, LocationUpdateCallback(this))
    }
}
