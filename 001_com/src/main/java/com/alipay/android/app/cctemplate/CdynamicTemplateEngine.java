/*
 * Decides, for each template id in a response map, whether the stored template is current, must be
 * saved, or must be downloaded, and returns a load status for each id. loadTemplates is the main
 * path: it applies the degrade switch, may verify the local resource package, builds a server-side
 * Template from bird parameters for each id, and sorts it through one of two checkTplStatus
 * overloads into a shared download list. processDynResUpdate then decides about the resource
 * package, which can change that list, before templates are downloaded synchronously or
 * asynchronously through TemplateManager. The oldTpl field is written during loadTemplates and
 * read by isTplUpdated. The other methods are thin wrappers over TemplateManager and its storage
 * that report exceptions through StatisticCollector.
 */
package com.alipay.android.app.cctemplate;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.app.cctemplate.api.ITplProvider;
import com.alipay.android.app.cctemplate.api.ITplTransport;
import com.alipay.android.app.cctemplate.api.TemplateService;
import com.alipay.android.app.cctemplate.model.Template;
import com.alipay.android.app.cctemplate.model.Template.ResInfo;
import com.alipay.android.app.cctemplate.storage.TemplateLocalStorage;
import com.alipay.android.app.cctemplate.storage.TemplateSetting;
import com.alipay.android.app.cctemplate.transport.DynResCdnDownloader;
import com.alipay.android.app.cctemplate.transport.DynResCdnDownloader.DynResInfo;
import com.alipay.android.app.cctemplate.transport.ResDownloadListener;
import com.alipay.android.app.cctemplate.transport.TemplateManager;
import com.alipay.android.app.cctemplate.transport.TemplateManager.DownloadItem;
import com.alipay.android.app.cctemplate.transport.TemplateManager.TemplateStatus;
import com.alipay.android.app.cctemplate.utils.DrmUtil;
import com.alipay.android.app.cctemplate.utils.NetworkUtils;
import com.alipay.android.app.render.api.ICashierRender.RenderParams;
import com.alipay.android.app.render.api.ICashierRender.TemplateLoadStatus;
import com.alipay.android.app.render.api.result.RenderStatistic;
import com.alipay.android.app.safepaybase.SPTaskHelper;
import com.alipay.android.app.safepaylog.api.LogItem;
import com.alipay.android.app.safepaylog.api.LogItem.TemplateUpdateScene;
import com.alipay.android.app.safepaylog.utils.LogUtils;
import com.alipay.android.app.safepaylogv2.api.StatisticCollector;
import com.alipay.android.app.safepaylogv2.api.TemplateInfo;
import com.alipay.android.app.utils.SpOuterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one TemplateManager created from the provider at construction, so every method here goes
 * through that same instance and its storage.
 */
public class CdynamicTemplateEngine {
    public TemplateManager tplMgr;

    public ITplProvider    mProvider;

    /**
     * Set in loadTemplates to the local template of each id that has one, so after a multi-id
     * response it holds whichever was visited last; it stays null until a load finds a local
     * template. isTplUpdated compares against it.
     */
    public Template        oldTpl;

    /**
     * The provider supplies the Context used for settings, DRM switches and network names, and
     * receives onComplated after background updates. It is also handed to the TemplateManager.
     */
    public CdynamicTemplateEngine(ITplProvider provider){
        this.mProvider = provider;
        this.tplMgr = new TemplateManager(mProvider);
    }

    /**
     * Returns birdParams unchanged when it is non-empty. Otherwise it falls back to
     * birdParams(tplId), which is built from the local template or from the default version JSON.
     * The error is recorded only when both the response value and tplInfo are empty; loadTemplates
     * passes the request's birdParams as tplInfo.
     */
    private String buildBirdParams(String tplId,
                                   String birdParams,
                                   @Nullable String tplInfo){
        LogUtils.record(2, "CdynamicTemplateEngine::buildBirdParams", "ori birdParams:" + birdParams);
        if(TextUtils.isEmpty(birdParams)){
            birdParams = birdParams(tplId);
            if(TextUtils.isEmpty(tplInfo)){
                StatisticCollector
                    .addError(
                        StatisticCollector.GLOBAL_AGENT,
                        "tpl",
                        "TplManagerBirdParamsNull",
                        "birdParams is null. tplId=" + tplId + ", birdParams=" + birdParams);
            }
        }
        return birdParams;
    }

