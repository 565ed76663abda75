/*
 * Reads typed configuration values through Configuration's source chain and falls back to the
 * caller's default whenever the key is missing or its text will not parse. Each read helper loads
 * the raw string first, then hands it to a matching parse helper that returns the default for null
 * or malformed input, so callers never see an exception.
 */
package com.tmall.campus.configcenter

import kotlin.jvm.JvmStatic

object ConfigUtils {
    /**
     * When no source holds a non-empty value, the ConfigNotFoundException is swallowed and the
     * default is returned; a stored "abc" also yields the default, via parseLong.
     */
    @JvmStatic
    fun readLongConfig(value: String, defaultValue: Long): Long {
        var result = defaultValue
        try {
            val strValue = Configuration.load(value)
            result = parseLong(strValue, defaultValue)
        } catch (ignore: ConfigNotFoundException) {

        }
        return result
    }

    @JvmStatic
    fun readIntConfig(value: String, defaultValue: Int): Int {
        var result = defaultValue
        try {
            val strValue = Configuration.load(value)
            result = parseInt(strValue, defaultValue)
        } catch (ignore: ConfigNotFoundException) {
        }
        return result
    }

    @JvmStatic
    fun readFloatConfig(value: String, defaultValue: Float): Float {
        var result = defaultValue
        try {
            val strValue = Configuration.load(value)
            result = parseFloat(strValue, defaultValue)
        } catch (ignore: ConfigNotFoundException) {
        }
        return result
    }
    @JvmStatic
    fun readDoubleConfig(value: String, defaultValue: Double) : Double {
        var result = defaultValue
        try {
            val strValue = Configuration.load(value)
            result = parseDouble(strValue, defaultValue)
        } catch (ignore: ConfigNotFoundException) {
        }
        return result
    }
    @JvmStatic
    fun readShortConfig(value: String, defaultValue: Short): Short {
        var result = defaultValue
        try {
            val strValue = Configuration.load(value)
            result = parseShort(strValue, defaultValue)
        } catch (ignore: ConfigNotFoundException) {
        }
        return result
    }

    @JvmStatic
    fun readBoolConfig(value: String, defaultValue: Boolean): Boolean {
        var result = defaultValue
        try {
            val strValue = Configuration.load(value)
            // Only the exact, case-sensitive texts "true" and "false" convert; "TRUE" or "1"
            // returns the default.
            result = strValue?.toBooleanStrictOrNull() ?: defaultValue
        } catch (ignore: ConfigNotFoundException) {
        }
        return result
    }

    @JvmStatic
    fun readStringConfig(value: String, defaultValue: String): String {
        var result = defaultValue
        try {
            // Returns the loaded text as is, with no parsing, so any non-empty stored value
            // replaces the default.
            result = Configuration.load(value).toString()
        } catch (ignore: ConfigNotFoundException) {
        }
        return result
    }

    /**
     * toLongOrNull yields null rather than throwing on bad text, so null input, "12a" or an
     * out-of-range number all return def.
     */
    fun parseLong(value: String?, def: Long): Long {
        var result = def
        try {
            if (value != null) {
                result = value.toLongOrNull() ?: def
            }
        } catch (ignore: NumberFormatException) {
        }
        return result
    }

    /**
     * parseInt(" 7 ", 3) returns 3, since toIntOrNull does not trim surrounding spaces.
     */
    fun parseInt(value: String?, def: Int): Int {
        var result = def
        try {
            if (value != null) {
                result = value.toIntOrNull() ?: def
            }
        } catch (ignore: NumberFormatException) {
        }
        return result
    }

    fun parseFloat(value: String?, def: Float): Float {
        var result = def
        try {
            if (value != null) {
                result = value.toFloatOrNull() ?: def
            }
        } catch (ignore: NumberFormatException) {
        }
        return result
    }

    fun parseDouble(value: String?, def: Double): Double {
        var result = def
        try {
            if (value != null) {
                result = value.toDoubleOrNull() ?: def
            }
        } catch (ignore: NumberFormatException) {
        }
        return result
    }
    /**
     * Out-of-range text falls back too: parseShort("40000", 1) returns 1 because 40000 exceeds
     * Short's maximum of 32767.
     */
    fun parseShort(value: String?, def: Short): Short {
        var result = def
        try {
            if (value != null) {
                result = value.toShortOrNull() ?: def
            }
        } catch (ignore: NumberFormatException) {
        }
        return result
    }

}
