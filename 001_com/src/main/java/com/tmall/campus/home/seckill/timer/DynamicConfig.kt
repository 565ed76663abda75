package com.tmall.campus.home.seckill.timer

/**
 * How a [CountDownView] draws its time: text colour and whether days are folded into hours.
 */
class DynamicConfig private constructor(
    val timeTextColor: Int?,
    val isConvertDaysToHours: Boolean?
) {
    class Builder {
        private var timeTextColor: Int? = null
        private var isConvertDaysToHours: Boolean? = null

        fun setTimeTextColor(color: Int): Builder {
            timeTextColor = color
            return this
        }

        fun setConvertDaysToHours(convert: Boolean): Builder {
            isConvertDaysToHours = convert
            return this
        }

        fun build() = DynamicConfig(timeTextColor, isConvertDaysToHours)
    }
}
