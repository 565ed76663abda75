/*
 * Shows one in-app banner at the top of an Activity's content view. It can be tapped to open a
 * route, closed with its button or an upward swipe, and is dismissed automatically after a delay.
 * show() posts to a main-looper Handler, checks the Activity is still alive, and removes any
 * earlier banners without animation. It then attaches a new NotificationView and, once the
 * slide-in ends, schedules dismissNotification. Live banners are tracked as weak references in
 * activeNotifications. dismissNotification slides a banner out, and only after that animation ends
 * does it detach the view and drop its reference.
 */
package com.tmall.campus.assistant.base.view

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.didi.drouter.api.DRouter
import com.tmall.campus.assistant.R
import com.tmall.campus.assistant.base.utils.PageUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.utils.extensions.dp
import java.lang.ref.WeakReference
import kotlin.math.abs

object InnerNotification {

    /**
     * Weak references keep this object from holding a banner alive after its Activity is gone.
     * cleanupNotifications prunes entries whose view has been collected.
     */
    private val activeNotifications = mutableListOf<WeakReference<NotificationView>>()
    private val mainHandler = Handler(Looper.getMainLooper())
    const val ANIMATION_DURATION = 300L
    const val DEFAULT_DURATION = 3000L
    /**
     * Used both as the banner's top margin and as extra travel in slideOut, so the banner leaves
     * through the top of the content view.
     */
    const val SLIDE_DISTANCE = 55 // dp

    /**
     * 清理无效的弱引用
     */
    fun cleanupNotifications() {
        activeNotifications.removeAll { it.get() == null }
    }

