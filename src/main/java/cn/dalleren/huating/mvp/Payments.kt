package cn.dalleren.huating.mvp

import android.app.Activity
import cn.dalleren.huating.App
import cn.dalleren.huating.bean.WechatInfoItem
import cn.dalleren.huating.mvp.goods.view.PaySuccessActivity
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The app-pay routes shared by BasePayActivity and BasePayListFragment. */
internal object Payments {
    /** Pays through Alipay off the main thread: "9000" opens the success page of [orderSN], anything else [fail]s. */
    fun alipay(
        activity: Activity, scope: CoroutineScope, alipayInfo: String, orderSN: String?, fail: (String) -> Unit
    ) {
        scope.launch {
            val result = withContext(Dispatchers.IO) { PayTask(activity).payV2(alipayInfo, true) }
            if (result["resultStatus"] == "9000") PaySuccessActivity.open(activity, orderSN ?: "") else fail("支付失败")
        }
    }

    /** Hands the server's signed request to the WeChat app; its answer (WXPayEntryActivity) returns [orderSN]. */
    fun wechat(info: WechatInfoItem, orderSN: String?) {
        App.wxApi.sendReq(PayReq().apply {
            appId = info.appId
            partnerId = info.partnerId
            prepayId = info.prepayId
            packageValue = info.packageValue
            nonceStr = info.nonceStr
            timeStamp = info.timeStamp
            sign = info.sign
            extData = orderSN
        })
    }
}
