/*
 * Saves a remote image into the shared Pictures folder once storage permission is held.
 * checkPermission reads the permission state and either saves at once, shows a dialog that can
 * send the user to system settings, or requests the permission and saves only if it is granted.
 * performDownload then takes a file name from the URL, adds a numeric suffix until the name is
 * free, streams the HTTP body into that file on the IO dispatcher, and reports the result with a
 * toast on the main thread. A null activity makes downloadImage do nothing, and a null fragment
 * manager keeps the dialog from showing.
 */
package com.tmall.campus.community.community.ui

import android.app.Activity
import android.media.MediaScannerConnection
import android.os.Environment
import androidx.fragment.app.FragmentManager
import com.tmall.campus.permission.PermissionManager
import com.tmall.campus.permission.PermissionState
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 图片下载管理器
 * 统一管理图片下载逻辑，支持权限检查和下载
 */
class ImageDownloader(
    val activity: Activity?,
    val fragmentManager: FragmentManager?
) {
    
    /**
     * 检查权限并下载图片
     */
    fun downloadImage(imagePath: String) {
        checkPermission(imagePath)
    }
    
    /**
     * 检查存储权限
     */
    fun checkPermission(imagePath: String) {
        val act = activity ?: return
        val permissionState = RTPermissions.getPermissionState(act, PermissionManager.storagePermissions)
        
        // Any state other than ALLOWED or DENY leads to a runtime request, and a refusal in that
        // callback saves nothing and shows nothing.
        when (permissionState) {
            PermissionState.ALLOWED -> savePic(imagePath)
            PermissionState.DENY -> showPermissionDialog()
            else -> RTPermissions.requestAlbum { isAllowed ->
                if (isAllowed) {
                    savePic(imagePath)
                }
            }
        }
    }
    
    /**
     * 显示权限对话框
     */
    fun showPermissionDialog() {
        val permissionDialog = NormalConfirmDialog.newInstance(
            Resource.getString(com.tmall.campus.ui.R.string.album_permission_title),
            Resource.getString(com.tmall.campus.ui.R.string.album_permission_content)
        )
        // Settings open only when the dismiss callback passes true and an activity is still
        // present at that moment.
        permissionDialog.setOnDismissListener { isGoSetting ->
            if (isGoSetting) {
                val act = activity ?: return@setOnDismissListener
                JumpPathUtils.openSettings(act)
            }
        }
        fragmentManager?.let { permissionDialog.show(it, null) }
    }
    
    /**
     * 保存图片
     */
    fun savePic(imagePath: String) {
        performDownload(imagePath)
    }
    
    /**
     * 执行下载
     */
    fun performDownload(imagePath: String) {
        // Runs inside a coroutine started by the launch extension on the activity, so a null
        // activity skips the whole download.
        activity?.launch {
            try {
                // 获取文件名
                val fileName = getFileNameFromPath(imagePath)
                
                // 获取系统公共图片目录
                val publicDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                )
                
                // 确保目录存在
                if (!publicDir.exists()) {
                    publicDir.mkdirs()
                }
                
                // 生成唯一文件名
                val finalFile = getUniqueFile(publicDir, fileName)
                
                // 下载图片
                val success = downloadImageFromUrl(imagePath, finalFile)
                
                // 在主线程中更新UI
                withContext(Dispatchers.Main) {
                    // On success the media scanner is given the new path so the gallery can list
                    // the file, then the success toast is shown.
                    if (success) {
                        // 通知系统媒体库更新
                        MediaScannerConnection.scanFile(
                            AppInfo.appContext,
                            arrayOf(finalFile.absolutePath),
                            arrayOf("image/jpeg"),
                            null
                        )
                        ToastUtils.showToast(Resource.getString(com.tmall.campus.community.R.string.save_suc))
                    } else {
                        ToastUtils.showToast(Resource.getString(com.tmall.campus.community.R.string.save_fail))
                    }
                }
            } catch (e: Exception) {
                // Exceptions from the steps outside downloadImageFromUrl, such as the directory
                // lookup or name selection, end here and still give the failure toast on the main
                // thread.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    ToastUtils.showToast(Resource.getString(com.tmall.campus.community.R.string.save_fail))
                }
            }
        }
    }
    
    /**
     * 从URL中提取文件名，提取不到时生成默认文件名
     */
    fun getFileNameFromPath(path: String): String {
        return try {
            val url = java.net.URL(path)
            val fileName = url.path.substringAfterLast("/")
            // A URL path of /a/b.png gives b.png. A path ending in a slash, a last segment without
            // a dot, or a string that URL cannot parse all fall back to image_ plus the current
            // milliseconds with a .jpg extension.
            if (fileName.isEmpty() || !fileName.contains(".")) {
                "image_${System.currentTimeMillis()}.jpg"
            } else {
                fileName
            }
        } catch (e: Exception) {
            "image_${System.currentTimeMillis()}.jpg"
        }
    }
    
    /**
     * 获取唯一的文件路径，避免文件名冲突
     */
    fun getUniqueFile(directory: File, fileName: String): File {
        var finalFile = File(directory, fileName)
        var counter = 1
        val nameWithoutExtension = fileName.substringBeforeLast(".")
        // With no dot, the whole name becomes the base and the extension is empty, so the tries
        // become name_1, name_2 and so on.
        val extension = fileName.substringAfterLast(".", "")
        
        // If photo.jpg and photo_1.jpg both exist, the loop tries photo_1.jpg, then photo_2.jpg,
        // and returns that. Each suffix is added to the original base name, not to the previous
        // try.
        while (finalFile.exists()) {
            val newFileName = if (extension.isNotEmpty()) {
                "${nameWithoutExtension}_$counter.$extension"
            } else {
                "${nameWithoutExtension}_$counter"
            }
            finalFile = File(directory, newFileName)
            counter++
        }
        
        return finalFile
    }
    
    /**
     * 从URL下载图片
     */
    suspend fun downloadImageFromUrl(imageUrl: String, targetFile: File): Boolean {
        return withContext(Dispatchers.IO) {
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            var connection: HttpURLConnection? = null
            
            try {
                val url = URL(imageUrl)
                connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connect()
                
                // A non-200 answer returns false before the target file is opened, so no empty
                // file is created. The finally block still disconnects.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    return@withContext false
                }
                
                inputStream = connection.inputStream
                outputStream = FileOutputStream(targetFile)
                
                inputStream.copyTo(outputStream)
                
                true
            } catch (e: Exception) {
                e.printStackTrace()
                // A failure after the output stream was opened can leave a partial file, so that
                // file is deleted before returning false.
                if (targetFile.exists()) {
                    targetFile.delete()
                }
                false
            } finally {
                // Runs on every exit, including the early return, and closes only the resources
                // that were actually opened.
                inputStream?.close()
                outputStream?.close()
                connection?.disconnect()
            }
        }
    }
}
