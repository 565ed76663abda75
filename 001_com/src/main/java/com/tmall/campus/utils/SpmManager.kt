/*
 * Tracks a three-step page trail for SPM, shifting the values on each updateSpmCnt: current
 * (spmCnt), previous (spmUrl) and the one before (spmPre). Updating with A, B and C leaves pre=A,
 * url=B, cnt=C; the first call only sets cnt. generateSpmCnt turns "Home" into "a21srm.home.0.0".
 */
package com.tmall.campus.utils

import android.util.Log
import java.util.Locale

object SpmManager {
    const val TAG: String = "SpmManager"
    const val SPM_SITE: String = "a21srm"
    var spmCnt: String? = null
        private set
    var spmPre: String? = null
        private set
    var spmUrl: String? = null
        private set

    /*
     * 记录当前页面的 spm，并把之前的 cnt、url 依次后移为 url、pre
     */
    fun updateSpmCnt(spmCnt: String) {
        if (this.spmCnt.isNullOrEmpty()) {
            this.spmCnt = spmCnt
        } else {
            this.spmPre = spmUrl
            this.spmUrl = this.spmCnt
            this.spmCnt = spmCnt
            Log.d(TAG, "spm pre: $spmPre, url: $spmUrl, cnt: ${this.spmCnt}")
        }
    }

    fun generateSpmCnt(pageName: String): String {
        return "$SPM_SITE.${pageName.lowercase(Locale.ROOT)}.0.0"
    }
}
