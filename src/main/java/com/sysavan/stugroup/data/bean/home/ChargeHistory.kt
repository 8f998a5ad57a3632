/*
 * Holds one charge record that Android can pass between components in a Parcel, rebuilt by the
 * CREATOR companion.
 */
package com.sysavan.stugroup.data.bean.home

import android.os.Parcel
import android.os.Parcelable

data class ChargeHistory(
    var createdAt: String,
    var count: Int,
    var id: Int,
    var title: String,
    var userId: Int
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Write order must match the read order in createFromParcel, or values land in the wrong
        // fields.
        parcel.writeString(createdAt)
        parcel.writeInt(count)
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeInt(userId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChargeHistory> {
        override fun createFromParcel(parcel: Parcel): ChargeHistory {
            // Reads follow the write order; a null string triggers the !! and throws.
            return ChargeHistory(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ChargeHistory?> {
            return arrayOfNulls(size)
        }
    }
}
