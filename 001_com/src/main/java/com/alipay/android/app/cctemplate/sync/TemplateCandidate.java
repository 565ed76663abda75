/*
 * Runs a background sync, at most once per 24 hours, that asks the server for suggested templates
 * and loads them. syncTplsCandidate hands the work to a task executor and reports any throwable so
 * failures stay off the caller. syncCandidate checks the last sync time in settings, queries the
 * transport with parameters built by the engine, parses each returned string only to get its
 * tplId, and passes the id-to-text map to the engine. The sync time is stored only after a
 * non-null reply, so a null reply or an exception lets the next call retry at once.
 */
package com.alipay.android.app.cctemplate.sync;

import com.alibaba.fastjson.JSON;
import com.alipay.android.app.cctemplate.CdynamicTemplateEngine;
import com.alipay.android.app.cctemplate.api.ITplProvider;
import com.alipay.android.app.cctemplate.api.ITplTransport;
import com.alipay.android.app.cctemplate.api.TemplateService;
import com.alipay.android.app.cctemplate.model.Template;
import com.alipay.android.app.cctemplate.storage.TemplateSetting;
import com.alipay.android.app.cctemplate.utils.DateUtil;
import com.alipay.android.app.render.api.ICashierRender;
import com.alipay.android.app.safepaybase.SPTaskHelper;
import com.alipay.android.app.safepaylog.utils.LogUtils;
import com.alipay.android.app.safepaylogv2.api.StatisticCollector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模板候选机制
 */
public class TemplateCandidate {

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static TemplateCandidate instance() {
        if (sync == null) {
            sync = new TemplateCandidate();
        }

        return sync;
    }

    public static TemplateCandidate sync = null;

    public void syncTplsCandidate(final ITplProvider context) {
        SPTaskHelper.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Catches Throwable so any failure in the sync is reported instead of escaping
                    // the executor thread.
                    syncCandidate(context);
                } catch (Throwable e) {
                    StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl", "TplCandidateEx", e);
                }
            }
        });
    }

    /**
     * Everything below runs on the calling thread, which is the executor thread when entered
     * through syncTplsCandidate.
     */
    private void syncCandidate(ITplProvider context) {
        // 距离模版补偿时间不到24h 直接返回
        Long lastSyncCandTime = TemplateSetting.getLong(context.getContext(), "last_candidate_time", 0L);
        // The 24 h window is 24 * 60 * 60 * 1000 = 86400000 ms. When the key is missing the
        // default is 0, so the first call proceeds with the sync.
        if ((System.currentTimeMillis() - lastSyncCandTime) < 24 * 60 * 60 * 1000) {
            LogUtils.record(2, "TemplateCandidate::syncCandidate", "\u8ddd\u79bb\u6a21\u677f\u8865\u507f\u65f6\u95f4\u4e0d\u523024h\uff0c\u4e0a\u6b21\u65f6\u95f4\uff1a" + DateUtil.format(lastSyncCandTime));
            return;
        }

        LogUtils.record(2, "TemplateCandidate::syncCandidate", "start");
        CdynamicTemplateEngine engine = new CdynamicTemplateEngine(context);
        // 取模版 获取服务器建议模版
        ITplTransport transport = TemplateService.getWalletTransport();
        Map<String, String> postDatas = engine.birdParams(null);
        List<String> templateList = transport.querySyncTpls(postDatas);

        if (templateList == null) {
            LogUtils.record(2, "TemplateCandidate::syncCandidate", "templateList is null");
            return;
        }

        Map<String, String> idToTemplate = new HashMap<String, String>();
        // Each entry is parsed only to read its tplId, with the original string kept as the value;
        // a failed parse is reported and skipped without stopping the loop, and duplicate ids keep
        // the last string.
        for (String template : templateList) {
            try {
                Template candidateTpl = JSON.parseObject(template, Template.class);
                idToTemplate.put(candidateTpl.tplId, template);
            } catch (Throwable t) {
                StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl", "TplCandidateTplsParseEx", t);
            }
        }
        if (!idToTemplate.isEmpty()) {
            engine.loadTemplates(idToTemplate, 2, transport, null,
                    StatisticCollector.GLOBAL_AGENT,
                    new ICashierRender.RenderParams(false));
        }

        // Recorded even when no entry parsed, so the next sync still waits another 24 hours.
        TemplateSetting.putLong(context.getContext(), "last_candidate_time", System.currentTimeMillis());
    }
}
