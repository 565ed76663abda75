/*
 * Wraps a scanned code's text result inside a nested detail object.
 */
package com.tmall.campus.scancode.bean

import androidx.annotation.Keep

@Keep
data class ScanResultEvent(val detail: Detail) {

    @Keep
    data class Detail(val result: String)
}
