package com.tmall.campus.utils.extensions

import android.net.Uri

/**
 * 安全的getQueryParameter
 *
 * 会先判断uri是否是opaque，如果是opaque类型的uri，调用getQueryParameter会抛出异常，因为opaque并不遵循通用的协议规范，本质上就不存在一个query部分。
 *
 * opaque类型uri示例："abc:def?key=true"*/
fun Uri.safeQueryParameter(key: String): String? =
    if (isOpaque) null
    else runCatching { getQueryParameter(key) }.getOrNull()
