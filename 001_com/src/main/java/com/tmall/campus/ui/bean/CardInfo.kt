/*
 * Holds one drawn card's ids, image urls, colors, type, event and brand link.
 */
package com.tmall.campus.ui.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class CardInfo(
    //抽卡id
    val cardId: String?,
    //用户抽卡记录ID
    val cardRecordId: String?,
    //背面图片url
    val backImageUrl: String?,
    //正面图片url
    val frontImageUrl: String?,
    //是否刮开
    val isScratched: String?,
    //按钮颜色
    val buttonColor: String?,
    //许愿墙颜色
    val wishColor: String?,
    //抽卡类型
    val cardType: String?,
    //抽卡活动唯一标识
    val cardEvent: String?,
    //品牌跳链
    val brandJumpUrl: String?,
): Parcelable {
    /**
     * Returns the scratch flag as its raw nullable string, not a boolean.
     */
    fun getIsScratched(): String? = isScratched
}
