/*
 * Receives replies from the WeChat app: onCreate hands the intent to the SDK with this activity as
 * handler, which leads to onResp, and then finishes at once. Successful replies become EventBus
 * posts: the auth code for a login, an empty event for a share.
 */
package cn.dalleren.huating.wxapi

import android.app.Activity
import android.os.Bundle
import cn.dalleren.huating.App
import cn.dalleren.huating.event.WechatLoginAuthorEvent
import cn.dalleren.huating.event.WechatShareEvent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/** The screen the WeChat app answers: an allowed login goes out as its code, a done share as WechatShareEvent. */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.wxApi.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Cancelled, denied or failed replies post nothing, so listeners hear only of successes.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) return
        when (resp) {
            is SendAuth.Resp -> EventBus.getDefault().post(WechatLoginAuthorEvent(resp.code))
            is SendMessageToWX.Resp -> EventBus.getDefault().post(WechatShareEvent())
        }
    }
}
