/*
 * Source-retained marker annotation for call-mode parameters, fields and functions; the annotation
 * is dropped after compilation.
 */
package com.alibaba.ability.env

/**
 * 能力调用类型
 *
 * 调用方式: [SYNC] or [ASYNC]
 *
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
annotation class CallType {
    /**
     * Holds the two accepted mode strings.
     */
    companion object {
        /**
         * 同步调用
         */
        const val SYNC = "sync"

        /**
         * 异步调用
         */
        const val ASYNC = "async"
    }
}
