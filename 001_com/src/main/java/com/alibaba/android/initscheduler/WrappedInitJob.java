/*
 * Bundles an IInitJob with the name, process selector, key flag and start delay that JobList uses
 * to decide whether, how and when to run it; execute passes the action to the wrapped job.
 */
package com.alibaba.android.initscheduler;

/**
 * Init Job Wrapper
 */
public class WrappedInitJob {
    public String name;
    public IInitJob job;
    public IProcessSelector selector;

    public boolean isKeyJob = false;
    public long delay = 0;

    public String getName() {
        return name;
    }

    public boolean isKeyJob() {
        return isKeyJob;
    }

    public long getDelay() {
        return delay;
    }

    /**
     * Without a selector the job runs in every process.
     */
    public boolean isSelectedProcess(String processName) {
        if (selector != null) {
            return selector.isSelectedProcess(processName);
        }
        return true;
    }

    public WrappedInitJob(String name, IInitJob job, IProcessSelector selector, boolean isKeyJob, long delay) {
        this.name = name;
        this.job = job;

        this.selector = selector;

        this.isKeyJob = isKeyJob;
        this.delay = delay;
    }

    public void execute(String action){
        job.execute(action);
    }


}
