// Stand-in for the ZCache SDK (offline web packages): server environments.
package com.taobao.zcache;

public enum Environment {
    Release, Debug
}
