/*
 * Holds the jobs of one level and starts them on the shared thread pool each time startWork runs.
 * Jobs whose selector rejects processName are skipped. Non-key jobs are submitted and not waited
 * for. Key jobs are submitted after them and count down a latch, so startWork returns once they
 * all finish or timeout milliseconds pass. ParallelTask is the Runnable that applies a job's
 * delay, runs the job and counts down when it holds a latch.
 */
package com.alibaba.android.initscheduler;

import com.alibaba.android.common.ILogger;
import com.alibaba.android.common.IThreadPool;
import com.alibaba.android.common.ServiceProxyFactory;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Init Job Lists ( i.e. a list of job which should run parallely)
 */
public class JobList {
    public ILogger logger;
    public int level;
    public Vector<WrappedInitJob> jobList;
    public String processName;

    public static final long DEFAULT_TIMEOUT = 1000;
    /**
     * Milliseconds startWork waits for key jobs; it starts at DEFAULT_TIMEOUT, which is 1000.
     */
    public long timeout = DEFAULT_TIMEOUT;

    public JobList(int level, String processName) {
        this.jobList = new Vector<WrappedInitJob>();
        this.processName = processName;
        this.level = level;
        logger = (ILogger)ServiceProxyFactory.getProxy("proxy_init_scheduler").getService("common_logger");
    }

    /**
     * Set timeout for this joblist
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void addInitJob(WrappedInitJob job) {
        this.jobList.add(job);
    }

    public void startWork(final String action) {
        logger.logd("INIT_SCHEDULER", processName + "---Start job list: " + this.level);
        long start = System.currentTimeMillis();

        // Key jobs are collected first so the latch can be sized to their exact count before any
        // of them starts.
        final Vector<WrappedInitJob> keyList = new Vector<WrappedInitJob>();

        IThreadPool threadPool =
                (IThreadPool)ServiceProxyFactory.getProxy("proxy_init_scheduler").getService("common_thread_pool");

        for (WrappedInitJob job : jobList) {
            if (!job.isSelectedProcess(processName)) {
                continue;
            }

            if (job.isKeyJob()) {
                keyList.add(job);
            } else {
                // Not waited for: these may still be running, or not yet started, when startWork
                // returns.
                threadPool.submit(new ParallelTask(job, action), 0);
            }
        }

        // Block until all keyJobs are executed then return
        if (keyList.size() > 0) {
            // E.g. three key jobs give a count of 3; the wait ends when the third countDown runs
            // or the timeout expires, whichever comes first.
            final CountDownLatch latch = new CountDownLatch(keyList.size());
            for (WrappedInitJob job : keyList) {
                threadPool.submit(new ParallelTask(job, latch, action), 0);
            }
            try {
                // Returns after the timeout even if key jobs are unfinished; those jobs keep
                // running in the pool.
                latch.await(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                logger.logd("INIT_SCHEDULER", "Warning: Timeout when executing job list: " + this.level + "!!!!!");
            }
        }

        logger.logd("INIT_SCHEDULER", processName + "---Finish job list: " + this.level + ", time cost(ms): " + (System.currentTimeMillis() - start));
    }

    /**
     * InitJob task to run parallely
     */
    public class ParallelTask implements Runnable {
        /**
         * Inner class so its log lines can use the enclosing list's logger, level and processName.
         */
        public WrappedInitJob job;
        /**
         * Null for non-key jobs; run uses that to decide whether to count down and whether to
         * label the log line as blocking.
         */
        public CountDownLatch counter;
        public String action;

        public ParallelTask(WrappedInitJob job, String action) {
            this.job = job;
            this.action=action;
        }

        public ParallelTask(WrappedInitJob job, CountDownLatch counter, String action) {
            this.job = job;
            this.counter = counter;
            this.action=action;
        }

        @Override
        public void run() {
            // The delay runs on the pool thread and, for key jobs, counts against the list's
            // timeout because the latch is only released after execution.
            if (job.getDelay() > 0) {
                logger.logd("INIT_SCHEDULER", processName + "---Job list " + level + ", job :" + job.getName()
                        + " sleep " + job
                        .getDelay() + "ms before executing.");
                try {
                    // An interrupt only ends the sleep early; the job still runs.
                    Thread.sleep(job.getDelay());
                } catch (InterruptedException e) {

                }
            }

            long start = System.currentTimeMillis();
            logger.logd("INIT_SCHEDULER", processName + "---" + "Job list " + level + ", start " + ((counter != null) ? "blocking" : "") + " job :" + job.getName());
            // If execute throws, the countDown below is skipped, and startWork then waits for the
            // full timeout.
            job.execute(action);
            if (counter != null) {
                counter.countDown();
            }
            logger.logd("INIT_SCHEDULER", processName + "---" + "Job list " + level + ", finish " + ((counter != null) ? "blocking" : "") + " job :" + job.getName()
                    + ", time cost(ms): " + (System.currentTimeMillis() - start));
        }
    }
}
