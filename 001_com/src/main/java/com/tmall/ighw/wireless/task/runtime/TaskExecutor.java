/*
 * Runs every Runnable that the task loaders supply and that carries a Task annotation, as the jobs
 * of one init flow, at most once per process. start creates the single instance and calls execute
 * while holding the class lock. execute fills a list through TaskLoader and wraps each annotated
 * Runnable with addTask. It then registers the flow under ACTION and runs it.
 */
package com.tmall.ighw.wireless.task.runtime;

import android.text.TextUtils;

import com.alibaba.android.common.ServiceProxyFactory;
import com.alibaba.android.initscheduler.IInitJob;
import com.alibaba.android.initscheduler.IProcessSelector;
import com.alibaba.android.initscheduler.InitFlow;
import com.alibaba.android.initscheduler.InitScheduler;
import com.tmall.ighw.wireless.task.annotations.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class TaskExecutor {

    private static final String ACTION = "Bundle_Task_Executor";
    private static volatile TaskExecutor instance;

    /**
     * Double-checked locking on the volatile field means later calls see a non-null instance and
     * return, so the flow is built and executed at most once.
     */
    public static void start() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                    instance.execute();
                }
            }
        }
    }

    private TaskExecutor() {
    }

    private void execute() {
        final List<Runnable> tasks = new ArrayList<>();
        TaskLoader.init(ServiceProxyFactory.getProxy().getApplicationContext()).loadInto(tasks);
        // With no Runnables nothing is registered with the scheduler.
        if (tasks.isEmpty()) {
            return;
        }
        HashMap<String, InitFlow> flowMap = new HashMap<>();
        InitFlow flow = new InitFlow(ACTION);
        flow.setTimeout(20000);
        for (final Runnable runnable : tasks) {
            addTask(flow, runnable);
        }
        flowMap.put(ACTION, flow);
        InitScheduler.registerInitFlow(flowMap);
        InitScheduler.execute(ACTION);
    }

    private void addTask(final InitFlow flow, final Runnable runnable) {
        // Runnables without the annotation are silently dropped; getAnnotation reads the runtime
        // class, so the annotation must be retained at runtime to be seen.
        final Task task = runnable.getClass().getAnnotation(Task.class);
        if (task == null) {
            return;
        }
        IInitJob job = new IInitJob() {
            @Override
            public void execute(String s) {
                runnable.run();
            }
        };
        IProcessSelector selector = new IProcessSelector() {
            @Override
            public boolean isSelectedProcess(String s) {
                // An empty pattern selects every string passed in. Otherwise Pattern.matches needs
                // the whole string to match, so "main" does not match "main:sub". The pattern is
                // recompiled on each call.
                if (TextUtils.isEmpty(task.procNamePattern())) {
                    return true;
                }
                return Pattern.matches(task.procNamePattern(), s);
            }
        };
        flow.addInitJob(task.priority(), task.name(), job, selector, task.keyJob(), task.delay());
    }
}
