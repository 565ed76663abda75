package io.reactivex.schedulers;

import com.taobao.android.virtual_thread.rxjava.schedulers.ComputationVirtualScheduler;
import com.taobao.android.virtual_thread.rxjava.schedulers.IoVirtualScheduler;
import com.taobao.android.virtual_thread.rxjava.schedulers.NewVirtualThreadScheduler;
import com.taobao.android.virtual_thread.rxjava.schedulers.SingleScheduler;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Hooks the Schedulers.io(), Schedulers.computation(), Schedulers.newThread() and Schedulers.single().
 */
public final class RxSchedulersHooker {

    /**
     * Hook the Schedulers
     */
    public static void commit(){
        // Hook the Single Scheduler
        RxJavaPlugins.setSingleSchedulerHandler((Scheduler source) -> SingleHolder.DEFAULT);

        //  Hook the Computation Scheduler
        RxJavaPlugins.setComputationSchedulerHandler((Scheduler source) -> ComputationHolder.DEFAULT);

        // Hook the IO Scheduler
        RxJavaPlugins.setIoSchedulerHandler((Scheduler source) -> IoHolder.DEFAULT);

        // Hook the New Thread Scheduler
        RxJavaPlugins.setNewThreadSchedulerHandler((Scheduler source)-> NewThreadHolder.DEFAULT);
    }

    /**
     * Rollback to the default RxJava scheduler.
     */
    public static void rollback(){
        // Restore the Single Scheduler
        RxJavaPlugins.setSingleSchedulerHandler((Scheduler source) -> source);

        //  Restore the Computation Scheduler
        RxJavaPlugins.setComputationSchedulerHandler((Scheduler source) -> source);

        // Restore the IO Scheduler
        RxJavaPlugins.setIoSchedulerHandler((Scheduler source) -> source);

        // Restore the New Thread Scheduler
        RxJavaPlugins.setNewThreadSchedulerHandler((Scheduler source)-> source);
    }
    // Holders
    // ----------------------------------

    public static final class NewThreadHolder {
        /**
         * Holder classes defer creating each scheduler until its handler first runs after commit.
         */
        static final Scheduler DEFAULT = NewVirtualThreadScheduler.instance();
    }

    public static final class IoHolder {
        /**
         * Created once when the holder class is first used and kept after rollback; rollback only
         * stops handing it out.
         */
        static final Scheduler DEFAULT =  new IoVirtualScheduler();
    }

    public static final class ComputationHolder {
        static final Scheduler DEFAULT = new ComputationVirtualScheduler();
    }

    public static final class SingleHolder {
        /**
         * Every handler ignores the scheduler passed in and always returns the same shared
         * instance, so all callers of that Schedulers method share one scheduler.
         */
        static final Scheduler DEFAULT = new SingleScheduler();
    }
}
