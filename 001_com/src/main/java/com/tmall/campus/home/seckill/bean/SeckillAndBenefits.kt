/*
 * Container pairing the member-benefit list with the seckill activity block; either part may be
 * null.
 */
package com.tmall.campus.home.seckill.bean

import androidx.annotation.Keep

import com.tmall.campus.home.main.bean.MemberBenefitsResourceCode

 @Keep data class SeckillAndBenefits (
     var newMemberBenefitsList: MemberBenefitsResourceCode.MemberBenefitsList?,
     var seckillActivities: SeckillResourceCode.SeckillActivities?
 )
