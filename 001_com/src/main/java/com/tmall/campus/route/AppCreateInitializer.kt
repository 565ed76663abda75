/*
 * Contract for components that run setup through one no-argument onCreate hook.
 */
package com.tmall.campus.route

interface AppCreateInitializer {
    fun onCreate()
}
