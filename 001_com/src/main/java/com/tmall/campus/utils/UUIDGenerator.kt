/*
 * Returns a random UUID as 32 hex characters with the dashes removed.
 */
package com.tmall.campus.utils

import java.util.UUID

object UUIDGenerator{
    fun newOne() :String {
        return UUID.randomUUID().toString().replace("-", "").lowercase()
    }
}
