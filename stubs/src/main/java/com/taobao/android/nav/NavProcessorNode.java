// Stand-in for the Nav SDK: a node of the navigation chain. Its filter decides whether the node applies to an
// intent; when it does, the processor the host built it with works on the intent.
package com.taobao.android.nav;

import android.content.Intent;
import android.net.Uri;

public abstract class NavProcessorNode {
    private final NavProcessor processor;

    public NavProcessorNode(NavProcessor processor) {
        this.processor = processor;
    }

    /** True when this node applies to the intent. */
    public abstract boolean filter(Intent intent, NavContext context);

    /** True when a URI without a scheme ("//host/path" or "host/path") is read as an https one before filtering. */
    public boolean addSchemaWhenDeficiency() {
        return false;
    }

    /** The URI the filter looks at: null stays null; a scheme is added when the node asks for it. */
    protected Uri getUriCompat(Uri uri) {
        if (uri == null || uri.getScheme() != null || !addSchemaWhenDeficiency()) {
            return uri;
        }
        String s = uri.toString();
        if (s.startsWith("//")) {
            return Uri.parse("https:" + s);
        }
        return s.isEmpty() || s.startsWith("/") ? uri : Uri.parse("https://" + s);
    }

    /**
     * Runs this node on the intent: a node whose filter declines passes the intent on unchanged; a node that
     * applies gives the intent the URI it matched on (with the added scheme) and lets its processor work on it.
     */
    public boolean execute(Intent intent, NavContext context) {
        if (!filter(intent, context)) {
            return true;
        }
        if (intent.getData() != null) {
            intent.setData(getUriCompat(intent.getData()));
        }
        return processor == null || processor.process(intent, context);
    }
}
