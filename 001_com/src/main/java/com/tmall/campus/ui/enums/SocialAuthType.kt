/*
 * Account authentication kinds; each value string equals the constant's own name.
 */
package com.tmall.campus.ui.enums

enum class SocialAuthType(val value: String) {
    OFFICIAL_ACCOUNT("OFFICIAL_ACCOUNT"), //官方账户
    STAR_ACCOUNT("STAR_ACCOUNT"), //星球号
    FAVORITE_ACCOUNT("FAVORITE_ACCOUNT"),
}
