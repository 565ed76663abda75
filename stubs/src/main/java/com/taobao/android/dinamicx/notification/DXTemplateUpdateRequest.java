// Stand-in for the DinamicX card renderer: a template the engine asks to replace, and why (1000: failed).
package com.taobao.android.dinamicx.notification;

import com.taobao.android.dinamicx.template.download.DXTemplateItem;

public class DXTemplateUpdateRequest {
    public final DXTemplateItem item;
    public final int reason;

    public DXTemplateUpdateRequest(DXTemplateItem item, int reason) {
        this.item = item;
        this.reason = reason;
    }
}
