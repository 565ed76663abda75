/*
 * Carries a light's on state, brightness and colour temperature across a Parcel, writing each
 * nullable field as a presence int followed by its value only when present.
 */
package com.tmall.campus.mesh.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class LightStatus(val on: Boolean?, val brightness: Int?, val colorTemp: Int?) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        // Each nullable value is preceded by a presence flag
        if (on == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(if (on) 1 else 0)
        }
        if (brightness == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(brightness)
        }
        if (colorTemp == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(colorTemp)
        }
    }

    companion object CREATOR : Parcelable.Creator<LightStatus> {
        /**
         * Reads must mirror the write order: for (true, null, 300) the parcel holds 1, 1, 0, 1,
         * 300, so each field reads a flag and then reads a value only when the flag is nonzero.
         */
        override fun createFromParcel(from: Parcel): LightStatus = LightStatus(
            on = if (from.readInt() == 0) null else from.readInt() != 0,
            brightness = if (from.readInt() == 0) null else from.readInt(),
            colorTemp = if (from.readInt() == 0) null else from.readInt()
        )

        override fun newArray(size: Int): Array<LightStatus?> = arrayOfNulls(size)
    }
}
