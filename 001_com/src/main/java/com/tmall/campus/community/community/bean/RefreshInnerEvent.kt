/*
 * Event payload holding a single flag that says whether refreshing is on.
 */
package com.tmall.campus.community.community.bean

class RefreshInnerEvent(val refreshing: Boolean)
