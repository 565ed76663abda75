/*
 * Restricts typed text to integers within minValue..maxValue. filter builds the text that would
 * result from the edit and either accepts it by returning null or drops the insertion by returning
 * "". correctValue clamps a finished string into the range. When allowTemporaryExceed is set,
 * values above maxValue pass filter and are only brought back into range by correctValue. Any
 * exception makes filter reject the edit and makes correctValue return its input.
 */
package com.tmall.campus.ui.inputfilter

import android.text.InputFilter
import android.text.Spanned

/**
 * 数字范围输入限制过滤器
 * 
 * 用于限制EditText只能输入指定范围内的数字
 * 支持实时检测和自动校正
 * 
 * @param minValue 允许的最小值
 * @param maxValue 允许的最大值
 * @param maxDigits 输入过程中允许的最大位数（用于限制输入长度）
 * @param allowTemporaryExceed 是否允许临时超出范围（如输入过程中）
 */
class NumberRangeInputFilter(
    val minValue: Int,
    val maxValue: Int,
    val maxDigits: Int = 3,
    val allowTemporaryExceed: Boolean = true
) : InputFilter {

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        try {
            if (source.isNullOrEmpty()) {
                return null
            }

            // 构建完整的输入文本以供后续验证
            val destText = dest.toString()
            // The candidate text is dest with dstart..dend replaced by the inserted slice. For
            // example, dest "12" with "3" typed at 2 gives "123".
            val newInput = destText.substring(0, dstart) + 
                           source?.subSequence(start, end).toString() + 
                           destText.substring(dend)

            if (newInput.isEmpty()) {
                return null
            }

            // A lone "-" is accepted only when negatives are in range, because toIntOrNull would
            // reject it below.
            if (newInput == "-" && minValue < 0) {
                // 允许输入负号（但后续需要验证数字部分）
                return null
            }

            // 移除负号进行数字验证
            val cleanedInput = if (newInput.startsWith("-")) {
                newInput.substring(1)
            } else {
                newInput
            }

            // 检查位数是否超过限制
            val allowedDigits = if (minValue < 0) maxDigits + 1 else maxDigits
            // When minValue < 0, one extra digit is allowed, so maxDigits 3 accepts up to 4 digits
            // after any sign.
            if (cleanedInput.length > allowedDigits) {
                return ""
            }

            // 尝试解析为整数
            val intValue = newInput.toIntOrNull() ?: return ""

            // 检查是否在允许范围内
            return if (allowTemporaryExceed) {
                // 允许临时超出最大值；低于最小值时，仅允许位数少于最小值的非负前缀
                if (intValue >= minValue || (intValue >= 0 && cleanedInput.length < minValue.toString().length)) {
                    // A value below minValue passes only while it is non-negative and has fewer
                    // digits than minValue. For example, with minValue 18, "1" passes (1 < 2
                    // digits) but "15" is rejected.
                    null // 允许输入
                } else {
                    ""
                }
            } else {
                // 严格限制范围
                if (intValue in minValue..maxValue) {
                    // Strict mode rejects every intermediate value out of range, so with minValue
                    // 18 even the first digit "1" cannot be typed.
                    null // 允许输入
                } else {
                    ""
                }
            }
        } catch (e: Exception) {
            // 捕获异常，防止崩溃
            return ""
        }
    }

    /**
     * 验证并自动校正输入值
     * 
     * @param inputText 用户输入的文本
     * @return 校正后的文本
     */
    fun correctValue(inputText: String): String {
        if (inputText.isEmpty()) {
            return inputText
        }

        return try {
            val intValue = inputText.toIntOrNull()

            // Non-numeric text, including a lone "-", comes back unchanged. For example, with
            // range 1..99, "150" becomes "99" and "0" becomes "1".
            when {
                intValue == null -> {
                    // 无法解析为数字，返回原值
                    inputText
                }
                intValue > maxValue -> {
                    // 超出最大值，校正到最大值
                    maxValue.toString()
                }
                intValue < minValue -> {
                    // 低于最小值，校正到最小值
                    minValue.toString()
                }
                else -> {
                    // 在有效范围内，返回原值
                    inputText
                }
            }
        } catch (e: Exception) {
            // 异常情况下返回原值
            inputText
        }
    }
}
