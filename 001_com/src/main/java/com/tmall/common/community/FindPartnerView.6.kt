package com.tmall.common.community

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.fastjson.JSON
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.DownloadInfo
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.expression.setExpressionText
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.manager.DownloadManager
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.CircleProgressView
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FindPartnerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    lateinit var groupCouponCardView: GroupCouponCardView
    lateinit var audioPlayView: PostAudioView

    @JvmField
    var pageName: String? = null

    fun updateCouponCardView(data: PostInfo) {
        val groupBuyInfo = data.groupBuyInfo
        // Both the flag and non-null group-buy info are required. A null flag hides the card.
        if (data.isGroupBuyPost == true && groupBuyInfo != null) {
            visible(groupCouponCardView)
            groupCouponCardView.bindData(data)
        } else {
            gone(groupCouponCardView)
        }
    }

    fun updateAudioPlayView(data: PostInfo) {
        val audioMediaInfo = data.audioMediaInfo
        // A blank or absent URL hides the player, and the play listener is left as it was.
        if (audioMediaInfo == null || audioMediaInfo.audioUrl.isNullOrBlank()) {
            gone(audioPlayView)
            return
        }
        visible(audioPlayView)
        // A duration string such as "12.6" becomes 13. A missing or non-numeric duration shows as
        // 0.
        val duration =
            audioMediaInfo.audioInfo?.duration?.toDoubleOrNull()?.let { it.roundToInt() } ?: 0
        audioPlayView.setTimeText(duration)
        audioPlayView.setAudioMediaInfo(audioMediaInfo)
        audioPlayView.setOnPlayClickListener {
            // A click is logged only once pageName has been set. The whole post is serialized to
            // JSON each time it is clicked.
            pageName?.let { pn ->
                Logger.viewClick(
                    pn,
                    BlockEnum.POST_VOICE_PLAY.block,
                    "postModel" to JSON.toJSONString(data)
                )
            }
        }
    }

    // region 下载功能
    fun updateDownloadStatus(data: PostInfo, downloadInfo: DownloadInfo) {
        // Statuses other than these three are ignored and the current views stay as they are.
        when (downloadInfo.status) {
            "PROGRESS" -> {
                gone(ivDownload)
                visible(progressView)
                // A null progress keeps the previous value. toInt() drops any fractional part.
                downloadInfo.progress?.let {
                    progressView.setProgress(it.toInt())
                }
            }

            "SUCCESS" -> {
                purchasedDownload(data)
            }

            "ERROR" -> {
                purchasedNotDownload(data)
            }
        }
    }

    // endregion

    // region 素材包商品相关
    lateinit var flContent: FrameLayout

    // 素材包功能：start
    lateinit var ivDownload: ImageView
    lateinit var progressView: CircleProgressView
    lateinit var clDownloadMaterial: ConstraintLayout
    lateinit var tvTitle: TextView
    lateinit var tvPrice: TextView
    lateinit var llPrice: LinearLayout
    lateinit var tvPurchased: TextView
    lateinit var tvFileSize: TextView
    lateinit var llDownload: LinearLayout
    lateinit var flRightContent: FrameLayout
    lateinit var llUnlockNow: LinearLayout
    lateinit var tvUnlockNow: TextView
    lateinit var ivUnlockArrow: ImageView

    fun updatePaidGoods(data: PostInfo) {
        data.paidContent?.let {
            visible(clDownloadMaterial)
            // Only the literal strings "true" and "false" (case-sensitive) parse; anything else
            // yields null, which fails both the == true and == false checks below.
            val isPaid = data.paidContent?.isPaid?.toBooleanStrictOrNull()
            val isOneself = data.isOneself?.toBooleanStrictOrNull() == true
            // A null id is checked as the empty string.
            val isFileDownloaded = DownloadManager.isFileDownloaded(data.id ?: "")
            // The branches are checked in order: not own and unpaid, not own and paid but not
            // downloaded, not own and paid and downloaded, then own. Own posts show their own
            // material whatever the paid or download state is.
            if (!isOneself && isPaid == false && !isFileDownloaded) {
                unpurchased(data)
            } else if (!isOneself && isPaid == true && !isFileDownloaded) {
                // 未下载
                if (DownloadManager.isDownloading && data.id != null && data.id == DownloadManager.postId) {
                    // 下载中状态
                    purchasedDownloading(data)
                } else {
                    // 未下载
                    purchasedNotDownload(data)
                }
            } else if (!isOneself && isPaid == true && isFileDownloaded) {
                // 下载成功
                purchasedDownload(data)
            } else if (isOneself) {
                // 显示自己的素材
                ownMaterial(data)
            } else {
                // Reached when the post is not the viewer's own and isPaid is null or not a strict
                // boolean, or when it is unpaid but the file is already downloaded, so the card
                // stays hidden.
                gone(clDownloadMaterial)
            }
        } ?: kotlin.run {
            gone(clDownloadMaterial)
        }
    }

    fun unpurchased(data: PostInfo) {
        clDownloadMaterial.setBackground(Resource.getDrawable(R.drawable.bg_download_material))
        // Blank or missing fields are shown as empty text, not as "null".
        setExpressionText(tvTitle, data.paidContent?.itemName?.takeIf { it.isNotBlank() }.orEmpty())
        tvPrice.text = data.paidContent?.pointAmount?.takeIf { it.isNotBlank() }.orEmpty()
        tvPurchased.text = String.format(
            Resource.getString(R.string.people_unlocked),
            data.paidContent?.paidCount?.takeIf { it.isNotBlank() }.orEmpty()
        )
        // This visibility set is specific to the unpurchased state. The other states change these
        // same views, so each state has to set every one of them.
        visible(flRightContent)
        visible(llUnlockNow)
        gone(llDownload)
        visible(llPrice)
        gone(tvFileSize)
        visible(flContent)
        tvUnlockNow.text = Resource.getString(R.string.unlock_now)
        tvUnlockNow.setTextColor(Resource.getColor(R.color.color_FF2842))
        ivUnlockArrow.load(R.drawable.ic_arrow_red)
        // Clicks are throttled, so rapid repeated taps do not each trigger the handler.
        clDownloadMaterial.setOnThrottleClickListener {
            CoroutineScope(Dispatchers.Main).launch {
            }
        }
    }
    // endregion

    // 素材包功能：end

}
