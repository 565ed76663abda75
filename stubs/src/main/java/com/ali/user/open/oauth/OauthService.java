// Stand-in for the account binding SDK (ali.user.open / UCC): tells a site's login page URL.
package com.ali.user.open.oauth;

public class OauthService {
    public boolean isLoginUrl(String site, String url) {
        return url != null && url.contains("login.m.taobao.com");
    }
}
