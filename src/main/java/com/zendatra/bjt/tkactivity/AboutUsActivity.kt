/*
 * About screen that shows the app version and opens web pages. onCreate makes the status bar
 * transparent and sets the layout. It then pads the toolbar, wires the back and two link buttons,
 * and fills the version label, in that order. Each lookup needs the layout to be set first. Each
 * link opens WebActivity with the page address in the "LoadUrl" extra.
 */
package com.zendatra.bjt.tkactivity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.zendatra.bjt.R
import com.zendatra.bjt.activity.WebActivity
import com.zendatra.bjt.learn.BaseActivity
import com.zendatra.bjt.my.MyComonFunction
import com.zendatra.bjt.util.SystemUtil

class AboutUsActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 状态栏透明
        SystemUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_aboutus)
        initView()
        initEvent()
        initData()
    }

    fun initView() {
        val vToolbar = findViewById<RelativeLayout>(R.id.vToolbar)
        // Top padding equal to the status bar height keeps the toolbar's content below the
        // transparent status bar it is drawn under.
        vToolbar.setPadding(0, SystemUtil.getStatusBarHeight(this), 0, 0)
    }

    fun initEvent() {
        findViewById<ImageButton>(R.id.vBackBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.vSecretBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.vUseBtn).setOnClickListener(this)
    }

    private fun initData() {
        val vVersionNameText = findViewById<TextView>(R.id.vVersionNameText)
        // Prefixes "V", so if GetVersion returns "1.2.0" the label reads "V1.2.0".
        vVersionNameText.text = "V" + MyComonFunction.GetVersion(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        val vId = v?.id
        if (vId == R.id.vBackBtn) {
            finish()
        } else if (vId == R.id.vSecretBtn) {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("LoadUrl", "https://app.example/take/question/index.html");
            startActivity(intent)
        } else if (vId == R.id.vUseBtn) {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("LoadUrl", "https://app.example/take/question/index.html");
            startActivity(intent)
        }
    }
}
