package com.tmall.campus.ui

import org.libpag.PAGView

fun PAGView.stopAndReset() {
    try {
        progress = 0.0
        stop()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun PAGView.safePlay() {
    try {
        // Rewinds to the start first so each play begins from progress zero.
        stopAndReset()
        play()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/** Stops the animation where it is, keeping the current frame on screen. */
fun PAGView.pauseAtCurrentFrame() {
    try {
        pause()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
