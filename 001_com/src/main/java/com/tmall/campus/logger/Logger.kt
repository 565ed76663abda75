/*
 * Routes leveled log calls through a substring blacklist to a set of ILog backends, and also wraps
 * the TLog library and UT analytics tracking. init must run first: it loads global data, picks
 * backends from a bitmask config, loads the stored blacklist and subscribes to remote updates, so
 * later logImpl calls see both the backends and the current rules. The blacklist is shared mutable
 * state, replaced from the config callback while log calls may be reading it. The d/e/i/v/w
 * helpers and the tracking methods skip both the blacklist and the backend set.
 */
package com.tmall.campus.logger

import android.content.Context
import android.util.Log
import android.view.View
import com.alibaba.fastjson.JSON
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.Configuration
import com.tmall.campus.configcenter.IConfigListener
import com.tmall.campus.utils.ResourceUtils
import com.ut.mini.UTAnalytics
import com.ut.mini.UTHitBuilders
import com.ut.mini.internal.UTOriginalCustomHitBuilder
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.JvmStatic

object Logger: ILog, IConfigListener {

    const val TAG = "Logger"

    //配置：0不输出；1输出到logcat；2输出到sls；3输出到logcat和sls
    const val CONFIG_LOG_FLAG = "config_log_flag"

    //远程配置，日志过滤
    const val CONFIG_BLACK_RULE = "sls_black_rule"

    /**
     * Bit flags combined in logFlag: a value of 3 sets both bits and enables both backends.
     */
    const val MASK_LOGCAT = 0b01
    const val MASK_SLS = 0b10

    const val LOG_FLAG_DEFAULT = MASK_LOGCAT

    const val TMALL_CAMPUS = "tmall_campus"

    /**
     * A set, so a repeated initLogImpl does not register TLog or SLSLog twice; entries are only
     * ever added here.
     */
    val logImplList = mutableSetOf<ILog>()

    var logFlag = LOG_FLAG_DEFAULT

    /**
     * Copy-on-write lets logImpl scan the rules while parseBlackRule replaces them from the config
     * listener.
     */
    val blackRuleList = CopyOnWriteArrayList<String>()


    fun init(context: Context) {
        LogGlobalData.init(context)
        initLogImpl(context)
        parseBlackRule(ConfigUtils.readStringConfig(CONFIG_BLACK_RULE, ""))
        Configuration.observe(CONFIG_BLACK_RULE, this)
    }

    /**
     * A null value returns early and keeps the current rules. Parsing runs before clear, so
     * malformed JSON throws inside runCatching before the list is touched, and the old rules stay
     * in force.
     */
    fun parseBlackRule(config: String?) {
        config ?: return
        kotlin.runCatching {
            val list = JSON.parseArray(config, String::class.java)
            blackRuleList.run {
                clear()
                addAll(list)
            }
        }.onFailure {
            it.printStackTrace()
        }
    }

    fun initLogImpl(context: Context) {
        // A missing or non-numeric value falls back to 1, which is logcat only. For example, "2"
        // gives 2 and 1 = 0, so TLog is skipped, and 2 and 2 = 2, so SLSLog is added.
        logFlag = ResourceUtils.getConfig(context, CONFIG_LOG_FLAG)?.toIntOrNull() ?: LOG_FLAG_DEFAULT

        if (logFlag and MASK_LOGCAT == MASK_LOGCAT) {
            logImplList.add(TLog)
        }

        if (logFlag and MASK_SLS == MASK_SLS) {
            logImplList.add(SLSLog)
        }
    }

    fun debug(module: String, point: String, vararg args: String) {
        // The short overloads fill in eventId 0 and isSuccess true before going through the same
        // filtered path.
        debug(module, point, 0, true, *args)
    }

    override fun debug(module: String, point: String, eventId: Int, isSuccess: Boolean, vararg args: String) {
        logImpl(module, point, eventId, isSuccess, "debug", *args)
    }

    @JvmStatic
    fun error(module: String, point: String, vararg args: String) {
        error(module, point, 0, true, *args)
    }

    override fun error(module: String, point: String, eventId: Int, isSuccess: Boolean, vararg args: String) {
        logImpl(module, point, eventId, isSuccess, "error", *args)
    }

    fun warn(module: String, point: String, vararg args: String) {
        warn(module, point, 0, true, *args)
    }

    override fun warn(module: String, point: String, eventId: Int, isSuccess: Boolean, vararg args: String) {
        logImpl(module, point, eventId, isSuccess, "warn", *args)
    }

    fun verbose(module: String, point: String, vararg args: String) {
        verbose(module, point, 0, true, *args)
    }

    override fun verbose(module: String, point: String, eventId: Int, isSuccess: Boolean, vararg args: String) {
        logImpl(module, point, eventId, isSuccess, "verbose", *args)
    }

    @JvmStatic
    fun info(module: String, point: String, vararg args: String) {
        info(module, point, 0, true, *args)
    }

    fun info(module: String, point: String, isSuccess: Boolean, vararg args: String) {
        info(module, point, 0, isSuccess, *args)
    }

    override fun info(module: String, point: String, eventId: Int, isSuccess: Boolean, vararg args: String) {
        logImpl(module, point, eventId, isSuccess, "info", *args)
    }

