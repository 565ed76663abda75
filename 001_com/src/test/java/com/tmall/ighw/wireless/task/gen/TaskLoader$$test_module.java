package com.tmall.ighw.wireless.task.gen;

import com.tmall.ighw.wireless.task.runtime.ITaskLoader;
import com.tmall.ighw.wireless.task.runtime.TaskLoaderTest;

import java.util.List;

/** A module's generated task list, as the task framework finds it on the class path. */
public class TaskLoader$$test_module implements ITaskLoader {

    @Override
    public void loadInto(List<Runnable> list) {
        list.add(new TaskLoaderTest.ModuleJob());
    }
}
