package com.tmall.common.community

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.didi.drouter.api.DRouter
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.ui.getHostActivity
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.FlowerBizType
import com.tmall.campus.ui.widget.community.FindPartnerSource
import com.tmall.campus.ui.widget.community.PostDetailRefreshEvent
import com.tmall.campus.ui.widget.dialog.AiPostBottomDialog
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class FindPartnerView(context: Context) : LinearLayout(context) {

    private lateinit var clAttention: ConstraintLayout
    private lateinit var clChat: ConstraintLayout
    private lateinit var clComment: ConstraintLayout
    private lateinit var clLike: ConstraintLayout
    private lateinit var clMore: ConstraintLayout
    private lateinit var clRetract: ConstraintLayout
    private lateinit var clVerCompatibility: ConstraintLayout
    private lateinit var flAiRealTag: FrameLayout
    private lateinit var flAiTag: FrameLayout
    private lateinit var flLinkTag: FrameLayout
    private lateinit var ivAvatar: ImageView
    private lateinit var ivSpecialLink: ImageView
    private lateinit var llFlowerGuide: View
    private lateinit var tvPostContent: TextView

    private var source: FindPartnerSource? = null
    private var supportFragmentManager: FragmentManager? = null

    var data: PostInfo? = null

    var onGuideUpgradeListener: (() -> Unit)? = null

    /**
     * Each call replaces every click listener with ones bound to the given post; the lateinit
     * views must be assigned before this is called.
     */
    fun initListener(
        data: PostInfo,
    ) {

        clMore.setOnThrottleClickListener(moreClickListener(data,this))
        clRetract.setOnThrottleClickListener(retractClickListener(data,this))
        clLike.setOnThrottleClickListener {
            // This scope is tied to no lifecycle, so the like action is not cancelled when the
            // view is detached.
            CoroutineScope(Dispatchers.Main).launch {
                likeAction(this@FindPartnerView,data)
            }
        }
        clComment.setOnThrottleClickListener { onCommentOnListener?.invoke(data) }
        clChat.setOnThrottleClickListener { doChat(data) }
        ivAvatar.setOnThrottleClickListener(avatarClickListener(data,this))
        rootView.setOnThrottleClickListener {
            goPostDetail(data)
        }
        flAiTag.setOnThrottleClickListener {
            val activity = getHostActivity(this) as? FragmentActivity
            activity?.let {  act ->
                provider?.checkAuthentication(act,null ,aiAuthCallback(data,this))
            }
        }
        flAiRealTag.setOnThrottleClickListener {
            val activity = getHostActivity(this)
            if (activity is FragmentActivity){
                data.aiPhotoStyle?.let {
                    // Prefer the animated background when one is set
                    val url = if (it.backgroundGif.isNullOrBlank()) it.backgroundImage else it.backgroundGif
                    val dialog = AiPostBottomDialog.newInstance(url,
                        it.title,it.subTitle,"AI_REAL")
                    dialog.setOnTryAiClickListener(
                        aiTryClickListener(this)
                    )
                    // With no fragment manager set, the dialog is built but never shown.
                    supportFragmentManager?.let { fm -> dialog.show(fm, "AiRealBottomDialog") }
                }
            }
        }
        tvPostContent.setOnThrottleClickListener {
            goPostDetail(data)
        }
        clAttention.setOnThrottleClickListener(attentionClickListener(data,this))
        clVerCompatibility.setOnThrottleClickListener {
            onGuideUpgradeListener?.invoke()
        }
        llFlowerGuide.setOnThrottleClickListener(flowerGuideClickListener(data,this))
        flLinkTag.setOnThrottleClickListener(linkTagClickListener(data,this))
        ivSpecialLink.setOnThrottleClickListener(specialLinkClickListener(data,this))
    }

    fun sendFlower(bizId: String, id: String?) {
        context.launch(Dispatchers.Main) {
            // Stops silently when the host is not a FragmentActivity, since the flower check needs
            // one.
            val activity = getHostActivity(this@FindPartnerView) as? FragmentActivity ?: return@launch
            provider?.checkSendFlower(activity, FlowerBizType.DZ_POST.type,sendFlowerCallback(bizId,id,activity,this@FindPartnerView))
        }
    }

    fun goPostDetail(postInfo: PostInfo) {
        // Inside post detail or media preview detail the user is already on the detail screen, so
        // this returns without routing; opening it again would only stack another copy.
        if (source == FindPartnerSource.POST_DETAIL || source == FindPartnerSource.MEDIA_PREVIEW_DETAIL) {
            return
        }
        // The post is passed as both its id and the whole object, so the detail screen gets the id
        // plus the already loaded post data.
        val router = DRouter.build("/post/detail").apply {
            putExtra("postId", postInfo.id)
            putExtra("preload", postInfo.preload)
            putExtra("postInfo", postInfo)
        }
        router.start(context)
    }

    companion object{
        // Set once a login has been started from this view
        var loginVerify : Boolean = false
    }

    /**
     * When logged in, handleListener runs at once. Otherwise only a login is started and the
     * shared flag is set; handleListener is not called here after the login finishes.
     */
    fun loginVerify(data: PostInfo) {
        CoroutineScope(Dispatchers.Main).launch {
            val isLogin = userCenter?.isLogin() ?: false
            if (isLogin) {
                handleListener(data)
            } else {
                userCenter?.startLogin()
                // This flag lives in the companion object, so it is shared by every
                // FindPartnerView, not kept per post.
                loginVerify = true
            }
        }
    }

    fun registerUserInfoUpdateEvent() {
        LiveEventBus
            .on("userInfoUpdateEvent")
            .observeBoolean(context as LifecycleOwner, null, sticky = false,
                userInfoObserver(this,this)
            )
    }

    var onCommentOnListener: ((data: PostInfo) -> Unit)? = null

    fun registerPostDetailRefreshEvent() {
        LiveEventBus
            .on(PostDetailRefreshEvent::class.java)
            .observe(context as LifecycleOwner, ownerKey) {
                // Every instance receives each refresh event, so the id check keeps a view to
                // events for the post it is showing. If data is null, only an event whose post id
                // is also null passes.
                if (it.postInfo.id == data?.id) {
                    context.launch(Dispatchers.Main) {
                        refreshDetailAction(this@FindPartnerView,it)
                    }
                }
            }
    }

}
