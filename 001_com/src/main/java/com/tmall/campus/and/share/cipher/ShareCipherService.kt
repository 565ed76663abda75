/*
 * Declares the two remote calls for share ciphers. cipherCreate builds a cipher from a business
 * type, an optional original URL and a parameter, and cipherAnalyze turns a cipher string back
 * into the same ShareCipherInfo. Both return a nullable APICall, which callers must check.
 */
package com.tmall.campus.and.share.cipher

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field

interface ShareCipherService {

    /**
     * 创建口令
     */
    @API("mtop.tmall.campus.guide.user.share.cipher.create", version = "1.0")
    fun cipherCreate(
        @Field("shareLinkBusinessType") shareLinkBusinessType: String,
        @Field("originalUrl") originalUrl: String?,
        @Field("businessParam") businessParam: String?
    ): APICall<ShareCipherInfo>?

    /**
     * 解析口令
     */
    @API("mtop.tmall.campus.guide.user.share.cipher.analyze", version = "1.0")
    fun cipherAnalyze(
        @Field("cipher") cipher: String
    ): APICall<ShareCipherInfo>?
}
