/*
 * Turns byte counts into readable sizes using binary units, where each unit is 1024 of the one
 * below. formatFileSize picks the largest unit from KB to GB that fits, convertToUnit divides by a
 * chosen unit, and getFileSizeInfo gathers every unit at once. formatFileSize and convertToUnit
 * round through formatDecimal, and zero or negative byte counts short-circuit to "0B" or "0".
 */
package com.tmall.campus.utils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 文件大小转换工具类
 */
object FileSizeUtils {
    // 单位常量
    const val BYTE = 1L
    /**
     * The units are Long because TB (2^40 = 1,099,511,627,776) does not fit in Int.
     */
    const val KB = 1024 * BYTE
    const val MB = 1024 * KB
    const val GB = 1024 * MB
    const val TB = 1024 * GB

    /**
     * 自动格式化文件大小
     * @param bytes 文件大小（字节）
     * @param decimalPlaces 保留小数位数（默认2）
     * @return 格式化后的大小字符串（如"15.6GB"）
     */
    fun formatFileSize(bytes: Long, decimalPlaces: Int = 2): String {
        if (bytes <= 0) return "0B"

        return when {
            // There is no TB branch, so 2 TB prints as "2048GB". Example: 11678423179 / 1073741824
            // ≈ 10.876, which gives "10.88GB".
            bytes >= GB -> "${formatDecimal(bytes.toDouble() / GB, decimalPlaces)}GB"
            bytes >= MB -> "${formatDecimal(bytes.toDouble() / MB, decimalPlaces)}MB"
            bytes >= KB -> "${formatDecimal(bytes.toDouble() / KB, decimalPlaces)}KB"
            else -> "${bytes}B"
        }
    }

    /**
     * 按指定单位转换文件大小
     * @param bytes 文件大小（字节）
     * @param unit 目标单位："B","KB","MB","GB","TB"
     * @param decimalPlaces 保留小数位数
     * @return 转换后的大小字符串（不含单位）
     */
    fun convertToUnit(bytes: Long, unit: String, decimalPlaces: Int = 1): String {
        if (bytes <= 0) return "0"

        // Unit names are case-insensitive, and an unknown name divides by 1, so the byte count
        // comes back unchanged. E.g. 11678423179 bytes as "MB" with 1 place gives "11137.4".
        val divisor = when (unit.uppercase()) {
            "TB" -> TB
            "GB" -> GB
            "MB" -> MB
            "KB" -> KB
            "B" -> BYTE
            else -> BYTE // 默认字节
        }

        val value = bytes.toDouble() / divisor
        return formatDecimal(value, decimalPlaces)
    }

    /**
     * 获取文件大小详细信息
     * @param bytes 文件大小（字节）
     * @return FileSizeInfo对象，包含所有单位的转换值
     */
    fun getFileSizeInfo(bytes: Long): FileSizeInfo {
        // formattedSize uses the default 2 places; for negative bytes the unit fields are negative
        // while formattedSize is "0B".
        return FileSizeInfo(
            bytes = bytes,
            kb = bytes.toDouble() / KB,
            mb = bytes.toDouble() / MB,
            gb = bytes.toDouble() / GB,
            tb = bytes.toDouble() / TB,
            formattedSize = formatFileSize(bytes)
        )
    }

    /**
     * 数据类，存储文件大小的各种单位值
     */
    data class FileSizeInfo(
        val bytes: Long,
        val kb: Double,
        val mb: Double,
        val gb: Double,
        val tb: Double,
        val formattedSize: String
    )

    /**
     * 批量格式化文件大小列表
     * @param bytesList 文件大小列表（字节）
     * @return 格式化后的字符串列表
     */
    fun formatFileSizes(bytesList: List<Long>): List<String> {
        return bytesList.map { formatFileSize(it) }
    }

    /**
     * 检查文件大小是否达到指定单位
     * @param bytes 文件大小
     * @param unit 目标单位
     * @return 是否达到
     */
    fun isReachMinSize(bytes: Long, unit: String): Boolean {
        // "B" and any unknown unit always count as reached.
        return when (unit.uppercase()) {
            "TB" -> bytes >= TB
            "GB" -> bytes >= GB
            "MB" -> bytes >= MB
            "KB" -> bytes >= KB
            "B" -> true
            else -> true
        }
    }

    /**
     * 格式化小数显示
     */

    fun formatDecimal(value: Double, decimalPlaces: Int): String {
        // Zero or negative places truncate toward zero rather than round, e.g. 10.88 gives "10".
        if (decimalPlaces <= 0) return value.toInt().toString()

        // Rounds the exact double value HALF_UP, then stripTrailingZeros drops padding, e.g. 2.50
        // becomes "2.5". toPlainString keeps 10.00 as "10" instead of "1E+1".
        val formatter = BigDecimal(value)
            .setScale(decimalPlaces, RoundingMode.HALF_UP)
            .stripTrailingZeros() // 去除尾随零

        return formatter.toPlainString()
    }

    /**
     * 使用示例
     */
    fun example() {
        val fileSize = 11678423179L // 约10.88GB

        println("文件大小: ${formatFileSize(fileSize)}")
        println("详细信息: ${getFileSizeInfo(fileSize)}")
        println("MB大小: ${convertToUnit(fileSize, "MB")}MB")
        println("是否达到MB: ${isReachMinSize(fileSize, "MB")}")
    }
}
