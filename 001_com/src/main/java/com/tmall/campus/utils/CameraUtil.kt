package com.tmall.campus.utils

import android.hardware.Camera

/**
 * Camera helpers: the angle by which a picture taken by the back camera must be turned to stand
 * upright on a portrait screen (the sensor's mounting orientation; 0 when no back camera is found).
 */
object CameraUtil {

    @Suppress("DEPRECATION")
    fun calculateRotationAngle(): Int {
        return try {
            val info = Camera.CameraInfo()
            for (id in 0 until Camera.getNumberOfCameras()) {
                Camera.getCameraInfo(id, info)
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return (info.orientation + 360) % 360
                }
            }
            0
        } catch (e: Exception) {
            0
        }
    }
}
