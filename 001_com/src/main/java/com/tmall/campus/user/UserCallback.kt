/*
 * Single-method callback that hands a boolean result to its caller.
 */
package com.tmall.campus.user

interface UserCallback {
  fun callback(result: Boolean)
}
