/*
 * Maps card share actions to the string values they carry.
 */
package com.tmall.campus.route.share

/**
 * @Description: sharePanel卡片action类型
 */
enum class ShareCardAction(val action: String){
    GIVE("give"),
    REQUEST("request")
}
