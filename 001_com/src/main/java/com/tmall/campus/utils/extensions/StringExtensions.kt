/*
 * Provides string helpers: one sets a query parameter on a URL string, one checks whether every
 * character is '0', and the rest trim newlines and quotes with regular expressions.
 */
package com.tmall.campus.utils.extensions

import android.net.Uri

import java.util.regex.Pattern

fun String.addOrReplaceQueryParam(key: String, value: String): String {
    return try {
        val uri = Uri.parse(this)
        val query = uri.encodedQuery

        // With no existing query, the pair is appended after "?" exactly as given, without
        // encoding.
        if (query.isNullOrEmpty()) {
            "$this?$key=$value"
        } else {
            val builder = uri.buildUpon()
            val queryParams = query.split("&").toMutableList()
            var replaced = false
            for (i in queryParams.indices) {
                // Only the first parameter starting with "key=" is replaced; e.g. "a=1&b=2" with
                // key b and value 3 becomes "a=1&b=3".
                if (queryParams[i].startsWith("$key=")) {
                    queryParams[i] = "$key=$value"
                    replaced = true
                    break
                }
            }
            if (!replaced) {
                queryParams.add("$key=$value")
            }
            // encodedQuery takes the joined text as already encoded, so the value is not escaped
            // here.
            builder.encodedQuery(queryParams.joinToString("&"))
            builder.build().toString()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        this
    }
}

/**
 * 判断字符串是否全是0
 */
fun String.isAllZero(): Boolean {
    var count = 0
    for (i in this.indices) {
        if (this[i] == '0') {
            count++
        }
    }
    return count == this.length
}

/**
 * 去除字符串两边的换行和空格
 * 处理字符串中连续3个以上的换行符，将其替换为两个换行符
 */
fun String.removeLineBreakAndSpace(): String {
    // Example: "\n a\n\n\n\nb \n" collapses four newlines to two, then trim drops the outer
    // whitespace, giving "a\n\nb".
    return Pattern.compile("\\n{3,}").matcher(this).replaceAll("\n\n").trim()
}

/**
 * 处理字符串中连续3个以上的换行符，将其替换为两个换行符
 */
fun String.removeLineBreak(): String {
    return Pattern.compile("\\n{3,}").matcher(this).replaceAll("\n\n")
}

/**
 * 去除两边的换行符
 */
fun String.removeBothEndsLineBreak(): String {
    // Without MULTILINE, ^ matches only at the input's start, so one leading newline is stripped;
    // "\n\nx" becomes "\nx".
    return Pattern.compile("(^\n)|(\n$)").matcher(this).replaceAll("")
}

/**
 * 去除两边的双引号和单引号
 */
fun String.removeBothEndsQuotation(): String {
    // At most one quote is removed from each end, and the two ends need not match; "''a" becomes
    // "'a".
    return Pattern.compile("^([\"'])|([\"'])$").matcher(this)
        .replaceAll("")
}
