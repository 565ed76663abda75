// Stand-in for the account binding SDK (ali.user.open / UCC): picks the site whose login backs UCC.
package com.ali.user.open.mtop;

public class UccRemoteLogin {
    private static volatile String site;

    public static Object getUccLoginImplWithSite(String loginSite) {
        site = loginSite;
        return site;
    }
}
