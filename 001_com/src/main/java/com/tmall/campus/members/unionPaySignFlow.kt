/*
 * Starts union pay signing, then passes the possibly null result to the processor.
 */
package com.tmall.campus.members

import android.content.Context

import com.tmall.campus.members.unionpay.SignResultInfo
import com.tmall.campus.members.unionpay.UnionPayProcessor

/**
 * 银联云闪付签约，并处理签约结果
 */
internal suspend fun MembersFragment.unionPaySignFlow(context: Context) {
    val signResultInfo: SignResultInfo? = UnionPayProcessor.startUnionPaySign(context)
    //处理签约结果
    safeGetChildFragmentManager()?.let { fragmentManager ->
        UnionPayProcessor.processUnionPaySignResult(fragmentManager, signResultInfo)
    }
}
