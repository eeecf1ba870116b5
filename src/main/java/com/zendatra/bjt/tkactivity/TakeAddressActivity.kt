/*
 * Lets the user pick an address around a map point and returns it to the caller. The caller passes
 * a SystemAddress under "SystemAddressObj"; its city labels the city button and its coordinates
 * centre the map. A nearby-address list is paged from MyLocation.getNearAddressList and reloaded
 * from page 0 each time the map stops moving. Focusing the search field switches to a second,
 * separately paged list fed by MyLocation.doSearchQuery. Tapping a row in either list returns that
 * SystemAddress with result code 101 and finishes; onCreate runs initView before initEvent because
 * the listeners and the first load use the adapters and address set up there.
 */
package com.zendatra.bjt.tkactivity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.services.core.LatLonPoint
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zendatra.bjt.R
import com.zendatra.bjt.entity.SystemAddress
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.learn.activity
import com.zendatra.bjt.my.AnimUtil
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyLocation
import com.zendatra.bjt.plugin.LoadingRedDialog
import com.zendatra.bjt.util.SystemUtil
import kotlinx.android.synthetic.main.activity_take_address.*

class TakeAddressActivity : BaseActivity(), View.OnClickListener {
    // True while the search layout is shown; both back paths close the search first instead of
    // finishing.
    private var isShowSearchLayout = false
    private lateinit var mAnimationMarker: Animation
    lateinit var mLoadingRedDialog: LoadingRedDialog
    lateinit var mSystemAddress: SystemAddress
    lateinit var mTakeAddressAdapter: TakeAddressAdapter
    lateinit var mTakeSearchAddressAdapter: TakeSearchAddressAdapter

    // Zero-based page index for the nearby list; the first load and every map move use page 0, and
    // each load-more adds one.
    private var mPageNo = 0
    // Page size for the nearby list. A page shorter than this tells the adapter there are no more
    // pages, e.g. 12 results < 20 ends loading.
    private var mPageCount = 20

    // Rows for mTakeAddressAdapter; it is changed in place and the adapter notified, and item
    // clicks read it by position.
    private var mSystemAddressList = arrayListOf<SystemAddress>()
    // Stays true until the first nearby-list result arrives, so camera-finish events before then
    // neither reload the list nor move the stored coordinates.
    private var isFirstLoad = true

