/*
 * Fills macro placeholders in bid-result and click-tracking URLs, and fires tracking requests for
 * ad impressions, clicks and video playback events. Click URLs take their values from a
 * ClickPosition, while win and loss URLs take a price, a loss reason and a bidder. Each sender
 * reads one URL from a TrackingInfo object and, if it is non-empty, hands it to a new InfoSendTask
 * and calls execute. DNSResolver runs a host lookup on a worker thread and stores the result under
 * its monitor, so testDNS can read it after a bounded join. The placeholder tokens are public,
 * static and non-final, so reassigning one changes what every replace method searches for.
 */
package cj.mobile.zy.ad.internal.utilities;

import android.content.Context;
import android.text.TextUtils;

import cj.mobile.ad.internal.InfoSendTask;
import cj.mobile.zy.ad.model.ClickPosition;
import cj.mobile.zy.ad.model.TrackingInfo;
import cj.mobile.zy.ad.utils.net.Logger2;

import java.net.InetAddress;

/**
 * @name UrlUtil
 * @description: url宏替换及监控地址上报
 */
public class UrlUtil {
    /**
     * Bid-result macros in ${...} form, used by replaceWinUrl and replaceLossUrl.
     */
    public static String LOSS_REASON = "${LOSS_REASON}";
    public static String WIN_BIDDER = "${WIN_BIDDER}";
    public static String SECOND_PRICE = "${SECOND_PRICE}";
    public static String WIN_PRICE = "${WIN_PRICE}";
    /**
     * Click and motion macros used by replaceClickEventUrl, with one field per ClickPosition
     * getter.
     */
    public static String CONTAINER_W = "__oct_container_w__";
    public static String CONTAINER_H = "__oct_container_h__";
    public static String CLK_TYPE = "__oct_click_type__";
    public static String CLK_DOWN_X = "__oct_down_x__";
    public static String CLK_DOWN_Y = "__oct_down_y__";
    public static String CLK_UP_X = "__oct_up_x__";
    public static String CLK_UP_Y = "__oct_up_y__";
    public static String ACC_X = "__oct_x_max_acc__";
    public static String ACC_Y = "__oct_y_max_acc__";
    public static String ACC_Z = "__oct_z_max_acc__";
    public static String ACC_SPEED = "__oct_shake_acc__";
    public static String ACC_ANG = "__oct_shake_ang__";
    public static String ACC_CNT = "__oct_shake_cnt__";

    /**
     * Resolves one host name when run, usually on a separate thread; inetAddr stays null if the
     * lookup fails or has not finished.
     */
    public static class DNSResolver implements Runnable {
        public String domain;
        public InetAddress inetAddr;

        public DNSResolver(String domain) {
            this.domain = domain;
        }

        @Override
        public void run() {
            try {
                // This is a blocking lookup; any exception, such as an unknown host, is logged and
                // leaves inetAddr null.
                InetAddress addr = InetAddress.getByName(domain);
                set(addr);
            } catch (Exception e) {
                Logger2.a("DemoAd", "An Exception Caught", e);
            }
        }

        /**
         * Both accessors are synchronized, so the address written by the worker thread is visible
         * to the thread that later calls get.
         */
        public synchronized void set(InetAddress addr) {
            this.inetAddr = addr;
        }

        public synchronized InetAddress get() {
            return (inetAddr);
        }
    }

