/*
 * Background thread that detects when the main looper spends too long on one message. A Printer
 * installed on the main looper records when a dispatch begins in _loopTimeStamp and clears it when
 * the dispatch finishes. run polls that stamp every half interval and calls onAppNotResponding
 * once per stuck dispatch, but only while _isStopMonitor, set by samplingCal, is false. Idle
 * periods reported by an attached ApplicationIdleMonitor add extra sleep. The loop ends on
 * interrupt or when the shared config closes the monitor, then removes the printer.
 */
package com.alibaba.motu.watch.mainRunLoop;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.util.Printer;

import com.alibaba.motu.watch.ApplicationIdleMonitor;
import com.alibaba.motu.watch.MotuWatch;
import com.alibaba.motu.watch.WatchConfig;

public class MainLooperMonitor extends Thread {

    public static final int DEFAULT_ANR_TIMEOUT = 5000;
    public static final MainLooperListener DEFAULT_ANR_LISTENER;
    public static final InterruptionListener DEFAULT_INTERRUPTION_LISTENER =new InterruptionListener() {
        @Override
        public void onInterrupted(InterruptedException e) {
            Log.w("MainLooperListener", "Interrupted: " + e.getMessage());
        }
    };

    public MainLooperListener _mainLooperListener = DEFAULT_ANR_LISTENER;
    public InterruptionListener _interruptionListener = DEFAULT_INTERRUPTION_LISTENER;
    public String _namePrefix = "";
    /**
     * Volatile because the main thread writes it from the printer while the monitor thread reads
     * it; 0 means no message is in progress.
     */
    public volatile long _loopTimeStamp = 0L;

    /**
     * Current stall threshold and polling base; it starts at _baseInterval and is changed by
     * ApplicationIdleMonitor when activities stop or resume.
     */
    public long intervalTime;
    public long _baseInterval;

    public boolean _isStopMonitor = false;
    public boolean _isCloseSampling = false;
    public boolean _isBetaVersion = false;

    public ApplicationIdleMonitor _applicationIdleMonitor = null;

    static {
        DEFAULT_ANR_LISTENER = new MainLooperListener() {
            @Override
            public void onAppNotResponding(String name) {
            }

            @Override
            public void onAppMonitorStat(String name, int value) {
            }

        };
    }

    public MainLooperMonitor(Context context) {
        this(DEFAULT_ANR_TIMEOUT, context);
    }

    /**
     * using wall-clock time
     *
     * @param timeout    to check
     */
    public MainLooperMonitor(long timeout,Context context) {
        this._baseInterval = timeout;
        this.intervalTime = timeout;
        // The printer is installed in the constructor, so dispatch timing is recorded even before
        // start is called.
        Looper.getMainLooper().setMessageLogging(printer);
    }

    public MainLooperMonitor setMainLooperListener(MainLooperListener looper) {
        if (looper == null) {
            this._mainLooperListener = DEFAULT_ANR_LISTENER;
        }else {
            this._mainLooperListener = looper;
        }
        return this;
    }

    public MainLooperMonitor setInterruptionListener(InterruptionListener listener) {
        if (listener == null) {
            this._interruptionListener = DEFAULT_INTERRUPTION_LISTENER;
        }else {
            this._interruptionListener = listener;
        }
        return this;
    }

    public MainLooperMonitor setReportThreadNamePrefix(String prefix) {
        if (prefix == null) {
            this._namePrefix = "";
        }else {
            this._namePrefix = prefix;
        }
        return this;
    }

    public MainLooperMonitor setReportMainThreadOnly() {
        this._namePrefix = null;
        return this;
    }

    public void setiSStopMonitor(boolean _isStopMonitor) {
        this._isStopMonitor = _isStopMonitor;
    }

    @Override
    public void run() {
        setName("MainLooper_Monitor");
        //取样
        samplingCal();
        while (!isInterrupted() && !MotuWatch.getInstance().getWatchConfig().closeMainLooperMonitor) {
            try {
                if(!_isStopMonitor){
                    long loopTime =_loopTimeStamp;
                    long diff = Math.abs(System.currentTimeMillis() - loopTime);

                    if ((loopTime > 0L) && (diff >=  this.intervalTime)) {
                        // Clearing the stamp makes one long dispatch report only once; another
                        // report needs a new dispatch to set the stamp again.
                        _loopTimeStamp =0L;
                        this._mainLooperListener.onAppNotResponding(_namePrefix);
                    }

                    //非活跃状态 则睡眠更久
                    ApplicationIdleMonitor applicationIdleMonitor = _applicationIdleMonitor;
                    if(applicationIdleMonitor != null){
                        if(applicationIdleMonitor.isIdleStatus()){
                            // Picks an inclusive random sleep between intervalTime and 5000 ms,
                            // and only the part above half an interval is slept here. With
                            // intervalTime 5000 the pick is 5000, so 2500 extra plus the 2500
                            // below makes 5000 per pass. With 10000, a pick of 5000 adds nothing.
                            long sleepTime = this.intervalTime < 5000?getRandomNumber((int)this.intervalTime,5000): getRandomNumber(5000,(int)this.intervalTime);
                            if(sleepTime>(this.intervalTime/2)){ //超出半个间隔的部分额外休眠
                                Thread.sleep((sleepTime - (this.intervalTime/2)));
                            }
                        }
                    }
                }
                // A half-interval sleep means a stall is reported between one and one and a half
                // intervals after it begins.
                Thread.sleep(this.intervalTime / 2); // 检查两次

            } catch (InterruptedException e) {
                this._interruptionListener.onInterrupted(e);
                break;
            }
        }
        // Detaches the printer so the main looper stops recording dispatch times once monitoring
        // has ended.
        Looper.getMainLooper().setMessageLogging(null);
        Log.w(WatchConfig.TAG, "stuck is close");
    }

    /**
     * 关闭取样时开启监控；
     * 否则仅 beta 版本开启监控
     */
    public void samplingCal(){
        try{
            if(!_isCloseSampling){
                if(!_isBetaVersion){
                    _isStopMonitor = true;
                }else{
                    _isStopMonitor = false;
                }
            }else{
                _isStopMonitor = false;
            }
        }catch (Exception e){
            Log.e(WatchConfig.TAG,"sampling cal err",e);
        }
    }

    public final int getRandomNumber(int min,int max){
        try{
            // Returns a value in the inclusive range [min, max]; for example, min 5000 and max
            // 10000 give anything from 5000 to 10000.
            return min + (int) (Math.random() * ((max - min) + 1));
        }catch (Exception e){
            Log.e(WatchConfig.TAG,"get random number err",e);
        }
        return 0;
    }

    public final Printer printer = new Printer() {
        @Override
        public void println(String s) {
            // Android's Looper logs lines beginning with these markers before and after each
            // message it dispatches.
            if (s.startsWith(">>>>> Dispatching to")) {
                _loopTimeStamp =System.currentTimeMillis();
            } else if (s.startsWith("<<<<< Finished to")) {
                _loopTimeStamp =0L;
            }
        }
    };

    public interface InterruptionListener {
        void onInterrupted(InterruptedException e);
    }

    public interface MainLooperListener {
        void onAppMonitorStat(String name, int value);
        void onAppNotResponding(String name);
    }
}
