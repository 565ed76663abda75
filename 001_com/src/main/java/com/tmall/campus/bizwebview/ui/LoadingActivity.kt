/*
 * Shows a transparent loading screen and reports back to the caller when that screen closes.
 * loading() registers an app-wide lifecycle listener before it starts the activity. When a
 * LoadingActivity is destroyed, the listener removes itself and runs the optional cancel callback
 * once. The title bar shows a close button instead of back.
 */
package com.tmall.campus.bizwebview.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.tmall.campus.bizwebview.R
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.widget.CampusTitleBar
import com.tmall.campus.utils.ActivityLifecycleCallbacks
import com.tmall.campus.utils.AppInfo

class LoadingActivity : BaseActivity() {
    private val titleBar: CampusTitleBar by lazy { findViewById(R.id.title_bar) }

    override fun getLayoutId(): Int = R.layout.activity_loading

    override fun initView() {
        super.initView()
        titleBar.disableBackBtn()
        titleBar.enableCloseBtn()
        // A transparent background lets the screen underneath show through behind the loading
        // indicator.
        setLoadingBgColor(com.luck.picture.lib.R.color.ps_color_transparent)
        showLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with showLoading() in initView so the indicator does not outlive the
        // activity.
        hideLoading()
    }

    override fun getTrackPageName(): Nothing? = null

    companion object {
        fun loading(context: Context, cancelCallback: (() -> Unit)? = null) {
            AppInfo.application.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks() {
                override fun onActivityDestroyed(activity: Activity) {
                    super.onActivityDestroyed(activity)
                    // The match is by class name, so the first LoadingActivity destroyed fires the
                    // listener, whichever call started it.
                    if(activity::class.java.name == LoadingActivity::class.java.name) {
                        // Unregistering before invoking means the listener fires at most once and
                        // the application no longer holds it.
                        AppInfo.application.unregisterActivityLifecycleCallbacks(this)
                        cancelCallback?.invoke()
                    }
                }
            })
            context.startActivity(Intent(context, LoadingActivity::class.java))
        }
    }
}
