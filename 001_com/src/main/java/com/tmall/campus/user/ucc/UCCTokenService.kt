/*
 * Declares the mtop request whose JSON response carries the linkToken that UCCDataProvider hands
 * to the UCC SDK.
 */
package com.tmall.campus.user.ucc

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import org.json.JSONObject

interface UCCTokenService {

    @API("mtop.tmall.campus.member.wechat.user.ucc.token.get", version = "1.0")
    fun getUccToken(): APICall<JSONObject>

}
