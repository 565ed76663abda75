/*
 * Shows a full-screen dialog for the card described by cardInfo: an entry animation reveals the
 * card, a scratch area fetches the prize from CampusCardRepository, and a flip button switches
 * between the front and back faces. onCreate binds the views, fills them from cardInfo, wires the
 * listeners and only then starts the entry animation, because every view field is lateinit and
 * assigned in initView. A prize result flows from scratchCard into updateCardView, which picks the
 * reward button's text and click action; receivePrize can later rebind that button. Network calls
 * run in dialogScope on the main thread, and dismiss cancels them, removes the loading popup and
 * clears both callbacks.
 */
package com.tmall.campus.ui.widget.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.didi.drouter.api.DRouter
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.INavigator
import com.tmall.campus.route.IUserCenter
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.stopAndReset
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.bean.CardInfo
import com.tmall.campus.ui.bean.PrizeInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.enums.PrizeType
import com.tmall.campus.ui.enums.RecordStatus
import com.tmall.campus.ui.manager.CampusCardResManager
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.widget.FixedPAGView
import com.tmall.campus.ui.widget.FlowerLoadingView
import com.tmall.campus.ui.widget.ScratchCardView
import com.tmall.campus.ui.widget.dialog.api.CampusCardRepository
import com.tmall.campus.utils.ToastUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

import org.libpag.PAGView

/**
 * The activity is both the dialog context and the host for navigation, the account-binding flow
 * and the loading popup's views.
 */
