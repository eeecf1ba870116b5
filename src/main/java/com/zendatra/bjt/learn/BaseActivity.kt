/*
 * Open base activity whose onDestroy only defers to AppCompatActivity.
 */
package com.zendatra.bjt.learn

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
    override fun onDestroy() {
        super.onDestroy()
    }
}
