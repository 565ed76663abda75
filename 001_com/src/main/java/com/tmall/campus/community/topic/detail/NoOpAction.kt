/*
 * A do-nothing action for places that need a () -> Unit callback.
 */
package com.tmall.campus.community.topic.detail

/** 空操作：不做任何事 */
internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
