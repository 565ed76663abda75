/*
 * Two hooks that StatusManager passes to the payment agreement dialog.
 */
package com.alibaba.android.status;

public interface AggrementCallback {
    void submit();
    void cancel();
}
