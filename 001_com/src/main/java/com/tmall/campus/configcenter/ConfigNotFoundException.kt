/*
 * Thrown by Configuration.load when no source returns a non-empty value.
 */
package com.tmall.campus.configcenter

import java.io.IOException

class ConfigNotFoundException @JvmOverloads constructor(cause: Throwable? = null) :
    IOException(cause)
