package cn.dalleren.huating.wxapi

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import cn.dalleren.huating.App
import cn.dalleren.huating.mvp.goods.view.PaySuccessActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * Where the WeChat app returns the answer of a payment (PayResp): paid opens the success page of the order
 * number that the request carried in extData; otherwise the failure is shown.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.wxApi.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp is PayResp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            PaySuccessActivity.open(this, resp.extData ?: "")
        } else {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
        }
    }
}
