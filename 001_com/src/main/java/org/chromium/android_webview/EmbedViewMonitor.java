/*
 * Watches embedded views inside a web page and reports problems with them as custom statistics
 * records. Surface content checks are sampled: shouldCheckSurface decides once per surface whether
 * it is picked at rate percent, and if so sets a wake time. A later call to scheduleSurfaceCheck
 * after that time runs one check, copying the surface pixels into a bitmap that is handed to
 * PixelCopyCallback; checkEmptySurfaceContent tests such a bitmap for all-transparent or all-white
 * content. onSurfaceStalled and onSurfaceRedrawn can re-arm a surface that was already checked.
 * Slow or duplicate getView calls, nested SurfaceViews and unsupported penetrate CSS are reported
 * too, each only if a native gate keyed by the page uuid allows it, and the notify methods commit
 * records through reportWpkRecord.
 */
package org.chromium.android_webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.chromium.base.KLogImpl;
import org.chromium.base.TraceEvent;
import org.chromium.base.wpkbridge.WPKStatsUtil;
import org.chromium.content.browser.EmbedSurface;
import org.chromium.content.browser.EmbedSurfaceManager;
import org.chromium.url.GURL;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于监控 embed view 相关内容，目的是帮助检查并上报 embed page 相关的问题
 */
public class EmbedViewMonitor {
    /**
     * Gates only the m0.a debug logs here; reports and KLog lines do not depend on it.
     */
    public static final boolean DEBUG = org.chromium.base.i1.d;

    public static final int NO_FAILURE = 0;

    /**
     * When false, shouldCheckSurface always returns false, which also skips the SurfaceView scan
     * in scheduleSurfaceCheck; the getView, duplicate and penetrate reports do not read it.
     */
    public boolean enabled;
    /**
     * When true, onSurfaceStalled and onSurfaceRedrawn re-arm a surface in any state, including 3,
     * not only after a check (state 2); only the forced configuration sets it.
     */
    public boolean resumeImmediately;
    /**
     * Sampling percentage compared with Math.random() * 100, so 100 picks every surface and 0 or
     * less picks none.
     */
    public int rate;
    /**
     * Bounds in seconds of the random delay before the first check of a picked surface;
     * shouldCheckSurface converts it to milliseconds.
     */
    public int timeMin;
    public int timeMax;
    /**
     * Bounds in seconds of the random delay before a re-armed surface is checked again.
     */
    public int resumeMin;
    public int resumeMax;
    /**
     * Substrings matched against the page host; stays null when the config lists none, which turns
     * exclusion off.
     */
    public ArrayList excludeHosts;

    /**
     * Maps each container to a Bundle holding its getView start in milliseconds; an entry lives
     * from recordGetViewStart until reportSlowGetView removes it.
     */
    public HashMap startTimes = new HashMap();

    /**
     * The int argument is ignored; both constructors load configuration the same way.
     */
    public EmbedViewMonitor(int unused) {
        this();
    }

    public EmbedViewMonitor() {
        initConfig();
    }

    /**
     * Can be called repeatedly: it does work only on the call where shouldCheckSurface finds the
     * surface armed and due, so the pixel check and the SurfaceView scan run once per arming.
     */
    public final void scheduleSurfaceCheck(EmbedViewContainer container) {
        if (!shouldCheckSurface(container)) {
            return;
        }

        EmbedSurface embedSurface = EmbedSurfaceManager.a(container.d());
        // Posted to a Handler on the current thread's looper, so the copy runs after the current
        // message, using the surface captured here.
        new Handler().post(() -> detectSurfaceContent(container, embedSurface));

        // 仅在 Surface 模式下检查是否嵌入了不支持的 SurfaceView
        if (container.k()) {
            FrameLayout frame = container.g();
            if (frame instanceof ViewGroup) {
                // The first SurfaceView found by the depth-first search is the one reported.
                View surfaceView = findSurfaceView(frame);
                if (null != surfaceView) {
                    if (DEBUG) {
                        org.chromium.base.m0.a("EmbedViewMonitor", "Surface mode not support SurfaceView, id=" + container.e() + ", view=" + surfaceView, new Object[0]);
                    }

                    AwContents awContents = container.b();

                    String wpkUuid = awContents.d0();
                    // A false gate skips only this report; the pixel check has already been
                    // posted.
                    if (!nativeShouldReportSurfaceViewUnsupported(wpkUuid)) {
                        return;
                    }

                    GURL url = awContents.a0();
                    String urlStr = (null != url) ? url.g() : "";
                    String title = awContents.e0();
                    String embedPageUrl = container.h();
                    String surfaceViewString = surfaceView.toString();

                    org.chromium.base.task.f_2.f.execute(new SurfaceViewUnsupportedTask(this, urlStr, wpkUuid, title, embedPageUrl, surfaceViewString));
                }
            }
        }
    }

