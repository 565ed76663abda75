package com.tmall.campus.apicenter.bean

/**
 * UNKNOWN carries a null value, so matching on value cannot single it out from a missing code.
 * A failed call gets its own UNKNOWN through unknown(retCode), equal to UNKNOWN, holding that call's code.
 */
class ErrorCode private constructor(val name: String, val value: String?) {
    companion object {
        @JvmField val OK = ErrorCode("OK", "SUCCESS")
        @JvmField val TIMEOUT = ErrorCode("TIMEOUT", "TIMEOUT")
        @JvmField val NO_NETWORK = ErrorCode("NO_NETWORK", "NO_NETWORK")
        @JvmField val EMPTY_DATA = ErrorCode("EMPTY_DATA", "EMPTY_DATA")
        @JvmField val UNKNOWN = ErrorCode("UNKNOWN", null)
        fun unknown(value: String?) = ErrorCode(UNKNOWN.name, value)
    }

    override fun equals(other: Any?) = other is ErrorCode && other.name == name
    override fun hashCode() = name.hashCode()
    override fun toString() = name
}
