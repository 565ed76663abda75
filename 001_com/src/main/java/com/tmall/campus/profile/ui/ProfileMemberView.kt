package com.tmall.campus.profile.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Path
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.R
import com.tmall.campus.profile.bean.ProfileFrameworkInfo
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.enums.AuthStatus
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil

import java.util.HashMap

/**
 * Function: 个人中心 -会员模块
 */
internal class ProfileMemberView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * Every lateinit view reference is assigned once in initView from the inflated layout. Every
     * other method assumes the init block has already run.
     */
    private lateinit var clMemberBg: ConstraintLayout
    private lateinit var ivMemberTitle: ImageView
    private lateinit var clSaveMoney: ConstraintLayout
    private lateinit var tvSaveMoney: TextView
    private lateinit var ivSaveMoneyArrow: ImageView
    private lateinit var ivArrowDown: ImageView
    private lateinit var tvViewMore: TextView
    private lateinit var ivViewMoreArrow: ImageView
    private lateinit var clAuthentication: ConstraintLayout
    private lateinit var tvAuthentication: TextView
    private lateinit var ivAuthenticationArrow: ImageView
    private lateinit var rvProfileMember: RecyclerView
    private lateinit var ivScanLight: ImageView

    /**
     * 生命周期 Owner
     */
    private var owner: LifecycleOwner? = null

    /**
     * The adapter is created on first access, which happens in initRecyclerView during
     * construction. The same instance then receives the click listener and the items on every
     * later setData call.
     */
    private val profileMemberAdapter: ProfileMemberAdapter by lazy {
        ProfileMemberAdapter()
    }

    /**
     * initView runs before the property initializers declared below it. Those initializers only
     * set null, so all views are bound before any public method can be reached.
     */
    init {
        initView(context)
    }

    /**
     * Holds the functions list from the latest setData call. A null or empty list leaves the
     * adapter untouched, so it keeps showing whatever items it had before.
     */
    private var memberList: List<ProfileFrameworkInfo.MemberBenefit>? = null

    /**
     * 点击查看更多
     */
    var onViewMoreClickListener: ((url: String) -> Unit)? = null

    /**
     * 点击节省金额
     */
    var onSaveMoneyClickListener: ((url: String) -> Unit)? = null

    /**
     * 学生认证点击
     */
    var onStudentAuthClickListener: (() -> Unit)? = null

    /**
     * Assigning this does not reach the adapter directly. setData copies it into the adapter only
     * when the list is non-empty, so set it before calling setData.
     */
    var onMemberItemClickListener: ((url: String) -> Unit)? = null

    /**
     * 初始化View
     */
    private fun initView(context: Context) {
        // With attachToRoot set to true, the layout's views become children of this view and
        // inflate returns this view itself. The findViewById calls below therefore search this
        // view's own children.
        val rootView = LayoutInflater.from(context).inflate(R.layout.view_profile_member, this, true)
        this.run {
            clMemberBg = rootView.findViewById(R.id.cl_member_bg)
            ivMemberTitle = rootView.findViewById(R.id.iv_member_title)

            clSaveMoney = rootView.findViewById(R.id.cl_save_money)
            tvSaveMoney = rootView.findViewById(R.id.tv_save_money)
            ivSaveMoneyArrow = rootView.findViewById(R.id.iv_save_money_arrow)
            ivArrowDown = rootView.findViewById(R.id.iv_arrow_down)

            tvViewMore = rootView.findViewById(R.id.tv_view_more)
            ivViewMoreArrow = rootView.findViewById(R.id.iv_view_more_arrow)

            clAuthentication = rootView.findViewById(R.id.cl_authentication)
            tvAuthentication = rootView.findViewById(R.id.tv_authentication)
            ivAuthenticationArrow = rootView.findViewById(R.id.iv_authentication_arrow)

            rvProfileMember = rootView.findViewById(R.id.rv_profile_member)

            ivScanLight = rootView.findViewById(R.id.iv_scan_light)
        }
        // 认证模块设置上移动
        (clAuthentication.layoutParams as LayoutParams).let {
            // The negative top margin pulls the authentication block up by dp_22 so it overlaps
            // the content above it. For example, if dp_22 resolves to 66 px, topMargin becomes
            // -66. Assigning layoutParams back requests a new layout.
            it.topMargin = -Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_22).toInt()
            clAuthentication.layoutParams = it
        }

        // Runs after all views are bound, since both helpers dereference the lateinit fields.
        initRecyclerView()
        initListener()
    }

    /**
     * Function: 初始化埋点信息
     */
    fun registerBindExposureTag(data: ProfileFrameworkInfo.MemberResource) {
        // 查看更多埋点
        Logger.bindExposureTag(tvViewMore, BlockEnum.PROFILEBLOCK_RIGHT_MORE.block, "0", BeanUtils.beanListToMap(data))
        // 节省金额埋点
        Logger.bindExposureTag(clSaveMoney, BlockEnum.PROFILEBLOCK_RIGHT_SAVEMONEY.block, "0", BeanUtils.beanListToMap(data))
        // 认证埋点
        val auditStatusCode = HashMap<String, String>()
        // The status is added only when it is non-null, so a null status sends an empty map with
        // the authentication exposure tag.
        data.studentCheckStatus?.run {
            auditStatusCode["studentCheckStatus"] = this
        }
        Logger.bindExposureTag(clAuthentication, BlockEnum.PROFILEBLOCK_RIGHT_STUDENTAUDIT.block, "0", auditStatusCode)

    }

    /**
     * 设置生命周期 Owner
     */
    fun setLifecycleOwner(owner: LifecycleOwner) {
        // The owner is stored first because observeLifecycle reads this field and does nothing
        // while it is null.
        this.owner = owner
        observeLifecycle()
    }

    /**
     * 监听生命周期
     */
    fun observeLifecycle() {
        // The lifecycle dispatches ON_RESUME each time the owner resumes, and the sweep replays
        // each time. If the owner is already resumed when the observer is added, the lifecycle
        // brings it up to date at once, so scanLight also runs immediately.
        owner?.lifecycle?.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                scanLight()
            }
        })
    }

    /**
     * 开始做光效动画
     */
    fun scanLight() {
        // The member background supplies the bounds that the sweep travels across.
        showScanViewAnim(ivScanLight, clMemberBg)
    }

    /**
     * 执行动画
     */
    fun showScanViewAnim(view: View, bgView: View) {
        // The light is shown only for the sweep and hidden again in onAnimationEnd.
        ivScanLight.visible()
        val path = Path()
        // The path runs from bgView's top-left corner to its bottom-right corner, in its parent's
        // coordinates. For example, bounds left 0, top 0, right 300, bottom 120 move the light's
        // translation from (0,0) to (300,120).
        path.moveTo(bgView.left.toFloat(), bgView.top.toFloat())
        path.lineTo(bgView.right.toFloat(), bgView.bottom.toFloat())
        // With two property names and a Path, each animated point sets translationX from the
        // path's x and translationY from its y, so the light moves diagonally.
        val animator = ObjectAnimator.ofFloat(view, "translationX", "translationY", path)

        val animatorSet = AnimatorSet()
        // The sweep waits 200 ms and then travels for 1000 ms. The set's duration is applied to
        // its child animator.
        animatorSet.startDelay = 200
        animatorSet.duration = 1000
        animatorSet.play(animator)
        animatorSet.start()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                ivScanLight.gone()
            }
        })
    }

    /**
     * 初始化监听
     */
    private fun initListener() {
        // The listener removes itself on the first global layout pass, so its callback runs only
        // once for this view.
        clMemberBg.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                clMemberBg.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        // Benefit items scroll horizontally in normal, non-reversed order.
        rvProfileMember.layoutManager = LinearLayoutManager(
            rvProfileMember.context, LinearLayoutManager.HORIZONTAL, false
        )
        rvProfileMember.adapter = profileMemberAdapter
    }

    /**
     * 设置数据
     */
    fun setData(data: ProfileFrameworkInfo.MemberResource) {
        // initData sets save-money visibility and rebinds the click handlers to this data object.
        // setUserInfo then picks the authentication state and colour theme. The exposure tags are
        // bound last, with the same data.
        initData(data)
        setUserInfo(data.studentCheckStatus)
        registerBindExposureTag(data)
        memberList = data.functions
        // The adapter receives the item listener and the items only when functions is non-null and
        // non-empty.
        memberList?.run {
            if (this.isNotEmpty()) {
                profileMemberAdapter.onItemClickListener = onMemberItemClickListener
                memberList?.run {
                    profileMemberAdapter.setData(this, data.studentCheckStatus)
                }
            }
        }

        // 启动光效动画
        scanLight()
    }

    /**
     * Every call replaces the three click handlers. Each handler closes over the data passed in,
     * so clicks always report the latest values.
     */
    fun initData(data: ProfileFrameworkInfo.MemberResource) {
        // 节省金额
        if (data.saveMoney.isNullOrBlank()) {
            clSaveMoney.gone()
            ivArrowDown.gone()
        } else {
            clSaveMoney.visible()
            ivArrowDown.visible()
            tvSaveMoney.text = data.saveMoney
        }
        // 对应点击事件
        clSaveMoney.setOnThrottleClickListener {
            // Navigation happens only when a URL exists, but the click is logged either way.
            data.saveMoneyJumpUrl?.run {
                onSaveMoneyClickListener?.invoke(this)

            }
            // The click arguments contain only the fields that are non-null.
            val args = HashMap<String, String>()
            data.saveMoney?.run {
                args["saveMoney"] = this
            }
            data.saveMoneyJumpUrl?.run {
                args["saveMoneyJumpUrl"] = this

            }
            Logger.viewClick(
                "Page_Mine", BlockEnum.PROFILEBLOCK_RIGHT_SAVEMONEY.block,
                UTDataUtil.getArgsData(null, args)
            )

        }
        // 查看更多
        tvViewMore.setOnThrottleClickListener {
            data.jumpUrl?.run {
                onViewMoreClickListener?.invoke(this)
            }
            val args = HashMap<String, String>()
            data.jumpUrl?.run {
                args["jumpUrl"] = this
            }
            Logger.viewClick(
                "Page_Mine", BlockEnum.PROFILEBLOCK_RIGHT_MORE.block,
                UTDataUtil.getArgsData(null, args)
            )

        }
        // 认证页点击
        clAuthentication.setOnThrottleClickListener {
            // In the under-review state setUserInfo disables this container, and a disabled view
            // does not deliver clicks, so this handler does not run in that state.
            onStudentAuthClickListener?.invoke()
            val args = HashMap<String, String>()
            data.studentCheckStatus?.run {
                args["studentCheckStatus"] = this
            }
            Logger.viewClick(
                "Page_Mine", BlockEnum.PROFILEBLOCK_RIGHT_STUDENTAUDIT.block,
                UTDataUtil.getArgsData(null, args)
            )
        }
    }

    /**
     * 设置不同的学员状态
     */
    private fun setUserInfo(authStatus: String?) {
        // A null or unmatched status changes nothing in the authentication block, so it keeps the
        // visibility and text from the previous call or from the layout.
        when (authStatus) {
            AuthStatus.AUTHENTICATED.value -> { // 已认证
                clAuthentication.gone()
            }
            AuthStatus.AUTHENTICATE_FAILED.value -> { // 认证失败
                clAuthentication.visible()
                ivAuthenticationArrow.visible()
                clAuthentication.isEnabled = true
                tvAuthentication.text = Resource.getString(R.string.profile_authentication_failed)
            }
            AuthStatus.UNDER_REVIEW.value -> { // 认证审核中
                clAuthentication.visible()
                ivAuthenticationArrow.gone()
                // Disabling the container blocks its click handler while the review is pending.
                clAuthentication.isEnabled = false
                tvAuthentication.text = Resource.getString(R.string.profile_under_review)
            }
            AuthStatus.NOT_AUTHENTICATE.value -> { // 未认证
                ivAuthenticationArrow.visible()
                clAuthentication.visible()
                clAuthentication.isEnabled = true
                tvAuthentication.text = Resource.getString(R.string.profile_authenticate)
            }
            AuthStatus.AUTH_EXPIRE.value -> { // 认证过期
                ivAuthenticationArrow.visible()
                clAuthentication.visible()
                clAuthentication.isEnabled = true
                tvAuthentication.text = Resource.getString(R.string.profile_authentication_expire)
            }
        }

        // Only AUTHENTICATED selects the student theme. Every other value, including null, falls
        // through to the mengxin theme.
        if (authStatus == AuthStatus.AUTHENTICATED.value) { // 已认证
            clMemberBg.background = Resource.getDrawable(R.drawable.bg_student_member_benefits)
            ivMemberTitle.setImageResource(R.drawable.ic_student_member_title)

            // 节省金额
            clSaveMoney.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_student_member_save_money)
            tvSaveMoney.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.ct_student_member_save_money))
            ivSaveMoneyArrow.setImageResource(R.drawable.ic_student_member_arrow)
            ivArrowDown.setImageResource(R.drawable.ic_student_member_arrow_down)

            // 查看更多
            tvViewMore.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.ct_student_view_more))
            ivViewMoreArrow.setImageResource(R.drawable.ic_student_member_arrow)
        } else {
            clMemberBg.background = Resource.getDrawable(R.drawable.bg_mengxin_member_benefits)
            ivMemberTitle.setImageResource(R.drawable.ic_mengxin_member_title)

            clSaveMoney.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_mengxin_member_save_money)
            // The save-money text colour reuses the mengxin view-more colour resource.
            tvSaveMoney.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.ct_mengxin_view_more))
            ivSaveMoneyArrow.setImageResource(R.drawable.ic_mengxin_member_arrow)
            ivArrowDown.setImageResource(R.drawable.ic_mengxin_member_arrow_down)

            tvViewMore.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.ct_mengxin_view_more))
            ivViewMoreArrow.setImageResource(R.drawable.ic_mengxin_member_arrow)
        }
    }
}
