/*
 * Shows a banner of coupon promotions for non-paid members, built from two optional configs. The
 * layout is inflated in the constructor, so banner and ivLogo are ready before any other call.
 * setPromotions stores both configs and rebuilds items from NonPaidMemberConfig's bag and list
 * promotions, each cut to its config's count. It then sets up the banner and posts refreshTask on
 * the main looper. Once bindLifecycle has been called, onStop clears the logo's Glide request and
 * onDestroy removes any pending refreshTask.
 */
package com.tmall.campus.home.store.ui.nonpaidmember

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.MarginPageTransformer
import com.bumptech.glide.Glide
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import com.tmall.campus.ui.widget.banner.Banner
import lib.shared.core.home.store.NonPaidMemberConfig
import lib.shared.core.home.store.model.ActionTextConfig
import lib.shared.core.home.store.ui.CouponBagMapper
import lib.shared.core.home.store.ui.CouponListMapper
import lib.shared.core.home.store.ui.getBannerMargin
import lib.shared.core.home.store.ui.coupon.LogoGifListener
import lib.shared.core.home.store.ui.coupon.RefreshTask

class NonPaidCouponModule : ConstraintLayout, DefaultLifecycleObserver {

    /**
     * rebuildItems clears and refills this list in place, bag coupons first and list coupons
     * after; startBanner hands it to the banner as its data.
     */
    var items = mutableListOf<StoreOperateResourceCode.CommonCouponInfo>()

    private val cpMapper: CouponBagMapper by lazy {
        CouponBagMapper()
    }
    private val ccMapper: CouponListMapper by lazy {
        CouponListMapper()
    }

    /**
     * Bound to the main looper, so refreshTask runs on the UI thread whatever thread startBanner
     * runs on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The Runnable that startBanner posts with a delay and onDestroy removes.
     */
    private val refreshTask = RefreshTask(this)

    private lateinit var banner: Banner<StoreOperateResourceCode.CommonCouponInfo>
    private lateinit var ivLogo: ImageView
    private var couponBagPromotion: ActionTextConfig? = null
    private var couponListPromotion: ActionTextConfig? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(
        context,
        attributeSet,
        0
    )

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        initView(context)
    }

    /**
     * The onStop and onDestroy callbacks below run only after this call, so without it a posted
     * refreshTask is never removed.
     */
    fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    fun setPromotions(bagInfo:  ActionTextConfig?, listInfo: ActionTextConfig?) {
        this.couponListPromotion = listInfo
        this.couponBagPromotion = bagInfo
        rebuildItems(bagInfo, listInfo)
        // If both configs are null, items is still cleared, but the banner is not set up again and
        // no refreshTask is posted.
        if (bagInfo != null || listInfo != null) {
            startBanner()
        }
    }

    private fun rebuildItems(bagInfo: ActionTextConfig?, listInfo: ActionTextConfig?) {
        items.clear()
        // Takes the first count entries of each config list. A count of 0 or a null config yields
        // nothing; a count larger than the config list is clamped to the list size.
        val bagItems =
            if (bagInfo?.count ?: 0 > 0) NonPaidMemberConfig.getCouponBagPromotion()
                .let { it.subList(0, (bagInfo?.count ?: 0).coerceAtMost(it.size)) } else emptyList()
        val listItems =
            if (listInfo?.count ?: 0 > 0) NonPaidMemberConfig.getCouponListPromotion()
                .let { it.subList(0, (listInfo?.count ?: 0).coerceAtMost(it.size)) } else emptyList()
        items.addAll(cpMapper.map(bagItems))
        items.addAll(ccMapper.map(listItems))
    }

    private fun startBanner() {
        val adapter = CouponBannerAdapter()
        // Each call builds a new adapter, adds a MarginPageTransformer sized by getBannerMargin,
        // and assigns items as the data.
        banner.apply {
            orientation = 1
            setScrollDuration(800)
            setAdapter(adapter)
            addTransformer(
                MarginPageTransformer(getBannerMargin().toInt())
            )
            data = items
            setUerInputEnabled(false)
        }
        // refreshTask first runs 5500 ms after this call; onDestroy removes it if it is still
        // pending.
        mainHandler.postDelayed(refreshTask, 5500L)
    }

    private fun initView(context: Context) {
        val root = LayoutInflater.from(context).inflate(R.layout.module_nonpaid_coupon, this, true)
        banner = root.findViewById(R.id.banner)
        ivLogo = root.findViewById(R.id.iv_logo)
    }

    private fun loadLogoGif() {
        val ctx = this.context ?: return
        // Skips the load when the host activity is destroyed or finishing, because Glide cannot
        // start a load for a destroyed activity.
        if (!isActivityAlive()) return
        Glide.with(ctx)
            .asGif()
            .load(GIF_URL)
            .listener(LogoGifListener())
            .into(ivLogo)
    }

    private fun isActivityAlive(): Boolean {
        if (this.context == null) return false
        // A context that is not an AppCompatActivity, such as a ContextWrapper, makes both safe
        // casts null, so null != true holds twice and the method returns true.
        return (this.context as? AppCompatActivity)?.isDestroyed != true &&
                (this.context as? AppCompatActivity)?.isFinishing != true
    }

    override fun onStop(owner: LifecycleOwner) {
        // The Glide request is cleared only while the activity is alive, for the same Glide
        // restriction as in loadLogoGif.
        if (isActivityAlive() && this.context != null) {
            Glide.with(this.context).clear(ivLogo)
        }
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        mainHandler.removeCallbacks(refreshTask)
        super.onDestroy(owner)
    }

    companion object {
        /**
         * The GIF that loadLogoGif loads into ivLogo.
         */
        const val GIF_URL =
            "https://img.example/imgextra/i4/O1CN01TMwFze1YO2FEBmuks_!!6000000003048-1-tps-138-160.gif"
    }
}
