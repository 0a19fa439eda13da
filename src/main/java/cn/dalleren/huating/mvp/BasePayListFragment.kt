package cn.dalleren.huating.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import cn.dalleren.huating.bean.WechatInfoItem
import cn.dalleren.huating.mvp.collect.contract.OrderListContract
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseListFragment

/** A list whose items are paid from it: the pay routes of OrderListContract.View, for the order being paid. */
abstract class BasePayListFragment<T, P : IPresenter?> : BaseListFragment<T, P>() {

    /** The order being paid: the one whose number the list last handed to its presenter's submitPay. */
    private var orderSN: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = super.onCreateView(inflater, container, savedInstanceState)
        // The list asks its presenter for the payment: the presenter is seen through a delegate that notes the order.
        (mPresenter as? OrderListContract.Presenter)?.let { presenter ->
            @Suppress("UNCHECKED_CAST")
            mPresenter = object : OrderListContract.Presenter by presenter {
                override fun submitPay(payType: String, orderSN: String) {
                    this@BasePayListFragment.orderSN = orderSN
                    presenter.submitPay(payType, orderSN)
                }
            } as P
        }
        return contentView
    }

    fun startAlipay(alipayInfo: String) {
        Payments.alipay(requireActivity(), lifecycleScope, alipayInfo, orderSN) { showErrorToast(it) }
    }

    fun startWechatPay(wechatInfo: WechatInfoItem) {
        Payments.wechat(wechatInfo, orderSN)
    }

    fun startWechatH5Pay(header: String, url: String) {
        WechatH5PayActivity.open(requireContext(), header, url)
    }
}
