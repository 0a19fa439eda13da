// Stands in for Alipay's payment SDK (com.alipay.sdk.app.PayTask), a billing service that no registry serves.
// It takes no money: payV2 answers "6001" (the user left the payment) unless test code sets [PayTask.paid].
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {
    /** The answer as Alipay gives it: resultStatus ("9000" = paid), result and memo. */
    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> =
        if (paid) mapOf("resultStatus" to "9000", "result" to orderInfo, "memo" to "")
        else mapOf("resultStatus" to "6001", "result" to "", "memo" to "用户中途取消")

    companion object {
        /** Set only by test code: payments then go through. */
        @JvmField
        var paid = false
    }
}
