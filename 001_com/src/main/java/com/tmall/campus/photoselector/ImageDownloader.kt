/*
 * Saves an image into the device's public Pictures folder, whether it is given as a local file
 * path or as an http(s) URL, and reports the outcome with a toast. A save always starts with the
 * storage permission check, which leads to the save itself, to a dialog that can open system
 * settings, or to a runtime permission request. The save runs in a coroutine, picks a file name
 * that does not clash with existing files, and then fills that file. For a URL it first tries
 * Glide's disk cache and falls back to an HTTP download; a local path is copied directly. A
 * successful file is handed to the media scanner.
 */
package com.tmall.campus.photoselector

import android.app.Activity
import android.media.MediaScannerConnection
import android.os.Environment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.tmall.campus.logger.Logger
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
 * @description: 图片下载工具类，支持本地和网络图片保存到手机相册
 */
class ImageDownloader(
    private val activity: Activity?,
    private val fragmentManager: FragmentManager?
) {

    /**
     * The tag is used only by the Logger.d calls in the two network helpers.
     */
    companion object {
        private const val TAG = "ImageDownloader"
    }

    /**
     * 下载图片（自动处理本地和网络图片）
     * @param imagePath 图片路径（可以是本地文件路径或网络URL）
     */
    fun downloadImage(imagePath: String) {
        // This entry point delegates straight to the permission check, so every save passes
        // through it.
        checkPermission(imagePath)
    }

    /**
     * 检查相册权限
     */
    fun checkPermission(imagePath: String) {
        // With no activity the method returns at once, and the user sees no toast.
        val context = activity ?: return
        val state = RTPermissions.getPermissionState(
            context,
            PermissionManager.storagePermissions
        )
        // ALLOWED saves immediately and DENY shows the settings dialog. Any other state requests
        // permission, and the image is saved only when the callback reports true.
        when (state) {
            PermissionState.ALLOWED -> savePic(imagePath)
            PermissionState.DENY -> showPermissionDialog()
            else -> RTPermissions.requestAlbum { result -> if (result) savePic(imagePath) }
        }
    }

    /**
     * 显示权限被拒弹窗
     */
    fun showPermissionDialog() {
        val dialog = NormalConfirmDialog.newInstance(
            Resource.getString(com.tmall.campus.ui.R.string.album_permission_title),
            Resource.getString(com.tmall.campus.ui.R.string.album_permission_content)
        )
        // The listener's boolean decides whether settings open. The activity is read again when
        // the dialog is dismissed, not when it is built.
        dialog.setOnDismissListener {
            if (it) {
                val context = activity ?: return@setOnDismissListener
                JumpPathUtils.openSettings(context)
            }
        }
        // Without a fragment manager the dialog is never shown.
        fragmentManager?.let { dialog.show(it, null) }
    }

    /**
     * 保存图片到设备
     */
    fun savePic(imagePath: String) {
        performDownload(imagePath)
    }

    /**
     * 执行实际的下载操作
     */
    fun performDownload(imagePath: String) {
        val context = activity ?: return
        // The copy helpers move to Dispatchers.IO themselves, and the toast is shown after
        // switching to Main.
        context.launch {
            try {
                val fileName = getFileNameFromPath(imagePath)
                val picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                
                if (!picDir.exists()) {
                    picDir.mkdirs()
                }
                
                // 处理文件名冲突，避免覆盖
                val dest = getUniqueFile(picDir, fileName)
                
                // The || short-circuits, so the download runs only when the cache copy returns
                // false. A failed cache copy deletes the target first, so the download starts from
                // an empty file.
                val success = if (isNetworkPath(imagePath)) {
                    // 网络图片处理：优先从Glide缓存复制，失败再下载
                    copyFromGlideCache(imagePath, dest) || downloadImageFromUrl(imagePath, dest)
                } else {
                    // 本地图片处理
                    copyLocalImage(imagePath, dest)
                }
                
                withContext(Dispatchers.Main) {
                    if (success) {
                        // Scanning registers the new file so that gallery apps can list it. The
                        // MIME type is always image/jpeg, whatever the extension.
                        MediaScannerConnection.scanFile(
                            AppInfo.getAppContext(),
                            arrayOf(dest.absolutePath),
                            arrayOf("image/jpeg"),
                            null
                        )
                        ToastUtils.showToast(Resource.getString(R.string.save_suc))
                    } else {
                        ToastUtils.showToast(Resource.getString(R.string.save_fail))
                    }
                }
            } catch (e: Exception) {
                // Exceptions not caught inside the helpers, such as a failing URL parse, end in
                // the same failure toast.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    ToastUtils.showToast(Resource.getString(R.string.save_fail))
                }
            }
        }
    }
    
    /**
     * 判断是否为网络路径
     */
    fun isNetworkPath(path: String): Boolean {
        return path.startsWith("http://") || path.startsWith("https://")
    }
    
    /**
     * 从路径或URL中获取文件名
     */
    fun getFileNameFromPath(path: String): String {
        return try {
            val fileName = if (isNetworkPath(path)) {
                val url = URL(path)
                url.path.substringAfterLast("/")
            } else {
                path.substringAfterLast("/")
            }
            
            // 如果文件名为空或没有扩展名，使用默认名称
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
     * 获取唯一的文件名，避免覆盖已存在的文件
     */
    fun getUniqueFile(directory: File, fileName: String): File {
        var file = File(directory, fileName)
        if (!file.exists()) {
            return file
        }
        
        // 文件已存在，添加数字后缀
        val nameWithoutExt = fileName.substringBeforeLast(".")
        val ext = fileName.substringAfterLast(".", "")
        var counter = 1
        
        // Example: if "cat.png" exists, "cat_1.png" is tried next, then "cat_2.png", and so on
        // until a free name is found. The counter grows from 1 on each pass.
        while (file.exists()) {
            val newName = if (ext.isNotEmpty()) {
                "${nameWithoutExt}_${counter}.${ext}"
            } else {
                "${nameWithoutExt}_${counter}"
            }
            file = File(directory, newName)
            counter++
        }
        
        return file
    }

    /**
     * 尝试从Glide缓存复制文件
     */
    suspend fun copyFromGlideCache(imageUrl: String, targetFile: File): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // With onlyRetrieveFromCache, Glide fails rather than fetching from the network
                // when the URL is not cached. get() blocks this IO thread until the request
                // finishes, and a failure is thrown and caught below.
                val sourceFile = Glide.with(AppInfo.getAppContext())
                    .asFile()
                    .load(imageUrl)
                    .onlyRetrieveFromCache(true)
                    .submit()
                    .get()
                
                // overwrite = true replaces the target if it already exists, instead of throwing.
                sourceFile.copyTo(targetFile, overwrite = true)
                true
            } catch (e: Exception) {
                Logger.d(TAG, "glide cache miss: ${e.message}")
                // 清理可能创建的目标文件
                if (targetFile.exists()) {
                    targetFile.delete()
                }
                false
            }
        }
    }

    /**
     * 从网络URL下载图片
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

                // Only status 200 counts as success. Any other code, including redirects, returns
                // false without the target file ever being opened.
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.inputStream
                    outputStream = FileOutputStream(targetFile)
                    inputStream.copyTo(outputStream)
                    true
                } else {
                    Logger.d(TAG, "download failed, code: ${connection.responseCode}")
                    false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // 清理可能创建的目标文件
                if (targetFile.exists()) {
                    targetFile.delete()
                }
                false
            } finally {
                // The finally block closes the streams and disconnects on both the success path
                // and the failure path.
                inputStream?.close()
                outputStream?.close()
                connection?.disconnect()
            }
        }
    }

    /**
     * 复制本地图片文件
     */
    suspend fun copyLocalImage(imagePath: String, targetFile: File): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // 检查源文件是否存在
                val sourceFile = File(imagePath)
                // A missing source returns false without touching the target file.
                if (!sourceFile.exists()) {
                    return@withContext false
                }
                
                sourceFile.copyTo(targetFile, overwrite = true)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                // 清理可能创建的目标文件
                if (targetFile.exists()) {
                    targetFile.delete()
                }
                false
            }
        }
    }
}
