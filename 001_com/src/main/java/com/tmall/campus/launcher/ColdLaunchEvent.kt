/*
 * Declares an empty class with no fields or methods.
 */
package com.tmall.campus.launcher

class ColdLaunchEvent
