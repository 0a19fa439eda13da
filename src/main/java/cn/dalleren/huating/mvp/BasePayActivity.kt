package cn.dalleren.huating.mvp

import androidx.lifecycle.lifecycleScope
import cn.dalleren.huating.bean.OrderResult
import cn.dalleren.huating.bean.WechatInfoItem
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity

/** A screen that creates an order and pays it: the pay routes of GoodsDetailContract.View and the order's number. */
abstract class BasePayActivity<P : IPresenter?> : BaseActivity<P>() {

    private var orderSN: String? = null

    fun getOrderSN(): String? = orderSN

    /** Keeps the new order's number for the payment that follows. */
    open fun onSubmitOrderSuccess(data: OrderResult?) {
        orderSN = data?.sn
    }

    fun startAlipay(alipayInfo: String) {
        Payments.alipay(this, lifecycleScope, alipayInfo, orderSN) { showErrorToast(it) }
    }

    fun startWechatPay(wechatInfo: WechatInfoItem) {
        Payments.wechat(wechatInfo, orderSN)
    }

    fun startWechatH5Pay(header: String, url: String) {
        WechatH5PayActivity.open(this, header, url)
    }
}
