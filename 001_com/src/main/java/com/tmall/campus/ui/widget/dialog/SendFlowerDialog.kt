/*
 * A bottom-sheet dialog lets the user pick how many flowers to send, from 1 up to the count the
 * send provider reports, and sends them through that provider. newInstance packs the business
 * type, id and havana id into the arguments, initData reads them back, and initView binds the
 * views, loads the owned count and installs the listeners. The buttons, the text watcher and the
 * keyboard layout listener all read and write flowerCount, and updateFlowerCountView redraws the
 * plus and minus icons from it. A send covers the sheet with a loading popup until the provider's
 * callback runs. On success the dialog plays a full-screen PAG animation, sends a chat message,
 * and then reports the outcome to listener.
 */
package com.tmall.campus.ui.widget.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.didi.drouter.api.DRouter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.enums.FlowerBizType
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.FlowerLoadingView
import com.tmall.campus.ui.widget.PAGPlayView
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch

import kotlinx.coroutines.Dispatchers

import java.lang.ref.WeakReference

/**
 * 送花弹框
 */
class SendFlowerDialog : BaseBottomDialog() {

    companion object {
        const val ARG_BIZ_TYPE = "biz_type"
        const val ARG_BIZ_ID = "biz_id"
        const val ARG_HAVANA_ID = "havana_id"

        /**
         * Compared against the provider's result message only for failed DZ_CHAT sends, where a
         * match closes this dialog and opens the authentication guide.
         */
        const val FAIL_SERV_IM_LIMIT = "FAIL_SERV_SRC_USER_IM_LIMIT_CANNOT_GIVE_POINT"

        /**
         * The three strings go into the arguments Bundle, while the listener is held only as a
         * field outside it.
         */
        fun newInstance(
            bizType: String,
            bizId: String,
            havanaId: String,
            listener: ((sendOK: Boolean, sendCount: Int) -> Unit)? = null
        ): SendFlowerDialog {
            val fragment = SendFlowerDialog()
            val args = Bundle()
            args.putString(ARG_BIZ_TYPE, bizType)
            args.putString(ARG_BIZ_ID, bizId)
            args.putString(ARG_HAVANA_ID, havanaId)
            fragment.arguments = args
            fragment.listener = listener
            return fragment
        }
    }


    /**
     * Resolved through DRouter on first access and may be null: then the owned count reads as 0
     * and tapping send does nothing.
     */
    val provider: ISendFlowerProvider? by lazy {
        DRouter.build(ISendFlowerProvider::class.java).getService()
    }
    private val messageProvider: IMessageProvider? by lazy {
        DRouter.build(IMessageProvider::class.java).getService()
    }
    private lateinit var bizType: String
    private lateinit var bizId: String
    private lateinit var havanaId: String
    /**
     * The chosen count starts at 1, and the owned total stays 1 until getFlowerCount replaces it.
     */
    private var flowerCount: Int = 1
    private var flowerTotalCount: Int = 1
    private lateinit var ivClose: ImageView
    private lateinit var flMinus: FrameLayout
    private lateinit var flPlus: FrameLayout
    private lateinit var etFlower: EditText
    private lateinit var tvFlowerOwnCount: TextView
    private lateinit var clSendFlower: ConstraintLayout
    private lateinit var clRecord: ConstraintLayout
    /**
     * Receives the provider's success flag and result after each send, whichever way it ends; on
     * success the same result is also the count passed to showFullScreenOverlay.
     */
    var listener: ((sendOK: Boolean, result: Int) -> Unit)? = null
    /**
     * Set in onAttach and read by showFullScreenOverlay, which does nothing once the context is
     * gone.
     */
    private var contextRef: WeakReference<Context>? = null
    private var loadingLayout: FrameLayout? = null
    private var popupWindow: PopupWindow? = null
    private var sendFlowerLayout: FrameLayout? = null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private lateinit var ivMinus: ImageView
    private lateinit var ivPlus: ImageView

    override fun getDialogLayoutId(): Int = R.layout.dialog_give_flower

    /**
     * Any key missing from the arguments becomes an empty string through orEmpty.
     */
    override fun initData() {
        arguments?.let {
            bizType = it.getString(ARG_BIZ_TYPE).orEmpty()
            bizId = it.getString(ARG_BIZ_ID).orEmpty()
            havanaId = it.getString(ARG_HAVANA_ID).orEmpty()
        }
    }

    override fun canCancelableInSide(): Boolean {
        return false;
    }

    override fun initView(view: View) {
        ivClose = view.findViewById(R.id.iv_close)
        flMinus = view.findViewById(R.id.fl_minus)
        flPlus = view.findViewById(R.id.fl_plus)
        etFlower = view.findViewById(R.id.et_flower)
        clSendFlower = view.findViewById(R.id.cl_send_flower)
        clRecord = view.findViewById(R.id.cl_record)
        tvFlowerOwnCount = view.findViewById(R.id.tv_flower_own_count)
        ivMinus = view.findViewById(R.id.iv_minus)
        ivPlus = view.findViewById(R.id.iv_plus)
        // Must run after ivPlus and ivMinus are bound, because it redraws those icons through
        // updateFlowerCountView.
        getFlowerCount()
        initListener(view)
    }