    /**
     * @name 转换点击参数
     */
    public static String replaceClickEventUrl(String url, ClickPosition clickPosition) {
        // With no click data the URL is returned untouched, so any macros in it stay unresolved.
        if (clickPosition == null) {
            return url;
        }

        // Each macro is replaced only when its value is non-empty, so an empty value leaves its
        // token in place. Replacement is literal and covers every occurrence: a URL containing
        // __oct_down_x__ twice, with getClickDownX() returning "120", gets 120 in both places. url
        // must be non-null once clickPosition is non-null.
        if (!TextUtils.isEmpty(clickPosition.getClickType())) {
            url = url.replace(CLK_TYPE, clickPosition.getClickType());
        }
        if (!TextUtils.isEmpty(clickPosition.getClickDownX())) {
            url = url.replace(CLK_DOWN_X, clickPosition.getClickDownX());
        }
        if (!TextUtils.isEmpty(clickPosition.getClickDownY())) {
            url = url.replace(CLK_DOWN_Y, clickPosition.getClickDownY());
        }
        if (!TextUtils.isEmpty(clickPosition.getClickUpX())) {
            url = url.replace(CLK_UP_X, clickPosition.getClickUpX());
        }
        if (!TextUtils.isEmpty(clickPosition.getClickUpY())) {
            url = url.replace(CLK_UP_Y, clickPosition.getClickUpY());
        }
        if (!TextUtils.isEmpty(clickPosition.getContainerW())) {
            url = url.replace(CONTAINER_W, clickPosition.getContainerW());
        }
        if (!TextUtils.isEmpty(clickPosition.getContainerH())) {
            url = url.replace(CONTAINER_H, clickPosition.getContainerH());
        }
        if (!TextUtils.isEmpty(clickPosition.getAccX())) {
            url = url.replace(ACC_X, clickPosition.getAccX());
        }
        if (!TextUtils.isEmpty(clickPosition.getAccY())) {
            url = url.replace(ACC_Y, clickPosition.getAccY());
        }
        if (!TextUtils.isEmpty(clickPosition.getAccZ())) {
            url = url.replace(ACC_Z, clickPosition.getAccZ());
        }
        if (!TextUtils.isEmpty(clickPosition.getAccSpeed())) {
            url = url.replace(ACC_SPEED, clickPosition.getAccSpeed());
        }
        if (!TextUtils.isEmpty(clickPosition.getAccAng())) {
            url = url.replace(ACC_ANG, clickPosition.getAccAng());
        }
        if (!TextUtils.isEmpty(clickPosition.getAccCnt())) {
            url = url.replace(ACC_CNT, clickPosition.getAccCnt());
        }

        return url;
    }

    /**
     * @name 替换胜利时回传地址参数
     */
    public static String replaceWinUrl(String url, int winPrice) {
        // SECOND_PRICE is filled with winPrice as a decimal string, so 350 becomes "350"; a null
        // or empty URL comes back as it was.
        if (!TextUtils.isEmpty(url) && url.contains(SECOND_PRICE)) {
            url = url.replace(SECOND_PRICE, winPrice + "");
        }
        return url;
    }

    /**
     * @name 替换失败时回传地址参数
     */
    public static String replaceLossUrl(String url, int winPrice, String lossReason,
                                        String winBidder) {
        if (!TextUtils.isEmpty(url)) {
            // WIN_PRICE is always filled when present, but the reason and bidder are replaced only
            // when non-empty, so their tokens can survive into the sent URL.
            if (url.contains(WIN_PRICE)) {
                url = url.replace(WIN_PRICE, winPrice + "");
            }

            if (url.contains(LOSS_REASON) && !TextUtils.isEmpty(lossReason)) {
                url = url.replace(LOSS_REASON, lossReason);
            }

            if (url.contains(WIN_BIDDER) && !TextUtils.isEmpty(winBidder)) {
                url = url.replace(WIN_BIDDER, winBidder);
            }
        }

        return url;
    }

    /**
     * px转dip
     */
    public static String px2dip(Context context, String pxValue) {
        String dipValue = pxValue;
        try {
            // Empty, "-999" and "0" are passed through unchanged without touching the context.
            if (!TextUtils.isEmpty(dipValue) && !dipValue.equals("-999") && !dipValue.equals("0")) {
                final float scale = context.getResources().getDisplayMetrics().density;
                // The parsed pixels are cast to long before dividing, which drops the fraction;
                // adding 0.5 and casting to int then rounds to the nearest value. For example,
                // "12.7" at density 2.0 gives 12 / 2.0 + 0.5 = 6.5, which becomes "6". A
                // non-numeric string throws, is logged, and is returned unchanged.
                dipValue = String.valueOf((int) ((long) Double.parseDouble(pxValue) / scale + 0.5f));
            }
        } catch (Throwable e) {
            Logger2.a("DemoAd", "A Throwable Caught", e);
        }
        return dipValue;
    }

