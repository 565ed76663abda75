package com.tmall.campus.community.topic.detail

/**
 * Shared empty callback for places that need an action but do nothing.
 */
private val NoOpAction: () -> Unit = {}
