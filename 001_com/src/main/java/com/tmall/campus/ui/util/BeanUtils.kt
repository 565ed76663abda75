/*
 * Flattens an object's own declared fields into string maps by reflection, for reporting.
 * beanToMap returns a flat map plus a report timestamp. beanListToMap and processFields keep the
 * field order and expand List fields by recursing into each element.
 */
package com.tmall.campus.ui.util

import com.tmall.campus.utils.DateUtil
import java.lang.reflect.Field
import java.util.HashMap
import java.util.LinkedHashMap

object BeanUtils {
    /**
     * Bean转Map
     *
     * @param bean Bean对象
     * @return Map对象
     */
    fun beanToMap(bean: Any): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        try {
            val fields = bean.javaClass.declaredFields
            for (field in fields) {
                field.setAccessible(true)
                // Only fields declared on the bean's own class are read, not inherited ones. Null
                // values are skipped and the rest are stored through toString.
                if (field[bean] != null) {
                    map[field.getName()] = field[bean].toString()
                }
            }
            //自定义添加上报时间
            map["timeUserTrack"] = DateUtil.getCurrentTime()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return map
    }

    /**
     * Bean转Map
     *
     * @param bean Bean对象
     * @return Map对象
     */
    fun beanListToMap(bean: Any): Map<String, String>? {
        // Any failure other than a per-field access error yields null instead of a partial map.
        return try {
            val fields = bean.javaClass.declaredFields
            processFields(fields, bean)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 处理Bean对象的字段，将其转换为Map
     *
     * @param fields 字段数组
     * @param beanInstance Bean对象
     * @return Map对象
     */
    fun processFields(fields: Array<Field>, beanInstance: Any): Map<String, String> {
        val map: MutableMap<String, String> = LinkedHashMap()
        for (field: Field in fields) {
            try {
                field.setAccessible(true)
                val key = field.name
                val fieldValue = field.get(beanInstance) ?: continue

                // Each non-null list element is mapped recursively and the results are joined, so
                // a list holding one bean with a=1 becomes "[{a=1}]". An element whose mapping
                // fails shows as "null".
                val value = if (fieldValue is List<*>) {
                    if (fieldValue.isNotEmpty()) {
                        fieldValue.filterNotNull().joinToString(", ", "[", "]") {
                            beanListToMap(it).toString()
                        }
                    } else {
                        "[]"
                    }
                } else {
                    fieldValue.toString()
                }
                map[key] = value
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
        return map
    }
}