class CampusCardDialog(
    private val activity: Activity,
    private val cardInfo: CardInfo
) : Dialog(activity, R.style.FullScreenDialogTheme) {

    /**
     * Resolved on first use through DRouter and may be null; every use goes through ?., so with no
     * service the receive button does nothing for an unbound account.
     */
    private val userCenter: IUserCenter? by lazy {
        DRouter.build(IUserCenter::class.java).service
    }

    private lateinit var clCardContainer: ConstraintLayout
    private lateinit var pagCardAnim: FixedPAGView
    private lateinit var ivCardTitle: ImageView
    private lateinit var tvCardTip: TextView
    private lateinit var tvCollect: TextView
    private lateinit var ivClose: ImageView

    private lateinit var ivFlip: ImageView
    private lateinit var flCardBack: FrameLayout
    private lateinit var ivCardBack: ImageView
    private lateinit var flRewardArea: FrameLayout
    private lateinit var clWin: ConstraintLayout
    private lateinit var ivReward: ImageView
    private lateinit var tvRewardTitle: TextView
    private lateinit var tvRewardDesc: TextView
    private lateinit var tvViewReward: TextView
    private lateinit var tvNoWin: TextView
    /**
     * Loading overlay state; a non-null loadingLayout marks the overlay as showing and stops
     * showLoading from stacking a second popup.
     */
    private var popupWindow: PopupWindow? = null
    private var loadingLayout: FrameLayout? = null
    /**
     * Uses the main dispatcher, so the suspend functions launched here can update views after
     * their repository calls; dismiss cancels its children, not the Job itself.
     */
    private val dialogScope = CoroutineScope(Dispatchers.Main + Job())
    /**
     * Pixel size of dp_12, used by flipCard to pull the close icon up once the back face is shown.
     */
    val margin12 = Resource.getDimens(R.dimen.dp_12).toInt()
    /**
     * Invoked just before dismiss; dismiss nulls both callbacks afterwards, so callers must read
     * them before calling it.
     */
    var onCloseClickListener: (() -> Unit)? = null
    var onCollectClickListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_campus_card)
        initView()
        startCardAnimation()
    }

    private fun initView() {
        pagCardAnim = findViewById(R.id.pag_card_anim)
        ivCardTitle = findViewById(R.id.iv_card_title)
        tvCardTip = findViewById(R.id.tv_card_tip)
        clCardContainer = findViewById(R.id.cl_card_container)

        ivCard = findViewById(R.id.iv_card)
        tvCollect = findViewById(R.id.tv_collect)
        ivClose = findViewById(R.id.iv_close)
        ivFlip = findViewById(R.id.iv_flip)
        flCardBack = findViewById(R.id.fl_card_back)
        ivCardBack = findViewById(R.id.iv_card_back)
        flRewardArea = findViewById(R.id.fl_reward_area)
        clWin = findViewById(R.id.cl_win)
        ivReward = findViewById(R.id.iv_reward)
        tvRewardTitle = findViewById(R.id.tv_reward_title)
        tvRewardDesc = findViewById(R.id.tv_reward_desc)
        tvViewReward = findViewById(R.id.tv_view_reward)
        tvNoWin = findViewById(R.id.tv_no_win)
        scratchCardView = findViewById(R.id.scratch_card_view)
        // Header views stay hidden until the entry animation ends, and the back face stays hidden
        // so the card opens on its front.
        hideOtherElements()
        flCardBack.gone()
        initCardView()
        initListener()
        // Records one exposure per onCreate, with cardInfo converted to a map by BeanUtils.
        Logger.customExposure(
            BlockEnum.PAGE_CARDCOLLECTION_POP_UP.block,
            BlockEnum.CARDCOLLECTION_POP_UP_SHOW.block,
            "", BeanUtils.beanToMap(cardInfo)
        )
    }

    private fun initCardView() {
        // Each face loads from CampusCardResManager's local path for its URL; a null URL skips the
        // load and leaves that face empty.
        cardInfo.frontImageUrl?.let {
            val localPath = CampusCardResManager.getLocalImagePath(it)
            ivCard.load(localPath, R.drawable.bg_placeholder)
        }
        cardInfo.backImageUrl?.let {
            val localPath = CampusCardResManager.getLocalImagePath(it)
            ivCardBack.load(localPath, R.drawable.bg_placeholder)
        }
        // SRC_IN recolours the button background's shape with buttonColor, falling back to
        // ct_provide_safety when the value can't be parsed.
        val drawable = Resource.getDrawable(R.drawable.bg_normal_card_view)?.apply {
            setColorFilter(
                PorterDuffColorFilter(
                    Resource.safeParseColor(cardInfo.buttonColor, R.color.ct_provide_safety),
                    PorterDuff.Mode.SRC_IN
                )
            )
        }
        tvViewReward.background = drawable
        tvNoWin.setTextColor(Resource.safeParseColor(cardInfo.wishColor, R.color.color_999999))
        // Only TASK_CENTER shows the close icon and relabels the main button; FIRST_GET_CARD,
        // HONG_FLOWER_EXCHANGE and any other event get the collect label with the close icon
        // hidden.
        when (cardInfo.cardEvent) {
            "FIRST_GET_CARD", "HONG_FLOWER_EXCHANGE" -> {
                tvCollect.text = Resource.getString(R.string.collect_card)
                ivClose.gone()
            }

            "TASK_CENTER" -> {
                tvCollect.text = Resource.getString(R.string.go_to_main_hall)
                ivClose.visible()
            }
            else -> {
                tvCollect.text = Resource.getString(R.string.collect_card)
                ivClose.gone()
            }
        }
        // The scratch area starts pending: the no-win text shows the scratching hint and the win
        // layout stays hidden until updateCardView gets a result.
        tvNoWin.visible()
        tvNoWin.text = Resource.getString(R.string.lottery_scratching)
        clWin.gone()
    }

    private fun initListener() {
        // This branch and the label in initCardView both key on cardEvent, so they must change
        // together: TASK_CENTER navigates away, and every other event plays the collect animation.
        tvCollect.setOnThrottleClickListener {
            if (cardInfo.cardEvent == "TASK_CENTER") {
                goCheck()
            } else {
                accept()
            }
        }
        // The callback runs before dismiss because dismiss nulls it.
        ivClose.setOnThrottleClickListener {
            onCloseClickListener?.invoke()
            dismiss()
        }
        ivFlip.setOnThrottleClickListener {
            Logger.viewClick(
                BlockEnum.PAGE_CARDCOLLECTION_POP_UP.block,
                BlockEnum.CARDCOLLECTION_POP_UP_FLIP.block,
                UTDataUtil.getArgsData(null, cardInfo)
            )
            flipCard()
        }
        // Each start event launches one request; without a cardRecordId the coroutine ends at once
        // and the area keeps its scratching hint.
        scratchCardView.onScratchStartListener = {
            dialogScope.launch {
                cardInfo.cardRecordId?.let {
                    scratchCard(it)
                }
            }
        }
        // needCloseCard is false here, so the brand page opens while the dialog stays up with its
        // scratch result.
        ivCardBack.setOnThrottleClickListener {
            cardInfo.brandJumpUrl?.let {
                navigate(it, false)
            }
        }
    }

    private fun accept() {
        Logger.viewClick(
            BlockEnum.PAGE_CARDCOLLECTION_POP_UP.block,
            BlockEnum.CARDCOLLECTION_POP_UP_ACCEPT.block,
            UTDataUtil.getArgsData(null, cardInfo)
        )
        // Closing is left to startCollectAnimation, which dismisses only after its animation ends.
        startCollectAnimation()
    }

    private fun goCheck() {
        Logger.viewClick(
            BlockEnum.PAGE_CARDCOLLECTION_POP_UP.block,
            BlockEnum.CARDCOLLECTION_POP_UP_CHECK.block,
            UTDataUtil.getArgsData(null, cardInfo)
        )
        // navigate's default needCloseCard closes the dialog after opening the collection page.
        navigate(LocalUrlConfig.COLLECTION_CARD_URL)
    }

    private fun updateCardView(data: PrizeInfo?) {
        // Null data returns early, leaving the scratching hint in place.
        data ?: return
        // A non-award shows prizeName when it is non-null, else lottery_no_win_tip.
        if (data.prizeType == PrizeType.NOT_AWARD.value) {
            tvNoWin.visible()
            if (data.prizeName != null) {
                tvNoWin.text = data.prizeName
            } else {
                tvNoWin.text = Resource.getString(R.string.lottery_no_win_tip)
            }
            clWin.gone()
        } else {
            tvNoWin.gone()
            clWin.visible()
            // A null image, name or description leaves the layout's existing content instead of
            // clearing it.
            data.prizeImage?.let {
                ivReward.load(it, R.drawable.bg_placeholder)
            }
            data.prizeName?.let {
                tvRewardTitle.text = it
            }
            data.prizeDescription?.let {
                tvRewardDesc.text = it
            }
            // Only SELLER_COUPON and EC_LATOUR prizes may still need claiming: ISSUED ones link
            // straight to buttonJumpUrl, others first go through receivePrize; every other award
            // type links directly.
            when (data.prizeType) {
                PrizeType.SELLER_COUPON.value,
                PrizeType.EC_LATOUR.value -> {
                    if (data.recordStatus == RecordStatus.ISSUED.value) {
                        tvViewReward.text = Resource.getString(R.string.check_immediately)
                        tvViewReward.setOnThrottleClickListener {
                            data.buttonJumpUrl?.let {
                                navigate(it)
                            }
                        }
                    } else {
                        tvViewReward.text = Resource.getString(R.string.lottery_go_receive)
                        tvViewReward.setOnThrottleClickListener {
                            // Receiving needs a bound account; when checkBindTaoBao isn't true the
                            // bind flow runs, and receivePrize follows only if its callback
                            // reports true. A null recordId skips the request in both paths.
                            if (userCenter?.checkBindTaoBao() == true) {
                                dialogScope.launch {
                                    data.recordId?.let { recordId ->
                                        receivePrize(recordId, data.buttonJumpUrl)
                                    }
                                }
                            } else {
                                userCenter?.bindTaoBao(activity) {
                                    if (it) {
                                        dialogScope.launch {
                                            data.recordId?.let { recordId ->
                                                receivePrize(recordId, data.buttonJumpUrl)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else -> {
                    tvViewReward.text = Resource.getString(R.string.check_immediately)
                    tvViewReward.setOnThrottleClickListener {
                        data.buttonJumpUrl?.let {
                            navigate(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * The loading popup covers the request. Success needs both isSuccessful and data.success equal
     * to "true" under toBooleanStrictOrNull, so a value like "TRUE" or "1" counts as failure and
     * shows the message instead.
     */
    private suspend fun receivePrize(recordId: String, buttonJumpUrl: String?) {
        showLoading()
        val response = CampusCardRepository.receivePrize(recordId)
        hideLoading()
        if (response?.isSuccessful() == true) {
            if (response.data?.success?.toBooleanStrictOrNull() == true) {
                // Once claimed, the button is rebound to plain navigation, which also closes the
                // dialog, so a second tap can't call receivePrize again.
                tvViewReward.text = Resource.getString(R.string.check_immediately)
                tvViewReward.setOnThrottleClickListener {
                    buttonJumpUrl?.let {
                        navigate(it)
                    }
                }
            } else {
                // A null message shows no toast; the button keeps its receive label and listener,
                // so the user can try again.
                response.message?.let { msg ->
                    ToastUtils.showToast(msg)
                }
            }
        } else {
            response?.message?.let { msg ->
                ToastUtils.showToast(msg)
            }
        }
    }

    /**
     * No loading overlay here; on failure the toast is followed by scratchCardView.reset() so the
     * card can be scratched and the request retried.
     */
    private suspend fun scratchCard(recordId: String) {
        val response = CampusCardRepository.scratchCard(recordId)
        if (response?.isSuccessful() == true) {
            updateCardView(response.data)
        } else {
            response?.message?.let {
                ToastUtils.showToast(it)
            }
            scratchCardView.reset()
        }
    }

    private fun showLoading() {
        // The layout doubles as the showing flag; hideLoading clears it so the next call builds a
        // fresh popup.
        if (loadingLayout == null) {
            loadingLayout = FrameLayout(activity).apply {
                layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                setBackgroundColor(Color.TRANSPARENT)
                addView(FlowerLoadingView(activity).apply {
                    setLoadingViewBackground(Color.TRANSPARENT)
                    setLoadingStyle(true)
                })
            }
            // Full-size and focusable, so touches reach the popup rather than the dialog beneath
            // while a request runs; the transparent drawable keeps the dialog visible behind the
            // spinner.
            popupWindow = PopupWindow(
                loadingLayout,
                MATCH_PARENT,
                MATCH_PARENT,
                true
            ).apply {
                setBackgroundDrawable(Resource.getDrawable(android.R.color.transparent))
            }
            // Anchored to the dialog's own content view; if that view is missing, the popup is
            // created but never shown.
            findViewById<View>(android.R.id.content)?.let { parentView ->
                popupWindow?.showAtLocation(parentView, Gravity.CENTER, 0, 0)
            }
        }
    }

    /**
     * Does nothing to a popup that doesn't exist, so dismiss can call it unconditionally.
     */
    private fun hideLoading() {
        popupWindow?.dismiss()
        loadingLayout = null
    }

    /**
     * Parse or routing errors are printed and swallowed, and a null INavigator service opens
     * nothing; in either case the dialog still closes when needCloseCard is true.
     */
    fun navigate(url: String, needCloseCard: Boolean = true) {
        try {
            val uri: Uri = Uri.parse(url)
            DRouter.build(INavigator::class.java).service?.openPage(activity, uri)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (needCloseCard) {
            dismiss()
        }
    }

    /**
     * Runs each time the header is shown, after the entry animation and after flipping back to the
     * front, so it sets the asset path and starts playback again.
     */
    private fun playPAG() {
        pagCardAnim.apply {
            setPath(CAMPUS_CARD_PAG)
            setRepeatCount(-1)
            addListener(object : PAGView.PAGViewListener {
                override fun onAnimationStart(view: PAGView?) {

                }

                override fun onAnimationEnd(view: PAGView?) {

                }

                override fun onAnimationCancel(view: PAGView?) {

                }

                override fun onAnimationUpdate(view: PAGView?) {

                }

                override fun onAnimationRepeat(view: PAGView?) {

                }
            })
            safePlay()
        }

    }

    private fun flipCard() {
        // ivFlip stays disabled through both flip stages and is re-enabled by the final listener;
        // isCardFlipped also changes only there, so a tap mid-flip would otherwise start the same
        // direction again.
        ivFlip.isEnabled = false
        if (!isCardFlipped) {
            flipToBack()

            // Pulls the close icon up by margin12 pixels once the back face is chosen.
            val layoutParams = ivClose.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = -margin12
            ivClose.layoutParams = layoutParams
        } else {
            flipToFront()
        }
    }

    /**
     * Two 300 ms scaleX stages, 600 ms in all: the container collapses to zero width, the faces
     * swap while it is invisible, then it expands. Header views are hidden first and the close
     * icon is shown, so the back face always has an exit.
     */
    private fun flipToBack() {
        pagCardAnim.gone()
        ivCardTitle.gone()
        tvCardTip.gone()
        tvCollect.gone()
        pagCardAnim.stopAndReset()
        ivClose.visible()
        val scaleOut = ObjectAnimator.ofFloat(clCardContainer, "scaleX", 1f, 0f).apply {
            duration = 300
        }

        AnimatorSet().apply {
            playTogether(scaleOut)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    ivCard.gone()
                    flCardBack.visible()

                    val scaleIn = ObjectAnimator.ofFloat(clCardContainer, "scaleX", 0f, 1f).apply {
                        duration = 300
                    }

                    AnimatorSet().apply {
                        playTogether(scaleIn)
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                isCardFlipped = true
                                ivFlip.isEnabled = true
                            }
                        })
                        start()
                    }
                }
            })
            start()
        }
    }

    /**
     * Mirrors flipToBack; at the end it also restores the header views and restarts the PAG view
     * through showOtherElements, while the close icon stays visible.
     */
    private fun flipToFront() {
        val scaleOut = ObjectAnimator.ofFloat(clCardContainer, "scaleX", 1f, 0f).apply {
            duration = 300
        }

        AnimatorSet().apply {
            playTogether(scaleOut)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    ivCard.visible()
                    flCardBack.gone()

                    val scaleIn = ObjectAnimator.ofFloat(clCardContainer, "scaleX", 0f, 1f).apply {
                        duration = 300
                    }

                    AnimatorSet().apply {
                        playTogether(scaleIn)
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                isCardFlipped = false
                                ivFlip.isEnabled = true
                                showOtherElements()
                            }
                        })
                        start()
                    }
                }
            })
            start()
        }
    }

    private fun hideOtherElements() {
        pagCardAnim.gone()
        ivCardTitle.gone()
        tvCardTip.gone()
        tvCollect.gone()
        // Besides hiding the PAG view, this stops and resets it.
        pagCardAnim.stopAndReset()
    }

    private fun showOtherElements() {
        pagCardAnim.visible()
        ivCardTitle.visible()
        tvCardTip.visible()
        tvCollect.visible()
        playPAG()
    }

    /**
     * Set only by the final listener of each flip, so it tells which face is fully showing, not
     * which one is animating in.
     */
    private var isCardFlipped = false
    private lateinit var ivCard: ImageView
    private lateinit var scratchCardView: ScratchCardView

    /**
     * Starts from an invisible, edge-on container and brings rotation, scale and alpha to rest;
     * posted 100 ms after onCreate, the set ends about 700 ms later, when showOtherElements
     * reveals the header.
     */
    private fun startCardAnimation() {
        clCardContainer.scaleX = 0f
        clCardContainer.scaleY = 0f
        clCardContainer.rotationY = -90f
        clCardContainer.alpha = 0f

        val rotateY = ObjectAnimator.ofFloat(clCardContainer, "rotationY", -90f, 0f)
        val scaleX = ObjectAnimator.ofFloat(clCardContainer, "scaleX", 0f, 1f)
        val scaleY = ObjectAnimator.ofFloat(clCardContainer, "scaleY", 0f, 1f)
        val alpha = ObjectAnimator.ofFloat(clCardContainer, "alpha", 0f, 1f)

        rotateY.duration = 600
        scaleX.duration = 600
        scaleY.duration = 600
        // Alpha reaches 1 at 500 ms, 100 ms before rotation and scale finish.
        alpha.duration = 500


        rotateY.interpolator = AccelerateDecelerateInterpolator()
        scaleX.interpolator = AccelerateDecelerateInterpolator()
        scaleY.interpolator = AccelerateDecelerateInterpolator()
        alpha.interpolator = AccelerateDecelerateInterpolator()

        val animatorSet = AnimatorSet()

        animatorSet.playTogether(rotateY, scaleX, scaleY, alpha)

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                showOtherElements()
            }
        })

        clCardContainer.postDelayed({
            animatorSet.start()
        }, 100)

    }

    /**
     * The 180 ms lift runs first, then scale, fall and fade together; the longest of those,
     * translationY2, takes 750 ms, so the callback and dismiss fire about 930 ms after the tap.
     */
    private fun startCollectAnimation() {
        hideOtherElements()
        // 1. 弹框高度提升(0 -> -30)
        val translationY1 = ObjectAnimator.ofFloat(clCardContainer, "translationY", 0f, -30f).apply {
            duration = 180
            interpolator = AccelerateDecelerateInterpolator()
        }

        val scaleX1 = ObjectAnimator.ofFloat(clCardContainer, "scaleX", 1f, 0.0001f).apply {
            duration = 650
            interpolator = AccelerateDecelerateInterpolator()
        }

        val scaleY1 = ObjectAnimator.ofFloat(clCardContainer, "scaleY", 1f, 0.0001f).apply {
            duration = 650
            interpolator = AccelerateDecelerateInterpolator()
        }

        // The card falls from -30 to the decor view's height, or to 1000 px when the window or its
        // decor view is null.
        val translationY2 = ObjectAnimator.ofFloat(clCardContainer, "translationY", -30f, window?.decorView?.height?.toFloat() ?:  1000f).apply {
            duration = 750
            interpolator = AccelerateDecelerateInterpolator()
        }


        val alpha = ObjectAnimator.ofFloat(clCardContainer, "alpha", 1f, 0f).apply {
            duration = 600
            interpolator = AccelerateDecelerateInterpolator()
        }

        val animatorSet = AnimatorSet().apply {
            play(AnimatorSet().apply {
                play(translationY1)
            }).before(AnimatorSet().apply {
               playTogether(scaleX1, scaleY1, translationY2, alpha)
            })
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The collect callback runs before dismiss because dismiss clears it.
                    onCollectClickListener?.invoke()
                    dismiss()
                }
            })
        }

        animatorSet.start()
    }

    /**
     * Requests are cancelled and the loading popup removed before the dialog window goes away; the
     * callbacks are cleared last, so callers must invoke them before calling dismiss.
     */
    override fun dismiss() {
        dialogScope.coroutineContext.cancelChildren()
        hideLoading()
        super.dismiss()
        onCloseClickListener = null
        onCollectClickListener = null
    }

    companion object {
        /**
         * Asset path handed to the PAG view by playPAG.
         */
        private const val CAMPUS_CARD_PAG = "assets://pag/bg_campus_card.pag"

        /**
         * Factory that does nothing beyond calling the constructor.
         */
        fun newInstance(
            activity: Activity,
            cardInfo: CardInfo
        ): CampusCardDialog {
            return CampusCardDialog(activity, cardInfo)
        }
    }
}
