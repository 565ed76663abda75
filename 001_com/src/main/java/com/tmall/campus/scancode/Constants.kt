/*
 * Holds shared constants: an integer event code, plus string keys naming modules and points.
 */
package com.tmall.campus.scancode

object Constants {

    const val EVENT_CAMERA_ATTACHED = 1510

    const val MODULE_SCAN = "scan"
    const val MODULE_MIX = "mixComponent"

    const val POINT_CAMERA = "camera"
    const val POINT_SCAN_RESULT = "result"
    const val POINT_SCAN_RESCAN = "rescan"
    const val POINT_SCAN_MISS = "miss"
}
