/*
 * Holds a StoreMemberInfo set by callers and derives display flags from its string fields; only an
 * exact "true" counts, and anything else, including null, counts as false.
 */
package com.tmall.campus.members

object MemberStatusManager {
    var data: StoreMemberInfo? = null

    fun isShowOpenGuide(): Boolean {
        //可开通&不可查看
        return data?.storeInfo?.paidMemberStore?.toBooleanStrictOrNull() == true && isShowPaidMember()==false
    }

    fun isShowPaidMember(): Boolean {
        return data?.paidMemberInfo?.opening?.toBooleanStrictOrNull() == true
    }

    fun getStoreId(): String? {
        return data?.storeInfo?.storeId
    }
}
