package com.tmall.common.community

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.expression.setExpressionText
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.CircleProgressView
import com.tmall.campus.utils.FileSizeUtils

/**
 * Each state method sets the visibility of every region it depends on, so any state can be applied
 * after any other on a reused view.
 */
class FindPartnerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = defStyle
) : LinearLayout(context, attrs, defStyle, defStyleRes) {

    lateinit var clDownloadMaterial: ConstraintLayout
    lateinit var flContent: FrameLayout
    lateinit var flRightContent: FrameLayout
    lateinit var ivDownload: ImageView
    lateinit var ivUnlockArrow: ImageView
    lateinit var llDownload: LinearLayout
    lateinit var llPrice: LinearLayout
    lateinit var llUnlockNow: LinearLayout
    lateinit var progressView: CircleProgressView
    lateinit var tvDownload: TextView
    lateinit var tvFileSize: TextView
    lateinit var tvPrice: TextView
    lateinit var tvPurchased: TextView
    lateinit var tvTitle: TextView
    lateinit var tvUnlockNow: TextView

    /** 适用：已购且已下载 */
    fun purchasedDownload(data: PostInfo) {
        // A blank or missing item name becomes an empty title, so the title is never null.
        var title = data.paidContent?.itemName?.takeIf { !it.isBlank() } ?: ""
        clDownloadMaterial.background = Resource.getDrawable(R.drawable.bg_download_material_gray)

        setExpressionText(tvTitle, title)
        flRightContent.visible()
        llUnlockNow.visible()
        llDownload.gone()
        llPrice.gone()
        tvFileSize.gone()
        // Purchased and downloaded items hide the file-size area and show the "view now" action
        // with a black arrow.
        flContent.gone()
        tvUnlockNow.text = Resource.getString(R.string.view_now)
        tvUnlockNow.setTextColor(Resource.getColor(R.color.color_191919))
        ivUnlockArrow.load(R.drawable.ic_arrow_black)

        // The click handler receives this view and the resolved title.
        clDownloadMaterial.setOnThrottleClickListener(PurchasedDownloadClickListener(data, title,this))
    }

    /** 适用：已购未下载 */
    fun purchasedNotDownload(data: PostInfo) {
        clDownloadMaterial.background = Resource.getDrawable(R.drawable.bg_download_material_gray)

        setExpressionText(tvTitle, data.paidContent?.itemName?.takeIf { !it.isBlank() } ?: "")
        val raw = data.paidContent?.content?.firstOrNull()?.size
        // A missing first content entry or missing size is shown as zero; only the first content
        // entry's size is used.
        val size = raw?.toLong() ?: 0L
        tvFileSize.text = FileSizeUtils.formatFileSize(size)
        flRightContent.visible()
        llUnlockNow.gone()
        llDownload.visible()
        llPrice.gone()
        tvFileSize.visible()
        progressView.gone()
        ivDownload.visible()
        flContent.visible()
        tvDownload.text = Resource.getString(R.string.file_download)

        llDownload.setOnThrottleClickListener(PurchasedNotDownloadClickListener(data, this))
        // While not yet downloaded, tapping the card opens the post detail; only the download
        // button starts a download.
        clDownloadMaterial.setOnThrottleClickListener {
            goPostDetail(data)
        }
    }

    /** 适用：已购下载中 */
    fun purchasedDownloading(data: PostInfo) {
        clDownloadMaterial.background = Resource.getDrawable(R.drawable.bg_download_material_gray)

        setExpressionText(tvTitle, data.paidContent?.itemName?.takeIf { !it.isBlank() } ?: "")
        val raw = data.paidContent?.content?.firstOrNull()?.size
        val size = raw?.toLong() ?: 0L
        tvFileSize.text = FileSizeUtils.formatFileSize(size)
        flRightContent.visible()
        llUnlockNow.gone()
        llDownload.visible()
        llPrice.gone()
        tvFileSize.visible()
        flContent.visible()
        // While downloading, the download icon is replaced by the progress view, and the download
        // button gets no new listener.
        ivDownload.gone()
        progressView.visible()
        tvDownload.text = Resource.getString(R.string.file_downloading)

        clDownloadMaterial.setOnThrottleClickListener {
            goPostDetail(data)
        }
    }

    /** 适用：自己的资料，显示价格和已售数量 */
    fun ownMaterial(data: PostInfo) {
        // Own material shows price and sold count instead of the download controls, so the
        // right-hand actions are hidden, and the click only opens the post detail.
        clDownloadMaterial.background = Resource.getDrawable(R.drawable.bg_download_material_gray)

        setExpressionText(tvTitle, data.paidContent?.itemName?.takeIf { !it.isBlank() } ?: "")
        tvPrice.text = data.paidContent?.pointAmount?.takeIf { !it.isBlank() } ?: ""
        // A blank or missing paidCount is formatted as an empty string rather than failing.
        tvPurchased.text = String.format(
            Resource.getString(R.string.already_sold),
            data.paidContent?.paidCount?.takeIf { !it.isBlank() } ?: ""
        )
        flRightContent.gone()
        llPrice.visible()
        tvFileSize.gone()
        flContent.visible()

        clDownloadMaterial.setOnThrottleClickListener {
            goPostDetail(data)
        }
    }

}
