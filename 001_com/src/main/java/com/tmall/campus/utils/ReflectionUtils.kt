/*
 * Thin wrappers over BaseReflectionUtils: setField passes the instance's runtime class, and invoke
 * passes null in the second slot and casts params to a non-null element array.
 */
package com.tmall.campus.utils

object ReflectionUtils {

    fun setField(instance: Any, fieldName: String?, value: Any?) {
        val targetClass: Class<Any> = instance.javaClass as Class<Any>
        BaseReflectionUtils.setField(instance, targetClass, fieldName, value)
    }

    fun <T> invoke(
        className: String, methodName: String,
        paramTypes: Array<Class<*>>, params: Array<Any?>?,
    ): T? {
        return BaseReflectionUtils.invoke<T>(
            className, null,
            methodName, paramTypes, params as Array<Any>?
        )
    }

}
