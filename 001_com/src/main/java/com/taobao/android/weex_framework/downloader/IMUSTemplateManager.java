/*
 * Defines how template bundles are fetched. A template comes from a download, a cache, a prebuilt
 * asset or a local replacement, and each outcome is wrapped in an immutable TemplateFile. Single
 * requests return their result through a DownloadCallback. Batch requests take DownloadTask lists
 * and block a worker thread, returning a TemplateTasksResult with the files and counters. Global
 * switches for skipping the md5 check, forcing a download and forcing prebuilt use are set from
 * any thread and read back through matching getters. A local-replace table maps source urls to
 * substitute templates and can be inspected or cleared.
 */
package com.taobao.android.weex_framework.downloader;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import com.taobao.android.weex_framework.MUSMonitorInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface IMUSTemplateManager {
    /**
     * One entry for the batch methods; the one-argument constructor leaves tItemType and md5 null.
     */
    class DownloadTask {

        public DownloadTask(String url, @Nullable String tItemType, @Nullable String md5) {
            this.url = url;
            this.tItemType = tItemType;
            this.md5 = md5;
        }

        public DownloadTask(String url) {
            this.url = url;
        }

        public String url;
        @Nullable
        public String tItemType;
        @Nullable
        public String md5;
    }

    /**
     * @param url    download url
     */
    @AnyThread
    void downloadOrLoadCache(String url, @Nullable String tItemType, @Nullable String md5, @Nullable MUSMonitorInfo params, @NonNull DownloadCallback callback);

    /**
     * Same as the overload above plus a cacheDecompress flag, still reporting through the
     * callback.
     */
    @AnyThread
    void downloadOrLoadCache(String url, @Nullable String tItemType, @Nullable String md5, boolean cacheDecompress, @Nullable MUSMonitorInfo params, @NonNull DownloadCallback callback);

    @AnyThread
    void downloadOrLoadCacheNoZCache(String url, @Nullable String tItemType, @Nullable String md5, boolean cacheDecompress, @Nullable MUSMonitorInfo params, @NonNull DownloadCallback callback);


    /**
     * Built only through the static factories below because the constructor is private; no factory
     * sets both isPreBuild and isCache.
     */
    class TemplateFile {
        /**
         * Stored as given and returned by getBinary, so the caller and this object share the same
         * array.
         */
        private final byte[] binary;
        private final String url;
        private final boolean isPreBuild;
        private final boolean isCache;
        private final String replaceUrl;
        private final String requestType;
        private final String zcacheInfo;

        public byte[] getBinary() {
            return binary;
        }

        public String getUrl() {
            return url;
        }

        public boolean isPreBuild() {
            return isPreBuild;
        }

        public boolean isCache() {
            return isCache;
        }

        public String getRequestType() {
            return requestType;
        }

        public String getZcacheInfo() {
            return zcacheInfo;
        }

        public static TemplateFile cache(byte[] binary, String url) {
            // Without an explicit requestType, cache results get "unknow" while download and
            // preBuild results get "none"; zcacheInfo is null unless a four-argument factory is
            // used.
            return new TemplateFile(binary, url, false, true, null, "unknow", null);
        }

        public static TemplateFile cache(byte[] binary, String url, String requestType) {
            return new TemplateFile(binary, url, false, true, null, requestType, null);
        }

        public static TemplateFile cache(byte[] binary, String url, String requestType, String zcacheInfo) {
            return new TemplateFile(binary, url, false, true, null, requestType, zcacheInfo);
        }

        public static TemplateFile download(byte[] binary, String url) {
            return new TemplateFile(binary, url, false, false, null, "none", null);
        }

        public static TemplateFile download(byte[] binary, String url, String requestType) {
            return new TemplateFile(binary, url, false, false, null, requestType, null);
        }

        public static TemplateFile download(byte[] binary, String url, String requestType, String zcacheInfo) {
            return new TemplateFile(binary, url, false, false, null, requestType, zcacheInfo);
        }

        /**
         * The only factory that sets replaceUrl; its requestType is fixed to "weex_cache" and both
         * isCache and isPreBuild are false.
         */
        public static TemplateFile replaced(byte[] binary, String url, String replaceUrl) {
            return new TemplateFile(binary, url, false, false, replaceUrl, "weex_cache", null);
        }

        public static TemplateFile preBuild(byte[] binary, String url) {
            return new TemplateFile(binary, url, true, false, null, "none", null);
        }

        public static TemplateFile preBuild(byte[] binary, String url, String requestType) {
            return new TemplateFile(binary, url, true, false, null, requestType, null);
        }

        private TemplateFile(byte[] binary, String url, boolean isPreBuild, boolean isCache, String replaceUrl, String requestType, String zcacheInfo) {
            this.binary = binary;
            this.url = url;
            this.isPreBuild = isPreBuild;
            this.isCache = isCache;
            this.replaceUrl = replaceUrl;
            this.requestType = requestType;
            this.zcacheInfo = zcacheInfo;
        }

        /**
         * @return 是否为替换bundle
         */
        public boolean isReplaced() {
            // True only for objects made by replaced() with a non-null replaceUrl.
            return replaceUrl != null;
        }

        /**
         * @return 替换bundle的url
         */
        public String getReplaceUrl() {
            return replaceUrl;
        }
    }

    @WorkerThread
    @Nullable TemplateFile loadTemplateCacheWithPreBuild(String url, String preBuildUrl);

    @Nullable
    @WorkerThread
    TemplateFile loadTemplateCache(String url);

    @Nullable
    @WorkerThread
    TemplateFile loadTemplatePreBuild(String preBuildUrl);

    @WorkerThread
    boolean hasCache(String url);

    @WorkerThread
    boolean hasPreBuild(String url);

    @AnyThread
    void clearAllCache();

    @Deprecated
    void removeCache(String url);

    /**
     * Counters are public mutable fields starting at 0; the result map is never null and starts
     * empty.
     */
    class TemplateTasksResult {
        @NonNull
        public final Map<String, TemplateFile> result = new HashMap<>();
        public int downloadCount;
        public int downloadSuccessCount;
        public long allTime;
    }

    /**
     * Blocking batch form: returns every result at once instead of using a DownloadCallback, so it
     * must run off the main thread.
     */
    @WorkerThread
    TemplateTasksResult syncDownloadOrLoadCache(List<DownloadTask> urls, long timeout, @Nullable MUSMonitorInfo musMonitorInfo);

    /**
     * The three switches pair as setSkipCheckMd5 with isSkipMd5Check, setForceDownload with
     * isForceDownload, and setForceUsePreBuild with isForcePreBuild.
     */
    @AnyThread
    void setSkipCheckMd5(boolean enable);

    boolean isSkipMd5Check();

    @AnyThread
    void setForceDownload(boolean enable);

    boolean isForceDownload();


    @AnyThread
    void setForceUsePreBuild(boolean enable);

    boolean isForcePreBuild();

    /**
     * Same inputs and result type as syncDownloadOrLoadCache, also restricted to a worker thread.
     */
    @WorkerThread
    TemplateTasksResult lazyDownloadOrLoadCache(List<DownloadTask> urls, long timeout, @Nullable MUSMonitorInfo musMonitorInfo);

    /**
     * 设置本地强制替换模版。
     *
     * @param srcUrl  本地replace，原始下载地址
     * @param replace 强制替换的模版地址
     */
    void setLocalReplace(String srcUrl, @Nullable String replace);

    /**
     * Takes a monitor object rather than a url, so the check works from data the tracer carries.
     */
    boolean isLocalReplace(MUSMonitorInfo tracer);

    /**
     * Returns the local-replace table as string-to-string pairs; clearLocalReplace below empties
     * it.
     */
    Map<String, String> getLocalReplaceSnapshot();

    void clearLocalReplace();


    /**
     * Both methods may run on any thread, so a receiver that touches UI must switch threads
     * itself; onFailed gets the url and a message instead of a TemplateFile.
     */
    interface DownloadCallback {
        @AnyThread
        void onSuccess(TemplateFile templateFile);


        /**
         * @param msg error description
         */
        @AnyThread
        void onFailed(String url, String msg);
    }


    @AnyThread
    void setPreBuildAssets(String md5, String fileName);


    @AnyThread
    String dumpTemplateRecordInfo();

}
