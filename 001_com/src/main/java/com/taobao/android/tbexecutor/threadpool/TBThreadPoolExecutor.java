/*
 * A thread pool that caps its idle-thread keep-alive, but only when ExecutorConfig.FAKE is 2 and
 * ExecutorUtils.isFake gives 2 for the pool's key. Every constructor first passes the caller's
 * settings to ThreadPoolExecutor, then sets name and fake. In that case it calls init, which
 * clamps the keep-alive and turns on core-thread timeout. The setKeepAliveTime override keeps
 * later changes under the same ceiling.
 */
package com.taobao.android.tbexecutor.threadpool;

import com.taobao.android.tbexecutor.config.ExecutorConfig;
import com.taobao.android.tbexecutor.utils.ExecutorUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *
 * fake = 2 时，限制空闲线程的存活时间不超过 ExecutorConfig.KEEP_ALIVE_TIME_MILLS，并允许核心线程超时
 * */

public class TBThreadPoolExecutor extends ThreadPoolExecutor {



    private final String name;

    /**
     * 1 when the global switch is off, else whatever isFake returns; the keep-alive rules apply
     * only for 2.
     */
    private final int fake;

    /**
     * The caller's keepAliveTime reaches the base pool unchanged. init may lower it afterwards, so
     * getKeepAliveTime can report less than was passed in.
     */
    public TBThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
                                long keepAliveTime, TimeUnit unit,
                                BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        // fake has to be assigned before init runs, because init returns at once unless fake is 2.
        if(ExecutorConfig.FAKE == 2) {
            fake = ExecutorUtils.isFake(name = ExecutorUtils.threadDefaultKey());
            init();
        } else {
            fake = 1;
            name = "";
        }
    }

    public TBThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
                                long keepAliveTime, TimeUnit unit,
                                BlockingQueue<Runnable> workQueue,
                                ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        if(ExecutorConfig.FAKE == 2) {
            // The key is derived from the supplied factory; the two constructors without a factory
            // use threadDefaultKey.
            fake = ExecutorUtils.isFake(name = ExecutorUtils.threadKeyByFactory(threadFactory));
            init();
        } else {
            fake = 1;
            name = "";
        }
    }

    public TBThreadPoolExecutor(
            int corePoolSize,
            int maximumPoolSize,
            long keepAliveTime,
            TimeUnit unit,
            BlockingQueue<Runnable> workQueue,
            RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        if(ExecutorConfig.FAKE == 2) {
            fake = ExecutorUtils.isFake(name = ExecutorUtils.threadDefaultKey());
            init();
        } else {
            fake = 1;
            name = "";
        }
    }

    public TBThreadPoolExecutor(
            int corePoolSize,
            int maximumPoolSize,
            long keepAliveTime,
            TimeUnit unit,
            BlockingQueue<Runnable> workQueue,
            ThreadFactory threadFactory,
            RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        if(ExecutorConfig.FAKE == 2) {
            fake = ExecutorUtils.isFake(name = ExecutorUtils.threadKeyByFactory(threadFactory));
            init();
        } else {
            fake = 1;
            name = "";
        }
    }


    /**
     * Runs only from the constructors, after fake is fixed.
     */
    private void init() {
        if( fake != 2) return;

        //fake = 2 的默认情况
        TimeUnit unit = TimeUnit.MILLISECONDS;
        long keepAliveTime = getKeepAliveTime(unit);

        // Zero must be replaced: allowCoreThreadTimeOut(true) throws IllegalArgumentException for
        // a zero keep-alive. For example, a pool built with 0 SECONDS ends up with the limit. One
        // built with 10 minutes (600000 ms) is cut to the limit if that is smaller.
        if(keepAliveTime == 0 || keepAliveTime > ExecutorConfig.KEEP_ALIVE_TIME_MILLS){
            setKeepAliveTime(ExecutorConfig.KEEP_ALIVE_TIME_MILLS, unit);
        }
        // With this on, idle core threads also exit after the keep-alive, so the pool can shrink
        // to zero threads.
        allowCoreThreadTimeOut(true);

    }



    @Override
    public void setKeepAliveTime(long time, TimeUnit unit){
        if(fake == 2) {
            // Converting to milliseconds lets a value in any unit be compared with the limit.
            long timeMile = unit.toMillis(time);
            // Only values above the limit are changed. They become the limit, expressed in
            // MILLISECONDS.
            if(timeMile > ExecutorConfig.KEEP_ALIVE_TIME_MILLS){
                time = ExecutorConfig.KEEP_ALIVE_TIME_MILLS;
                unit = TimeUnit.MILLISECONDS;
            }
        }
        // The base method still rejects negative values, and rejects zero once core timeout is on.
        super.setKeepAliveTime(time, unit);
    }




}
