/*
 * Represents one bill entry with nullable fields, as both Serializable and Parcelable, with the
 * parcel written by hand. writeToParcel and Creator.createFromParcel must use the same field order
 * and put an int flag before each nullable number. The companion holds the type and source strings
 * and the CREATOR the platform needs.
 */
package com.tmall.campus.bill.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class BillItem(
    val id: Long? = null,
    val type: String? = null,
    val categoryCode: String? = null,
    val categoryName: String? = null,
    val categoryIcon: String? = null,
    val amount: Double? = null,
    val title: String? = null,
    val remark: String? = null,
    val billTime: String? = null,
    val source: String? = null
) : Parcelable, Serializable {

    /**
     * True only when type equals "expense"; a null type or any other value gives false.
     */
    val isExpense: Boolean
        get() = type == TYPE_EXPENSE

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The flag 0 marks a null id, and 1 is followed by the value; for example, id 42 writes 1
        // and then 42.
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(id)
        }
        dest.writeString(type)
        dest.writeString(categoryCode)
        dest.writeString(categoryName)
        dest.writeString(categoryIcon)
        if (amount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(amount)
        }
        dest.writeString(title)
        dest.writeString(remark)
        dest.writeString(billTime)
        dest.writeString(source)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<BillItem> {
        override fun createFromParcel(source: Parcel): BillItem {
            // Reads in exactly the order writeToParcel wrote; any change on one side shifts every
            // later field.
            return BillItem(
                if (source.readInt() == 0) null else source.readLong(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() == 0) null else source.readDouble(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
            )
        }

        override fun newArray(size: Int): Array<BillItem?> = arrayOfNulls(size)
    }

    companion object {
        const val TYPE_EXPENSE = "expense"
        const val TYPE_INCOME = "income"
        const val SOURCE_MANUAL = "manual"
        const val SOURCE_AI = "ai"

        /**
         * JvmField makes CREATOR a static field on BillItem, which the Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BillItem> = Creator()
    }
}
