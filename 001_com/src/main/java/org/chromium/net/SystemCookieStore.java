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
    public String systemWebViewVersion;

    /**
     * A Looper is prepared on the calling thread if it has none, since this object can be created
     * from native code on a thread without one.
     */
    public SystemCookieStore() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        Logger.log("[cktest] SystemCookieStore", "<ctor>, this=" + this + ", myLooper: " + Looper.myLooper());
    }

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
    public static int getIntSystemProperty(String str, int i) {
        try {
            return ((Integer) Class.forName("android.os.SystemProperties").getMethod("getInt", new Class[]{String.class, Integer.TYPE}).invoke(null, new Object[]{str, Integer.valueOf(i)})).intValue();
        } catch (Exception e) {
            Logger.logError("Exception while getting system property %s. Using default %s.", str, Integer.valueOf(i), e);
            return i;
        }
    }

    @CalledByNative
    public void flushCookieStore() {
        String valueOf = String.valueOf(this);
        int i = Build.VERSION.SDK_INT;
        android.webkit.CookieManager systemCookieManager = getCookieManager();
        Logger.log("[cktest] SystemCookieStore", "flushCookieStore, this=" + valueOf + ", SDK_INT=" + i + ", SystemCookieManager=" + systemCookieManager);
        // Below API 21 flushing is skipped entirely; flush() is only called on 21 and later.
        if (i < 21) {
            return;
        }
        if (getCookieManager() != null) {
            getCookieManager().flush();
        }
    }

    @CalledByNative
    public String getCookie(String str) {
        try {
            // WebSocket schemes are mapped to their HTTP equivalents for the system cookie manager.
            String str2 = str;
            if (str.startsWith("ws://")) {
                str2 = "http://" + str.substring(5);
            } else if (str.startsWith("wss://")) {
                str2 = "https://" + str.substring(6);
            }
            String uri = new UrlNormalizer(str2).toString();
            // With no CookieManager this returns an empty string, while an unparsable URL returns
            // null, so callers see two distinct empty results.
            String cookie = getCookieManager() != null ? getCookieManager().getCookie(uri) : "";
            android.webkit.CookieManager systemCookieManager = getCookieManager();
            Logger.log("[cktest] SystemCookieStore", "getCookie, this=" + this + ", url: " + str + ", newUrl: " + uri + ", SystemCookieManager=" + systemCookieManager);
            return cookie;
        } catch (URISyntaxException e) {
            Logger.logError("[cktest] SystemCookieStore", "Unable to get cookies due to error parsing URL: %s", str, e);
            return null;
        }
    }

    @CalledByNative
    public String getSystemWebViewVersion() {
        // The version is computed once per instance and cached, including the empty string, so
        // later calls neither reread preferences nor query the user agent.
        if (this.systemWebViewVersion == null) {
            if (!GlobalSettings.isSameSiteCookieDegradationEnabled()) {
                Logger.log("[cktest] SystemCookieStore", "EnableSameSiteCookieDegradation=false");
                // With degradation disabled the version is always empty and nothing is read from
                // or written to preferences.
                this.systemWebViewVersion = "";
            } else {
                SharedPreferences b = ContextUtils.getAppSharedPreferences();
                String string = b.getString("android-system-webview-version", (String) null);
                String str = string;
                if (string == null) {
                    String str2 = "";
                    // getDefaultUserAgent needs API 17, so on older devices the version stays
                    // empty.
                    if (Build.VERSION.SDK_INT >= 17) {
                        // The WebView version is taken from the Chrome/x.y.z token of the default user agent.
                        Pattern compile = Pattern.compile("(Chrome/)([\\d\\.]+)\\s");
                        try {
                            Logger.log("[cktest] SystemCookieStore", "before android.webkit.WebSettings.getDefaultUserAgent");
                            Matcher matcher = compile.matcher(WebSettings.getDefaultUserAgent(ContextUtils.getApplicationContext()));
                            // For a user agent containing "Chrome/74.0.3729.136 " this yields
                            // "74.0.3729.136"; the pattern needs whitespace after the version, so
                            // a token at the very end of the string does not match.
                            str2 = matcher.find() ? matcher.group(2) : "";
                            Logger.log("[cktest] SystemCookieStore", "after android.webkit.WebSettings.getDefaultUserAgent");
                        } catch (Throwable th) {
                            Logger.logError("[cktest] SystemCookieStore", "getDefaultUserAgent failed", th);
                            this.systemWebViewVersion = "";
                            return this.systemWebViewVersion;
                        }
                    }
                    str = str2;
                    // Only reached when nothing was stored, so any result, including an empty one,
                    // is persisted and later instances use the stored value instead of asking the
                    // user agent.
                    if (!str2.equals(string)) {
                        b.edit().putString("android-system-webview-version", str2).apply();
                        str = str2;
                    }
                }
                this.systemWebViewVersion = str != null ? str : "";
            }
        }
        return this.systemWebViewVersion;
    }

    @CalledByNative
    public boolean hasCookies() {
        boolean z = false;
        if (getCookieManager() != null) {
            z = getCookieManager().hasCookies();
        }
        android.webkit.CookieManager systemCookieManager = getCookieManager();
        Logger.log("[cktest] SystemCookieStore", "hasCookies, this=" + this + ", hasCookies=" + z + ", SystemCookieManager=" + systemCookieManager);
        return z;
    }

    @CalledByNative
    public void removeAllCookie() {
        String valueOf = String.valueOf(this);
        int i = Build.VERSION.SDK_INT;
        android.webkit.CookieManager systemCookieManager = getCookieManager();
        Logger.log("[cktest] SystemCookieStore", "removeAllCookie, this=" + valueOf + ", SDK_INT=" + i + ", SystemCookieManager=" + systemCookieManager);
        if (getCookieManager() != null) {
            // Before API 21 the synchronous removal methods are used; from 21 the callback-taking
            // variants run.
            if (i < 21) {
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
            if (Build.VERSION.SDK_INT < 21) {
                getCookieManager().removeSessionCookie();
            } else {
                getCookieManager().removeSessionCookies(new RemoveSessionCookiesCallback());
            }
        }
    }

    @CalledByNative
    public void setAcceptFileSchemeCookies(boolean z) {
        // This static setting affects the process-wide cookie manager, not just this instance.
        CookieManager.setAcceptFileSchemeCookies(z);
    }

    @CalledByNative
    public void setCookie(String str, String str2) {
        try {
            String str3 = str;
            // The same WebSocket-to-HTTP mapping as getCookie, so cookies set for ws/wss URLs are
            // found again when read.
            if (str.startsWith("ws://")) {
                str3 = "http://" + str.substring(5);
            } else if (str.startsWith("wss://")) {
                str3 = "https://" + str.substring(6);
            }
            String uri = new UrlNormalizer(str3).toString();
            Logger.log("[cktest] SystemCookieStore", "setCookie, this=" + this + ", url: " + str + ", newUrl: " + uri + ", SystemCookieManager=" + getCookieManager());
            if (getCookieManager() != null) {
                getCookieManager().setCookie(uri, str2);
            }
        } catch (URISyntaxException e) {
            Logger.logError("[cktest] SystemCookieStore", "Not setting cookie due to error parsing URL: %s", str, e);
        }
    }
}
