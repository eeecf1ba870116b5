/*
 * Shows one shop's location on a map. The shop id arrives in the launching intent, a POST request
 * fetches the shop record, and the result fills the address text and a custom marker with the shop
 * photo. On Android 6.0 and later, the fetch starts only once the location and phone-state
 * permissions are all held, either already or after the permission dialog grants them. Each
 * lifecycle callback looks up the MapView by id and forwards the matching call to it. mShopObj is
 * set only inside the network response, so the marker code must run after that response.
 */
package com.zendatra.bjt.tkactivity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.amap.api.maps2d.MapView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.Shop
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.my.MyLocation
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.GsonUtils
import org.json.JSONException
import org.json.JSONObject

class ShopMapActivity : BaseActivity() ,View.OnClickListener {
    private lateinit var mLoadingRedDialog:LoadingRedDialog
    /**
     * Assigned only after a response whose error is 0; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mShopObj: Shop
    /**
     * Stays 0 when the intent has no "ShopId" extra, and that 0 is still sent in the request.
     */
    private var mShopId = 0
    /**
     * Request code that links the request in showContacts to the check in
     * onRequestPermissionsResult.
     */
    private val BAIDU_READ_PHONE_STATE = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_map)
        val mMapView = findViewById<MapView>(R.id.vMap)
        // Passes the saved state on to the map view before anything else uses it.
        mMapView.onCreate(savedInstanceState)
        initView()
        initEvent()
        // Below API 23, permissions are granted at install time, so the fetch starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showContacts()
        } else {
            initMap()
        }
    }

    private fun initView(){
        mLoadingRedDialog= LoadingRedDialog(this)
        mShopId = intent.getIntExtra("ShopId", 0)
    }


    private fun initEvent() {
        findViewById<View>(R.id.vBackBtn).setOnClickListener(this)
    }

    /**
     * 初始化地图
     */
    private fun initMap() {
        getShopAddress()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vBackBtn -> finish()
        }
    }

    private fun initMarker() {
        // Inflated with no parent, so it stays a standalone view that is handed to
        // MyLocation.setMarker instead of being attached to the layout.
        val markerView = LayoutInflater.from(this).inflate(R.layout.ui_shop_marker, null)
        // 添加图片
            val vImage = markerView.findViewById<ImageView>(R.id.vImage)
        val vStatusText = markerView.findViewById<TextView>(R.id.vStatusText)
        val vTimeText = markerView.findViewById<TextView>(R.id.vTimeText)
        // Filled in before the image load, so the marker shows name and address whichever Glide
        // callback runs.
        vStatusText.text = mShopObj.Name
        vTimeText.text = mShopObj.AddressDetailStr

        // The marker is added once the photo has loaded; if Glide cannot load it,
        // the marker is added without the photo.
        val target = object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, glideAnimation: Transition<in Drawable>?) {
                vImage.setImageDrawable(resource)

                val activity=activity(this@ShopMapActivity)
                val mMapView = findViewById<MapView>(R.id.vMap)
                MyLocation.setMarker(activity, mMapView.getMap(), markerView, mShopObj.Lat,mShopObj.Lng,true)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                val activity=activity(this@ShopMapActivity)
                val mMapView = findViewById<MapView>(R.id.vMap)
                MyLocation.setMarker(activity, mMapView.getMap(), markerView, mShopObj.Lat,mShopObj.Lng,true)
            }
        }

        // The photo loads asynchronously; the target above decides when the marker is placed.
        Glide.with(this).load(mShopObj.Photo).into(target)

    }

    //加载店铺地址
    private fun getShopAddress() {
        val map = HashMap<String, String>()
        // MyComonFunction.getUrl builds these pairs into the URL, so they travel in the URL even
        // though the method is POST and the body is null.
        map.put("c", "ewangBk")
        map.put("a", "getShopAddress")
        map.put("ShopId", mShopId.toString())
        val mRequestUrl = MyComonFunction.getUrl(map)
        Log.i("HJK-LOG", mRequestUrl)
        mLoadingRedDialog.show()
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, mRequestUrl, null,
                Response.Listener<JSONObject> { obj ->
                    mLoadingRedDialog.dismiss()
                    try {
                        val error = Integer.parseInt(obj.getString("error"))
                        val errorName = obj.getString("errorname")
                        // Any nonzero code shows the code and errorname joined with no separator,
                        // e.g. error 3 with errorname "x" shows "3x". Only 0 goes on to parse
                        // ShopObj.
                        if (error != 0) {
                            Toast.makeText(this@ShopMapActivity, error.toString() + errorName, Toast.LENGTH_SHORT).show()
                        } else {
                            mShopObj = GsonUtils.fromJson(obj.getString("ShopObj"), Shop::class.java)
                            val vAddressText=findViewById<TextView> (R.id.vShopAddressText)
                            vAddressText.text=mShopObj.AddressDetailStr
                            // Called only after mShopObj is set, because initMarker reads its
                            // fields.
                            initMarker()

                        }
                    } catch (e: JSONException) {

                        // A missing key ends here: no marker is added and mShopObj stays unset.
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {
                    // Reached on a failed connection or after the retries time out.
                    mLoadingRedDialog.dismiss()
                    Toast.makeText(this@ShopMapActivity, "网络连接失败", Toast.LENGTH_SHORT).show()
                })
        // Allows 20000 ms per attempt, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        MyApplication.getHttpQueues().add(jsonObjectRequest)


    }

    private fun showContacts() {
        // If any one of the three permissions is missing, all three are requested together.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(applicationContext, "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show()

            // The answer arrives in onRequestPermissionsResult with this same request code.
            ActivityCompat.requestPermissions(this, arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE), BAIDU_READ_PHONE_STATE)
        } else {
            initMap()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The fetch starts only when every requested permission is granted. An empty result from a
        // cancelled dialog, or any denial, leaves the map with no shop loaded.
        if (requestCode == BAIDU_READ_PHONE_STATE && grantResults.isNotEmpty()
                && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            initMap()
        }
    }

    /**
     * 方法必须重写
     */
    override fun onResume() {
        super.onResume()
        val mMapView = findViewById<MapView>(R.id.vMap)
        // The map view is looked up again in each callback rather than kept in a field.
        mMapView.onResume()
    }

    /**
     * 方法必须重写
     */
    override fun onPause() {
        super.onPause()
        val mMapView = findViewById<MapView>(R.id.vMap)
        // Pauses the map view along with the activity.
        mMapView.onPause()
    }

    /**
     * 方法必须重写
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val mMapView = findViewById<MapView>(R.id.vMap)
        // Stores the map state in the bundle that onCreate later passes to mMapView.onCreate.
        mMapView.onSaveInstanceState(outState)
    }

    /**
     * 方法必须重写
     */
    override fun onDestroy() {
        super.onDestroy()
        val mMapView = findViewById<MapView>(R.id.vMap)
        // Lets the map view release its resources when the activity is destroyed.
        mMapView.onDestroy()
    }
}
