/*
 * Keeps the AI-answer template files under LatexParseView.aiAnswerPath in step with remote
 * configuration. run first restores a local template from the stored JSON. If no JSON is stored or
 * the directory is empty, it uses the bundled answer.zip asset and the template string resource
 * instead. It then compares that template with the remote config and, when they differ, downloads
 * the newer archive, checks its MD5 and unzips it. localTemplate is the state these two steps
 * share, and each step catches its own exceptions so a failure only logs.
 */
package com.tmall.campus.launcher.job

import com.alibaba.fastjson.JSON
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.bean.AIAnswerTemplate
import com.tmall.campus.ui.widget.LatexParseView
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.IOUtils
import com.tmall.campus.utils.MD5Utils
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.ighw.wireless.task.annotations.Task
import java.io.File
import java.io.FileInputStream

@Task(
    keyJob = false,
    name = "aiAnswer",
    priority = 5,
    procNamePattern = "[a-zA-Z.]+"
)
class AiAnswerInitJob : Runnable {

    @JvmField
    val aiAnswerDir = File(LatexParseView.aiAnswerPath)

    /**
     * Holds the template that matches the files on disk; it stays null until parseLocal parses one
     * successfully.
     */
    @JvmField
    var localTemplate: AIAnswerTemplate? = null

    companion object {
        const val KEY_AI_ANSWER_TEMPLATE = "ai_answer_template"
        const val TAG = "AiAnswerInitJob"
    }

    override fun run() {
        try {
            if (!aiAnswerDir.exists()) {
                aiAnswerDir.mkdirs()
            }
            // parseLocal must run before update, because update returns early when localTemplate
            // has no MD5.
            parseLocal()
            update()
        } catch (e: Exception) {
            Logger.i(TAG, "run: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Returns true only when the archive at remote.url downloads, its MD5 matches remote.md5
     * ignoring case, and it unzips. Once the MD5 has been checked, the archive is deleted whether
     * unzipping succeeds or not.
     */
    fun updateAndUnZip(remote: AIAnswerTemplate?): Boolean {
        if (remote == null) {
            return false
        }

        val url = remote.url ?: return false

        val md5 = remote.md5 ?: return false

        return try {
            val downLoadFile = File(aiAnswerDir, "answer.zip")
            val file = FileUtils.downloadUseTemp(url, downLoadFile)
            when {
                file == null -> false
                !file.exists() -> false
                else -> {
                    val fileMD5 = MD5Utils.getFileMd5(file)
                    when {
                        // A mismatched MD5 discards the download, so an altered or partial archive
                        // is not unzipped over the current files.
                        md5.equals(fileMD5, true) -> {
                            if (IOUtils.unZip(FileInputStream(file), LatexParseView.aiAnswerPath)) {
                                file.delete()
                                true
                            } else {
                                file.delete()
                                false
                            }
                        }
                        else -> {
                            file.delete()
                            false
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "updateAndUnZip: ${e.message}")
            false
        }
    }

    /**
     * The stored JSON is used unless it is blank or the directory has no files. In those cases the
     * bundled archive is unzipped and the resource template replaces the stored JSON, so the files
     * and the JSON match. If listFiles returns null, the stored JSON is kept.
     */
    fun parseLocal() {
        try {
            var localJson = KVPreferences[KEY_AI_ANSWER_TEMPLATE, ""]
            val ctx = AppInfo.getAppContext()
            val defaultTemplate =
                ctx.getString(ctx.resources.getIdentifier(KEY_AI_ANSWER_TEMPLATE, "string", ctx.packageName))
            when {
                localJson.isBlank() -> {
                    unZipLocal()
                    localJson = defaultTemplate
                    KVPreferences.put(KEY_AI_ANSWER_TEMPLATE, defaultTemplate)
                }
                else -> {
                    aiAnswerDir.listFiles()?.let {
                        if (it.size == 0) {
                            unZipLocal()
                            localJson = defaultTemplate
                            KVPreferences.put(KEY_AI_ANSWER_TEMPLATE, defaultTemplate)
                        }
                    }
                }
            }
            // If parsing fails, localTemplate stays null, and update then skips the remote check.
            localTemplate = JSON.parseObject(localJson, AIAnswerTemplate::class.java)
        } catch (e: Exception) {
            Logger.e(TAG, "parseLocal: ${e.message}")
        }
    }

    fun unZipLocal() {
        try {
            AppInfo.getAppContext().assets.open("answer.zip").use { inputStream ->
                IOUtils.unZip(inputStream, LatexParseView.aiAnswerPath)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "unZipLocal: ${e.message}")
        }
    }

    /**
     * Replaces the local files only when both templates have an MD5, the remote has a URL and the
     * two MD5s differ. localTemplate and the stored JSON change only after updateAndUnZip
     * succeeds, so a failed download keeps the old template.
     */
    private fun update() {
        try {
            val remoteJson = ConfigUtils.readStringConfig(KEY_AI_ANSWER_TEMPLATE, "")
            val remote = JSON.parseObject(remoteJson, AIAnswerTemplate::class.java)
            when {
                remote.md5.isNullOrBlank() -> return
                localTemplate?.md5.isNullOrBlank() -> return

                remote.url.isNullOrBlank() -> return
                remote.md5 == localTemplate?.md5 -> return
                updateAndUnZip(remote) -> {
                    localTemplate = remote
                    KVPreferences.put(KEY_AI_ANSWER_TEMPLATE, remoteJson)
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "update: ${e.message}")
        }
    }
}
