/*
 * Appends three new job instances to the caller's Runnable list in a fixed order, with no state
 * kept.
 */
package com.tmall.ighw.wireless.task.gen;

import com.tmall.campus.push.ACCSInitJob;
import com.tmall.campus.push.AgooAssistInitJob;
import com.tmall.campus.push.NotificationInitJob;
import com.tmall.ighw.wireless.task.runtime.ITaskLoader;

import java.util.List;

public class TaskLoader$$campus_push implements ITaskLoader{

    @Override
    public void loadInto(List<Runnable> list){
        // NotificationInitJob goes in first, then ACCSInitJob, then AgooAssistInitJob, all after
        // anything the list already holds.
        list.add(new NotificationInitJob());
        list.add(new ACCSInitJob());
        list.add(new AgooAssistInitJob());
    }
}
