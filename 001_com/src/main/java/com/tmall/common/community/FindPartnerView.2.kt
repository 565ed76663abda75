package com.tmall.common.community

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.widget.CircleProgressView
import com.tmall.campus.ui.widget.FlowerCountView
import com.tmall.campus.ui.widget.PostVoteView
import com.tmall.campus.ui.widget.TripleAvatarView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.libpag.PAGView

/**
 * A LinearLayout that shows one post card; its child views come from view_find_partner and are
 * bound only when initView is called, not by the constructor.
 */
class FindPartnerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /**
     * The properties below are all lateinit and are assigned only in initView; none of them is
     * safe to read before that call.
     */
    lateinit var ivAvatar: ImageView
    lateinit var ivGender: ImageView
    lateinit var tvNickName: TextView
    lateinit var ivOfficialAuth: ImageView
    lateinit var tvSchool: TextView
    lateinit var ivMore: ImageView
    lateinit var clMore: ConstraintLayout
    lateinit var tvPostContent: TextView
    lateinit var clPhoto: ConstraintLayout
    lateinit var rvPhoto: RecyclerView
    lateinit var clChat: ConstraintLayout
    lateinit var clLike: ConstraintLayout
    lateinit var llTail: LinearLayout
    lateinit var tvComment: TextView
    lateinit var ivPostStatus: ImageView
    lateinit var clPost: ConstraintLayout
    lateinit var clSameSchoolTag: ConstraintLayout
    lateinit var flAiTag: FrameLayout
    lateinit var flAiRealTag: FrameLayout
    lateinit var clComment: ConstraintLayout
    lateinit var tvAiContent: TextView
    lateinit var tvAiRealContent: TextView
    lateinit var pagLike: PAGView
    lateinit var clTopping: ConstraintLayout
    lateinit var ivLike: ImageView
    lateinit var tvLike: TextView
    lateinit var groupChat: Group
    lateinit var clRetract: ConstraintLayout
    lateinit var clAttention: ConstraintLayout
    lateinit var tvAttention: TextView
    lateinit var clVerCompatibility: ConstraintLayout
    lateinit var postVote: PostVoteView
    lateinit var llFlowerGuide: View
    lateinit var llFlowerList: View
    lateinit var tripleAvatarView: TripleAvatarView
    lateinit var tvFlowerNickname: TextView
    lateinit var tvFlowerSend: TextView
    lateinit var flowerCountView: FlowerCountView
    lateinit var flLinkTag: FrameLayout
    lateinit var flBenefitLink: FrameLayout
    lateinit var llCommonLink: LinearLayout
    lateinit var tvBenefitTitle: TextView
    lateinit var tvCommonTitle: TextView
    lateinit var clDownloadMaterial: ConstraintLayout
    lateinit var llPrice: LinearLayout
    lateinit var tvFileSize: TextView
    lateinit var tvTitle: TextView
    lateinit var tvPrice: TextView
    lateinit var tvPurchased: TextView
    lateinit var flRightContent: FrameLayout
    lateinit var llUnlockNow: LinearLayout
    lateinit var tvUnlockNow: TextView
    lateinit var ivUnlockArrow: ImageView
    lateinit var llDownload: LinearLayout
    lateinit var tvDownload: TextView
    lateinit var ivDownload: ImageView
    lateinit var progressView: CircleProgressView
    lateinit var flContent: FrameLayout
    lateinit var ivSpecialLink: ImageView
    lateinit var audioPlayView: PostAudioView
    lateinit var groupCouponCardView: GroupCouponCardView

    fun initView(context: Context) {
        // Inflating with attachToRoot = true adds the layout's children directly under this
        // LinearLayout, so the returned view is this view itself and every findViewById below
        // searches the newly added children.
        val view = LayoutInflater.from(context).inflate(R.layout.view_find_partner, this, true)
        // Each lookup fills a lateinit property; reading any of them before initView has run
        // throws UninitializedPropertyAccessException, so callers must call initView before
        // binding data.
        ivAvatar = view.findViewById(R.id.iv_avatar)
        ivGender = view.findViewById(R.id.iv_gender)
        tvNickName = view.findViewById(R.id.tv_nick_name)
        ivOfficialAuth = view.findViewById(R.id.iv_official_auth)
        tvSchool = view.findViewById(R.id.tv_school)
        ivMore = view.findViewById(R.id.iv_more)
        clMore = view.findViewById(R.id.cl_more)
        tvPostContent = view.findViewById(R.id.tv_post_content)
        clPhoto = view.findViewById(R.id.cl_photo)
        rvPhoto = view.findViewById(R.id.rv_photo)
        clChat = view.findViewById(R.id.cl_chat)
        clLike = view.findViewById(R.id.cl_like)
        llTail = view.findViewById(R.id.ll_tail)
        tvComment = view.findViewById(R.id.tv_comment)
        ivPostStatus = view.findViewById(R.id.iv_post_status)
        clPost = view.findViewById(R.id.cl_post)
        pagLike = view.findViewById(R.id.pag_like)
        clTopping = view.findViewById(R.id.cl_topping)
        ivLike = view.findViewById(R.id.iv_like)
        tvLike = view.findViewById(R.id.tv_like)
        flAiTag = view.findViewById(R.id.fl_ai_tag)
        flAiRealTag = view.findViewById(R.id.fl_ai_real_tag)
        clComment = view.findViewById(R.id.cl_comment)
        tvAiContent = view.findViewById(R.id.tv_ai_content)
        tvAiRealContent = view.findViewById(R.id.tv_ai_real_content)
        groupChat = view.findViewById(R.id.group_chat)
        clRetract = view.findViewById(R.id.cl_retract)
        clAttention = view.findViewById(R.id.cl_attention)
        tvAttention = view.findViewById(R.id.tv_attention)
        clVerCompatibility = view.findViewById(R.id.cl_ver_compatibility)
        clSameSchoolTag = view.findViewById(R.id.cl_same_school_tag)
        postVote = view.findViewById(R.id.post_vote)
        llFlowerGuide = view.findViewById(R.id.ll_flower_guide)
        llFlowerList = view.findViewById(R.id.ll_flower_list)
        tripleAvatarView = view.findViewById(R.id.triple_avatar_view)
        tvFlowerNickname = view.findViewById(R.id.tv_flower_nickname)
        tvFlowerSend = view.findViewById(R.id.tv_flower_send)
        flowerCountView = view.findViewById(R.id.flower_count_view)

        flLinkTag = view.findViewById(R.id.fl_link_tag)
        flBenefitLink = view.findViewById(R.id.fl_benefit_link)
        llCommonLink = view.findViewById(R.id.ll_common_link)
        tvBenefitTitle = view.findViewById(R.id.tv_benefit_title)
        tvCommonTitle = view.findViewById(R.id.tv_common_title)

        clDownloadMaterial = view.findViewById(R.id.cl_download_material)
        llPrice = view.findViewById(R.id.ll_price)
        tvFileSize = view.findViewById(R.id.tv_file_size)
        // The property names differ from the layout ids here: tvTitle maps to tv_goods_title and
        // tvPrice to tv_goods_price.
        tvTitle = view.findViewById(R.id.tv_goods_title)
        tvPrice = view.findViewById(R.id.tv_goods_price)
        tvPurchased = view.findViewById(R.id.tv_purchased)
        flRightContent = view.findViewById(R.id.fl_right_content)
        llUnlockNow = view.findViewById(R.id.ll_unlock_now)
        tvUnlockNow = view.findViewById(R.id.tv_unlock_now)
        ivUnlockArrow = view.findViewById(R.id.iv_unlock_arrow)
        llDownload = view.findViewById(R.id.ll_download)
        tvDownload = view.findViewById(R.id.tv_download)
        ivDownload = view.findViewById(R.id.iv_download)
        progressView = view.findViewById(R.id.progressView)
        flContent = view.findViewById(R.id.fl_content)
        ivSpecialLink = view.findViewById(R.id.iv_special_link)
        audioPlayView = view.findViewById(R.id.audio_play_view)
        groupCouponCardView = view.findViewById(R.id.group_coupon_card)

        // These calls come after every lookup above, so they can safely use any of the bound child
        // views.
        initRecyclerView()
        registerUserInfoUpdateEvent()
        observeLifecycle()

        // 挂载后再更新，此时View已经完成测量（尺寸非0）
        tvAiContent.post {
            updateTextViewGradient()
        }
        // updateTextViewGradient is posted once for each text view, so it runs twice and each run
        // happens only after that view's own queued message, whichever view is laid out last.
        tvAiRealContent.post {
            updateTextViewGradient()
        }
    }

    fun preloadImageResource(data: PostInfo) {
        // A new CoroutineScope is created on every call and kept nowhere, so the launched job is
        // not cancelled when this view is detached or reused; it runs on the main dispatcher, so
        // the preload body may touch views.
        CoroutineScope(Dispatchers.Main).launch {
            preloadImageResourceBody(data)
        }
    }

}
