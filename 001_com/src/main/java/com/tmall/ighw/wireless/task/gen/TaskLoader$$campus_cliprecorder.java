package com.tmall.ighw.wireless.task.gen;

import com.tmall.ighw.wireless.task.runtime.ITaskLoader;

import java.util.List;

import tmall.campus.and.cliprecorder.init.ClipRecorderJob;

/**
 * Adds the single init job of the clip recorder module to the shared task list.
 */
public class TaskLoader$$campus_cliprecorder implements ITaskLoader{

    @Override
    public void loadInto(List<Runnable> list){
        list.add(new ClipRecorderJob());
    }
}
