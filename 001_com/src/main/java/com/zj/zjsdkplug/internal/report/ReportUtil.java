/*
 * Builds report parameter holders from ad params or ad config and routes every reporting helper
 * into one reportEvent call, which assembles a flat map and hands it to the stats reporter. The
 * wrappers only fix the event number, message and code, e.g. 1 for requests, 4 for failures and 6
 * for clicks, taking placement id and pm type from an AdRequest or from explicit arguments.
 */
package com.zj.zjsdkplug.internal.report;

import com.zj.zjsdk.ZjSdk;
import com.zj.zjsdkplug.internal.core.ActivityTracker;
import com.zj.zjsdkplug.internal.device.DeviceInfo;
import com.zj.zjsdkplug.internal.loader.AdConfig;
import com.zj.zjsdkplug.internal.mapper.AdTypeMapper;
import com.zj.zjsdkplug.internal.params.AdParams;
import com.zj.zjsdkplug.internal.request.AdRequest;
import com.zj.zjsdkplug.internal.stats.StatsReporter;
import com.zj.zjsdkplug.internal.util.StringUtil;

import java.util.HashMap;

public class ReportUtil {

    /**
     * The tracker's user id replaces the given one only when the given id is exactly "" and the
     * tracker's is non-empty; a null id stays null. rewardId is left null.
     */
    public static ReportParams createParams(AdParams adParams) {
        ReportParams params = new ReportParams();
        params.userId = adParams.userId;
        if ("".equals(params.userId) && StringUtil.isNotEmpty(ActivityTracker.getInstance().getUserId())) {
            params.userId = ActivityTracker.Companion.getInstance().getUserId();
        }
        params.posId = adParams.posId;
        params.adType = adParams.adType;
        params.tradeId = adParams.tradeId;
        return params;
    }

    /**
     * Same user id fallback as createParams, and also copies the position template id.
     */
    public static ReportParams createParamsFromConfig(AdConfig config) {
        ReportParams params = new ReportParams();
        params.userId = config.userId;
        if ("".equals(params.userId) && StringUtil.isNotEmpty(ActivityTracker.getInstance().getUserId())) {
            params.userId = ActivityTracker.Companion.getInstance().getUserId();
        }
        params.posId = config.posId;
        params.adType = config.adType;
        params.tradeId = config.tradeId;
        params.posTemplateId = config.posTemplateId;
        return params;
    }


    public static void reportRequest(ReportParams params, AdRequest adRequest) {
        reportWithType(params, adRequest, 1);
    }

    public static void reportRequestWithCode(ReportParams params, AdRequest adRequest, int code) {
        reportEvent(params, adRequest.posId, adRequest.pmType, 1, null, code);
    }

    public static void reportFill(ReportParams params, AdRequest adRequest) {
        reportWithType(params, adRequest, 7);
    }

    public static void reportSuccess(ReportParams params, AdRequest adRequest) {
        reportWithType(params, adRequest, 3);
    }

    public static void reportFailure(ReportParams params, AdRequest adRequest, int errorCode, String errorMsg) {
        // Joins code and text with a colon, e.g. 5 and "timeout" give "5:timeout".
        String message = errorCode + ":" + errorMsg;
        reportWithTypeAndMessage(params, adRequest, 4, message);
    }

    public static void reportFailureById(ReportParams params, String posId, int pmType, int errorCode, String errorMsg) {
        // Code and text are joined directly, so 5 and "x" give "5x"; reportEvent gets code 0.
        String message = errorCode + "" + errorMsg;
        reportEvent(params, posId, pmType, 4, message, 0);
    }

    public static void reportExpose(ReportParams params, AdRequest adRequest) {
        reportWithType(params, adRequest, 2);
    }

    public static void reportExposeWithMessage(ReportParams params, String posId, int pmType, String message) {
        reportEvent(params, posId, pmType, 2, message, 0);
    }

    public static void reportExposeWithCode(ReportParams params, AdRequest adRequest, int code) {
        reportEvent(params, adRequest.posId, adRequest.pmType, 2, null, code);
    }

    public static void reportClick(ReportParams params, AdRequest adRequest) {
        reportWithType(params, adRequest, 6);
    }

    public static void reportClickById(ReportParams params, String posId, int pmType) {
        reportEvent(params, posId, pmType, 6, null, 0);
    }

    public static void reportClose(ReportParams params, AdRequest adRequest) {
        reportWithType(params, adRequest, 8);
    }

    public static void reportSuccessById(ReportParams params, String posId, int pmType) {
        reportEvent(params, posId, pmType, 3, null, 0);
    }

    /**
     * Helpers without a code pass 0, and because reportEvent drops only negative codes, 0 is still
     * sent.
     */
    public static void reportWithType(ReportParams params, AdRequest adRequest, int type) {
        reportEvent(params, adRequest.posId, adRequest.pmType, type, null, 0);
    }

    public static void reportWithEventAndCode(ReportParams params, AdRequest adRequest, int event, int code) {
        reportEvent(params, adRequest.posId, adRequest.pmType, event, null, code);
    }

    public static void reportWithTypeAndMessage(ReportParams params, AdRequest adRequest, int type, String message) {
        reportEvent(params, adRequest.posId, adRequest.pmType, type, message, 0);
    }

    /**
     * Optional entries go in only when present: encoded user_id for a non-empty user id, message
     * for non-empty text, reward_id only for ad type 1 with a reward id, the code only when not
     * negative, pos_template_id when set. Example: code -1 and a null message leave both out.
     */
    public static void reportEvent(ReportParams params, String newPosId, int newPmType, int event,
                                    String message, int code) {
        HashMap<String, Object> postParams = new HashMap<>();
        if (StringUtil.isNotEmpty(params.userId)) {
            postParams.put("user_id", StringUtil.encode(params.userId));
        }

        postParams.put("appid", ActivityTracker.getInstance().getAppId());
        postParams.put("", params.posId);
        postParams.put("ad_type", AdTypeMapper.toAdTypeName(params.adType));
        postParams.put("pm_type", AdTypeMapper.toPmTypeName(newPmType));
        postParams.put("", newPosId);
        postParams.put("event", event);
        if (StringUtil.isNotEmpty(message)) {
            postParams.put("message", message);
        }
        if (params.adType == 1 && StringUtil.isNotEmpty(params.rewardId)) {
            postParams.put("reward_id", params.rewardId);
        }
        if (code >= 0) {
            postParams.put("", code);
        }
        postParams.put("trade_id", params.tradeId);
        postParams.put("", ZjSdk.getSdkVersion(null));
        postParams.put("", ActivityTracker.pluginType);
        if (StringUtil.isNotEmpty(params.posTemplateId)) {
            postParams.put("pos_template_id", params.posTemplateId);
        }
        // Merged last, so device keys override any equal keys added above.
        postParams.putAll(DeviceInfo.Companion.getInstance().getDeviceInfo());

        StatsReporter.Companion.getInstance().report(postParams);
    }

    /**
     * Plain mutable holder read by reportEvent; rewardId is consulted only for ad type 1 and
     * neither factory method fills it.
     */
    public static class ReportParams {
        public String userId;
        public String posId;
        public int adType;
        public String tradeId;
        public String rewardId;
        public String posTemplateId;
    }
}
