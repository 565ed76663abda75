/*
 * Prepares the sticker packages at startup and publishes the usable ones to ExpressionManager. run
 * first loads the saved or bundled manifest into localManifestData. It empties the sticker folder
 * when the app version changed, then extracts bundled zips for packages missing on disk. Next it
 * fetches a remote manifest into remoteManifestData and downloads each package whose md5 differs.
 * Both manifests are shared fields, so the steps must keep this order, since each one reads what
 * an earlier one stored. The merged manifest is then saved and each listed package is checked on
 * disk, and any exception turns expressions off.
 */
package com.tmall.campus.launcher.job

import android.util.Log
import com.alibaba.fastjson.JSON
import com.tmall.campus.launcher.api.InitJobRepository
import com.tmall.campus.launcher.lifecycle.ExpressionLifeCycleCallback
import com.tmall.campus.ui.expression.ExpressionManager
import com.tmall.campus.ui.expression.bean.Expression
import com.tmall.campus.ui.expression.bean.ExpressionManifest
import com.tmall.campus.ui.expression.bean.ExpressionPackage
import com.tmall.campus.ui.expression.bean.ManifestData
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.AppLifecycle
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.IOUtils
import com.tmall.campus.utils.MD5Utils
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.ighw.wireless.task.annotations.Task
import java.io.File
import java.io.InputStreamReader

@Task(name = "expression", procNamePattern = "[a-zA-Z.]+", keyJob = false, priority = 5)
class ExpressionInitJob: Runnable {
    /**
     * Root folder holding one subfolder per package code, the saved manifest.json and downloaded
     * zips.
     */
    val expressionDir = File(com.tmall.campus.ui.expression.ExpressionManager.expressionPath)
    /**
     * Set by parseLocalManifest or checkPresetManifest; stays null when both fail, and later steps
     * then find no local entries.
     */
    var localManifestData: ManifestData? = null
    /**
     * Set only when checkUpdate gets a successful response with a body.
     */
    var remoteManifestData: ManifestData? = null

    override fun run() {
        try {
            if (!expressionDir.exists()) {
                expressionDir.mkdirs()
            }
            parseLocalManifest()
            checkAppVersion()
            unZipLocal()
            val updateRemote = checkUpdate()
            if (updateRemote) {
                update()
            }
            val picList = updateLocalManifest(updateRemote)
            checkPackage(picList)
            AppLifecycle.registerAppLifecycleCallback(ExpressionLifeCycleCallback)
        } catch (e: Exception) {
            // Any failure above disables expressions, even if checkPackage had already enabled
            // them in this pass.
            Log.i("ExpressionInitJob", "run: ${e.message}")
            e.printStackTrace()
            ExpressionManager.canUse = false
        }
    }

    /**
     * Keeps a manifest entry only when its folder, its own manifest.json and its icon file all
     * exist. Expressions are enabled only when at least one package passes, and then onUpdateSuc
     * prunes recent lists against the new packages. A null manifest or sticker list leaves the
     * list empty and disables expressions.
     */
    fun checkPackage(manifestData: ManifestData?) {
        val packageList = mutableListOf<ExpressionPackage>()
        val manifestStickers = manifestData?.stickers
        if (manifestStickers != null) {
            for (manifestItem in manifestStickers) {
                if (manifestItem?.code.isNullOrBlank()) continue
                val packageDir = File("${ExpressionManager.expressionPath}/${manifestItem?.code}")
                if (!packageDir.exists() || !packageDir.isDirectory) continue
                val packageManifestFile = File(packageDir, "manifest.json")
                if (!packageManifestFile.exists()) continue
                val expressionPackage = JSON.parseObject(packageManifestFile.readText(), ExpressionPackage::class.java)
                // A package manifest without an icon falls back to icon.png inside the package
                // folder.
                val icon = expressionPackage.icon ?: "icon.png"
                val iconFile = File(packageDir, icon)
                if (!iconFile.exists()) continue
                packageList.add(expressionPackage)
            }
        }
        if (packageList.size > 0) {
            ExpressionManager.canUse = true
            ExpressionManager.packageList = packageList
            onUpdateSuc()
        } else {
            ExpressionManager.canUse = false
        }
    }