    /**
     * Calling this again for the same container before reportSlowGetView overwrites the earlier
     * start time.
     */
    public final void recordGetViewStart(EmbedViewContainer container) {
        Bundle bundle = new Bundle();
        bundle.putLong("start", System.currentTimeMillis());

        this.startTimes.put(container, bundle);
    }

    /**
     * Pairs with recordGetViewStart: with no recorded start nothing happens, and the entry is
     * removed either way, so a second call for the same container is silent.
     */
    public final void reportSlowGetView(EmbedViewContainer container) {
        Bundle bundle = (Bundle) this.startTimes.remove(container);
        if (null != bundle) {
            long start = bundle.getLong("start");
            long diff = System.currentTimeMillis() - start;
            // Only calls longer than 1000 ms count: a start 1500 ms ago logs and may report 1500,
            // while 800 ms does nothing more.
            if (diff > 1000L) {
                if (DEBUG) {
                    org.chromium.base.m0.a("EmbedViewMonitor", "Slow getView, id=" + container.e() + ", time(ms)=: " + diff, new Object[0]);
                }

                // Written before the native gate, so this log appears even when no report is sent.
                KLogImpl.a(2, "embedview", "Slow getView id:" + container.e() + " time: " + diff);

                AwContents awcontents = container.b();

                String wpkUuid = awcontents.d0();
                if (!nativeShouldReportGetViewSlow(wpkUuid)) {
                    return;
                }

                GURL url = awcontents.a0();
                String urlStr = (null != url) ? url.g() : "";
                String title = awcontents.e0();
                String embedPageUrl = container.h();

                org.chromium.base.task.f_2.f.execute(new GetViewSlowTask(this, diff, urlStr, wpkUuid, title, embedPageUrl));
            }
        }
    }

    /**
     * Logs every duplicate, then reports only if the native gate allows it for this page uuid.
     */
    public final void handleGetViewDuplicate(EmbedViewContainer container) {
        KLogImpl.a(2, "embedview", "onGetViewDuplicate id:" + container.e() + " error reuse!");

        AwContents awContents = container.b();

        String wpkUuid = awContents.d0();
        if (!nativeShouldReportGetViewDuplicate(wpkUuid)) {
            return;
        }

        GURL url = awContents.a0();
        String urlStr = (null != url) ? url.g() : "";
        String title = awContents.e0();
        String embedPageUrl = container.h();

        org.chromium.base.task.f_2.f.execute(new GetViewDuplicateTask(this, urlStr, wpkUuid, title, embedPageUrl));
    }

    /**
     * Sets bit 1 in r; with bit 2 from onSurfaceRedrawn the value can become 3, and r is what
     * detectSurfaceContent hands to PixelCopyCallback.
     */
    public final void onSurfaceStalled(EmbedViewContainer container) {
        EmbedSurface embedSurface = EmbedSurfaceManager.a(container.d());
        if (null == embedSurface) {
            return;
        }

        embedSurface.r = embedSurface.r | 1;

        // A surface already checked (state 2) goes back to waiting and gets one more check; with
        // resumeImmediately any state is re-armed, even 3.
        if (embedSurface.s == 2 || this.resumeImmediately) {
            embedSurface.s = 1;
            // Delay in seconds drawn from resumeMin up to resumeMax: resumeMin 2, resumeMax 6 and
            // random 0.25 give 3 s, so t = now + 3000 ms.
            embedSurface.t = System.currentTimeMillis() + (long) ((this.resumeMin + Math.random() * (this.resumeMax - this.resumeMin)) * 1000);
        }
    }

    /**
     * Same re-arming as onSurfaceStalled, but records bit 2 in r.
     */
    public final void onSurfaceRedrawn(EmbedViewContainer container) {
        EmbedSurface embedSurface = EmbedSurfaceManager.a(container.d());
        if (null == embedSurface) {
            return;
        }

        embedSurface.r = embedSurface.r | 2;

        if (embedSurface.s == 2 || this.resumeImmediately) {
            embedSurface.s = 1;
            embedSurface.t = System.currentTimeMillis() + (long) ((this.resumeMin + Math.random() * (this.resumeMax - this.resumeMin)) * 1000);
        }
    }

