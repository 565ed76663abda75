/*
 * Models a mesh network configuration (net keys with their app keys, nodes, a provisioner and a
 * mesh id) as Parcelable data classes, so it can be passed through Android Parcels. Each class
 * writes its fields in a fixed order, and its Parcel constructor reads them back in exactly that
 * order, so both sides must always change together. Nullable nested objects and lists are written
 * behind an int flag, 0 for null and 1 for present, and every list element gets its own flag, so
 * null entries survive the round trip. Nested objects are written by calling their writeToParcel
 * directly and read by calling their Parcel constructor, with no class name in the stream.
 */
package com.tmall.campus.mesh.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class MeshConfig(
    val netKeys: List<NetKey?>?,
    val nodes: List<Nodes?>?,
    val provisioner: Provisioner?,
    val meshId: String?
) : Parcelable {
    @Keep
    data class NetKey(
        val key: String?,
        val appKeys: List<AppKey?>?,
        val IVIndex: String?
    ) : Parcelable {
        /**
         * Reads key, then the app key list, then IVIndex. Example: the list [AppKey, null] arrives
         * as 1, 2, 1, key, netKey, 0. The leading 1 means the list is present, 2 is its size, and
         * each entry's flag decides whether AppKey(parcel) runs.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt().takeIf { it != 0 }?.let {
                // MutableList runs its init lambda once per index in order, which keeps these
                // reads aligned with the writes in writeToParcel.
                MutableList(parcel.readInt()) { parcel.readInt().takeIf { it != 0 }?.let { AppKey(parcel) } }.toMutableList()
            },
            parcel.readString()
        )

        /**
         * Mirrors the Parcel constructor's read order field for field; the size is written before
         * the entries so the reader knows how many entry flags to consume.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(key)
            if (appKeys == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(appKeys.size)
                appKeys.forEach {
                    if (it != null) {
                        parcel.writeInt(1)
                        it.writeToParcel(parcel, flags)
                    } else {
                        parcel.writeInt(0)
                    }
                }
            }
            parcel.writeString(IVIndex)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<NetKey> {
                override fun createFromParcel(parcel: Parcel): NetKey {
                    return NetKey(parcel)
                }

                override fun newArray(size: Int): Array<NetKey?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    @Keep
    data class AppKey(
        val key: String?,
        val netKey: String?
    ) : Parcelable {
        /**
         * Reads key then netKey, matching writeToParcel; AppKey writes no presence flag of its
         * own, so the enclosing list code writes and checks it.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(key)
            parcel.writeString(netKey)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AppKey> {
                override fun createFromParcel(parcel: Parcel): AppKey {
                    return AppKey(parcel)
                }

                override fun newArray(size: Int): Array<AppKey?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    @Keep
    data class Provisioner(
        val unicastAddress: String?
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(unicastAddress)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Provisioner> {
                override fun createFromParcel(parcel: Parcel): Provisioner {
                    return Provisioner(parcel)
                }

                override fun newArray(size: Int): Array<Provisioner?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    @Keep
    data class Nodes(
        val appKeys: List<AppKey?>?,
        val unicastAddress: String?,
        val uuid: String?,
        val deviceKey: String?,
        val groupAdds: List<String>?
    ) : Parcelable {
        /**
         * appKeys uses the same layout as in NetKey: a flag, a size, then a flag per entry.
         * groupAdds is read with createStringArrayList, which pairs with writeStringList and gives
         * back null for a null list.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt().takeIf { it != 0 }?.let {
                MutableList(parcel.readInt()) {
                    parcel.readInt().takeIf { it != 0 }?.let { AppKey(parcel) }
                }.toMutableList()
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (appKeys == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(appKeys.size)
                appKeys.forEach {
                    if (it != null) {
                        parcel.writeInt(1)
                        it.writeToParcel(parcel, flags)
                    } else {
                        parcel.writeInt(0)
                    }
                }
            }
            parcel.writeString(unicastAddress)
            parcel.writeString(uuid)
            parcel.writeString(deviceKey)
            // writeStringList records a null groupAdds by itself, so no flag is written here.
            parcel.writeStringList(groupAdds)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Nodes> {
                override fun createFromParcel(parcel: Parcel): Nodes {
                    return Nodes(parcel)
                }

                override fun newArray(size: Int): Array<Nodes?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Reads netKeys, nodes, provisioner and meshId in writeToParcel's order. Example: null netKeys
     * and one node arrive as 0, then 1, 1, 1 followed by the node's fields; the first 0 skips the
     * whole netKeys block.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.let {
            MutableList(parcel.readInt()) {
                parcel.readInt().takeIf { it != 0 }?.let { NetKey(parcel) }
            }.toMutableList()
        },
        parcel.readInt().takeIf { it != 0 }?.let {
            MutableList(parcel.readInt()) {
                parcel.readInt().takeIf { it != 0 }?.let { Nodes(parcel) }
            }.toMutableList()
        },
        parcel.readInt().takeIf { it != 0 }?.let { Provisioner(parcel) },
        parcel.readString()
    )

    /**
     * Adding or reordering a field here must be matched in the Parcel constructor above, or every
     * later field is read from the wrong position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (netKeys == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(netKeys.size)
            netKeys.forEach {
                if (it != null) {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, flags)
                } else {
                    parcel.writeInt(0)
                }
            }
        }
        if (nodes == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(nodes.size)
            nodes.forEach {
                if (it != null) {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, flags)
                } else {
                    parcel.writeInt(0)
                }
            }
        }
        // Provisioner writes no flag itself, so its presence is recorded here.
        if (provisioner == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            provisioner.writeToParcel(parcel, flags)
        }
        parcel.writeString(meshId)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MeshConfig> {
            override fun createFromParcel(parcel: Parcel): MeshConfig {
                return MeshConfig(parcel)
            }

            override fun newArray(size: Int): Array<MeshConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
