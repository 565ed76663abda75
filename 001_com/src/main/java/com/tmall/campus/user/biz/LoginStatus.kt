/*
 * Holds a single non-null Boolean flag that cannot be null once constructed.
 */
package com.tmall.campus.user.biz

import androidx.annotation.Keep

@Keep
data class LoginStatus(val doHaveLogin: Boolean)
