/*
 * An interface with one method, launchTracker, which takes no arguments and returns nothing.
 */
package com.tmall.campus.ad

interface ILauncher {
    fun launchTracker()
}
