/*
 * Sends a request to a failure URL and, if it keeps failing, posts an encrypted JSON record of the
 * request and slot identifiers instead. retry() starts each attempt through InfoSendTask, and each
 * failure reschedules it on a Handler 200 ms later while retryCount lasts. Once the count reaches
 * zero, report() posts the record on a background thread. The listener is told only of a
 * successful send.
 */
package cj.mobile.ad.internal;

import android.os.Handler;
import android.text.TextUtils;

import cj.mobile.zy.ad.internal.utilities.HTTPGet;
import cj.mobile.zy.ad.utils.common.Crypto;
import cj.mobile.zy.ad.utils.common.HttpPoster;
import cj.mobile.zy.ad.utils.common.KeyProvider;
import cj.mobile.zy.ad.utils.common.Logger2;
import cj.mobile.zy.ad.utils.common.StringUtil;

import org.json.JSONObject;

public class FailReport {
    public final String reqId;
    public final String slotId;
    public final String type;
    public final String url;

    /**
     * Remaining re-sends after the first attempt; it drops after each rescheduled retry() returns,
     * so the default of 2 allows up to three sends in all.
     */
    public int retryCount = 2;
    public HTTPGet.ResponseListener listener;

    public FailReport(String reqId, String slotId, String type, String url){
        this.reqId = reqId;
        this.slotId = slotId;
        this.type = type;
        this.url = url;
    }

    public void setListener(HTTPGet.ResponseListener listener) {
        this.listener = listener;
    }

    /**
     * failUrl会重试2次
     */
    public void retry() {
        new InfoSendTask(url).setListener(new HTTPGet.ResponseListener() {
            @Override
            public void getResponse(boolean success, String retMsg) {
                if (success) {
                    if (listener != null) {
                        listener.getResponse(success, retMsg);
                    }
                } else {
                    // Trace with the default 2: the first failure schedules a retry and the count
                    // becomes 1, the second schedules another and it becomes 0, and the third
                    // schedules nothing and falls through to report().
                    if (retryCount > 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                retry();
                                // This runs after retry() has only queued the asynchronous send,
                                // so the count drops before that send's result arrives.
                                retryCount--;
                            }
                        }, 200L);
                    }

                    if (retryCount == 0) {
                        //重试都失败后上报
                        report();
                    }
                }
            }
        }).execute();

    }

    public final void report() {
        try {

            JSONObject jsonReport = new JSONObject();
            jsonReport.put("reqId",   reqId);
            jsonReport.put("slotId",    slotId);
            jsonReport.put("type",    type);
            jsonReport.put("url",    url);

            // A null result from Crypto.encrypt skips the report without any log.
            final String encrypted = Crypto.encrypt(KeyProvider.getKey(), jsonReport.toString());
            if (encrypted != null) {
                // StringUtil.get turns the stored constant into the report endpoint; an empty
                // result skips the post.
                String urlStr = StringUtil.get("aHR0cDovL2FuZHJvaWQtc2RrLWxvZy56aGFuZ3l1eWlkb25nLmNuL3Nkay9pY1JlcG9ydEZhaWw=");
                if ( !TextUtils.isEmpty(urlStr) ) {
                    final String reportUrl = urlStr;
                    // The post runs on a new thread so the caller's thread does no network work.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 按配置切换为https
                            String finalUrl = AdConfig.getInstance().useHttps ? reportUrl.replace("http:", "https:") : reportUrl;
                            HttpPoster.post(finalUrl, encrypted.getBytes());
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            // Any failure while building, encrypting or starting the post is only logged, so
            // report() never throws.
            Logger2.error("SampleSdk", "An Exception Caught", e);
        }
    }
}
