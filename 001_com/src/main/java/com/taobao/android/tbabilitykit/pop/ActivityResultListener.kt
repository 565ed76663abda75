/*
 * Lets code outside an Activity receive the request code, the result code and an optional result
 * Intent.
 */
package com.taobao.android.tbabilitykit.pop

import android.content.Intent

interface ActivityResultListener {
    /**
     * 模拟 Activity 的 onActivityResult
     * */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?)
}