    /**
     * 不带动画直接关闭所有通知
     */
    fun dismissAllNotificationsDirectly() {
        cleanupNotifications()
        // Iterates over a copy, and errors while removing one view are only printed, so the loop
        // always reaches the clear below.
        activeNotifications.toList().forEach { weakRef ->
            weakRef.get()?.let { notification ->
                try {
                    notification.clearAnimation()
                    (notification.parent as? ViewGroup)?.removeView(notification)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        activeNotifications.clear()
    }

    /**
     * 显示通知
     * @param context 上下文
     * @param text 显示文字
     * @param routeUrl 点击跳转的路由地址，为空时不跳转
     * @param duration 显示时长，默认3秒
     * @param iconResId 图标资源ID
     */
    fun show(
        context: Context,
        text: String,
        routeUrl: String? = null,
        duration: Long = DEFAULT_DURATION,
        iconResId: Int? = null
    ) {
        // For a non-Activity context the safe-cast chain yields null, and null != false, so the
        // method returns here. Only a live Activity gets past this check; an application context,
        // for example, shows nothing.
        if ((context as? android.app.Activity)?.let { activity ->
                activity.isFinishing || activity.isDestroyed
            } != false
        ) {
            return
        }

        mainHandler.post {
            // Rechecked inside the post because the Activity can finish between scheduling and
            // running.
            val activity = context as? android.app.Activity ?: return@post
            if (activity.isFinishing || activity.isDestroyed) {
                return@post
            }

            val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
            if (rootView == null) {
                return@post
            }

            // 在显示新通知前，先直接移除所有之前的通知
            dismissAllNotificationsDirectly()

            val notificationView = NotificationView(context, text, routeUrl, iconResId)

            notificationView.setOnClickListener {
                // Opens the route only when routeUrl is non-empty, but the banner is dismissed on
                // every tap either way.
                if (!routeUrl.isNullOrEmpty()) {
                    DRouter
                        .build(INavigator::class.java)
                        .service.openPage(
                            context,
                            Uri.parse(routeUrl)
                        )
                }
                dismissNotification(notificationView)
            }

            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.TOP
                topMargin = SLIDE_DISTANCE.dp.toInt()
            }

            rootView.addView(notificationView, layoutParams)
            activeNotifications.add(WeakReference(notificationView))

            // The auto-dismiss timer starts only after the slide-in ends. With the defaults the
            // banner is on screen for about 300 + 3000 ms before its slide-out begins.
            notificationView.slideIn {
                mainHandler.postDelayed({ dismissNotification(notificationView) }, duration)
            }
        }
    }

    /**
     * A banner view whose touch handling turns vertical drags into swipe-to-dismiss and short,
     * still touches into clicks. Its slide animations call back into InnerNotification to be
     * detached.
     */
    class NotificationView(
        context: Context,
        val text: String,
        val routeUrl: String?,
        val iconResId: Int?
    ) : FrameLayout(context) {

        val textView: TextView
        val closeButton: ImageView

        /**
         * Raw screen coordinates at ACTION_DOWN; every later delta in this gesture is measured
         * from them.
         */
        private var startY = 0f
        private var startX = 0f
        /**
         * Translation at touch-down; a drag that does not dismiss springs back to this value.
         */
        private var initialTranslationY = 0f
        private var isDragging = false
        /**
         * Upward drag distance, in pixels, beyond which a release dismisses the banner.
         */
        private val minSwipeDistance = 100f
        private val swipeVelocityThreshold = 500f

        init {
            // Inflating with this as the parent adds the layout's root as a child of this
            // FrameLayout.
            val view = View.inflate(context, R.layout.view_common_notification, this)
            textView = view.findViewById(R.id.tv_content)
            textView.text = text

            closeButton = view.findViewById(R.id.iv_close)

            //曝光埋点
            Logger.bindExposureTag(this, BlockEnum.AI_NOTIFICATION.block, viewId = "0",
                args = mapOf("text" to text))

            closeButton.setOnClickListener {
                // The cast throws for a non-Activity context. The empty catch lets the close still
                // reach dismissNotification.
                try {
                    PageUtils.getPageName(context as Activity)?.let {
                        Logger.viewClick(it, BlockEnum.AI_NOTIFICATION_CLOSE.block)
                    }
                } catch (e: Exception) {
                }
                dismissNotification(this)
            }
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startY = event.rawY
                    startX = event.rawX
                    initialTranslationY = translationY
                    isDragging = false
                    // Consuming DOWN is required for this view to receive the MOVE and UP events
                    // that follow.
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaY = event.rawY - startY
                    val deltaX = event.rawX - startX

                    // 只处理竖向滑动
                    if (!isDragging && abs(deltaY) > abs(deltaX) && abs(deltaY) > 20f) {
                        // Dragging starts once vertical travel exceeds 20 px and is larger than
                        // horizontal travel. After that, the parent is told not to intercept, so
                        // it cannot steal the gesture.
                        isDragging = true
                        parent.requestDisallowInterceptTouchEvent(true)
                    }

                    if (isDragging) {
                        // 只允许向上滑动
                        if (deltaY < 0) {
                            // Downward movement is ignored, so the banner never moves below where
                            // the drag began.
                            val newTranslationY = initialTranslationY + deltaY
                            translationY = newTranslationY

                            // 根据滑动距离调整透明度
                            val alpha = (1f - abs(deltaY) / (height * 2)).coerceAtLeast(0.3f)
                            this.alpha = alpha
                        }
                    }
                    return true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (isDragging) {
                        val deltaY = event.rawY - startY
                        val velocity = abs(deltaY) / (System.currentTimeMillis() - event.downTime)

                        // 判断是否达到关闭条件
                        if (deltaY < -minSwipeDistance || velocity > swipeVelocityThreshold) {
                            dismissNotification(this)
                        } else {
                            // 回弹到原位
                            animate()
                                .translationY(initialTranslationY)
                                .alpha(1f)
                                .setDuration(200)
                                .start()
                        }

                        // Gives interception back to the parent and resets the flag, so the next
                        // gesture starts fresh.
                        parent.requestDisallowInterceptTouchEvent(false)
                        isDragging = false
                    } else {
                        // 点击事件
                        val deltaY = abs(event.rawY - startY)
                        val deltaX = abs(event.rawX - startX)
                        if (event.action == MotionEvent.ACTION_UP && deltaY < 20f && deltaX < 20f) {
                            performClick()
                        }
                    }
                    return true
                }
            }
            return super.onTouchEvent(event)
        }

        fun slideIn(onAnimationEnd: (() -> Unit)? = null) {
            // Posted so that height is measured after layout. The animation runs from -height to 0
            // in absolute pixels, so the banner starts just above its resting place.
            post {
                val height = height.toFloat()
                val animation = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.ABSOLUTE, -height, Animation.ABSOLUTE, 0f
                ).apply {
                    duration = ANIMATION_DURATION
                    interpolator = DecelerateInterpolator()
                    // Keeps the end state applied after the animation finishes.
                    fillAfter = true
                    setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {
                            this@NotificationView.alpha = 1f
                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            onAnimationEnd?.invoke()
                        }

                        override fun onAnimationRepeat(animation: Animation?) {}
                    })
                }
                startAnimation(animation)
            }
        }

        fun slideOut(onAnimationEnd: (() -> Unit)? = null) {
            // Travels the banner's height plus the top-margin offset, moving it fully above the
            // content view's top edge. fillAfter keeps it there until it is removed.
            val height = height.toFloat() + SLIDE_DISTANCE.dp.toInt()
            val animation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -height
            ).apply {
                duration = ANIMATION_DURATION
                interpolator = DecelerateInterpolator()
                fillAfter = true
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}
                    override fun onAnimationEnd(animation: Animation?) {
                        onAnimationEnd?.invoke()
                    }

                    override fun onAnimationRepeat(animation: Animation?) {}
                })
            }
            startAnimation(animation)
        }
    }

    /**
     * Posted so the touch handler, the close button and the timer can all call it. The view stays
     * attached until the slide-out ends; only then is it removed and its reference dropped. A
     * second call for the same view restarts the slide-out.
     */
    internal fun dismissNotification(notificationView: NotificationView) {
        mainHandler.post {
            notificationView.slideOut {
                try {
                    (notificationView.parent as? ViewGroup)?.removeView(notificationView)
                    activeNotifications.removeAll { it.get() == notificationView }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Animated counterpart of dismissAllNotificationsDirectly. Each banner keeps its entry in the
     * list until its own slide-out finishes.
     */
    fun dismiss() {
        mainHandler.post {
            activeNotifications.toList().forEach { weakRef ->
                weakRef.get()?.let { notification ->
                    dismissNotification(notification)
                }
            }
        }
    }
}
