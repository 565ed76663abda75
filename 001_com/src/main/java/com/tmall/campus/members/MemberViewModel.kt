/*
 * Gives the member screens their member-code, payment and paid-store data. Member-code info and
 * refresh times come from MemberCodeProvider. Every other call builds MemberApiService through
 * APICenter and runs the request synchronously on Dispatchers.IO. Results are either returned or
 * posted to LiveData, and exceptions turn into null instead of reaching the caller.
 */
package com.tmall.campus.members

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.members.code.MemberCodeProvider
import com.tmall.campus.members.code.MemberInfo
import com.tmall.campus.members.paymethod.PayMethodListInfo
import com.tmall.campus.members.quickpay.PayAbilityInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MemberViewModel : ViewModel() {
    val payAbilityInfo = MutableLiveData<PayAbilityInfo>()
    val memberInfo = MemberCodeProvider.memberInfo
    /**
     * JvmName keeps this getter from clashing on the JVM with the getLastRefreshTime function
     * below, since both would otherwise compile to the same signature.
     */
    @get:JvmName("lastRefreshTimeValue") val lastRefreshTime get() = MemberCodeProvider.getLastRefreshTime()
    val storeMemberInfo = MutableLiveData<StoreMemberInfo>()
    val promotionStr = MutableLiveData<String>()

    /**
     * 刷新并返回最新会员码信息
     */
    suspend fun refresh(isLoadCache: Boolean) = MemberCodeProvider.refresh(isLoadCache)

    /**
     * 获取支付能力
     */
    suspend fun getPayAbility(): PayAbilityInfo? = withContext(Dispatchers.IO) {
        try {
            // also posts the body, even a null one, before returning it, so observers and the
            // caller see the same value; after an exception nothing is posted.
            APICenter.get().create(MemberApiService::class.java)
                .getPayAbility()
                ?.execute()
                ?.body()
                .also { payAbilityInfo.postValue(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 获取最近一次刷新会员码的时间
     */
    fun getLastRefreshTime() = MemberCodeProvider.getLastRefreshTime()

    /**
     * 获取支付方式列表
     */
    suspend fun getPayMethodList(): PayMethodListInfo? = withContext(Dispatchers.IO) {
        try {
            APICenter.get().create(MemberApiService::class.java).getPayMethodList()?.execute()?.body()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 选择支付方式
     */
    suspend fun selectPayMethod(id: String?, type: String?): Boolean = withContext(Dispatchers.IO) {
        // The result is true whenever any non-null body arrives, whatever its text; a null body or
        // an exception gives false.
        try {
            APICenter.get().create(MemberApiService::class.java).selectPayMethod(id, type)?.execute()?.body()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } != null
    }

    /**
     * 加载优惠文案
     */
    suspend fun loadPromotion(id: String?, type: String?): Unit = withContext(Dispatchers.IO) {
        try {
            val info = APICenter.get().create(MemberApiService::class.java).getPromotion(id,type)?.execute()?.body()
            // A missing body and a failed request both end as null on promotionStr.
            promotionStr.postValue(info?.displayTitle)
        } catch (e: Exception) {
            promotionStr.postValue(null)
        }
    }

    suspend fun queryPaidMemberInfo(): Unit = withContext(Dispatchers.IO){
        // Unlike the functions above, the two posting functions do not print the stack trace; they
        // post null so observers still get an update on failure.
        try {
            val info = APICenter.get().create(MemberApiService::class.java).queryPaidMemberInfo()?.execute()?.body()
            storeMemberInfo.postValue(info)
        } catch (e: Exception) {
            storeMemberInfo.postValue(null)
        }
    }

    companion object {
        const val TAG = "MemberViewModel"
    }
}
