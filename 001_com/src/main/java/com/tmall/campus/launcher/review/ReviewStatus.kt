/*
 * Response body holding the approved Android version string, which may be null.
 */
package com.tmall.campus.launcher.review

import androidx.annotation.Keep

@Keep
data class ReviewStatus(val androidApprovalVersion : String?)
