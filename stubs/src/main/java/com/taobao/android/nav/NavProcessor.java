// Stand-in for the Nav SDK: the work a processor node does on an intent that its filters accept.
package com.taobao.android.nav;

import android.content.Intent;

public interface NavProcessor {
    /** Works on the intent (it may rewrite it in place); false stops the chain and nothing is started. */
    boolean process(Intent intent, NavContext context);
}
