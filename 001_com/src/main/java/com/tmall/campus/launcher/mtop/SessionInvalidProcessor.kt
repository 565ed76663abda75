/*
 * Turns an invalid-session mtop response into an in-app broadcast that carries the api name.
 */
package com.tmall.campus.launcher.mtop

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tmall.campus.utils.AppInfo
import mtopsdk.framework.domain.MtopContext

object SessionInvalidProcessor {

    fun processSessionInValid(mtopContext: MtopContext) {
        if (mtopContext.mtopResponse.isSessionInvalid) {
            val api = mtopContext.mtopRequest.apiName;
            sendSessionInvalidBroadcast(api)
        }
    }

    fun sendSessionInvalidBroadcast(api: String) {
        val intent = Intent("campus.mtop.session.invalid")
        intent.putExtra("api", api)
        // LocalBroadcastManager delivers only to receivers registered with it in this process, so
        // system or other-app receivers never see this action.
        LocalBroadcastManager.getInstance(AppInfo.getAppContext()).sendBroadcast(intent)
    }


}
