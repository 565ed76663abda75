package com.tmall.campus.bizwebview.campat

import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.jsbridge.api.WVCamera
import com.tmall.campus.bizwebview.plugin.TCWVPhoto
import org.json.JSONObject

/**
 * The "WVCamera" plugin as the app registers it: takePhoto (also reached as CampusOpenAPI.takePhoto)
 * shoots a photo through the app's own picker and uploader (TCWVPhoto, camera type); "type" in the
 * params picks camera ("0") or gallery ("1") and defaults to the camera.
 */
class CWVCamera : WVCamera() {

    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        if (action != ACTION_TAKE_PHOTO) {
            return super.execute(action, params, callback)
        }
        val json = runCatching { JSONObject(if (params.isNullOrBlank()) "{}" else params) }.getOrElse { JSONObject() }
        if (!json.has(TCWVPhoto.PARAM_TYPE)) {
            json.put(TCWVPhoto.PARAM_TYPE, TCWVPhoto.TYPE_CAMERA)
        }
        val photo = TCWVPhoto()
        photo.initialize(mContext, mWebView)
        return photo.execute(TCWVPhoto.ACTION_UPLOAD_PHOTO, json.toString(), callback)
    }

    companion object {
        const val ACTION_TAKE_PHOTO = "takePhoto"
    }
}
