/*
 * Declares the remote call that fetches home page popup data: the API annotation names the
 * endpoint and its version, each argument is sent under its Field name, and the reply maps to
 * PopupInfo.
 */
package com.tmall.campus.home.popup

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field

interface MainPagePopupService {

    /**
     * 获取首页弹窗信息
     * @param isPreView 是否预览
     * @param ignoreAllRead 是否忽略全部已读
     */
    @API(
        value = "mtop.tmall.campus.guide.app.home.pop.get",
        version = "1.0"
    )
    fun getMainPopupInfo(
        @Field("isPreview") isPreView:Boolean?,
        @Field("ignoreAllRead") ignoreAllRead:Boolean?
    ) : APICall<PopupInfo>?

}
