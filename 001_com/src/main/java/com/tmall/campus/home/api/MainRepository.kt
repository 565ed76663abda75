/*
 * Creates MainPageApiService once and runs each of its calls as a suspend function through
 * executeImpl.
 */
package com.tmall.campus.home.api

import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImpl

object MainRepository {
    private val mainPageApiService = APICenter.get().create(MainPageApiService::class.java)

    /**
     * isPreview and draft default to null. If no APICall is built, the result is null and nothing
     * runs.
     */
    suspend fun getMainPageFramework(
        pageId: String,
        isPreview: String? = null,
        draft: String? = null,
        extParam: String?,
    ) = mainPageApiService.getMainPageFramework(pageId, isPreview, draft, extParam)?.executeImpl()

    suspend fun getQuickLinkDetail() = mainPageApiService.getQuickLinkDetail()?.executeImpl()

    suspend fun getMainTabConfigure(resourceId: String, platform: String) =
        mainPageApiService.getMainTabConfigure(resourceId, platform)?.executeImpl()


}
