/*
 * Holds the permission groups the app requests and the icon, title and text used to explain each
 * one. init fills permissionTipsMap from string resources through the app context. It must run
 * after AppInfo has a context and before any lookup without a scene, because until then such
 * lookups return null. getPermissionUIInfo prefers a scene-specific explanation, built fresh on
 * each call, and otherwise falls back to the map.
 */
package com.tmall.campus.permission

import android.Manifest
import com.tmall.campus.utils.AppInfo

object PermissionManager {
    val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA
    )

    val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    val calendarPermissions = arrayOf(
        Manifest.permission.WRITE_CALENDAR,
        Manifest.permission.READ_CALENDAR
    )

    val recordAudioPermissions = arrayOf(Manifest.permission.RECORD_AUDIO)

    // 全量
    val permissionTipsMap: MutableMap<String, PermissionUIInfo> = mutableMapOf()
    /**
     * Each permission in a group gets equal PermissionUIInfo values, keyed by its manifest string.
     * Calling init again overwrites the same keys with freshly read strings, so repeated calls
     * never grow the map.
     */
    fun init() {
        cameraPermissions.forEach {
            permissionTipsMap[it] = PermissionUIInfo(
                R.drawable.permission_camera,
                AppInfo.getAppContext().getString(R.string.permission_camera_title),
                AppInfo.getAppContext().getString(R.string.permission_camera_content)
            )
        }
        locationPermissions.forEach {
            permissionTipsMap[it] = PermissionUIInfo(
                R.drawable.permission_location,
                AppInfo.getAppContext().getString(R.string.permission_location_title),
                AppInfo.getAppContext().getString(R.string.permission_location_content)
            )
        }
        storagePermissions.forEach {
            permissionTipsMap[it] = PermissionUIInfo(
                R.drawable.permission_album,
                AppInfo.getAppContext().getString(R.string.permission_album_title),
                AppInfo.getAppContext().getString(R.string.permission_album_content)
            )
        }
        calendarPermissions.forEach {
            permissionTipsMap[it] = PermissionUIInfo(
                R.drawable.permission_album,
                AppInfo.getAppContext().getString(R.string.permission_calendar_title),
                AppInfo.getAppContext().getString(R.string.permission_calendar_content)
            )
        }
        recordAudioPermissions.forEach {
            permissionTipsMap[it] = PermissionUIInfo(
                R.drawable.permission_camera,
                AppInfo.getAppContext().getString(R.string.permission_record_audio_title),
                AppInfo.getAppContext().getString(R.string.permission_record_audio_content)
            )
        }
    }

    var currentScene: PermissionScene? = null

    /**
     * When a scene is given, the permission argument is not consulted. For example,
     * getPermissionUIInfo(CAMERA, MODIFY_AVATAR) returns the album title and the avatar text. The
     * when covers every PermissionScene constant with no else, so a new constant will not compile
     * until it gets a branch here.
     */
    fun getPermissionUIInfo(permission: String, scene: PermissionScene?): PermissionUIInfo? {
        // A null scene reads the map that init fills. A permission outside every group, or any
        // permission looked up before init, gives null.
        if (scene == null) {
            return permissionTipsMap[permission]
        }
        val appContext = AppInfo.getAppContext()
        return when (scene) {
            PermissionScene.CHAT_SEND_IMAGE -> {
                PermissionUIInfo(
                    R.drawable.permission_camera,
                    appContext.getString(R.string.permission_camera_title),
                    appContext.getString(R.string.permission_camera_chat_content)
                )
            }
            PermissionScene.MODIFY_AVATAR -> {
                PermissionUIInfo(
                    R.drawable.permission_album,
                    appContext.getString(R.string.permission_album_title),
                    appContext.getString(R.string.permission_album_avatar_content)
                )
            }
            PermissionScene.IMPORT_COURSE_SCAN -> {
                PermissionUIInfo(
                    R.drawable.permission_camera,
                    appContext.getString(R.string.permission_camera_title),
                    appContext.getString(R.string.permission_camera_scan_content)
                )
            }
            PermissionScene.COURSE_REMINDER -> {
                PermissionUIInfo(
                    R.drawable.permission_album,
                    appContext.getString(R.string.permission_calendar_title),
                    appContext.getString(R.string.calendar_permission_tip_course)
                )
            }
        }
    }
}
