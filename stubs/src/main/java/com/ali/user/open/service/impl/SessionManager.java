// Stand-in for the account binding SDK (ali.user.open / UCC): site sessions.
package com.ali.user.open.service.impl;

import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {
    private static final ConcurrentHashMap<String, String> SESSIONS = new ConcurrentHashMap<>();

    public static void logout(String site) {
        SESSIONS.remove(site);
    }
}
