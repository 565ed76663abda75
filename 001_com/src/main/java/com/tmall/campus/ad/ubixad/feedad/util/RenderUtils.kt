/*
 * Binds one native ad material to an inflated feed-card layout and sizes that card's media area.
 * renderNativeView looks up the card's child views by id and hands the clickable views and the
 * close button to the SDK through the extra-info object. It then fills the title and description
 * and puts either the SDK's media view or a new ImageView into the media container. When the
 * material carries app download info, it also builds a text line with three tappable links that
 * open web pages. updateContentAreaView runs separately and sets the media container's width once
 * its parent has been laid out.
 */
package com.tmall.campus.ad.ubixad.feedad.util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.ad.R
import com.tmall.campus.imageloader.load
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.util.Resource
import com.zaltelio.adtype.nativead.api.UMNNativeMaterial
import com.zaltelio.core.bean.UMNNativeExtraInfo

object RenderUtils {

    const val TAG = "RenderUtils"

    /**
     * Expects container to hold every id looked up below. findViewById returns null for a missing
     * id, and the non-null uses that follow would then fail.
     */
    fun renderNativeView(
        context: Context,
        material: UMNNativeMaterial,
        container: View,
        extraInfo: UMNNativeExtraInfo,
        isShowAdTag: Boolean = true
    ) {
        val tvTitle = container.findViewById<TextView>(R.id.tv_title)
        val tvContent = container.findViewById<TextView>(R.id.tv_content)
        val flAdContent = container.findViewById<ConstraintLayout>(R.id.fl_ad)
        val tvDownLoadContent = container.findViewById<TextView>(R.id.tv_download_content)
        val tvCloseAd = container.findViewById<ImageView>(R.id.iv_close_ad)
        val clAdTag = container.findViewById<ConstraintLayout>(R.id.cl_ad_tag)
        //渲染广告点击区域

        val clickViews: MutableList<View> = ArrayList()
        clickViews.add(container)
        clickViews.add(tvTitle)
        clickViews.add(flAdContent)
        clickViews.add(tvContent)
        extraInfo.clickViewList = clickViews
        //如果【广告关闭】按钮显示了，需要将UMNNativeExtraInfo中的closeView传递。
        extraInfo.closeView = tvCloseAd

        //renderTitle
        tvTitle.text = material.title
        //renderDescription
        tvContent.text = material.descriptionText
        //renderAdTag
        clAdTag.visibility = if (isShowAdTag) View.VISIBLE else View.GONE

        if (!material.title.isNullOrBlank()) {
            tvTitle.text = material.title
        }
        //渲染文本描述
        if (!material.descriptionText.isNullOrBlank()) {
            tvContent.text = material.descriptionText
        }

        Log.e(TAG, " 广告是否是视频 ${material.adType == "1"}")
        // A non-null result means the SDK supplies its own media view; null falls back to a static
        // image.
        val videoView = material.getAdMediaView(flAdContent)
        if (videoView != null) {
            // A View can have only one parent, and addView throws if it still has one, so the view
            // is detached from any previous parent first.
            if (videoView.parent != null) {
                (videoView.parent as ViewGroup).removeView(videoView)
            }
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            layoutParams.gravity = Gravity.CENTER
            videoView.layoutParams = layoutParams
            flAdContent.addView(videoView, layoutParams)
        } else {
            //渲染主图
            val imageView = ImageView(context)
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            imageView.layoutParams = layoutParams;
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            //优先渲染主图
            if (!TextUtils.isEmpty(material.mainImageUrl)) {
                imageView.load(material.mainImageUrl)
            } else if (material.imageUrlList.size > 0) {
                imageView.load(material.imageUrlList[0])
            }
            flAdContent.addView(imageView, layoutParams)
        }

        //            renderInfo
        if (material.downloadAppinfo != null && material.nativeAdInteractionType == 1) {
            val appInfo = material.downloadAppinfo
            tvDownLoadContent.visible()
            // The format string is filled with the app name, publisher and version, in that order.
            val sourceText =
                Resource.getString(R.string.ad_download_content).format(
                    appInfo.appName,
                    appInfo.appPublisher,
                    appInfo.appVersionName
                )
            val spannableText = SpannableStringBuilder(sourceText)

            try {
                // All three spans sit at fixed offsets counted back from the end of the formatted
                // text, so they depend on the length and trailing wording of the resource string.
                // If the text is shorter than an offset, setSpan throws and the exception is
                // caught. Only that link is dropped; the others still apply.
                spannableText.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        openWebViewUrl(context, appInfo.permissionUrl)
                    }

                    // Each span overrides the draw state so its range uses the download colour
                    // with an underline instead of the default link style.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Resource.getColor(R.color.ct_ad_download)
                        ds.isUnderlineText = true
                    }
                }, sourceText.length - 18, sourceText.length - 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                spannableText.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        openWebViewUrl(context, appInfo.privacyAgreementUrl)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Resource.getColor(R.color.ct_ad_download)
                        ds.isUnderlineText = true
                    }
                }, sourceText.length - 11, sourceText.length - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                spannableText.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        openWebViewUrl(context, appInfo.functionUrl)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Resource.getColor(R.color.ct_ad_download)
                        ds.isUnderlineText = true
                    }
                }, sourceText.length - 4, sourceText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            tvDownLoadContent.text = spannableText
            // Without LinkMovementMethod the TextView would not pass taps on to the
            // ClickableSpans.
            tvDownLoadContent.movementMethod = LinkMovementMethod.getInstance()
        } else {
            // Without download info, the line holds just a newline, which replaces any earlier
            // text.
            tvDownLoadContent.text = "\n"
        }
    }

    /**
     * The width follows from the parent's height once layout completes.
     */
    fun updateContentAreaView(flAd: ConstraintLayout) {
        //todo  这个宽度是自己设置
        flAd.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed first so the callback runs once. Setting layoutParams
                // below triggers another layout pass, which would otherwise call it again.
                flAd.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Example: a parent height of 200 px with dp_12 resolving to 36 px gives a height
                // of 164. The width is 164 * 315 / 176 = 293.5, truncated to 293. Only the width
                // is written back; the container's height is left unchanged.
                val height: Int =
                    (flAd.parent as View).height - Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_12).toInt()
                //宽高比 315:176
                val width = (height * 315f / 176f).toInt()

                val lp = flAd.layoutParams
                lp.width = width
                flAd.layoutParams = lp
            }
        })
    }
}
