/*
 * Holds one module name as an immutable value; as a data class, equality and hashing compare that
 * name.
 */
package com.tmall.campus.home.main

data class HomeModuleEvent(
    val moduleName: String
)
