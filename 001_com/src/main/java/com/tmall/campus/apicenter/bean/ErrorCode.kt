package com.tmall.campus.apicenter.bean

/**
 * UNKNOWN carries a null value, so matching on value cannot single it out from a missing code.
 */
enum class ErrorCode(var value: String?) {
    OK("SUCCESS"),
    TIMEOUT("TIMEOUT"),
    NO_NETWORK("NO_NETWORK"),
    EMPTY_DATA("EMPTY_DATA"),
    UNKNOWN(null)
    ;
}