    /**
     * 检查模板的状态，把未处理的模板进行归类
     *
     * @param signedTpl 签名包里的模板
     * @return 模板是否处理成功
     */
    private boolean checkTplStatus(String tplId, Template serverTpl, List<TemplateManager.DownloadItem> failedItems, boolean gray, @Nullable Template signedTpl) {
        // Used when no local template exists. It returns false only when the server template needs
        // no update or an exception is thrown. A template that arrived with data counts as success
        // whatever the save result.
        boolean result = false;
        try {
            if(!TextUtils.isEmpty(serverTpl.data)){// 模板已下载
                LogUtils.record(2, "CdynamicTemplateEngine::checkTplStatus_1", "serverTpl.data is not empty");
                // Trimmed before saving so surrounding whitespace in the response is not stored.
                serverTpl.data = serverTpl.data.trim();
                LogUtils.record(2, "CdynamicTemplateEngine::checkTplStatus_1",
                                "save serverTpl, result:" + saveTemplate(serverTpl));
            }else if(!TemplateManager.whetherNeedUpdate(serverTpl, null)){// 模板无需更新
                LogUtils.record(2, "CdynamicTemplateEngine::checkTplStatus_1", "don't need update serverTpl");
                return result;
            }else{
                LogUtils.record(2, "CdynamicTemplateEngine::checkTplStatus_1", "need update serverTpl");
                
                /* 生成Bird参数 */
                String birdParams;
                // With a publishVersion, the bird params describe the server template itself.
                // Without one, they fall back to the local-or-default parameters for the id.
                if(!TextUtils.isEmpty(serverTpl.publishVersion)){
                    birdParams = tplMgr.createBirdParamsFromTemplate(serverTpl);
                }else{ // 服务器返回的模板信息支持原有的版本号和模板ID，别的某些信息。
                    birdParams = birdParams(tplId);
                }
                
                // 预处理公测模板和灰度更新
                boolean dynamicupdate = !TextUtils.isEmpty(serverTpl.expId);
                
                boolean forceUpdate = false;
                // gray is the forceUpdate flag from loadTemplates. The item's force flag is set
                // only when TemplateManager.whetherNeedUpdate says the force-update form of the
                // server template needs updating against the signed-package template.
                if(gray){
                    forceUpdate = TemplateManager.whetherNeedUpdate(serverTpl.convertToForceUpdateTpl(), signedTpl);
                }
                
                DownloadItem downLoadItem = new DownloadItem(tplId, birdParams,
                                                             (dynamicupdate ? TemplateStatus.UPDATE : TemplateStatus.ADD),
                                                             serverTpl.expId, forceUpdate);
                // failedItems is the caller's shared download list; every item added here is a
                // template still to be fetched.
                failedItems.add(downLoadItem);
            }
            result = true;
        } catch (Throwable e) {
            StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl",
                    "TplManagerCheckTpl_1_Ex", e);
        }
        return result;
    }

    /**
     * 检查模板的状态，把未处理的模板进行归类
     *
     * @param tpl 本地模板
     * @param signedTpl 签名包里的模板
     * @return 始终为true
     */

    private boolean checkTplStatus(String tplId, Template serverTpl, Template tpl, List<TemplateManager.DownloadItem> failedItems, boolean needForceUpdate, boolean gray, @Nullable Template signedTpl, boolean tplDownloadSync) {
        // Used when a local template exists. It returns true on every path, including after an
        // exception, so loadTemplates first marks these ids SUCCESS. Only the download phase can
        // turn that into FAILED or PENDING.
        try {
            if (!TextUtils.isEmpty(serverTpl.data)) {// 模板已下载
                LogUtils.record(2, "CdynamicTemplateEngine::checkTplStatus_2", "serverTpl.data is not empty");
                serverTpl.data = serverTpl.data.trim();
                LogUtils.record(2, "CdynamicTemplateEngine::checkTplStatus_2",
                                "save serverTpl, result:" + saveTemplate(serverTpl));
            }else if (!TemplateManager.whetherNeedUpdate(serverTpl, tpl) && !needForceUpdate) {// 模板无需更新
                LogUtils.record(2, "CdynamicTemplateEngine::checkTplStatus_2", "don't need update serverTpl");
            }else{
                LogUtils.record(2, "CdynamicTemplateEngine::checkTplStatus_2", "need update serverTpl");
                
                /* 生成Bird参数 */
                String birdParams;
                if (!TextUtils.isEmpty(serverTpl.publishVersion)) {
                    birdParams = tplMgr.createBirdParamsFromTemplate(serverTpl);
                } else {// 服务器返回的模板信息支持原有的版本号和模板ID，别的某些信息。
                    birdParams = birdParams(tplId);
                }
                
                // 预处理强制更新/公测模板和灰度/正常更新
                TemplateStatus templateStatus = TemplateStatus.UPDATE;
                // FORCE is chosen when comparePublishVersion returns false, a rollback is needed,
                // or the render asked for synchronous download; otherwise the status is UPDATE.
                // Example: rollback true with equal publish versions still gives FORCE. A failed
                // FORCE download later becomes FAILED, while a failed UPDATE keeps SUCCESS.
                if (!TemplateManager.comparePublishVersion(serverTpl, tpl) || needForceUpdate || tplDownloadSync) {
                    templateStatus = TemplateStatus.FORCE;
                }
                
                boolean forceUpdate = false;
                if(gray){
                    forceUpdate = TemplateManager.whetherNeedUpdate(serverTpl.convertToForceUpdateTpl(), signedTpl);
                }
                
                DownloadItem downLoadItem = new DownloadItem(tplId, birdParams,
                                                             templateStatus, serverTpl.expId, forceUpdate);
                failedItems.add(downLoadItem);
                
                return true;
            }
        } catch (Throwable e) {// 不抛出
            StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl",
                                        "TplManagerCheckTpl_2_Ex", e);
        }
        
        return true;
    }

    /**
     * 资源包hash的简短描述，最多取前4位
     */
    public static String generateDynResVersionDescStr(@Nullable ResInfo resInfo){
        // Example: a null resInfo gives "NULL", and a hash of "abcdef" gives "abcd".
        return generateDynResVersionDescStr(resInfo == null ? null : resInfo.hash);
    }

    /**
     * 生成bird请求参数
     */
    public String birdParams(String tpl){
        // getTemplate here loads resources as well. A null result, whether the id has no local
        // template or the storage call threw, falls through to the default JSON.
        LogUtils.record(2, "CdynamicTemplateEngine:birdParams", "id=" + tpl);

        if (!TextUtils.isEmpty(tpl)) {
            Template template = getTemplate(tpl);
            if (template != null) {
                return tplMgr.createBirdParamsFromTemplate(template);
            }
        }
        // Fallback JSON carrying only TemplateService.getBirdNestVersion() and platform "android";
        // an empty tpl id always lands here.
        return "{\"tplVersion\":\"" + TemplateService.getBirdNestVersion()
                + "\", \"platform\":\"android\"}";
    }

    /**
     * Prefers the bird params from the response. If those are null, or
     * TemplateManager.getTemplateItem yields null for them, the params are rebuilt from the local
     * template. The result can still be null.
     */
    public Template buildServerTpl(String tplId,
                                   String birdParamsFromResponse){
        Template serverTpl = null;
        // 优先使用服务器返回的birdParams
        if (birdParamsFromResponse != null) {
            // Trimmed so surrounding whitespace does not affect parsing.
            serverTpl = tplMgr.getTemplateItem(birdParamsFromResponse.trim());
        }
        if (serverTpl == null) {
            // 服务器返回为空使用组装方式计算birdParams
            serverTpl = tplMgr.getTemplateItem(birdParams(tplId)); // 基于本地模板格式化
        }
        return serverTpl;
    }

    /**
     * Builds the server template from locally derived bird params and asks TemplateManager for its
     * download status. The wait is bounded by the gray force-update timeout, 5000 ms unless
     * configured.
     */
    public TemplateLoadStatus checkTemplateLoadTask(String tplIdToTinyAppId,
                                                    String tplId,
                                                    RenderStatistic renderStatistic){
        Template serverTpl = tplMgr.getTemplateItem(birdParams(tplId));
        TemplateLoadStatus postStatus = tplMgr.checkTemplateDownLoadStatusWithTimeout(serverTpl,
                                                                            getGrayForceUpdateTimeout(mProvider.getContext()), renderStatistic);
        return postStatus;
    }

    /**
     * Example: "abcdef" gives "abcd", "ab" stays "ab", and null gives the literal "NULL" used in
     * resource log hosts.
     */
    public static String generateDynResVersionDescStr(@Nullable String hash){
        if(hash == null){
            return "NULL";
        }
        if(hash.length() > 4){
            return hash.substring(0, 4);
        }
        return hash;
    }

    /**
     * 下载新版本动态模板
     *
     * @param responseMap        tplID与响应信息的map
     * @param param              加载模式标志
     * @param birdParams         bird请求
     * @param renderParams       渲染环境参数
     * @return                   tplId与新模板加载状态的Map
     */
    public Map<String, TemplateLoadStatus> loadTemplates(Map<String, String> responseMap,
                                                         int param,
                                                         ITplTransport trs,
                                                         String birdParams,
                                                         Object statisticCollector,
                                                         RenderParams renderParams){
        // Returns null rather than an empty map for a null or empty response, so callers must
        // check for null.
        if(responseMap == null || responseMap.isEmpty()){
            LogUtils.record(2, "CdynamicTemplateEngine::handleBirdResponse", "response is null or empty");
            return null;
        }
        // renderParams must be non-null; it is dereferenced here and read again for isPreRender
        // and tplDownloadSync.
        RenderStatistic renderStatistic = renderParams.getRenderStatistic();

        boolean hasBizapp = false;
        // Any key containing "bizapp" turns on SpOuterUtil section timing. The start and end calls
        // below are nested pairs and must stay balanced if steps are moved.
        for (String key : responseMap.keySet()) {
            if (key != null && key.contains("bizapp")) {
                hasBizapp = true;
                break;
            }
        }
        if (hasBizapp) {
            SpOuterUtil.startSection("BIZ_SCAN_JUMP_MSP", "LOAD_TEMPLATE_PRE");
            SpOuterUtil.startSection("BIZ_SCAN_JUMP_MSP", "LOAD_TEMPLATE_PRE_SUB1");
        }


        // sync comes from TemplateService.isDeferDownload(param). When it is true, only the first
        // download item is fetched, with a time bound.
        boolean sync = TemplateService.isDeferDownload(param);
        boolean forceUpdate = TemplateService.isForceUpdate(param);

        Context context = mProvider.getContext();
        boolean isDegraded = DrmUtil.isDrmDegraded(context, "degrade_dyn_res", false, true);
        LogUtils.record(2, "CdynamicTemplateEngine::loadTemplates", "开关 degrade_dyn_res 降级: " + isDegraded);
        try {
                        /* 根据降级开关情况 清理本地 资源包目录 和 模板目录 */
            Long lastModifyTime = TemplateSetting.getLong(context, "last_dyn_res_cdn_is_degraded", 0L);
            if(lastModifyTime == null){
                lastModifyTime = 0L;
            }

            if(isDegraded && lastModifyTime != -1L){
                LogUtils.record(2, "CdynamicTemplateEngine::loadTemplates", "degrade_dyn_res 首次降级，清除本地模板和资源包...");
                TemplateLocalStorage.getInstance().clearTemplateDir(context);
                DynResCdnDownloader.setLocalDynResHash(context, null);
                DynResCdnDownloader.setTempDynResHash(context, null);
                DynResCdnDownloader.clearTempDynResFolder(context);
                DynResCdnDownloader.clearLocalDynResFolder(context);
            }
            // Written on every call so the next call can detect a change of the switch.
            TemplateSetting.putLong(context, "last_dyn_res_cdn_is_degraded", (long) (isDegraded ? -1 : 1));
        } catch (Throwable throwable) {
            StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl", "TplLocalDynResDegradeEx", throwable);
        }

        if (hasBizapp) {
            SpOuterUtil.endSection("BIZ_SCAN_JUMP_MSP", "LOAD_TEMPLATE_PRE_SUB1");
            SpOuterUtil.startSection("BIZ_SCAN_JUMP_MSP", "LOAD_TEMPLATE_PRE_SUB2");
        }

        // Pre-render and degraded runs skip the synchronous check of the local resource package.
        if(!isDegraded && !renderParams.isPreRender){
            /*检测本地包更新完整性 , 并使用完整包*/
            long start = SystemClock.elapsedRealtime();
            tplMgr.verifyAndLoadDynResSync();
            LogUtils.record(2, "CdynamicTemplateEngine::loadTemplates", "本地资源包处理共计耗时 " + (SystemClock.elapsedRealtime() - start) + " ms");
        }

        if (hasBizapp) {
            SpOuterUtil.endSection("BIZ_SCAN_JUMP_MSP", "LOAD_TEMPLATE_PRE_SUB2");
            SpOuterUtil.startSection("BIZ_SCAN_JUMP_MSP", "LOAD_TEMPLATE_PRE_SUB3");
        }

        /* 向bird加载模板 */
        Template serverTpl;
        Map<String, TemplateLoadStatus> templateStatusMap = new HashMap<String, TemplateLoadStatus>();

        /* 本次需要下载的模板列表 */
        List<DownloadItem> needToDowloadList = new ArrayList<DownloadItem>();

        if (hasBizapp) {
            SpOuterUtil.endSection("BIZ_SCAN_JUMP_MSP", "LOAD_TEMPLATE_PRE_SUB3");
            SpOuterUtil.endSection("BIZ_SCAN_JUMP_MSP", "LOAD_TEMPLATE_PRE");

            SpOuterUtil.startSection("BIZ_SCAN_JUMP_MSP", "LOAD_TEMPLATE_BUILD");
        }

        /*记录本次更新的资源包信息, 传给下面的资源包更新处理*/
        ResInfo tplResInfo = null;
        // Aggregated across all ids. tplResInfo keeps the last non-null resInfo seen, and
        // isForceUpdate becomes true if any server template needs resources. needRollback and
        // rollbackNeedRes are overwritten for each id that has a local template, so the last such
        // id wins.
        boolean needRollback = false;
        boolean rollbackNeedRes = false;
        boolean isForceUpdate = false;

        /*遍历匹配返回模板*/
        for (Map.Entry<String, String> entry : responseMap.entrySet()) {
            String tplId = entry.getKey();
            String birdParamsFromResponse = entry.getValue();
            LogUtils.record(2, "CdynamicTemplateEngine::handleBirdResponse", "tplId:" + tplId);

            // A null or empty key is stored as FAILED under that same key, and no download is
            // planned for it.
            if (TextUtils.isEmpty(tplId)) {// 请求时的tplId为空，排除
                templateStatusMap.put(tplId, TemplateLoadStatus.FAILED);
                LogUtils.record(2, "CdynamicTemplateEngine::handleBirdResponse",
                                "tplId is null for " + entry.getValue());
                continue;
            }

            if (hasBizapp) {
                SpOuterUtil.startSection("BIZ_SCAN_JUMP_MSP", "LOAD_TEMPLATE_BUILD_SUB1");
            }

            // The request birdParams serve only to decide whether a missing response value is
            // logged as an error.
            birdParamsFromResponse = buildBirdParams(tplId, birdParamsFromResponse, birdParams);
            serverTpl = buildServerTpl(tplId, birdParamsFromResponse);
            if (hasBizapp) {
                SpOuterUtil.endSection("BIZ_SCAN_JUMP_MSP", "LOAD_TEMPLATE_BUILD_SUB1");
                SpOuterUtil.startSection("BIZ_SCAN_JUMP_MSP", "LOAD_TEMPLATE_BUILD_SUB2");
            }
            // When degraded, resource requirements from the server are ignored entirely.
            if(!isDegraded){
                boolean needUpdateRes = (serverTpl != null && serverTpl.needRes);
                if (needUpdateRes) {// 需要资源
                    isForceUpdate = true;
                }

                if (serverTpl != null && serverTpl.resInfo != null) {
                    tplResInfo = serverTpl.resInfo;
                }
            }

            /* 是否需要更新公测模板 */
            boolean needUpdateForExpTpl = (serverTpl != null && !TextUtils.isEmpty(serverTpl.expId));
            // 当前加载的tpl
            Template tpl = tplMgr.getStorage().getTemplate(tplId, true, (needUpdateForExpTpl));
            Template signedTpl = tpl;
            if(needUpdateForExpTpl){
                // 当前签名包里的tpl
                signedTpl = tplMgr.getStorage().getTemplate(tplId, true, false);
            }
            if (hasBizapp) {
                SpOuterUtil.endSection("BIZ_SCAN_JUMP_MSP", "LOAD_TEMPLATE_BUILD_SUB2");
                SpOuterUtil.startSection("BIZ_SCAN_JUMP_MSP", "LOAD_TEMPLATE_BUILD_SUB3");
            }
            boolean checkTplStatus = false;
            // Without a local template the ADD/UPDATE classifier runs; with one, the
            // rollback-aware classifier runs, which also records oldTpl.
            if (tpl == null) {
                checkTplStatus = checkTplStatus(tplId, serverTpl, needToDowloadList, forceUpdate, signedTpl);
            }else{
                oldTpl = tpl;
                // needRollback's first value forces a FORCE download for this id. The second value
                // tells processDynResUpdate that the rollback needs resources.
                Pair<Boolean,Boolean> needRollbackPair = TemplateManager.needRollback(serverTpl, tpl);
                needRollback = needRollbackPair.first;
                rollbackNeedRes = needRollbackPair.second;
                checkTplStatus = checkTplStatus(tplId, serverTpl, tpl, needToDowloadList, needRollback, forceUpdate, signedTpl, renderParams.tplDownloadSync);
            }
            TemplateLoadStatus status = checkTplStatus ? TemplateLoadStatus.SUCCESS
                    : TemplateLoadStatus.FAILED;
            
            templateStatusMap.put(tplId, status);
            
            LogUtils.record(2, "CdynamicTemplateEngine::handleBirdResponse", "serverTpl: " + serverTpl + " localTpl: " + tpl + " status: " + checkTplStatus);
            if (hasBizapp) {
                SpOuterUtil.endSection("BIZ_SCAN_JUMP_MSP", "LOAD_TEMPLATE_BUILD_SUB3");
            }
        }


        if (hasBizapp) {
            SpOuterUtil.endSection("BIZ_SCAN_JUMP_MSP", "LOAD_TEMPLATE_BUILD");
            SpOuterUtil.startSection("BIZ_SCAN_JUMP_MSP", "LOAD_TEMPLATE_DOWNLOAD");
        }

        // Must run before the downloads. It may attach resInfo to the first item or clear the
        // whole list when a separate resource download has started.
        if(!isDegraded && !renderParams.isPreRender){
            /* 从bird相应拿到的资源包hash和本地对比 , 决策是否更新 */
            processDynResUpdate(isForceUpdate, tplResInfo, rollbackNeedRes, needToDowloadList, statisticCollector, null, renderParams);
        }

        /*持有模板下载结果*/
        Map<String, Boolean> downloadMap = new HashMap<String, Boolean>();

        // Synchronous mode fetches only the first item; any further items in the list are not
        // downloaded in this branch.
        if(!needToDowloadList.isEmpty()){
            if (sync) {
                DownloadItem downloadItem = needToDowloadList.get(0);

                // The gray force-update path waits on a cached download task up to the configured
                // timeout; otherwise TemplateManager's own time-checked download is used.
                if (forceUpdate && downloadItem.mNeedForceUpdate) {
                    renderStatistic.setForceUpdate(true);
                    long timeout = getGrayForceUpdateTimeout(mProvider.getContext());
                    LogUtils.record(2, "CdynamicTemplateEngine::forceUpdateWithTimeout", "timeout: " + timeout + "ms");

                    downloadMap = tplMgr.downTemplateWithCachedDownLoadTask(downloadItem, trs, timeout, statisticCollector, renderStatistic);
                }else{
                    downloadMap = tplMgr.downloadTemplateCheckOverTime(needToDowloadList.get(0), trs, needRollback, statisticCollector, renderParams);
                }
            }else{
                // 下载模板
                Pair pair = tplMgr.downloadTemplate(needToDowloadList, trs, needRollback);
                if(pair != null){
                    downloadMap = (Map<String, Boolean>) pair.second;
                    TemplateManager.logTemplateUpdateFromDownloadResult((Map) pair.first, downloadMap, statisticCollector, renderParams);
                }
            }
        }

        // 处理同步等待模板下载结果
        for(DownloadItem item : needToDowloadList){
            String toBeUpdate = item.mTplId;

            if(forceUpdate && item.mNeedForceUpdate){
                if(downloadMap.containsKey(toBeUpdate) == true && !downloadMap.get(toBeUpdate)){
                    //灰度模板的联网失败，需要等待原有task完成才能允许使用
                    templateStatusMap.put(toBeUpdate, TemplateLoadStatus.PENDING);
                }
                continue;
            }

            if(downloadMap.containsKey(toBeUpdate) && !downloadMap.get(toBeUpdate)){
                TemplateStatus status = item.mStatus;
                //同步下载模板失败, 此时无本地模板, 需要将本次加载失败信息返回上层.
                if(status == TemplateStatus.ADD || status == TemplateStatus.FORCE){
                    templateStatusMap.put(toBeUpdate, TemplateLoadStatus.FAILED);
                }
            }
        }

        if (hasBizapp) {
            SpOuterUtil.endSection("BIZ_SCAN_JUMP_MSP", "LOAD_TEMPLATE_DOWNLOAD");
        }

        // Holds SUCCESS, FAILED or PENDING for each response key, including empty ones.
        return templateStatusMap;
    }

    /**
     * 主动触发的资源下载任务
     */
    public void notifyResUpdateSync(ResInfo resInfo, final ResDownloadListener resDownloadListener, TemplateUpdateScene scene){
        // Passes needSetResInfo true with an empty list. A hash that differs from the local one
        // starts an async resource download. An empty hash resets to an empty package, but only if
        // a local package exists.
        List<DownloadItem> needToDowloadList = new ArrayList<DownloadItem>();
        processDynResUpdate(true, resInfo, false, needToDowloadList, StatisticCollector.GLOBAL_AGENT, resDownloadListener, new RenderParams(false, false, false, scene));
    }

    /**
     * 资源包更新处理
     *
     * @param needSetResInfo            模板是否需要资源
     * @param tplResInfo                当前处理下载模板的资源包信息
     * @param rollbackNeedRes           回滚是否需要资源
     * @param needToDowloadList         更新列表，如果tplResInfo不为空，需要包含当前该模板的下载任务
     */
    private void processDynResUpdate(boolean needSetResInfo, ResInfo tplResInfo,
                                     boolean rollbackNeedRes,
                                     List<DownloadItem> needToDowloadList,
                                     Object statisticCollector,
                                     ResDownloadListener resDownloadListener,
                                     RenderParams renderParams){
        LogUtils.record(2, "CdynamicTemplateEngine::processDynResUpdate", "资源更新决策因素 tplNeedRes: " + needSetResInfo
                + " rollbackNeedRes: " + rollbackNeedRes + " tplResInfo: " + tplResInfo + " downloadItems: " + needToDowloadList);
        // First branch: resources are required but no hash was supplied, so the local package is
        // reset to empty. Nothing happens when there is no local package either.
        boolean needSetEmptyResInfo = (needSetResInfo || rollbackNeedRes);
        if (needSetEmptyResInfo && (tplResInfo == null || TextUtils.isEmpty(tplResInfo.hash))) {
                    /* 此时应该查找当前本地的资源包, 如果为空不走任何逻辑, 后续旧包也可使用 */
            DynResInfo localResInfo = DynResCdnDownloader.getLocalDynResHash(mProvider.getContext());
            if(localResInfo == null || TextUtils.isEmpty(localResInfo.hash)){
                return;
            }
            // Example: a local hash "abcdef" gives the host "*res*-abcd-NULL" for the statistic.
            String host = "*res*-" + generateDynResVersionDescStr(localResInfo) + "-" + generateDynResVersionDescStr((DynResInfo) null);
            // localResInfo is non-null at this point, so the flag is always UPDATE's.
            TemplateInfo resInfo = new TemplateInfo(host, NetworkUtils.getNetworkName(mProvider.getContext()), (localResInfo == null ? TemplateStatus.ADD : TemplateStatus.UPDATE).mFlag, "F", "", "");
            resInfo.setUpdateSource(LogItem.TemplateUpdateSource.CDN);
            resInfo.setDownloadUsage(LogItem.TemplateDownloadUsage.DownloadFromRenderButNotRendered);
            long st = SystemClock.elapsedRealtime();
            boolean updateResult = tplMgr.updateToEmptyDynResSync();
            long logUpdateTime = SystemClock.elapsedRealtime() - st;
            LogUtils.record(2, "CdynamicTemplateEngine::processDynResUpdate", "资源包更新到空调用结果: " + updateResult + " 耗时 " + logUpdateTime + " ms");
            // Result and elapsed time are stored as strings. The usage is upgraded only when the
            // reset succeeded.
            resInfo.mUpdateResult = updateResult ? "T" : "F";
            resInfo.mUpdateTime = String.valueOf(logUpdateTime);
            if(updateResult){
                resInfo.setDownloadUsage(LogItem.TemplateDownloadUsage.DownloadFromRenderAndRendered);
            }
            StatisticCollector.addWindow(statisticCollector, resInfo);
        }else{
            // A resource update is considered only when resources are required, a hash is present,
            // and at most one template is queued. Example: two queued templates give false, and
            // nothing is downloaded.
            boolean dynResValid = ((needSetResInfo || rollbackNeedRes) && tplResInfo != null && !TextUtils.isEmpty(tplResInfo.hash) && needToDowloadList.size() <= 1);

            DownloadItem dronloadItem = null;
            if(!needToDowloadList.isEmpty()){
                dronloadItem = needToDowloadList.get(0);
            }

            final DynResInfo localDynResInfo = DynResCdnDownloader.getLocalDynResHash(mProvider.getContext());
            String localResInfoHash = localDynResInfo == null ? "" : localDynResInfo.hash;
            // A missing local package compares as "", so any non-empty server hash triggers an
            // update.
            final boolean updateDynRes = (dynResValid && !TextUtils.equals(localResInfoHash, tplResInfo.hash));
            if(updateDynRes){
                String host = "*res*-" + generateDynResVersionDescStr(localDynResInfo) + "-" + generateDynResVersionDescStr(tplResInfo);
                // For a gray force item, the resource info travels with that template download
                // instead of starting a separate one.
                if(dronloadItem != null && dronloadItem.mNeedForceUpdate){
                    dronloadItem.mResInfo = tplResInfo;
                }else{
                    TemplateInfo resInfo = new TemplateInfo(host, NetworkUtils.getNetworkName(mProvider.getContext()), (localDynResInfo == null ? TemplateStatus.ADD : TemplateStatus.UPDATE).mFlag, "F", "", "");
                    resInfo.setUpdateSource(LogItem.TemplateUpdateSource.CDN);
                    resInfo.setDownloadUsage(LogItem.TemplateDownloadUsage.DownloadFromRenderButNotRendered);
                    long st = SystemClock.elapsedRealtime();
                    boolean result = tplMgr.downloadDynResAsync(tplResInfo, statisticCollector, resInfo, resDownloadListener, renderParams); /* 资源包唯一需要判断是否下载成功 */
                    LogUtils.record(2, "CdynamicTemplateEngine::processDynResUpdate", "资源包更新调用结果: " + result + " 耗时 " + (SystemClock.elapsedRealtime() - st) + " ms");
                    // After a successful start, the list is kept for rollbacks, for a null first
                    // item and for FORCE items. Otherwise the caller's list is cleared, so
                    // loadTemplates downloads no templates and their earlier statuses stand.
                    if(result == true && !needToDowloadList.isEmpty()){
                        DownloadItem firstItem = needToDowloadList.get(0);
                        if(rollbackNeedRes || firstItem == null || firstItem.mStatus == TemplateStatus.FORCE){
                            return;
                        }
                        needToDowloadList.clear();
                    }
                }
            }else{
                LogUtils.record(2, "CdynamicTemplateEngine::processDynResUpdate", "无需更新资源, dynResValid " + dynResValid + " updateDynRes" + updateDynRes);
            }
        }
    }

    /**
     * 校验并加载本地资源包, 返回本地资源包信息
     */
    public ResInfo verifyAndLoadDynResSync(){
        // Verification runs before the context check, so a null context throws only after
        // TemplateManager has done its work.
        tplMgr.verifyAndLoadDynResSync();
        Context context = mProvider.getContext();
        if(context == null){
            throw new RuntimeException("context_null");
        }
        DynResInfo localDynResInfo = DynResCdnDownloader.getLocalDynResHash(context);
        if(localDynResInfo == null){
            // No local package gives a ResInfo with a null hash and time 0 rather than null.
            return new ResInfo(null, null, 0l);
        }
        return new ResInfo(null, localDynResInfo.hash, localDynResInfo.modifyTime);
    }


    /**
     * Reads the DRM config JSON and parses the gray_force_update_timeout string as milliseconds. A
     * missing config, a missing key or non-numeric text falls through to 5000. Example: "3000"
     * gives 3000, and "" gives 5000.
     */
    private long getGrayForceUpdateTimeout(Context context){
        JSONObject jsonObject = DrmUtil.getDrmValueFromKey(context, "gray_force_update_config", null);
        try {
            String timeoutValue = jsonObject.getString("gray_force_update_timeout");
            if (!TextUtils.isEmpty(timeoutValue)) {
                return Integer.parseInt(timeoutValue);
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

        return 5000L;
    }

    /**
     * Same truncation as the other overloads, applied to the locally stored package hash.
     */
    public static String generateDynResVersionDescStr(@Nullable DynResInfo dynResInfo){
        return generateDynResVersionDescStr(dynResInfo == null ? null : dynResInfo.hash);
    }

    /**
     * 读取assets中的文件
     */
    public String readAssets(String fileName, Context context){
        return tplMgr.getStorage().readAssets(fileName, context);
    }

    /**
     * 获取模板, 默认加载资源
     */
    public Template getTemplate(String tplId){
        // Defaults to loading resources along with the template.
        LogUtils.record(2, "CdynamicTemplateEngine:getTemplate", "tpl=" + tplId);
        return getTemplate(tplId, true);
    }

    /**
     * Storage exceptions are recorded and turned into null, so null means either not found or
     * failed.
     */
    public Template getTemplate(String tplId, boolean isLoadRes){
        LogUtils.record(2, "CdynamicTemplateEngine:getTemplate",
                        "tpl=" + tplId + " loadRes=" + isLoadRes);
        try {
            return tplMgr.getStorage().getTemplate(tplId, isLoadRes);
        } catch (Exception e) {
            StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "template", "GetTemplate",
                    e);
        }
        return null;
    }

    /**
     * isLoadExpTpl selects the experiment form of the template, as loadTemplates does when the
     * server sends an expId.
     */
    public Template getTemplate(String tplId, boolean isLoadRes,
                                boolean isLoadExpTpl){
        LogUtils.record(2, "CdynamicTemplateEngine:getTemplate", "tpl=" + tplId + " loadRes="
                + isLoadRes + " , isExpTpl=" + isLoadExpTpl);
        try {
            return tplMgr.getStorage().getTemplate(tplId, isLoadRes, isLoadExpTpl);
        } catch (Exception e) {
            StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "template", "GetTemplate",
                    e);
        }
        return null;
    }

    /**
     * 存储新模板
     */
    public boolean saveTemplate(Template tpl){
        // tpl must be non-null because its id is logged before saving.
        LogUtils.record(2, "CdynamicTemplateEngine:saveTemplate", "tpl=" + tpl.tplId);
        return tplMgr.getStorage().saveTemplate(tpl);
    }

    /**
     * 返回新模板是否更新
     */
    public boolean isTplUpdated(Template tpl){
        // True when there was no previous template and one is given, or when both share a tplId
        // and the new time is numerically larger. Example: times 100 and 120 give true. Any
        // exception during the comparison is caught and leaves false.
        boolean needUpdate = false;
        try {
            if (oldTpl == null && tpl != null) {
                needUpdate = true;
            }
            if (oldTpl != null && tpl != null && oldTpl.tplId.equals(tpl.tplId)
                    && Integer.valueOf(oldTpl.time) < Integer.valueOf(tpl.time)) {
                needUpdate = true;
            }
        } catch (Throwable e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return needUpdate;
    }

    public void triggerTemplateUpdate(final ITplTransport transport,
                                      final Object statics){
        // Runs on an SPTaskHelper task, so the method returns before any download finishes. The
        // provider's onComplated runs in finally, after success or failure, as long as mProvider
        // is non-null.
        SPTaskHelper.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Download errors are only logged; completion is still signalled below.
                    tplMgr.downloadFromCacheList(transport, statics);
                } catch (Throwable e) {
                    LogUtils.printExceptionStackTrace(e);
                } finally {
                    if (mProvider != null) {
                        try {
                            // A throwing callback is recorded and does not escape the task.
                            mProvider.onComplated();
                        } catch (Throwable e) {
                            StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl",
                                    "TplTriggerOnComplatedEx", e);
                        }
                    }
                }
            }
        });
    }


}
