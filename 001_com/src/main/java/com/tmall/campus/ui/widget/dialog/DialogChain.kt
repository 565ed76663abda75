/*
 * Runs dialog interceptors one at a time. Each process call hands the chain to the interceptor at
 * index and advances index, but only after the previous interceptor reports dismissed. A call made
 * once index equals the list size clears the list and fires the completion handler. The Builder
 * collects distinct interceptors and gives the chain its own list.
 */
package com.tmall.campus.ui.widget.dialog

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

/**
 * 多弹窗按拦截器顺序依次弹出：前一个弹窗关闭后才处理下一个拦截器，全部处理完后回调完成
 */

typealias DialogFragment = Fragment

class DialogChain(
    val activity: AppCompatActivity? = null,
    val fragment: Fragment? = null
) {
    companion object {
        const val START_INDEX = 0
        @JvmStatic
        fun create(initialCapacity: Int = 0):Builder = Builder(initialCapacity)
    }

    private var onCompleteHandler: (() -> Unit)? = null

    /**
     * Points at the next interceptor to run and is never reset, so a chain runs through only once.
     */
    private var index = START_INDEX

    /**
     * must order
     * */
    var mInterceptors: MutableList<IDialogInterceptor> = mutableListOf()

    fun setOnCompleteHandler(handler: (() -> Unit)?) {
        onCompleteHandler = handler
    }

    /**
     * With two interceptors, the first call runs item 0 and sets index to 1. The second runs item
     * 1 only if item 0 is dismissed, and index becomes 2. The third finds index equal to size and
     * completes. An empty list completes on the first call.
     */
    fun process() {
        if (index < 0 || index >= mInterceptors.size) {
            if (index == mInterceptors.size) {
                clearAllInterceptors()
            }
            return
        }

        if (index != START_INDEX && mInterceptors[index - 1].dismissed.not()) {
            return
        }
        mInterceptors[index++].intercept(this)
    }

    fun clearAllInterceptors() {
        mInterceptors.clear()
        // Cleared after running, so it fires at most once; later calls see index above the
        // now-zero size and just return.
        onCompleteHandler?.invoke()
        onCompleteHandler = null
    }

    open class Builder(private val initialCapacity: Int = 0) {
        private val interceptors by lazy(LazyThreadSafetyMode.NONE) {
            ArrayList<IDialogInterceptor>(initialCapacity)
        }
        private var fragment :DialogFragment? = null
        private var activity: AppCompatActivity? = null

        fun addInterceptor(interceptor: IDialogInterceptor) : Builder{
           // Duplicates are detected with equals and silently ignored.
           if (!interceptors.contains(interceptor)) interceptors.add(interceptor)
            return this
        }

        fun attach(fragment: DialogFragment) :Builder= apply {
            this.fragment = fragment
        }
        fun attach(activity: AppCompatActivity) :Builder= apply {
            this.activity = activity
        }
        fun build():DialogChain{
            val chain = DialogChain(activity,fragment)
                .apply {
                    // The chain takes the Builder's list itself, not a copy, so clearing the chain
                    // also empties the Builder's list.
                    mInterceptors = interceptors
                }
            return chain
        }
    }
}
