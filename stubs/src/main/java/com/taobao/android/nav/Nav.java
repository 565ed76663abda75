// Stand-in for the Nav SDK: opens a URL or an intent through the processor nodes (NavRegistry), in order: each node
// whose URI/component filters accept the intent lets its processor rewrite it or stop the chain; the intent that
// comes out is started.
package com.taobao.android.nav;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class Nav {
    private final Context context;

    private Nav(Context context) {
        this.context = context;
    }

    public static Nav from(Context context) {
        return new Nav(context);
    }

    public boolean toUri(String url) {
        return toUri(Uri.parse(url));
    }

    public boolean toUri(Uri uri) {
        return start(new Intent(Intent.ACTION_VIEW, uri));
    }

    /** Runs the chain on the intent and starts what comes out; false when a node stopped it or nothing handles it. */
    public boolean start(Intent intent) {
        NavContext navContext = new NavContext(context);
        for (NavProcessorNode node : NavRegistry.nodes()) {
            if (!node.execute(intent, navContext)) {
                Log.i("Nav", node.getClass().getSimpleName() + " stopped " + intent.getData());
                return false;
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("Nav", "nothing opens " + intent);
            return false;
        }
    }
}
