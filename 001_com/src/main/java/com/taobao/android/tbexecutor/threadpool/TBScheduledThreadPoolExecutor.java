/*
 * Limits how long idle threads of a scheduled pool may live, but only when ExecutorConfig.FAKE is
 * 2 and ExecutorUtils.isFake returns 2 for this pool's key. Each constructor builds the base pool,
 * then sets name and fake, and in that case runs init. init lowers or replaces the keep-alive and
 * lets core threads time out. The setKeepAliveTime override applies the same ceiling to every
 * later call.
 */
package com.taobao.android.tbexecutor.threadpool;

import com.taobao.android.tbexecutor.config.ExecutorConfig;
import com.taobao.android.tbexecutor.utils.ExecutorUtils;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 *
 * fake = 2 时，限制空闲线程的存活时间不超过 ExecutorConfig.KEEP_ALIVE_TIME_MILLS，并允许核心线程超时
 * */

public class TBScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {

    private final String name;

    /**
     * Set once per instance: 1 when the global switch is off, otherwise the result of isFake. Only
     * the value 2 turns on the limits.
     */
    private final int fake;

    public TBScheduledThreadPoolExecutor(int corePoolSize) {
        super(corePoolSize);
        // Both final fields must be assigned in each branch, and fake must be set before init,
        // which reads it.
        if(ExecutorConfig.FAKE == 2) {
            fake = ExecutorUtils.isFake(name = ExecutorUtils.threadDefaultKey());
            init();
        } else {
            fake = 1;
            name = "";
        }
    }

    public TBScheduledThreadPoolExecutor(int corePoolSize,
                                         ThreadFactory threadFactory) {
        super(corePoolSize, threadFactory);
        if(ExecutorConfig.FAKE == 2) {
            // Here the key comes from the given factory; the constructors without a factory use
            // threadDefaultKey.
            fake = ExecutorUtils.isFake(name = ExecutorUtils.threadKeyByFactory(threadFactory));
            init();
        } else {
            fake = 1;
            name = "";
        }
    }

    public TBScheduledThreadPoolExecutor(int corePoolSize,
                                         RejectedExecutionHandler handler) {
        super(corePoolSize, handler);
        if(ExecutorConfig.FAKE == 2) {
            fake = ExecutorUtils.isFake(name = ExecutorUtils.threadDefaultKey());
            init();
        } else {
            fake = 1;
            name = "";
        }
    }

    public TBScheduledThreadPoolExecutor(int corePoolSize,
                                         ThreadFactory threadFactory,
                                         RejectedExecutionHandler handler) {
        super(corePoolSize, threadFactory, handler);
        if(ExecutorConfig.FAKE == 2) {
            fake = ExecutorUtils.isFake(name = ExecutorUtils.threadKeyByFactory(threadFactory));
            init();
        } else {
            fake = 1;
            name = "";
        }
    }


    /**
     * allowCoreThreadTimeOut(true) throws IllegalArgumentException while the keep-alive is zero.
     * So a zero value is first replaced with the limit, and so is any value above it.
     */
    private void init() {
        if( fake != 2) return;

        //fake = 2 的默认情况
        TimeUnit unit = TimeUnit.MILLISECONDS;
        long keepAliveTime = getKeepAliveTime(unit);

        if(keepAliveTime == 0 || keepAliveTime > ExecutorConfig.KEEP_ALIVE_TIME_MILLS){
            setKeepAliveTime(ExecutorConfig.KEEP_ALIVE_TIME_MILLS, unit);
        }
        allowCoreThreadTimeOut(true);

    }



    @Override
    public void setKeepAliveTime(long time, TimeUnit unit){
        if(fake == 2) {
            // Compared in milliseconds, so any unit works. For example, 2 MINUTES becomes 120000,
            // and if that is above the limit it is replaced by the limit in MILLISECONDS.
            long timeMile = unit.toMillis(time);
            if(timeMile > ExecutorConfig.KEEP_ALIVE_TIME_MILLS){
                time = ExecutorConfig.KEEP_ALIVE_TIME_MILLS;
                unit = TimeUnit.MILLISECONDS;
            }
        }
        // Values at or under the limit pass through unchanged, as does every value when fake is
        // not 2.
        super.setKeepAliveTime(time, unit);
    }




}
