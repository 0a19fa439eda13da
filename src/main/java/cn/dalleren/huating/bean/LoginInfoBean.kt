/*
 * Holds login result flags and a token, and carries them through an Android Parcel. writeToParcel
 * and the Parcel constructor must use the same field order: bindParent, forceBindMobile, then
 * token. CREATOR rebuilds instances from that stream by calling the Parcel constructor.
 */
package cn.dalleren.huating.bean

import android.os.Parcel
import android.os.Parcelable

data class LoginInfoBean(
    var bindParent: Boolean?,
    var forceBindMobile: Boolean?,
    var token: String?
) : Parcelable {
    // Each nullable Boolean is stored as a presence flag followed by its value
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying the property into a local val lets the compiler smart-cast it to a non-null
        // Boolean in the else branch.
        val bindParent = bindParent
        if (bindParent == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (bindParent) 1 else 0)
        }
        val forceBindMobile = forceBindMobile
        if (forceBindMobile == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (forceBindMobile) 1 else 0)
        }
        // The token is written last so the constructor reads it after both flag pairs; a null
        // token comes back as null.
        parcel.writeString(token)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoginInfoBean> {
        override fun createFromParcel(parcel: Parcel): LoginInfoBean {
            return LoginInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<LoginInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
