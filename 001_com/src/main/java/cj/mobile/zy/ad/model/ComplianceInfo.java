/*
 * Plain mutable holder for the compliance details shown for an advertised app: its name, version,
 * developer, icon address, and links to its privacy, permissions and feature-description pages.
 * Every field is public and also has a matching getter and setter that store and return the value
 * unchanged. Nothing here checks the values, so null or empty strings pass through exactly as
 * given.
 */
package cj.mobile.zy.ad.model;

/**
 * App合规信息
 */
public class ComplianceInfo {

    /**
     * App标题
     */
    public String appName;

    /**
     * App版本
     */
    public String appVersion;

    /**
     * App发行主体/开发者
     */
    public String developerName;

    /**
     * 隐私地址
     */
    public String privacyUrl;

    /**
     * 权限地址
     */
    public String permissionsUrl;

    /**
     * 功能说明地址
     */
    public String functionDescUrl;

    /**
     * App 图标
     */
    public String appIconURL;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public void setDeveloperName(String developerName) {
        this.developerName = developerName;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getPermissionsUrl() {
        return permissionsUrl;
    }

    public void setPermissionsUrl(String permissionsUrl) {
        this.permissionsUrl = permissionsUrl;
    }

    public String getFunctionDescUrl() {
        return functionDescUrl;
    }

    public void setFunctionDescUrl(String functionDescUrl) {
        this.functionDescUrl = functionDescUrl;
    }

    /**
     * Holds the icon's address only as text; nothing in this class loads, parses or checks it.
     */
    public String getAppIconURL() {
        return appIconURL;
    }

    public void setAppIconURL(String appIconURL) {
        this.appIconURL = appIconURL;
    }
}
