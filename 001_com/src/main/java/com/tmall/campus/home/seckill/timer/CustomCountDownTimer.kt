/*
 * Runs one self-reposting Runnable on a main-looper Handler. start fixes a deadline on the
 * elapsed-realtime clock and posts the Runnable. Each run reports the time left and reposts, and
 * stop sets the flag and removes the pending post. The flag also guards a run that is already
 * queued.
 */
package com.tmall.campus.home.seckill.timer

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * A count-down on the main looper that can be stopped: onTick every [countDownInterval] ms until
 * [millisInFuture] has passed, then onFinish.
 */
abstract class CustomCountDownTimer(
    private val millisInFuture: Long,
    private val countDownInterval: Long
) {
    private val handler = Handler(Looper.getMainLooper())
    private var stopTimeInFuture = 0L
    private var stopped = true

    private val tick = object : Runnable {
        override fun run() {
            if (stopped) return
            val left = stopTimeInFuture - SystemClock.elapsedRealtime()
            if (left <= 0) {
                stopped = true
                onFinish()
                return
            }
            onTick(left)
            // Waits the shorter of the interval and the time left. With 400 ms left and a 1000 ms
            // interval, it reposts after 400 ms so onFinish is not late.
            handler.postDelayed(this, minOf(left, countDownInterval))
        }
    }

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()

    fun start(): CustomCountDownTimer {
        stopped = false
        if (millisInFuture <= 0) {
            stopped = true
            onFinish()
            return this
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture
        handler.removeCallbacks(tick)
        handler.post(tick)
        return this
    }

    fun stop() {
        stopped = true
        handler.removeCallbacks(tick)
    }
}
