/*
 * Contract to open the page for a Uri; the Context may be null.
 */
package com.tmall.campus.route

import android.content.Context
import android.net.Uri

/**
 * Navigation related interface
 */
interface INavigator {
    fun openPage(context: Context?, uri: Uri)
}
