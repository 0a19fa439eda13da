/*
 * Carries a nine-string item record and implements Parcelable, so it can be written to a Parcel
 * and rebuilt from one.
 */
package cn.dalleren.huating.bean

import android.os.Parcel
import android.os.Parcelable

data class CollectItemBean(
    var amount: String?,
    var contentUrl: String?,
    var createdAt: String?,
    var goodsId: String?,
    var goodsName: String?, // 藏品名称
    var hash: String?,
    var id: String?,
    var updatedAt: String?,
    var userId: String?
) : Parcelable {


    /**
     * Reads fields in the same order writeToParcel writes them; Parcel keeps no names, so
     * reordering either side swaps values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Null fields are written as null and read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(amount)
        parcel.writeString(contentUrl)
        parcel.writeString(createdAt)
        parcel.writeString(goodsId)
        parcel.writeString(goodsName)
        parcel.writeString(hash)
        parcel.writeString(id)
        parcel.writeString(updatedAt)
        parcel.writeString(userId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires this object to be named CREATOR; newArray returns nulls for the caller
     * to fill.
     */
    companion object CREATOR : Parcelable.Creator<CollectItemBean> {
        override fun createFromParcel(parcel: Parcel): CollectItemBean {
            return CollectItemBean(parcel)
        }

        override fun newArray(size: Int): Array<CollectItemBean?> {
            return arrayOfNulls(size)
        }
    }
}
