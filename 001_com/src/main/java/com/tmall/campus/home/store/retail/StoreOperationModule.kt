/*
 * Renders a store's promotion card: a styled title row, an optional paid-member open guide, and a
 * stacked list of takeaway and to-store sub-modules. setData stores the promotion, feeds it into
 * StoreOperationMapper and rebuilds everything in updateView. After that, every layout and
 * visibility decision is a query on that mapper, so the mapper must receive the promotion before
 * updateView runs. Each rebuild clears both child containers and arrangeList, so repeated binds
 * replace content rather than append it. Tapping the card opens the promotion's defaultUrl and
 * logs a click.
 */
package com.tmall.campus.home.store.retail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner

import com.tmall.campus.home.R
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.home.store.StoreOperationItemType
import com.tmall.campus.home.store.StoreOperationMapper
import com.tmall.campus.home.store.margin9_5
import com.tmall.campus.home.store.openUrl
import com.tmall.campus.home.store.retail.paidmember.OpenGuideModule
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.visible

import unnamed.ArrangeInfo

class StoreOperationModule @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Filled only from StoreOperationMapper.getArrange() during updateView and cleared on every
     * setData call, so it holds only the current promotion's arrangement.
     */
    val arrangeList = mutableListOf<ArrangeInfo>()

    /**
     * The property setter gets a different JVM name because its signature,
     * setData(StorePromotion), would otherwise clash with the public setData function below.
     * Assigning the property directly skips both the mapper and the rebuild.
     */
    @set:JvmName("setDataValue")
    var data: StoreOperateResourceCode.StorePromotion? = null
    var lifecycleOwner: LifecycleOwner? = null

    private lateinit var rootView: View

    lateinit var tvTitle: TextView
    lateinit var llOpenGuideContainer: LinearLayout
    lateinit var titleContainer: ConstraintLayout
    lateinit var ivStoreIcon: ImageView
    lateinit var tvMore: TextView
    lateinit var ivRight: ImageView
    lateinit var llModuleContainer: LinearLayout

    init {
        initView(context)
    }

    /**
     * The order matters: clear arrangeList, hand the promotion to the mapper, then rebuild.
     * updateView both appends to arrangeList and reads mapper state.
     */
    fun setData(storePromotion: StoreOperateResourceCode.StorePromotion) {
        this.data = storePromotion
        arrangeList.clear()
        StoreOperationMapper.setData(storePromotion)
        updateView()
    }

    fun addLifeCycleOwner(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
    }

    private fun initView(context: Context) {
        // With attachToRoot true, inflate returns this view itself, so rootView, the findViewById
        // lookups and the click listener all target the module.
        LayoutInflater.from(context).inflate(R.layout.module_store_operate, this, true).run {
            this@StoreOperationModule.rootView = this
            tvTitle = findViewById(R.id.tv_store_title)
            llOpenGuideContainer = findViewById(R.id.ll_open_guide_container)
            titleContainer = findViewById(R.id.title_container)
            ivStoreIcon = findViewById(R.id.iv_store_icon)
            tvMore = findViewById(R.id.tv_more)
            ivRight = findViewById(R.id.iv_right)
            llModuleContainer = findViewById(R.id.ll_module_container)

            setOnThrottleClickListener {
                // Does nothing until a promotion with a non-null defaultUrl is bound; that same
                // URL is opened and then passed into the click log.
                data?.defaultUrl?.let {
                    openUrl(it)
                    Logger.viewClick(
                        "Page_Home", BlockEnum.STOREMODULE_MORE.block,
                        UTDataUtil.getArgsData(null, it)
                    )
                }
            }
        }

    }

    private fun updateView() {
        // Without bound data nothing is redrawn, and the previous children stay in place.
        data?.let { data ->
            Logger.bindExposureTag(
                this,
                BlockEnum.STOREMODULE.block,
                "0",
                BeanUtils.beanListToMap(data)
            )
            // Both containers are emptied first; otherwise each rebind would stack new sub-modules
            // under the old ones.
            llModuleContainer.removeAllViews()
            llOpenGuideContainer.removeAllViews()
            // A null storeName leaves the previous title text unchanged.
            data.storeName?.let {
                tvTitle.text = it
            }

            arrangeList.addAll(StoreOperationMapper.getArrange())
            // Each lookup may return null when the arrangement has no entry of that type; all six
            // results are passed on as nullable values to ToStoreModule.
            val mgArrangeInfo = StoreOperationMapper.getArrangeInfoByType(
                StoreOperationItemType.MEMBERSHIP_PRICE_GOODS, arrangeList
            )
            val soArrangeInfo = StoreOperationMapper.getArrangeInfoByType(
                StoreOperationItemType.SPECIAL_OFFER_GOODS, arrangeList
            )

            val frArrangeInfo = StoreOperationMapper.getArrangeInfoByType(
                StoreOperationItemType.FULL_REDUCTION_GOODS, arrangeList
            )

            val cpArrangeInfo = StoreOperationMapper.getArrangeInfoByType(
                StoreOperationItemType.SAVE_MONEY_COUPON_BAG, arrangeList
            )

            val ccArrangeInfo = StoreOperationMapper.getArrangeInfoByType(
                StoreOperationItemType.COUPON_CENTER, arrangeList
            )

            val gbArrangeInfo = StoreOperationMapper.getArrangeInfoByType(
                StoreOperationItemType.GROUP_BUYING_COUPON, arrangeList
            )

            // Title styling runs before the sub-modules are built. Both branches set every styled
            // property, so switching membership state between binds leaves no stale colours or
            // backgrounds.
            updateTitleContainer()

            // The guide container is considered only for paid-member stores or member users;
            // otherwise it keeps its previous visibility, but it is now empty.
            if (StoreOperationMapper.isStoreSupportedPaidMember() || StoreOperationMapper.isUserInMembership()) {
                buildOpenGuideModule(context)
            }

            // Takeaway is added before the to-store module, which is why buildToStoreModule checks
            // the same condition to add a top gap between the two.
            if (StoreOperationMapper.isTakeawayExists()) {
                buildTakeawayModule(context)
            }

            if (StoreOperationMapper.isToStoreExists(arrangeList)) {
                buildToStoreModule(
                    context, mgArrangeInfo, soArrangeInfo, frArrangeInfo, cpArrangeInfo, ccArrangeInfo, gbArrangeInfo
                )
            }
        }
    }

    fun buildOpenGuideModule(context: Context) {
        // needToShowOpenGuide makes the final call: either the container is shown with a freshly
        // built OpenGuideModule, or it is set to gone. If storeInfo is null, the guide is still
        // added, just without data.
        if (StoreOperationMapper.needToShowOpenGuide()) {
            llOpenGuideContainer.visible()
            OpenGuideModule(context).apply {
                data?.storeInfo?.let {
                    setData(it)
                }
            }.let {
                llOpenGuideContainer.addView(it, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            }
        } else {
            llOpenGuideContainer.gone()
        }
    }

    fun buildTakeawayModule(context: Context) {
        // Nothing is added when takeawayInfo is null, even if the mapper reported that takeaway
        // exists.
        data?.takeawayInfo?.let {
            TakeawayModule(context).apply {
                setData(it)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }.let {
                llModuleContainer.addView(it)
            }
        }
    }

    fun buildToStoreModule(
        context: Context, mgArrangeInfo: ArrangeInfo?, soArrangeInfo: ArrangeInfo?,
        frArrangeInfo: ArrangeInfo?, cpArrangeInfo: ArrangeInfo?, ccArrangeInfo: ArrangeInfo?, gbArrangeInfo: ArrangeInfo?
    ) {
        ToStoreModule(context).apply {
            setData(mgArrangeInfo, soArrangeInfo, frArrangeInfo, cpArrangeInfo, ccArrangeInfo, gbArrangeInfo)
            // The margin9_5 top margin is applied only when a takeaway module sits above, spacing
            // the two stacked children apart.
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                if (StoreOperationMapper.isTakeawayExists()) {
                    it.topMargin = margin9_5.toInt()
                }
                layoutParams = it
            }
        }.let {
            llModuleContainer.addView(it)
        }
    }

    fun updateTitleContainer() {
        // Members get the paid-member title background, store icon, yellow arrow and yellow text,
        // with the card background on llModuleContainer. Non-members get grey text, the plain icon
        // and arrow, and the card background on the whole module instead.
        if (StoreOperationMapper.isUserInMembership()) {
            titleContainer.background = Resource.getDrawable(R.drawable.bg_paid_member_title)
            ivStoreIcon.setImageResource(R.drawable.ic_paid_member_store)
            tvMore.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.ct_open_member_guide))
            ivRight.setImageResource(R.drawable.ic_right_yellowarrow)
            tvTitle.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.ct_open_member_guide))
            rootView.background = null
            llModuleContainer.background = Resource.getDrawable(R.drawable.bg_retail_module)
        } else {
            titleContainer.background = null
            ivStoreIcon.setImageResource(R.drawable.store_promotion)
            tvMore.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_999999))
            ivRight.setImageResource(com.tmall.campus.ui.R.drawable.ic_right_grayarrow)
            tvTitle.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_191919))
            llModuleContainer.background = null
            rootView.background = Resource.getDrawable(R.drawable.bg_retail_module)
        }
    }
}