    // Search paging starts at 1, unlike the nearby list, and resets to 1 on each Enter.
    private var mSearchPageNo = 1
    private var mSearchPageCount = 20
    private var mSearchSystemAddressList = arrayListOf<SystemAddress>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_take_address)
        initView(savedInstanceState)
        initEvent()
        initData()
    }

    private fun initData() {

    }

    private fun initView(savedInstanceState: Bundle?) {
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)

        mLoadingRedDialog = LoadingRedDialog(this)

        // The extra is required: a missing or differently typed value makes this cast throw. This
        // same object later receives the map centre coordinates.
        mSystemAddress = intent.getSerializableExtra("SystemAddressObj") as SystemAddress
        vCityBtn.text = mSystemAddress.City

        // The MapView needs the saved state here and the lifecycle calls forwarded at the end of
        // the class.
        vMap.onCreate(savedInstanceState)

        // From Android 6 on, the map is set up only once showContacts finds the location and phone
        // permissions granted; older versions set it up directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showContacts()
        } else {
            initMap()
        }

        //加载一个动画
        mAnimationMarker = AnimationUtils.loadAnimation(this, R.anim.bounce)

        mTakeAddressAdapter = TakeAddressAdapter(this, mSystemAddressList)
        mTakeAddressAdapter.setEnableLoadMore(true)
        vAddressRv.adapter = mTakeAddressAdapter

        mTakeSearchAddressAdapter = TakeSearchAddressAdapter(this, mSearchSystemAddressList)
        mTakeSearchAddressAdapter.setEnableLoadMore(true)
        vSearchAddressRv.adapter = mTakeSearchAddressAdapter
    }


    // Centres the map on the passed address, then reloads the nearby list whenever the camera
    // stops moving.
    private fun initMap() {
        MyLocation.moveToMapCenter(this, vMap.map, mSystemAddress.Lat, mSystemAddress.Lng)

        //地图移动结束后回调
        vMap.map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition) {

            }

            override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                AnimUtil.bounceAnimator(activity(this@TakeAddressActivity), vLocationImage)
                //第一次加载无用
                if (isFirstLoad)
                    return

                // A new centre means a fresh list: paging restarts at 0 and the stored coordinates
                // follow the map, so later load-more pages come from the same point.
                mPageNo = 0
                mSystemAddress.Lat = cameraPosition.target.latitude
                mSystemAddress.Lng = cameraPosition.target.longitude

                mLoadingRedDialog.show()
                MyLocation.getNearAddressList(
                    activity(this@TakeAddressActivity),
                    "",
                    mSystemAddress.Lat,
                    mSystemAddress.Lng,
                    mPageNo,
                    mPageCount,
                    object : MyLocation.OnLocationCallback {
                        override fun callback(obj: Any?) {
                            mLoadingRedDialog.dismiss()

                            // Cleared in the callback rather than before the request, so the old
                            // rows stay visible until the replacement arrives.
                            mSystemAddressList.clear()
                            // The callback result must be a list of SystemAddress; anything else
                            // makes the cast throw.
                            val addressList = obj as List<SystemAddress>
                            mTakeAddressAdapter.loadMoreComplete()
                            // A short first page, fewer than 20 rows, closes load-more straight
                            // away.
                            if (addressList.size < mPageCount) {
                                mTakeAddressAdapter.loadMoreEnd()
                            }
                            if (addressList.size != 0) {
                                mSystemAddressList.addAll(addressList)
                            }
                            mTakeAddressAdapter.notifyDataSetChanged()
                        }
                    })
            }
        })
    }

    private fun initEvent() {
        vCityBtn.setOnClickListener(this)
        vCancelBtn.setOnClickListener(this)
        vBackBtn.setOnClickListener(this)
        vSearchEdit.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                showSearchLayout(hasFocus)
            }
        }

        //选择地址列表
        mTakeAddressAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Incremented before the request, so the first load-more after page 0 asks for
                // page 1.
                mPageNo++
                MyLocation.getNearAddressList(
                    activity(this@TakeAddressActivity),
                    vCityBtn.text.toString(),
                    mSystemAddress.Lat,
                    mSystemAddress.Lng,
                    mPageNo,
                    mPageCount,
                    object : MyLocation.OnLocationCallback {
                        override fun callback(obj: Any?) {
                            val addressList = obj as List<SystemAddress>
                            mTakeAddressAdapter.loadMoreComplete()
                            if (addressList.size < mPageCount) {
                                mTakeAddressAdapter.loadMoreEnd()
                            }
                            if (addressList.size != 0) {
                                mSystemAddressList.addAll(addressList)
                                mTakeAddressAdapter.notifyDataSetChanged()
                            }
                        }
                    })
            }
        }, vAddressRv)
        mTakeAddressAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent()
                // position indexes mSystemAddressList directly, so the list and the adapter rows
                // have to stay in step.
                intent.putExtra("SystemAddressObj", mSystemAddressList[position])
                // Result code 101 with the same key as the incoming extra lets the caller read the
                // chosen address the way it passed one in.
                setResult(101, intent)
                finish()
            }
        })
        // Initial nearby load using the city shown on the button; its callback clears isFirstLoad,
        // which turns on camera-driven reloads.
        MyLocation.getNearAddressList(
            activity(this),
            vCityBtn.text.toString(),
            mSystemAddress.Lat,
            mSystemAddress.Lng,
            mPageNo,
            mPageCount,
            object : MyLocation.OnLocationCallback {
                override fun callback(obj: Any?) {
                    val addressList = obj as List<SystemAddress>
                    mTakeAddressAdapter.loadMoreComplete()
                    if (addressList.size != 0) {
                        mSystemAddressList.addAll(addressList)
                        mTakeAddressAdapter.notifyDataSetChanged()
                    }
                    isFirstLoad = false
                }
            })


        //搜索地址
        vSearchEdit.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Enter starts a new search from page 1, centred on the coordinates held in
                // MyApplication rather than on the map centre.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    mLoadingRedDialog.show()
                    mSearchPageNo = 1
                    MyLocation.doSearchQuery(activity(this@TakeAddressActivity),
                        vSearchEdit.text.toString(),
                        vCityBtn.text.toString(),
                        mSearchPageNo,
                        mSearchPageCount,
                        LatLonPoint(MyApplication.mLat, MyApplication.mLng),
                        object : MyLocation.OnLocationCallback {
                            override fun callback(obj: Any?) {
                                val systemAddressList = obj as List<SystemAddress>
                                mLoadingRedDialog.dismiss()
                                // Results replace the previous search instead of appending to it.
                                mSearchSystemAddressList.clear()
                                if (systemAddressList.size != 0) {
                                    mSearchSystemAddressList.addAll(systemAddressList)
                                }
                                mTakeSearchAddressAdapter.notifyDataSetChanged()
                            }
                        })
                }
                // Returning false leaves the key event unconsumed, so the text field still handles
                // it.
                return false
            }
        })

        mTakeSearchAddressAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // The search text and city are read again from the views for each page, so edits
                // made between pages change the query.
                mSearchPageNo++
                MyLocation.doSearchQuery(activity(this@TakeAddressActivity),
                    vSearchEdit.text.toString(),
                    vCityBtn.text.toString(),
                    mSearchPageNo,
                    mSearchPageCount,
                    LatLonPoint(MyApplication.mLat, MyApplication.mLng),
                    object : MyLocation.OnLocationCallback {
                        override fun callback(obj: Any?) {
                            val systemAddressList = obj as List<SystemAddress>
                            mTakeSearchAddressAdapter.loadMoreComplete()
                            // Same end-of-data rule as the nearby list: fewer than 20 rows means
                            // no more pages.
                            if (systemAddressList.size < mSearchPageCount) {
                                mTakeSearchAddressAdapter.loadMoreEnd()
                            }
                            if (systemAddressList.size != 0) {
                                mSearchSystemAddressList.addAll(systemAddressList)
                                mTakeSearchAddressAdapter.notifyDataSetChanged()
                            }
                        }
                    })
            }
        }, vSearchAddressRv)
        mTakeSearchAddressAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent()
                // Reads the search list by position, mirroring the nearby list's item click.
                intent.putExtra("SystemAddressObj", mSearchSystemAddressList[position])
                setResult(101, intent)
                finish()
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vCityBtn -> {
                // The picked city replaces the button text, which the first nearby load, nearby
                // load-more and searches all read as their city argument.
                MyLocation.startCityPicket(this,
                    object : MyLocation.OnLocationCallback {
                        override fun callback(obj: Any?) {
                            vCityBtn.text = obj as String
                        }
                    })
            }
            R.id.vCancelBtn -> {
                // clearFocus can itself fire the focus listener with false; the explicit call
                // still hides the search layout when the field had no focus.
                vSearchEdit.clearFocus()
                showSearchLayout(false)
            }
            R.id.vBackBtn -> {
                if (isShowSearchLayout) {
                    vSearchEdit.clearFocus()
                    showSearchLayout(false)
                } else
                    finish()
            }
        }
    }

    // Switches between the nearby list and the search list. Hiding also drops search results and
    // text, so reopening the search starts empty.
    private fun showSearchLayout(isShow: Boolean) {
        if (isShow) {
            vSelectAddressLayout.visibility = View.GONE
            vSearchAddressLayout.visibility = View.VISIBLE
            vCancelBtn.visibility = View.VISIBLE
            isShowSearchLayout = true
        } else {
            // Hides the keyboard from whichever view holds focus, before the text is reset.
            hideSoftInput(currentFocus?.windowToken)
            mSearchSystemAddressList.clear()
            mTakeSearchAddressAdapter.notifyDataSetChanged()
            vSearchEdit.setText("")
            vSelectAddressLayout.visibility = View.VISIBLE
            vSearchAddressLayout.visibility = View.GONE
            vCancelBtn.visibility = View.GONE
            isShowSearchLayout = false
        }
    }

    // A null token means no view has focus, so there is no window to hide the keyboard from and
    // nothing is done.
    private fun hideSoftInput(token: IBinder?) {
        if (token != null) {
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    //定位权限
    private val BAIDU_READ_PHONE_STATE = 100

    // If any one of the three permissions is missing, a toast is shown and all three are requested
    // under BAIDU_READ_PHONE_STATE; in that branch initMap is not called from here.
    private fun showContacts() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Toast.makeText(applicationContext, "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show()
            // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE
                ), BAIDU_READ_PHONE_STATE
            )
        } else {
            initMap()
        }
    }

    // Same rule as the back button: close the search first, and finish only from the address list.
    override fun onBackPressed() {
        if (isShowSearchLayout) {
            vSearchEdit.clearFocus()
            showSearchLayout(false)
        } else
            finish()
    }

    // Each MapView lifecycle method is forwarded from the matching activity callback.
    override fun onResume() {
        super.onResume()
        vMap.onResume()
    }

    override fun onPause() {
        super.onPause()
        vMap.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        vMap.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        vMap.onDestroy()
    }
}
