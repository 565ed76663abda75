/*
 * Fills a custom native-ad layout from an ATNativeMaterial: the title and description text, a
 * media area showing either the SDK's media view or a main image, a close button and an optional
 * app-download line with clickable links. bindSelfRenderView does the work and calls loadImage
 * whenever the image path is chosen. Each bound view is recorded in an ATNativePrepareInfo, and
 * the clickable ones are also collected in a shared click list. updateContentAreaView is separate:
 * it resizes the media area once, after layout, to a fixed aspect ratio.
 */
package com.tmall.campus.ad.takuad.feedad.util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.anythink.nativead.api.ATNativeImageView
import com.anythink.nativead.api.ATNativeMaterial
import com.anythink.nativead.api.ATNativePrepareInfo
import com.tmall.campus.ad.R
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

object TakuRenderUtils {
    const val TAG = "TakuRenderUtils"

    /**
     * 自渲染，设置各个view的材质、样式
     *
     * @param context
     * @param adMaterial 广告材质
     * @param selfRenderView 开发者定制的自渲染视图
     * @param nativePrepareInfo view设置信息
     * @param isShowAdTag 是否显示广告类型标签
     * @param isSupportVideo 是否支持视频
     */
    fun bindSelfRenderView(
        context: Context,
        adMaterial: ATNativeMaterial,
        selfRenderView: View,
        nativePrepareInfo: ATNativePrepareInfo? = null,
        isShowAdTag: Boolean = true,
        isSupportVideo: Boolean = true
    ) {
        // The layout must contain all six ids, because every lookup result is used without a null
        // check and a missing id throws on first use.
        val titleView = selfRenderView.findViewById<TextView>(R.id.tv_title)
        val contentView = selfRenderView.findViewById<TextView>(R.id.tv_content)
        val flAd = selfRenderView.findViewById<ConstraintLayout>(R.id.fl_ad)
        val downloadContentView = selfRenderView.findViewById<TextView>(R.id.tv_download_content)
        val closeView = selfRenderView.findViewById<ImageView>(R.id.iv_close_ad)
        val clAdTag = selfRenderView.findViewById<ConstraintLayout>(R.id.cl_ad_tag)
        clAdTag.visibility = if (isShowAdTag) View.VISIBLE else View.GONE

        // A fresh instance is used when none is passed, so the fields below can always be set. A
        // caller that needs to read them back must pass its own instance.
        val effectiveNativePrepareInfo = nativePrepareInfo ?: ATNativePrepareInfo()

        val clickViewList: MutableList<View> = ArrayList()

        // The root view is always the first clickable view; the title, description and main image
        // are appended only when they are actually shown.
        clickViewList.add(selfRenderView)


        val title = adMaterial.title
        if (!TextUtils.isEmpty(title)) {
            titleView.text = title
            effectiveNativePrepareInfo.titleView = titleView
            clickViewList.add(titleView)
            titleView.visibility = View.VISIBLE
        } else {
            titleView.visibility = View.GONE
        }

        val descriptionText = adMaterial.descriptionText
        if (!TextUtils.isEmpty(descriptionText)) {
            contentView.text = descriptionText
            effectiveNativePrepareInfo.descView = contentView
            clickViewList.add(contentView)
            contentView.visibility = View.VISIBLE
        } else {
            contentView.visibility = View.GONE
        }
        //update fl_ad
        val adMediaView: View? = adMaterial.getAdMediaView(flAd)
        val mainImageUrlList: List<String>? = adMaterial.imageUrlList
        val params = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        // Clears what an earlier bind left in the media area, so rebinding the same layout does
        // not stack images or media views.
        flAd.removeAllViews()

        // When the interaction type equals 2, the image path is always taken and the SDK media
        // view is ignored, even if the material has one.
        if (adMaterial.nativeAdInteractionType == 2) {
            loadImage(
                context,
                flAd,
                adMaterial,
                params,
                effectiveNativePrepareInfo,
                clickViewList
            )
        } else {
            if (adMediaView != null) {
                // With video disabled, a material that has a media view falls back to its main
                // image.
                if (!isSupportVideo) {
                    loadImage(
                        context,
                        flAd,
                        adMaterial,
                        params,
                        effectiveNativePrepareInfo,
                        clickViewList
                    )
                } else {
                    // A View can have only one parent, and addView throws if it is still attached
                    // elsewhere, so it is detached from any earlier container first.
                    if (adMediaView.parent != null) {
                        (adMediaView.parent as ViewGroup).removeView(adMediaView)
                    }
                    params.gravity = Gravity.CENTER
                    adMediaView.layoutParams = params

                    flAd.addView(adMediaView, params)
                    flAd.visibility = View.VISIBLE
                }
            } else {
                // With neither a media view nor an image URL, the media area is hidden entirely
                // rather than left empty.
                if (!TextUtils.isEmpty(adMaterial.mainImageUrl)) {
                    loadImage(
                        context,
                        flAd,
                        adMaterial,
                        params,
                        effectiveNativePrepareInfo,
                        clickViewList
                    )
                } else {
                    flAd.removeAllViews()
                    flAd.visibility = View.GONE
                }
            }
        }

        // The choice view gets zero-size layout params anchored at the bottom-right corner.
        val choiceParams = FrameLayout.LayoutParams(0, 0)
        choiceParams.gravity = Gravity.BOTTOM or Gravity.RIGHT
        effectiveNativePrepareInfo.choiceViewLayoutParams = choiceParams

        effectiveNativePrepareInfo.closeView = closeView
        effectiveNativePrepareInfo.clickViewList = clickViewList

        val adAppInfo = adMaterial.adAppInfo
        // The download line is shown only for materials that carry app info. It is built from a
        // string template filled with the app's name, publisher and version.
        if (adAppInfo != null) {
            downloadContentView.visible()
            val content = String.format(
                Resource.getString(R.string.ad_download_content),
                adAppInfo.appName,
                adAppInfo.publisher,
                adAppInfo.appVersion
            )
            val builder = SpannableStringBuilder(content)
            try {
                // The three link ranges are counted back from the end of the formatted string, so
                // they depend only on the template's trailing text. For a 40-character string,
                // this range covers characters 22 to 26. If the string is too short, setSpan
                // throws, and the catch prints the error so the other spans and the text are still
                // applied.
                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val appPrivacyUrl = adAppInfo.appPrivacyUrl
                        openWebViewUrl(context, appPrivacyUrl)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Resource.getColor(R.color.ct_ad_download)
                        ds.isUnderlineText = true
                    }
                }, content.length - 18, content.length - 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            try {
                // Covers characters from length-11 to length-7 and opens the permission URL.
                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val appPermissionUrl = adAppInfo.appPermissonUrl
                        openWebViewUrl(context, appPermissionUrl)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Resource.getColor(R.color.ct_ad_download)
                        ds.isUnderlineText = true
                    }
                }, content.length - 11, content.length - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            try {
                // Covers the last four characters and opens the function URL instead of the
                // privacy URL.
                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val functionUrl = adAppInfo.functionUrl
                        openWebViewUrl(context, functionUrl)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Resource.getColor(R.color.ct_ad_download)
                        ds.isUnderlineText = true
                    }
                }, content.length - 4, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            downloadContentView.text = builder
            // ClickableSpan clicks fire only when the TextView has a movement method such as
            // LinkMovementMethod.
            downloadContentView.movementMethod = LinkMovementMethod.getInstance()
        } else {
            // Without app info, the view's visibility is left as it is and its text becomes a
            // single line break.
            downloadContentView.text = "\n"
        }
    }

    fun loadImage(
        context: Context,
        contentArea: ConstraintLayout,
        adMaterial: ATNativeMaterial,
        params: FrameLayout.LayoutParams,
        effectiveNativePrepareInfo: ATNativePrepareInfo,
        clickViewList: MutableList<View>
    ) {
        // 创建 ATNativeImageView 对象
        if (adMaterial.mainImageUrl != null && !adMaterial.mainImageUrl.isBlank()){
            val imageView = ATNativeImageView(context)
            imageView.setImage(adMaterial.mainImageUrl)
            imageView.layoutParams = params
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            contentArea.addView(imageView, params)
            effectiveNativePrepareInfo.mainImageView = imageView
            clickViewList.add(imageView)
            contentArea.visibility = View.VISIBLE
            Logger.e("TakuFeedAdUtils", "adMaterial.mainImageUrl：${adMaterial.mainImageUrl}")
        }
    }

    fun updateContentAreaView(flAd: ConstraintLayout) {
        // Parent height is known only after layout, so the work runs in a global-layout listener.
        // The listener removes itself on the first call, so it runs only once.
        flAd.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                flAd.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                val parent = flAd.parent
                // Width is (parent height minus dp_12) times 315/176. For example, a 188 px parent
                // with dp_12 at 12 px gives a height of 176 and a width of 315. The parent must be
                // a View, or the cast throws.
                val infoFlowPhotoHeight = ((parent as View).height -
                        Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_12).toInt())
                val infoFlowPhotoWidth = (infoFlowPhotoHeight * 315f / 176).toInt()
                val layoutParams = flAd.layoutParams
                layoutParams.width = infoFlowPhotoWidth
                flAd.layoutParams = layoutParams
            }
        })
    }
}
