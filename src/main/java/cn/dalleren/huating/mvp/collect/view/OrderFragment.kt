/*
 * Shows a paged list of orders filtered by a status string, renders each row, and lets pending
 * orders be paid from the row. The status comes from the fragment arguments. The presenter fetches
 * pages on request and returns them through bindOrderList, and convert fills each row. A
 * one-second RxJava timer, started in initView and cleared in onDestroyView, walks the adapter
 * data and re-binds the status text of pending orders so their countdown stays current. Paying
 * goes from the row's pay button to PayDialogFragment and then to the presenter's submitPay with
 * the order number.
 */
package cn.dalleren.huating.mvp.collect.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.dalleren.huating.R
import cn.dalleren.huating.bean.OrderItemBean
import cn.dalleren.huating.mvp.BasePayListFragment
import cn.dalleren.huating.mvp.collect.contract.OrderListContract
import cn.dalleren.huating.mvp.collect.presenter.OrderListPresenter
import cn.dalleren.huating.mvp.goods.view.PayDialogFragment
import cn.dalleren.huating.util.ImageHostUtil
import cn.dalleren.huating.util.SystemTimeManager
import com.bumptech.glide.Glide
import com.wareroom.lib_base.ui.adapter.SimpleAdapter
import com.wareroom.lib_base.utils.DateTimeUtils
import com.wareroom.lib_base.utils.DimensionUtils
import com.wareroom.lib_base.utils.NumberUtils
import com.wareroom.lib_base.widget.DividerDecoration
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class OrderFragment : BasePayListFragment<OrderItemBean, OrderListContract.Presenter>(), OrderListContract.View {

    companion object {
        /**
         * Stores the status under the "status" key, which initView reads back into orderStatus.
         */
        fun newInstance(status: String): OrderFragment {
            val bundle = Bundle()
            bundle.putString("status", status)
            val fragment = OrderFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private val dp2px4: Int by lazy { DimensionUtils.dp2px(requireContext(), 4) }
    private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    /**
     * Sent as the status filter in every fetchOrderList call.
     */
    private var orderStatus = "All"

    override fun initView(contentView: View) {
        emptyText = "您还没有购买记录哦"
        // Falls back to "All" both when arguments are null and when the key is missing, and is set
        // before the base setup runs.
        orderStatus = arguments?.getString("status", "All") ?: "All"
        super.initView(contentView)
        // The timer is added to compositeDisposable so onDestroyView can stop it.
        startCountDown()
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        return DividerDecoration(
            ContextCompat.getColor(requireContext(), R.color.color_f7f7f7),
            DimensionUtils.dp2px(requireContext(), 0)
        )
    }

    override fun getPresenter(): OrderListContract.Presenter {
        return OrderListPresenter(this)
    }

    override fun onStart() {
        super.onStart()
        // Runs a refresh every time the fragment is started, so coming back to the screen reloads
        // the list from the first request.
        mRefreshLayout?.autoRefresh()
    }

    override fun onRequest(page: Int) {
        mPresenter?.fetchOrderList(status = orderStatus, page = page)
    }

    override fun bindOrderList(data: List<OrderItemBean>?) {
        loadData(data)
    }

    override fun getItemLayout(): Int {
        return R.layout.item_order
    }

    override fun convert(viewHolder: SimpleAdapter.SimpleViewHolder?, position: Int, itemData: OrderItemBean?) {
        val imageView: ImageView? = viewHolder?.getView(R.id.iv_cover)
        imageView?.let { Glide.with(requireContext()).load(ImageHostUtil.getImageURL(itemData?.contentUrl?:"")).into(it) }
        when(itemData?.orderStatus) {
            "Cancel" -> {
                viewHolder?.setText(R.id.tv_status, "已取消")
                viewHolder?.setTextColor(R.id.tv_status, ContextCompat.getColor(requireContext(), R.color.color_bfa68f))
            }
            "Pending" -> {
                itemData.expireTimestamp?.apply {
                    val endTime = this
                    val nowTimestamp = itemData.serverTimestamp?: SystemTimeManager.getSystemTime()
                    // The remaining time is converted from milliseconds to whole seconds by
                    // integer division, e.g. expiry 1,000,065,000 and now 1,000,000,000 give 65000
                    // / 1000 = 65.
                    val timeString = DateTimeUtils.formatCountDownTime((endTime - nowTimestamp)/1000)
                    viewHolder?.setText(R.id.tv_status, "待付款 $timeString")
                }?: viewHolder?.setText(R.id.tv_status, "待付款")
                viewHolder?.setTextColor(R.id.tv_status, ContextCompat.getColor(requireContext(), R.color.color_C49A62))
            }
            "Pay" -> {
                viewHolder?.setText(R.id.tv_status, "已支付")
                viewHolder?.setTextColor(R.id.tv_status, ContextCompat.getColor(requireContext(), R.color.color_C49A62))
            }
            else -> viewHolder?.setText(R.id.tv_status, "")
        }
        viewHolder?.setText(R.id.tv_price, "${itemData?.payPrice}")
        viewHolder?.setText(R.id.tv_title, itemData?.name ?: "")
        viewHolder?.setText(R.id.tv_data, itemData?.createdAt ?: "--")
        // A null quantity shows as "x0".
        viewHolder?.setText(R.id.tv_num, "x${itemData?.num?.toLong() ?: 0L}")
        viewHolder?.setText(R.id.tv_amount, itemData?.totalAmount?.let { NumberUtils.formatMoney(it) } ?: "--")
        val tvPay: TextView? = viewHolder?.getView(R.id.tv_pay)
        // Rows are recycled, so visibility is set on every bind. The click listener is set on
        // every bind so it captures the order of the current row.
        tvPay?.visibility = if (itemData?.orderStatus == "Pending") View.VISIBLE else View.GONE
        tvPay?.setOnClickListener {
            itemData?.let { showPayDialog(itemData) }
        }
    }

    private fun showPayDialog(order: OrderItemBean) {
        val payDialog = PayDialogFragment.newInstance()
        payDialog.bindGoodsInfo(order.name, order.payPrice, order.num?.toLong() ?: 0L)
        payDialog.setOnStartPayCallback(object : PayDialogFragment.OnStartPayCallback {
            override fun onStartPayCallback(payType: String) {
                // A missing order number is passed on as an empty string.
                mPresenter?.submitPay(payType, order.orderSn?:"")
            }
        })
        payDialog.show(childFragmentManager, "PayDialogFragment")
    }

    /**
     * Tapping a row does nothing; only the pay button reacts.
     */
    override fun onItemClick(data: OrderItemBean?, position: Int) {

    }

    // Ticks every second to refresh the countdown of pending orders
    private fun startCountDown() {
        // The first tick fires at once and then once a second. Ticks are produced on the io
        // scheduler but handled on the main thread, because the adapter may only be touched there.
        compositeDisposable.add(Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                mAdapter?.data?.let { list->
                    if (list.isEmpty()) {
                        return@subscribe
                    }
                    for (orderItem in list) {
                        // Orders without an expiry or not in Pending status are left alone.
                        if (orderItem?.expireTimestamp == null) {
                            continue
                        }
                        if (orderItem.orderStatus != "Pending") {
                            continue
                        }
                        val nowTime = SystemTimeManager.getSystemTime()
                        // Overwrites the server timestamp with SystemTimeManager's time each tick, so
                        // after the first tick convert counts down from SystemTimeManager instead
                        // of the value that came with the order.
                        orderItem.serverTimestamp = SystemTimeManager.getSystemTime()
                        // Both branches re-bind only the status view, using R.id.tv_status as the
                        // payload.
                        if (orderItem.expireTimestamp!! > nowTime) {
                            mAdapter?.notifyItemChanged(list.indexOf(orderItem), R.id.tv_status)
                        } else {
                            mAdapter?.notifyItemChanged(list.indexOf(orderItem), R.id.tv_status)
                            // Once the expiry has passed, expireTimestamp is cleared. Later ticks
                            // then skip this order, and convert shows the plain pending label.
                            if (orderItem.expireTimestamp != null) {
                                orderItem.expireTimestamp = null
                                mAdapter?.notifyItemChanged(list.indexOf(orderItem), R.id.tv_status)
                            }
                        }
                    }
                }
            })
    }

    override fun onDestroyView() {
        // clear disposes the timer so it stops notifying the adapter once the view is gone. Unlike
        // dispose, clear leaves the container usable if the view is recreated and initView starts
        // a new timer.
        compositeDisposable.clear()
        super.onDestroyView()
    }
}
