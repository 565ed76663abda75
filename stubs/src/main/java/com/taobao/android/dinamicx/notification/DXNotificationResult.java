// Stand-in for the DinamicX card renderer: what a round of template downloads produced.
package com.taobao.android.dinamicx.notification;

import com.taobao.android.dinamicx.template.download.DXTemplateItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The stub engine only ever fills the finished list, so the failed and update-request lists stay
 * empty here.
 */
public class DXNotificationResult {
    public final List<DXTemplateItem> finishedTemplateItems = new ArrayList<>();
    public final List<DXTemplateItem> failedTemplateItems = new ArrayList<>();
    public final List<DXTemplateUpdateRequest> templateUpdateRequestList = new ArrayList<>();

    public List<DXTemplateItem> getFinishedTemplateItems() { return finishedTemplateItems; }
    public List<DXTemplateItem> getFailedTemplateItems() { return failedTemplateItems; }
    public List<DXTemplateUpdateRequest> getTemplateUpdateRequestList() { return templateUpdateRequestList; }
}
