/*
 * Declares the gateway call, by API name and version 1.0, whose response is a ReviewStatus.
 */
package com.tmall.campus.launcher.review

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API

interface VersionService {
    @API(value = "mtop.tmall.campus.guide.app.approval.version.latest", version = "1.0")
    fun getLatestVersion(): APICall<ReviewStatus>?
}
