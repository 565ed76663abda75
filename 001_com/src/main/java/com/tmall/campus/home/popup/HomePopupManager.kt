/*
 * Decides, on cold start and on each return to foreground, whether to show a server-supplied home
 * popup, and falls back to a home insert ad when no popup appears. Both process and onForeground
 * go through loadServicePopupInfo, which fetches the popup info on IO, preloads its image, then
 * calls tryPopupNow on Main to show a PopupDialog in the bound activity. bind must run first,
 * because the popup and the ad both read hostActivity. A remote config flag, observed from object
 * init, gates the whole path, and isFirstProcessed keeps handleFirstProcessed from starting the
 * fallback ad more than once.
 */
package com.tmall.campus.home.popup

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.alibaba.fastjson.JSON
import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.enums.AdConfigNode
import com.tmall.campus.ad.miaozhen.MiaozhenTracker
import com.tmall.campus.ad.miaozhen.reportMiaoZhenExposure
import com.tmall.campus.ad.takuad.insertad.TakuInsertAdManager
import com.tmall.campus.ad.ubixad.insertad.InsertAdHandler
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.baseapi.chain.InitTask
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.Configuration
import com.tmall.campus.configcenter.IConfigListener
import com.tmall.campus.imageloader.ImageLoader
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.enums.TabSorted
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.AppLifecycle
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 首页弹窗管理
 */
object HomePopupManager : AppLifecycle.LifecycleCallback(), InitTask, IConfigListener {
    private const val TAG = "HomePopupManager"

    /**
     * Lets process do the load and lifecycle registration only once, until reset clears it.
     */
    private val isProcessed = AtomicBoolean(false)

    // 是否正在加载弹窗信息
    private val isLoadService = AtomicBoolean(false)

    // 宿主 Activity
    private var hostActivity: WeakReference<AppCompatActivity>? = null

    // 宿主 FragmentManager
    private var manager: WeakReference<FragmentManager>? = null

    // 待弹出的弹窗信息
    @Volatile
    private var pendingPopupInfo: PopupInfo? = null

    // 当前弹窗
    private var popupDialog: WeakReference<PopupDialog>? = null

    // 首页弹窗开关
    @Volatile
    private var homePopupEnable = ConfigUtils.readBoolConfig(CONFIG_HOME_POPUP, false)

    // 冷启动首次弹窗是否已处理
    @Volatile
    private var isFirstProcessed = false

    /**
     * Set once a home insert ad has been shown by either path, so showInsertAdCache will not show
     * the cached ad again; nothing here clears it.
     */
    @Volatile
    private var showAdSuccess = false

    /**
     * Keeps homePopupEnable in step with later config pushes; the initial value comes from
     * readBoolConfig above.
     */
    init {
        Configuration.observe(CONFIG_HOME_POPUP, this)
    }

    // 绑定 Activity 和 FragmentManager
    fun bind(activity: AppCompatActivity, fragmentManager: FragmentManager): HomePopupManager {
        // Only weak references are held, so the activity can still be collected; showPopupDialog
        // uses the activity's supportFragmentManager, not the stored manager.
        hostActivity = WeakReference(activity)
        manager = WeakReference(fragmentManager)
        Logger.d(TAG, "bind activity")
        return this
    }

    /**
     * Returns false on every path. When the feature is off or process already ran,
     * handleFirstProcessed still lets the fallback ad show once.
     */
    override suspend fun process(context: Context): Boolean {
        // 开关关闭
        if (!homePopupEnable) {
            Logger.d(TAG, "home popup disable!")
            handleFirstProcessed()
            return false
        }

        // 只处理一次
        if (!isProcessed.compareAndSet(false, true)) {
            handleFirstProcessed()
            return false
        }
        Logger.d(TAG, "start process")

        // 加载弹窗信息
        loadServicePopupInfo()

        // 监听前后台切换
        AppLifecycle.registerAppLifecycleCallback(this)
        // From here on, every foreground event triggers a new load.
        return false
    }

