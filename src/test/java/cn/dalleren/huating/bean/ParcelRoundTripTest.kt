/*
 * Checks that Parcelable beans survive writeToParcel followed by CREATOR.createFromParcel,
 * comparing with assertEquals: LoginInfoBean with null, true and false flags, a CollectItemBean
 * with one null field, and ExchangeResultBean with and without its first value.
 */
package cn.dalleren.huating.bean

import android.os.Parcel
import android.os.Parcelable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Parcelable beans carry data between screens: what is written must read back the same. */
@RunWith(RobolectricTestRunner::class)
class ParcelRoundTripTest {

    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            // Rewinds to the start; reading from the end position would find no data.
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            // Recycled in finally, so the pooled Parcel is returned even if reading throws.
            parcel.recycle()
        }
    }

    @Test
    fun loginInfoKeepsNullTrueAndFalseFlags() {
        // Each of the two flags takes null, true and false across the three beans.
        for (bean in listOf(
            LoginInfoBean(null, null, "token-1"),
            LoginInfoBean(true, false, "token-2"),
            LoginInfoBean(false, true, null)
        )) {
            assertEquals(bean, roundTrip(bean, LoginInfoBean.CREATOR))
        }
    }

    @Test
    fun collectItemKeepsEveryField() {
        val bean = CollectItemBean("1", "a.png", "2026-01-01", "g1", "名称", "0xabc", "c1", null, "u1")
        assertEquals(bean, roundTrip(bean, CollectItemBean.CREATOR))
    }

    @Test
    fun exchangeResultWithAndWithoutAmount() {
        val withAmount = ExchangeResultBean(3, "b.png", "0xdef", "藏品")
        val withoutAmount = ExchangeResultBean(null, null, "0x1", "藏品")
        assertEquals(withAmount, roundTrip(withAmount, ExchangeResultBean.CREATOR))
        assertEquals(withoutAmount, roundTrip(withoutAmount, ExchangeResultBean.CREATOR))
    }
}
