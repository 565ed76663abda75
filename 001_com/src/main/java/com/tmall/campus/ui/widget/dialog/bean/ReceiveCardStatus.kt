/*
 * Result of receiving a prize, with success held as a nullable string.
 */
package com.tmall.campus.ui.widget.dialog.bean

import androidx.annotation.Keep

@Keep
data class ReceiveCardStatus(val success: String?)
