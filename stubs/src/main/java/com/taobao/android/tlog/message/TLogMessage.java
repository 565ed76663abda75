// Stand-in for the TLog SDK: the message channel used for remote log pulls (none here).
package com.taobao.android.tlog.message;

public class TLogMessage {
}