    public final void handlePenetrateUnsupported(int level, String type, AwContents awContents) {
        // Only level 2 messages whose type starts with "Embed view (" are handled; anything else
        // is ignored without logging.
        if (level == 2 && type.startsWith("Embed view (")) {
            if (DEBUG) {
                org.chromium.base.m0.a("EmbedViewMonitor", "Penetrated mode unsupported css: " + type, new Object[0]);
            }

            String wpkUuid = awContents.d0();
            if (!nativeShouldReportPenetrateFail(wpkUuid)) {
                return;
            }

            GURL url = awContents.a0();
            String urlStr = (null != url) ? url.g() : "";
            String title = awContents.e0();

            org.chromium.base.task.f_2.f.execute(new PenetrateFailTask(this, type, urlStr, wpkUuid, title));
        }
    }

    /**
     * Takes the monitor explicitly; failResult and errorCode go unchanged into
     * SurfaceDetectErrorTask.
     */
    public static void onSurfaceDetectError(EmbedViewMonitor embedViewMonitor, EmbedViewContainer container, int failResult, int errorCode) {
        if (DEBUG) {
            org.chromium.base.m0.a("EmbedViewMonitor", "Surface content is failure, id=" + container.e() + ", faildResult=" + failResult, new Object[0]);
        }

        AwContents awContents = container.b();

        String wpkUuid = awContents.d0();
        if (!nativeShouldReportSurfaceDetectError(wpkUuid)) {
            return;
        }

        GURL url = awContents.a0();
        String urlStr = (null != url) ? url.g() : "";
        String title = awContents.e0();
        String embedPageUrl = container.h();

        org.chromium.base.task.f_2.f.execute(new SurfaceDetectErrorTask(embedViewMonitor, urlStr, wpkUuid, title, embedPageUrl, failResult, errorCode, container));
    }

