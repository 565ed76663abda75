/*
 * Parcelable holder for the activation key passed to onActivateSuccess.
 */
package com.tmall.campus.doorlock

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class ActivateResult(val activationKey: String?) : Parcelable
