/*
 * Requests a WeiDian share cipher for a page URL on the IO dispatcher and wraps the response
 * fields in a panel-type ShareInfo. It returns null when the call, its body or any step throws or
 * comes back empty.
 */
package com.tmall.campus.ecommerce

import androidx.lifecycle.ViewModel

import com.tmall.campus.route.share.ShareData
import com.tmall.campus.route.share.ShareInfo

import com.tmall.campus.and.share.cipher.ShareCipherService
import com.tmall.campus.apicenter.APICenter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EcommerceViewModel : ViewModel() {

    /**
     * 创建微店密文
     *
     * @param url WebView加载的链接
     */
    suspend fun createCipher(url: String): ShareInfo? = withContext(Dispatchers.IO) {
        try {
            val response = APICenter.get()
                .create(ShareCipherService::class.java)
                .cipherCreate("WEI_DIAN_SHARE", url, null)
                ?.execute()
                ?.body()
            // When the service returns a null call or a null body, run is skipped and the function
            // returns null. Otherwise the body's five link fields fill ShareData, and its last two
            // slots stay null.
            response?.run {
                val shareData = ShareData(shareLinkTitle, shareLinkDesc, shareLinkImage, shareLinkUrl, cipher, null, null)
                ShareInfo(TYPE_PANEL, shareData, "{\"source\":\"wd_share\"}")
            }
        } catch (e: Exception) {
            // Any exception from creating the service, the blocking execute or the mapping becomes
            // null. WDBrowserActivity shows a server error toast for that null.
            null
        }
    }

    companion object {
        private const val TYPE_PANEL = "panel"
    }
}
