/*
 * Shows a bottom-sheet confirmation for buying a post with flowers, built from string arguments
 * packed by newInstance and read back in initData before initView fills the views. initView
 * refreshes the flower balance and then wires the confirm button either to purchasePost or to an
 * insufficient-balance toast. purchasePost calls the community API, then on success calls
 * sendFlowerMessage, lowers the locally cached balance, notifies the success listener and
 * dismisses. The listener is held in a field, while every other input travels through the
 * arguments Bundle.
 */
package com.tmall.campus.community.post.widget

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.didi.drouter.api.DRouter
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImplUseFailServMessage
import com.tmall.campus.community.api.CommunityApiService
import com.tmall.campus.flower.FlowerRepository
import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.bean.PurchasePostInfo
import com.tmall.campus.ui.expression.setExpressionText
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.IMessageProvider
import com.tmall.campus.user.biz.FlowerInfo
import com.tmall.campus.user.biz.UserDataSpace
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.UUIDGenerator
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConfirmPurchaseDialog : BaseBottomDialog() {

    companion object {
        const val KEY_HAVANA_ID = "havanaId"
        const val KEY_POST_ID = "postId"
        const val KEY_TITLE = "title"
        const val KEY_PURCHASED_COUNT = "purchasedCount"
        const val KEY_PRICE = "price"

        fun newInstance(
            havanaId: String,
            postId: String,
            title: String,
            purchasedCount: String,
            price: String,
            onPurchaseSuccessListener: ((purchasePostInfo: PurchasePostInfo) -> Unit)? = null
        ): ConfirmPurchaseDialog {
            // All five values are stored as strings; price is parsed to Int only when the balance
            // is checked.
            return ConfirmPurchaseDialog().apply {
                this.arguments = Bundle().apply {
                    putString(KEY_HAVANA_ID, havanaId)
                    putString(KEY_POST_ID, postId)
                    putString(KEY_TITLE, title)
                    putString(KEY_PURCHASED_COUNT, purchasedCount)
                    putString(KEY_PRICE, price)
                }
                this.onPurchaseSuccessListener = onPurchaseSuccessListener
            }
        }
    }

    private lateinit var ivClose: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvPurchasedCount: TextView
    private lateinit var tvPrice: TextView
    private lateinit var tvConfirmButton: TextView

    /**
     * Invoked once per successful purchase, and only when the response carries data.
     */
    private var onPurchaseSuccessListener: ((purchasePostInfo: PurchasePostInfo) -> Unit)? = null

    private var havanaId: String? = null
    private var postId: String? = null
    private var title: String? = null
    private var purchased: String? = null
    private var price: String? = null

    override fun getDialogLayoutId() = R.layout.dialog_confirm_purchase
    override fun canCancelableOutside() = true
    override fun canCancelableInSide() = false

    override fun initData() {
        arguments?.apply {
            // A missing key yields an empty string, which later parses as price 0 and makes postId
            // non-null but empty.
            havanaId = getString(KEY_HAVANA_ID, "")
            postId = getString(KEY_POST_ID, "")
            title = getString(KEY_TITLE, "")
            purchased = getString(KEY_PURCHASED_COUNT, "")
            price = getString(KEY_PRICE, "")
        }
    }

    override fun initView(view: View) {
        ivClose = view.findViewById(R.id.iv_close)
        tvTitle = view.findViewById(R.id.tv_title)
        tvPurchasedCount = view.findViewById(R.id.tv_purchased_count)
        tvPrice = view.findViewById(R.id.tv_price)
        tvConfirmButton = view.findViewById(R.id.tv_confirm_button)

        tvTitle.setExpressionText(title)
        // The purchased count is inserted unchanged into the formatted people_unlocked resource
        // string.
        tvPurchasedCount.text = String.format(getString(R.string.people_unlocked), purchased)
        tvPrice.text = price

        ivClose.setOnThrottleClickListener {
            dismiss()
        }
        // Refresh the flower balance first; the confirm button is only usable when it covers the price
        activity?.launch(Dispatchers.Main) {
            FlowerRepository.getLatestFlowers()
            // A null balance counts as 0, and a price that is not an integer also counts as 0, so
            // an unparsable price always enables the button.
            val currentFlower = FlowerRepository.flowerInfo.value?.amount ?: 0
            val purchaseFlower = price?.toIntOrNull() ?: 0
            // Example: with a balance of 30, price "20" gives an enabled button, while price "50"
            // gives the disabled background and the toast listener.
            if (currentFlower >= purchaseFlower) {
                tvConfirmButton.background =
                    Resource.getDrawable(R.drawable.bg_purchase_button_enable)
                tvConfirmButton.setOnThrottleClickListener {
                    // Passes the already parsed price so the later local deduction uses the same
                    // number that was checked.
                    postId?.apply { purchasePost(this, purchaseFlower) }
                }
            } else {
                tvConfirmButton.background =
                    Resource.getDrawable(R.drawable.bg_purchase_button_disable)
                tvConfirmButton.setOnThrottleClickListener {
                    ToastUtils.showToast(Resource.getString(R.string.insufficient_flower_tip))
                }
            }
        }
    }

    fun purchasePost(postId: String, price: Int) {
        activity?.launch(Dispatchers.Main) {
            try {
                UserDataSpace.setupFlowNotifies()
                // A fresh idempotency key is made on each call, so tapping again after an earlier
                // attempt sends a new key.
                val idemKey = UUIDGenerator.newOne()
                val response = APICenter.get().create(CommunityApiService::class.java)
                    .purchasePost(postId, idemKey)?.executeImplUseFailServMessage()
                // A null response counts as failure; a server message is shown if present, and the
                // dialog stays open.
                if (response?.isSuccessful != true) {
                    response?.message?.apply { ToastUtils.showToast(this) }
                    return@launch
                }
                havanaId?.apply { sendFlowerMessage(this, price) }
                // The deduction reads UserDataSpace.currentFlowerInfo, not the FlowerRepository
                // value used for the button check.
                val currentFlowerNum = UserDataSpace.currentFlowerInfo.value?.amount ?: 0
                withContext(Dispatchers.Main) {
                    // The cached balance is updated only when it stays positive. Example: 30 - 20
                    // = 10 is stored, but 20 - 20 = 0 leaves the old value unchanged.
                    if (currentFlowerNum - price > 0) {
                        val flowerInfo = FlowerInfo((currentFlowerNum - price))
                        UserDataSpace.currentFlowerInfo.value = flowerInfo
                        UserDataSpace.updateFlowerStorage(flowerInfo)
                    }
                }
                response.data?.let { onPurchaseSuccessListener?.invoke(it) }
                ToastUtils.showToast(Resource.getString(R.string.purchase_success_tip))
                dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs in its own coroutine and returns silently when DecryptUtil.decryptUserId gives null or
     * the dialog has no activity.
     */
    fun sendFlowerMessage(havanaId: String, price: Int) {
        context?.launch {
            val imVoucher = DecryptUtil.decryptUserId(havanaId) ?: return@launch
            val fragmentManager = activity?.supportFragmentManager ?: return@launch
            // If the provider is null, the safe call skips sending.
            messageProvider?.sendFlowerMessage(imVoucher, fragmentManager, price)
        }
    }

    /**
     * The provider is resolved through DRouter on first use and then reused for later sends from
     * this dialog.
     */
    private val messageProvider: IMessageProvider? by lazy {
        DRouter.build(IMessageProvider::class.java).service
    }
}
