package cn.dalleren.huating.mvp

import android.app.Activity
import android.content.Context
import cn.dalleren.huating.bean.WechatInfoItem
import cn.dalleren.huating.mvp.goods.view.PaySuccessActivity
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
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
    fun wechat(context: Context, info: WechatInfoItem, orderSN: String?) {
        val api = WXAPIFactory.createWXAPI(context, info.appId)
        api.registerApp(info.appId)
        api.sendReq(PayReq().apply {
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
