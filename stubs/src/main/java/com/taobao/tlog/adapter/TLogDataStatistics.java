// Stand-in for the TLog adapter: usage statistics holder.
package com.taobao.tlog.adapter;

import android.content.Context;

public class TLogDataStatistics {
    private final Context context;

    public TLogDataStatistics(Context context) {
        this.context = context;
    }
}