    override fun onForeground() {
        super.onForeground()
        // 开关关闭
        if (!homePopupEnable) return
        // Does nothing when no activity is bound or it has been collected.
        hostActivity?.get()?.launch(Dispatchers.IO) {
            loadServicePopupInfo()
        }
    }

    /**
     * isLoadService stops a second load from overlapping one in flight; a skipped call can still
     * start the first fallback ad.
     */
    private suspend fun loadServicePopupInfo() {
        // 正在加载则跳过
        if (!isLoadService.compareAndSet(false, true)) {
            Logger.d(TAG, "service popup info is loading, skip")
            handleFirstProcessed()
            return
        }

        Logger.d(TAG, "start load service popup info")

        // isShowInsertAd becomes true only when there is no popup or tryPopupNow fails; a failed
        // preload or an exception leaves it false, so no ad follows.
        withContext(Dispatchers.IO) {
            // 是否需要展示程序页插屏广告
            var isShowInsertAd = false
            try {
                val service = APICenter.get().create(MainPagePopupService::class.java)
                val popupInfo = service.getMainPopupInfo(
                    isPreView = false,
                    ignoreAllRead = AppInfo.isMainPopupIgnoreRead()
                )?.execute()?.body()

                Logger.d(TAG, "load service popup info: $popupInfo")

                // 无弹窗
                if (popupInfo == null || popupInfo.img.isNullOrEmpty()) {
                    Logger.e(TAG, "pendingPopupInfo null")
                    isShowInsertAd = true
                    return@withContext
                }

                // Stays set even if the preload fails, so a later tryPopupNow call can still show
                // it.
                pendingPopupInfo = popupInfo
                // 预加载弹窗图片
                val preloaded = ImageLoader.preload(popupInfo.img)
                if (!preloaded) {
                    Logger.d(TAG, "preload img failed")
                    return@withContext
                }

                // 尝试弹窗
                withContext(Dispatchers.Main) {
                    // The dialog is shown on Main. On success isFirstProcessed is set, so
                    // handleFirstProcessed will not start the fallback ad afterward.
                    if (!tryPopupNow()) {
                        Logger.e(TAG, "tryPopupNow:false")
                        isShowInsertAd = true
                    } else {
                        Logger.e(TAG, "tryPopupNow:true")
                        isFirstProcessed = true
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs even after an exception, so the next load is never blocked; the ad is
                // started only after the flag is released.
                isLoadService.compareAndSet(true, false)
                Logger.e(TAG, "finally:$isShowInsertAd")
                if (isShowInsertAd) {
                    showProgramInsertAd()
                }
            }
        }
    }

    /**
     * Starts the fallback ad only while isFirstProcessed is false, then sets it.
     */
    private suspend fun handleFirstProcessed() {
        Logger.e(TAG, "handleFirstProcessed:$isFirstProcessed")
        if (!isFirstProcessed) {
            showProgramInsertAd()
            isFirstProcessed = true
        }
    }

    /**
     * Returns true only when a dialog is actually shown.
     */
    private fun showPopupDialog(popupInfo: PopupInfo): Boolean {
        // 弹窗无图片
        if (popupInfo.img.isNullOrEmpty()) return false

        // 弹窗正在显示
        if (popupDialog?.get()?.dialog?.isShowing == true) {
            Logger.d(TAG, "popup dialog is showing, skip")
            return false
        }

        Logger.d(TAG, "show popup dialog")

        // 关闭之前的弹窗
        popupDialog?.get()?.dismiss()
        // 构建弹窗
        val dialog = PopupDialog.create(popupInfo).apply {
            // The weak reference is stored before the fragment manager check, so it can point to a
            // dialog that never showed.
            popupDialog = WeakReference(this)
        }
        val manager = hostActivity?.get()?.supportFragmentManager ?: return false
        //上报上刊
        reportMiaoZhenExposure(MiaozhenTracker.EVENT_HOME_DIALOG_EXPOSURE, JSON.toJSONString(popupInfo), popupInfo.miaozhenActivityId, popupInfo.miaozhenSpid, popupInfo.miaozhenStatistics)
        dialog.show(manager, TAG)
        return true
    }

    // 尝试弹窗
    fun tryPopupNow(): Boolean {
        val activity = hostActivity?.get() ?: return false
        // 当前页面已销毁
        if (activity.isFinishing || activity.isDestroyed) {
            Logger.d(TAG, "host activity is finished")
            return false
        }

        // 当前页面不允许弹窗
        if ((activity as? IPopupSwitcher)?.isPopupEnable() != true) {
            Logger.d(TAG, "can not popup")
            return false
        }

        // 显示弹窗
        return pendingPopupInfo?.let {
            // The pending info is cleared after any attempt, shown or not, so each fetched popup
            // is tried once; returns false if nothing is pending.
            showPopupDialog(it).also { pendingPopupInfo = null }
        } ?: false
    }

    fun reset() {
        // Only re-arms process; isFirstProcessed and showAdSuccess keep their values.
        isProcessed.compareAndSet(true, false)
    }

    override fun onConfigChanged(config: String, value: String?) {
        if (config == CONFIG_HOME_POPUP) {
            // Strict parsing: only "true" and "false" match, so "TRUE", any other text or null all
            // give false. The result is also saved to KVPreferences under the same key.
            homePopupEnable = value?.toBooleanStrictOrNull() ?: false
            KVPreferences.put(CONFIG_HOME_POPUP, homePopupEnable)
            Logger.d(TAG, "onConfigChanged: $value")
        }
    }

    /**
     * Skips the ad on first launch, when the home insert show state is already true, or when no ad
     * id is configured for the HOMEINSERT node.
     */
    private suspend fun showProgramInsertAd() {
        withContext(Dispatchers.Main) {
            // 首次启动不展示程序页插屏广告
            if (AppInfo.isFirstLaunch()) return@withContext
            // 首页插屏广告已展示过则跳过
            if (InsertAdHandler.getHomeShowState()) return@withContext
            val pid = CampusAd.getAdid(
                programNode = AdConfigNode.HOMEINSERT.programNode
            )
            if (pid.isNullOrBlank()) return@withContext
            hostActivity?.get()?.let {
                // The preload and the record call run on IO before the tab check, so they happen
                // even if the ad is not shown right away.
                withContext(Dispatchers.IO) {
                    TakuInsertAdManager.preloadNativeInsertAd(
                        AdConfigNode.HOMEINSERT.programNode, it
                    )
                    InsertAdHandler.recordHomeInsertAd()
                }

                withContext(Dispatchers.Main) {
                    // 当前不在首页则不弹窗
                    val isNowHome = InsertAdHandler.getCurrentItem() == TabSorted.HOME.sorted
                    // If another tab is current, the cached ad stays for showInsertAdCache to show
                    // later.
                    if (isNowHome) {
                        TakuInsertAdManager.showInsertAdCache(
                            AdConfigNode.HOMEINSERT.programNode,
                            it
                        )
                        showAdSuccess = true
                    }
                }
            }

        }
    }

    /**
     * Shows the cached home insert ad once the home tab is current and no ad has been shown yet.
     */
    fun showInsertAdCache() {
        if (!showAdSuccess
            && InsertAdHandler.getCurrentItem() == TabSorted.HOME.sorted
            && TakuInsertAdManager.getInsertAdCache()
                .containsKey(AdConfigNode.HOMEINSERT.programNode)
        ) {
            hostActivity?.get()?.let {
                TakuInsertAdManager.showInsertAdCache(
                    AdConfigNode.HOMEINSERT.programNode,
                    it
                )
            }
            // Set even when no activity is bound, which blocks later attempts.
            showAdSuccess = true
        }
    }

    /**
     * One key serves the config read, the observer check and the KV storage.
     */
    private const val CONFIG_HOME_POPUP = "enable_home_popup"
}
