/*
 * Renders one store tile with a fixed width, store image, name and promotion tag. setData stores
 * the info and refreshes the views; null info leaves them unchanged. The tag type chooses coupon
 * styling or plain styling, and the tag's desc decides whether the promotion text is shown.
 */
package com.tmall.campus.home.store.garden

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.home.R
import com.tmall.campus.home.store.margin78
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

class GardenStoreItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    @JvmField
    var data: GardenStoreList.GardenStoreInfo? = null
    private val rootView =
        LayoutInflater.from(context).inflate(R.layout.item_garden_store, this, true)

    @JvmField
    val ivStore: AppCompatImageView = rootView.findViewById(R.id.iv_store)
    @JvmField
    val tvStoreName: TextView = rootView.findViewById(R.id.tv_store_name)
    @JvmField
    val tvPromotion: TextView = rootView.findViewById(R.id.tv_promotion)
    @JvmField
    val ivCoupon: AppCompatImageView = rootView.findViewById(R.id.iv_coupon)

    init {
        // The width comes from margin78, truncated to whole pixels.
        layoutParams = LayoutParams(margin78.toInt(), LayoutParams.WRAP_CONTENT)
    }

    fun setData(data: GardenStoreList.GardenStoreInfo?) {
        this.data = data
        updateView()
    }

    private fun updateView() {
        data?.let { info ->
            ivStore.load(info.storePicUrl.toString())
            // A null name keeps whatever text the view showed before.
            info.storeName?.let { name -> tvStoreName.text = name }

            // A missing tag or type fails this check and gets the plain styling.
            if (info.promotionTag?.type == TYPE_COUPON) {
                ivCoupon.visible()
                // In coupon styling the icon is shown and the promotion text gets a 60dp cap,
                // narrower than the 75dp cap of the plain case.
                tvPromotion.maxWidth = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_60).toInt()
                tvPromotion.background = Resource.getDrawable(R.drawable.bg_half_round_promotion)
            } else {
                ivCoupon.gone()
                tvPromotion.maxWidth = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_75).toInt()
                tvPromotion.background = Resource.getDrawable(R.drawable.bg_round_promotion)
            }

            // Without a desc, the elvis branch hides the promotion view through invisible().
            info.promotionTag?.desc?.let { desc ->
                tvPromotion.visible()
                tvPromotion.text = desc
            } ?: tvPromotion.invisible()
        }
    }

    companion object {
        const val TYPE_COUPON = "COUPON"
    }
}