    /**
     * 发送广告曝光监控地址
     */
    public static void sendViewShowInfoToServer(TrackingInfo.ImpressionInfo impressionInfo) {
        // impressionInfo must be non-null; an empty show URL sends nothing.
        String url = impressionInfo.getShowUrl();
        if (!TextUtils.isEmpty(url)) {
            // Each report gets a fresh task; execute starts it and the method returns without
            // waiting for the result.
            InfoSendTask uploadTask = new InfoSendTask(url);
            uploadTask.execute();
        }
    }

    /**
     * 发送广告点击监控地址
     */
    public static void sendClickInfoToServerWithReplace(TrackingInfo.ImpressionInfo impressionInfo,
                                                        String clickSource, String upX, String upY,
                                                        String width) {
        String url = impressionInfo.getClickUrl();
        if (!TextUtils.isEmpty(url)) {
            InfoSendTask uploadTask = new InfoSendTask(url);
            uploadTask.execute();
        }
    }

    /**
     * The video senders below follow the same pattern: each reads one URL from videoTrackInfo,
     * which must be non-null, and sends it only when it is non-empty.
     */
    public static void sendOnStartInfoToServer(TrackingInfo.VideoTrackInfo videoTrackInfo) {
        String url = videoTrackInfo.getStartUrl();
        if (!TextUtils.isEmpty(url)) {
            InfoSendTask uploadTask = new InfoSendTask(url);
            uploadTask.execute();
        }
    }

    public static void sendOnPauseInfoToServer(TrackingInfo.VideoTrackInfo videoTrackInfo) {
        String url = videoTrackInfo.getPauseUrl();
        if (!TextUtils.isEmpty(url)) {
            InfoSendTask uploadTask = new InfoSendTask(url);
            uploadTask.execute();
        }
    }

    /**
     * @param playingLevel 播放进度级别 1、2、3，其他值不上报
     */
    public static void sendOnPlayingInfoToServer(TrackingInfo.VideoTrackInfo videoTrackInfo,
                                                 int playingLevel) {
        // Starting from an empty string means that levels other than 1, 2 or 3 fail the empty
        // check and send nothing.
        String url = "";
        if (playingLevel == 1) {
            url = videoTrackInfo.getPlayingLevel1Url();
        } else if (playingLevel == 2) {
            url = videoTrackInfo.getPlayingLevel2Url();
        } else if (playingLevel == 3) {
            url = videoTrackInfo.getPlayingLevel3Url();
        }
        if (!TextUtils.isEmpty(url)) {
            InfoSendTask uploadTask = new InfoSendTask(url);
            uploadTask.execute();
        }
    }

    public static void sendOnCompletionInfoToServer(TrackingInfo.VideoTrackInfo videoTrackInfo) {
        String url = videoTrackInfo.getCompletionUrl();
        if (!TextUtils.isEmpty(url)) {
            InfoSendTask uploadTask = new InfoSendTask(url);
            uploadTask.execute();
        }
    }

    public static void sendOnExitInfoToServer(TrackingInfo.VideoTrackInfo videoTrackInfo) {
        String url = videoTrackInfo.getExitUrl();
        if (!TextUtils.isEmpty(url)) {
            InfoSendTask uploadTask = new InfoSendTask(url);
            uploadTask.execute();
        }
    }

    /**
     * 测试固定域名能否在1.5秒内解析，传入的参数不使用
     */
    public static boolean testDNS(String domain) {
        boolean reachable = false;
        try {
            DNSResolver dnsRes = new DNSResolver("android-sdk.demo-ad.example");
            // The lookup runs on its own thread so that the wait for it can be capped by join.
            Thread t = new Thread(dnsRes);
            t.start();
            // Waits at most 1500 ms. If the lookup is still running after that, get() returns null
            // and the result is false, although the resolver thread keeps running.
            t.join(1500);
            InetAddress inetAddr = dnsRes.get();
            if (inetAddr != null) {
                reachable = true;
            }
        } catch (Exception e) { }
        return reachable;
    }
}
