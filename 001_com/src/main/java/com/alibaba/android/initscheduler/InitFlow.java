/*
 * Runs one named initialization flow: jobs are registered into JobList groups keyed by an integer
 * level, and execute runs them once per action. Because jobListMap is a TreeMap, executeFlow walks
 * the levels in ascending numeric order on one pool thread, and each JobList waits up to its own
 * timeout for its key jobs before the next level starts. The calling thread waits at most timeout
 * milliseconds for that whole pass, then marks the action INITED whether or not the pass finished.
 * statusMap records per-action progress, so a second execute for the same action is refused.
 */
package com.alibaba.android.initscheduler;

import android.text.TextUtils;

import com.alibaba.android.common.ILogger;
import com.alibaba.android.common.IThreadPool;
import com.alibaba.android.common.ServiceProxyFactory;
import com.alibaba.android.common.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Init Flow Instance
 */
public class InitFlow implements IInitJob {
    /**
     * Per-action state; an action that has never run reads as UNSTART through getStatus.
     */
    public Map<String, InitStatus> statusMap;
    /**
     * TreeMap so that iteration in executeFlow goes by ascending level, e.g. levels 0, 5, 10 run
     * in that order regardless of insertion order.
     */
    public Map<Integer, JobList> jobListMap;
    public String name = "Main Flow";
    /**
     * Milliseconds the caller of executeFlow waits for all levels together.
     */
    public int timeout = 2000;
    /**
     * Copied into each JobList when it is created, so setProcessName only affects levels created
     * after the call.
     */
    public String processName;

    public ILogger logger;

    public InitFlow() {
        init();
    }

    public InitFlow(String name) {
        this.name = name;
        init();
    }

    /**
     * Called by both constructors; the process name and logger both come from the
     * "proxy_init_scheduler" service proxy, so building a flow depends on that proxy being
     * available.
     */
    public void init() {
        statusMap = new HashMap<String, InitStatus>();
        jobListMap = new TreeMap<Integer, JobList>();
        processName =
                Util.getProcessName(ServiceProxyFactory.getProxy("proxy_init_scheduler").getApplicationContext());
        logger = (ILogger)ServiceProxyFactory.getProxy("proxy_init_scheduler").getService("common_logger");
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setProcessName(String name) {
        this.processName = name;
    }

    /**
     * Empty or unknown actions give UNSTART, so execute treats them as not yet run.
     */
    public InitStatus getStatus(String action) {
        if (!TextUtils.isEmpty(action) && statusMap.get(action) != null) {
            return statusMap.get(action);
        }
        return InitStatus.UNSTART;
    }

    /**
     * Null jobs are dropped; a blank name becomes "Job" plus the job's toString. The JobList for a
     * level is created on first use, so jobs added under the same level share one list and are
     * started together.
     */
    public void addInitJob(int level, String jobName, IInitJob job, IProcessSelector selector, boolean isKeyJob, long delay) {
        if (job == null) {
            return;
        }
        if (TextUtils.isEmpty(jobName)) {
            jobName = "Job" + job.toString();
        }
        JobList jobList = jobListMap.get(level);
        if (jobList == null) {
            jobList = new JobList(level, processName);
            jobListMap.put(level, jobList);
        }
        jobList.addInitJob(new WrappedInitJob(jobName, job, selector, isKeyJob, delay));
    }

    /**
     * Only affects levels that already have jobs; calling it before addInitJob for that level does
     * nothing.
     */
    public void setJobListTimeout(int level, int timeout) {
        JobList jobList = jobListMap.get(level);
        if (jobList != null) {
            jobList.setTimeout(timeout);
        }
    }

    @Override
    synchronized public void execute(final String action) {
        InitStatus status = getStatus(action);
        if (status != InitStatus.UNSTART) {
            logger.logd("INIT_SCHEDULER", "Cannot execute init process for action: " + action + ", current status: " + status.toString());
            return;
        }

        // canHandleAction is a hook for subclasses; a refused action is recorded as NONE, which is
        // not UNSTART, so later calls are refused too.
        if (canHandleAction(action)) {
            statusMap.put(action, InitStatus.INITING);
            executeFlow(action);
            // Set even after a timeout, because executeFlow only logs the timeout and returns
            // normally.
            statusMap.put(action, InitStatus.INITED);
        } else {
            statusMap.put(action, InitStatus.NONE);
        }
    }

    public boolean canHandleAction(String action) {
        return true;
    }

    public void executeFlow(final String action) {
        logger.logd("INIT_SCHEDULER", processName + "---Start init flow: " + name);
        final long start = System.currentTimeMillis();
        // All levels run inside one pool task so the caller can bound the whole pass with a single
        // Future timeout.
        Callable<Boolean> task = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (Integer level : jobListMap.keySet()) {
                    JobList jobList = jobListMap.get(level);
                    if (jobList != null) {
                        jobList.startWork(action);
                    }
                }
                return true;
            }
        };
        Future<Boolean> f = ((IThreadPool)ServiceProxyFactory.getProxy("proxy_init_scheduler")
                .getService("common_thread_pool")).submit(task, 0);
        try {
            // A timeout or any failure of the task is only logged; the task is not cancelled, so
            // later levels may still run after this method returns.
            f.get(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            logger.logd("INIT_SCHEDULER", "Warning: Timeout when executing flow: " + name + "!!!!!");
        }

        logger.logd("INIT_SCHEDULER", processName + "---Finish init flow: " + name + ", time cost(ms): " + (System.currentTimeMillis() - start));

    }
}
