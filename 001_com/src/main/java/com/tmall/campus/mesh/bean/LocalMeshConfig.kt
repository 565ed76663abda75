/*
 * Packs net keys and node records into a Parcel so the whole configuration travels as one
 * Parcelable. Lists of nullable elements are written as a presence int, a size, then for each
 * element a presence int and the element's own fields; strings and string lists use the Parcel's
 * built-in writers. Each CREATOR reads back in exactly the write order and hands nested items to
 * their own CREATOR, so any reordering of fields must be made on both sides.
 */
package com.tmall.campus.mesh.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class LocalMeshConfig(val netKeys: List<LocalNetKey?>?, val nodes: List<Nodes?>?) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        // A null list writes only 0; otherwise it writes 1, the size, then each element, so
        // netKeys of [null, k] becomes 1, 2, 0, 1 followed by k's three fields.
        with(netKeys) {
            if (this == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(size)
                for (element in this@with) {
                    if (element == null) {
                        writeInt(0)
                    } else {
                        writeInt(1)
                        // this@run is the destination Parcel, so the element appends its fields
                        // into the same stream in place.
                        element.writeToParcel(this@run, flags)
                    }
                }
            }
        }
        // Node records follow the key list, so they can be read only after every key entry has
        // been consumed.
        with(nodes) {
            if (this == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(size)
                for (element in this@with) {
                    if (element == null) {
                        writeInt(0)
                    } else {
                        writeInt(1)
                        element.writeToParcel(this@run, flags)
                    }
                }
            }
        }
    }


    /**
     * Written as key, appKeys, IVIndex; writeStringList pairs with createStringArrayList, so a
     * null appKeys list reads back as null.
     */
    @Keep
    data class LocalNetKey(val key: String?, val appKeys: List<String>?, val IVIndex: String?) : Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
            writeString(key)
            writeStringList(appKeys)
            writeString(IVIndex)
        }

        companion object CREATOR : Parcelable.Creator<LocalNetKey> {
            override fun createFromParcel(from: Parcel): LocalNetKey = LocalNetKey(
                key = from.readString(),
                appKeys = from.createStringArrayList(),
                IVIndex = from.readString()
            )

            override fun newArray(size: Int): Array<LocalNetKey?> = arrayOfNulls(size)
        }
    }

    /**
     * Written as appKeys first, as a flagged and sized list of nullable entries, then four string
     * fields in declaration order, matching the read in its CREATOR.
     */
    @Keep
    data class Nodes(
        val appKeys: List<MeshConfig.AppKey?>?, val unicastAddress: String?, val deviceUUID: String?,
        val deviceKey: String?, val groupAdds: List<String>?
    ) : Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
            with(appKeys) {
                if (this == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeInt(size)
                    for (element in this@with) {
                        if (element == null) {
                            writeInt(0)
                        } else {
                            writeInt(1)
                            // Each non-null AppKey writes its fields inline, and the read side
                            // hands that same position to MeshConfig.AppKey.CREATOR.
                            element.writeToParcel(this@run, flags)
                        }
                    }
                }
            }
            writeString(unicastAddress)
            writeString(deviceUUID)
            writeString(deviceKey)
            writeStringList(groupAdds)
        }

        companion object CREATOR : Parcelable.Creator<Nodes> {
            override fun createFromParcel(from: Parcel): Nodes = Nodes(
                appKeys = if (from.readInt() == 0) {
                    null
                } else {
                    mutableListOf<MeshConfig.AppKey?>().apply {
                        // The size read here sets the loop count, so a flagged list of size 0
                        // comes back empty, not null.
                        repeat(from.readInt()) {
                            add(if (from.readInt() == 0) null else MeshConfig.AppKey.CREATOR.createFromParcel(from))
                        }
                    }
                },
                unicastAddress = from.readString(),
                deviceUUID = from.readString(),
                deviceKey = from.readString(),
                groupAdds = from.createStringArrayList()
            )

            override fun newArray(size: Int): Array<Nodes?> = arrayOfNulls(size)
        }
    }

    companion object CREATOR : Parcelable.Creator<LocalMeshConfig> {
        /**
         * Reads netKeys and then nodes, consuming flags in the order writeToParcel emitted them; a
         * mismatch would shift every later read.
         */
        override fun createFromParcel(from: Parcel): LocalMeshConfig = LocalMeshConfig(
            netKeys = if (from.readInt() == 0) {
                null
            } else {
                mutableListOf<LocalNetKey?>().apply {
                    repeat(from.readInt()) {
                        add(if (from.readInt() == 0) null else LocalNetKey.CREATOR.createFromParcel(from))
                    }
                }
            },
            nodes = if (from.readInt() == 0) {
                null
            } else {
                mutableListOf<Nodes?>().apply {
                    repeat(from.readInt()) {
                        add(if (from.readInt() == 0) null else Nodes.CREATOR.createFromParcel(from))
                    }
                }
            }
        )

        override fun newArray(size: Int): Array<LocalMeshConfig?> = arrayOfNulls(size)
    }
}
