/*
 * Drives a profile-page RecyclerView. Adapter position 0 is always a top header built from
 * userInfo and socialInfo. Every later position shows one ProfileRecyclerItem from data, shifted
 * by one. The item's type picks the holder class in onCreateViewHolder, and onBindViewHolder
 * routes each holder to its bind method, which casts item.data to the shape that row expects.
 * Click listeners are only stored by their setters and are handed to the views at bind time. The
 * banner row loads an ad and then takes its own item out of the list through removeItemAt.
 */
package com.tmall.campus.profile.ui

import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.enums.AdConfigNode
import com.tmall.campus.ad.enums.AdNode
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils
import com.tmall.campus.profile.R
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info
import com.tmall.campus.profile.bean.ProfileRecyclerItem
import com.tmall.campus.profile.ui.benefit.BenefitCard
import com.tmall.campus.profile.ui.paidvip.PaidVipView
import com.tmall.campus.profile.ui.widget.ProfileMyServiceScrollView
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.biz.UserInfo

/**
 * context is used by the banner holder as the context for showMixAd.
 */
class ProfileAdapter constructor(
    val context: Context,
    val lifecycleOwner: LifecycleOwner,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read only when the top header at position 0 is bound.
     */
    private var userInfo: UserInfo? = null
    /**
     * Backing list for positions 1 and up, always read with position - 1. setData clears and
     * refills this same instance.
     */
    private var data: MutableList<ProfileRecyclerItem> = mutableListOf()

    /**
     * Stored without any notify call, so a new value reaches the top view only when position 0 is
     * next bound, for example after setHeaderData or setData.
     */
    private var socialInfo: ProfileFrameworkV2Info.SocialInfo? = null

    /**
     * Each listener stays null until its setter runs and is copied into its view only at bind
     * time. A listener set after a row is bound shows up only once that row binds again.
     */
    private var onEditUserInfoClickListener: (() -> Unit)? = null
    private var onToProfilePostClickListener: (() -> Unit)? = null
    private var onViewMoreClickListener: ((String) -> Unit)? = null
    private var onMemberItemClickListener: ((String) -> Unit)? = null
    private var onToolsClickListener: ((String) -> Unit)? = null
    private var onModuleClickListener: ((String) -> Unit)? = null
    private var onOrderClickListener: ((String) -> Unit)? = null
    private var onViewAllOrderClickListener: ((String) -> Unit)? = null
    private var onSaveMoneyClickListener: ((String) -> Unit)? = null
    private var onProfileBannerItemClick: ((String) -> Unit)? = null
    /**
     * Returns Boolean and is shared by the top view and the benefit card in the member row.
     */
    private var onStudentAuthClickListener: (() -> Boolean)? = null

    fun setHeaderData(userInfo: UserInfo?) {
        this.userInfo = userInfo
        // Rebinds only position 0, which also refreshes socialInfo and the header's listeners.
        notifyItemRangeChanged(0, 1)
    }

    fun setSocialInfo(socialInfo: ProfileFrameworkV2Info.SocialInfo?) {
        this.socialInfo = socialInfo
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen. notifyDataSetChanged rebinds every row, the header included.
     */
    fun setData(data: List<ProfileRecyclerItem>) {
        this.data.apply {
            clear()
            addAll(data)
        }
        notifyDataSetChanged()
    }

    fun setOnEditUserInfoClickListener(listener: () -> Unit) {
        onEditUserInfoClickListener = listener
    }

    fun setOnStudentAuthClickListener(listener: () -> Boolean) {
        onStudentAuthClickListener = listener
    }

    fun setOnProfileBannerItemClick(listener: (String) -> Unit) {
        onProfileBannerItemClick = listener
    }

    fun setOnModuleClickListener(listener: (String) -> Unit) {
        onModuleClickListener = listener
    }

    fun setOnToolsClickListener(listener: (String) -> Unit) {
        onToolsClickListener = listener
    }

    fun setOnSaveMoneyClickListener(listener: (String) -> Unit) {
        onSaveMoneyClickListener = listener
    }

    fun setOnViewMoreClickListener(listener: (String) -> Unit) {
        onViewMoreClickListener = listener
    }

    fun setOnMemberItemClickListener(listener: (String) -> Unit) {
        onMemberItemClickListener = listener
    }

    fun setOnOrderClickListener(listener: (String) -> Unit) {
        onOrderClickListener = listener
    }

    fun setOnViewAllOrderClickListener(listener: (String) -> Unit) {
        onViewAllOrderClickListener = listener
    }

    fun setToProfilePostClickListener(listener: () -> Unit) {
        onToProfilePostClickListener = listener
    }

    /**
     * View types map as follows: 0 is top, 1 is tools, 2 is module, 3 is banner, 4 and 6 are
     * member, and 5 is order. Any other type falls back to the tools layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.header_profile_top, parent, false)
                ProfileTopHeader(view)
            }
            1 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.header_profile_tools, parent, false)
                ProfileToolHeader(view)
            }
            2 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.header_profile_module, parent, false)
                ProfileModuleHeader(view)
            }
            3 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.header_profile_ad, parent, false)
                ProfileBannerHeader(view)
            }
            // Both types use one member layout. bindData then chooses which child view to show
            // from the class of item.data.
            4, 6 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.header_profile_member, parent, false)
                ProfileMemberHeader(view)
            }
            5 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.header_profile_order, parent, false)
                ProfileOrderHeader(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.header_profile_tools, parent, false)
                ProfileToolHeader(view)
            }

        }
    }

    /**
     * Dispatches on the holder's class, not on the view type. Every row except the header reads
     * data at position - 1 to skip the header slot.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProfileTopHeader) {
            holder.bindProfileTop(userInfo)
        } else if (holder is ProfileToolHeader) {
            holder.bindProfileTools(data[position - 1])
        } else if (holder is ProfileModuleHeader) {
            holder.bindProfileModule(data[position - 1])
        } else if (holder is ProfileBannerHeader) {
            holder.bindProfileBanner(data[position - 1])
        } else if (holder is ProfileOrderHeader) {
            holder.bindProfileOrder(data[position - 1])
        } else if (holder is ProfileMemberHeader) {
            holder.bindData(data[position - 1])
        }
    }

    // Position 0 is the top header; the remaining positions map onto data shifted by one.
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 0
            else -> data[position - 1].type
        }
    }

    /**
     * The +1 is the header slot, so the list still shows the top header when data is empty.
     */
    override fun getItemCount(): Int = data.size + 1

    inner class ProfileToolHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profileTool: ProfileMyServiceScrollView = itemView.findViewById(R.id.view_profile_module)

        /**
         * The is List<*> check cannot test the element type because of erasure, so the cast to
         * List<ToolInfoV2> goes through unchecked. Any exception thrown inside this try is printed
         * and the row is left as it was.
         */
        fun bindProfileTools(item: ProfileRecyclerItem) {
            try {
                if (item.data !is List<*>) return
                (item.data as? List<ProfileFrameworkV2Info.ToolInfoV2>)?.let {
                    profileTool.onModuleClickListener = onToolsClickListener
                    // Sizes 1 to 4 set the per-line count to the size, so 3 tools gives 3f. Size 0
                    // or more than 4 sets nothing, and the count from this holder's earlier bind
                    // stays in effect.
                    when (it.size) {
                        0 -> {
                        }
                        1 -> {
                            profileTool.setSingleLineCount(1f)
                        }
                        2 -> {
                            profileTool.setSingleLineCount(2f)
                        }
                        3 -> {
                            profileTool.setSingleLineCount(3f)
                        }
                        4 -> {
                            profileTool.setSingleLineCount(4f)
                        }
                        else -> Unit
                    }
                    // Runs for an empty list as well, after the listener has been assigned.
                    profileTool.setData(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    inner class ProfileTopHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profileTop: ProfileTopView = itemView.findViewById(R.id.view_top)

        fun bindProfileTop(userInfo: UserInfo?) {
            // The listeners are reassigned on every bind, so the view always gets the adapter's
            // current values.
            profileTop.setUserInfo(userInfo)
            profileTop.setSocialInfo(socialInfo)
            profileTop.onEditUserInfoClickListener = onEditUserInfoClickListener
            profileTop.onStudentAuthClickListener = onStudentAuthClickListener
            profileTop.onToProfilePostClickListener = onToProfilePostClickListener
        }
    }

    inner class ProfileModuleHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profileModule: ProfileMyServiceScrollView = itemView.findViewById(R.id.view_profile_module)

        fun bindProfileModule(item: ProfileRecyclerItem) {
            try {
                (item.data as? ProfileFrameworkV2Info.ModuleInfoV2)?.functions?.let { data ->
                    profileModule.onModuleClickListener = onModuleClickListener
                    // The module row always uses a fixed count of 4.75f, whatever the number of
                    // functions.
                    profileModule.setSingleLineCount(4.75f)
                    profileModule.setData(data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    inner class ProfileBannerHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val flAdContainer: FrameLayout = itemView.findViewById(R.id.fl_ad_container)
        /**
         * Both values belong to each holder, so a newly created banner holder starts with
         * lastAdTime 0 and loads on its first bind. uptimeMillis does not jump when the wall clock
         * is changed.
         */
        private val debounceDelay = 3000L
        private var lastAdTime = 0L

        fun bindProfileBanner(item: ProfileRecyclerItem) {
            // Declared outside the try so that the second block can record the same timestamp that
            // the debounce check used.
            var currentTime = 0L
            try {
                if (item.data !is String) return
                currentTime = SystemClock.uptimeMillis()
                // Skip reloading the ad if it was requested too recently
                if (currentTime - lastAdTime < debounceDelay) {
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
            try {
                (item.data as? String)?.let { data ->
                    CampusAd.showMixAd(context, flAdContainer, AdNode.MINEBANNER.node, AdConfigNode.MINEBANNER.programNode) { isShow ->
                        if (isShow) {
                            // Only a callback with isShow true handles close status, but both
                            // outcomes remove the row below.
                            ProgramConfigUtils.handleCloseStatus(AdConfigNode.MINEBANNER.programNode)
                        }
                        // Finds this exact item by identity (===). If the item is already gone,
                        // indexOfFirst returns -1, which removeItemAt ignores.
                        removeItemAt(this@ProfileAdapter.data.indexOfFirst { it === item })
                    }
                    // Set right after showMixAd returns, whether or not its callback has already
                    // fired. An exception thrown by showMixAd skips this line and is swallowed.
                    lastAdTime = currentTime
                }
            } catch (e: Exception) {
                // Ad display failures are ignored
            }
        }
    }

    inner class ProfileOrderHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profileOrderView: ProfileOrderView = itemView.findViewById(R.id.view_profile_order)

        fun bindProfileOrder(item: ProfileRecyclerItem) {
            try {
                (item.data as? ProfileFrameworkV2Info.OrderInfo)?.let { data ->
                    profileOrderView.onOrderClickListener = onOrderClickListener
                    profileOrderView.onViewAllClickListener = onViewAllOrderClickListener
                    profileOrderView.setData(data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    inner class ProfileMemberHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val benefitCard: BenefitCard = itemView.findViewById(R.id.benefit_card)
        private val paidVipView: PaidVipView = itemView.findViewById(R.id.paid_vip_view)

        fun bindData(item: ProfileRecyclerItem) {
            try {
                // MemberBenefitNew shows the paid VIP view and hides the benefit card, and
                // MemberBenefitV2 does the reverse. Any other data type leaves both views'
                // visibility as an earlier bind set it.
                when(item.data) {
                    is ProfileFrameworkV2Info.MemberBenefitNew -> {
                        benefitCard.gone()
                        paidVipView.visible()
                        paidVipView.bindData(item.data as ProfileFrameworkV2Info.MemberBenefitNew)
                    }
                    is ProfileFrameworkV2Info.MemberBenefitV2 -> {
                        paidVipView.gone()
                        benefitCard.visible()

                        // The card gets the same student-auth listener as the top header. The
                        // campus name is read from UserCenter at each bind.
                        benefitCard.onAuthClickListener = onStudentAuthClickListener
                        benefitCard.bindData(
                            campusName = UserCenter.getStudentCampus(),
                            saveAmount = (item.data as ProfileFrameworkV2Info.MemberBenefitV2).saveMoney,
                            memberBenefit = (item.data as ProfileFrameworkV2Info.MemberBenefitV2)
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * position is an index into data, not an adapter position, which is one higher. Out-of-range
     * values, including -1, do nothing.
     */
    fun removeItemAt(position: Int) {
        try {
            if (position >= 0 && position < data.size) {
                data.removeAt(position)
                // Rebinds every row. A banner holder still inside its 3-second window skips the
                // reload.
                notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