    /**
     * With a remote manifest, rebuilds the list in remote order. A remote entry that was
     * downloaded or matched by md5 is taken as is; otherwise the local entry with the same code is
     * kept, and codes found only locally are dropped. Example: remote A (succeeded) and B (failed)
     * with local B and C gives A from remote and B from local, leaving C out. Without a remote
     * manifest the local one is reused, stamped with the current version. The result overwrites
     * manifest.json for the next start.
     */
    fun updateLocalManifest(updateRemote: Boolean): ManifestData? {
        // 判断是否需要更新本地的 manifest 文件
        var listManifest: ManifestData? = null
        if (updateRemote) {
            // An empty remote sticker list therefore yields an empty manifest and no published
            // packages.
            listManifest = ManifestData(AppInfo.getAppVersionName(), arrayListOf())
            remoteManifestData?.let {
                it.stickers?.forEach {
                    if (it?.updateAndUnZipSuc == true) {
                        if (!it?.code.isNullOrBlank()
                            && !it?.md5.isNullOrBlank()) {
                            listManifest?.stickers?.add(it)
                        }
                    } else {
                        val local = localManifestData?.stickers?.find { localItem ->
                            it?.code == localItem?.code
                                    && !localItem?.code.isNullOrBlank()
                                    && !localItem?.md5.isNullOrBlank()
                        }
                        local?.let {
                            listManifest?.stickers?.add(local)
                        }
                    }
                }
            }
        } else {
            listManifest = localManifestData
            listManifest?.appVersion = AppInfo.getAppVersionName()
        }
        listManifest?.let {
            val manifestFile = File(expressionDir, "manifest.json")
            manifestFile.writeText(JSON.toJSONString(it))
        }
        return listManifest
    }

