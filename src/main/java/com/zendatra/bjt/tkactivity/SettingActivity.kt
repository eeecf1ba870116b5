/*
 * Sets up the settings screen under a transparent status bar and sends three buttons to one click
 * handler. Back closes the screen, about opens AboutUsActivity, and the account button branches on
 * MyApplication.mUserId.
 */
package com.zendatra.bjt.tkactivity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zendatra.bjt.R
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.MyApplication
import com.zendatra.bjt.my.MyFun
import com.zendatra.bjt.util.SystemUtil
import kotlinx.android.synthetic.main.activity_setting.*

/**
 * 设置界面: about us, and account deletion (which needs a logged-in user).
 */
class SettingActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_setting)
        // The toolbar is padded by the status bar height because the transparent bar set above
        // lets content draw under it; without this, the back button would sit beneath the bar.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
        vBackBtn.setOnClickListener(this)
        vAboutUsBtn.setOnClickListener(this)
        vLogoutAccountBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.vBackBtn -> finish()
            R.id.vAboutUsBtn -> startActivity(Intent(this, AboutUsActivity::class.java))
            R.id.vLogoutAccountBtn -> {
                // Deleting an account needs the logged-in user's phone, so a logged-out user logs in first.
                if (MyApplication.mUserId == 0) {
                    MyFun.getLogin(this)
                } else {
                    startActivity(Intent(this, LogoutActivity::class.java))
                }
            }
        }
    }
}
