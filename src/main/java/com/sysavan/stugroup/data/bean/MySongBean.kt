/*
 * Holds one chapter entry with its names, ids and a selection flag, and makes it Parcelable so it
 * can travel through an Android Parcel.
 */
package com.sysavan.stugroup.data.bean

import android.os.Parcel
import android.os.Parcelable

data class MySongBean(
    var parentName: String, //大名称
    var id: Int,//章id
    var topLevelName: String,//一级名称
    var bookName: String,//二级名称
    var parentId: Int,//大id
    var bookId: Int,
    var isSelect: Boolean = false
) : Parcelable {

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MySongBean> {
        /**
         * Reads the fields in the same order writeToParcel writes them, so reordering either side
         * misreads every later field.
         */
        override fun createFromParcel(parcel: Parcel) = MySongBean(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt() != 0
        )
        override fun newArray(size: Int): Array<MySongBean?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(parentName)
        dest.writeInt(id)
        dest.writeString(topLevelName)
        dest.writeString(bookName)
        dest.writeInt(parentId)
        dest.writeInt(bookId)
        // The flag is written as 1 or 0, and createFromParcel reads any nonzero value as true.
        dest.writeInt(if (isSelect) 1 else 0)
    }
}
