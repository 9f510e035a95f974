package com.lorberel.models

import android.os.Parcel
import android.os.Parcelable

/**
 * One tutorial page. isFollowing is set on the pages after the first.
 */
data class TutorialBean(val Image: Int, val title: String, val disc: String, val isFollowing: Boolean = false) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them: Int, then title, then disc, then
     * isFollowing. A change to either order must be mirrored in the other.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0
    )

    /**
     * Zero because no file descriptors are written.
     */
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(Image)
        dest.writeString(title)
        dest.writeString(disc)
        dest.writeInt(if (isFollowing) 1 else 0)

    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TutorialBean> = object : Parcelable.Creator<TutorialBean> {
            override fun createFromParcel(source: Parcel): TutorialBean = TutorialBean(source)
            override fun newArray(size: Int): Array<TutorialBean?> = arrayOfNulls(size)
        }

    }

}
