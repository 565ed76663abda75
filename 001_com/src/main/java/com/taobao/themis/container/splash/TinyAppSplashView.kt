/*
 * Moves a splash container through launch, loading, error and exit stages. Launch shows a plain
 * white view and loading shows a factory-built loading page filled with the app's name, logo and
 * developer. After that it either shows an error page or hides the container on exit. One status
 * field gates each step: the launch and loading methods return once the status is declared after
 * their stage in Status, and a second error is ignored. Pages and title bars come from the
 * ISplashViewFactory in TMSAdapterManager and are found again by their resource ids.
 */
package com.taobao.themis.container.splash

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.UiThread
import com.taobao.themis.container.R
import com.taobao.themis.container.splash.entity.ErrorInfo
import com.taobao.themis.container.splash.loading.ILoadingPage
import com.taobao.themis.kernel.TMSError
import com.taobao.themis.kernel.TMSInstance
import com.taobao.themis.kernel.basic.TMSLogger
import com.taobao.themis.kernel.container.ui.splash.ISplashView
import com.taobao.themis.kernel.manager.TMSAdapterManager
import com.taobao.themis.kernel.utils.getAppLogo
import com.taobao.themis.kernel.utils.getAppName
import com.taobao.themis.kernel.utils.getDeveloper
import com.taobao.themis.kernel.utils.runInMainThread

@Suppress("DEPRECATION")
open class TinyAppSplashView(private val mInstance: TMSInstance, private val mSplashView: ViewGroup) : ISplashView {

    private var mStatus = ISplashView.Status.LAUNCH

    @UiThread
    override fun showLaunch() {
        runInMainThread {
            // Enum comparison follows Status declaration order, so once the status is declared
            // after LAUNCH, a late showLaunch cannot replace a later page.
            if (mStatus > ISplashView.Status.LAUNCH) {
                return@runInMainThread
            }
            mStatus = ISplashView.Status.LAUNCH
            mSplashView.visibility = View.VISIBLE
            mSplashView.removeAllViews()
            mSplashView.addView(View(mInstance.activity).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setBackgroundColor(Color.WHITE)
                id = R.id.tms_launch_view
            })
        }
    }

    @UiThread
    override fun showLoading() {
        @Suppress("DEPRECATION")
        runInMainThread {
            // Passes for LOADING itself, so a second call clears and rebuilds the loading page.
            if (mStatus > ISplashView.Status.LOADING) {
                return@runInMainThread
            }
            // Children are cleared before the factory is asked, so if it returns null the
            // container is left empty and the status keeps its prior value.
            mSplashView.removeAllViews()
            val loadingPage = TMSAdapterManager.getNotNull(ISplashViewFactory::class.java).createLoadingPage(mInstance)
            if (loadingPage == null) {
                TMSLogger.e(TAG, "create loading page is null")
                return@runInMainThread
            }
            mStatus = ISplashView.Status.LOADING
            mSplashView.visibility = View.VISIBLE
            // The cast requires the loading page to also be a ViewGroup. The tms_loading_view id
            // lets updateLoadingInfo find it later.
            mSplashView.addView((loadingPage as ViewGroup).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                id = R.id.tms_loading_view
            })
            // A missing name, logo or developer is passed as an empty string rather than null.
            loadingPage.setAppName(getAppName(mInstance) ?: "")
            loadingPage.setLogo(getAppLogo(mInstance) ?: "")
            loadingPage.setDeveloper(getDeveloper(mInstance) ?: "")

            // If the new loading page already contains a view with this id, no second title bar is
            // created.
            mSplashView.findViewById<View>(R.id.tms_loading_title_bar)?.let {
                return@runInMainThread
            }
            val titleBar = TMSAdapterManager.getNotNull(ISplashViewFactory::class.java).createTitleBar(mInstance)
                    ?: run {
                        TMSLogger.e(TAG, "create title bar is null")
                        return@runInMainThread
                    }
            mSplashView.addView(titleBar.contentView?.apply {
                id = R.id.tms_loading_title_bar
            })
        }
    }

    @UiThread
    override fun updateLoadingInfo() {
        runInMainThread {
            // Only refreshes an existing loading page: if none was added, or the view found is not
            // an ILoadingPage, the as? cast gives null and only visibility changes.
            if (mStatus > ISplashView.Status.LOADING) {
                return@runInMainThread
            }
            mSplashView.visibility = View.VISIBLE
            val loadingPage: ILoadingPage? = mSplashView.findViewById<View>(R.id.tms_loading_view) as? ILoadingPage
            loadingPage?.apply {
                setAppName(getAppName(mInstance) ?: "")
                setLogo(getAppLogo(mInstance) ?: "")
                setDeveloper(getDeveloper(mInstance) ?: "")
            }

        }
    }

    override fun backPressed(): Boolean {
        return false
    }

    @UiThread
    override fun exit() {
        runInMainThread {
            // Hides the container without removing its children and sets EXIT unconditionally.
            mSplashView.visibility = View.GONE
            mStatus = ISplashView.Status.EXIT
        }
    }

    @UiThread
    override fun onLaunchError(error: TMSError, extras: Map<String, String>?) {
        runInMainThread {
            // ERROR is set before the page is built, so later errors are ignored even if this one
            // showed nothing.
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
            // Only a FrameLayout root is attached; other view types still receive showErrorInfo
            // but are not added.
            val errorPageRoot = if (errorPageView is FrameLayout) errorPageView else null
            errorPageRoot?.let {
                it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                it.id = R.id.tms_error_view
                mSplashView.addView(it)
            }

            val errorInfo = ErrorInfo()
            errorInfo.errorCode = error.errorCode
            errorInfo.errorMsg = error.errorMsg
            // TextUtils.isEmpty treats only null and an empty string as empty, so a
            // whitespace-only title such as two spaces is still copied.
            if (!TextUtils.isEmpty(error.errorTitle)) {
                errorInfo.errorTitle = error.errorTitle
            }
            if (!TextUtils.isEmpty(error.subTitle)) {
                errorInfo.subTitle = error.subTitle
            }
            errorPage.showErrorInfo(errorInfo, mInstance, null)

            // Since removeAllViews dropped any earlier title bar, this check finds one only inside
            // the error page's own tree.
            mSplashView.findViewById<View>(R.id.tms_loading_title_bar)?.let {
                return@runInMainThread
            }
            val titleBar = TMSAdapterManager.getNotNull(ISplashViewFactory::class.java).createTitleBar(mInstance)
                    ?: run {
                        TMSLogger.e(TAG, "create title bar is null")
                        return@runInMainThread
                    }
            mSplashView.addView(titleBar.contentView?.apply {
                id = R.id.tms_loading_title_bar
            })
        }
    }

    override fun getStatus() = mStatus

    companion object {
        const val TAG = "DefaultSplashView"
    }
}
