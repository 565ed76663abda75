package com.tmall.campus.home.commodity.bean

/**
 * 福利类型
 */
enum class BenefitType {
    // 学子专享
    STUDENT_EXCLUSIVE,
    // 教育优惠
    EDUCATION_DISCOUNT
}
