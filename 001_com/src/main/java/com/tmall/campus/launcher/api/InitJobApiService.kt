/*
 * Declares the three remote calls that the launch jobs use. Each call is tied by @API to a named
 * gateway method at version 1.0, and getGxzData sends its two arguments as named fields. Each
 * method returns a nullable APICall that the caller must still execute.
 */
package com.tmall.campus.launcher.api

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field
import com.tmall.campus.ui.expression.bean.ManifestData
import com.tmall.campus.utils.bean.ConfigInfo
import com.tmall.campus.utils.bean.GXZConfigInfo

interface InitJobApiService {

    @API(
        value = "mtop.tmall.campus.guide.app.common.template.get",
        version = "1.0"
    )
    fun getConfig(): APICall<ConfigInfo>?

    @API(value = "mtop.tmall.campus.guide.delivering.recall.general.data.query", version = "1.0")
    fun getGxzData(
        @Field("resourceId") resourceId: String,
        @Field("resourceFrameId") resourceFrameId: String
    ): APICall<GXZConfigInfo>?

    @API(
        value = "mtop.tmall.campus.content.sticker.get",
        version = "1.0"
    )
    fun getManifest(): APICall<ManifestData>?

}