    /**
     * Scans every pixel: empty stays 1 only if all pixels are 0 (fully transparent) or all are -1
     * (opaque white in ARGB_8888), and the loop stops early once one pixel rules out each case.
     */
    public static void checkEmptySurfaceContent(EmbedViewMonitor monitor, EmbedViewContainer container, Bitmap bitmap, int flags) {
        TraceEvent.a("EmbedViewMonitor.checkEmptySurfaceContent", null);

        int empty = 1;
        int color = 2;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        boolean transparent = true;
        boolean white = true;
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] != 0) {
                transparent = false;
            }
            if (pixels[i] != -1) {
                white = false;
            }

            if (!transparent && !white) {
                empty = 0;
                break;
            }
        }

        // color ends as 0 for content, 1 for all transparent, 2 for all white; pixels mixing 0 and
        // -1 are neither, since one 0 and one -1 clear both flags and set empty to 0.
        if (empty != 0) {
            color = 2;
            if (transparent) {
                color = 1;
            }
        } else {
            color = 0;
        }

        if (0 != empty) {
            if (DEBUG) {
                org.chromium.base.m0.a("EmbedViewMonitor", "Surface content is empty, id=" + container.e() + ", transparent=" + (color == 1) + ", white=" + (color == 2), new Object[0]);
            }

            AwContents awContents = container.b();

            String wpkUuid = awContents.d0();
            // The report needs the native gate as well; the debug log above does not.
            if (nativeShouldReportSurfaceContentEmpty(wpkUuid)) {
                GURL url = awContents.a0();
                String urlStr = (null != url) ? url.g() : "";
                String title = awContents.e0();
                String embedPageUrl = container.h();

                org.chromium.base.task.f_2.f.execute(new SurfaceContentEmptyTask(monitor, urlStr, wpkUuid, title, embedPageUrl, color, flags, container));
            }
        }

        TraceEvent.b("EmbedViewMonitor.checkEmptySurfaceContent", null);
    }

    /**
     * Per-surface state in s: 0 not decided, 1 waiting until time t, 2 or 3 not eligible for
     * checking here. Only state 1 with t already passed returns true, and it moves to 2 so each
     * arming yields one check.
     */
    private boolean shouldCheckSurface(EmbedViewContainer container) {
        boolean surfaceValid = false;

        // Below SDK 24, or with monitoring off, no surface is ever checked.
        if (enabled && Build.VERSION.SDK_INT >= 24) {
            EmbedSurface embedSurface = EmbedSurfaceManager.a(container.d());
            // States 2 and 3 are rejected here, so only 0 (undecided) and 1 (waiting) go on.
            if (null != embedSurface && null != embedSurface.b()
                    && embedSurface.s != 3 && embedSurface.s != 2) {

                View frame = container.g();
                // A frame with zero width or height is skipped without changing its state, so it
                // is looked at again on a later call.
                if (frame.getWidth() != 0 && frame.getHeight() != 0) {

                    // The call that decides an undecided surface never returns true, so the
                    // earliest check comes on a later call.
                    if (embedSurface.s == 0) {
                        boolean excluded = false;

                        if (null != this.excludeHosts) {
                            GURL url = container.b().a0();
                            String host = (null != url) ? url.b() : "";

                            Iterator it = this.excludeHosts.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }

                                // Substring match: an entry "abc" excludes any host containing it,
                                // such as "x.abc.y".
                                if (host.contains((String) it.next())) {
                                    excluded = true;
                                    break;
                                }
                            }
                        }

                        if (excluded) {
                            embedSurface.s = 3;
                        } else {
                            // 以 rate/100 的概率选中该 surface 进行内容检测
                            if (Math.random() * 100.0d < this.rate) {
                                embedSurface.s = 1;
                                // Example: timeMin 5, timeMax 15 and random 0.5 give 10 s, so t =
                                // now + 10000 ms; equal bounds give a fixed delay.
                                embedSurface.t = System.currentTimeMillis()
                                        + (long) ((Math.random() * (this.timeMax - this.timeMin) + this.timeMin) * 1000.0d);
                            } else {
                                embedSurface.s = 3;
                            }
                        }
                    } else if (embedSurface.s == 1 && System.currentTimeMillis() > embedSurface.t) {
                        surfaceValid = true;

                        // 标记为已检测
                        embedSurface.s = 2;
                    }
                }
            }
        }

        return surfaceValid;
    }

    /**
     * The pixel copy needs SDK 26 while shouldCheckSurface accepts 24, so on 24 and 25 a surface
     * is marked checked but nothing is copied.
     */
    public final void detectSurfaceContent(EmbedViewContainer container, EmbedSurface embedSurface) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        // Mode and surface are tested again here because they may have changed since the post.
        if (!container.k() || null == embedSurface.b()) {
            return;
        }

        TraceEvent.a("EmbedViewMonitor.detectSurfaceContent", null);

        // Sized to the frame's current width and height; ARGB_8888 is the format the 0 and -1
        // tests in checkEmptySurfaceContent rely on.
        Bitmap bitmap = Bitmap.createBitmap(container.g().getWidth(), container.g().getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopyCallback pixelCopyCallback = new PixelCopyCallback(this, container, bitmap, embedSurface.r);
        // Asynchronous: the result goes to PixelCopyCallback on a Handler of this thread, along
        // with r as it was when the copy was requested.
        PixelCopy.request(embedSurface.b(), bitmap, pixelCopyCallback, new Handler());

        TraceEvent.b("EmbedViewMonitor.detectSurfaceContent", null);
    }

    /** 深度优先查找第一个 SurfaceView 子视图 */
    public static SurfaceView findSurfaceView(ViewGroup group) {
        // Pre-order: each child is tested, then its subtree, before the next sibling, so a nested
        // SurfaceView under an earlier child beats a direct one under a later child; null when
        // there is none.
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof SurfaceView) {
                return (SurfaceView) child;
            }
            if (child instanceof ViewGroup) {
                SurfaceView surfaceView = findSurfaceView((ViewGroup) child);
                if (surfaceView != null) {
                    return surfaceView;
                }
            }
        }
        return null;
    }

    /**
     * One native gate per report kind, each asked with the page uuid; false suppresses that
     * report.
     */
    public static native boolean nativeShouldReportSurfaceViewUnsupported(String uuid);
    public static native boolean nativeShouldReportSurfaceDetectError(String uuid);
    public static native boolean nativeShouldReportSurfaceContentEmpty(String uuid);
    public static native boolean nativeShouldReportGetViewSlow(String uuid);
    public static native boolean nativeShouldReportGetViewDuplicate(String uuid);
    public static native boolean nativeShouldReportPenetrateFail(String uuid);

    /**
     * Each notify method maps one kind to a category and up to three values, with null where a
     * value is unused and numbers sent as decimal strings.
     */
    public static void notifySurfaceViewUnsupported(String url, String wpkUuid, String title, String embedPageUrl, String surfaceViewSring) {
        reportWpkRecord(wpkUuid, title, url, "surface_view_unsupported", embedPageUrl, surfaceViewSring, null);
    }

    public static void notifySurfaceDetectError(String url, String wpkUuid, String title, String embedPageUrl, int failResult, int errorCode, EmbedViewContainer container) {
        reportWpkRecord(wpkUuid, title, url, "surface_detect_error", embedPageUrl, String.valueOf(failResult), String.valueOf(errorCode));
        KLogImpl.a(2, "embedview", "notifySurfacePixelCopyFailed id:" + container.e());
    }

    public static void notifySurfaceContentEmpty(String url, String wpkUuid, String title, String embedPageUrl, int color, int flags, EmbedViewContainer container) {
        reportWpkRecord(wpkUuid, title, url, "surface_content_empty", embedPageUrl, String.valueOf(color), String.valueOf(flags));
        KLogImpl.a(2, "embedview", "notifySurfaceContentIsEmpty id:" + container.e());
    }

    public static void notifyGetViewSlow(long spendTimes, String url, String wpkUuid, String title, String embedPageUrl) {
        reportWpkRecord(wpkUuid, title, url, "get_view_slow", embedPageUrl, String.valueOf(spendTimes), null);
    }

    public static void notifyGetViewDuplicate(String url, String wpkUuid, String title, String embedPageUrl) {
        reportWpkRecord(wpkUuid, title, url, "get_view_duplicate", embedPageUrl, null, null);
    }

    public static void notifyPagePenetrateFailed(String cssStr, String url, String wpkUuid, String title) {
        reportWpkRecord(wpkUuid, title, url, "page_penetrate_failed", cssStr, null, null);
    }

    /**
     * A positive i1.f overrides the JSON settings; with a null or empty settings string the fields
     * keep their Java defaults, so monitoring stays off.
     */
    private void initConfig() {
        int forcedTime = org.chromium.base.i1.f;
        if (forcedTime > 0) {
            // 强制配置：全部检测，使用固定的检测时间
            int resumeTime = forcedTime / 2;
            if (resumeTime == 0) {
                resumeTime = 1;
            }
            this.enabled = true;
            this.resumeImmediately = true;
            this.rate = 100;
            this.timeMin = forcedTime;
            this.timeMax = forcedTime;
            this.resumeMin = resumeTime;
            this.resumeMax = resumeTime;
            return;
        }

        String json = org.chromium.base.global_settings.e_2.l();

        if (null != json && !json.isEmpty()) {
            try {
                JSONObject config = new JSONObject(json);
                // Every key is required: a missing or mistyped one throws, which leaves enabled
                // false while fields already read keep their new values.
                this.enabled = config.getBoolean("enable");
                this.resumeImmediately = false;
                this.rate = config.getInt("rate");
                this.timeMin = config.getInt("time_min");
                this.timeMax = config.getInt("time_max");
                this.resumeMin = config.getInt("resume_min");
                this.resumeMax = config.getInt("resume_max");

                // An empty array leaves excludeHosts null, so no host is excluded.
                JSONArray excludeHost = config.getJSONArray("exclude_host");
                // 仅在配置了排除 host 时创建列表
                if (excludeHost.length() > 0) {
                    this.excludeHosts = new ArrayList();
                    for (int i = 0; i < excludeHost.length(); i++) {
                        String excludeHostName = excludeHost.optString(i);
                        this.excludeHosts.add(excludeHostName);
                    }
                }
            } catch (Exception e) {
                this.enabled = false;
                com.uc.core.rename.com.google.devtools.build.android.desugar.runtime.g.a(e);
            }
        }
    }

    /**
     * Fills one record with uuid, title, url, category and the three values, then commits it with
     * two empty extra strings.
     */
    public static void reportWpkRecord(String wpkUuid, String title, String url, String category, String value1, String value2, String value3) {
        org.chromium.base.wpkbridge.i_2 record = new org.chromium.base.wpkbridge.i_2();
        record.d = 10003;
        record.a = wpkUuid;
        record.b = title;
        record.c = url;
        record.e = category;
        record.f = value1;
        record.g = value2;
        record.h = value3;

        WPKStatsUtil.commitCustomRecord(record, "", "");
    }
}
