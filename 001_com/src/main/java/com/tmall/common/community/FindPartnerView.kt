package com.tmall.common.community

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.route.IUserCenter
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.CircleProgressView
import com.tmall.campus.ui.widget.FlowerCountView
import com.tmall.campus.ui.widget.PostVoteView
import com.tmall.campus.ui.widget.TripleAvatarView
import com.tmall.campus.ui.widget.community.FindPartnerSource
import com.tmall.campus.ui.widget.community.ICommunityProvider
import com.tmall.campus.ui.widget.community.PostPhotoAdapter
import org.libpag.PAGView

class FindPartnerView : LinearLayout {

    // 帖子
    private lateinit var clPost: ConstraintLayout
    private lateinit var flContent: FrameLayout
    private lateinit var tvPostContent: TextView
    private lateinit var rvPhoto: RecyclerView
    private lateinit var audioPlayView: PostAudioView
    private lateinit var postVote: PostVoteView
    private lateinit var tvSchool: TextView
    private lateinit var clComment: ConstraintLayout
    private lateinit var clPhoto: ConstraintLayout
    private lateinit var clTopping: ConstraintLayout
    private lateinit var tvComment: TextView
    private lateinit var clLike: ConstraintLayout
    private lateinit var pagLike: PAGView
    private lateinit var ivLike: ImageView
    private lateinit var tvLike: TextView
    private lateinit var groupChat: Group
    private lateinit var progressView: CircleProgressView
    private lateinit var tvPurchased: TextView
    private lateinit var flLinkTag: FrameLayout
    private lateinit var flowerCountView: FlowerCountView
    private lateinit var llFlowerList: View
    private lateinit var llFlowerGuide: View
    private lateinit var tvFlowerSend: TextView
    private lateinit var tvFlowerNickname: TextView
    private lateinit var clChat: ConstraintLayout
    private lateinit var clMore: ConstraintLayout
    private lateinit var flRightContent: FrameLayout
    private lateinit var ivPostStatus: ImageView
    private lateinit var clRetract: ConstraintLayout
    private lateinit var llTail: LinearLayout
    private lateinit var ivAvatar: ImageView
    private lateinit var tvNickName: TextView
    private lateinit var ivGender: ImageView
    private lateinit var clAttention: ConstraintLayout
    private lateinit var tvAttention: TextView
    private lateinit var ivMore: ImageView
    private lateinit var clVerCompatibility: ConstraintLayout
    private lateinit var ivOfficialAuth: ImageView
    private lateinit var clSameSchoolTag: ConstraintLayout
    private lateinit var tripleAvatarView: TripleAvatarView
    private lateinit var tvTitle: TextView
    private lateinit var tvDownload: TextView
    private lateinit var clDownloadMaterial: ConstraintLayout
    private lateinit var llDownload: LinearLayout
    private lateinit var ivDownload: ImageView
    private lateinit var flAiTag: FrameLayout
    private lateinit var tvAiContent: TextView
    private lateinit var flAiRealTag: FrameLayout
    private lateinit var tvAiRealContent: TextView
    private lateinit var tvFileSize: TextView
    private lateinit var llPrice: LinearLayout
    private lateinit var tvPrice: TextView
    private lateinit var flBenefitLink: FrameLayout
    private lateinit var tvBenefitTitle: TextView
    private lateinit var llUnlockNow: LinearLayout
    private lateinit var tvUnlockNow: TextView
    private lateinit var ivUnlockArrow: ImageView
    private lateinit var llCommonLink: LinearLayout
    private lateinit var ivSpecialLink: ImageView
    private lateinit var tvCommonTitle: TextView
    private lateinit var groupCouponCardView: GroupCouponCardView

    /**
     * All listener properties start as null and are assigned by the host. The view holds each
     * callback only through these fields.
     */
    var onAvatarClickListener: ((Boolean, String) -> Unit)? = null
    var onMoreLoginVerifyListener: (() -> Unit)? = null
    var onAttentionListener: ((String, String) -> Unit)? = null
    var onTopRetractListener: ((String) -> Unit)? = null
    var onChatListener: ((PostInfo) -> Unit)? = null
    var onCommentOnListener: ((PostInfo) -> Unit)? = null
    var onLinkTagClickListener: ((String) -> Unit)? = null
    var onSpecialLinkClickListener: ((String) -> Unit)? = null
    var onGuideUpgradeListener: (() -> Unit)? = null
    var onLikePostListener: ((String, Boolean) -> Unit)? = null
    var onSendFlowerListener: ((String, String) -> Unit)? = null
    var onVoteOptionClickListener: ((String, String, String) -> Unit)? = null
    /**
     * This holds the post currently bound to this view. It is null until data is set.
     */
    private var data: PostInfo? = null
    private var source: FindPartnerSource? = null
    private var adapter: PostPhotoAdapter? = null
    private var isPaidGoodsPost = false
    /**
     * This is a nullable Boolean, so it has three states. null stays distinct from false, and a
     * check for false does not match null.
     */
    private var isSystemPost: Boolean? = null
    private var pageName: String? = null
    /**
     * This flag belongs to each instance, unlike the shared flags in the companion object. It
     * records state for this view only.
     */
    private var thisViewSendFlower = false
    /**
     * This is public so the host can change it before data is bound. The default is true.
     */
    var showFlowerList = true
    /**
     * This is public with a default of 3. The host can override it per view.
     */
    var spanCount = 3
    /**
     * The service is looked up on first use, not during construction. The lookup uses this view's
     * context, so it needs the context the view was created with.
     */
    private val userCenter: IUserCenter by lazy {
        Router.with(this.context).getService(IUserCenter::class.java)
    }
    /**
     * This is looked up lazily in the same way as userCenter. A view that never touches the
     * provider never resolves it.
     */
    private val provider: ICommunityProvider by lazy { Router.with(this.context).getService(ICommunityProvider::class.java) }

    private var supportFragmentManager: FragmentManager? = null
    var onReportListener: ((String?, String?) -> Unit)? = null
    var onDeletePostListener: ((String?) -> Unit)? = null
    var onPublicPostListener: ((String?) -> Unit)? = null

    /**
     * The pixel sizes are read once, at construction. toInt() truncates, so a 2dp dimen at density
     * 2.75 (5.5px) becomes 5px.
     */
    private val margin2 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_2).toInt()
    private val margin4 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_4).toInt()
    private val margin6 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_6).toInt()
    private val margin58 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_58).toInt()
    private val margin12 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_12).toInt()
    private val margin28 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_28).toInt()
    private val margin84 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_84).toInt()

    /**
     * These members live on the companion, so their values are shared by every FindPartnerView
     * instance. A write from one view is seen by all the others.
     */
    companion object {
        // This holds a single PostInfo for the whole process. Opening "more" on a second view
        // replaces the value set by the first.
        var ivMoreData: PostInfo? = null
        var loginVerify = false
        const val TAB_FIND_SENSE = "FIND_SENSE"
        const val USERINFO_UPDATE_EVENT = "userInfoUpdateEvent"
        var isDisplay: Boolean = true
        const val AI_POST_TYPE = "AI"
        const val SMALL_POST_LIKE_PAG = "assets://pag/small_post_like.pag"
        const val TAG = "FindPartnerView"
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Every constructor ends here, so views built in code and views inflated from XML both run
     * initView. Reading any lateinit view before initView has run throws
     * UninitializedPropertyAccessException.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }
}
