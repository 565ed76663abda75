// Stand-in for the login SDK (login4android): environments.
package com.taobao.login4android.constants;

public enum LoginEnvType {
    ONLINE, PRE, DEV
}
