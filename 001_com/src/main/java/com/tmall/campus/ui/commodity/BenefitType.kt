/*
 * Lists three benefit kinds as bare constants, with no attached string or other data.
 */
package com.tmall.campus.ui.commodity

enum class BenefitType {
    POINT_GIFT,
    EDUCATION_DISCOUNT,
    STUDENT_EXCLUSIVE

}
