/*
 * Sizes an ImageView and loads into it the badge image for a social identity type, read from a
 * remote config entry. The config string is Base64-decoded and parsed once into a lazily held JSON
 * object. Each lookup takes that type's JSON string from it, parses it into SocialAuthMarkData and
 * picks the big or small image. A parse failure at either step gives null instead of throwing.
 */
package com.tmall.campus.ui.util

import android.view.ViewGroup
import android.widget.ImageView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.bean.SocialAuthMarkData
import com.tmall.campus.utils.Base64Utils

/**
 * 社交身份标识工具
 */
object SocialAuthMarkUtil {
    const val IDENTITY_INFORMATION_DEFAULT_DATA = "identity_information_default_data"

    /**
     * Computed on first access and kept afterwards, including a null result, so later config
     * changes are not read here.
     */
    val jsonData by lazy { getSocialAuthJson() }


    /**
     * 设置图标配置
     *
     * @param isBigImage: 是否大图
     */
    fun setImageConfig(imageView: ImageView, socialAuthType: String?, isBigImage: Boolean = false) {
        socialAuthType ?: return
        val image = getSocialAuthImage(socialAuthType, isBigImage)
        val layoutParams: ViewGroup.LayoutParams = imageView.layoutParams
        // Width and height arrive as strings. A missing or non-numeric value gives 0; otherwise
        // the number goes through Resource.getDynamicsDimens and is truncated to Int.
        layoutParams.width = image?.width?.toIntOrNull()?.let { Resource.getDynamicsDimens(it) }?.toInt() ?: 0
        layoutParams.height = image?.height?.toIntOrNull()?.let { Resource.getDynamicsDimens(it) }?.toInt() ?: 0
        imageView.layoutParams = layoutParams
        // A blank or missing URL skips loading, but the view keeps the new size.
        image?.imageUrl?.takeIf { !it.isBlank() }?.let {
            imageView.load(it)
        }
    }

    fun getSocialAuthImage(
        socialAuthType: String,
        isBigImage: Boolean
    ): SocialAuthMarkData.ImageData? {
        val realJsonData = jsonData?.getString(socialAuthType)
        val socialAuthData = getSocialAuthData(realJsonData)
        return if (isBigImage) {
            socialAuthData?.bigImage
        } else {
            socialAuthData?.smallImage
        }
    }

    fun getSocialAuthJson(): JSONObject? {
        val identity_information_default_data =
            ConfigUtils.readStringConfig(
                IDENTITY_INFORMATION_DEFAULT_DATA,
                ""
            )
        val socialAuthJson: String? = identity_information_default_data
        return socialAuthJson?.let {
            Base64Utils.decodeToString(it)
        }?.let {
            try {
                JSON.parseObject(it)
            } catch (_: Exception) {
                null
            }
        }
    }

    fun getSocialAuthData(socialAuthJson: String?): SocialAuthMarkData? {
        return try {
            JSON.parseObject(socialAuthJson, SocialAuthMarkData::class.java)
        } catch (_: Exception) {
            null
        }
    }
}
