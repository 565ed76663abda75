/*
 * Overlays a loading view or an error view inside this frame according to a State value. Both
 * views are created lazily and attached, filling the frame, only the first time their state is
 * shown. After that they are just hidden or shown again. The error view's retry action calls a
 * Refresher inside the scope given to bindLifeScope, so taps launch nothing until a scope is
 * bound.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.view.children
import androidx.lifecycle.LifecycleCoroutineScope
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import kotlinx.coroutines.launch

/**
 * 统一异常页面
 */
class StateView(context: Context) : FrameLayout(context) {

    private val loadingView by lazy { LoadingView(context) }

    private val errorView by lazy { AbnormalStateView(context) }

    private var lifeScope: LifecycleCoroutineScope? = null

    val loadView: LoadingView
        get() = loadingView

    /**
     * Assigning a state applies it through setState, while assigning null only stores null.
     * JvmName keeps this setter from clashing with setState(State) on the JVM.
     */
    var state: State? = null
        @JvmName("assignState") set(value) {
            field = value
            value?.let { setState(it) }
        }

    fun setState(state: State) {
        // Calling gone() here creates both lazy views even if neither was ever shown, but does not
        // attach them.
        if (state == State.SUCCESS) {
            loadingView.gone()
            errorView.gone()
            return
        }
        val view = when (state) {
            State.LOADING -> loadingView
            State.ERROR -> errorView
            else -> return
        }
        if (indexOfChild(view) == -1) {
            addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        // Hides every child of the frame, including the other state view and any content children,
        // before showing the chosen one.
        children.forEach { it.gone() }
        view.visible()
    }

    interface Refresher{
        suspend fun refresh(force: Boolean)
    }

    fun bindErrorView(
        icon: Int,
        message: String? = null,
        tip:String,
        refresher: Refresher? = null
    ) {
        errorView.setErrorImage(icon)
        // With a refresher, the message becomes the status text and retry is enabled. Without one,
        // the message is never used and only the tip is shown.
        refresher?.let {
            errorView.setErrorStatus(message)
            errorView.setRetryEnable(true)
            errorView.setErrorTip(tip)
            errorView.setRefreshListener {
                // lifeScope is read at tap time, so bindLifeScope may be called after this; while
                // it is null the tap does nothing.
                lifeScope?.launch{refresher.refresh(true)}
            }
        } ?: run {
            errorView.setErrorTip(tip)
            errorView.setRetryEnable(false)
        }
    }

    fun bindErrorView(
        icon: Int,
        message: SpannableStringBuilder,
        refresher: Refresher? = null
    ) {
        errorView.setErrorImage(icon)
        refresher?.let {
            errorView.setErrorStatus(message)
            errorView.setRetryEnable(true)
            errorView.setRefreshListener {
                lifeScope?.launch{refresher.refresh(true)}
            }
        } ?: run {
            // Without a refresher, the spannable message is shown as the tip instead of as the
            // status.
            errorView.setErrorTip(message)
            errorView.setRetryEnable(false)
        }
    }

    fun bindLoadingView(
        pagPath: String? = null,
        loadingContent: String? = null,
        @ColorRes textColor: Int?,
        @ColorRes bgColor:Int?,
        pagWidth: Int?,
        pagHeight:Int?,
        loadType: String?
    ){
        loadingView.setLoadingConfig(
            pagPath,
            loadingContent,
            textColor,
            bgColor,
            pagWidth,
            pagHeight,
            loadType
        )
    }

    /**
     * Passing null stops later retry taps from launching a refresh.
     */
    fun bindLifeScope(lifeScope: LifecycleCoroutineScope?) {
        this.lifeScope = lifeScope
    }

    fun setLoadingBackground(resId: Int) {
        loadingView.setLoadingViewBackground(resId)
    }

    fun setErrorBackground(resId: Int) {
        errorView.setErrorBackground(resId)
    }

    /**
     * 设置失败页的重试文案
     * */
    fun setRetryText(text: String) = errorView.setRetryText(text)

    enum class State {
        LOADING, SUCCESS, ERROR
    }

}
