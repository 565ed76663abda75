/*
 * Runs all scan-service work on one background HandlerThread. Each setter and action posts a task,
 * so fields such as bqcScanService, context and the callback producer are written and read only on
 * that thread, in the order the calls are made. Callers must queue setBqcScanService before
 * setScanType, registerAllEngine, enableScan or disableScan, and setContext before
 * registerAllEngine and shootSound, because those tasks read the earlier values. destroy turns
 * scanning off and stops the thread.
 */
package com.tmall.campus.scancode;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.alipay.mobile.bqcscanservice.BQCCameraParam;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.alipay.mobile.mascanengine.MaEngineService;
import com.tmall.campus.scancode.widget.ScanType;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ScanHandler {

    public final HandlerThread scanHandlerThread = new HandlerThread("Scan-Recognized", Process.THREAD_PRIORITY_BACKGROUND);
    /**
     * Bound to scanHandlerThread's looper in the constructor, so every posted task runs one after
     * another on that thread.
     */
    public final Handler scanHandler;

    public MediaPlayer shootMP;
    public MPaasScanService bqcScanService;
    /**
     * Kept as a single instance so that disableScan can cancel it with removeCallbacks.
     */
    private final Runnable enableScanTask = () -> bqcScanService.setScanEnable(true);
    public Context context;
    public ScanResultCallbackProducer scanResultCallbackProducer;

    public ScanHandler() {
        scanHandlerThread.start();
        scanHandler = new Handler(scanHandlerThread.getLooper());
    }


    public void setBqcScanService(MPaasScanService bqcScanService) {
        scanHandler.post(() -> ScanHandler.this.bqcScanService = bqcScanService);
    }

    public void setScanType(ScanType scanType, BQCCameraParam.MaEngineType maEngineType) {
        scanHandler.post(() -> bqcScanService.setScanType(scanType.toBqcScanType(), maEngineType));
    }

    public void setContext(Context context, ScanResultCallbackProducer scanResultCallbackProducer) {
        scanHandler.post(() -> {
            ScanHandler.this.context = context;
            ScanHandler.this.scanResultCallbackProducer = scanResultCallbackProducer;
        });
    }

    public void removeContext() {
        scanHandler.post(() -> {
            context = null;
            scanResultCallbackProducer = null;
            if (shootMP != null) {
                shootMP.release();
                shootMP = null;
            }
        });
    }

    public void reset() {
        scanHandler.post(() -> {
        });
    }

    /**
     * Blocks the caller for up to 500 ms while the disable task runs, then quits the looper. Tasks
     * still queued at that point are discarded, and an interrupt only skips the wait.
     */
    public void destroy() {
        try {
            CountDownLatch latch = new CountDownLatch(1);
            scanHandler.post(() -> {
                if (bqcScanService != null) {
                    bqcScanService.setScanEnable(false);
                }
                latch.countDown();
            });
            latch.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
        scanHandlerThread.quit();
    }

    public void registerAllEngine() {
        scanHandler.post(() -> {
            // A null producer means setContext has not run yet or removeContext has cleared it, so
            // no engine is registered.
            if (scanResultCallbackProducer == null) {
                return;
            }
            MaEngineService maEngineService = new MaEngineService();
            bqcScanService.regScanEngine(
                    ScanType.SCAN_MA.toBqcScanType(),
                    maEngineService.getEngineClazz(),
                    scanResultCallbackProducer.makeScanResultCallback(ScanType.SCAN_MA)
            );
        });
    }

    public void enableScan() {
        // The 10 ms delay lets tasks posted within that window run before this one; disableScan
        // cancels a pending enable.
        scanHandler.postDelayed(enableScanTask, 10);
    }

    public void disableScan() {
        // Dropping a pending enable stops it from running after this disable and turning scanning
        // back on.
        scanHandler.removeCallbacks(enableScanTask);
        scanHandler.post(() -> bqcScanService.setScanEnable(false));
    }

    public void shootSound() {
        scanHandler.post(() -> {
            if (context != null) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // No sound plays when the notification stream volume is zero.
                if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                    // The player is created once and reused until removeContext releases it.
                    // MediaPlayer.create returns null on failure, hence the second check.
                    if (shootMP == null) {
                        shootMP = MediaPlayer.create(context, R.raw.beep);
                    }
                    if (shootMP != null) {
                        shootMP.start();
                    }
                }
            }
        });
    }

    public interface ScanResultCallbackProducer {
        BQCScanEngine.EngineCallback makeScanResultCallback(ScanType scanType);
    }

}
