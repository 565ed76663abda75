/*
 * Describes the member and cashier endpoints as mtop calls, each bound to an API name at version
 * 1.0, with its arguments sent as named form fields. MemberViewModel builds this interface through
 * APICenter and runs the calls synchronously on an IO dispatcher. The calls fall into groups:
 * payment ability and pay-method choice, order lookup and password or face recheck, promotion
 * text, member-code fetch and polling, signing submission and status, and the paid-store
 * membership query.
 */
package com.tmall.campus.members

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field
import com.tmall.campus.members.code.MemberInfo
import com.tmall.campus.members.orderstatus.MemberCodePollInfo
import com.tmall.campus.members.orderstatus.OrderInfo
import com.tmall.campus.members.orderstatus.PromotionInfo
import com.tmall.campus.members.orderstatus.RecheckStateInfo
import com.tmall.campus.members.paymethod.PayMethodListInfo
import com.tmall.campus.members.quickpay.PayAbilityInfo
import com.tmall.campus.members.unionpay.SignInfo
import com.tmall.campus.members.unionpay.SignResultInfo

/**
 * Every method returns a nullable APICall, so callers must chain with safe calls before execute
 * and body. Most fields accept null, but getMemberCode requires a non-null channel.
 * selectPayMethod yields a String body that its caller checks only for null and never reads.
 */
interface MemberApiService {

    /**
     * 获取支付能力
     */
    @API(value = "mtop.tmall.campus.cashier.pay.ability.get", version = "1.0")
    fun getPayAbility(): APICall<PayAbilityInfo>?

    /**
     * 提交订单验密/刷脸确认状态
     * @param paymentOrderId 付款单ID
     * @param password 支付密码
     */
    @API(value = "mtop.tmall.campus.cashier.payment.order.recheck", version = "1.0")
    fun recheckOrder(
        @Field("paymentOrderId") paymentOrderId: String?,
        @Field("password") password: String?
    ): APICall<RecheckStateInfo>?

    /**
     * 获取订单数据
     * @param paymentOrderId 订单ID
     */
    @API(value = "mtop.tmall.campus.cashier.payment.order.info", version = "1.0")
    fun getOrderInfo(@Field("paymentOrderId") paymentOrderId: String?): APICall<OrderInfo>?

    /**
     * 优惠信息
     */
    @API(value = "mtop.tmall.campus.cashier.pay.method.promotion.get", version = "1.0")
    fun getPromotion(
        @Field("id") id: String?,
        @Field("type") type: String?
    ): APICall<PromotionInfo>?

    /**
     * 校验会员码
     */
    @API(value = "mtop.tmall.campus.cashier.membercode.poll", version = "1.0")
    fun pollMemberCode(@Field("memberCode") memberCode: String?): APICall<MemberCodePollInfo>?

    /**
     * 获取支付方式列表
     */
    @API(value = "mtop.tmall.campus.cashier.pay.method.get", version = "1.0")
    fun getPayMethodList(): APICall<PayMethodListInfo>?

    /**
     * 选择支付方式
     */
    @API(value = "mtop.tmall.campus.cashier.pay.method.select", version = "1.0")
    fun selectPayMethod(
        @Field("id") id: String?,
        @Field("type") type: String?
    ): APICall<String>?

    /**
     * 获取会员码
     */
    @API(value = "mtop.tmall.campus.member.membercode.get", version = "1.0")
    fun getMemberCode(@Field("channel") channel: String): APICall<MemberInfo>?

    /**
     * 获取签约状态
     */
    @API(value = "mtop.tmall.campus.cashier.user.sign.getstatus", version = "1.0")
    fun getSignStatus(@Field("contractNo") contractNo: String?): APICall<SignResultInfo>?

    /**
     * 获取签约申请单
     */
    @API(value = "mtop.tmall.campus.cashier.user.sign.submit", version = "1.0")
    fun submitSign(@Field("signChannel") signChannel: String?): APICall<SignInfo>?

    /**
     * 查询是否开通会员码
     */
    @API(value = "mtop.tmall.campus.guide.store.member.info.query", version = "1.0")
    fun queryPaidMemberInfo(): APICall<StoreMemberInfo>?
}
