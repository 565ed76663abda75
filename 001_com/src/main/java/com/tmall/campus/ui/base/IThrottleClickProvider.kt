/*
 * Exposes one ThrottleClickListener that implementers share with callers.
 */
package com.tmall.campus.ui.base

interface IThrottleClickProvider {
    val throttleClickListener: ThrottleClickListener
}
