/*
 * Sets up two Mtop instances, "INNER" and "taobao", then initializes SsrAdapter. Settings for both
 * ids are applied before either instance is created, and a WV request interceptor is registered
 * globally. INNER is switched to the configured environment, bound to site "tmall-campus", patched
 * by FixInnerMtopInitTask with SessionInvalidProcessor, then given the TTID and the platform, grey
 * and campus headers. The taobao instance is bound, patched with no processor, then switched.
 * Last, both instances have their filter manager forced to BizFilterManager.
 */
package com.tmall.campus.launcher.job

import com.taobao.mtop.SsrAdapter
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.launcher.mtop.BizFilterManager
import com.tmall.campus.launcher.mtop.FixInnerMtopInitTask
import com.tmall.campus.launcher.mtop.SessionInvalidProcessor
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.campus.webview.mtop.SiteRequestInterceptor
import com.tmall.ighw.wireless.task.annotations.Task

import mtopsdk.mtop.domain.EnvModeEnum
import mtopsdk.mtop.intf.Mtop
import mtopsdk.mtop.intf.MtopAccountSiteUtils
import mtopsdk.mtop.intf.MtopSetting

@Task(
    priority = 2, name = "mtop", keyJob = true,
    procNamePattern = "[a-zA-Z.]+"
)
class MtopInitJob : Runnable {

    override fun run() {
        val context = AppInfo.getAppContext()
        val ttid = AppInfo.getTTID()
        initMtopSettings("INNER")
        initMtopSettings("taobao")
        MtopSetting.registerWVRequestInterceptor(SiteRequestInterceptor())
        // 内部业务mtop初始化
        val campusInstance = Mtop.instance(
            "INNER",
            context, ttid
        )!!
        switchEnv(campusInstance)
        //绑定InstanceId与InnerSite的关系
        MtopAccountSiteUtils.bindInstanceId(
            "INNER",
            "tmall-campus"
        )
        // SessionInvalidProcessor is passed only for INNER; the taobao patch below receives null.
        FixInnerMtopInitTask.doFix(campusInstance, SessionInvalidProcessor)
        campusInstance.registerTtid(AppInfo.getTTID())
        // 标记Android平台
        campusInstance.mtopConfig.mtopGlobalHeaders[HEADER_PLATFORM] = PLATFORM_ANDROID
        // The grey header is set only when isInnerAshEnable is true; otherwise the key is never
        // added.
        if (AppInfo.isInnerAshEnable()) {
            campusInstance.mtopConfig.mtopGlobalHeaders[HEADER_AIR_GREY] = "true"
            Logger.d(TAG, "x-air-grey: true")
        }
        // The campus header reflects the campus stored at startup; nothing in this job updates it
        // later.
        injectMtopCampusHeader(campusInstance)

        // 阿里集团横向业务mtop初始化
        val aliMtop = Mtop.instance(
            "taobao",
            context, ttid, 0
        )
        //绑定InstanceId与InnerSite的关系
        MtopAccountSiteUtils.bindInstanceId(
            "taobao",
            "taobao"
        )
        FixInnerMtopInitTask.doFix(aliMtop, null)
        switchEnv(aliMtop)

        // Runs after both doFix calls, so any filter manager they installed is replaced unless it
        // is already a BizFilterManager.
        fixOnlineFilter(campusInstance)
        fixOnlineFilter(aliMtop)

        // SsR
        SsrAdapter.init(context)
        Logger.d(TAG, "mtop init task finish!")
    }

    //校园信息
    fun injectMtopCampusHeader(campusInstance: Mtop) {
        // The stored campus string defaults to empty; when parseCampusInfo returns null the header
        // is left unset.
        SchoolUtils.parseCampusInfo(KVPreferences.get(KEY_CAMPUS, ""))?.let {
            campusInstance.mtopConfig.mtopGlobalHeaders[HEADER_CAMPUS] = it.id
        }
    }


    /**
     * Compares AppInfo.getEnv() with the envMode of PREPARE and TEST; a TEST match calls
     * switchEnvMode(TEST), and any other value keeps the current mode.
     */
    fun switchEnv(campusInstance: Mtop) {
        val env = AppInfo.getEnv()
        when {
            env == EnvModeEnum.PREPARE.envMode -> {
                //预发环境
                campusInstance.switchEnvMode(EnvModeEnum.PREPARE)
            }

            env == EnvModeEnum.TEST.envMode -> {
                //测试环境
                campusInstance.switchEnvMode(EnvModeEnum.TEST)
            }

            else -> {
                //线上环境不需要更改
                Logger.d(TAG, "online env, no need switch.")
            }
        }
    }

    fun initMtopSettings(instanceId: String) {
        // setting for mtop
        // 请确保所有设置项设置在 Mtop.instance() 之前
        MtopSetting.setAppVersion(
            instanceId,
            AppInfo.getAppVersionName()
        )
        MtopSetting.setAppKeyIndex(instanceId, 0, 1)
    }

    fun fixOnlineFilter(mtopInstance: Mtop) {
        // Reassigns until the field reads back as a BizFilterManager, logging a warning each pass;
        // no pass runs if it already is one.
        while (mtopInstance.mtopConfig.filterManager !is BizFilterManager) {
            mtopInstance.mtopConfig.filterManager = BizFilterManager(SessionInvalidProcessor)
            Logger.w(TAG, "fix online mtop instance filter!")
        }
    }

    companion object{
        const val HEADER_CAMPUS = "x-campus-id"
        const val HEADER_AIR_GREY = "x-air-grey"
        const val HEADER_PLATFORM = "x-platform"
        const val PLATFORM_ANDROID = "android"
        const val KEY_CAMPUS = "campus"
        const val TAG = "MtopInitJob"
    }

}
