/*
 * Event with no fields, so its type alone carries the signal.
 */
package com.tmall.campus.community.community.bean

class RefreshOuterEvent