    /**
     * Rules match as substrings of "module:point". The rule "pay" drops module "pay" with point
     * "x", and also module "order" with point "payResult". Filtered calls are noted on logcat only
     * under TAG. A level string outside the five handled values reaches no backend.
     */
    fun logImpl(module: String, point: String, eventId: Int, isSuccess: Boolean, level: String, vararg args: String) {
        val key = module + ":" + point
        blackRuleList.find { key.contains(it) }?.let {
            Log.d(TAG, "$key has been filtered")
            return
        }
        logImplList.forEach {
            when (level) {
                "info" -> it.info(module, point, eventId, isSuccess, *args)
                "error" -> it.error(module, point, eventId, isSuccess, *args)
                "warn" -> it.warn(module, point, eventId, isSuccess, *args)
                "debug" -> it.debug(module, point, eventId, isSuccess, *args)
                "verbose" -> it.verbose(module, point, eventId, isSuccess, *args)
            }
        }
    }

    /**
     * 打印 debug 日志
     */
    fun d(tag: String, message: String, module: String = TMALL_CAMPUS) {
        // These helpers write straight to the TLog library under the default module, ignoring
        // logFlag and the blacklist.
        com.taobao.tao.log.TLog.logd(module, tag, message)
    }

    /**
     * 打印 error 日志
     */
    fun e(tag: String, message: String, module: String = TMALL_CAMPUS) {
        com.taobao.tao.log.TLog.loge(module, tag, message)
    }

    /**
     * 打印 info 日志
     */
    fun i(tag: String, message: String, module: String = TMALL_CAMPUS) {
        com.taobao.tao.log.TLog.logi(module, tag, message)
    }

    /**
     * 打印 verbose 日志
     */
    fun v(tag: String, message: String, module: String = TMALL_CAMPUS) {
        com.taobao.tao.log.TLog.logv(module, tag, message)
    }

    /**
     * 打印 warning 日志
     */
    fun w(tag: String, message: String, module: String = TMALL_CAMPUS) {
        com.taobao.tao.log.TLog.logw(module, tag, message)
    }

    /**
     * 更新用户信息
     */
    fun updateUserInfo(userid: String?, phone: String?) {
        // Only updates fields on LogGlobalData; the logging paths above do not read them here.
        LogGlobalData.apply {
            this.userid = userid
            this.phone = phone
        }
    }

    /**
     * 更新用户名称
     */
    fun updateNickNameField(nickName: String?) {
        LogGlobalData.apply {
            this.nickname = nickName
        }
    }

    /**
     *  埋点-页面点击事件
     */
    fun viewClick(pageName: String, viewName: String, vararg args: Pair<String, String>) {
        // Page names are lowercased with Locale.ROOT so the result does not change with the device
        // locale, for instance the Turkish dotted I. The view name is sent as given.
        val builder: UTHitBuilders.UTHitBuilder = UTHitBuilders.UTControlHitBuilder(pageName.lowercase(Locale.ROOT), viewName)
        args.forEach {
            builder.setProperty(it.first, it.second)
        }
        UTAnalytics.getInstance().defaultTracker.send(builder.build())
    }

    /**
     * 页面点击埋点
     */
    fun viewClick(pageName: String, viewName: String, args: Map<String, String>? = null) {
        // A null map sends the click with no extra properties.
        val builder: UTHitBuilders.UTHitBuilder = UTHitBuilders.UTControlHitBuilder(pageName.lowercase(Locale.ROOT), viewName)
        args?.forEach {
            builder.setProperty(it.key, it.value)
        }
        UTAnalytics.getInstance().defaultTracker.send(builder.build())
    }

    /**
     * ut自定义埋点
     * @param eventName 事件名称
     * @param eventPage 事件页面
     * @param args 透传参数
     */
    fun customEvent(eventName: String, eventPage: String, vararg args: Pair<String, String>) {
        val builder = UTHitBuilders.UTCustomHitBuilder(eventName)
        // Unlike viewClick, the page name is passed without lowercasing.
        builder.setEventPage(eventPage)
        args.forEach {
            builder.setProperty(it.first, it.second)
        }
        UTAnalytics.getInstance().defaultTracker.send(builder.build())
    }

    /**
     * ut自定义埋点
     * @param eventName 事件名称
     * @param eventPage 事件页面
     * @param args 透传参数
     */
    fun customEvent(eventName: String, eventPage: String, args: Map<String, String>? = null) {
        val builder = UTHitBuilders.UTCustomHitBuilder(eventName)
        builder.setEventPage(eventPage)
        args?.forEach {
            builder.setProperty(it.key, it.value)
        }
        UTAnalytics.getInstance().defaultTracker.send(builder.build())
    }

    /**
     * 页面曝光埋点
     */
    fun bindExposureTag(view:View, block: String, viewId: String, args:Map<String, String>?=null){
        // Hands the tag to the tracker, which holds the exposure binding for the view.
        UTAnalytics.getInstance().defaultTracker.setExposureTag(view, block, viewId, args)
    }

    fun customExposure(pageName: String, block: String, viewId:String, args:Map<String, String>?=null){
        // The page name is lowercased as in viewClick, and block, viewId and args are passed
        // through into a single hit.
        val builder = UTOriginalCustomHitBuilder(pageName.lowercase(Locale.ROOT), 2201, block, viewId, "", args)
        UTAnalytics.getInstance().defaultTracker.send(builder.build())
    }

    fun hitCache(pageName: String, apiName:String, errorMessage:String){
        pageName.lowercase(Locale.ROOT).let {
            // Goes through warn, so these entries are subject to logFlag and the blacklist, with
            // module "hitCache" and the lowercased page as the point.
            warn("hitCache", it, apiName, errorMessage)
        }

    }

    /**
     * 远程配置变化监听
     */
    override fun onConfigChanged(config: String, value: String?) {
        // Only the blacklist key is handled. init subscribes to no other key, and any other name
        // falls through to the empty branch.
        when(config) {
            CONFIG_BLACK_RULE -> {
                parseBlackRule(value)
            }
            else -> {}
        }
    }

}
