// Stand-in for the Motu crash reporter: a listener asked, when a crash is caught, for extra fields
// to write with the crash.
package com.alibaba.motu.crashreporter;

import java.util.Map;

public interface IUTCrashCaughtListener {
    Map<String, Object> onCrashCaught(Thread thread, Throwable throwable);
}
