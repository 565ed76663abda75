/*
 * Keeps the main tab bar's configuration and its image files on local storage. loadMainTabInfo
 * reads the on/off switch and fetches the configuration. It compares the result's JSON with the
 * copy stored under main_tab_config, then stores, removes or keeps it, and posts
 * MainTabUpdateEvent when the tab bar should refresh. Images sit under TAB_BASE_PATH, each named
 * by an MD5 of its URL. downloadImage fetches only missing or empty images and then prunes the
 * rest, while resourcePrepare saves a configuration only once every listed image exists.
 */
package com.tmall.campus.and.main.manager

import com.alibaba.fastjson.JSON
import com.taobao.orange.util.MD5Util
import com.tmall.campus.and.main.MainActivityViewModel
import com.tmall.campus.and.main.MainTabDataCheck
import com.tmall.campus.and.main.bean.MainTabUpdateEvent
import com.tmall.campus.and.main.mapper.MainTabMapper
import com.tmall.campus.and.main.track.MainTabTracker
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.home.api.MainRepository
import com.tmall.campus.home.bean.MainTabInfo
import com.tmall.campus.home.bean.MainTabResource
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.MD5Utils
import com.tmall.campus.utils.kv.KVPreferences
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MainTabManager {

    // 配置中心 - 是否开启mall模块
    const val KEY_MALL_ENABLE = "mall_switch_enable"

    // tabResource文件路径
    val TAB_BASE_PATH = AppInfo.application.filesDir.path + "/tab_resource"

    const val TAB_RESOURCE = "tab_resource"

    /**
     * 下载网络资源并创建文件夹
     */
    suspend fun downloadImage(urlList: List<String>) {
        // Work runs on the IO dispatcher. A failure on one URL is logged as warning 1702 and the
        // loop moves on, so one bad image does not stop the others.
        withContext(Dispatchers.IO) {
            createAppDirs()
            urlList.forEach {
                try {
                    if (!checkResource(it, TAB_BASE_PATH)) {
                        downloadImageRequest(it)
                    }
                } catch (e: Exception) {
                    MainTabTracker.warn(
                        "resourceRS",
                        1702,
                        "TabBar resource Download failed! url:$it"
                    )
                    e.printStackTrace()
                }
            }
            // The cleanup runs in a new scope that is not awaited, so downloadImage can return
            // before old files are gone, and the cleanup is not cancelled along with the caller.
            CoroutineScope(Dispatchers.IO).launch {
                //静默删除已经加载不需要的历史TabBar资源
                deleteOldFile(urlList)
            }
        }
    }

    suspend fun downloadImageRequest(url: String) {
        withContext(Dispatchers.IO) {
            val md5 = MD5Utils.md5(url)
            // The body is written to the .temp file first and renamed to the final name only after
            // the copy completes, so a half-written download never carries the name that
            // checkResource treats as present.
            val tempFile = File(TAB_BASE_PATH, "$md5.temp")
            val originFile = File(TAB_BASE_PATH, md5)

            var inputStream: InputStream? = null
            var fileOutputStream: FileOutputStream? = null
            var connection: HttpURLConnection? = null

            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connect()
                // Any status other than 200 writes nothing and throws nothing, so that URL simply
                // stays missing until a later call.
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.inputStream

                    fileOutputStream = FileOutputStream(tempFile)

                    inputStream.copyTo(fileOutputStream)

                    inputStream.close()
                    fileOutputStream.close()

                    connection.disconnect()
                    if (tempFile.exists()) {
                        tempFile.renameTo(originFile)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Rethrown so the loop in downloadImage logs the failed URL; the finally block
                // still closes the streams and the connection.
                throw e
            } finally {
                inputStream?.close()
                fileOutputStream?.close()
                connection?.disconnect()
            }
        }
    }

    /**
     * 删除旧的资源
     */
    fun deleteOldFile(newUrl: List<String>) {
        val file = File(TAB_BASE_PATH)
        if (!file.exists()) return
        file.listFiles()?.let {
            val urlMd5List = ArrayList<String>(10)
            newUrl.forEach { url ->
                urlMd5List.add(MD5Utils.md5(url))
            }
            // A file is deleted when its name matches no current URL hash or ends in .temp, which
            // also clears leftover partial downloads; subfolders are left alone.
            for (f in it) {
                try {
                    if (f.isFile) {
                        if (!urlMd5List.contains(f.name)
                            || f.name.endsWith(".temp")
                        ) {
                            f.delete()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * tab bar 资源处理
     */
    fun resourcePrepare(urlList: List<String>, tabResource: MainTabResource?) {
        // The configuration is persisted only when every image is on disk; otherwise nothing is
        // written and the previously stored value stays.
        if (checkCompleteResource(urlList)) {
            //将完整的配置存下来
            KVPreferences.put(
                "main_tab_config",
                JSON.toJSONString(tabResource)
            )
        }
    }

    fun checkCompleteResource(urlList: List<String>): Boolean {
        urlList.forEach {
            // Returns false at the first missing image; an empty list yields true.
            val imageFile = File(TAB_BASE_PATH, MD5Util.md5(it))
            if (!FileUtils.checkFileExist(imageFile)) return false
        }
        return true
    }

    fun checkResource(url: String, filePath: String): Boolean {
        try {
            val imageFile = File(filePath, MD5Utils.md5(url))
            if (!FileUtils.checkFileExist(imageFile)) return false
            //这个文件有异常
            if (imageFile.length() == 0L) {
                imageFile.delete()
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * 配置中心 - TabBar 总开关
     */
    fun tabBarSwitch(): Boolean {
        val enableTab = ConfigUtils.readBoolConfig(
            "enable_main_tab_config",
            true
        )
        return enableTab
    }

    /**
     * 时间是否有效
     */
    fun isValidTime(tabData: MainTabInfo?): Boolean {
        try {
            // endTime is read as epoch milliseconds in text form, and the result is true only
            // while it is larger than System.currentTimeMillis(). Blank or non-numeric text falls
            // back to 0 and gives false.
            if (!tabData?.endTime.isNullOrBlank() && (tabData?.endTime?.toLongOrNull() ?: 0L) > System.currentTimeMillis()) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    suspend fun loadMainTabInfo() {
        val tabBarSwitch = tabBarSwitch()
        // With the switch off, the stored configuration is dropped so no stale tab bar is rebuilt
        // from it.
        if (!tabBarSwitch) {
            KVPreferences.remove("main_tab_config")
            return
        }

        // Falls back to MainActivityViewModel.RESOURCEID when the config center has no value for
        // this key.
        val resourceId = ConfigUtils.readStringConfig(
            "campus_main_tab_resourceId",
            MainActivityViewModel.RESOURCEID
        )

        val result = MainRepository.getMainTabConfigure(resourceId, "Android")

        result?.takeIf {
            it.isSuccessful && it.data != null
        }?.let {
            MainTabTracker.info("configRQ", 1700)
            //检查缓存逻辑并更新
            if (!compareCache(it.data)) {
                if (MainTabDataCheck.checkTabConfig(it.data!!)) {
                    KVPreferences.put(
                        "main_tab_config",
                        JSON.toJSONString(it.data)
                    )
                } else {
                    KVPreferences.remove("main_tab_config")
                }
                LiveEventBus.send(MainTabUpdateEvent())
            } else {
                //检查文件完整性
                val tabData = it.data?.resourceFrameList?.firstOrNull()?.planData
                val isLegal = checkCompleteResource(
                    MainTabMapper.getTabResourceUrl(
                        tabData
                    )
                )
                //如果文件完整，并且配置数据ok，就不做任何其他操作
                if (isLegal && MainTabDataCheck.checkTabConfig(it.data!!)) {
                    return
                }
                //触发更新
                LiveEventBus.send(MainTabUpdateEvent())
            }
        }
    }

    /**
     * 比较缓存，看是否有最新版本的配置
     */
    suspend fun compareCache(tabResource: MainTabResource?): Boolean =
        withContext(Dispatchers.IO) {
            val cache = KVPreferences.get("main_tab_config", "")
            // The check is a plain string comparison of freshly serialized JSON against the stored
            // text. An empty cache or a serialization error counts as changed.
            return@withContext if (cache.isNotEmpty()) {
                try {
                    JSON.toJSONString(tabResource) == cache
                } catch (e: Exception) {
                    false
                }
            } else {
                false
            }
        }

    /**
     * The community tab needs both the module switch and the presence of the tab itself.
     */
    fun enableCommunityTab() = CommunityUtils.enableCommunityModule() && CommunityUtils.containsCommunityTab()

    /**
     * The mall tab stays enabled when the config center has no value for this key.
     */
    fun enableWdTab() = ConfigUtils.readBoolConfig(
        KEY_MALL_ENABLE,
        true
    )

    /**
     * 创建文件夹
     */
    fun createAppDirs() {
        val file = File(TAB_BASE_PATH)
        if (!file.exists()) {
            try {
                // mkdirs reports failure by returning false rather than throwing, so a folder that
                // cannot be made shows up later as failed file writes.
                file.mkdirs()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
