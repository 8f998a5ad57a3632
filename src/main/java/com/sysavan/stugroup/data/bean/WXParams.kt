/*
 * Carries five string parameters between Android components as a Parcelable. writeToParcel writes
 * the fields in a fixed order, and CREATOR reads them back in that same order to rebuild the
 * object.
 */
package com.sysavan.stugroup.data.bean

import android.os.Parcel
import android.os.Parcelable

data class WXParams(
    var signature: String,
    var appid: String,
    var noncestr: String,
    var sdk_ticket: String,
    var timestamp: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(signature)
        parcel.writeString(appid)
        parcel.writeString(noncestr)
        parcel.writeString(sdk_ticket)
        parcel.writeString(timestamp)
    }

    companion object CREATOR : Parcelable.Creator<WXParams> {
        override fun createFromParcel(parcel: Parcel): WXParams {
            // The reads must follow the write order in writeToParcel. A null string read from the
            // parcel throws a NullPointerException through !!.
            return WXParams(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<WXParams?> {
            return arrayOfNulls(size)
        }
    }
}
