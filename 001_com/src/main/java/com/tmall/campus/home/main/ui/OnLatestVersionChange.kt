/*
 * Responds to a version change by calling refresh(true) on the fragment.
 */
package com.tmall.campus.home.main.ui

internal suspend fun onLatestVersionChange(fragment: MainFragment) {
    fragment.refresh(true)
}
