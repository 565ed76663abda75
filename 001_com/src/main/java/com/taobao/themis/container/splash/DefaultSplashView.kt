/*
 * Implements ISplashView so that launch and loading show nothing, and the container becomes
 * visible only to show an error page. It is hidden again on exit. One status field records the
 * stage: onLaunchError and exit write it inside runInMainThread blocks, and getStatus reads it.
 * Error pages and title bars come from the ISplashViewFactory registered with TMSAdapterManager.
 */
package com.taobao.themis.container.splash

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.UiThread
import com.taobao.themis.container.R
import com.taobao.themis.container.splash.entity.ErrorInfo
import com.taobao.themis.kernel.TMSError
import com.taobao.themis.kernel.TMSInstance
import com.taobao.themis.kernel.basic.TMSLogger
import com.taobao.themis.kernel.container.Window
import com.taobao.themis.kernel.container.ui.splash.ISplashView
import com.taobao.themis.kernel.manager.TMSAdapterManager
import com.taobao.themis.kernel.utils.runInMainThread

class DefaultSplashView(private val mInstance: TMSInstance, private val mSplashView: ViewGroup) : ISplashView {

    private var mStatus = ISplashView.Status.LAUNCH

    /**
     * Left empty, like showLoading and updateLoadingInfo, so the container stays as it is and the
     * status remains LAUNCH until an error or exit.
     */
    @UiThread
    override fun showLaunch() {

    }

    @UiThread
    override fun showLoading() {

    }

    @UiThread
    override fun updateLoadingInfo() {

    }

    @UiThread
    override fun exit() {
        // Hides the container without removing its children and sets EXIT with no check of the
        // prior status, so it can follow ERROR.
        runInMainThread {
            mSplashView.visibility = View.GONE
            mStatus = ISplashView.Status.EXIT
        }
    }

    @UiThread
    override fun onLaunchError(error: TMSError, extras: Map<String, String>?) {
        runInMainThread {
            // Status becomes ERROR before the page is built, so later errors are ignored even when
            // the factory returns no page and nothing is shown.
            if (mStatus == ISplashView.Status.ERROR) {
                return@runInMainThread
            }
            mStatus = ISplashView.Status.ERROR
            mSplashView.removeAllViews()
            mSplashView.visibility = View.VISIBLE
            val errorPage = TMSAdapterManager.getNotNull(ISplashViewFactory::class.java).createErrorPage(mInstance)
            if (errorPage == null) {
                TMSLogger.e(TAG, "create error page is null")
                return@runInMainThread
            }
            val errorPageView = errorPage.view
            // Only a FrameLayout root is sized and attached; for any other view type showErrorInfo
            // still runs, but nothing is added to the container.
            val errorPageRoot = if (errorPageView is FrameLayout) errorPageView else null
            errorPageRoot?.let {
                it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                it.id = R.id.tms_error_view
                mSplashView.addView(it)
            }

            val errorInfo = ErrorInfo()
            errorInfo.errorCode = error.errorCode
            errorInfo.errorMsg = error.errorMsg
            // Title and subtitle are copied only when non-blank, so a title of three spaces leaves
            // ErrorInfo's own default in place.
            error.errorTitle?.let { t ->
                if (t.isNotBlank()) {
                    errorInfo.errorTitle = error.errorTitle
                }
            }
            error.subTitle?.let { s ->
                if (s.isNotBlank()) {
                    errorInfo.subTitle = error.subTitle
                }
            }
            errorPage.showErrorInfo(errorInfo, mInstance, null)

            // The container was just cleared, so this finds a title bar only inside the new error
            // page's own tree.
            mSplashView.findViewById<View>(R.id.tms_loading_title_bar)?.let {
                return@runInMainThread
            }
            val titleBar = TMSAdapterManager.getNotNull(ISplashViewFactory::class.java).createTitleBar(mInstance)
                    ?: run {
                        TMSLogger.e(TAG, "create title bar is null")
                        return@runInMainThread
                    }
            titleBar.setStyle(Window.Theme.DARK)
            mSplashView.addView(titleBar.contentView?.apply {
                id = R.id.tms_loading_title_bar
            })
        }
    }

    override fun backPressed(): Boolean {
        return false
    }

    override fun getStatus(): ISplashView.Status {
        return mStatus
    }

    companion object {
        const val TAG = "DefaultSplashView"
    }
}
