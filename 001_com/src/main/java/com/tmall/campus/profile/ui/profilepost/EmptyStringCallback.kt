/*
 * A callback that takes a nullable string and does nothing with it.
 */
package com.tmall.campus.profile.ui.profilepost

private object EmptyStringCallback: (String?) -> Unit {
    override fun invoke(value: String?) {
    }
}
