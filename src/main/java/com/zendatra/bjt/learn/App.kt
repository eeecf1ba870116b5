/*
 * Application class that installs MultiDex on attach and stores itself in a static field during
 * onCreate, for get() to return.
 */
package com.zendatra.bjt.learn

import android.content.Context
import androidx.multidex.MultiDex
import com.zendatra.bjt.my.MyApplication

class App : MyApplication() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private var instance: App? = null

        @Synchronized
        fun get(): App {
            // Throws if called before onCreate has run.
            return instance!!
        }
    }
}
