package com.tmall.campus.ecommerce

import androidx.lifecycle.ViewModel

import com.tmall.campus.route.share.ShareData
import com.tmall.campus.route.share.ShareInfo

import app.campus.base.biz.share.api.ShareCipherApi
import app.campus.base.network.NetworkClient

import h.a.da
import h.a.i_2

class EcommerceViewModel : ViewModel() {

    /**
     * 创建微店密文
     *
     * @param url WebView加载的链接
     */
    suspend fun createCipher(url: String): ShareInfo? = i_2.a(da.b()) {
        // Any exception from the blocking execute() call is swallowed here; the caller shows a
        // generic server error toast instead.
        try {
            val response = NetworkClient.getInstance()
                .create(ShareCipherApi::class.java)
                .getShareCipher("WEI_DIAN_SHARE", url, null)
                ?.execute()
                ?.body()
            // A missing response or body gives null, the same as a thrown exception, so callers
            // only see null on any failure.
            response?.run {
                val shareData = ShareData(shareLinkTitle, shareLinkDesc, shareLinkImage, shareLinkUrl, cipher)
                ShareInfo(TYPE_PANEL, shareData, "{\"source\":\"wd_share\"}")
            }
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val TYPE_PANEL = "panel"
    }
}
