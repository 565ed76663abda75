/*
 * Thin wrapper over a dedicated MMKV instance, real_time_config, holding boolean and string
 * settings under the listed key constants.
 */
package com.tmall.campus.utils.kv

import com.tencent.mmkv.MMKV

object ConfigKVPreferences {

    const val REAL_TIME_CONFIG = "real_time_config"
    const val KEY_ENABLE_GRAY_MODE = "enableGrayMode"
    const val KEY_MEMBER_CODE_PIC_URL = "memberCodePicUrl"
    const val KEY_SCAN_PIC_URL = "scanPicUrl"
    const val KEY_SCAN_LINK_URL = "scanLinkUrl"
    const val KEY_ENABLE_PHOTO_SOLVING = "enablePhotoSolving"

    /**
     * A separate instance, so reads, writes or clearing on other MMKV stores never touch these
     * keys, and the reverse also holds.
     */
    private val kv = MMKV.mmkvWithID(REAL_TIME_CONFIG)

    fun putBoolean(key: String, value: Boolean) {
        kv.putBoolean(key, value)
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return kv.getBoolean(key, defaultValue)
    }


    fun getString(key: String, defaultValue: String): String? {
        return kv.getString(key, defaultValue)
    }

    fun putString(key: String, value: String) {
        kv.putString(key, value)
    }


}
