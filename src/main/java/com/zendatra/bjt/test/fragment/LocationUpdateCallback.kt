/*
 * Receives a location result, casts it to AMapLocation, stores its latitude and longitude in
 * MyApplication, logs the latitude, then reloads the home screen through the owning fragment's
 * updStorehouse.
 */
package com.zendatra.bjt.test.fragment

import android.util.Log

import com.amap.api.location.AMapLocation
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyLocation

internal class LocationUpdateCallback(private val outer: RefreshHomeMsgCallback) : MyLocation.OnLocationCallback {

    override fun callback(`object`: Any?) {
        val amapLocation: AMapLocation = `object` as AMapLocation

        MyApplication.mLat = amapLocation.latitude
        MyApplication.mLng = amapLocation.longitude
        Log.i("yl-edu", MyApplication.mLat.toString())
        outer.fragment.updStorehouse()
    }
}