    /**
     * For each local entry whose folder is missing, extracts the bundled asset named after its
     * code into the sticker folder; after a version wipe that means every entry. Entries already
     * on disk are skipped without being marked. A missing asset is logged and the loop moves on.
     */
    fun unZipLocal() {
        localManifestData?.stickers?.forEach {
            if (it?.code.isNullOrBlank()) {
                return@forEach
            }
            try {
                val packageDir = File(expressionDir, it?.code!!)
                if (packageDir.exists()) {
                    return@forEach
                }
                val fd = AppInfo.getAppContext().assets.open("${it.code}.zip")
                fd.use {
                    IOUtils.unZip(fd, expressionDir.path)
                }
                // 默认解压成功
                it.updateAndUnZipSuc = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * On a version mismatch, records the new version and empties the sticker folder, manifest.json
     * included, so unZipLocal re-extracts the bundled packages. A null localManifestData also
     * counts as a mismatch and clears the folder.
     */
    fun checkAppVersion(): Boolean {
        if (localManifestData?.appVersion != AppInfo.getAppVersionName()) {
            localManifestData?.appVersion = AppInfo.getAppVersionName()
            // app 版本更新后删除老的文件
            try {
                val expressionFile = expressionDir.listFiles()
                // Package folders are removed together with the files they hold.
                expressionFile?.forEach { it.deleteRecursively() }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }
        return false
    }

    /**
     * Only remote entries with code, md5 and url set are handled; each outcome lands in
     * updateAndUnZipSuc, which updateLocalManifest reads. A code absent locally gives a null match
     * whose md5 differs, so it is downloaded.
     */
    private fun update() {
        remoteManifestData?.stickers?.forEach {
            if (it?.code.isNullOrBlank() || it?.md5.isNullOrBlank() || it?.url.isNullOrBlank()) {
                return@forEach
            }
            // 遍历自带+历史更新的表情文件，看看有没有已经有的
            val itemExit = localManifestData?.stickers?.find { localItem ->
                it?.code == localItem?.code
            }
            if (itemExit?.md5 == it?.md5) {
                // 存在 md5 相同的则直接认为更新成功
                it?.updateAndUnZipSuc = true
                return@forEach
            }
            // 更新表情
            val updateSuc = updateAndUnZipOne(itemExit, it)
            it?.updateAndUnZipSuc = updateSuc
        }
    }

    /**
     * Downloads the zip to the code's name in the sticker folder and checks its md5 against the
     * remote one, ignoring case. It then unpacks the zip there and deletes it, returning the
     * unpack result. A missing url or md5, a failed download or any exception gives false.
     */
    fun updateAndUnZipOne(local: ExpressionManifest?, remote: ExpressionManifest?): Boolean {
        // 下载zip到本地文件
        val url = remote?.url
        if (url == null) {
            return false
        }
        val md5 = remote?.md5
        if (md5 == null) {
            return false
        }
        try {
            val fd = FileUtils.downloadUseTemp(url, File(expressionDir, "${remote?.code}.zip"))
            if (fd == null) {
                return false
            }
            if (!fd.exists()) {
                return false
            }
            // A mismatched file is deleted so it is never unpacked.
            if (!md5.equals(MD5Utils.getFileMd5(fd), true)) {
                fd.delete()
                return false
            }
            // 解压
            val input = fd.inputStream()
            val result = input.use { IOUtils.unZip(input, expressionDir.path) }
            // 删除临时文件
            fd.delete()
            return result

        } catch (e: Exception) {
        }
        return false
    }

    /**
     * For each published package, keeps only the recent expressions still contained in that
     * package's expression list, in their stored order, and saves them under recent_list_ plus the
     * code. A package whose expression list is null ends with an empty recent list.
     */
    fun onUpdateSuc() {
        ExpressionManager.packageList.forEach {
            val recentlyList = ExpressionManager.getRecentlyListFromKV(it.code)
            val temp = recentlyList.list.toList()
            val newList = mutableListOf<Expression>()
            temp.forEach { expression->
                if (it.expressionList?.contains(expression) == true) {
                    newList.add(expression)
                }
            }
            recentlyList.list.clear()
            recentlyList.list.addAll(newList)
            KVPreferences.put("recent_list_${it.code}", JSON.toJSONString(recentlyList))
        }
    }

    /**
     * Prefers the manifest saved by an earlier run; a missing or unreadable file falls back to the
     * bundled asset manifest.
     */
    fun parseLocalManifest() {
        try {
            val manifestFile = File(expressionDir, "manifest.json")
            if (manifestFile.exists()) {
                localManifestData = JSON.parseObject(manifestFile.readText(), ManifestData::class.java)
            } else {
                checkPresetManifest()
            }
        } catch (e: Exception) {
            checkPresetManifest()
            e.printStackTrace()
        }
    }

    fun checkPresetManifest() {
        try {
            val fis = AppInfo.getAppContext().assets.open("manifest.json")
            fis.use {
                val isr = InputStreamReader(fis, Charsets.UTF_8)
                localManifestData = JSON.parseObject(isr.readText(), ManifestData::class.java)
                // Stamping the running version stops checkAppVersion from wiping the folder on a
                // start from the bundled manifest.
                localManifestData?.appVersion = AppInfo.getAppVersionName()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true only after storing the body in remoteManifestData, which makes run download
     * packages and rebuild the saved manifest from the remote list.
     */
    fun checkUpdate(): Boolean {
        try {
            val manifestResponse = InitJobRepository.getManifest()
            // A null response, an unsuccessful status, a null body or an exception all mean no
            // remote update.
            if (manifestResponse?.isSuccessful == true && manifestResponse.body() != null) {
                remoteManifestData = manifestResponse.body()
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }
}
