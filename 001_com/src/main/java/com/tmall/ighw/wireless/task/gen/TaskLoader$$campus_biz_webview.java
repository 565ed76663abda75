/*
 * Appends one new BizWebViewInitJob to the Runnable list the caller passes in.
 */
package com.tmall.ighw.wireless.task.gen;

import com.tmall.campus.bizwebview.BizWebViewInitJob;
import com.tmall.ighw.wireless.task.runtime.ITaskLoader;

import java.util.List;

public class TaskLoader$$campus_biz_webview implements ITaskLoader{

    @Override
    public void loadInto(List<Runnable> list){
        // The list must be non-null and mutable, or this add throws.
        list.add(new BizWebViewInitJob());
    }
}
