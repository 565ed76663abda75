/*
 * Stateless no-op callback for places that need a () -> Unit.
 */
package com.tmall.campus.profile.ui.profilepost

object EmptyAction : () -> Unit {
    override fun invoke() {
        // Do nothing.
    }
}
