// Stand-in for the TLog SDK: log file uploader (nothing is uploaded from here).
package com.taobao.android.tlog.uploader;

public class TLogUploader {
}
