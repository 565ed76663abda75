// Stand-in for the account binding SDK (ali.user.open / UCC): environments.
package com.ali.user.open.core.config;

public enum Environment {
    ONLINE, PRE, TEST
}
