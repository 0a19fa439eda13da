/*
 * Carries four nullable fields through Android Parcels; writeToParcel and CREATOR must use the
 * same field order.
 */
package cn.dalleren.huating.bean

import android.os.Parcel
import android.os.Parcelable

data class ExchangeResultBean (
    var amount:Int?,
    var contentUrl:String?,
    var goodsHash:String?,
    var goodsName:String?
) : Parcelable{
    override fun describeContents(): Int {
        return 0;
    }
    override fun writeToParcel(out:Parcel, flags:Int) {
        // A leading flag marks whether amount is present
        if (this.amount == null) {
            // Flag 0 means null, and nothing else is written for amount.
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(amount!!);
        }
        // Read back by createFromParcel in this exact order; reordering would swap fields.
        out.writeString(this.contentUrl)
        out.writeString(this.goodsHash)
        out.writeString(this.goodsName)
    }
    companion object CREATOR: Parcelable.Creator<ExchangeResultBean> {
        override fun newArray(size: Int): Array<ExchangeResultBean?> {
            return arrayOfNulls(size);
        }
        override fun createFromParcel(parcel: Parcel): ExchangeResultBean {
            // The first readInt consumes the presence flag; the amount is read only when the flag
            // is nonzero.
            return ExchangeResultBean(
                if (parcel.readInt() == 0) null else parcel.readInt()
                ,parcel.readString()
                ,parcel.readString()
                ,parcel.readString()
            )
        }
    }
}
