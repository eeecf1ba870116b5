package com.zendatra.bjt.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zendatra.bjt.R
import com.zendatra.bjt.learn.BaseActivity
import kotlinx.android.synthetic.main.activity_webview.*

/**
 * Web page screen: loads the address given in the "LoadUrl" extra, with the page's title in the
 * toolbar and a back button that closes the screen.
 */
class WebActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        vBackBtn.setOnClickListener(this)
        vWv.settings.javaScriptEnabled = true
        // Links open inside this view instead of an outside browser.
        vWv.webViewClient = WebViewClient()
        vWv.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                vTitleText.text = title
            }
        }
        vWv.loadUrl(intent.getStringExtra("LoadUrl") ?: "")
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.vBackBtn) {
            finish()
        }
    }
}
