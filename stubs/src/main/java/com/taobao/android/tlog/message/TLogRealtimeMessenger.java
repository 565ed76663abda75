// Stand-in for the TLog SDK: real-time message channel (nothing is sent from here).
package com.taobao.android.tlog.message;

public class TLogRealtimeMessenger {
}
