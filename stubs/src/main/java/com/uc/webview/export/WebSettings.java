// Stand-in for the UC web engine (U4 core): settings of a UC web view, handed on to the system web view's settings.
package com.uc.webview.export;

public class WebSettings {
    private final android.webkit.WebSettings system;
    private boolean appCacheEnabled;
    private String appCachePath;
    private String lowPriWpkBid;

    public WebSettings(android.webkit.WebSettings system) {
        this.system = system;
    }

    public void setJavaScriptEnabled(boolean enabled) { system.setJavaScriptEnabled(enabled); }
    public boolean getJavaScriptEnabled() { return system.getJavaScriptEnabled(); }
    public void setSupportZoom(boolean support) { system.setSupportZoom(support); }
    public boolean supportZoom() { return system.supportZoom(); }
    public void setBuiltInZoomControls(boolean enabled) { system.setBuiltInZoomControls(enabled); }
    public boolean getBuiltInZoomControls() { return system.getBuiltInZoomControls(); }
    public void setMediaPlaybackRequiresUserGesture(boolean require) { system.setMediaPlaybackRequiresUserGesture(require); }
    public boolean getMediaPlaybackRequiresUserGesture() { return system.getMediaPlaybackRequiresUserGesture(); }
    public void setUserAgentString(String ua) { system.setUserAgentString(ua); }
    public String getUserAgentString() { return system.getUserAgentString(); }
    public void setUseWideViewPort(boolean use) { system.setUseWideViewPort(use); }
    public boolean getUseWideViewPort() { return system.getUseWideViewPort(); }
    public void setLoadWithOverviewMode(boolean overview) { system.setLoadWithOverviewMode(overview); }
    public boolean getLoadWithOverviewMode() { return system.getLoadWithOverviewMode(); }
    public void setDomStorageEnabled(boolean enabled) { system.setDomStorageEnabled(enabled); }
    public boolean getDomStorageEnabled() { return system.getDomStorageEnabled(); }
    /** The application cache is gone from current engines; the values are only kept. */
    public void setAppCacheEnabled(boolean enabled) { appCacheEnabled = enabled; }
    public void setAppCachePath(String path) { appCachePath = path; }
    /** Business id for the engine's crash/perf reports; kept only. */
    public void setLowPriWpkBid(String bid) { lowPriWpkBid = bid; }
    public String getLowPriWpkBid() { return lowPriWpkBid; }
}