    /**
     * If the provider reports 5, the label shows 5 and, with flowerCount at 1, the minus icon
     * turns gray and the plus icon stays active.
     */
    fun getFlowerCount() {
        val count = provider?.flowerCount ?: 0
        flowerTotalCount = count
        tvFlowerOwnCount.text = count.toString()
        updateFlowerCountView()
    }

    /**
     * 监听事件
     */
    private fun initListener(view: View) {
        ivClose.setOnThrottleClickListener {
            dismiss()
        }
        flMinus.setOnClickListener {
            // setText re-enters the text watcher, which parses flowerCount back from the text and
            // redraws both icons.
            if (flowerCount > 1) {
                flowerCount--
                etFlower.setText(flowerCount.toString())
                ivPlus.setImageDrawable(Resource.getDrawable(R.drawable.ic_flower_plus))
            }
        }
        flPlus.setOnClickListener {
            // The count never rises past the owned total by tapping; typed values are capped
            // separately in afterTextChanged.
            if (flowerCount < flowerTotalCount) {
                flowerCount++;
                etFlower.setText(flowerCount.toString())
            }
        }
        clSendFlower.setOnThrottleClickListener {
            activity?.launch(Dispatchers.Main) {
                // Leaves before the loading overlay appears, so a missing provider never leaves
                // the popup on screen.
                provider ?: return@launch
                // 显示loading
                showLoading()
                // The callback first removes the loading popup. On success the animation starts
                // before dismiss() closes the sheet, so the activity is still reachable for the
                // message send.
                provider?.sendFlowers(bizType, bizId, flowerCount) { sendOK, result, resultMsg ->
                    hideLoading()
                    if (sendOK) {
                        showFullScreenOverlay(result)
                        ToastUtils.showToast(
                            Resource.getString(R.string.send_flower_success),
                            Gravity.BOTTOM
                        )
                        dismiss()
                    } else {
                        // Other failures leave the dialog open and only notify the listener.
                        if (bizType == FlowerBizType.DZ_CHAT.type) {
                            if (resultMsg == FAIL_SERV_IM_LIMIT) {
                                dismiss()
                                checkAuthentication()
                            }
                        }
                    }
                    listener?.invoke(sendOK, result)
                }
            }
        }
        clRecord.setOnThrottleClickListener {
            openWebViewUrl(this, LocalUrlConfig.SEND_FLOWER_RECORD_URL)
        }
        etFlower.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty or non-numeric text yields 0. For example, with 5 owned, clearing the box
                // sets flowerCount to 0, and the icon update falls through to the branch that
                // shows both icons active.
                flowerCount = etFlower.text.toString().toIntOrNull() ?: 0
                updateFlowerCountView()
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    if (it.isNotEmpty()) {
                        val number = it.toString().toIntOrNull()
                        number?.let {
                            // With 5 owned, typing 12 replaces the text with 5 and puts the cursor
                            // at the end; the re-entered watcher then sees 5 and changes nothing.
                            if (it > flowerTotalCount) {
                                etFlower.setText(flowerTotalCount.toString())
                                etFlower.setSelection(flowerTotalCount.toString().length)
                            }
                            // Zero and negative input is forced back to 1 when at least one
                            // flower is owned. Both resets call setText again, which re-enters
                            // this watcher once with a value that needs no further reset.
                            if (it < 1 && flowerTotalCount > 0) {
                                etFlower.setText("1")
                                etFlower.setSelection("1".length)
                            }
                        }
                    }
                }
            }

        })
        // 监听键盘收起
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // The keyboard counts as hidden when the root view and the visible window frame differ
            // by less than 200 pixels. For example, a 2400-pixel root with a 2400-pixel visible
            // frame gives 0, which counts as hidden.
            val rect = Rect()
            view.rootView.getWindowVisibleDisplayFrame(rect)
            val keyboardHeight = view.rootView.height - rect.height()
            if (keyboardHeight < 200) {
                // Only once the keyboard closes is an empty or unparsable entry reset to 1, so the
                // user can clear the box while typing.
                if (etFlower.text.toString().isEmpty() || etFlower.text.toString().toIntOrNull() == null) {
                    etFlower.setText("1")
                    etFlower.setSelection("1".length)
                }
                etFlower.clearFocus()
            } else {
                etFlower.requestFocus()
            }
        }
        // Added to the root view's observer, so it fires for any layout change in the window, not
        // just this dialog's.
        view.rootView?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
    }

    /**
     * 根据状态更新数量的icon
     */
    fun updateFlowerCountView() {
        // The branch order decides the result. A total of 1 grays both icons whatever the count;
        // otherwise, with 3 owned, a count of 1 grays only minus and a count of 3 grays only plus.
        if (flowerTotalCount == 1) {
            ivPlus.setImageDrawable(Resource.getDrawable(R.drawable.ic_flower_plus_gray))
            ivMinus.setImageDrawable(Resource.getDrawable(R.drawable.ic_flower_minus_gray))
        } else if (flowerCount == 1) {
            ivMinus.setImageDrawable(Resource.getDrawable(R.drawable.ic_flower_minus_gray))
            ivPlus.setImageDrawable(Resource.getDrawable(R.drawable.ic_flower_plus))
        } else if (flowerCount == flowerTotalCount) {
            ivPlus.setImageDrawable(Resource.getDrawable(R.drawable.ic_flower_plus_gray))
            ivMinus.setImageDrawable(Resource.getDrawable(R.drawable.ic_flower_minus))
        } else {
            ivPlus.setImageDrawable(Resource.getDrawable(R.drawable.ic_flower_plus))
            ivMinus.setImageDrawable(Resource.getDrawable(R.drawable.ic_flower_minus))
        }
    }

    /**
     * 显示loading
     */
    fun showLoading() {
        // The popup is built and shown only while loadingLayout is null, so repeated calls during
        // one send add nothing; hideLoading resets it so the next send builds a fresh one.
        val context = context ?: return
        if (loadingLayout == null) {
            // 创建全屏可见的透明布局
            loadingLayout = FrameLayout(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // 设置透明背景
                setBackgroundColor(Color.TRANSPARENT)
                // 添加 FlowerLoadingView 实例
                val pagPlayView = FlowerLoadingView(context).apply {
                    setLoadingViewBackground(Color.TRANSPARENT)
                    setLoadingStyle()
                }
                // 添加 FlowerLoadingView 到布局中
                addView(pagPlayView)
            }
            // 创建 PopupWindow
            popupWindow = PopupWindow(
                loadingLayout, // 以 loading 布局作为内容
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true
            ).apply {
                setBackgroundDrawable(Resource.getDrawable(android.R.color.transparent))
            }
            // If the bottom sheet view cannot be found, the popup is created but never shown.
            dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let {
                // 显示 PopupWindow
                popupWindow?.showAtLocation(
                    it, // 以 BottomSheet 视图为锚点
                    Gravity.CENTER, // 在屏幕中心显示
                    0, // x 偏移量
                    0  // y 偏移量
                )
            }
        }
    }

    /**
     * 隐藏 Loading
     */
    fun hideLoading() {
        // The popup reference itself is kept and is replaced by the next showLoading.
        popupWindow?.dismiss()
        loadingLayout = null
    }

    /**
     * 展示全屏的 PAG 动效
     */
    fun showFullScreenOverlay(count: Int) {
        // The message send runs as a coroutine on the attached context, while the overlay is built
        // synchronously right after.
        val context: Context = contextRef?.get() ?: return
        // 1.发送消息
        context.launch {
            // 解密
            val uid: String = DecryptUtil.decryptUserId(havanaId) ?: return@launch
            activity?.let { currentActivity ->
                val manager = currentActivity.supportFragmentManager
                manager?.let {
                    messageProvider?.sendFlowerMessage(uid, it, count)
                }
            }
        }
        // 2.创建悬浮窗布局和 PAGPlayView 实例
        if (sendFlowerLayout == null) {
            sendFlowerLayout = FrameLayout(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // 设置透明背景
                setBackgroundColor(Color.TRANSPARENT)

                // 获取内容根布局
                val decorView =
                    (context as? android.app.Activity)?.findViewById<ViewGroup>(android.R.id.content)
                val pagPlayView = PAGPlayView(context).apply {
                    setPAGPath("assets://pag/send_flower.pag")
                    // The overlay removes itself from the content view when the animation ends, so
                    // it outlives the dismissed dialog only for the length of playback.
                    setOnPAGPlayEndListener {
                        sendFlowerLayout?.let { layout ->
                            decorView?.removeView(layout)
                        }
                    }
                }
                // 添加 PAGPlayView 到布局
                addView(pagPlayView)
                // 添加到内容根布局
                decorView?.addView(this)
            }
        }
    }

    /**
     * 身份认证校验
     */
    fun checkAuthentication() {
        // Uses the activity's fragment manager because it is called right after this dialog is
        // dismissed.
        activity?.let {
            it.supportFragmentManager?.let { fragmentManager ->
                val guideDialog = GuideAuthenticationBottomDialog.newInstance(
                    Resource.getString(R.string.guided_authentication_title)
                )
                guideDialog.show(fragmentManager, null)
            }
        }
    }

    // 存储Context的弱引用
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Held weakly so the overlay code cannot keep a destroyed activity alive.
        contextRef = WeakReference(context)
    }

    /**
     * The layout listener was added to the root view's observer, so it is removed from that same
     * observer here while the view still exists.
     */
    override fun onDestroyView() {
        globalLayoutListener?.let {
            view?.rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
        super.onDestroyView()
    }

    /**
     * The loading popup is closed if it is still showing.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideLoading()
    }

    override fun onStart() {
        super.onStart()
        // 延迟设置peekHeight
        view?.let { v ->
            val parent = v.parent as View
            BottomSheetBehavior.from(parent).also { behavior ->
                v.post {
                    behavior.peekHeight = v.measuredHeight
                }
            }
        }
    }
}
