package org.chromium.net;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.uc.core.rename.com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.chromium.base.ContextUtils;
import org.chromium.base.Logger;
import org.chromium.base.annotations.CalledByNative;
import org.chromium.base.global_settings.GlobalSettings;

public class SystemCookieStore {
    /**
     * Cached result of getSystemWebViewVersion; it is null until the first call and is never reset
     * afterwards.
     */
    public String systemWebViewVersion;

    public SystemCookieStore() {
        // Gives the constructing thread a Looper if it has none; a thread that already has one
        // keeps it.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        Logger.log("[cktest] SystemCookieStore", "<ctor>, this=" + this + ", myLooper: " + Looper.myLooper());
    }

    /**
     * Returns null when getInstance throws, which is why every caller checks for null and then
     * does nothing or returns a default.
     */
    public static CookieManager getCookieManager() {
        try {
            return CookieManager.getInstance();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    @CalledByNative
    public static SystemCookieStore create(long j) {
        return new SystemCookieStore();
    }

    @CalledByNative
    public static int getIntSystemProperty(String key, int defaultValue) {
        try {
            // Calls android.os.SystemProperties.getInt through reflection; any failure, including
            // the class or method not being found, yields defaultValue.
            return ((Integer) Class.forName("android.os.SystemProperties").getMethod("getInt", new Class[]{String.class, Integer.TYPE}).invoke(null, new Object[]{key, Integer.valueOf(defaultValue)})).intValue();
        } catch (Exception e) {
            Logger.logError("Exception while getting system property %s. Using default %s.", key, Integer.valueOf(defaultValue), e);
            return defaultValue;
        }
    }

    @CalledByNative
    public void flushCookieStore() {
        String self = String.valueOf(this);
        int sdkInt = Build.VERSION.SDK_INT;
        android.webkit.CookieManager systemCookieManager = getCookieManager();
        Logger.log("[cktest] SystemCookieStore", "flushCookieStore, this=" + self + ", SDK_INT=" + sdkInt + ", SystemCookieManager=" + systemCookieManager);
        // CookieManager.flush exists only from API 21, so older devices only log.
        if (sdkInt < 21) {
            return;
        }
        if (getCookieManager() != null) {
            getCookieManager().flush();
        }
    }

    @CalledByNative
    public String getCookie(String url) {
        try {
            // WebSocket schemes are mapped to their HTTP equivalents for the system cookie manager.
            String httpUrl = url;
            if (url.startsWith("ws://")) {
                httpUrl = "http://" + url.substring(5);
            } else if (url.startsWith("wss://")) {
                httpUrl = "https://" + url.substring(6);
            }
            String uri = new UrlNormalizer(httpUrl).toString();
            // An unavailable manager gives an empty string, whereas a URL that fails to parse
            // returns null below.
            String cookie = getCookieManager() != null ? getCookieManager().getCookie(uri) : "";
            android.webkit.CookieManager systemCookieManager = getCookieManager();
            Logger.log("[cktest] SystemCookieStore", "getCookie, this=" + this + ", url: " + url + ", newUrl: " + uri + ", SystemCookieManager=" + systemCookieManager);
            return cookie;
        } catch (URISyntaxException e) {
            Logger.logError("[cktest] SystemCookieStore", "Unable to get cookies due to error parsing URL: %s", url, e);
            return null;
        }
    }

    @CalledByNative
    public String getSystemWebViewVersion() {
        // Computed once per instance; every branch below stores a non-null value, so later calls
        // go straight to the return.
        if (this.systemWebViewVersion == null) {
            if (!GlobalSettings.isSameSiteCookieDegradationEnabled()) {
                Logger.log("[cktest] SystemCookieStore", "EnableSameSiteCookieDegradation=false");
                this.systemWebViewVersion = "";
            } else {
                SharedPreferences prefs = ContextUtils.getAppSharedPreferences();
                // A version already saved in preferences is used without reading the user agent
                // again.
                String storedVersion = prefs.getString("android-system-webview-version", (String) null);
                String version = storedVersion;
                if (storedVersion == null) {
                    String detectedVersion = "";
                    // Below API 17 getDefaultUserAgent is not available, so the version stays
                    // empty and that empty value is saved.
                    if (Build.VERSION.SDK_INT >= 17) {
                        // The WebView version is taken from the Chrome/x.y.z token of the default user agent.
                        Pattern compile = Pattern.compile("(Chrome/)([\\d\\.]+)\\s");
                        try {
                            Logger.log("[cktest] SystemCookieStore", "before android.webkit.WebSettings.getDefaultUserAgent");
                            Matcher matcher = compile.matcher(WebSettings.getDefaultUserAgent(ContextUtils.getApplicationContext()));
                            detectedVersion = matcher.find() ? matcher.group(2) : "";
                            Logger.log("[cktest] SystemCookieStore", "after android.webkit.WebSettings.getDefaultUserAgent");
                        } catch (Throwable t) {
                            Logger.logError("[cktest] SystemCookieStore", "getDefaultUserAgent failed", t);
                            // A failure caches an empty version on this instance but writes
                            // nothing to preferences, so a new instance will try detection again.
                            this.systemWebViewVersion = "";
                            return this.systemWebViewVersion;
                        }
                    }
                    version = detectedVersion;
                    // storedVersion is null on this path, so the detected value, even an empty
                    // one, is saved for later instances.
                    if (!detectedVersion.equals(storedVersion)) {
                        prefs.edit().putString("android-system-webview-version", detectedVersion).apply();
                        version = detectedVersion;
                    }
                }
                this.systemWebViewVersion = version != null ? version : "";
            }
        }
        return this.systemWebViewVersion;
    }

    @CalledByNative
    public boolean hasCookies() {
        boolean hasCookies = false;
        if (getCookieManager() != null) {
            // Reports false when the manager is unavailable.
            hasCookies = getCookieManager().hasCookies();
        }
        android.webkit.CookieManager systemCookieManager = getCookieManager();
        Logger.log("[cktest] SystemCookieStore", "hasCookies, this=" + this + ", hasCookies=" + hasCookies + ", SystemCookieManager=" + systemCookieManager);
        return hasCookies;
    }

    @CalledByNative
    public void removeAllCookie() {
        String self = String.valueOf(this);
        int sdkInt = Build.VERSION.SDK_INT;
        android.webkit.CookieManager systemCookieManager = getCookieManager();
        Logger.log("[cktest] SystemCookieStore", "removeAllCookie, this=" + self + ", SDK_INT=" + sdkInt + ", SystemCookieManager=" + systemCookieManager);
        if (getCookieManager() != null) {
            // Below API 21 the synchronous legacy call is used; newer levels use the callback
            // form, which returns before the removal finishes.
            if (sdkInt < 21) {
                getCookieManager().removeAllCookie();
                return;
            }
            getCookieManager().removeAllCookies(new RemoveAllCookiesCallback());
        }
    }

    @CalledByNative
    public void removeSessionCookies() {
        android.webkit.CookieManager systemCookieManager = getCookieManager();
        Logger.log("[cktest] SystemCookieStore", "removeSessionCookies, this=" + this + ", SystemCookieManager=" + systemCookieManager);
        if (getCookieManager() != null) {
            // Same SDK split as removeAllCookie: the legacy synchronous call before API 21,
            // callback-based removal from 21 on.
            if (Build.VERSION.SDK_INT < 21) {
                getCookieManager().removeSessionCookie();
            } else {
                getCookieManager().removeSessionCookies(new RemoveSessionCookiesCallback());
            }
        }
    }

    @CalledByNative
    public void setAcceptFileSchemeCookies(boolean accept) {
        // A static call on CookieManager, so it does not go through the null-checked
        // getCookieManager.
        CookieManager.setAcceptFileSchemeCookies(accept);
    }

    @CalledByNative
    public void setCookie(String url, String value) {
        try {
            String httpUrl = url;
            if (url.startsWith("ws://")) {
                httpUrl = "http://" + url.substring(5);
            } else if (url.startsWith("wss://")) {
                httpUrl = "https://" + url.substring(6);
            }
            String uri = new UrlNormalizer(httpUrl).toString();
            Logger.log("[cktest] SystemCookieStore", "setCookie, this=" + this + ", url: " + url + ", newUrl: " + uri + ", SystemCookieManager=" + getCookieManager());
            // With no manager the cookie is dropped without a log entry; a URL parse failure is
            // logged below and also sets nothing.
            if (getCookieManager() != null) {
                getCookieManager().setCookie(uri, value);
            }
        } catch (URISyntaxException e) {
            Logger.logError("[cktest] SystemCookieStore", "Not setting cookie due to error parsing URL: %s", url, e);
        }
    }
}
