/*
 * Releases stale WebView data-directory locks on Android P and later by recreating lock files, and
 * gives each non-main process its own WebView data directory. handleWebViewDir builds a set of
 * candidate lock paths from the data directory and process name, and creates the app_hws_webview
 * directories when OSUtils.isEmui() is true. It then passes the first existing lock file to
 * tryLockOrRecreateFile, which probes the lock and, through createFile, deletes and recreates the
 * file when the lock can't be taken. Both entry points must run before any WebView is created in
 * the process, because setDataDirectorySuffix throws after that. Errors are printed and swallowed.
 */
package com.tmall.campus.utils

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.webkit.WebView
import androidx.annotation.RequiresApi
import java.io.File
import java.io.RandomAccessFile

object WebViewUtils {

    /**
     * 多进程 WebView
     */
    fun multiProcessLoadWV() {
        // setDataDirectorySuffix exists only from API 28 (P), so earlier versions return without
        // doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return
        }
        WebView.setDataDirectorySuffix(AppInfo.getCurrentProcessName())
    }

    fun handleWebViewDir(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return
        }
        try {
            // 通过重建webview_data.lock文件，以此来释放已失效文件的锁

            val webviewLockPathSet = HashSet<String>()
            val dataDir = context.dataDir.absolutePath

            var processName = AppInfo.getCurrentProcessName()

            if (OSUtils.isEmui()) {
                val file = File("$dataDir/app_hws_webview")
                if (!file.exists()) {
                    file.mkdirs()
                }
            }


            // A process whose name differs from the package name gets its own suffixed directory,
            // and an empty name falls back to the package name. For example, process "com.x:web"
            // yields "<dataDir>/app_webview_com.x:web/webview_data.lock".
            if (!TextUtils.equals(context.packageName, processName)) {
                if (TextUtils.isEmpty(processName)) {
                    processName = context.packageName
                }
                WebView.setDataDirectorySuffix(processName);
                val pName = "_$processName"
                webviewLockPathSet.add("$dataDir/app_webview$pName/webview_data.lock")
                if (OSUtils.isEmui()) {
                    webviewLockPathSet.add("$dataDir/app_hws_webview$pName/webview_data.lock")
                    val file = File("$dataDir/app_hws_webview$pName")
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                }
            }else {
                // In the main process, both the unsuffixed path and the path suffixed with "_"
                // plus the process name are candidates.
                val pName = "_$processName"
                webviewLockPathSet.add("$dataDir/app_webview/webview_data.lock")
                webviewLockPathSet.add("$dataDir/app_webview$pName/webview_data.lock")
                if (OSUtils.isEmui()) {
                    webviewLockPathSet.add("$dataDir/app_hws_webview/webview_data.lock")
                    webviewLockPathSet.add("$dataDir/app_hws_webview$pName/webview_data.lock")
                    val file = File("$dataDir/app_hws_webview$pName")
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                }
            }

            // Only the first existing path in the set's iteration order is probed, and the break
            // skips the rest.
            for (it in webviewLockPathSet) {
                val f = File(it)
                if (f.exists()) {
                    tryLockOrRecreateFile(f)
                    break
                }
            }
            // Makes sure the first app_hws_webview lock path found exists as an empty file,
            // creating its parent directories as needed.
            if (OSUtils.isEmui() && webviewLockPathSet.isNotEmpty()) {
                var lockFile: String? = null
                for (itor in webviewLockPathSet) {
                    if (itor.contains("/app_hws_webview")) {
                        lockFile = itor
                        break
                    }
                }
                val file = lockFile?.let {
                    File(it)
                }
                if (file!=null && !file.exists()) {
                    try {
                        file.parentFile?.mkdirs()
                        file.createNewFile()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @RequiresApi(Build.VERSION_CODES.P)
    fun tryLockOrRecreateFile(f: File) {
        if (!f.exists()) {
            return
        }
        try {
            val out = RandomAccessFile(f, "rw")
            out.use {
                // tryLock returns null when another process holds the lock. A lock obtained here
                // is released at once, and the file is kept.
                val fileLock = out.channel.tryLock()
                if (null != fileLock) {
                    fileLock.close()
                } else {
                    // 拿不到锁，则删除并重建lock文件
                    createFile(f, f.delete())
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // 加锁出现异常，同样删除并重建lock文件
            createFile(f, if (f.exists()) f.delete() else false)
        }
    }

    /**
     * Creates f only when mayCreate is true, which means the preceding delete succeeded. A file
     * that still exists is left untouched.
     */
    fun createFile(f: File, mayCreate: Boolean) {
        try {
            if (mayCreate) {
                if (!f.exists()) {
                    f.createNewFile()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
