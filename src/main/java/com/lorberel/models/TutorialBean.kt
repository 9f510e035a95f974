package com.lorberel.models

import android.os.Parcel
import android.os.Parcelable

data class TutorialBean(val Image: Int, val title: String, val disc: String) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them: Int, then title, then disc. A
     * change to either order must be mirrored in the other.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * Zero because no file descriptors are written.
     */
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(Image)
        dest.writeString(title)
        dest.writeString(disc)

    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TutorialBean> = object : Parcelable.Creator<TutorialBean> {
            override fun createFromParcel(source: Parcel): TutorialBean = TutorialBean(source)
            override fun newArray(size: Int): Array<TutorialBean?> = arrayOfNulls(size)
        }

    }

}
